/*
 * Binds a shared list of ChatModel rows to a chat list view, drawing each row either on the own
 * side (fromType 1, with the local member's head image and send-progress icons) or on the friend
 * side (fromType 2, with the friend head passed in), then by msgmode, msgType and answer. Each
 * inflated row registers a change listener with ChatActivity so later status updates for a msgid
 * can change that row in place through the handler. Click and long-click listeners are built once
 * per inflated view and look up the row's current ChatModel through the ViewHolder position when
 * the event fires. User actions send messages to the owner's handler, delete rows from the ORMLite
 * chat table, or build a reply ChatModel and queue it on UDPClientBase.
 */
package com.telrimex.renrenpinapp.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telrimex.renrenpinapp.R;
import com.telrimex.renrenpinapp.activity.ChatActivity;
import com.telrimex.renrenpinapp.activity.FriendActivity;
import com.telrimex.renrenpinapp.activity.MyInfoActivity;
import com.telrimex.renrenpinapp.activity.PhotoShowActivity;
import com.telrimex.renrenpinapp.activity.ShopMapActivity;
import com.telrimex.renrenpinapp.activity.VideoSurfaceActivity;
import com.telrimex.renrenpinapp.db.DataHelper;
import com.telrimex.renrenpinapp.define.Define;
import com.telrimex.renrenpinapp.define.UDPClientBase;
import com.telrimex.renrenpinapp.library.CustomImageView;
import com.telrimex.renrenpinapp.lister.onChatMessageChangedListner;
import com.telrimex.renrenpinapp.model.ChatModel;
import com.telrimex.renrenpinapp.model.PhotoShowModel;
import com.telrimex.renrenpinapp.utils.DateUtils;
import com.telrimex.renrenpinapp.utils.ImageUtils;
import com.telrimex.renrenpinapp.utils.Utils;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;

public class ChatAdapter extends BaseAdapter {
    private LayoutInflater layoutinf;
    private Context context;

    /**
     * Held by reference and shared with the caller: getView and every listener read this list, and
     * ShowReSendDialog and ShowDoDialog remove items from it directly before calling
     * notifyDataSetChanged.
     */
    private ArrayList<ChatModel> list;
    private DisplayImageOptions options;
    /**
     * Owner-supplied Handler, used to post view updates from doMessageChanged and to send messages
     * with what 1 and 4 from the resend dialog, what 5 on accepting msgmode 2500/2600 (model
     * attached) and what 6 on a tv_suipian tap (no payload).
     */
    private Handler handler;
    /**
     * Relative image name of the friend's head, appended to the head-image server prefix; when
     * null or empty (TextUtils.isEmpty covers both) the default ic_head drawable is shown instead.
     */
    private String friendHead;

    /**
     * Fixed picture bubble size, set once in the constructor from Define's screen size, which must
     * already be filled in or both stay 0; e.g. a 1080x1920 screen gives photoWidth 360 and
     * photoHeight 480, and getView swaps the two for wide or square pictures.
     */
    private int photoWidth = 0;
    private int photoHeight = 0;

    public ChatAdapter(Context context, ArrayList<ChatModel> list, Handler handler, String head) {
        this.layoutinf = LayoutInflater.from(context);
        this.context = context;
        this.list = list;
        this.handler = handler;
        friendHead = head;

        // Shared image options: the ic_head drawable is shown while loading, for an empty URI and
        // on failure, so picture rows fall back to the head icon as well; RGB_565 uses two bytes
        // per pixel and IN_SAMPLE_INT decodes at a reduced integer sample size.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_head)
                .showImageForEmptyUri(R.drawable.ic_head)
                .showImageOnFail(R.drawable.ic_head)
                .cacheInMemory(true)//设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)//设置下载的图片是否缓存在SD卡中
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        //固定图片的大小
        photoWidth = Define.widthPixels / 3;
        photoHeight = Define.heightPixels / 4;
    }


    /**
     * Written by getView on every bind, so it holds the position rendered most recently, which
     * need not be the highest position in the list.
     */
    private int lastShowTimeIndex = 0;

    public int getLastShowTimeIndex() {
        return lastShowTimeIndex;
    }

    public void setLastShowTimeIndex(int lastShowTimeIndex) {
        this.lastShowTimeIndex = lastShowTimeIndex;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public ChatModel getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are plain positions, so the id of a message shifts whenever an earlier message
        // is removed from the list.
        return position;
    }

    /**
     * Builds or reuses a row, resets every optional part of the chosen side, then shows only what
     * the message's msgmode, msgType, answer and sendState call for. Resetting first matters
     * because a recycled view may still show a picture, a request panel or state text from another
     * message; any view not reset here keeps its old content.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        final ChatModel cur = list.get(position);
        int fromType = cur.getFromtype();
        int msgmode = cur.getMsgmode();
        int msgType = cur.getMsgtype();
        int sendState = cur.getSendState();
        int answer = cur.getAnswer();

        ViewHolder holder = null;
        // A view is inflated only when none is recycled; everything that does not depend on the
        // row's message (both head images, all listeners and the change listener) is set up here
        // once per view.
        if (convertView == null) {
            convertView = layoutinf.inflate(R.layout.item_chat, null);
            // Each inflated view also adds one change listener to the static list on ChatActivity;
            // it is bound to the view, not to a message, and finds its message through
            // holder.position when notified.
            holder = new ViewHolder();

            //=====注册变更监听 =======
            ChatActivity.chatMessageListner.add(new onMyChatMessageChangedListner(convertView));

            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);

            holder.tv_kiss_state2 = (TextView) convertView.findViewById(R.id.tv_kiss_state2);
            holder.tv_kiss_state1 = (TextView) convertView.findViewById(R.id.tv_kiss_state1);

            holder.tv_kiss_jieshou = (TextView) convertView.findViewById(R.id.tv_kiss_jieshou);
            holder.tv_kiss_jujue = (TextView) convertView.findViewById(R.id.tv_kiss_jujue);
            holder.tv_suipian = (TextView) convertView.findViewById(R.id.tv_suipian);
            holder.tv_kiss_only_yongbao = (TextView) convertView.findViewById(R.id.tv_kiss_only_yongbao);

            holder.tv_kiss_text2_context1 = (TextView) convertView.findViewById(R.id.tv_kiss_text2_context1);
            holder.tv_kiss_text2_context2 = (TextView) convertView.findViewById(R.id.tv_kiss_text2_context2);
            holder.tv_kiss_text2_context3 = (TextView) convertView.findViewById(R.id.tv_kiss_text2_context3);

            holder.tv_kiss_text1_context1 = (TextView) convertView.findViewById(R.id.tv_kiss_text1_context1);
            holder.tv_kiss_text1_context2 = (TextView) convertView.findViewById(R.id.tv_kiss_text1_context2);
            holder.tv_kiss_text1_context3 = (TextView) convertView.findViewById(R.id.tv_kiss_text1_context3);

            holder.tv_its_my_treat = (TextView) convertView.findViewById(R.id.tv_its_my_treat);
            holder.tv_body1 = (TextView) convertView.findViewById(R.id.tv_name1);

            holder.iv_head1 = (CustomImageView) convertView.findViewById(R.id.iv_head1);
            holder.tv_body2 = (TextView) convertView.findViewById(R.id.tv_name2);
            holder.iv_head2 = (CustomImageView) convertView.findViewById(R.id.iv_head2);

            holder.ll1 = (RelativeLayout) convertView.findViewById(R.id.ll1);
            holder.ll2 = (RelativeLayout) convertView.findViewById(R.id.ll2);

            holder.iv_pic1 = (CustomImageView) convertView.findViewById(R.id.iv_pic1);
            holder.iv_pic2 = (CustomImageView) convertView.findViewById(R.id.iv_pic2);
            holder.iv_kiss_grap = (ImageView) convertView.findViewById(R.id.iv_kiss_grap);
            holder.iv_fail = (ImageView) convertView.findViewById(R.id.iv_fail);

            holder.iv_kiss1 = (ImageView) convertView.findViewById(R.id.iv_kiss1);
            holder.iv_kiss2 = (ImageView) convertView.findViewById(R.id.iv_kiss2);

            holder.ll_kiss1 = (LinearLayout) convertView.findViewById(R.id.ll_kiss1);
            holder.ll_kiss2 = (LinearLayout) convertView.findViewById(R.id.ll_kiss2);
            holder.ll_kiss2_do = (LinearLayout) convertView.findViewById(R.id.ll_kiss2_do);
            holder.ll_kiss_top1 = (LinearLayout) convertView.findViewById(R.id.ll_kiss_top1);
            holder.ll_kiss_top2 = (LinearLayout) convertView.findViewById(R.id.ll_kiss_top2);
            holder.ll_its_my_treat = (LinearLayout) convertView.findViewById(R.id.ll_its_my_treat);
            holder.iv_its_my_treat = (ImageView) convertView.findViewById(R.id.iv_its_my_treat);
            holder.pb1 = (ProgressBar) convertView.findViewById(R.id.pb1);

            // The own head comes from Define.member's big logo and is loaded only at inflation, so
            // later binds of a recycled view keep the image loaded then.
            if (TextUtils.isEmpty(Define.member.getBiglogo())) {
                holder.iv_head1.setImageResource(R.drawable.ic_head);
            } else {
                ImageLoader.getInstance().displayImage("http://mainphoto.example:50580/" + Define.member.getBiglogo(), holder.iv_head1, options);
            }
            // Head taps open MyInfoActivity or FriendActivity; the tapped position is not needed
            // for the own head, but the friend head passes the row's friend member id.
            holder.iv_head1.setOnClickListener(new onMyClickListener(convertView, CLICL_MY_HEAD));

            if (TextUtils.isEmpty(friendHead)) {
                holder.iv_head2.setImageResource(R.drawable.ic_head);
            } else {
                ImageLoader.getInstance().displayImage("http://mainphoto.example:50580/" + friendHead, holder.iv_head2, options);
            }
            holder.iv_head2.setOnClickListener(new onMyClickListener(convertView, CLICL_FRIEND_HEAD));

            holder.iv_pic1.setOnClickListener(new onMyClickListener(convertView, CLICL_MY_PICTURE));
            holder.iv_pic2.setOnClickListener(new onMyClickListener(convertView, CLICL_FRIEND_PICTURE));
            // One listener object handles taps on both the own text bubble and the failure icon;
            // either opens the resend dialog, but only when the message's sendState is 2.
            onMyClickListener clickMyTextListner = new onMyClickListener(convertView, CLICL_MY_TEXT);
            holder.tv_body1.setOnClickListener(clickMyTextListner);
            holder.iv_fail.setOnClickListener(clickMyTextListner);


            // One long-click listener serves both picture views and both text views; it shows the
            // delete/copy dialog unless the message failed to send.
            onMyLongClickListener longClickListner = new onMyLongClickListener(convertView);
            holder.iv_pic1.setOnLongClickListener(longClickListner);
            holder.iv_pic2.setOnLongClickListener(longClickListner);
            holder.tv_body1.setOnLongClickListener(longClickListner);
            holder.tv_body2.setOnLongClickListener(longClickListner);

            holder.tv_kiss_jieshou.setOnClickListener(new onMyClickListener(convertView, CLICL_KISS_JIESHOU));
            holder.tv_kiss_jujue.setOnClickListener(new onMyClickListener(convertView, CLICL_KISS_JUJUE));
            holder.tv_kiss_only_yongbao.setOnClickListener(new onMyClickListener(convertView, CLICL_KISS_ONLY_YONGBAO));

            // Both panel top bars share CLICL_KISS_ALL; onClick then branches on the message's
            // msgmode and fromtype.
            holder.ll_kiss_top1.setOnClickListener(new onMyClickListener(convertView, CLICL_KISS_ALL));
            holder.ll_kiss_top2.setOnClickListener(new onMyClickListener(convertView, CLICL_KISS_ALL));

            holder.tv_suipian.setOnClickListener(new onMyClickListener(convertView, CLICL_SUI_PIAN));

            // The holder is stored as the view tag, and every listener built above reads it back
            // from this same convertView.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Set on every bind so listeners created at inflation resolve to the message this recycled
        // view currently shows.
        holder.position = position;

        {
            //显示时间
            long Timestamp = cur.getTimestamp();


            lastShowTimeIndex = position;
            holder.tv_time.setVisibility(View.VISIBLE);
            // Timestamps are treated as seconds: today's date is taken from
            // currentTimeMillis()/1000 so both values go through StampToDateTime in the same unit.
            // Same-day messages show only the time; a message from yesterday shows month-day plus
            // time.
            String msgDay = DateUtils.StampToDateTime(String.valueOf(Timestamp), "yyyy-MM-dd");
            String today = DateUtils.StampToDateTime(String.valueOf(System.currentTimeMillis() / 1000), "yyyy-MM-dd");

            if (msgDay.equals(today)) {
                holder.tv_time.setText(DateUtils.StampToDateTime(String.valueOf(cur.getTimestamp()), "HH:mm:ss"));
            } else {
                holder.tv_time.setText(DateUtils.StampToDateTime(String.valueOf(Timestamp), "MM-dd HH:mm:ss"));
            }

        }

        // Rows with any fromType other than 1 or 2 get only the time set and otherwise keep
        // whatever the recycled view last showed.
        if (fromType == 1) {
            holder.ll1.setVisibility(View.VISIBLE);
            holder.ll2.setVisibility(View.GONE);

            // The layout holds views for both sides, so both sides' pictures, text bodies and
            // panels are hidden and side-1 texts cleared before the message's parts are shown.
            holder.iv_pic1.setVisibility(View.GONE);
            holder.iv_pic2.setVisibility(View.GONE);
            holder.tv_body1.setVisibility(View.GONE);
            holder.tv_body2.setVisibility(View.GONE);

            holder.ll_kiss1.setVisibility(View.GONE);
            holder.ll_kiss2.setVisibility(View.GONE);
            holder.tv_kiss_state1.setVisibility(View.GONE);
            holder.tv_kiss_state2.setVisibility(View.GONE);

            holder.ll_its_my_treat.setVisibility(View.GONE);
            holder.iv_its_my_treat.setImageDrawable(null);

            holder.tv_kiss_text1_context1.setVisibility(View.GONE);
            holder.tv_kiss_text1_context2.setVisibility(View.GONE);
            holder.tv_kiss_text1_context3.setVisibility(View.GONE);

            holder.tv_kiss_text1_context1.setText("");
            holder.tv_kiss_text1_context2.setText("");
            holder.tv_kiss_text1_context3.setText("");

            holder.tv_suipian.setVisibility(View.GONE);



            // Within msgmode 2000, msgType 0 shows text, 2 a local picture and 5 a location card;
            // other msgType values show nothing beyond the time and send state.
            if (msgmode == 2000) {
                if (msgType == 0) {
                    holder.tv_body1.setVisibility(View.VISIBLE);
                    holder.tv_body1.setText(cur.getMessage());
                } else if (msgType == 2) {
                    holder.iv_pic1.setVisibility(View.VISIBLE);
                    // Own pictures load from the local file path, which must not be null since new
                    // File(null) throws; when the file no longer exists the ic_head drawable is
                    // shown instead.
                    String filepath = cur.getFilepath();
                    File file = new File(filepath);
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) holder.iv_pic1.getLayoutParams();
                    // Only a strictly taller picture gets the portrait box; e.g. 600x800 gets
                    // 360x480 on a 1080x1920 screen, while 800x800 and 800x600 both get 480x360.
                    if (cur.getWidth() < cur.getHeight()) {
                        lp.width = photoWidth;
                        lp.height = photoHeight;
                    } else {
                        lp.width = photoHeight;
                        lp.height = photoWidth;
                    }
                    if (file.exists()) {
                        ImageLoader.getInstance().displayImage("file://" + filepath, holder.iv_pic1, options);
                    } else {
                        holder.iv_pic1.setImageResource(R.drawable.ic_head);
                    }
                } else if (msgType == 5) {
                    //在这里
                    holder.ll_kiss_top1.setBackgroundResource(R.drawable.shape_chat_map_out_top_background);
                    holder.ll_kiss1.setVisibility(View.VISIBLE);
                    holder.iv_kiss1.setImageResource(R.drawable.ic_chat_menu_didian2);
                    holder.tv_kiss_text1_context1.setVisibility(View.VISIBLE);
                    holder.tv_kiss_text1_context1.setText("我在这里");
                    holder.tv_kiss_text1_context2.setVisibility(View.VISIBLE);
                    holder.tv_kiss_text1_context2.setText(cur.getShopname());
                    holder.tv_kiss_text1_context3.setVisibility(View.VISIBLE);
                    holder.tv_kiss_text1_context3.setText(cur.getLocation());
                }
            } else if (msgmode == 2300) {
                // The 2300 and 2400 panels fill only the first context line; lines two and three
                // are INVISIBLE rather than GONE, so they still take up space in the card.
                holder.ll_kiss_top1.setBackgroundResource(R.drawable.shape_chat_kiss_out_top_background);
                holder.iv_kiss1.setImageResource(R.drawable.ic_chat_menu_qiuwen2);
                holder.tv_kiss_text1_context1.setVisibility(View.VISIBLE);
                holder.tv_kiss_text1_context1.setText(R.string.send_chat_qiuwen);

                holder.ll_kiss1.setVisibility(View.VISIBLE);
                holder.tv_kiss_state1.setVisibility(View.VISIBLE);
                holder.tv_kiss_text1_context2.setVisibility(View.INVISIBLE);
                holder.tv_kiss_text1_context3.setVisibility(View.INVISIBLE);

                // answer 0 shows the waiting text, 1 the accepted text and -1 the refused text
                // plus the tv_suipian button; 2 has a text only in the 2300 branch.
                if (answer == 0) {
                    holder.tv_kiss_state1.setText("等待对方回复");
                } else if (answer == 1) {
                    holder.tv_kiss_state1.setText("对方接受了您的申请");
                } else if (answer == -1) {
                    holder.tv_kiss_state1.setText("对方拒绝了您的申请");
                    holder.tv_suipian.setVisibility(View.VISIBLE);
                } else if (answer == 2) {
                    holder.tv_kiss_state1.setText("对方只接受拥抱");
                }
            } else if (msgmode == 2400) {
                holder.ll_kiss_top1.setBackgroundResource(R.drawable.shape_chat_kiss_out_top_background);
                holder.iv_kiss1.setImageResource(R.drawable.ic_chat_menu_qiuyongbao2);
                holder.tv_kiss_text1_context1.setVisibility(View.VISIBLE);
                holder.tv_kiss_text1_context1.setText(R.string.send_chat_qiuyongbao);

                holder.ll_kiss1.setVisibility(View.VISIBLE);
                holder.tv_kiss_state1.setVisibility(View.VISIBLE);
                holder.tv_kiss_text1_context2.setVisibility(View.INVISIBLE);
                holder.tv_kiss_text1_context3.setVisibility(View.INVISIBLE);

                if (answer == 0) {
                    holder.tv_kiss_state1.setText("等待对方回复");
                } else if (answer == 1) {
                    holder.tv_kiss_state1.setText("对方接受了您的申请");
                } else if (answer == -1) {
                    holder.tv_kiss_state1.setText("对方拒绝了您的申请");
                    holder.tv_suipian.setVisibility(View.VISIBLE);

                }
            } else if (msgmode == 2500) {
                // The 2500 and 2600 panels fill all three context lines, taking the object name
                // and the shop name from the model.
                holder.ll_kiss_top1.setBackgroundResource(R.drawable.shape_chat_kiss_out_top_background);
                holder.iv_kiss1.setImageResource(R.drawable.ic_chat_menu_zengsong2);
                holder.ll_kiss1.setVisibility(View.VISIBLE);
                holder.tv_kiss_state1.setVisibility(View.VISIBLE);

                holder.tv_kiss_text1_context1.setVisibility(View.VISIBLE);
                holder.tv_kiss_text1_context1.setText(R.string.send_chat_zengsong);
                holder.tv_kiss_text1_context2.setVisibility(View.VISIBLE);
                holder.tv_kiss_text1_context2.setText(cur.getObjectname());
                holder.tv_kiss_text1_context3.setVisibility(View.VISIBLE);
                holder.tv_kiss_text1_context3.setText(cur.getShopname());




                if (answer == 0) {
                    holder.tv_kiss_state1.setText("等待对方回复");
                } else if (answer == 1) {
                    holder.tv_kiss_state1.setText("对方接受了您的申请");
                } else if (answer == -1) {
                    holder.tv_kiss_state1.setText("对方拒绝了您的申请");
                }

            } else if (msgmode == 2600) {
                holder.ll_kiss_top1.setBackgroundResource(R.drawable.shape_chat_kiss_out_top_background);
                holder.iv_kiss1.setImageResource(R.drawable.ic_chat_menu_suoyao2);
                holder.ll_kiss1.setVisibility(View.VISIBLE);
                holder.tv_kiss_state1.setVisibility(View.VISIBLE);

                holder.tv_kiss_text1_context1.setVisibility(View.VISIBLE);
                holder.tv_kiss_text1_context1.setText(R.string.send_chat_suoyao);
                holder.tv_kiss_text1_context2.setVisibility(View.VISIBLE);
                holder.tv_kiss_text1_context2.setText(cur.getObjectname());
                holder.tv_kiss_text1_context3.setVisibility(View.VISIBLE);
                holder.tv_kiss_text1_context3.setText(cur.getShopname());

                if (answer == 0) {
                    holder.tv_kiss_state1.setText("等待对方回复");
                } else if (answer == 1) {
                    holder.tv_kiss_state1.setText("对方接受了您的申请");
                } else if (answer == -1) {
                    holder.tv_kiss_state1.setText("对方拒绝了您的申请");
                }
            } else if (msgmode == 2700) {
                //是我请客消息
                holder.ll1.setVisibility(View.GONE);
                // This mode hides the whole ll1 side and shows the shared ll_its_my_treat block
                // with the shop name instead.
                holder.ll_its_my_treat.setVisibility(View.VISIBLE);

                // The bitmap is decoded from resources on every bind of such a row, sampled
                // against the screen width; rows of other modes clear it back to null above.
                holder.iv_its_my_treat.setImageBitmap(ImageUtils.decodeSampledBitmapFromResource(context.getResources(), R.drawable.ic_my_treat, Define.widthPixels, 0));
                holder.tv_its_my_treat.setText(String.format("我请客,%s", cur.getShopname()));

            }

            // sendState 0 shows the spinner, 1 hides both indicators and 2 shows the failure icon
            // that leads to the resend dialog; any other value leaves the recycled view's
            // indicators as they were.
            if (sendState == 0) {
                holder.pb1.setVisibility(View.VISIBLE);
                holder.iv_fail.setVisibility(View.GONE);
            } else if (sendState == 1) {
                holder.pb1.setVisibility(View.GONE);
                holder.iv_fail.setVisibility(View.GONE);
            } else if (sendState == 2) {
                holder.pb1.setVisibility(View.GONE);
                holder.iv_fail.setVisibility(View.VISIBLE);
            }
        } else if (fromType == 2) {
            // The friend side also resets iv_kiss_grap, tv_kiss_only_yongbao and the ll_kiss2_do
            // reply buttons, which only this side shows.
            holder.ll1.setVisibility(View.GONE);
            holder.ll2.setVisibility(View.VISIBLE);

            holder.iv_pic1.setVisibility(View.GONE);
            holder.iv_pic2.setVisibility(View.GONE);
            holder.tv_body1.setVisibility(View.GONE);
            holder.tv_body2.setVisibility(View.GONE);

            holder.ll_kiss1.setVisibility(View.GONE);
            holder.ll_kiss2.setVisibility(View.GONE);

            holder.iv_kiss_grap.setVisibility(View.GONE);
            holder.tv_kiss_only_yongbao.setVisibility(View.GONE);
            holder.tv_kiss_state1.setVisibility(View.GONE);
            holder.tv_kiss_state2.setVisibility(View.GONE);
            holder.ll_kiss2_do.setVisibility(View.GONE);


            holder.ll_its_my_treat.setVisibility(View.GONE);
            holder.iv_its_my_treat.setImageDrawable(null);

            holder.tv_kiss_text2_context1.setVisibility(View.GONE);
            holder.tv_kiss_text2_context2.setVisibility(View.GONE);
            holder.tv_kiss_text2_context3.setVisibility(View.GONE);
            holder.tv_kiss_text2_context1.setText("");
            holder.tv_kiss_text2_context2.setText("");
            holder.tv_kiss_text2_context3.setText("");

            holder.tv_suipian.setVisibility(View.GONE);

            if (msgmode == 2000) {
                if (msgType == 0) {
                    holder.tv_body2.setVisibility(View.VISIBLE);
                    holder.tv_body2.setText(cur.getMessage());
                } else if (msgType == 2) {
                    holder.iv_pic2.setVisibility(View.VISIBLE);
                    // Friend pictures load a variant from the chat-photo server: each dot in the
                    // stream file name gets an S before it, e.g. abc.jpg becomes abcS.jpg, and
                    // a.b.jpg becomes aS.bS.jpg since String.replace changes every occurrence.
                    // getStreamfile must not be null here. Tapping the picture opens the
                    // unmodified name.
                    String filename = cur.getStreamfile();
                    if (filename.contains(".")) {
                        filename = filename.replace(".", "S.");
                    }
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) holder.iv_pic2.getLayoutParams();
                    // Both branches load the same URL; only the box size differs, chosen by the
                    // same strictly-taller rule as the own side.
                    if (cur.getWidth() < cur.getHeight()) {
                        lp.width = photoWidth;
                        lp.height = photoHeight;
                        ImageLoader.getInstance().displayImage("http://chatphoto.example:50580/" + filename, holder.iv_pic2, options);
                    } else {
                        lp.width = photoHeight;
                        lp.height = photoWidth;
                        ImageLoader.getInstance().displayImage("http://chatphoto.example:50580/" + filename, holder.iv_pic2, options);
                    }
                } else if (msgType == 5) {
                    //在这里
                    holder.ll_kiss_top2.setBackgroundResource(R.drawable.shape_chat_map_in_top_background);
                    holder.ll_kiss2.setVisibility(View.VISIBLE);
                    holder.iv_kiss2.setImageResource(R.drawable.ic_chat_menu_didian);
                    holder.tv_kiss_text2_context1.setVisibility(View.VISIBLE);
                    holder.tv_kiss_text2_context1.setText("我在这里");
                    holder.tv_kiss_text2_context2.setVisibility(View.VISIBLE);
                    holder.tv_kiss_text2_context2.setText(cur.getShopname());
                    holder.tv_kiss_text2_context3.setVisibility(View.VISIBLE);
                    holder.tv_kiss_text2_context3.setText(cur.getLocation());
                }
            } else if (msgmode == 2300) {
                // Only 2300 shows iv_kiss_grap and tv_kiss_only_yongbao, giving that request a
                // third reply button besides accept and refuse.
                holder.ll_kiss_top2.setBackgroundResource(R.drawable.shape_chat_kiss_in_top_background);
                holder.iv_kiss_grap.setVisibility(View.VISIBLE);
                holder.tv_kiss_only_yongbao.setVisibility(View.VISIBLE);
                holder.iv_kiss2.setImageResource(R.drawable.ic_chat_menu_qiuwen);
                holder.tv_kiss_text2_context1.setVisibility(View.VISIBLE);
                holder.tv_kiss_text2_context1.setText(R.string.send_chat_qiuwen);
                holder.ll_kiss2.setVisibility(View.VISIBLE);

                holder.tv_kiss_text2_context2.setVisibility(View.INVISIBLE);
                holder.tv_kiss_text2_context3.setVisibility(View.INVISIBLE);

                // answer 0 shows the ll_kiss2_do reply buttons; each other handled answer hides
                // them and shows the matching state text instead.
                if (answer == 0) {
                    holder.ll_kiss2_do.setVisibility(View.VISIBLE);
                    holder.tv_kiss_state2.setVisibility(View.GONE);

                } else if (answer == 1) {
                    holder.ll_kiss2_do.setVisibility(View.GONE);
                    holder.tv_kiss_state2.setVisibility(View.VISIBLE);
                    holder.tv_kiss_state2.setText("您接受了对方的申请");
                } else if (answer == -1) {
                    holder.ll_kiss2_do.setVisibility(View.GONE);
                    holder.tv_kiss_state2.setVisibility(View.VISIBLE);
                    holder.tv_kiss_state2.setText("您拒绝了对方的申请");
                } else if (answer == 2) {
                    holder.ll_kiss2_do.setVisibility(View.GONE);
                    holder.tv_kiss_state2.setVisibility(View.VISIBLE);
                    holder.tv_kiss_state2.setText("您只接受拥抱");
                }
            } else if (msgmode == 2400) {
                holder.ll_kiss_top2.setBackgroundResource(R.drawable.shape_chat_kiss_in_top_background);
                holder.iv_kiss2.setImageResource(R.drawable.ic_chat_menu_qiuyongbao);
                holder.tv_kiss_text2_context1.setVisibility(View.VISIBLE);
                holder.tv_kiss_text2_context1.setText(R.string.send_chat_qiuyongbao);

                holder.ll_kiss2.setVisibility(View.VISIBLE);

                holder.tv_kiss_text2_context2.setVisibility(View.INVISIBLE);
                holder.tv_kiss_text2_context3.setVisibility(View.INVISIBLE);

                if (answer == 0) {
                    holder.ll_kiss2_do.setVisibility(View.VISIBLE);
                    holder.tv_kiss_state2.setVisibility(View.GONE);

                } else if (answer == 1) {
                    holder.ll_kiss2_do.setVisibility(View.GONE);
                    holder.tv_kiss_state2.setVisibility(View.VISIBLE);
                    holder.tv_kiss_state2.setText("您接受了对方的申请");
                } else if (answer == -1) {
                    holder.ll_kiss2_do.setVisibility(View.GONE);
                    holder.tv_kiss_state2.setVisibility(View.VISIBLE);
                    holder.tv_kiss_state2.setText("您拒绝了对方的申请");
                }
            } else if (msgmode == 2500) {
                holder.ll_kiss_top2.setBackgroundResource(R.drawable.shape_chat_kiss_in_top_background);
                holder.iv_kiss2.setImageResource(R.drawable.ic_chat_menu_zengsong);

                holder.ll_kiss2.setVisibility(View.VISIBLE);

                holder.tv_kiss_text2_context1.setVisibility(View.VISIBLE);
                holder.tv_kiss_text2_context1.setText(R.string.send_chat_zengsong);
                holder.tv_kiss_text2_context2.setVisibility(View.VISIBLE);
                holder.tv_kiss_text2_context2.setText(cur.getObjectname());
                holder.tv_kiss_text2_context3.setVisibility(View.VISIBLE);
                holder.tv_kiss_text2_context3.setText(cur.getShopname());

                if (answer == 0) {
                    holder.ll_kiss2_do.setVisibility(View.VISIBLE);
                    holder.tv_kiss_state2.setVisibility(View.GONE);

                } else if (answer == 1) {
                    holder.ll_kiss2_do.setVisibility(View.GONE);
                    holder.tv_kiss_state2.setVisibility(View.VISIBLE);
                    holder.tv_kiss_state2.setText("您接受了对方的申请");
                } else if (answer == -1) {
                    holder.ll_kiss2_do.setVisibility(View.GONE);
                    holder.tv_kiss_state2.setVisibility(View.VISIBLE);
                    holder.tv_kiss_state2.setText("您拒绝了对方的申请");
                }

            } else if (msgmode == 2600) {
                holder.ll_kiss_top2.setBackgroundResource(R.drawable.shape_chat_kiss_in_top_background);
                holder.iv_kiss2.setImageResource(R.drawable.ic_chat_menu_suoyao);
                holder.ll_kiss2.setVisibility(View.VISIBLE);

                holder.tv_kiss_text2_context1.setVisibility(View.VISIBLE);
                holder.tv_kiss_text2_context1.setText(R.string.send_chat_suoyao);
                holder.tv_kiss_text2_context2.setVisibility(View.VISIBLE);
                holder.tv_kiss_text2_context2.setText(cur.getObjectname());
                holder.tv_kiss_text2_context3.setVisibility(View.VISIBLE);
                holder.tv_kiss_text2_context3.setText(cur.getShopname());

                if (answer == 0) {
                    holder.ll_kiss2_do.setVisibility(View.VISIBLE);
                    holder.tv_kiss_state2.setVisibility(View.GONE);

                } else if (answer == 1) {
                    holder.ll_kiss2_do.setVisibility(View.GONE);
                    holder.tv_kiss_state2.setVisibility(View.VISIBLE);
                    holder.tv_kiss_state2.setText("您接受了对方的申请");
                } else if (answer == -1) {
                    holder.ll_kiss2_do.setVisibility(View.GONE);
                    holder.tv_kiss_state2.setVisibility(View.VISIBLE);
                    holder.tv_kiss_state2.setText("您拒绝了对方的申请");
                }
            } else if (msgmode == 2700) {
                //是我请客消息
                holder.ll2.setVisibility(View.GONE);
                holder.ll_its_my_treat.setVisibility(View.VISIBLE);

                holder.iv_its_my_treat.setImageBitmap(ImageUtils.decodeSampledBitmapFromResource(context.getResources(), R.drawable.ic_my_treat, Define.widthPixels, 0));
                holder.tv_its_my_treat.setText(String.format("我请客,%s", cur.getShopname()));

            }
        }
        return convertView;
    }

    /**
     * Caches a row's child views plus the position it currently shows; listeners read that
     * position to fetch their ChatModel at event time.
     */
    private static class ViewHolder {
        private TextView tv_time;

        private TextView tv_kiss_state2;
        private TextView tv_kiss_state1;

        private TextView tv_kiss_jieshou;
        private TextView tv_kiss_jujue;
        private TextView tv_suipian;
        private TextView tv_kiss_only_yongbao;

        private TextView tv_kiss_text2_context1;
        private TextView tv_kiss_text2_context2;
        private TextView tv_kiss_text2_context3;

        private TextView tv_kiss_text1_context1;
        private TextView tv_kiss_text1_context2;
        private TextView tv_kiss_text1_context3;

        private TextView tv_its_my_treat;
        private CustomImageView iv_head1;
        private CustomImageView iv_head2;
        private TextView tv_body1;
        private TextView tv_body2;
        private RelativeLayout ll1;
        private RelativeLayout ll2;

        private CustomImageView iv_pic1;
        private CustomImageView iv_pic2;
        private ImageView iv_kiss_grap;
        private ImageView iv_fail;
        private LinearLayout ll_kiss_top1;
        private LinearLayout ll_kiss1;
        private ImageView iv_kiss1;
        private LinearLayout ll_kiss_top2;
        private LinearLayout ll_kiss2;
        private LinearLayout ll_kiss2_do;
        private ImageView iv_kiss2;

        private LinearLayout ll_its_my_treat;
        private ImageView iv_its_my_treat;

        private ProgressBar pb1;
        /**
         * Overwritten on each bind; after removals it can point past the end of list, which is why
         * every reader checks it against list.size() first.
         */
        private int position;

    }

    /**
     * Action codes handed to onMyClickListener to say which child view was tapped.
     */
    private static final int CLICL_MY_HEAD = 1;
    private static final int CLICL_FRIEND_HEAD = 2;
    private static final int CLICL_MY_TEXT = 3;
    private static final int CLICL_FRIEND_TEXT = 4;
    private static final int CLICL_MY_PICTURE = 5;
    private static final int CLICL_FRIEND_PICTURE = 6;
    private static final int CLICL_KISS_JIESHOU = 7;
    private static final int CLICL_KISS_JUJUE = 8;
    private static final int CLICL_KISS_ONLY_YONGBAO = 9;
    private static final int CLICL_KISS_ALL = 10;
    private static final int CLICL_SUI_PIAN = 11;


    //====可变通知处理=====
    private class onMyChatMessageChangedListner implements onChatMessageChangedListner {
        /**
         * One instance per inflated view; it keeps the view to reach its ViewHolder, and through
         * holder.position the message the view currently shows.
         */
        private View convertView;

        public onMyChatMessageChangedListner(View convertView) {
            this.convertView = convertView;
        }

        /**
         * Returns 1 only when this view currently shows the message with msgid and msgmode is one
         * handled here, otherwise 0; view changes are posted to handler instead of being made on
         * the calling thread.
         */
        @Override
        public int doMessageChanged(String msgid, int msgmode, int sendState, int qiuState) {
            int returnstate = 0;

            final ViewHolder holder = (ViewHolder) convertView.getTag();

            // Skips views whose recorded position no longer exists after the list shrank.
            if (holder.position < list.size()) {

                final ChatModel cur = list.get(holder.position);

                final int fromtype = cur.getFromtype();
                String curmisgid = cur.getMsgid();

                if (msgid.equals(curmisgid)) {
                    // For the base modes only the send indicators change, repeating getView's
                    // sendState rules without rebinding the row.
                    if (msgmode == 2000 || msgmode == 2300 || msgmode == 2400 || msgmode == 2500 || msgmode == 2600 || msgmode == 2700) {

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (sendState == 0) {
                                    holder.pb1.setVisibility(View.VISIBLE);
                                    holder.iv_fail.setVisibility(View.GONE);
                                } else if (sendState == 1) {
                                    holder.pb1.setVisibility(View.GONE);
                                    holder.iv_fail.setVisibility(View.GONE);
                                } else if (sendState == 2) {
                                    holder.pb1.setVisibility(View.GONE);
                                    holder.iv_fail.setVisibility(View.VISIBLE);
                                }
                            }
                        });

                        returnstate = 1;
                    } else if (msgmode == 2310 || msgmode == 2410 || msgmode == 2510 || msgmode == 2610) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (fromtype == 2) {

                                    // On the friend side, qiuState 0 shows the error text and one
                                    // second later brings the reply buttons back and hides the
                                    // text so the user can try again; the text view was already
                                    // made visible by the click that sent the reply.
                                    if (qiuState == 0) {
                                        holder.tv_kiss_state2.setText("网络异常，请重试");

                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                holder.ll_kiss2_do.setVisibility(View.VISIBLE);
                                                holder.tv_kiss_state2.setVisibility(View.GONE);
                                            }
                                        }, 1000);
                                    } else if (qiuState == 1) {
                                        holder.tv_kiss_state2.setText("您接受了对方的申请");
                                    } else if (qiuState == -1) {
                                        holder.tv_kiss_state2.setText("您拒绝了对方的申请");
                                    } else if (qiuState == 2) {
                                        holder.tv_kiss_state2.setText("您只接受拥抱");
                                    }
                                } else if (fromtype == 1) {
                                    if (qiuState == 1) {
                                        holder.tv_kiss_state1.setText("对方接受了您的申请");
                                    } else if (qiuState == -1) {
                                        holder.tv_kiss_state1.setText("对方拒绝了您的申请");

                                        // tv_suipian appears on refusal only for 2310 and 2410,
                                        // matching getView, which shows it for refused 2300 and
                                        // 2400.
                                        if(msgmode==2310||msgmode==2410){
                                            holder.tv_suipian.setVisibility(View.VISIBLE);
                                        }


                                    } else if (qiuState == 2) {
                                        holder.tv_kiss_state1.setText("对方只接受拥抱");
                                    }
                                }
                            }
                        });
                        returnstate = 1;
                    }
                }
            }
            return returnstate;
        }
    }


    //===========监听==================
    private class onMyClickListener implements View.OnClickListener {
        private View convertView;
        /**
         * One of the CLICL_ codes, fixed when the listener is built; the message itself is looked
         * up at click time.
         */
        private int index;

        /**
         * Fetches the message this view currently shows and dispatches on index. The
         * overridePendingTransition calls cast context to Activity, so this adapter must be built
         * with an Activity context.
         */
        @Override
        public void onClick(View v) {

            ViewHolder holder = (ViewHolder) convertView.getTag();

            if (holder.position < list.size()) {
                final ChatModel cur = list.get(holder.position);
                int msgmode = cur.getMsgmode();
                if (index == CLICL_MY_HEAD) {
                    {
                        Intent intent = new Intent(context, MyInfoActivity.class);
                        context.startActivity(intent);
                        ((Activity) context).overridePendingTransition(R.anim.activity_start_enter_animation, R.anim.activity_start_exit_animation);
                    }
                } else if (index == CLICL_FRIEND_HEAD) {
                    {
                        Intent intent = new Intent(context, FriendActivity.class);
                        intent.putExtra("Friend_Memberid", cur.getFriendMemberId());
                        context.startActivity(intent);
                        ((Activity) context).overridePendingTransition(R.anim.activity_start_enter_animation, R.anim.activity_start_exit_animation);
                    }
                } else if (index == CLICL_FRIEND_PICTURE || index == CLICL_MY_PICTURE) {
                    {
                        PhotoShowModel item = new PhotoShowModel();
                        // Own pictures open from the local path with fromType 0, or stop with a
                        // toast when the file is gone; friend pictures open the full server name,
                        // without the S variant used in the list, with fromType 1.
                        if (index == CLICL_MY_PICTURE) {
                            String filepath = cur.getFilepath();
                            File file = new File(filepath);
                            if (!file.exists()) {
                                Utils.toast(context, "查看的图片已经不存在");
                                return;
                            }
                            item.setFilename(filepath);
                            item.setFromType(0);
                        } else if (index == CLICL_FRIEND_PICTURE) {
                            item.setFilename("http://chatphoto.example:50580/" + cur.getStreamfile());
                            item.setFromType(1);
                        }
                        startPhotoShow(item);
                    }
                } else if (index == CLICL_MY_TEXT) {
                    {
                        // Only failed messages (sendState 2) react to this tap.
                        if (cur.getSendState() == 2) {
                            ShowReSendDialog(cur);
                        }
                    }
                } else if (index == CLICL_KISS_JIESHOU) {

                    // The reply buttons switch at once to an in-progress text; the final text
                    // arrives later through doMessageChanged, or the buttons return after a
                    // network error.
                    holder.tv_kiss_state2.setVisibility(View.VISIBLE);
                    holder.ll_kiss2_do.setVisibility(View.GONE);
                    holder.tv_kiss_state2.setText("操作中...");


                    // Accepting 2300 or 2400 queues a reply directly, while 2500 and 2600 hand the
                    // model to the owner with what 5 instead; other modes only show the
                    // in-progress text.
                    if (msgmode == 2300 || msgmode == 2400) {
                        doClickKiss(cur, 1);
                    } else if (msgmode == 2500 || msgmode == 2600) {
                        Message message = handler.obtainMessage();
                        message.what = 5;
                        message.obj = cur;
                        handler.sendMessage(message);
                    }
                } else if (index == CLICL_KISS_JUJUE) {

                    holder.tv_kiss_state2.setVisibility(View.VISIBLE);
                    holder.ll_kiss2_do.setVisibility(View.GONE);
                    holder.tv_kiss_state2.setText("操作中...");

                    // Refuse and tv_kiss_only_yongbao always queue a reply, with answer -1 and 2
                    // respectively, whatever the msgmode.
                    doClickKiss(cur, -1);
                } else if (index == CLICL_KISS_ONLY_YONGBAO) {

                    holder.tv_kiss_state2.setVisibility(View.VISIBLE);
                    holder.ll_kiss2_do.setVisibility(View.GONE);
                    holder.tv_kiss_state2.setText("操作中...");

                    doClickKiss(cur, 2);
                } else if (index == CLICL_KISS_ALL) {
                    // For msgmode 2000, friend rows open the map as "shop" with the message's
                    // coordinates, and own rows as "my" with no coordinates.
                    if (cur.getMsgmode() == 2000) {

                        Intent intent = new Intent();
                        intent.setClass(context, ShopMapActivity.class);

                        if (cur.getFromtype() == 2) {
                            intent.putExtra("index", "shop");
                            intent.putExtra("Map_Latitude", cur.getLat());
                            intent.putExtra("Map_Longitude", cur.getLng());
                        } else if (cur.getFromtype() == 1) {
                            intent.putExtra("index", "my");
                        }
                        context.startActivity(intent);
                        ((Activity) context).overridePendingTransition(R.anim.activity_start_enter_animation, R.anim.activity_start_exit_animation);
                    } else if (cur.getMsgmode() == 2300) {
                        // For 2300, friend rows start VideoSurfaceActivity with playIndex 1 on
                        // answer 1 and 0 on answer 2, and own rows also use playIndex 1 on answer
                        // -1; a pending request (answer 0) starts nothing.
                        if (cur.getFromtype() == 2) {
                            Intent curintent = new Intent();
                            curintent.setClass(context, VideoSurfaceActivity.class);

                            if (cur.getAnswer() == 1) {
                                curintent.putExtra("playIndex", 1);
                                context.startActivity(curintent);
                            } else if (cur.getAnswer() == 2) {
                                curintent.putExtra("playIndex", 0);
                                context.startActivity(curintent);
                            }
                        } else if (cur.getFromtype() == 1) {
                            Intent curintent = new Intent();
                            curintent.setClass(context, VideoSurfaceActivity.class);

                            if (cur.getAnswer() == 1 || cur.getAnswer() == -1) {
                                curintent.putExtra("playIndex", 1);
                                context.startActivity(curintent);
                            } else if (cur.getAnswer() == 2) {
                                curintent.putExtra("playIndex", 0);
                                context.startActivity(curintent);
                            }
                        }
                    } else if (cur.getMsgmode() == 2400) {
                        // For 2400, friend rows play index 0 only after answer 1, while own rows
                        // play it for every answer.
                        if (cur.getFromtype() == 2) {
                            if (cur.getAnswer() == 1) {
                                Intent curintent = new Intent();
                                curintent.setClass(context, VideoSurfaceActivity.class);
                                curintent.putExtra("playIndex", 0);
                                context.startActivity(curintent);
                            }
                        } else if (cur.getFromtype() == 1) {
                            Intent curintent = new Intent();
                            curintent.setClass(context, VideoSurfaceActivity.class);
                            curintent.putExtra("playIndex", 0);
                            context.startActivity(curintent);
                        }
                    }
                } else if(index==CLICL_SUI_PIAN){

                    // No message object is attached, so the owner only learns that tv_suipian was
                    // tapped.
                    Message message = handler.obtainMessage();
                    message.what = 6;
                    handler.sendMessage(message);
                }
            }
        }

        public onMyClickListener(View convertView, int index) {
            this.convertView = convertView;
            this.index = index;
        }
    }

    /**
     * Both actions remove the model from the list and refresh the view before the handler gets it,
     * with what 1 for the resend button and what 4 for delete; cancel does nothing.
     */
    private void ShowReSendDialog(final ChatModel cur) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("需要重新发送吗？");
        builder.setTitle("提示");

        builder.setPositiveButton("重新发送", new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                list.remove(cur);
                notifyDataSetChanged();
                Message message = handler.obtainMessage();
                message.what = 1;
                message.obj = cur;
                handler.sendMessage(message);
            }
        });

        builder.setNegativeButton("取消", null);
        builder.setNeutralButton("删除", new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                list.remove(cur);
                notifyDataSetChanged();
                Message message = handler.obtainMessage();
                message.what = 4;
                message.obj = cur;
                handler.sendMessage(message);
            }

        });

        builder.create().show();
    }

    /**
     * Held per inflated view like the click listener, so it resolves the message through
     * holder.position when the press happens.
     */
    private class onMyLongClickListener implements View.OnLongClickListener {
        private View convertView;

        public onMyLongClickListener(View convertView) {
            this.convertView = convertView;
        }

        @Override
        public boolean onLongClick(View v) {
            // Returns false when the position is stale or the message failed to send, leaving the
            // long press unconsumed; failed messages are handled by the tap instead.
            boolean returnState = false;
            ViewHolder holder = (ViewHolder) convertView.getTag();
            if (holder.position < list.size()) {
                final ChatModel cur = list.get(holder.position);
                if (cur.getSendState() != 2) {
                    ShowDoDialog(cur);
                    returnState = true;
                }
            }

            return returnState;
        }
    }

    /**
     * Offers delete, copy and cancel for a message that did not fail to send.
     */
    private void ShowDoDialog(final ChatModel cur) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("请选择操作");
        builder.setTitle("提示");

        builder.setPositiveButton("删除", new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // The row leaves the list first and the ORMLite chat table afterwards, matched by
                // msgid; an SQLException is only printed, so the row can disappear from the screen
                // while still stored.
                list.remove(cur);
                notifyDataSetChanged();

                try {
                    Dao<ChatModel, String> dao = DataHelper.getHelper(context).getChatListDao();
                    DeleteBuilder<ChatModel, String> deleteBuilder = dao.deleteBuilder();
                    deleteBuilder.where().eq("msgid", cur.getMsgid());
                    deleteBuilder.delete();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        });


        // Copies the model's message text to the system clipboard as a plain-text clip labelled
        // message, then confirms with a toast.
        builder.setNeutralButton("复制", new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ClipboardManager clipboard = (ClipboardManager) context
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("message", cur.getMessage());
                clipboard.setPrimaryClip(clip);


                Utils.toast(context, "复制成功");
            }

        });

        builder.setNegativeButton("取消", null);

        builder.create().show();
    }

    /**
     * Replaces the contents of the shared static Define.photoShowLists with this single item, so
     * PhotoShowActivity opens on it at index 0; whatever the list held before is lost.
     */
    private void startPhotoShow(PhotoShowModel item) {
        Define.photoShowLists.clear();
        Define.photoShowLists.add(item);
        Intent intent = new Intent(context, PhotoShowActivity.class);
        intent.putExtra(PhotoShowActivity.CURRENT_INDEX, 0);
        context.startActivity(intent);
    }

    /**
     * Builds a reply from a deep copy of the request: a fresh UUID msgid, the request's msgid as
     * originalmsgid, the request mode plus 10 and the chosen answer, then queues it on
     * UDPClientBase. E.g. accepting a 2300 message with id A yields a new id, originalmsgid A,
     * msgmode 2310 and answer 1.
     */
    private void doClickKiss(ChatModel cur, int answer) {
        ChatModel item = null;
        try {
            item = (ChatModel) cur.deepCopy();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // If deepCopy throws, a blank ChatModel is used, so only the fields set below are filled
        // in.
        if (item == null) {
            item = new ChatModel();
        }

        item.setMsgid(Utils.getUUID());
        item.setOriginalmsgid(cur.getMsgid());
        // A request whose mode is none of the four listed keeps the copied msgmode.
        if (cur.getMsgmode() == 2300) {
            item.setMsgmode(2310);
        } else if (cur.getMsgmode() == 2400) {
            item.setMsgmode(2410);
        } else if (cur.getMsgmode() == 2500) {
            item.setMsgmode(2510);
        } else if (cur.getMsgmode() == 2600) {
            item.setMsgmode(2610);
        }
        item.setAnswer(answer);


        // Queueing errors are only printed; the row keeps its in-progress text until another
        // update reaches it.
        try {
            UDPClientBase.getInstance(context).addMsgToSendList(item);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
