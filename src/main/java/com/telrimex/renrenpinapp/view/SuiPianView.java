/*
 * A composite row, inflated from view_suipian, whose child views are looked up once in the
 * constructor and then filled through setters. SetShowType trims the layout for one of four mode
 * strings by clearing backgrounds and hiding sections. The other setters fill text, load the
 * avatar through the shared ImageLoader singleton, or toggle single pieces. SetShowType only hides
 * views. setTextTag with a non-empty value, or ShowXiaoFeiMa, makes their view visible again even
 * after a mode hid it, so call order decides what shows.
 */
package com.telrimex.renrenpinapp.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.telrimex.renrenpinapp.R;
import com.telrimex.renrenpinapp.library.CustomImageView;
import com.telrimex.renrenpinapp.utils.DateUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * @Title: SuiPianView.java
 * @Description: 碎片 view
 */
public class SuiPianView extends LinearLayout {
    /**
     * SetShowType compares the mode keys with equals, so any other string, including null, leaves
     * the layout untouched.
     */
    public static final String TAG_STATE1 = "0";
    public static final String TAG_STATE2 = "1";
    public static final String TAG_STATE3 = "2";
    public static final String TAG_STATE4 = "3";
    private AppCompatTextView tv_state;
    private AppCompatTextView tv_xuyao;
    private AppCompatTextView tv_name;
    private AppCompatTextView tv_jiudian;
    private AppCompatTextView tv_xiaofeima;
    private AppCompatTextView tv_xiaofeima_state;
    private AppCompatTextView tv_xiaofeima2;
    private AppCompatTextView tv_time;
    private AppCompatTextView tv_tag;
    private CustomImageView iv_head;
    private LinearLayout ll_background;
    private RelativeLayout fl_top;
    private ImageView iv_selected;
    private ImageView iv_line;
    private LinearLayout ll_top;
    private LinearLayout ll_xiaofeima;
    /**
     * This view builds its own display options once, in the constructor, and reuses them for every
     * setHead call.
     */
    private DisplayImageOptions options;

    public SuiPianView(Context context) {
        this(context, null);
    }

    public SuiPianView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SuiPianView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The two-argument inflate attaches the layout's views as children of this LinearLayout,
        // which is why the findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.view_suipian, this);
        // The same drawable serves as loading, empty-URI and failure placeholder. RGB_565 drops
        // alpha to halve bitmap memory, and IN_SAMPLE_INT decodes large images with an integer
        // sampling factor.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_head)
                .showImageForEmptyUri(R.drawable.ic_head)
                .showImageOnFail(R.drawable.ic_head)
                .cacheInMemory(true)//缓存到内存中
                .cacheOnDisk(true)//缓存到文件中
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        // Each cast assumes the widget type declared in the layout. A different type there throws
        // ClassCastException when the view is constructed.
        tv_state = (AppCompatTextView) findViewById(R.id.tv_state);
        tv_xuyao = (AppCompatTextView) findViewById(R.id.tv_xuyao);
        tv_name = (AppCompatTextView) findViewById(R.id.tv_name);
        tv_jiudian = (AppCompatTextView) findViewById(R.id.tv_jiudian);
        tv_xiaofeima = (AppCompatTextView) findViewById(R.id.tv_xiaofeima);
        tv_xiaofeima2 = (AppCompatTextView) findViewById(R.id.tv_xiaofeima2);
        tv_tag = (AppCompatTextView) findViewById(R.id.tv_tag);
        tv_xiaofeima_state = (AppCompatTextView) findViewById(R.id.tv_xiaofeima_state);
        tv_time = (AppCompatTextView) findViewById(R.id.tv_time);
        iv_head = (CustomImageView) findViewById(R.id.iv_head);
        ll_background = (LinearLayout) findViewById(R.id.ll_background);
        ll_xiaofeima = (LinearLayout) findViewById(R.id.ll_xiaofeima);
        ll_top = (LinearLayout) findViewById(R.id.ll_top);
        iv_line = (ImageView) findViewById(R.id.iv_line);
        fl_top = (RelativeLayout) findViewById(R.id.fl_top);
        iv_selected = (ImageView) findViewById(R.id.iv_selected);
    }

    /**
     * 设置显示状态
     *
     * @param type
     */
    @SuppressLint("NewApi")
    public void SetShowType(String type) {
        // Each branch only clears or hides. Nothing is made visible again, so calling SetShowType
        // twice on one view combines the effects of both modes.
        if (TAG_STATE1.equals(type)) {
            // setBackground exists from API 16 on. Older devices get the deprecated
            // setBackgroundDrawable, and the SuppressLint annotation silences the lint check for
            // this split.
            if (android.os.Build.VERSION.SDK_INT >= 16) {
                ll_background.setBackground(null);
            } else {
                ll_background.setBackgroundDrawable(null);
            }
            tv_tag.setVisibility(GONE);
            tv_time.setVisibility(GONE);
            tv_xiaofeima.setVisibility(GONE);
            iv_line.setVisibility(GONE);
            ll_xiaofeima.setVisibility(GONE);
        } else if (TAG_STATE2.equals(type)) {
            if (android.os.Build.VERSION.SDK_INT >= 16) {
                fl_top.setBackground(null);
                ll_top.setBackground(null);
            } else {
                fl_top.setBackgroundDrawable(null);
                ll_top.setBackgroundDrawable(null);
            }
            // Removing the padding pairs with clearing fl_top's background, so the top block sits
            // flush against its parent.
            fl_top.setPadding(0, 0, 0, 0);
            tv_xiaofeima.setVisibility(GONE);
            iv_line.setVisibility(GONE);
            ll_xiaofeima.setVisibility(GONE);
        } else if (TAG_STATE3.equals(type)) {
            if (android.os.Build.VERSION.SDK_INT >= 16) {
                ll_background.setBackground(null);
            } else {
                ll_background.setBackgroundDrawable(null);
            }
            tv_time.setVisibility(GONE);
            iv_line.setVisibility(GONE);
            ll_xiaofeima.setVisibility(GONE);
        } else if (TAG_STATE4.equals(type)) {
            if (android.os.Build.VERSION.SDK_INT >= 16) {
                fl_top.setBackground(null);
                ll_top.setBackground(null);
            } else {
                fl_top.setBackgroundDrawable(null);
                ll_top.setBackgroundDrawable(null);
            }
            fl_top.setPadding(0, 0, 0, 0);
            tv_tag.setVisibility(GONE);
            tv_time.setVisibility(GONE);
            tv_xiaofeima.setVisibility(GONE);
        }
}

    /**
     * 设置用户头像
     *
     * @param path
     */
    public void setHead(String path) {
        // TextUtils.isEmpty is true for both null and "", so either one shows the default head.
        if (!TextUtils.isEmpty(path)) {
            // Loading is asynchronous. The path is appended to a fixed base address, and until the
            // image arrives the loading placeholder from options shows.
            ImageLoader.getInstance().displayImage(
                    "http://images.example:50580/" + path, iv_head, options);
        } else {
            // Setting the default immediately keeps a reused view from showing the previous
            // avatar.
            iv_head.setImageResource(R.drawable.ic_head);
        }
    }

    /**
     * 设置昵称
     *
     * @param name
     */
    public void setName(String name) {
        tv_name.setText(name);
    }

    /**
     * 设置酒店名称
     *
     * @param value
     */
    public void setJiuDian(String value) {
        tv_jiudian.setText(value);
    }

    /**
     * 设置用户申请行为状态
     *
     * @param state
     */
    public void setActionState(String state) {
        // Empty or null text hides the label instead of leaving a blank gap. Non-empty text forces
        // it visible again, overriding ShowActionText(false).
        if (TextUtils.isEmpty(state)) {
            tv_state.setVisibility(GONE);
        } else {
            tv_state.setVisibility(VISIBLE);
            tv_state.setText(state);
        }
    }

    /**
     * 设置消费码
     *
     * @param value
     */
    public void setXiaoFeiMa(String value) {
        tv_xiaofeima.setText(value);
    }

    /**
     * 设置第二个消费码文字
     *
     * @param value
     */
    public void setXiaoFeiMa2(String value) {
        tv_xiaofeima2.setText(value);
    }

    /**
     * 设置时间
     *
     * @param time
     */
    public void setTime(String time) {
        // The raw string goes to DateUtils with an explicit pattern. Whatever that returns is
        // shown as-is.
        tv_time.setText(DateUtils.FormatDateTime(time, "yyyy-MM-dd HH:mm:ss"));
    }


    /**
     * 设置标签文字
     *
     * @param value
     */
    public void setTextTag(String value) {
        // The text is cleared as well as hidden, so a later ShowXiaoFeiMa-style toggle cannot
        // reveal stale text.
        if (TextUtils.isEmpty(value)) {
            tv_tag.setVisibility(GONE);
            tv_tag.setText("");
        } else {
            tv_tag.setVisibility(VISIBLE);
            tv_tag.setText(value);
        }
    }

    /**
     * 设置标签背景
     *
     * @param resid
     */
    public void setTagBackground(int resid) {
        tv_tag.setBackgroundResource(resid);
    }

    /**
     * 显示消费码
     */
    public void ShowXiaoFeiMa() {
        // This can re-show tv_xiaofeima after modes "0", "1" or "3" hid it.
        tv_xiaofeima.setVisibility(VISIBLE);
    }

    /**
     * 隐藏消费码
     */
    public void HidenXiaoFeiMa() {
        tv_xiaofeima.setVisibility(GONE);
    }

    /**
     * 显示行为状态文字
     *
     * @param isShow
     */
    public void ShowActionText(boolean isShow) {
        // The visibility is set without checking the text, so isShow true can show an empty label.
        tv_state.setVisibility(isShow ? VISIBLE : GONE);
    }

    //显示选中状态
    public void ShowSelectedView(boolean isShow) {
        // GONE rather than INVISIBLE, so the indicator takes no space when hidden.
        iv_selected.setVisibility(isShow ? VISIBLE : GONE);
    }

    /**
     * This follows the same rule as setTextTag: empty or null text hides and clears the label, and
     * anything else shows it.
     */
    public void setXuyaoText(String xuyaoText) {
        if(TextUtils.isEmpty(xuyaoText)) {
            this.tv_xuyao.setVisibility(GONE);
            this.tv_xuyao.setText("");
        } else {
            this.tv_xuyao.setVisibility(VISIBLE);
            this.tv_xuyao.setText(xuyaoText);
        }

    }

    /**
     * 设置消费码的状态
     */
    public void setXiaoFeiState(int ischecked) {
        // Only 1 ("已使用", used) and 0 ("未使用", unused) are mapped. Any other value leaves the
        // previous text in place.
        if(ischecked == 1) {
            tv_xiaofeima_state.setText("已使用");
        }else if(ischecked == 0) {
            tv_xiaofeima_state.setText("未使用");
        }

    }
}
