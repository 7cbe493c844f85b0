/*
 * Shows a paged, pull-to-refresh list of JiShiList posts for one of four types picked by the
 * BIGROOM_INDEX argument, with a side drawer that filters by sex and by a second, type-dependent
 * option, and a keyword search bar. BaseFragment's hooks run InitShowView (arguments and
 * inflation), IniView, IniLister and IniData, which first shows the rows cached in the ORMLite
 * table for this type and then starts a network refresh. getDataFromNet is the single fetch path:
 * callers set PageIndex, style and the filter fields before calling it, and each parsed reply
 * updates the list and is saved back to the cache under fromtype = index. Row buttons reach the
 * fragment as handler messages, which lead to a collect toggle or a message dialog whose text
 * comes back through doRetunValue. Refreshes are also started by the Define listener lists, by
 * city changes, by hiding and showing the fragment, and by results from the detail screen.
 */
package com.telrimex.renrenpinapp.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.telrimex.renrenpinapp.R;
import com.telrimex.renrenpinapp.activity.BigRoomJishiJioayiActivity;
import com.telrimex.renrenpinapp.activity.LoginActivity;
import com.telrimex.renrenpinapp.activity.MyDouDouActivity;
import com.telrimex.renrenpinapp.adapter.BigRoomJishiQiuListAdapter;
import com.telrimex.renrenpinapp.adapter.MainNewlMenuSexListAdapter;
import com.telrimex.renrenpinapp.base.BaseFragment;
import com.telrimex.renrenpinapp.base.MyTextHttpResponseHandler;
import com.telrimex.renrenpinapp.db.DataHelper;
import com.telrimex.renrenpinapp.define.Define;
import com.telrimex.renrenpinapp.dialog.InputDialog;
import com.telrimex.renrenpinapp.library.ListViewForScrollView;
import com.telrimex.renrenpinapp.library.MySwipeRefreshLayout;
import com.telrimex.renrenpinapp.lister.onClearCacheCompleteListner;
import com.telrimex.renrenpinapp.lister.onDoCompleteListner;
import com.telrimex.renrenpinapp.lister.onMainTitleListner;
import com.telrimex.renrenpinapp.model.DataState;
import com.telrimex.renrenpinapp.model.JiShiList;
import com.telrimex.renrenpinapp.model.MainNewMenuSexList;
import com.telrimex.renrenpinapp.net.NetMethodName;
import com.telrimex.renrenpinapp.utils.Utils;
import com.telrimex.renrenpinapp.view.BigRoomQiuView;
import com.telrimex.renrenpinapp.view.MyEmptyView;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

/**
 * Acts as the listener for its own lists, its buttons, the swipe layout, the input dialog and two
 * global callback lists, so most events arrive at methods of this class and are told apart by
 * their parent view or view id.
 */
public class BigroomJiShiListFragment extends BaseFragment implements AdapterView.OnItemClickListener, onDoCompleteListner, View.OnClickListener, onClearCacheCompleteListner, SwipeRefreshLayout.OnRefreshListener, MySwipeRefreshLayout.OnLoadListener, InputDialog.OnInputReturnListener {

    /**
     * Argument and extra key for the list type; read in InitShowView and sent to the detail
     * screen.
     */
    public final static String BIGROOM_INDEX = "index";

    /**
     * Argument key whose value "1" limits the list and its cache to collected posts.
     */
    public final static String BIGROOM_HASCOLLECT = "hascollect";

    /**
     * Extra key under which the tapped JiShiList is passed to the detail screen.
     */
    public final static String BIGROOM_INFO = "info";

    //布局管理
    private MySwipeRefreshLayout msrl_show;
    /**
     * Main list; its adapter reads the same list object that getDataFromNet changes, so each
     * change must be followed by notifyDataSetChanged.
     */
    private ListView lv_show;
    /**
     * Created in IniData with the handler, through which its rows send collect and message taps
     * back to this fragment.
     */
    private BigRoomJishiQiuListAdapter adapter;

    /**
     * Holds the filter drawer; locked closed for the two MY_DOUDOU types.
     */
    private DrawerLayout mDrawerLayout;
    /**
     * Passed to openDrawer and closeDrawer and holds the two filter lists and rl_publish.
     */
    private View il;
    private ListViewForScrollView lv_sex;
    private ListViewForScrollView lv_some;
    private RelativeLayout rl_publish;
    private LinearLayout ll_search;//搜索框
    private AppCompatEditText et_input;
    private AppCompatTextView tv_search;
    private AppCompatTextView tv_exit;

    //其他
    private boolean isDirection_right = false;
    /**
     * List type from the arguments, compared with the BigRoomQiuView TYPE_ constants throughout
     * and also stored as fromtype on cached rows.
     */
    private int index = 0;
    /**
     * Request kind in progress: 0 replaces the list (refresh), 1 appends a page (load).
     */
    private int style = 0;
    /**
     * Page size sent as a string in every list request.
     */
    private String QueryPageSize = "10";
    /**
     * 1-based page number; refresh and filter changes reset it to 1, and a load raises it and
     * lowers it again if the page fails or comes back empty.
     */
    private int PageIndex = 1;
    /**
     * Sex, HasPiece and IsFree are the filter values sent to the server; onChanged copies them
     * from the drawer selections below.
     */
    private String Sex = "";
    private String HasPiece = "";
    private String IsFree = "";
    /**
     * "1" shows only collected posts; any other value shows all posts of the type.
     */
    private String collectvalue = "0";
    /**
     * Sent as ObjectID only when not empty.
     */
    private String objectid = "";
    /**
     * Drawer selections: sex and someth hold the current choices of the two menus and are handed
     * to onChanged together.
     */
    private String sex = "";
    private String someth = "";
    /**
     * Trimmed search keyword; empty means no search, and it is sent in the body of every list
     * request.
     */
    private String searchtext = "";
    /**
     * City code at the last load; compared with Define.cityCode to see if the city changed.
     */
    private String curCityCode;
    /**
     * Row whose collect or message button was last tapped, set by the handler.
     */
    private JiShiList cur;
    /**
     * Kept so a successful message request can dismiss the dialog it came from.
     */
    private InputDialog liuYanDialog;


    /**
     * Static, so code outside this instance can call RightClick on the latest QIUPIN or CHURANG
     * fragment; each slot holds one fragment, the last one registered.
     */
    public static onMainTitleListner qiupinListner, churangListner;
    /**
     * This fragment's own title callback, created in IniLister.
     */
    private onMainTitleListner listner;

    /**
     * Request code for the detail screen; only results with it cause a refresh.
     */
    private static final int requestCode_info = 100;

    //菜单
    private MainNewlMenuSexListAdapter adapter_menu_sex, adapter_menu_some;

    /**
     * Rows of the two drawer menus, built from the static arrays below.
     */
    private ArrayList<MainNewMenuSexList> list_menu_sex, list_menu_some;

    /**
     * sexs_showpic, sexs_name and sexs_pic are parallel arrays read by the same index, so all
     * three must keep the same length.
     */
    private static boolean[] sexs_showpic = new boolean[]{false, true, true};
    /**
     * Row labels of the sex menu; position 0 is the "all" row and clears the sex filter.
     */
    private static String[] sexs_name = new String[]{"全部", "女", "男"};
    private static int[] sexs_pic = new int[]{0, R.drawable.ic_sex2, R.drawable.ic_sex1};

    /**
     * Icon flags for the second menu: the first array goes with some_name1 (QIUPIN), the second
     * with some_name2 (CHURANG).
     */
    private static boolean[] some_showpic1 = new boolean[]{false, false};
    private static boolean[] some_showpic2 = new boolean[]{false, false, false};
    /**
     * Second-menu labels for QIUPIN; position 1 needs a login.
     */
    private static String[] some_name1 = new String[]{"全部", "我能送的"};
    /**
     * Second-menu labels for CHURANG; position 2 is only honoured for this type.
     */
    private static String[] some_name2 = new String[]{"全部", "免费", "我需要的"};
    /**
     * Has three entries so that it covers both label arrays; no icons are shown, since every show
     * flag is false.
     */
    private static int[] some_pic = new int[]{0, 0, 0};


    //预览数据
    private ArrayList<JiShiList> list;

    /**
     * Reads the type, collect flag and object id before inflating; without a bundle the defaults
     * 0, "0" and "" stay.
     */
    @Override
    protected void InitShowView(LayoutInflater inflater, ViewGroup container) {
        if (bundle != null) {
            index = bundle.getInt(BIGROOM_INDEX);
            collectvalue = bundle.getString(BIGROOM_HASCOLLECT);
            objectid = bundle.getString("objectid");
        }
        // Inflated into mView, which IniView then reads every view from.
        mView = inflater.inflate(R.layout.fragment_bigroom_jishi_list, container, false);
    }

    /**
     * Finds the views and sets the empty view and search bar per list type, before IniLister
     * attaches listeners to them.
     */
    @Override
    protected void IniView() {
        mDrawerLayout = (DrawerLayout) mView.findViewById(R.id.drawer_layout);
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

        il = mView.findViewById(R.id.il);

        lv_sex = (ListViewForScrollView) (il.findViewById(R.id.lv_sex));
        lv_some = (ListViewForScrollView) (il.findViewById(R.id.lv_some));

        rl_publish = (RelativeLayout) (il.findViewById(R.id.rl_publish));

        ll_search = (LinearLayout) mView.findViewById(R.id.ll_search);
        lv_show = (ListView) mView.findViewById(R.id.lv_show);
        et_input = (AppCompatEditText) mView.findViewById(R.id.et_input);
        tv_search = (AppCompatTextView) mView.findViewById(R.id.tv_search);
        tv_exit = (AppCompatTextView) mView.findViewById(R.id.tv_exit);

        msrl_show = (MySwipeRefreshLayout) mView.findViewById(R.id.msrl_show);

        // Gives msrl_show the list so it can attach its load-more footer.
        msrl_show.setFooterView(mContext, lv_show);

        MyEmptyView mev_empty = (MyEmptyView) mView.findViewById(R.id.mev_empty);
        // The two plain types show the search bar; the two MY_DOUDOU types hide it and lock the
        // drawer, so they have neither search nor filters.
        if (index == BigRoomQiuView.TYPE_QIUPIN) {
            mev_empty.setImageResource(R.drawable.ic_empty_jishi);
            mev_empty.setShowText(R.string.empty_text_jishi_qiupin);
            ll_search.setVisibility(View.VISIBLE);
        } else if (index == BigRoomQiuView.TYPE_CHURANG) {
            mev_empty.setImageResource(R.drawable.ic_empty_jishi);
            mev_empty.setShowText(R.string.empty_text_jishi_churang);
            ll_search.setVisibility(View.VISIBLE);
        } else if (index == BigRoomQiuView.TYPE_MY_DOUDOU_QIUPIN) {
            mev_empty.setImageResource(R.drawable.ic_empty_store);
            mev_empty.setShowText(R.string.empty_text_store);
            ll_search.setVisibility(View.GONE);
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        } else if (index == BigRoomQiuView.TYPE_MY_DOUDOU_CHURANG) {
            mev_empty.setImageResource(R.drawable.ic_empty_store);
            mev_empty.setShowText(R.string.empty_text_store);
            ll_search.setVisibility(View.GONE);
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }

        // The empty view shows whenever the adapter has no rows, including while the cache is
        // empty and the first fetch is running.
        lv_show.setEmptyView(mev_empty);
    }

    /**
     * Registers this fragment in Define.clearCacheListner and Define.mydoudouComLister; onDestroy
     * removes it again from both.
     */
    @Override
    protected void IniLister() {
        Define.clearCacheListner.add(this);
        Define.mydoudouComLister.add(this);
        lv_show.setOnItemClickListener(this);
        tv_search.setOnClickListener(this);
        tv_exit.setOnClickListener(this);
        msrl_show.setOnRefreshListener(this);
        msrl_show.setOnLoadListener(this);
        lv_sex.setOnItemClickListener(this);
        lv_some.setOnItemClickListener(this);

        rl_publish.setOnClickListener(this);

        // Maps the keyboard's search action to a tv_search click so both run the same code;
        // returning true consumes only that action.
        et_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean isKey = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    tv_search.performClick();
                    isKey = true;
                }
                return isKey;
            }
        });

        // The drawer listener keeps isDirection_right in step with the drawer's real state, which
        // RightClick relies on.
        mDrawerLayout.setDrawerListener(new DrawerLayoutStateListener());

        // Only RightClick does anything: it toggles the drawer.
        listner = new onMainTitleListner() {
            @Override
            public void RightTextViewClick() {

            }

            @Override
            public void LeftTextViewClick() {

            }

            @Override
            public void RightClick() {
                // isDirection_right is true while the drawer is open, so one call opens a closed
                // drawer and the next closes it.
                if (!isDirection_right) {//向右滑动
                    mDrawerLayout.openDrawer(il);
                } else if (isDirection_right) {//向左滑动
                    mDrawerLayout.closeDrawer(il);
                }

            }

            @Override
            public void LeftClick() {

            }
        };

        // Only the two plain types publish their callback; the MY_DOUDOU types keep theirs
        // private.
        if (index == BigRoomQiuView.TYPE_QIUPIN) {
            qiupinListner = listner;
        } else if (index == BigRoomQiuView.TYPE_CHURANG) {
            churangListner = listner;
        }

    }

    /**
     * Builds the menus and adapters, fills the list from the cache, then starts the first network
     * refresh.
     */
    @Override
    protected void IniData() {

        // Records the city at load time; until this runs curCityCode is null and CityChanged does
        // nothing.
        curCityCode = Define.cityCode;

        //侧滑菜单
        list_menu_sex = new ArrayList<MainNewMenuSexList>();
        // Three rows, one for each entry of the sex arrays.
        for (int i = 0; i < sexs_showpic.length; i++) {
            MainNewMenuSexList item = new MainNewMenuSexList();
            item.setName(sexs_name[i]);
            item.setPictrue(sexs_pic[i]);
            item.setShowPicture(sexs_showpic[i]);
            list_menu_sex.add(item);
        }
        adapter_menu_sex = new MainNewlMenuSexListAdapter(mContext, list_menu_sex);
        lv_sex.setAdapter(adapter_menu_sex);

        list_menu_some = new ArrayList<MainNewMenuSexList>();
        // The MY_DOUDOU types get an empty second menu; their drawer is locked anyway.
        if (index == BigRoomQiuView.TYPE_QIUPIN) {
            for (int i = 0; i < some_showpic1.length; i++) {
                MainNewMenuSexList item = new MainNewMenuSexList();
                item.setName(some_name1[i]);
                item.setShowPicture(some_showpic1[i]);
                item.setPictrue(some_pic[i]);
                list_menu_some.add(item);
            }
        } else if (index == BigRoomQiuView.TYPE_CHURANG) {
            for (int i = 0; i < some_showpic2.length; i++) {
                MainNewMenuSexList item = new MainNewMenuSexList();
                item.setName(some_name2[i]);
                item.setShowPicture(some_showpic2[i]);
                item.setPictrue(some_pic[i]);
                list_menu_some.add(item);
            }
        }

        adapter_menu_some = new MainNewlMenuSexListAdapter(mContext, list_menu_some);
        lv_some.setAdapter(adapter_menu_some);

        // This single list object is shared with the adapter; later code changes it in place and
        // never replaces it.
        list = new ArrayList<JiShiList>();

        //从缓存取数据
        getDataFromDb();

        //定义适配器
        adapter = new BigRoomJishiQiuListAdapter(mContext, list, index, handler);
        // The cached rows are already in the list when the adapter is set, so they appear before
        // the network reply.
        lv_show.setAdapter(adapter);

        // Posting defers the spinner and the refresh until the layout is attached, so the spinner
        // shows for the first load as well.
        msrl_show.post(new Runnable() {
            @Override
            public void run() {
                msrl_show.setRefreshing(true);
                onRefresh();
            }
        });

    }

    /**
     * Loads cached rows of this type into list; on an SQL error nothing is added and the network
     * refresh still runs.
     */
    private void getDataFromDb() {
        ArrayList<JiShiList> values = null;
        try {
            Dao<JiShiList, String> dao = DataHelper.getHelper(mContext).getJishiListDao();
            Where<JiShiList, String> query = dao.queryBuilder().where();
            // Rows are cached by type, so each type reads only its own rows.
            query.eq("fromtype", index);
            // Same condition as the delete in getDataFromNet, so the collected-only view reads
            // back only collected rows.
            if ("1".equals(collectvalue)) {
                query.and().eq("hascollect", "1");
            }
            values = (ArrayList<JiShiList>) query.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // values stays null only when the query threw.
        if (values != null) {
            list.addAll(values);
        }
    }

    /**
     * Pull-to-refresh and every RushList end here: first page, replace mode, and the end-of-data
     * flag cleared so loading more works again.
     */
    @Override
    public void onRefresh() {
        PageIndex = 1;
        style = 0;
        msrl_show.setEndMore(false);
        getDataFromNet(false);
    }

    /**
     * Asks for the next page in append mode; if the request fails or returns no rows,
     * getDataFromNet lowers PageIndex again.
     */
    @Override
    public void onLoad() {
        PageIndex++;
        style = 1;
        getDataFromNet(false);
    }

    /**
     * Shows the spinner and refreshes after 1000 ms, unless a refresh is already showing, so
     * bursts of triggers start only one request.
     */
    private void RushList() {
        if (!msrl_show.isRefreshing()) {
            msrl_show.setRefreshing(true);
            msrl_show.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onRefresh();
                }
            }, 1000);
        }
    }

    /**
     * The detail screen is opened with requestCode_info; a RESULT_OK return refreshes the list so
     * changes made there show.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && requestCode == requestCode_info) {
            onRefresh();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Serves three lists, told apart by parent: the main list opens details, and the two drawer
     * lists change filters.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Without a login, tapping a row opens the login screen instead of the details.
        if (parent == lv_show) {
            if (Define.isLogined) {
                // Positions outside list, such as any footer row, are ignored.
                if (position >= 0 && position < list.size()) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, BigRoomJishiJioayiActivity.class);
                    intent.putExtra(BIGROOM_INFO, list.get(position));
                    // the detail page only knows the plain types
                    int infoIndex = index;
                    if (index == BigRoomQiuView.TYPE_MY_DOUDOU_QIUPIN) {
                        infoIndex = BigRoomQiuView.TYPE_QIUPIN;
                    } else if (index == BigRoomQiuView.TYPE_MY_DOUDOU_CHURANG) {
                        infoIndex = BigRoomQiuView.TYPE_CHURANG;
                    }
                    intent.putExtra(BIGROOM_INDEX, infoIndex);
                    // Started for a result so onActivityResult can refresh on return.
                    startActivityForResult(intent, requestCode_info);
                    ((Activity) mContext).overridePendingTransition(R.anim.activity_start_enter_animation, R.anim.activity_start_exit_animation);
                }
            } else {
                Intent intent = new Intent();
                intent.setClass(mContext, LoginActivity.class);
                mContext.startActivity(intent);
                ((Activity) mContext).overridePendingTransition(R.anim.activity_start_enter_animation, R.anim.activity_start_exit_animation);
            }
        } else if (parent == lv_sex) {
            // The sex value is position - 1: row 1 sends "0", row 2 sends "1", and row 0 sends an
            // empty string, which clears the filter.
            if (position == 0) {
                sex = "";
            } else {
                sex = String.valueOf(position - 1);
            }
            // onChanged reloads the first page at once; the selection mark is updated after that
            // request starts.
            onChanged(sex, someth);
            adapter_menu_sex.setSelectedIndex(position);
            adapter_menu_sex.notifyDataSetChanged();
        } else if (parent == lv_some) {
            // Row 0 clears the filter, row 1 sets "1", and row 2 sets "2" only for CHURANG; for
            // other types row 2 keeps the old value but still refetches.
            if (position == 0) {
                someth = "";
            } else if (position == 1) {
                // For QIUPIN, row 1 needs a login; without one the early return leaves the filter
                // and selection unchanged.
                if (index == BigRoomQiuView.TYPE_QIUPIN && !Define.isLogined) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, LoginActivity.class);
                    startActivity(intent);
                    ((Activity) mContext).overridePendingTransition(R.anim.activity_start_enter_animation, R.anim.activity_start_exit_animation);
                    return;
                }
                someth = "1";
            } else if (position == 2) {
                if (index == BigRoomQiuView.TYPE_CHURANG) {
                    someth = "2";
                }
            }
            onChanged(sex, someth);
            adapter_menu_some.setSelectedIndex(position);
            adapter_menu_some.notifyDataSetChanged();
        }
    }

    /**
     * Removes the fragment from both global lists so they no longer reach it after it is
     * destroyed.
     */
    @Override
    public void onDestroy() {
        Define.clearCacheListner.remove(this);
        Define.mydoudouComLister.remove(this);
        // Clears a static slot only if it still holds this fragment's callback, so a newer
        // fragment of the same type keeps its own.
        if (qiupinListner == listner) {
            qiupinListner = null;
        }
        if (churangListner == listner) {
            churangListner = null;
        }
        super.onDestroy();
    }

    /**
     * On becoming visible, a city change refreshes first; otherwise msrl_show.isNeedRush(600000L)
     * decides whether the data is stale enough to refresh.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            // When CityChanged has already started a refresh, the stale-time check is skipped, so
            // only one refresh runs.
            boolean isRush = CityChanged();
            if (!isRush && msrl_show.isNeedRush(600000L)) {
                curCityCode = Define.cityCode;
                RushList();
            }
        }
        super.onHiddenChanged(hidden);
    }

    //Dialog类回调
    @Override
    public void doRetunValue(String value) {
        // Text returned from the InputDialog opened by the handler; it is sent as a message on the
        // row in cur.
        DoLiuYan(value);
    }

    //留言
    private void DoLiuYan(String value) {
        // cur is null when no row has sent a message tap, so there is nothing to send the message
        // to.
        if (cur == null) {
            Utils.toast(mContext, "留言失败，请重试~");
            return;
        }
        // urlParams stays empty; the message fields go in the body.
        HashMap<String, String> urlParams = new HashMap<String, String>();
        HashMap<String, String> dataParams = new HashMap<String, String>();
        dataParams.put("mainid", cur.getMainid());
        dataParams.put("messagecontent", value);
        // transmode is the plain type shifted by one: TYPE_QIUPIN sends "1", TYPE_CHURANG sends "2".
        dataParams.put("transmode", String.valueOf(plainIndex() + 1));

        // The dialog stays open on failure, so the typed text is not lost and can be resent.
        HttpPost("提交...", true, DataState.class, NetMethodName.MEMBER_SENDMESSAGE, urlParams, dataParams, new MyTextHttpResponseHandler<DataState>(mContext) {
            @Override
            protected void toOnFailure(int statusCode, Header[] headers, String response, Throwable e) {

            }

            @Override
            protected void toOnSuccess(int statusCode, Header[] headers, String response, DataState data) {
                // Dismisses only if the dialog is still showing.
                if (liuYanDialog != null && liuYanDialog.isShowing()) {
                    liuYanDialog.dismiss();
                }
                // Increments the row's counter in memory and redraws, so the new count shows
                // without a refetch.
                int messagenum = cur.getMessagenum();
                cur.setMessagenum(++messagenum);
                adapter.notifyDataSetChanged();
                Utils.toast(mContext, "留言成功");

            }
        });
    }

    // the server only knows the plain types, as in onItemClick
    private int plainIndex() {
        // Maps each MY_DOUDOU type to its plain type and returns any other index unchanged;
        // DoLiuYan and DoShouChang send the result plus one.
        if (index == BigRoomQiuView.TYPE_MY_DOUDOU_QIUPIN) {
            return BigRoomQiuView.TYPE_QIUPIN;
        } else if (index == BigRoomQiuView.TYPE_MY_DOUDOU_CHURANG) {
            return BigRoomQiuView.TYPE_CHURANG;
        }
        return index;
    }

    //收藏
    private void DoShouChang(final JiShiList cur) {
        // The collect state is read before the request; it decides both the value sent and the
        // state set on success.
        final int pre = cur.getHascollect();
        HashMap<String, String> urlParams = new HashMap<String, String>();
        HashMap<String, String> dataParams = new HashMap<String, String>();
        dataParams.put("transmainid", cur.getMainid());//点击的信息Mainid
        // Sends the inverse of the current state: 0 sends "1" to collect, and any other value
        // sends "0" to remove.
        dataParams.put("collectvalue", pre == 0 ? "1" : "0");//0：取消收藏，1：收藏
        // Same shift as DoLiuYan.
        dataParams.put("transmode", String.valueOf(plainIndex() + 1));

        HttpPost("提交...", true, DataState.class, NetMethodName.MEMBER_COLLECTTRANS, urlParams, dataParams, new MyTextHttpResponseHandler<DataState>(mContext) {
            @Override
            protected void toOnFailure(int statusCode, Header[] headers, String response, Throwable e) {

            }

            @Override
            protected void toOnSuccess(int statusCode, Header[] headers, String response, DataState data) {
                // Only 0 and 1 are handled; with any other stored value the row is left as it is
                // but still redrawn.
                if (pre == 0) {
                    cur.setHascollect(1);
                    Utils.toast(mContext, "收藏成功");
                } else if (pre == 1) {
                    cur.setHascollect(0);
                    Utils.toast(mContext, "取消成功");
                }
                adapter.notifyDataSetChanged();
                // In the collected-only view a removed post must leave the list, so the list is
                // refetched.
                if ("1".equals(collectvalue)) {
                    RushList();
                }
            }
        });
    }

    /**
     * Builds the request from the shared paging and filter fields and applies the reply according
     * to style; isShowDialog only adds a progress dialog.
     */
    private void getDataFromNet(boolean isShowDialog) {
        HashMap<String, String> urlParams = new HashMap<String, String>();
        HashMap<String, String> dataParams = new HashMap<String, String>();

        // Sex, collectvalue and the paging fields go in the URL parameters, and searchtext goes in
        // the body.
        urlParams.put("Sex", Sex);
        if (!TextUtils.isEmpty(objectid)) {
            urlParams.put("ObjectID", objectid);
        }
        urlParams.put("collectvalue", collectvalue);
        urlParams.put("QueryPageSize", QueryPageSize);
        urlParams.put("PageIndex", String.valueOf(PageIndex));

        String methodname = "";

        // QIUPIN types send HasPiece to MEMBER_GETINTENDLIST, and CHURANG types send IsFree to
        // MEMBER_GETREMISELIST.
        if (index == BigRoomQiuView.TYPE_QIUPIN || index == BigRoomQiuView.TYPE_MY_DOUDOU_QIUPIN) {
            methodname = NetMethodName.MEMBER_GETINTENDLIST;
            urlParams.put("HasPiece", HasPiece);
        } else if (index == BigRoomQiuView.TYPE_CHURANG || index == BigRoomQiuView.TYPE_MY_DOUDOU_CHURANG) {
            methodname = NetMethodName.MEMBER_GETREMISELIST;
            urlParams.put("IsFree", IsFree);
        }

        dataParams.put("searchtext", searchtext);
        // the reply is handled as the request was made, refresh or load
        final int curStyle = style;

        // Filter changes and search show a dialog; pull-to-refresh and load rely on the swipe
        // layout's own spinner.
        if (isShowDialog) {
            showProgressDialog("获取数据中...");
        }

        // The null first argument asks for no message of HttpPost's own; any progress dialog comes
        // from showProgressDialog above.
        HttpPost(null, true, DataState.class, methodname, urlParams, dataParams, new MyTextHttpResponseHandler<DataState>(mContext) {
            @Override
            protected void toOnFailure(int statusCode, Header[] headers, String response, Throwable e) {
                // A failed load undoes its page step: with PageIndex 3, onLoad makes it 4, and a
                // failure sets it back to 3, never below 1.
                if (curStyle == 1) {
                    PageIndex--;
                    if (PageIndex < 1) {
                        PageIndex = 1;
                    }
                }
                // Stops the spinner or footer that matches the failed request.
                msrl_show.ReSetRush(curStyle);
            }

            @Override
            protected void toOnSuccess(int statusCode, Header[] headers, String response, DataState data) {
                List<JiShiList> values = null;
                try {
                    // If the dataset cannot be parsed, values stays null and the list and cache
                    // are left unchanged; only the spinner is reset.
                    values = JSON.parseArray(data.getDataset(), JiShiList.class);
                } catch (Exception e) {

                }
                if (values != null) {
                    int size = values.size();
                    // The same Dao is used both to clear and to refill the cache below.
                    Dao<JiShiList, String> dao = null;
                    try {
                        dao = DataHelper.getHelper(mContext).getJishiListDao();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    // A refresh clears the list and this type's cached rows before adding page
                    // one; in the collected-only view only the collected rows are deleted.
                    if (curStyle == 0) {//刷新
                        list.clear();
                        try {
                            DeleteBuilder<JiShiList, String> deleteBuilder = dao.deleteBuilder();
                            Where<JiShiList, String> where = deleteBuilder.where().eq("fromtype", index);
                            if ("1".equals(collectvalue)) {
                                where.and().eq("hascollect", "1");
                            }
                            deleteBuilder.delete();
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                        // An empty first page leaves the list empty, so the empty view shows.
                        if (size > 0) {
                            list.addAll(values);
                        }
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else if (curStyle == 1) {//加载
                        // Pages are appended in order; a failed or empty page adds nothing.
                        if (size > 0) {
                            list.addAll(values);
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            // An empty page means there is no more data: PageIndex steps back so
                            // it stays at the last page with rows, and setEndMore(true) stops
                            // further loads until onRefresh clears it.
                            PageIndex--;
                            if (PageIndex < 1) {
                                PageIndex = 1;
                            }
                            msrl_show.setEndMore(true);
                        }
                    }
                    //添加到到数据库
                    for (int i = 0; i < size; i++) {
                        // Every parsed row, from a refresh or a load, is written with
                        // createOrUpdate, so a row seen again replaces its cached copy by the
                        // Dao's id.
                        try {
                            JiShiList item = values.get(i);
                            // Tags each row with this list type so getDataFromDb and the delete
                            // above find it.
                            item.setFromtype(index);
                            dao.createOrUpdate(item);
                        } catch (SQLException e) {
                            e.printStackTrace();
                            // Stops at the first failed write; rows written before it stay cached.
                            break;
                        }
                    }
                }
                // Both outcomes hand the same style back to msrl_show, the one the request was
                // sent with.
                msrl_show.ReSetRush(curStyle);
            }
        });
    }

    /**
     * Called for every fragment in Define.mydoudouComLister; only the one whose type equals
     * comType refreshes.
     */
    @Override
    public void doComplete(int comType) {
        if (index == comType) {
            RushList();
        }
    }

    /**
     * Copies the drawer choices into the request fields and reloads page one with a progress
     * dialog; the second choice goes to HasPiece for QIUPIN and to IsFree for CHURANG.
     */
    private void onChanged(String sex, String something) {
        Sex = sex;
        if(index == BigRoomQiuView.TYPE_QIUPIN){
            HasPiece = something;
        }else if(index == BigRoomQiuView.TYPE_CHURANG){
            IsFree = something;
        }
        // Resets paging so the filtered result replaces the list rather than being appended.
        PageIndex = 1;
        style = 0;
        getDataFromNet(true);
    }

    /**
     * Tracks only open and closed, which is all RightClick reads.
     */
    private class DrawerLayoutStateListener extends DrawerLayout.SimpleDrawerListener {
        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
        }

        @Override
        public void onDrawerOpened(View drawerView) {
            isDirection_right = true;
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            isDirection_right = false;
        }
    }

    /**
     * Checks for a city change on each resume; a change starts a delayed refresh.
     */
    @Override
    public void onResume() {
        CityChanged();
        super.onResume();
    }

    /**
     * Returns true when it started a refresh, so onHiddenChanged can skip its own.
     */
    private boolean CityChanged() {
        boolean isRush = false;
        // A null curCityCode means no city has been recorded yet, so nothing happens; otherwise
        // the new city is stored before the refresh so it runs once per change.
        if (curCityCode != null && !curCityCode.equals(Define.cityCode)) {
            curCityCode = Define.cityCode;
            RushList();
            isRush = true;
        }
        return isRush;
    }

    /**
     * Handles search, leaving search and the publish button; each search or exit resets paging and
     * keeps the drawer filters.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_search:
                // Reads and trims the keyword, then closes the keyboard and moves focus to
                // tv_search, so the field loses focus even when the keyword is empty.
                searchtext = et_input.getText().toString().trim();
                Utils.hideInputSoft(mContext, et_input);
                et_input.clearFocus();
                tv_search.setFocusable(true);
                tv_search.setFocusableInTouchMode(true);
                tv_search.requestFocus();
                tv_search.requestFocusFromTouch();
                // An empty keyword only shows a prompt; the last search stays in effect.
                if (TextUtils.isEmpty(searchtext)) {
                    Utils.toast(mContext, "请输入关键字");
                    return;
                }
                // The exit button shows only while a search is active.
                tv_exit.setVisibility(View.VISIBLE);
                PageIndex = 1;
                style = 0;
                getDataFromNet(true);
                break;
            // Clears the keyword and the field, hides the exit button and reloads page one without
            // a keyword.
            case R.id.tv_exit:
                searchtext = "";
                et_input.setText(searchtext);
                Utils.hideInputSoft(mContext, et_input);
                et_input.clearFocus();
                tv_search.setFocusable(true);
                tv_search.setFocusableInTouchMode(true);
                tv_search.requestFocus();
                tv_search.requestFocusFromTouch();
                tv_exit.setVisibility(View.GONE);
                PageIndex = 1;
                style = 0;
                getDataFromNet(true);
                break;
            // Publishing goes through MyDouDouActivity for the current member with edit_index 1;
            // without a login the login screen opens instead.
            case R.id.rl_publish:
                Intent intent = new Intent();
                if (Define.isLogined) {
                    intent.setClass(mContext, MyDouDouActivity.class);
                    intent.putExtra("friendMemberId", Define.getCurMemberId(mContext));
                    intent.putExtra("edit_index", 1);
                } else {
                    intent.setClass(mContext, LoginActivity.class);
                }
                startActivity(intent);
                ((Activity) mContext).overridePendingTransition(R.anim.activity_start_enter_animation, R.anim.activity_start_exit_animation);
                break;
        }
    }

    /**
     * Resets msrl_show's last refresh time after a cache clear, which bears on the stale check in
     * onHiddenChanged.
     */
    @Override
    public void ClearCacheComplete() {
        msrl_show.resetLastRushTime();
    }

    /**
     * Receives row taps from the adapter: msg.obj is the row and msg.arg1 the action, where 1 is
     * collect and 2 is message.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Stored before the branch so that DoLiuYan, which runs later after the dialog
            // returns, uses the row that was tapped.
            cur = (JiShiList) msg.obj;
            if (msg.arg1 == 1) {//收藏
                if (Define.isLogined) {
                    DoShouChang(cur);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(mContext, LoginActivity.class);
                    mContext.startActivity(intent);
                    ((Activity) mContext).overridePendingTransition(R.anim.activity_start_enter_animation, R.anim.activity_start_exit_animation);
                }
            } else if (msg.arg1 == 2) {//留言
                if (Define.isLogined) {
                    // A new dialog is made for each tap; its listener is this fragment, so the
                    // text arrives in doRetunValue.
                    liuYanDialog = new InputDialog(mContext);
                    liuYanDialog.show();
                    liuYanDialog.setInputHint("请输入留言内容~");
                    liuYanDialog.setListner(BigroomJiShiListFragment.this);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(mContext, LoginActivity.class);
                    mContext.startActivity(intent);
                    ((Activity) mContext).overridePendingTransition(R.anim.activity_start_enter_animation, R.anim.activity_start_exit_animation);
                }
            }
            // Returning false lets the Handler also run its own handleMessage, which does nothing
            // unless a subclass overrides it.
            return false;
        }
    });
}
