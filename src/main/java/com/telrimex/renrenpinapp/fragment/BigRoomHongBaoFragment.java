/*
 * A three-tab screen in which each tab shows its own BigRoomHongBaoListFragment inside fl_hongbao.
 * The first time a tab is chosen its fragment is added under that tab's tag, and after that it is
 * only hidden or shown, so each tab keeps its state. The starting tab comes from the "index"
 * argument. Every child gets its tab index and the shop id in its arguments. ChangTextView marks
 * the chosen tab with the red colour and underline background and resets the other two tabs.
 */
package com.telrimex.renrenpinapp.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telrimex.renrenpinapp.R;
import com.telrimex.renrenpinapp.base.BaseFragment;

/**
 * 大场的红包主界面
 */

public class BigRoomHongBaoFragment extends BaseFragment implements View.OnClickListener {

    private RelativeLayout rl_qianging, rl_yugao, rl_jieshu;
    private TextView tv_qianging, tv_yugao, tv_jieshu;

    /**
     * The padding of tv_qianging is saved at view setup because changing a view's background can
     * replace its padding. ChangTextView puts these values back on all three tabs.
     */
    private int bottom, top, right, left;

    /**
     * Tag of the tab shown last, so FragmentChange can hide its fragment before showing the next
     * one.
     */
    private String preTag = "";

    private static final String HONGBAO_TAG1 = "hongbao_qianging";
    private static final String HONGBAO_TAG2 = "hongbao_yugao";
    private static final String HONGBAO_TAG3 = "hongbao_yijieshu";

    private int selectedIndex = 0;

    private String ShopId;


    @Override
    protected void InitShowView(LayoutInflater inflater, ViewGroup container) {
        // With no arguments the starting tab stays 0 and ShopId stays null.
        if (bundle != null) {
            selectedIndex = bundle.getInt("index");
            ShopId = bundle.getString("shopid");
            if (ShopId == null) {
                ShopId = "";
            }
        }
        mView = inflater.inflate(R.layout.fragment_bigroom_hongbao, container, false);
    }

    @Override
    protected void IniView() {
        tv_qianging = (TextView) mView.findViewById(R.id.tv_qianging);
        tv_yugao = (TextView) mView.findViewById(R.id.tv_yugao);
        tv_jieshu = (TextView) mView.findViewById(R.id.tv_jieshu);
        rl_qianging = (RelativeLayout) mView.findViewById(R.id.rl_qianging);
        rl_yugao = (RelativeLayout) mView.findViewById(R.id.rl_yugao);
        rl_jieshu = (RelativeLayout) mView.findViewById(R.id.rl_jieshu);
        bottom = tv_qianging.getPaddingBottom();
        top = tv_qianging.getPaddingTop();
        right = tv_qianging.getPaddingRight();
        left = tv_qianging.getPaddingLeft();
    }

    @Override
    protected void IniLister() {
        rl_qianging.setOnClickListener(this);
        rl_yugao.setOnClickListener(this);
        rl_jieshu.setOnClickListener(this);
    }

    @Override
    protected void IniData() {
        // An index outside 0 to 2 leaves no tab highlighted and adds no child fragment.
        if (selectedIndex == 0) {
            ChangTextView(tv_qianging, tv_yugao, tv_jieshu);
            FragmentChange(HONGBAO_TAG1, 0);
        } else if (selectedIndex == 1) {
            ChangTextView(tv_yugao, tv_qianging, tv_jieshu);
            FragmentChange(HONGBAO_TAG2, 1);
        } else if (selectedIndex == 2) {
            ChangTextView(tv_jieshu, tv_yugao, tv_qianging);
            FragmentChange(HONGBAO_TAG3, 2);
        }
    }

    /**
     * Builds one transaction that hides the previous tab's fragment, then adds or shows the
     * current one. For example, choosing tab 0, then 1, then 0 again first adds the
     * hongbao_qianging fragment. It then hides that fragment and adds hongbao_yugao. Last, it
     * hides hongbao_yugao and shows the existing hongbao_qianging fragment without creating it
     * again.
     */
    private void FragmentChange(String currentTag, int index) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment preFragment = getFragmentManager().findFragmentByTag(preTag);
        if (preFragment != null) {
            ft.hide(preFragment);
        }
        // These arguments are used only when a new child fragment is created.
        Bundle bundel = new Bundle();
        bundel.putInt("index", index);
        bundel.putString("shopid", ShopId);
        preTag = currentTag;
        Fragment currentFragment = getFragmentManager().findFragmentByTag(currentTag);
        if (currentFragment == null) {
            currentFragment = Fragment.instantiate(mContext, BigRoomHongBaoListFragment.class.getName(), null);
            currentFragment.setArguments(bundel);
            ft.add(R.id.fl_hongbao, currentFragment, currentTag);
        } else {
            ft.show(currentFragment);
        }
        // Unlike commit(), this does not throw once the activity state has been saved; the change
        // may then be lost when the activity is restored.
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_qianging:
                ChangTextView(tv_qianging, tv_yugao, tv_jieshu);
                FragmentChange(HONGBAO_TAG1, 0);
                break;
            case R.id.rl_yugao:
                ChangTextView(tv_yugao, tv_qianging, tv_jieshu);
                FragmentChange(HONGBAO_TAG2, 1);
                break;
            case R.id.rl_jieshu:
                ChangTextView(tv_jieshu, tv_yugao, tv_qianging);
                FragmentChange(HONGBAO_TAG3, 2);
                break;
        }
    }

    @SuppressLint("NewApi")
    private void ChangTextView(TextView tv_selected, TextView tv_unSelected1, TextView tv_unSelected2) {
        tv_selected.setTextColor(getResources().getColor(R.color.main_botton_text_selected));
        tv_unSelected1.setTextColor(getResources().getColor(R.color.black));
        tv_unSelected2.setTextColor(getResources().getColor(R.color.black));
        tv_selected.setBackgroundResource(R.drawable.ic_red_xian);
        // setBackground exists from API 16 on; older versions need the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            tv_unSelected1.setBackground(null);
            tv_unSelected2.setBackground(null);
        } else {
            tv_unSelected1.setBackgroundDrawable(null);
            tv_unSelected2.setBackgroundDrawable(null);
        }
        // Puts the saved padding back, since the background changes above can alter it.
        tv_selected.setPadding(left, top, right, bottom);
        tv_unSelected1.setPadding(left, top, right, bottom);
        tv_unSelected2.setPadding(left, top, right, bottom);
    }
}
