/*
 * A title bar that inflates a layout holding left and right buttons, a title text and a background
 * container, then reads a mode string and a title from XML attributes. The mode string selects a
 * NavTitleMode, and setMode turns that into button visibility, the right button's label and the
 * background. Clicks on either button go to a single OnNavBackClickListener, with 0 for left and 1
 * for right. The click handlers are attached only outside the layout editor.
 */
package com.qx.carlease.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qx.carlease.R;

/**
 * 导航栏
 * 
 */
public class NavTitle extends LinearLayout {

    private Button left;
    private Button right;
    private TextView title;
    private RelativeLayout container;
    /**
     * Stays null until setMode runs, so getMode returns null when no known mode was given.
     */
    private NavTitleMode mMode;
    private String modeString;
	private String text;

    public NavTitle(Context context) {
        super(context);
    }

    public NavTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 读取标签属性
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the inflated views as children, which is why the
        // findViewById calls below find them.
        inflater.inflate(R.layout.f_widget_nav_title, this);
        left = (Button) findViewById(R.id.btn_left);
        right = (Button) findViewById(R.id.btn_right);
        title = (TextView) findViewById(R.id.show_text);
        container = (RelativeLayout) findViewById(R.id.container);
        // Any failure while reading attributes is printed and ignored, which leaves modeString and
        // text null, so no mode and no title are applied.
        try {
            TypedArray a = context.obtainStyledAttributes(attrs,
                    R.styleable.f_file_list_title);
            modeString = a.getString(R.styleable.f_file_list_title_f_mode);
            text = a.getString(R.styleable.f_file_list_title_f_text);
            // Returns the TypedArray to the system once both values are read.
            a.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A missing or unrecognised string leaves the buttons and background as the layout defines
        // them. The string "momal" selects NOMAL.
        if (modeString != null) {
            if (modeString.equals("index")) {
                setMode(NavTitleMode.INDEX);
            } else if (modeString.equals("select"))
                setMode(NavTitleMode.SELECT);
            else if (modeString.equals("momal"))
                setMode(NavTitleMode.NOMAL);
            // 自定义的
            else if (modeString.equals("msgnomal"))
                setMode(NavTitleMode.MSGNOMAL);
            else if (modeString.equals("selectall")) {
                setMode(NavTitleMode.SELECTALL);
            }

        }
        if (text != null)
            setText(text);

        // 设置返回按钮的转到
        if (isInEditMode() != true) {

            left.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Clicks do nothing until setOnNavBackClickListener has been called.
                    if (listener != null) {
                            listener.onClick(0);
                    }
                }
            });

            right.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
	                    if (listener != null) {
	                        listener.onClick(1);
	                    }
				}
			});

        }
    }

    public static enum NavTitleMode {
        INDEX, NOMAL, MSGNOMAL, SELECT,SELECTALL
    }

    /**
     * 设置按钮模式
     */
    public void setMode(NavTitleMode mode) {
        // INDEX, NOMAL and MSGNOMAL set both buttons and the background. SELECT and SELECTALL
        // change only the right button, so the left button and the background keep whatever an
        // earlier mode set. The right label switches between 全选 (select all) and 取消 (cancel).
        switch (mode) {
        case INDEX:
            left.setVisibility(GONE);
            right.setVisibility(GONE);
            container.setBackgroundResource(R.drawable.f_nav_title_index);
            break;
        case NOMAL:
            left.setVisibility(VISIBLE);
            right.setVisibility(GONE);
            container.setBackgroundResource(R.drawable.f_nav_title);
            break;
            case MSGNOMAL:
                left.setVisibility(VISIBLE);
                right.setVisibility(VISIBLE);
                right.setText("全选");
                container.setBackgroundResource(R.drawable.f_nav_title);
                break;
        case SELECT:
            right.setVisibility(VISIBLE);
            right.setText("全选");
            break;
        case SELECTALL:
            right.setVisibility(VISIBLE);
            right.setText("取消");
            break;

        default:
            break;
        }
        // Recorded after the views are updated; getMode returns the last mode applied.
        this.mMode = mode;
    }

    public NavTitleMode getMode() {
        return mMode;
    }

    /**
     * 设置内容
     */
    public void setText(String text) {
        title.setText(text);
    }

    /**
     * 返回按钮点击后的操作
     */
    public interface OnNavBackClickListener {
        /**
         * 点击按钮后的处理
         */
        public void onClick(int type);
    }

    /**
     * Only one listener is held, so each call to the setter replaces the previous one.
     */
    private OnNavBackClickListener listener;

    public void setOnNavBackClickListener(OnNavBackClickListener listener) {
        this.listener = listener;
    }

}
