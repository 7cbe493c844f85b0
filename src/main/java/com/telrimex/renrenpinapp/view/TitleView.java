/*
 * Inflates layout_title into this RelativeLayout, keeps references to its icon, title, right text
 * and two tap areas, and forwards taps on those areas to one onTitleListner. The constructor
 * registers this view as the click handler for both areas, so onClick tells them apart by view id.
 * The listener can be set or replaced at any time, and taps before that are ignored. The remaining
 * setters only change text or visibility.
 */
package com.telrimex.renrenpinapp.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telrimex.renrenpinapp.R;
import com.telrimex.renrenpinapp.lister.onTitleListner;

/**
 * 标题栏布局封装
 */
public class TitleView extends RelativeLayout implements View.OnClickListener {

    private ImageView iv_left;
    private AppCompatTextView tv_right;
    private AppCompatTextView tv_title;
    private FrameLayout fl_left;
    private FrameLayout fl_right;
    /**
     * Only one listener is held. setListner replaces it, and null turns click forwarding off.
     */
    private onTitleListner listner;

    public TitleView(Context context) {
        this(context, null);
    }

    public TitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.layout_title, this);
        iv_left = (ImageView) findViewById(R.id.iv_left);
        tv_right = (AppCompatTextView) findViewById(R.id.tv_right);
        tv_title = (AppCompatTextView) findViewById(R.id.tv_title);
        fl_left = (FrameLayout) findViewById(R.id.fl_left);
        fl_right = (FrameLayout) findViewById(R.id.fl_right);
        // The handlers sit on the FrameLayout containers rather than the icon or text, so the
        // whole container area responds to taps.
        fl_left.setOnClickListener(this);
        fl_right.setOnClickListener(this);
    }

    public onTitleListner getListner() {
        return listner;
    }

    public void setListner(onTitleListner listner) {
        this.listner = listner;
    }

    @Override
    public void onClick(View v) {
        // Switching on the id lets this one handler serve both containers. Ids other than the two
        // listed fall through without effect.
        switch (v.getId()) {
            case R.id.fl_left:
                // The null check makes taps before setListner, or after it was cleared, do
                // nothing.
                if (listner != null) {
                    listner.LeftClick();
                }
                break;
            case R.id.fl_right:
                if (listner != null) {
                    listner.RightClick();
                }
                break;
        }
    }

    /**
     * 设置标题即内容
     *
     * @param title
     */
    public void setTitle(String title) {
        tv_title.setText(title);
    }

    /**
     * 设置标题即内容
     *
     * @param title
     */
    public void setTitle(int title) {
        // This int overload passes a string resource id to setText, not a number to print.
        tv_title.setText(title);
    }


    /**
     * 设置右侧文字
     *
     * @param name
     */
    public void setRightName(int name) {
        // As with setTitle(int), the argument is a string resource id.
        tv_right.setText(name);
    }

    /**
     * 设置右侧文字
     *
     * @param name
     */
    public void setRightName(String name) {
        tv_right.setText(name);
    }

    /**
     * 是否显示左侧图标
     *
     * @param isShow
     */
    public void setShowLeft(boolean isShow) {
        // Only the icon is hidden. fl_left stays in the layout with its click handler, so
        // LeftClick can still fire from that area.
        iv_left.setVisibility(isShow ? VISIBLE : GONE);
    }

    /**
     * 是否显示右侧文字
     *
     * @param isShow
     */
    public void setShowRight(boolean isShow) {
        // Likewise, hiding tv_right leaves fl_right clickable, so RightClick still fires.
        tv_right.setVisibility(isShow ? VISIBLE : GONE);
    }
}
