/*
 * Lets the user take a photo with the camera or pick one from the gallery. Each choice starts an
 * activity for result on the context, which is cast to Activity, so the result comes back with
 * CAMERA_REQUEST_CODE or IMAGE_REQUEST_CODE. Each createDialog call builds and shows a new dialog.
 */
package cn.com.prisavel.robineight.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import cn.com.prisavel.robineight.R;
import cn.com.prisavel.robineight.util.HelpTools;

import java.io.File;

public class DialogSelectHeadWay {
	Context mContext;
	public MyDialog dialog;
	/* 头像文件 */
	public static String tempPicPath = "";

	/** 请求码 */
	private static final int CAMERA_REQUEST_CODE = 0x0001;
	public static final int IMAGE_REQUEST_CODE = 0x0000;

	public DialogSelectHeadWay(Context ctx) {
		mContext = ctx;
	}

	/**
	 * tag names the capture file, written to the external storage root as tag + ".jpg". For
	 * example, "head" gives head.jpg there.
	 */
	public void createDialog(final String tag) {
		dialog = new MyDialog(mContext,R.layout.dialog_selectheadway);
		TextView tx_cemra = (TextView) dialog.getView().findViewById(R.id.text_one);
		TextView tx_photo = (TextView) dialog.getView().findViewById(R.id.text_two);
		tx_cemra.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the capture intent starts.
				dialog.dismiss();
				Intent intentFromCapture = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);

				// 判断存储卡是否可以用，可用进行存储
				if (HelpTools.hasSdcard()) {
					// When no sdcard is present, no EXTRA_OUTPUT is set, and the camera app
					// decides what it returns.
					intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(new File(Environment
									.getExternalStorageDirectory(), tag
									+ ".jpg")));
				}
				((Activity) mContext).startActivityForResult(intentFromCapture,
						CAMERA_REQUEST_CODE);

			}
		});
		tx_photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				((Activity) mContext).startActivityForResult(intent,
						IMAGE_REQUEST_CODE);

			}
		});
		dialog.showDialog();
	}
}
