/*
 * Shows the profile page of another member, whose id comes from the starting Intent and is
 * uppercased before any use. IniData first fills two fixed lists, the gallery and the header from
 * the locally cached profile record and photo rows. It then asks the server for fresh profile and
 * photo data, and writes each answer back to the local database before redrawing through RushInfo
 * and addPhoto. When the head image loads, its palette colours the bottom button and a blurred
 * copy of it fills the top background. The bottom button opens chat, add-friend or login depending
 * on cur, isFriend and the login flag, and local broadcasts and the shared listener list keep
 * isFriend and the display name current.
 */
package com.telrimex.renrenpinapp.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.telrimex.renrenpinapp.R;
import com.telrimex.renrenpinapp.adapter.FriendListAdapter2;
import com.telrimex.renrenpinapp.adapter.MyShowAdapter;
import com.telrimex.renrenpinapp.base.BaseActivity;
import com.telrimex.renrenpinapp.base.MyTextHttpResponseHandler;
import com.telrimex.renrenpinapp.db.DataHelper;
import com.telrimex.renrenpinapp.define.Define;
import com.telrimex.renrenpinapp.library.CustomImageView;
import com.telrimex.renrenpinapp.library.ListViewForScrollView;
import com.telrimex.renrenpinapp.lister.onUserMoreChangedListner;
import com.telrimex.renrenpinapp.model.DataState;
import com.telrimex.renrenpinapp.model.FansList;
import com.telrimex.renrenpinapp.model.FriendList2;
import com.telrimex.renrenpinapp.model.MsgBody;
import com.telrimex.renrenpinapp.model.MyShowList;
import com.telrimex.renrenpinapp.model.PhotoShowModel;
import com.telrimex.renrenpinapp.model.ReceiveModel;
import com.telrimex.renrenpinapp.net.NetMethodName;
import com.telrimex.renrenpinapp.utils.DateUtils;
import com.telrimex.renrenpinapp.utils.ImageUtils;
import com.telrimex.renrenpinapp.utils.Utils;
import com.telrimex.renrenpinapp.view.BigRoomQiuView;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;

public class FriendActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        ImageLoadingListener, onUserMoreChangedListner {

    /**
     * Both lists are ListViewForScrollView instances; lv1 alone gets an item click listener, and
     * onItemClick routes by row position.
     */
    private ListViewForScrollView lv1, lv2;
    private CustomImageView iv_head;
    private LinearLayout ll;
    private FrameLayout ll_qiuping, ll_bottom, ll_churang;
    private AppCompatTextView tv_name, tv_age, tv_time, tv_say, tv_bottom, tv_distance, tv_menu_qiuping, tv_menu_churang;
    private DisplayImageOptions optionsother, optionsHead;
    /**
     * Row order is fixed: list1 holds the two rows built from pic1/name1, and list2 the three rows
     * built from name2. IniData and RushInfo both map row index to profile field by position, so
     * the order must stay in step with those arrays.
     */
    private ArrayList<MyShowList> list1;
    private ArrayList<FriendList2> list2;
    private MyShowAdapter adapter1;
    private FriendListAdapter2 adapter2;
    /**
     * The viewed member's profile record. It stays null until the local query or GetInfoData
     * succeeds, which is why every click handler checks it first.
     */
    private FansList cur;
    private ImageView iv_bak;
    /**
     * Uppercased in getContentViewId, so it matches the uppercased sender ids in MessageReceiver
     * and the values written into local rows.
     */
    private String friendMemberid;
    /**
     * Parallel to name1: index i pairs an icon with a label, and the loops take their length from
     * pic1.
     */
    private static final int[] pic1 = {R.drawable.ic_friend_doudou, R.drawable.ic_friend_guanzu};
    private static final int[] name1 = {R.string.doudou, R.string.my_guanzhu};
    /**
     * Indices 0, 1 and 2 map to remark, monthly salary and city name in both IniData and RushInfo.
     */
    private static final int[] name2 = {R.string.my_qianming, R.string.my_yuexing, R.string.my_diqu};
    public final static String TAG_FRIEND_MEMBERID = "Friend_Memberid";

    /**
     * The photos now shown in the gallery strip, in the same order as the child views, so a tap on
     * view i opens photo i in the viewer.
     */
    private ArrayList<PhotoShowModel> listPhotos;
    private LinearLayout ll_gallery;

    private MessageReceiver receiver;
    /**
     * Set in IniView from dimension resources and used for each gallery thumbnail's layout size;
     * it is 0 until IniView has run.
     */
    private int photoimageWidth = 0;
    private int photoimageHight = 0;

    @Override
    protected Object getContentViewId() {
        // The member id is read here, before the layout id is returned, because IniData's queries
        // and requests all depend on it.
        Intent intent = getIntent();
        if (intent != null) {
            friendMemberid = intent.getStringExtra(TAG_FRIEND_MEMBERID);
            if (friendMemberid != null) {
                friendMemberid = friendMemberid.toUpperCase(Locale.getDefault());
            }
        }
        return R.layout.activity_friend;
    }

    @Override
    protected void IniView() {
        ll = (LinearLayout) findViewById(R.id.ll);
        ll_bottom = (FrameLayout) findViewById(R.id.ll_bottom);
        ll_gallery = (LinearLayout) findViewById(R.id.ll_gallery);
        ll_qiuping = (FrameLayout) findViewById(R.id.ll_qiuping);
        ll_churang = (FrameLayout) findViewById(R.id.ll_churang);
        lv1 = (ListViewForScrollView) findViewById(R.id.lv1);
        lv2 = (ListViewForScrollView) findViewById(R.id.lv2);
        tv_say = (AppCompatTextView) findViewById(R.id.tv_say);
        tv_age = (AppCompatTextView) findViewById(R.id.tv_age);
        tv_name = (AppCompatTextView) findViewById(R.id.tv_name);
        tv_time = (AppCompatTextView) findViewById(R.id.tv_time);
        tv_distance = (AppCompatTextView) findViewById(R.id.tv_distance);
        tv_bottom = (AppCompatTextView) findViewById(R.id.tv_bottom);
        tv_menu_qiuping = (AppCompatTextView) findViewById(R.id.tv_menu_qiuping);
        tv_menu_churang = (AppCompatTextView) findViewById(R.id.tv_menu_churang);
        iv_bak = (ImageView) findViewById(R.id.iv_bak);
        iv_head = (CustomImageView) findViewById(R.id.iv_head);

        // Gallery thumbnails are cached on disk only. The head image (optionsHead) is also kept in
        // memory. Both show the ic_head placeholder while loading, for an empty URI and on
        // failure, and RGB_565 uses 2 bytes per pixel instead of 4.
        optionsother = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_head)
                .showImageForEmptyUri(R.drawable.ic_head).showImageOnFail(R.drawable.ic_head).cacheInMemory(false)
                .cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        optionsHead = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_head)
                .showImageForEmptyUri(R.drawable.ic_head).showImageOnFail(R.drawable.ic_head).cacheInMemory(true)
                .cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // getDimension returns pixels as a float; the cast truncates it, so 120.7 becomes 120.
        photoimageWidth = (int) getResources().getDimension(R.dimen.head_image_width_b);
        photoimageHight = (int) getResources().getDimension(R.dimen.head_image_hight_b);

        // Until the real head image loads, the top area shows a blurred copy of the placeholder
        // head. onLoadingComplete later replaces it, using the same blur argument.
        Bitmap BlurBitmap = ImageUtils.createBlurBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_head),
                15);
        setTopBackground(BlurBitmap);
    }

    @Override
    protected void IniLister() {
        // The activity joins a static listener list, so it must be removed in onDestroy or the
        // list keeps it alive.
        Define.userInfoChangedListners.add(this);
        lv1.setOnItemClickListener(this);
        iv_head.setOnClickListener(this);
        iv_bak.setOnClickListener(this);
        ll_bottom.setOnClickListener(this);
        ll_qiuping.setOnClickListener(this);
        ll_churang.setOnClickListener(this);

    }

    @Override
    protected void IniData() {
        // listPhotos is created here, so addPhoto may only run from IniData onward.
        listPhotos = new ArrayList<PhotoShowModel>();
        // The three actions cover an accepted friend request and a deleted friendship; the
        // receiver is unregistered in onDestroy.
        receiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("action.renrenapp.chat_add_do_my_request");// 加我确认了
        filter.addAction("action.renrenapp.chat_delete_me");
        filter.addAction("action.renrenapp.chat_delete_friend");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);

        ArrayList<PhotoShowModel> listPhotosLocal = null;

        try {
            // The cached record is matched on fromType "1", the current member and the viewed
            // member. queryForFirst yields null when there is no row, and an SQLException also
            // leaves cur null, so the lists then show defaults.
            cur = DataHelper.getHelper(this).getFansListDao().queryBuilder().where().eq("fromType", "1")
                    .and().eq("memberid", Define.getCurMemberId(this)).and().eq("friendid", friendMemberid).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        try {
            Dao<PhotoShowModel, String> dao = DataHelper.getHelper(this).getPhotoListDao();
            // Cached photo rows for this member are keyed by maintableid, the same key
            // GetPhotoData deletes and rewrites.
            listPhotosLocal = (ArrayList<PhotoShowModel>) dao.queryBuilder().where().eq("maintableid", friendMemberid).query();
        } catch (SQLException e1) {
            e1.printStackTrace();
        }

        list1 = new ArrayList<MyShowList>();
        // Each row label is "name(value)": with a piecenum of 5 the first row reads "<label>(5)";
        // with no cached record the value stays 0.
        for (int i = 0; i < pic1.length; i++) {
            MyShowList item = new MyShowList();
            item.setPic(pic1[i]);
            String name = getResources().getString(name1[i]);
            int value = 0;
            if (cur != null) {
                if (i == 0) {
                    value = cur.getPiecenum();
                } else if (i == 1) {
                    value = cur.getPlusshopnum();
                }
            }
            item.setName(String.format("%s(%s)", name, value));
            list1.add(item);
        }
        adapter1 = new MyShowAdapter(this, list1);
        lv1.setAdapter(adapter1);

        list2 = new ArrayList<FriendList2>();
        // When cur is null the rows keep only their names, and RushInfo fills in the values once a
        // record arrives.
        for (int i = 0; i < name2.length; i++) {
            FriendList2 item = new FriendList2();
            if (cur != null) {
                if (i == 0) {
                    item.setValue(cur.getRemark());
                } else if (i == 1) {
                    item.setValue(cur.getMonthlysalary());
                } else if (i == 2) {
                    item.setValue(cur.getCityname());
                }
            }
            item.setName(name2[i]);
            list2.add(item);
        }
        adapter2 = new FriendListAdapter2(this, list2);
        lv2.setAdapter(adapter2);

        // Cached photos are shown at once so the gallery is not empty while the request runs; a
        // successful GetPhotoData replaces them.
        if (listPhotosLocal != null) {
            addPhoto(listPhotosLocal);
        }

        // RushInfo draws the cached record and does nothing when cur is null. Both fetches then
        // run, and the visit is reported only for a logged-in user.
        RushInfo();
        GetInfoData();
        GetPhotoData();
        if (Define.isLogined) {
            doFangke();
        }
    }

    /**
     * setBackground exists from API 16; older releases use the deprecated setBackgroundDrawable
     * with the same effect.
     */
    @SuppressLint("NewApi")
    private void setTopBackground(Bitmap BlurBitmap) {
        if (Build.VERSION.SDK_INT >= 16) {
            ll.setBackground(new BitmapDrawable(getResources(), BlurBitmap));
        } else {
            ll.setBackgroundDrawable(new BitmapDrawable(getResources(), BlurBitmap));
        }
    }

    @Override
    @SuppressLint("NewApi")
    protected void onDestroy() {
        // Removing the listener and receiver stops callbacks into a finished activity. Clearing
        // both backgrounds drops the blurred bitmap and the palette drawable.
        Define.userInfoChangedListners.remove(this);
        if (receiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        }
        if (Build.VERSION.SDK_INT >= 16) {
            ll.setBackground(null);
            ll_bottom.setBackground(null);
        } else {
            ll.setBackgroundDrawable(null);
            ll_bottom.setBackgroundDrawable(null);
        }
        super.onDestroy();
    }

    private void GetPhotoData() {
        // The request sends fixed Tag and GroupID values as given, plus the viewed member as
        // Maintableid.
        HashMap<String, String> urlParams = new HashMap<String, String>();
        urlParams.put("Tag", "1");
        urlParams.put("GroupID", "1000");
        urlParams.put("Maintableid", friendMemberid);
        HttpGet("获取相册中...", true, DataState.class, NetMethodName.SYSTEM_GETPHOTOLIST, urlParams,
                new MyTextHttpResponseHandler<DataState>(this) {

                    // A failed request is ignored, so the gallery keeps the cached photos.
                    @Override
                    protected void toOnFailure(int statusCode, Header[] headers, String response, Throwable e) {
                    }

                    @Override
                    protected void toOnSuccess(int statusCode, Header[] headers, String response, DataState data) {
                        List<PhotoShowModel> list = null;
                        try {
                            // If parsing fails, list stays null and neither the database nor the
                            // gallery is touched.
                            list = JSON.parseArray(data.getDataset(), PhotoShowModel.class);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        if (list != null) {
                            int size = list.size();
                            // The member's cached rows are deleted, then every returned photo is
                            // inserted with fromType 1. An empty list therefore clears both the
                            // cache and, through addPhoto, the gallery. On an SQLException the
                            // method returns before addPhoto, so the gallery keeps what it already
                            // showed.
                            try {
                                Dao<PhotoShowModel, String> dao = DataHelper.getHelper(FriendActivity.this).getPhotoListDao();
                                DeleteBuilder<PhotoShowModel, String> deleteBuilder = dao.deleteBuilder();
                                deleteBuilder.where().eq("maintableid", friendMemberid);
                                deleteBuilder.delete();
                                for (int i = 0; i < size; i++) {
                                    list.get(i).setFromType(1);
                                    dao.create(list.get(i));
                                }
                            } catch (SQLException e) {
                                e.printStackTrace();
                                return;
                            }

                            addPhoto(list);
                        }
                    }
                });
    }

    private void GetInfoData() {
        HashMap<String, String> urlParams = new HashMap<String, String>();
        urlParams.put("friendid", friendMemberid);
        HttpGet("获取信息中...", true, FansList.class, NetMethodName.MEMBER_GETONEMEMBERPUBINFO, urlParams,
                new MyTextHttpResponseHandler<FansList>(this) {

                    @Override
                    protected void toOnFailure(int statusCode, Header[] headers, String response, Throwable e) {
                        // With no cached record and no server record, the bottom bar still gets
                        // the default selector background.
                        if (cur == null) {
                            ll_bottom.setBackgroundResource(R.drawable.selector_add_click);
                        }
                    }

                    @Override
                    protected void toOnSuccess(int statusCode, Header[] headers, String response, FansList data) {
                        // The server record becomes the new cur. Its firstletter is carried over
                        // from the cached record, and its ownership fields are filled in.
                        if (data != null) {
                            if (cur != null) {
                                data.setFirstletter(cur.getFirstletter());
                            }
                            String myMemberid = Define.getCurMemberId(FriendActivity.this);
                            String fromType = "1";
                            data.setFriendid(friendMemberid);
                            data.setMemberid(myMemberid);
                            data.setFromType(fromType);
                            // The uid is the concatenation of ids and type. For example, my id
                            // "A1", friend "B2" and type "1" give "A1B21", so the same pair always
                            // yields the same uid.
                            data.setUid(myMemberid + friendMemberid + fromType);
                            cur = data;
                            // The screen is redrawn before the database write, so a failed
                            // createOrUpdate only loses the cached copy, not the display.
                            RushInfo();
                            try {
                                DataHelper.getHelper(FriendActivity.this).getFansListDao().createOrUpdate(data);
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * Rewrites the existing list rows in place, notifies both adapters, and updates every header
     * view from cur; it does nothing when cur is null.
     */
    private void RushInfo() {
        if (cur != null) {
            for (int i = 0; i < list1.size(); i++) {
                MyShowList item = list1.get(i);
                if (i == 0) {
                    item.setName(String.format("%s(%s)", getResources().getString(name1[i]), cur.getPiecenum()));
                } else if (i == 1) {
                    item.setName(String.format("%s(%s)", getResources().getString(name1[i]), cur.getPlusshopnum()));
                }
            }
            for (int i = 0; i < list2.size(); i++) {
                FriendList2 item = list2.get(i);
                if (i == 0) {
                    item.setValue(cur.getRemark());
                } else if (i == 1) {
                    item.setValue(cur.getMonthlysalary());
                } else if (i == 2) {
                    item.setValue(cur.getCityname());
                }
            }
            adapter1.notifyDataSetChanged();
            adapter2.notifyDataSetChanged();

            String bigoLogo = cur.getBiglogo();
            // With no big logo, the placeholder head and default bottom selector are set directly.
            // Otherwise the image loads with this activity as listener, so onLoadingComplete
            // recolours the page.
            if (TextUtils.isEmpty(bigoLogo)) {
                ll_bottom.setBackgroundResource(R.drawable.selector_add_click);
                iv_head.setImageResource(R.drawable.ic_head);
            } else {
                ImageLoader.getInstance().displayImage("http://photos.example:50580/" + cur.getBiglogo(), iv_head, optionsHead,
                        this);
            }
            // An empty display name falls back to the nickname; doBeiZhuChanged applies the same
            // rule.
            String Displayname = cur.getDisplayname();
            if (TextUtils.isEmpty(Displayname)) {
                tv_name.setText(cur.getNickname());
            } else {
                tv_name.setText(Displayname);
            }
            // Sex 0 and 1 pick the age icon; any other value leaves the icon that is already
            // there.
            if (cur.getSex() == 0) {
                SetBottomCompoundDrawables(R.drawable.ic_sex_woman, tv_age);
            } else if (1 == cur.getSex()) {
                SetBottomCompoundDrawables(R.drawable.ic_sex_man, tv_age);
            }
            tv_say.setText(cur.getRemark());
            tv_time.setText(DateUtils.FormatDateTime(cur.getLastlogintime(), "MM-dd"));
            String birthday = cur.getBirthday();
            if (TextUtils.isEmpty(birthday)) {
                tv_age.setText("0");
            } else {
                // The birthday string is read as epoch seconds, which is why the current time is
                // divided by 1000 before the years are counted.
                String age = DateUtils.yearsBetween(Long.valueOf(birthday), System.currentTimeMillis() / 1000);
                tv_age.setText(age);
            }

            LatLng myLocation = new LatLng(Define.latitude, Define.longitude);
            // Both own coordinates at exactly 0.0 are treated as "no own location", and the
            // distance is left blank, as it is when the member's location is empty.
            if (Define.latitude == 0.0 && Define.longitude == 0.0 || TextUtils.isEmpty(cur.getLatitude())
                    || TextUtils.isEmpty(cur.getLongitude())) {
                tv_distance.setText("");
            } else {
                // Coordinates are stored as strings and parsed to doubles, and DistanceUtil's
                // result is formatted by Utils.DistanceUnit.
                LatLng friendLocation = new LatLng(Double.parseDouble(cur.getLatitude()), Double.parseDouble(cur.getLongitude()));
                double distance = DistanceUtil.getDistance(friendLocation, myLocation);
                tv_distance.setText(Utils.DistanceUnit(distance));
            }

            String qiupingnum = cur.getIntendnum();
            String churangnum = cur.getRemisenum();
            // An empty count shows the bare label. Otherwise the count is added in full-width
            // parentheses, so a count of "3" gives "求拼（3）".
            if (TextUtils.isEmpty(qiupingnum)) {
                tv_menu_qiuping.setText("求拼");
            } else {
                tv_menu_qiuping.setText(String.format("求拼（%s）", qiupingnum));
            }
            if (TextUtils.isEmpty(churangnum)) {
                tv_menu_churang.setText("出让");
            } else {
                tv_menu_churang.setText(String.format("出让（%s）", churangnum));
            }
            // Only an isfriend value of 1 puts the button into send-message mode, and isFriend
            // records the choice for BottomButtonClick.
            if (1 == cur.getIsfriend()) {
                isFriend = true;
                SetBottomCompoundDrawables(R.drawable.ic_friend_send, tv_bottom);
                tv_bottom.setText("发送信息");
            } else {
                isFriend = false;
                SetBottomCompoundDrawables(R.drawable.ic_friend_add, tv_bottom);
                tv_bottom.setText("加为好友");
            }
        }
    }

    @SuppressLint("NewApi")
    private void SetBottomCompoundDrawables(int resId, AppCompatTextView tv) {
        Drawable drawable = null;
        if (Build.VERSION.SDK_INT >= 21) {
            drawable = getResources().getDrawable(resId, null);
        } else {
            drawable = getResources().getDrawable(resId);
        }
        // setCompoundDrawables uses the drawable's current bounds, so without this setBounds call
        // the icon would have zero size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tv.setCompoundDrawables(drawable, null, null, null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_head:
                if (cur == null) {
                    Utils.toast(this, "获取用户信息失败，请重新进入");
                    thisFinish();
                    return;
                }
                // The full-size head URL is the big logo with every "B." replaced by ".", so
                // "x9B.jpg" becomes "x9.jpg". It is passed as a one-item shared list and shown at
                // index 0. With an empty logo, a tap does nothing.
                String bigoLogo = cur.getBiglogo();
                if (!TextUtils.isEmpty(bigoLogo)) {
                    PhotoShowModel item = new PhotoShowModel();
                    item.setFilename("http://photos.example:50580/" + bigoLogo.replace("B.", "."));
                    item.setFromType(1);
                    Define.photoShowLists.clear();
                    Define.photoShowLists.add(item);
                    Intent intentHead = new Intent(FriendActivity.this, PhotoShowActivity.class);
                    intentHead.putExtra(PhotoShowActivity.CURRENT_INDEX, 0);
                    startActivity(intentHead);
                }
                break;
            case R.id.iv_bak:
                thisFinish();
                break;
            // The qiuping and churang panels open the same activity and differ only in the index
            // constant passed; without a record, both show a toast and close the page.
            case R.id.ll_qiuping:
                if (cur == null) {
                    Utils.toast(this, "获取用户信息失败，请重新进入");
                    thisFinish();
                    return;
                } else {
                    Intent intent = new Intent(FriendActivity.this, FriendQiuPinChuRangInfoActivity.class);
                    intent.putExtra("friendMemberid", cur.getFriendid());
                    intent.putExtra("index", BigRoomQiuView.TYPE_QIUPIN);
                    startActivity(intent);
                    overridePendingTransition(R.anim.activity_start_enter_animation, R.anim.activity_start_exit_animation);
                }
                break;
            case R.id.ll_churang:
                if (cur == null) {
                    Utils.toast(this, "获取用户信息失败，请重新进入");
                    thisFinish();
                    return;
                } else {
                    Intent intent = new Intent(FriendActivity.this, FriendQiuPinChuRangInfoActivity.class);
                    intent.putExtra("friendMemberid", cur.getFriendid());
                    intent.putExtra("index", BigRoomQiuView.TYPE_CHURANG);
                    startActivity(intent);
                    overridePendingTransition(R.anim.activity_start_enter_animation, R.anim.activity_start_exit_animation);
                }
                break;

            case R.id.ll_bottom:
                BottomButtonClick();
                break;
        }
    }

    /**
     * Checks run in order: login state first, then whether a record exists, then isFriend to
     * choose chat or add-friend. The record itself is passed on in the Intent.
     */
    private void BottomButtonClick() {
        if (Define.isLogined) {
            if (cur == null) {
                Utils.toast(this, "获取用户信息失败，请重新进入");
                thisFinish();
            } else {
                if (isFriend) {
                    Intent intent = new Intent(FriendActivity.this, ChatActivity.class);
                    intent.putExtra("friend_info", cur);
                    startActivity(intent);
                    overridePendingTransition(R.anim.activity_start_enter_animation, R.anim.activity_start_exit_animation);
                } else {
                    Intent intent = new Intent(FriendActivity.this, AddFriendActivity.class);
                    intent.putExtra("info", cur);
                    startActivity(intent);
                    overridePendingTransition(R.anim.activity_start_enter_animation, R.anim.activity_start_exit_animation);
                }
            }
        } else {
            Intent intent = new Intent(FriendActivity.this, LoginActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.activity_start_enter_animation, R.anim.activity_start_exit_animation);
        }
    }

    @Override
    protected void thisFinish() {
        finish();
        overridePendingTransition(R.anim.activity_finish_enter_animation, R.anim.activity_finish_exit_animation);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        if (position == 0) {
            intent.setClass(this, MyDouDouActivity.class);
            intent.putExtra("edit_index", 3);
            intent.putExtra("friendMemberId", this.friendMemberid);
        } else if (position == 1) {
            intent.setClass(this, GuanZhuShopActivity.class);
            intent.putExtra("memberid", this.friendMemberid);
        }
        startActivity(intent);
        overridePendingTransition(R.anim.activity_start_enter_animation, R.anim.activity_start_exit_animation);
    }

    /**
     * A null list leaves the gallery as it is. Otherwise both listPhotos and the views are cleared
     * before refilling, so loading the cache and then the server reply does not duplicate photos.
     */
    private void addPhoto(List<PhotoShowModel> list) {
        if (list == null) {
            return;
        }
        listPhotos.clear();
        ll_gallery.removeAllViews();
        int size = list.size();
        if (size > 0) {
            listPhotos.addAll(list);
            for (int i = 0; i < size; i++) {
                // Thumbnails fill the strip, while startPhotoShow later uses each item's filename
                // for the full view.
                addPhotoView(list.get(i).getThumbnail(), i);
            }
        }
    }

    private void addPhotoView(String fileurl, final int index) {
        // Each thumbnail gets its own rounded view sized from the dimension fields, with 8 px
        // margins on both sides. An empty thumbnail URL shows the placeholder.
        CustomImageView image = new CustomImageView(FriendActivity.this, 1);
        image.setCivRadius(10);
        if (!TextUtils.isEmpty(fileurl)) {
            ImageLoader.getInstance().displayImage("http://photos.example:50580/" + fileurl, image, optionsother);
        } else {
            image.setImageResource(R.drawable.ic_head);
        }
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(this.photoimageWidth, this.photoimageHight);
        lp.setMargins(8, 0, 8, 0);
        image.setLayoutParams(lp);
        // index is captured per view, so each thumbnail opens the viewer at its own position.
        image.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startPhotoShow(index);
            }
        });
        ll_gallery.addView(image);
    }

    /**
     * The shared viewer list is rebuilt from a deep copy, so adding the host prefix to filenames
     * changes only the copies. If listPhotos were changed, each later opening would add the prefix
     * again. If the copy fails, a toast shows and the viewer is not started.
     */
    private void startPhotoShow(int curIndex) {
        Define.photoShowLists.clear();
        try {
            Define.photoShowLists = (ArrayList<PhotoShowModel>) Utils.deepCopy(this.listPhotos);
        } catch (IOException e) {
            Utils.toast(this, "图片错误");
            e.printStackTrace();
            return;
        } catch (ClassNotFoundException e) {
            Utils.toast(this, "图片错误");
            e.printStackTrace();
            return;
        }
        int size = Define.photoShowLists.size();
        for (int i = 0; i < size; i++) {
            PhotoShowModel item = Define.photoShowLists.get(i);
            item.setFromType(1);
            item.setFilename("http://photos.example:50580/" + item.getFilename());
            // Photos of another member are shown with the delete control hidden.
            item.setShowDelete(false);
        }
        Intent intent = new Intent(FriendActivity.this, PhotoShowActivity.class);
        intent.putExtra(PhotoShowActivity.CURRENT_INDEX, curIndex);
        startActivity(intent);
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {

    }

    @Override
    @SuppressLint("NewApi")
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // Only the head image load passes this listener, so only the head image recolours the
        // page. The vibrant swatch is preferred and the muted one is the fallback.
        Palette palette = Palette.from(loadedImage).generate();

        Palette.Swatch vibrant = palette.getVibrantSwatch();
        if (vibrant == null) {
            vibrant = palette.getMutedSwatch();
        }
        if (vibrant != null) {
            int rgb = vibrant.getRgb();
            StateListDrawable drawable = new StateListDrawable();
            // The unpressed state gets the swatch colour and the pressed state a 10% darker one,
            // so the bar darkens while touched. With no swatch, the default selector is used.
            drawable.addState(new int[]{-android.R.attr.state_pressed}, new ColorDrawable(rgb));
            drawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(colorBurn(rgb)));

            if (Build.VERSION.SDK_INT >= 16) {
                ll_bottom.setBackground(drawable);
            } else {
                ll_bottom.setBackgroundDrawable(drawable);
            }
        } else {
            ll_bottom.setBackgroundResource(R.drawable.selector_add_click);
        }

        // The loaded head image then replaces the placeholder blur in the top background.
        Bitmap BlurBitmap = ImageUtils.createBlurBitmap(loadedImage, 15);
        setTopBackground(BlurBitmap);
    }

    /**
     * Each channel is taken as (value >> shift) & 0xFF, because >> binds tighter than &. Each is
     * scaled to 90% and floored, then rebuilt as an opaque colour. Example: 0xFFC86432 gives red
     * 200→180, green 100→90 and blue 50→45.
     */
    private int colorBurn(int RGBValues) {
        int alpha = RGBValues >> 24;
        int red = RGBValues >> 16 & 0xFF;
        int green = RGBValues >> 8 & 0xFF;
        int blue = RGBValues & 0xFF;
        red = (int) Math.floor(red * 0.9);
        green = (int) Math.floor(green * 0.9);
        blue = (int) Math.floor(blue * 0.9);
        return Color.rgb(red, green, blue);
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {

    }

    /**
     * Reports the visit by posting the viewed member id with no URL parameters. Both outcomes are
     * ignored.
     */
    private void doFangke() {
        HashMap<String, String> urlParams = new HashMap<String, String>();
        HashMap<String, String> dataParams = new HashMap<String, String>();
        dataParams.put("visitmemberid", friendMemberid);
        HttpPost(null, false, DataState.class, NetMethodName.MEMBER_VISIT, urlParams, dataParams,
                new MyTextHttpResponseHandler<DataState>(this) {

                    @Override
                    protected void toOnFailure(int statusCode, Header[] headers, String response, Throwable e) {

                    }

                    @Override
                    protected void toOnSuccess(int statusCode, Header[] headers, String response, DataState data) {
                    }
                });
    }

    @Override
    public void doKeJianChanged(String friendMemberid, int isdoudoubrowse) {
        if (friendMemberid.equals(this.friendMemberid)) {
            if (cur != null) {
                cur.setIsopenbrowse(isdoudoubrowse);
            }
        }
    }

    @Override
    public void doBeiZhuChanged(String friendMemberid, String name) {
        if (friendMemberid.equals(this.friendMemberid)) {
            if (cur != null) {
                cur.setDisplayname(name);
                if (!TextUtils.isEmpty(name)) {
                    tv_name.setText(name);
                } else {
                    tv_name.setText(cur.getNickname());
                }
            }
        }
    }

    /**
     * Written by RushInfo and MessageReceiver, read by BottomButtonClick; it stays false until one
     * of them sets it.
     */
    private Boolean isFriend = false;

    private class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("action.renrenapp.chat_add_do_my_request".equals(intent.getAction())) {// 加我确认了
                // The request-accepted broadcast carries a ReceiveModel. Its sender id is
                // uppercased before comparison and only switches the button, so cur's own isfriend
                // value is left as it was.
                ReceiveModel message = (ReceiveModel) intent.getSerializableExtra("chat_message");
                if (message != null) {
                    MsgBody msgBody = message.getMsgbody();
                    if (msgBody != null) {
                        int answer = msgBody.getAnswer();// 1同意
                        if (answer == 1) {
                            String frmid = message.getFrmid();
                            if (frmid != null) {
                                frmid = frmid.toUpperCase(Locale.getDefault());
                                if (frmid.equals(friendMemberid)) {
                                    isFriend = true;
                                    SetBottomCompoundDrawables(R.drawable.ic_friend_send, tv_bottom);
                                    tv_bottom.setText("发送信息");
                                }
                            }
                        }
                    }
                }
            } else if ("action.renrenapp.chat_delete_me".equals(intent.getAction()) || "action.renrenapp.chat_delete_friend".equals(intent.getAction())) {// 好友关系已删除
                // For the two delete actions, the same "chat_message" key holds a plain member id
                // string, and a match switches the button back to add-friend mode.
                String friendMemberId = intent.getStringExtra("chat_message");
                if (friendMemberid.equals(friendMemberId)) {
                    isFriend = false;
                    SetBottomCompoundDrawables(R.drawable.ic_friend_add, tv_bottom);
                    tv_bottom.setText("加为好友");
                }
            }
        }
    }

}
