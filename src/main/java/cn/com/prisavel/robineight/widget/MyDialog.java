/*
 * Wraps an Android Dialog, themed with R.style.Theme_Dialog, around a given or inflated view, and
 * lets it be cancelled by touching outside. Callers fill in the view through getView. showDialog
 * and dismiss both check the dialog before acting.
 */
package cn.com.prisavel.robineight.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import cn.com.prisavel.robineight.R;

public class MyDialog {
	protected Context mContext;
	protected View view;

	public MyDialog(Context mContext, int lay) {
		// The layout is inflated without a parent, so the root's layout_ attributes have no parent
		// to apply to.
		this(mContext, LayoutInflater.from(mContext).inflate(lay,
				null));
	}

	public Dialog dg = null;

	public MyDialog(Context mContext, final View view) {
		this.mContext = mContext;
		this.dg = new Dialog(mContext, R.style.Theme_Dialog);
		this.view = view;
		dg.setContentView(getContentView(view));
		dg.setCanceledOnTouchOutside(true);
	}

	/**
	 * A hook for subclasses to wrap the view. It runs from the constructor, before any subclass
	 * fields are set.
	 */
	protected View getContentView(View view) {
		return view;
	}

	/**
	 * 进行dialog显示
	 */
	public void showDialog() {
		if (dg != null){
			dg.show();
		}
			
	}

	/**
	 * 
	 * 返回dialog中的view，由调用者进行操作赋值
	 * 
	 * @return
	 */
	public View getView() {
		return this.view;
	}

	public void setCancelButton(View v) {
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyDialog.this.dismiss();
			}
		});
	}
	
	public void setCancelButton(int id){
		// Looks the id up in the dialog's content. An id missing from that content gives null here
		// and a NullPointerException on the call.
		dg.findViewById(id).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MyDialog.this.dismiss();
			}
		});
	}

	public void dismiss() {
		// Dismisses only while showing, so repeated calls do nothing.
		if (dg != null && dg.isShowing())
			dg.dismiss();
	}

	public Boolean isShow() {
		return dg != null && dg.isShowing();
	}

}
