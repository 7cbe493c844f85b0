/*
 * A dialog pinned to the bottom of the screen and as wide as Define.widthPixels, with one text
 * field and a confirm view. It focuses the field and raises the soft keyboard 200 ms after its
 * data is set up. Tapping the confirm view passes non-empty text to the listener, or shows a toast
 * when the field is empty. The setter methods work on et_input, which is looked up in InitView.
 */
package com.telrimex.renrenpinapp.dialog;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.telrimex.renrenpinapp.R;
import com.telrimex.renrenpinapp.base.BaseDialog;
import com.telrimex.renrenpinapp.define.Define;
import com.telrimex.renrenpinapp.utils.Utils;

public class InputDialog extends BaseDialog implements View.OnClickListener {
    private AppCompatEditText et_input;
    private AppCompatTextView tv_input;


    private OnInputReturnListener listner;

    public InputDialog(Context context) {
        super(context, R.style.inputDialog);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.dialog_liuyan_input;
    }

    @Override
    protected void InitView() {
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.BOTTOM);
        // The window width is set to the screen width held in Define, not to the width of the
        // layout.
        lp.width = Define.widthPixels;
        dialogWindow.setAttributes(lp);
        et_input = (AppCompatEditText) mView.findViewById(R.id.et_input);
        tv_input = (AppCompatTextView) mView.findViewById(R.id.tv_input);
    }

    @Override
    protected void IniListener() {
        tv_input.setOnClickListener(this);
    }

    @Override
    protected void InitData() {
        et_input.requestFocus();
        // The Runnable runs on the looper of the thread that creates the Handler.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Utils.showInputMethod(mContext, et_input);
            }
        }, 200);
    }

    public void setListner(OnInputReturnListener listner) {
        this.listner = listner;
    }

    public interface OnInputReturnListener {
        void doRetunValue(String value);
    }

    /**
     * Replaces every filter already on the field with this single length filter.
     */
    public void setInputMaxLength(int maxLength) {
        InputFilter maxLengthFilter = new InputFilter.LengthFilter(maxLength);
        et_input.setFilters(new InputFilter[]{maxLengthFilter});
    }

    public void setInputValue(String value) {
        et_input.setText(value);
        // Moves the cursor to the end of the new text; skipped for null or empty values.
        if (!TextUtils.isEmpty(value)) {
            et_input.setSelection(et_input.length());
        }
    }

    public void setInputHint(String hint) {
        et_input.setHint(hint);
    }

    public void setInputSingleLine() {
        et_input.setSingleLine();
    }

    @Override
    public void onClick(View v) {
        // Text made only of spaces counts as input. The dialog is not dismissed here, so closing
        // it is left to the listener.
        String value = et_input.getText().toString();
        if (!TextUtils.isEmpty(value)) {
            if (listner != null)
                listner.doRetunValue(value);
        } else {
            Utils.toast(mContext, "请输入内容！");
        }
    }

}
