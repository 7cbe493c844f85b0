/*
 * Lets the user publish one of two kinds of post for the item passed in the "info" extra: a 求拼
 * request, or a 出让 offer with a price, chosen by the "type" extra. getContentViewId reads both
 * extras. IniView shows or hides the price row and picks the matching set of preset phrases, and
 * IniData fills the phrase list and the item card. Tapping a phrase copies it into the text box.
 * The title's right button sends the text, and for offers the price, through DoPost, and a
 * successful reply closes the page with RESULT_OK.
 */
package com.telrimex.renrenpinapp.activity;

import android.content.Intent;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.telrimex.renrenpinapp.R;
import com.telrimex.renrenpinapp.adapter.AddFriendListAdapter;
import com.telrimex.renrenpinapp.base.BaseActivity;
import com.telrimex.renrenpinapp.base.MyTextHttpResponseHandler;
import com.telrimex.renrenpinapp.lister.onTitleListner;
import com.telrimex.renrenpinapp.model.DataState;
import com.telrimex.renrenpinapp.model.DouDouList;
import com.telrimex.renrenpinapp.net.NetMethodName;
import com.telrimex.renrenpinapp.utils.Utils;
import com.telrimex.renrenpinapp.view.SuiPianView;
import com.telrimex.renrenpinapp.view.TitleView;

import java.util.HashMap;

import org.apache.http.Header;

public class PublishActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Intent extra key for the post kind; its value is publish_qiupin or publish_churang, and a
     * missing extra falls back to publish_qiupin.
     */
    public static final String Publish_type = "type";
    public static final int publish_qiupin = 0;
    public static final int publish_churang = 1;
    public static final String[] values_qiupin = new String[]{"急求！正前往消费地，望好心人相赠。",
            "谁和我拼，我就请谁。", "今天你扶我一把，日后必将涌泉相报。"};
    public static final String[] values_churang = new String[]{"清仓甩卖，谢绝议价。", "欢迎帅哥主动议价，空间很大！",
            "你若美艳动人，我必亏本经营。"};
    /**
     * Static, so it is shared by every instance; IniView points it at one of the two preset
     * arrays, and IniData and onItemClick both index into it, so list positions map straight to
     * these strings.
     */
    public static String[] values = null;
    private TitleView viewTitle;
    private SuiPianView sp_show;
    private AppCompatEditText et_input;
    private ListView lv_show;
    private AddFriendListAdapter adapter;
    private int type;
    private DouDouList cur;
    private String remark = "";
    private LinearLayout ll_price;
    private AppCompatEditText et_price;
    private ImageView iv_divider;
    /**
     * Two decimal places, e.g. an input of 12.5 is sent as 12.50.
     */
    private static final String moneyFormatString = "%1$.2f";

    /**
     * 获取视图ID，读取跳转参数
     */
    @Override
    protected Object getContentViewId() {
        Intent intent = getIntent();
        if (intent != null) {
            type = intent.getIntExtra(Publish_type, publish_qiupin);
            // IniData and DoPost read fields of this object, so the activity needs the "info"
            // extra to be present.
            cur = (DouDouList) intent.getSerializableExtra("info");
        }
        return R.layout.activity_publish;
    }

    /**
     * 初始化控件
     */
    @Override
    protected void IniView() {
        viewTitle = (TitleView) findViewById(R.id.viewTitle);
        viewTitle.setShowLeft(true);
        viewTitle.setShowRight(true);
        viewTitle.setRightName("发布");
        sp_show = (SuiPianView) findViewById(R.id.sp_show);
        et_input = (AppCompatEditText) findViewById(R.id.et_input);
        lv_show = (ListView) findViewById(R.id.lv_show);
        ll_price = (LinearLayout) findViewById(R.id.ll_price);
        et_price = (AppCompatEditText) findViewById(R.id.et_price);

        iv_divider = (ImageView) findViewById(R.id.iv_divider);

        // type was set in getContentViewId, so this branch depends on that having run first; only
        // offers show the price row and its divider.
        if (type == publish_qiupin) {//求拼
            viewTitle.setTitle("求拼");
            ll_price.setVisibility(View.GONE);
            iv_divider.setVisibility(View.GONE);
            values = values_qiupin;
        } else if (publish_churang == type) {//出让
            viewTitle.setTitle("出让");
            ll_price.setVisibility(View.VISIBLE);
            iv_divider.setVisibility(View.VISIBLE);
            values = values_churang;
        }
    }

    /**
     * 初始化监听
     */
    @Override
    protected void IniLister() {
        lv_show.setOnItemClickListener(this);
        viewTitle.setListner(new onTitleListner() {
            @Override
            public void LeftClick() {
                thisFinish();
            }

            @Override
            public void RightClick() {
                // The text is read at click time, trimmed, and stored in the field that DoPost
                // sends as remark.
                remark = et_input.getText().toString().trim();
                DoPost();
            }
        });
    }

    /**
     * 初始化数据
     */
    @Override
    protected void IniData() {
        adapter = new AddFriendListAdapter(this, values);
        lv_show.setAdapter(adapter);
        sp_show.SetShowType("0");
        sp_show.setName(cur.getObjectname());
        sp_show.setJiuDian(cur.getShopname());
        sp_show.setHead(cur.getObjectlogo());
        sp_show.ShowActionText(false);
    }

    /**
     * 关闭本页时的设置
     */
    @Override
    protected void thisFinish() {
        finish();
        overridePendingTransition(R.anim.activity_finish_enter_animation,
                R.anim.activity_finish_exit_animation);
    }

    /**
     * 点击条目的设置
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes values, the same array the adapter was built from in IniData.
        et_input.setText(values[position]);
    }

    //提交数据
    private void DoPost() {
        HashMap<String, String> urlParams = new HashMap<String, String>();
        HashMap<String, String> dataParams = new HashMap<String, String>();
        String methodname = "";
        dataParams.put("remark", remark);
        dataParams.put("shopid", cur.getShopid());
        dataParams.put("objectid", cur.getObjectid());
        // Both kinds send remark, shopid and objectid; requests add a count of 1 and the piece id,
        // offers add a count of 1 and the price, and each kind uses its own method name.
        if (type == publish_qiupin) {//求拼
            methodname = NetMethodName.MEMBER_SETINTEND;
            dataParams.put("intendnum", "1");
            dataParams.put("pieceid", cur.getPieceid());
        } else if (publish_churang == type) {//出让
            String remisemoney = et_price.getText().toString().trim();
            try {
                // Float.valueOf throws on text that is not a number, including an empty box, so an
                // empty or malformed price shows a toast, clears the field and stops before any
                // request is sent.
                remisemoney = String.format(moneyFormatString, Float.valueOf(remisemoney));
            } catch (Exception ex) {
                ex.printStackTrace();
                Utils.toast(this, "输入的价格格式错误，请重输");
                et_price.setText("");
                return;
            }
            if (TextUtils.isEmpty(remisemoney)) remisemoney = "0";
            methodname = NetMethodName.MEMBER_SETREMAISE;
            dataParams.put("remisenum", "1");
            dataParams.put("remisemoney", remisemoney);
        }
        HttpPost("提交中...", true, DataState.class,
                methodname, urlParams, dataParams, new MyTextHttpResponseHandler<DataState>(this) {

                    @Override
                    protected void toOnFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    }

                    @Override
                    protected void toOnSuccess(int statusCode, Header[] headers, String responseString, DataState data) {
                        // The result is set before finish so the calling activity can see that the
                        // publish succeeded.
                        setResult(RESULT_OK);
                        thisFinish();
                        Utils.toast(PublishActivity.this, "成功");
                    }
                });
    }
}
