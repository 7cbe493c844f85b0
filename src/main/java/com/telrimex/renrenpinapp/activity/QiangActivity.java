/*
 * Shows the outcome of a grab for the activity passed in the "info" extra, with a message chosen
 * by the qiang_state extra, and a paged grid of members fetched for that activity's main id.
 * Pull-to-refresh reloads page 1, and scrolling to the end appends the next page. Both go through
 * getData, and the shared style field tells the reply handler whether to replace or append the
 * list and which spinner to stop. Tapping a member opens the user's own profile when it is the
 * logged-in member, otherwise a friend page; the title's right button opens MyDouDouActivity.
 */
package com.telrimex.renrenpinapp.activity;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatTextView;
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
import com.telrimex.renrenpinapp.model.BigRoomHuoDongList;
import com.telrimex.renrenpinapp.model.DataState;
import com.telrimex.renrenpinapp.model.FansList;
import com.telrimex.renrenpinapp.net.NetMethodName;
import com.telrimex.renrenpinapp.view.TitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

public class QiangActivity extends BaseActivity implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener, MySwipeRefreshLayout.OnLoadListener {
    private TitleView viewTitle;
    private BigRoomHuoDongList cur;
    private int hasgrab;//1是抢到，否则是没抢到
    /**
     * Intent extra key for the grab result; a missing extra reads as 0, which shows the sold-out
     * text.
     */
    public static final String QIANG_STATE = "qiang_state";
    private AppCompatTextView tv_tip1;
    private AppCompatTextView tv_tip2;
    private GridView gv_show;
    private ShopFansGridAdapter adapter;
    /**
     * Owned by this activity and handed to the adapter in IniData; the reply handler changes it in
     * place and then notifies the adapter.
     */
    private ArrayList<FansList> list;

    //下拉刷新对象
    private MySwipeRefreshLayout msrl_show;
    private int style = 0;//下拉刷新样式：0：刷新；1：加载
    /**
     * Page size sent as QueryPageSize, 24 members per request.
     */
    private String QueryPageSize = "24";
    /**
     * 1-based page sent to the server; onRefresh resets it to 1, onLoad advances it, and failed or
     * empty loads step it back.
     */
    private int PageIndex = 1;

    /**
     * 获取视图ID，读取跳转参数
     */
    @Override
    protected Object getContentViewId() {
        Intent intent = getIntent();
        if (intent != null) {
            cur = (BigRoomHuoDongList) intent.getSerializableExtra("info");
            hasgrab = intent.getIntExtra(QIANG_STATE, 0);
        }
        return R.layout.activity_qiang;
    }

    /**
     * 初始化控件
     */
    @Override
    protected void IniView() {
        viewTitle = (TitleView) findViewById(R.id.viewTitle);
        viewTitle.setShowRight(true);
        viewTitle.setTitle(R.string.qiang);
        viewTitle.setRightName(R.string.qiang_my_doudou);
        tv_tip1 = (AppCompatTextView) findViewById(R.id.tv_tip1);
        tv_tip2 = (AppCompatTextView) findViewById(R.id.tv_tip2);
        gv_show = (GridView) mView.findViewById(R.id.gv_show);
        msrl_show = (MySwipeRefreshLayout) mView.findViewById(R.id.msrl_show);
        //设置加载更多的底部视图
        msrl_show.setFooterView(this, gv_show);
    }

    /**
     * 初始化监听
     */
    @Override
    protected void IniLister() {
        gv_show.setOnItemClickListener(this);
        msrl_show.setOnRefreshListener(this);
        msrl_show.setOnLoadListener(this);
        viewTitle.setListner(new onTitleListner() {
            @Override
            public void LeftClick() {
                thisFinish();
            }

            @Override
            public void RightClick() {
                Intent intent = new Intent(QiangActivity.this, MyDouDouActivity.class);
                // Opens the current member's own list, with edit_index set to 1.
                intent.putExtra("friendMemberId", Define.getCurMemberId(QiangActivity.this));
                intent.putExtra("edit_index", 1);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_start_enter_animation,
                        R.anim.activity_start_exit_animation);
            }
        });
    }

    /**
     * 初始化数据
     */
    @Override
    protected void IniData() {
        // Only the value 1 counts as a successful grab; any other value gets the sold-out text and
        // an empty second line.
        if (hasgrab == 1) {
            tv_tip1.setText("恭喜您抢到了！");
            tv_tip2.setText("赶紧拿起碎片与获奖的拼友互动吧！");
        } else {
            tv_tip1.setText("手慢了，被抢光了！");
            tv_tip2.setText("");
        }

        list = new ArrayList<FansList>();
        adapter = new ShopFansGridAdapter(this, list);
        gv_show.setAdapter(adapter);
        // Posted to the layout's queue so the first load runs after initialization returns; the
        // spinner is turned on by hand because onRefresh is called directly rather than by a pull.
        msrl_show.post(new Runnable() {
            @Override
            public void run() {
                msrl_show.setRefreshing(true);
                onRefresh();
            }
        });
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
        // This local shadows the cur field; position matches list because the grid's adapter was
        // built on that list.
        FansList cur = list.get(position);
        String memberid = cur.getMemberid();
        Intent intent = new Intent();
        // The entry counts as the user's own only when someone is logged in, the member object is
        // set and the ids match; otherwise the friend page is given the member id.
        if (Define.isLogined && (Define.member != null) && (memberid.equals(Define.member.getMemberid()))) {
            intent.setClass(this, MyInfoActivity.class);
        } else {
            intent.setClass(this, FriendActivity.class);
            intent.putExtra("Friend_Memberid", cur.getMemberid());
        }
        startActivity(intent);
        overridePendingTransition(R.anim.activity_start_enter_animation,
                R.anim.activity_start_exit_animation);
    }

    @Override
    public void onRefresh() {
        PageIndex = 1;
        style = 0;
        getData(false);
    }

    @Override
    public void onLoad() {
        // Moves to the next page before the request, e.g. from 2 to 3; if that request fails or
        // returns nothing, the handlers move it back to 2, so the next load asks for page 3 again.
        PageIndex++;
        style = 1;
        getData(false);
    }

    //获取拼友列表
    private void getData(boolean isShowDialog) {
        HashMap<String, String> urlParams = new HashMap<String, String>();
        // Members are fetched for the main id of the activity from the "info" extra.
        urlParams.put("MainID", cur.getMainid());
        urlParams.put("QueryPageSize", String.valueOf(QueryPageSize));
        urlParams.put("PageIndex", String.valueOf(PageIndex));

        // Every call in this class passes false, so no dialog is shown and the pull spinner serves
        // as the indicator.
        if (isShowDialog) {
            showProgressDialog("获取幸运拼友中...");
        }
        HttpGet(null, true, DataState.class,
                NetMethodName.MEMBER_GETSAMEPROMOTIONMEMBERLIST, urlParams,
                new MyTextHttpResponseHandler<DataState>(this) {
                    @Override
                    protected void toOnFailure(int statusCode, Header[] headers,
                                               String responseString, Throwable throwable) {
                        // style was set by the onRefresh or onLoad call that started the request,
                        // and it picks which indicator to stop.
                        if (style == 0) {// 刷新
                            msrl_show.setRefreshing(false);
                        } else if (style == 1) {// 加载
                            msrl_show.setLoading(false);
                        }
                        // Undoes the increment from onLoad, never going below page 1, so a failed
                        // load does not skip a page.
                        if (style == 1) {
                            PageIndex--;
                            if (PageIndex < 1)
                                PageIndex = 1;
                        }
                    }

                    @Override
                    protected void toOnSuccess(int statusCode, Header[] headers,
                                               String responseString, DataState data) {
                        if (style == 0) {// 刷新
                            msrl_show.setRefreshing(false);
                        } else if (style == 1) {// 加载
                            msrl_show.setLoading(false);
                        }
                        // If the dataset does not parse, the reply takes the failure path.
                        List<FansList> values = null;
                        try {
                            values = JSON.parseArray(data.getDataset(), FansList.class);
                        } catch (Exception ex) {
                            toOnFailure(statusCode, headers, responseString, ex);
                            return;
                        }
                        // A null result leaves both the list and the page index as they were.
                        if (values != null) {
                            int size = values.size();
                            // A refresh always clears the old entries, so an empty first page
                            // empties the grid.
                            if (style == 0) {// 刷新
                                list.clear();
                                if (size > 0) {
                                    list.addAll(values);
                                }
                            } else if (style == 1) {// 加载
                                if (size > 0) {
                                    list.addAll(values);
                                } else {
                                    // An empty page means there is no more data; stepping back
                                    // keeps PageIndex on the last page that had results.
                                    PageIndex--;
                                    if (PageIndex < 1)
                                        PageIndex = 1;
                                }
                            }

                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
    }
}
