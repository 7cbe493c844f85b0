/*
 * Shows a paged grid of members in one of two modes, chosen by the SHOW_TYPE intent extra. In
 * luck_pinyou mode it lists members from MEMBER_GETSAMEPROMOTIONMEMBERLIST for the member passed
 * in MEMBERID. In fangke mode it lists visitors of the logged-in member from
 * MEMBER_GETVISITERLIST. The mode selects the title, the endpoint and the request key that carries
 * the member id. Refresh and load-more share the style and PageIndex fields, which the response
 * handler reads to replace or append rows. Tapping a member opens either the user's own info
 * screen or that member's friend screen.
 */
package com.telrimex.renrenpinapp.activity;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.alibaba.fastjson.JSON;
import com.telrimex.renrenpinapp.R;
import com.telrimex.renrenpinapp.adapter.ShopFansGridAdapter;
import com.telrimex.renrenpinapp.base.BaseActivity;
import com.telrimex.renrenpinapp.base.MyTextHttpResponseHandler;
import com.telrimex.renrenpinapp.define.Define;
import com.telrimex.renrenpinapp.library.MySwipeRefreshLayout;
import com.telrimex.renrenpinapp.lister.onTitleListner;
import com.telrimex.renrenpinapp.model.DataState;
import com.telrimex.renrenpinapp.model.FansList;
import com.telrimex.renrenpinapp.net.NetMethodName;
import com.telrimex.renrenpinapp.view.MyEmptyView;
import com.telrimex.renrenpinapp.view.TitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

public class FangKeActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        SwipeRefreshLayout.OnRefreshListener, MySwipeRefreshLayout.OnLoadListener {

    // 显示类型
    public static final String SHOW_TYPE = "show_type";
    /**
     * SHOW_TYPE values; any other value leaves methodname empty, sets no title and sends no member
     * id parameter.
     */
    public static final String SHOW_TYPE_LUCK_PINGYOU = "luck_pinyou";
    public static final String SHOW_TYPE_FANGKE = "fangke";
    /**
     * Intent extra key for the member whose list is shown in luck_pinyou mode; fangke mode
     * replaces that value with the logged-in member's id.
     */
    public static final String MEMBERID = "memberid";

    private TitleView viewTitle;
    private MySwipeRefreshLayout msrl_show;

    private GridView gv_show;
    private ShopFansGridAdapter adapter;
    private ArrayList<FansList> list;

    /**
     * Keeps "" only when there is no intent; a missing extra makes getStringExtra return null,
     * which matches neither mode.
     */
    private String showType = "";

    /**
     * Set in IniData from showType and passed to HttpGet as the endpoint name.
     */
    private String methodname = ""; // 访问接口使用，区分是访客还是其他

    // 0：刷新，1:加载更多
    private int style = 0;

    // 每页条数
    private String QueryPageSize = "28";
    // 当前是第几页
    private int PageIndex = 1;

    /**
     * Member id sent to the server, under MainID or VisitMemberID depending on the mode.
     */
    private String memberid = "";

    @Override
    protected Object getContentViewId() {
        Intent intent = getIntent();
        if (intent != null) {
            // The extras are read here, and IniData and getData rely on the values stored from
            // them.
            memberid = intent.getStringExtra(MEMBERID);
            showType = intent.getStringExtra(SHOW_TYPE);
        }

        return R.layout.activity_fangke;
    }

    @Override
    protected void IniView() {
        viewTitle = (TitleView) findViewById(R.id.viewTitle);

        gv_show = (GridView) mView.findViewById(R.id.gv_show);
        msrl_show = (MySwipeRefreshLayout) mView.findViewById(R.id.msrl_show);

        // msrl_show gets both the activity and gv_show, so its load-more handling works on this
        // grid.
        msrl_show.setFooterView(this, gv_show);

        MyEmptyView mev_empty = (MyEmptyView) mView.findViewById(R.id.mev_empty);
        mev_empty.setImageResource(R.drawable.ic_empty_fangke);
        mev_empty.setShowText(R.string.empty_text_lucky);
        // The empty view shows whenever the grid's adapter has no rows.
        gv_show.setEmptyView(mev_empty);
    }

    @Override
    protected void IniLister() {
        gv_show.setOnItemClickListener(this);

        msrl_show.setOnRefreshListener(this);
        msrl_show.setOnLoadListener(this);

        viewTitle.setListner(new onTitleListner() {

            @Override
            public void RightClick() {

            }

            @Override
            public void LeftClick() {
                thisFinish();
            }
        });
    }

    @Override
    protected void IniData() {
        list = new ArrayList<>();
        adapter = new ShopFansGridAdapter(this, list);
        gv_show.setAdapter(adapter);

        // In fangke mode the id from the intent is ignored and replaced with Define.member's id,
        // so visitors are always those of the logged-in user.
        if (SHOW_TYPE_LUCK_PINGYOU.equals(showType)) {
            viewTitle.setTitle(R.string.luck_pinyou);
            methodname = NetMethodName.MEMBER_GETSAMEPROMOTIONMEMBERLIST;

        } else if (SHOW_TYPE_FANGKE.equals(showType)) {
            viewTitle.setTitle(R.string.fangke);
            methodname = NetMethodName.MEMBER_GETVISITERLIST;
            memberid = Define.member.getMemberid();
        }
        // Posted so the spinner shows once msrl_show is attached. onRefresh is called directly
        // because setRefreshing(true) does not notify the refresh listener.
        msrl_show.post(new Runnable() {
            @Override
            public void run() {
                msrl_show.setRefreshing(true);
                onRefresh();
            }
        });
    }

    @Override
    protected void thisFinish() {
        finish();
        overridePendingTransition(R.anim.activity_finish_enter_animation, R.anim.activity_finish_exit_animation);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The grid has no header, so position indexes list directly.
        FansList cur = list.get(position);

        // This local memberid shadows the field. It holds the tapped member's id and is compared
        // with the logged-in member's id.
        String memberid = cur.getMemberid();
        Intent intent = new Intent();
        // The tapped member is the logged-in user only when the user is logged in, Define.member
        // exists and the ids are equal. In that case MyInfoActivity opens with no extras;
        // otherwise FriendActivity receives the id as Friend_Memberid.
        if (Define.isLogined && Define.member != null && memberid.equals(Define.member.getMemberid())) {
            intent.setClass(this, MyInfoActivity.class);
        } else {
            intent.setClass(this, FriendActivity.class);
            intent.putExtra("Friend_Memberid", cur.getMemberid());
        }

        startActivity(intent);
        overridePendingTransition(R.anim.activity_start_enter_animation, R.anim.activity_start_exit_animation);
    }

    @Override
    public void onRefresh() {
        // Unlike onLoad, this resets paging to the first page and sets style 0 so the handler
        // replaces the grid contents.
        PageIndex = 1;
        style = 0;
        getData(false);
    }

    @Override
    public void onLoad() {
        // Incremented before the request is sent; the handler rolls it back on failure or on an
        // empty page.
        PageIndex++;
        style = 1;
        getData(false);
    }

    /**
     * 获取访客或拼友数据
     *
     * @param isShowDialog 是否显示弹出框
     */
    private void getData(boolean isShowDialog) {
        final HashMap<String, String> urlParams = new HashMap<>();
        // Only the key differs by mode: MainID for luck_pinyou and VisitMemberID for fangke, both
        // carrying memberid.
        if (SHOW_TYPE_LUCK_PINGYOU.equals(showType)) {
            urlParams.put("MainID", memberid);
        } else if (SHOW_TYPE_FANGKE.equals(showType)) {
            urlParams.put("VisitMemberID", memberid);
        }
        // Pages hold 28 members, so the second load-more (PageIndex 3) asks for the third block of
        // 28.
        urlParams.put("QueryPageSize", QueryPageSize);
        urlParams.put("PageIndex", String.valueOf(PageIndex));
        if(isShowDialog)
            showProgressDialog("获取数据中...");
        HttpGet(null, true, DataState.class, methodname, urlParams, new MyTextHttpResponseHandler<DataState>(this) {

            @Override
            protected void toOnSuccess(int statusCode, Header[] headers, String response, DataState data) {
                // The indicator is stopped before parsing, so it ends even when parsing fails. In
                // that case toOnFailure stops it again, which has no further effect.
                if(style == 0){
                    msrl_show.setRefreshing(false);
                }else if(style == 1){
                    msrl_show.setLoading(false);
                }
                List<FansList> values = null;
                try {
                    // A dataset that fails to parse goes through toOnFailure, so a failed
                    // load-more still rolls back PageIndex.
                    values = JSON.parseArray(data.getDataset(), FansList.class);
                } catch (Exception e) {
                    toOnFailure(statusCode, headers, response, e);
                    return;
                }
                if (values != null) {
                    int size = values.size();
                    if (style == 0) { // 刷新
                        // A refresh replaces the grid contents, and an empty first page leaves the
                        // grid empty so the empty view appears.
                        list.clear();
                        if (size > 0) {
                            list.addAll(values);
                        }
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    } else if (style == 1) {// 加载更多
                        if (size > 0) {
                            list.addAll(values);
                            if (adapter != null)
                                adapter.notifyDataSetChanged();
                        } else {
                            // An empty load-more page undoes the increment. For example, if page 4
                            // is empty, PageIndex returns to 3 so the next onLoad retries page 4.
                            PageIndex--;
                            if (PageIndex < 1)
                                PageIndex = 1;
                        }
                    }
                }
            }

            @Override
            protected void toOnFailure(int statusCode, Header[] headers, String response, Throwable e) {
                if(style == 0){
                    msrl_show.setRefreshing(false);
                }else if(style == 1){
                    msrl_show.setLoading(false);
                }
                // Only a failed load-more changes PageIndex; a failed refresh keeps the value 1.
                if (style == 1) {
                    PageIndex--;
                    if (PageIndex < 1)
                        PageIndex = 1;
                }
            }
        });
    }
}
