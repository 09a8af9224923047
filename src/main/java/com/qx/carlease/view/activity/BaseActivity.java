/*
 * Base screen that makes itself the callback of its own BaseHandler, so messages sent to handler
 * reach handlerMessage. It also shows a blocking progress PopBox or an error PopBox. On
 * PROCESS_FAIL it first calls failCallBack for subclasses, then swaps the progress box for an
 * error box showing msg.obj's text. isShowDialog blocks further error boxes until OK is pressed. A
 * static helper exits on a second back press that comes quickly.
 */
package com.qx.carlease.view.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.qx.carlease.SApplication;
import com.qx.carlease.util.MessageType;
import com.qx.carlease.util.T;
import com.qx.carlease.widget.PopBox;

public class BaseActivity extends FragmentActivity implements BaseHandler.HandMessageCallback{

	protected BaseHandler handler;
	private PopBox dialog;
	protected SApplication app;
	private Boolean isShowDialog = true;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (SApplication) getApplication();
		handler = new BaseHandler();
		handler.setCallback(this);
		// When this activity is embedded in a parent activity, the parent is used as the dialog's
		// context.
		if(getParent() != null){
		  dialog = new PopBox(getParent());
		}else {
		  dialog = new PopBox(this);
		}
	}
	
	protected void openDialog(){
		// A fresh box is built only when none is showing, so repeated calls do not stack dialogs.
		if(!dialog.isShowing()){
			if(getParent() != null){
				dialog = new PopBox(getParent());
			}else {
				dialog = new PopBox(this);
			}
			dialog.showContent("正在请求数据...");
			dialog.showProcessBar();
			dialog.setCanDismiss(false);
			dialog.showDialog();
		}
	}
	
	protected void closeDialog(){
		if(dialog.isShowing()){
			dialog.dismiss();
		}
	}
	
	@Override
	public void handlerMessage(Message msg) {
		switch (msg.what) {
		case MessageType.PROCESS_FAIL:
			failCallBack();
			// failCallBack runs even when the error box is suppressed; for PROCESS_FAIL, msg.obj
			// must be non-null because toString is called on it.
			if(isShowDialog){
				closeDialog();
				isShowDialog = false;
				showDialog(msg.obj.toString());
			}
			break;
		default:
			break;
		}
	}
	
	protected void failCallBack() {
		//空方法,继承者在需要时候覆写
	}
	
	protected void showDialog(String message){
		if(getParent() != null){
			dialog = new PopBox(getParent());
		}else {
			dialog = new PopBox(this);
		}
		dialog.setCanDismiss(false);
		dialog.showContent(message);
		dialog.showBtnOk("确定");
		dialog.setOKClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Pressing OK re-enables error dialogs for the next PROCESS_FAIL.
				isShowDialog = true;
				dialog.dismiss();
			}
		});
		dialog.showDialog();
	}
	
	@Override
	public void finish() {
		super.finish();
	}
	/*记录上一次点击Back键的时间*/
	private static long lastTimeStamp = 0;
	
	/**
	 * The timestamp is static, so it is shared by all activities. Presses 1000 ms apart finish the
	 * activity, while presses 2000 ms apart show the toast again; each press updates the
	 * timestamp.
	 */
	public static void exitApplication(Activity context) {
		long currentTimeStamp = System.currentTimeMillis();
		
		if (currentTimeStamp - lastTimeStamp > 1350) {
			T.showShort(context,"再按一次退出");
		} else {
			context.finish();
		}
		lastTimeStamp = currentTimeStamp;
	}
	

}
