/*
 * Contract for a loading view: callers pass pull progress to onPull, set and read its State, and
 * ask for its content size.
 */
package cn.com.prisavel.robineight.customview.pullToRefresh;

public interface ILoadingLayout {
	
	public enum State {
		NONE, RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING, @Deprecated
		LOADING, NO_MORE_DATA
	}
	
	public void onPull(float scaleOfLayout);
	
	public void setState(State state);
	
	public State getState();
	
	public int getContentSize();
	
}
