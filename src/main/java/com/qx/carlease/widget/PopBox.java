/*
 * Wraps a title-less Dialog built from widget_pop_box. Callers set the text, optionally reveal the
 * progress bar and the OK button, pick cancelability, then call showDialog. Nothing here hides the
 * bar or button again, so once shown they stay visible for the life of the instance.
 */
package com.qx.carlease.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qx.carlease.R;

/**
 * 提示框:文字、进度条(showProcessBar 后显示)、确定按钮(showBtnOk 后显示)
 */
public class PopBox {

	private Dialog dialog;
	private TextView content;
	private ProgressBar progressBar;
	private Button btnOk;

	public PopBox(Context context) {
		dialog = new Dialog(context);
		// Window features must be requested before setContentView, otherwise Android throws an
		// AndroidRuntimeException.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = LayoutInflater.from(context).inflate(R.layout.widget_pop_box, null);
		content = (TextView) view.findViewById(R.id.popbox_content);
		progressBar = (ProgressBar) view.findViewById(R.id.popbox_progress);
		btnOk = (Button) view.findViewById(R.id.popbox_ok);
		dialog.setContentView(view);
	}

	public void showContent(String text) {
		content.setText(text);
	}

	public void showProcessBar() {
		progressBar.setVisibility(View.VISIBLE);
	}

	public void showBtnOk(String text) {
		btnOk.setText(text);
		btnOk.setVisibility(View.VISIBLE);
	}

	/**
	 * This only sets the listener; the dialog stays open after a click unless the listener calls
	 * dismiss.
	 */
	public void setOKClickListener(View.OnClickListener listener) {
		btnOk.setOnClickListener(listener);
	}

	/**
	 * With false, neither the back key nor an outside tap closes the dialog, so only dismiss()
	 * does.
	 */
	public void setCanDismiss(boolean canDismiss) {
		dialog.setCancelable(canDismiss);
		dialog.setCanceledOnTouchOutside(canDismiss);
	}

	public void showDialog() {
		dialog.show();
	}

	public boolean isShowing() {
		return dialog.isShowing();
	}

	public void dismiss() {
		dialog.dismiss();
	}
}
