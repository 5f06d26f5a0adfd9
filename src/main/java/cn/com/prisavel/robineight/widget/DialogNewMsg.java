/*
 * Shows a "new message" prompt dialog through a singleton that is rebuilt whenever a different
 * context asks for it. The left button opens MsgActivity and then dismisses the dialog; the right
 * button only dismisses it. isShow is set on show and cleared by the dismiss listener, so show
 * does nothing while the dialog is up.
 */
package cn.com.prisavel.robineight.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.com.prisavel.robineight.R;
import cn.com.prisavel.robineight.main.MsgActivity;

public class DialogNewMsg {

	/**
	 * Holds the context of the last caller. A getInstance call from another context replaces it.
	 */
	public static DialogNewMsg instance;
	private final Context context;
	private MyDialog dialog;
	private boolean isShow;

	private TextView tbtLeftTextView;
	private TextView tbtRightTextView;

	private DialogNewMsg(Context context) {
		this.context = context;
		init();
	}

	public static DialogNewMsg getInstance(Context context) {
		// The context is compared by identity. A different context object gets a newly built
		// dialog with fresh state.
		if (instance == null || instance.context != context)
			instance = new DialogNewMsg(context);
		return instance;
	}

	public void init() {
		// Builds the dialog and its button references once per instance; show relies on these.
		dialog = new MyDialog(context,R.layout.dialog_newactivity);
		View dialogView = dialog.getView();
		TextView title = (TextView) dialogView.findViewById(R.id.text_title);
		TextView detail = (TextView) dialogView.findViewById(R.id.text_notice);
		tbtLeftTextView = (TextView) dialogView.findViewById(R.id.tbt_left);
		tbtRightTextView = (TextView) dialogView.findViewById(R.id.tbt_right);

		detail.setText("您有一条新消息");
		dialog.dg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				isShow = false;
			}
		});
		tbtRightTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});
	}
	public void show(int msgType){
		if (!isShow) {
			// The left listener is set again on each show. It starts MsgActivity from the context
			// that was given to getInstance.
			tbtLeftTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(context,MsgActivity.class);
					context.startActivity(intent);
					 dialog.dismiss();
				}
			});
			dialog.showDialog();
			// The dismiss listener sets isShow back to false.
			isShow = true;
		}
	}

	public void dismiss() {
		if (isShow) {
			dialog.dismiss();
		}
	}

}
