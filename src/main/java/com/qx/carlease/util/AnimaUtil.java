/*
 * Builds a blinking animation from the f_alpha_anim resource. It repeats forever and plays
 * backward on every other pass, so it runs until the caller cancels it or clears it from the view.
 */
package com.qx.carlease.util;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.qx.carlease.R;

/**
 * 动画
 *
 */
public class AnimaUtil {

	/**
	 * 闪烁动画
	 */
	public static Animation shanshuo(Context context){
		Animation animation = AnimationUtils.loadAnimation(context, R.anim.f_alpha_anim);//创建动画对象，R.anim.f_alpha_anim表示我们定制的动画效果用那个xml文件
		animation.setFillAfter(true);//设置动画结束后是否保持动画状态  设置true保持当前状态，不会返回到原始状态
		animation.setRepeatCount(Animation.INFINITE);//表示动画无限循环
		animation.setRepeatMode(Animation.REVERSE);//表示动画重复的模式 有正序和反序两种，反序表示完成一次动画后，动画结束状态（反序为起始状态）值：Animation.REVERSE
		
		return animation;
	}
	
}
