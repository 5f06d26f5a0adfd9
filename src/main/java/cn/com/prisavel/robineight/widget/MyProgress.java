/*
 * Shows an indeterminate ProgressDialog with a message, one at a time. A create call while a
 * dialog is showing is ignored, so the first message stays. The back button can cancel it, but
 * touching outside cannot. close dismisses it and drops the reference.
 */
package cn.com.prisavel.robineight.widget;

import android.app.ProgressDialog;
import android.content.Context;

public class MyProgress {

	Context context;
	private ProgressDialog dialog;
	
	public MyProgress(Context context) {
		this.context=context;
	}
	public void createDialog(final String message){
		if(dialog==null || !dialog.isShowing()){				
					dialog = new ProgressDialog(context);
					dialog.setCanceledOnTouchOutside(false);
					dialog.setMessage(message);
					dialog.setIndeterminate(true);
					dialog.setCancelable(true);
					dialog.show();
		}
	}

	public void createDialog(int resId){
		createDialog(context.getResources().getString(resId));
	}
	/**
	 * Shows the dialog only when show is true, and returns false on every path.
	 */
	public boolean createDialog(int resId,boolean show){
		if(show){
			if(dialog==null || !dialog.isShowing()){
				String message=context.getResources().getString(resId);
				dialog = new ProgressDialog(context);
				dialog.setCanceledOnTouchOutside(false);
				dialog.setMessage(message);
				dialog.setIndeterminate(true);
				dialog.setCancelable(true);
				dialog.show();
				return false;
			}
		}		
		return false;
	}
	public void close(){
		if(dialog!=null && dialog.isShowing()){
					dialog.dismiss();
					// Dropping the reference lets the next createDialog build a fresh dialog.
					dialog=null;
		}
			
	} 
}
