/*
 * Tab host: a subclass supplies a layout, radio button ids, optional icons and labels, and one
 * activity class per button, and checking a button shows that activity's window inside the
 * container view. The arrays are matched by position, so getClasses, and the icon and label arrays
 * when given, must follow the order of the ids and have at least as many entries.
 */
package com.qx.carlease.view.activity;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * 单选按钮切换的子界面容器: 第 i 个按钮显示 getClasses() 的第 i 个界面
 */
@SuppressWarnings("deprecation")
public abstract class AbsActivityGroup extends ActivityGroup {

	private ViewGroup container;

	protected abstract int getLayoutResourceId();

	protected abstract int[] getRadioButtonIds();

	protected abstract int[] getRadioButtonImageIds();

	protected abstract String[] getRadioButtonTexts();

	public abstract Class<? extends Activity>[] getClasses();

	protected abstract int getActivityContainerId();

	protected abstract int getRadioGroupId();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutResourceId());
		container = (ViewGroup) findViewById(getActivityContainerId());
		final int[] ids = getRadioButtonIds();
		int[] images = getRadioButtonImageIds();
		String[] texts = getRadioButtonTexts();
		for (int i = 0; i < ids.length; i++) {
			RadioButton button = (RadioButton) findViewById(ids[i]);
			// Icons and labels are optional; a null array leaves the buttons as the layout defines
			// them.
			if (images != null) {
				// Each icon is drawn above its button's text.
				button.setCompoundDrawablesWithIntrinsicBounds(0, images[i], 0, 0);
			}
			if (texts != null) {
				button.setText(texts[i]);
			}
		}
		RadioGroup group = (RadioGroup) findViewById(getRadioGroupId());
		// The first button is checked before the listener is attached, so no callback fires; the
		// explicit showActivity(0) below shows the first tab.
		group.check(ids[0]);
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				for (int i = 0; i < ids.length; i++) {
					if (ids[i] == checkedId) {
						showActivity(i);
					}
				}
			}
		});
		showActivity(0);
	}

	private void showActivity(int index) {
		Class<? extends Activity> cls = getClasses()[index];
		// The local activity manager starts the activity with its class name as id, and that
		// activity's decor view is what goes into the container.
		View view = getLocalActivityManager().startActivity(cls.getName(), new Intent(this, cls)).getDecorView();
		// Only one tab's view stays attached at a time.
		container.removeAllViews();
		container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}
}
