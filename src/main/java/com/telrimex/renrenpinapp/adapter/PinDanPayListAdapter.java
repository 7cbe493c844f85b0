/*
 * Lists PayList entries in one of two modes chosen by the index string. Mode "0" shows pending
 * orders with a price, a ten-minute payment countdown and three clickable areas. Mode "1" shows
 * finished records with a remark and the pay time. Clicks become Messages on the supplied Handler,
 * with arg1 as the click kind and obj as the PayList. Each row inflated in mode "0" also registers
 * a listener in PinDanListFragment.listners, so the fragment can call doComplete to redraw the
 * countdown without rebinding. Click and timer listeners belong to the view, not to a position, so
 * they look up the current item through holder.position.
 */
package com.telrimex.renrenpinapp.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrimex.renrenpinapp.R;
import com.telrimex.renrenpinapp.fragment.PinDanListFragment;
import com.telrimex.renrenpinapp.library.CustomImageView;
import com.telrimex.renrenpinapp.lister.onDoCompleteListner;
import com.telrimex.renrenpinapp.model.PayList;
import com.telrimex.renrenpinapp.utils.DateUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class PinDanPayListAdapter extends BaseAdapter {

	private LayoutInflater layoutinf;

	private ArrayList<PayList> list;
	private Context context;
	/**
	 * Binding mode: "0" for pending orders with countdown and buttons, "1" for finished records.
	 * getView, onClick and doComplete each branch on it.
	 */
	private String index = "0";
	private DisplayImageOptions options;
	/**
	 * Sent as Message.arg1, so the handler tells the clicked area apart by these values 1, 2 and
	 * 3.
	 */
	private static final int CLICK_MAIN = 1;
	private static final int CLICK_CANCEL = 2;
	private static final int CLICK_DO = 3;
	private Handler handler;

	public PinDanPayListAdapter(Context context, ArrayList<PayList> list,
			String index, Handler handler) {
		layoutinf = LayoutInflater.from(context);
		this.list = list;
		this.context = context;
		this.index = index;
		this.handler = handler;
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_head)
				.showImageForEmptyUri(R.drawable.ic_head)
				.showImageOnFail(R.drawable.ic_head).cacheInMemory(true)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	private int menuIndex = -1;

	public int getMenuIndex() {
		return menuIndex;
	}

	public void setMenuIndex(int menuIndex) {
		this.menuIndex = menuIndex;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		PayList cur = list.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			// Only mode "0" inflates the money field, the buttons and the hint. Mode "1" rows
			// leave those holder fields null, and the binding below touches them only in mode "0".
			if ("0".equals(index)) {
				convertView = layoutinf.inflate(
						R.layout.item_pindan_pay_list, null);
				holder.iv_head = (CustomImageView) convertView
						.findViewById(R.id.iv_head);
				holder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.tv_jiudian = (TextView) convertView
						.findViewById(R.id.tv_jiudian);
				holder.tv_time = (TextView) convertView
						.findViewById(R.id.tv_time);
				holder.tv_money = (TextView) convertView
						.findViewById(R.id.tv_money);
				holder.ll_main = (LinearLayout) convertView
						.findViewById(R.id.ll_main);
				holder.tv_cancel = (TextView) convertView
						.findViewById(R.id.tv_cancel);
				holder.tv_do = (TextView) convertView.findViewById(R.id.tv_do);
				holder.tv_tig = (TextView) convertView.findViewById(R.id.tv_tig);
				holder.ll_main.setOnClickListener(new onMyClickListener(
						convertView, CLICK_MAIN));
				holder.tv_cancel.setOnClickListener(new onMyClickListener(
						convertView, CLICK_CANCEL));
				holder.tv_do.setOnClickListener(new onMyClickListener(
						convertView, CLICK_DO));
				// One listener is added per inflation. A recycled view already has its listener
				// and adds no second one.
				PinDanListFragment.listners.add(new onMyCompleteListner(
						convertView));
			} else if ("1".equals(index)) {
				convertView = layoutinf.inflate(
						R.layout.item_pindan_pay_list2, null);
				holder.iv_head = (CustomImageView) convertView
						.findViewById(R.id.iv_head);
				holder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.tv_jiudian = (TextView) convertView
						.findViewById(R.id.tv_jiudian);
				holder.tv_time = (TextView) convertView
						.findViewById(R.id.tv_time);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Must be updated on every bind. Listeners created for a recycled view would otherwise
		// resolve to the item the view showed before.
		holder.position = position;
		String logo = cur.getObjectlogo();
		// A null or empty logo sets ic_head directly, with no load request. This also clears the
		// image a recycled row showed before.
		if (!TextUtils.isEmpty(logo)) {
			ImageLoader.getInstance().displayImage(
					"http://img-b.example:50580/" + cur.getObjectlogo(),
					holder.iv_head, options);
		} else {
			holder.iv_head.setImageResource(R.drawable.ic_head);
		}

		holder.tv_name.setText(cur.getObjectname());

		if ("1".equals(index)) {
			holder.tv_jiudian.setText(cur.getRemark());
			holder.tv_time.setText(DateUtils.FormatDateTime(cur.getPaytime(),
					"yyyy-MM-dd HH:mm:ss"));
		} else if ("0".equals(index)) {
			holder.tv_jiudian.setText(cur.getShopname());

			String value = cur.getPaymoney();
			// Only the exact string "0" counts as free. "0.00" would be shown as ￥0.00 with the
			// price background.
			if ("0".equals(value)) {
				holder.tv_money.setText("免费");
				holder.tv_money.setBackgroundResource(R.drawable.ic_doudou);
			} else {
				holder.tv_money.setText("￥" + value);
				holder.tv_money.setBackgroundResource(R.drawable.ic_jiage);
			}
			RushTime(holder, cur);
		}

		return convertView;
	}

	/**
	 * 预消费时间倒计时
	 * 
	 * @param holder
	 * @param cur
	 */
	private void RushTime(ViewHolder holder, PayList cur) {
		// createtime must hold decimal epoch seconds; Long.valueOf throws NumberFormatException on
		// null or non-numeric text. Example: created at 1,000,000, now 1,000,150, elapsed 150,
		// remaining 450 seconds, shown as "07:30".
		String createtime = cur.getCreatetime();
		long curtime = System.currentTimeMillis() / 1000;
		long createSeconds = Long.valueOf(createtime);
		long elapsedSeconds = curtime - createSeconds;
		long remainingSeconds = 600L - elapsedSeconds;
		String result = null;
		// Exactly zero remaining still takes this branch and shows "00:00" with the hint and the
		// pay button. One second later the timeout branch applies.
		if (remainingSeconds >= 0) {
			long remainingMillis = remainingSeconds * 1000;
			Calendar calendar = Calendar.getInstance();
			// The window is at most 600 seconds, so the value always fits the mm:ss pattern, from
			// 10:00 down to 00:00.
			calendar.setTimeInMillis(remainingMillis);
			SimpleDateFormat ssf = new SimpleDateFormat("mm:ss");
			// the remaining span, not a clock time of the device's zone
			ssf.setTimeZone(TimeZone.getTimeZone("UTC"));
			result = ssf.format(calendar.getTime());
			holder.tv_time.setText(result);
			holder.tv_tig.setVisibility(View.VISIBLE);
			holder.tv_do.setVisibility(View.VISIBLE);
		} else {
			// The hint is collapsed with GONE, while the pay button turns INVISIBLE and keeps its
			// space in the row layout.
			holder.tv_tig.setVisibility(View.GONE);
			holder.tv_do.setVisibility(View.INVISIBLE);
			holder.tv_time.setText("付款超时");
		}
	}

	private static class ViewHolder {
		private CustomImageView iv_head;
		private TextView tv_name;
		private TextView tv_jiudian;
		private TextView tv_time;
		private TextView tv_money;
		private LinearLayout ll_main;
		private TextView tv_cancel;
		private TextView tv_do;
		private TextView tv_tig;
		private int position;
	}

	private class onMyClickListener implements View.OnClickListener {
		private View convertView;
		private int click_index;

		public onMyClickListener(View convertView, int click_index) {
			this.convertView = convertView;
			this.click_index = click_index;
		}

		@Override
		public void onClick(View v) {
			if ("0".equals(index)) {
				// The row's current item is looked up at click time through the holder, so a
				// recycled row reports the item it shows now. The three branches differ only in
				// arg1, and obtainMessage already targets this handler.
				ViewHolder holder = (ViewHolder) convertView.getTag();
				PayList cur = list.get(holder.position);
				if (click_index == CLICK_MAIN) {
					Message message = handler.obtainMessage();
					message.arg1 = CLICK_MAIN;
					message.obj = cur;
					handler.sendMessage(message);
				} else if (click_index == CLICK_CANCEL) {// 取消消费
					Message message = handler.obtainMessage();
					message.arg1 = CLICK_CANCEL;
					message.obj = cur;
					handler.sendMessage(message);
				} else if (click_index == CLICK_DO) {// 实际消费
					Message message = handler.obtainMessage();
					message.arg1 = CLICK_DO;
					message.obj = cur;
					handler.sendMessage(message);
				}
			}
		}
	}

	private class onMyCompleteListner implements onDoCompleteListner {
		private View convertView;

		public onMyCompleteListner(View convertView) {
			this.convertView = convertView;
		}

		@Override
		public void doComplete(int comType) {
			if ("0".equals(index)) {
				// These checks skip the redraw when the list is empty, or when it has shrunk below
				// the position this view last showed.
				if (getCount() != 0) {
					ViewHolder holder = (ViewHolder) convertView.getTag();
					if (holder.position < list.size()) {
						PayList cur = list.get(holder.position);
						// 刷新时间
						RushTime(holder, cur);
					}
				}
			}
		}
	}
}
