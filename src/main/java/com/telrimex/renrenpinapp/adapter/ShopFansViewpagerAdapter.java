/*
 * Shows a shop's fans of one sex as swipeable pages of a grid, and each page fetches its own slice
 * of members from the server. getCount splits the total head count into pages of QueryPageSize.
 * instantiateItem inflates a grid for one page and binds an initially empty list to a
 * ShopFansGridAdapter. It then requests that page asynchronously and fills the shared list when
 * the response arrives. The type field picks both the Sex request parameter and which dataset of
 * the response is parsed. Tapping a member opens either the current user's own info screen or a
 * friend screen.
 */
package com.telrimex.renrenpinapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.alibaba.fastjson.JSON;
import com.telrimex.renrenpinapp.R;
import com.telrimex.renrenpinapp.activity.FriendActivity;
import com.telrimex.renrenpinapp.activity.MyInfoActivity;
import com.telrimex.renrenpinapp.base.MyTextHttpResponseHandler;
import com.telrimex.renrenpinapp.define.Define;
import com.telrimex.renrenpinapp.model.DataState;
import com.telrimex.renrenpinapp.model.FansList;
import com.telrimex.renrenpinapp.net.AppHttpClient;
import com.telrimex.renrenpinapp.net.NetMethodName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

public class ShopFansViewpagerAdapter extends PagerAdapter {
	private Context context;
	/**
	 * Total number of fans, used only to work out how many pages exist.
	 */
	private int peopleSum = 0;//总人数
	private int type = 0;//男还是女 0：女 1：男
	private String shopid = "";
	/**
	 * The same value is sent as the page size and used in getCount, so both always agree on how
	 * many members fill one page.
	 */
	private int QueryPageSize = 8;
	
	public ShopFansViewpagerAdapter(Context context, int peopleSum,int type,String shopid) {
		this.context = context;
		this.peopleSum = peopleSum;
		this.type = type;
		this.shopid = shopid;
	}

	@Override
	public int getCount() {
		// Ceiling division: 17 people gives 17 / 8 = 2 with remainder 1, so 3 pages; 16 gives
		// exactly 2; 0 gives 0 pages.
		return peopleSum % QueryPageSize == 0 ? peopleSum / QueryPageSize:peopleSum / QueryPageSize + 1;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as the key, so identity comparison is
		// enough.
		return view == object;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public Object instantiateItem(View container,final int position) {
		// Inflated without a parent; the view is added to the pager only after the request has
		// been sent.
		View convertView = LayoutInflater.from(context).inflate(R.layout.layout_shop_fans_gridview, null);
		GridView gv_show = (GridView)convertView.findViewById(R.id.gv_show);
				
		// This list is shared by the grid adapter, the click listener and the response handler. It
		// starts empty and grows only when the request succeeds.
		final List<FansList> list = new ArrayList<FansList>();
		final ShopFansGridAdapter adapter = new ShopFansGridAdapter(context, list);
		
		gv_show.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Here position is the grid cell index, which shadows the page position of the
                // enclosing method.
                FansList cur = list.get(position);
                String memberid = cur.getMemberid();

                Intent intent = new Intent();
                // Opens the user's own profile only when someone is logged in and the tapped
                // member id matches the current member id. Anyone else gets the friend screen with
                // their id passed as Friend_Memberid.
                if (Define.isLogined && Define.member != null && (memberid.equals(Define.getCurMemberId(context)))) {
                    intent.setClass(context, MyInfoActivity.class);
                } else {
                    intent.setClass(context, FriendActivity.class);
                    intent.putExtra("Friend_Memberid", cur.getMemberid());
                }
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(R.anim.activity_start_enter_animation, R.anim.activity_start_exit_animation);

            }
        });
        
		gv_show.setAdapter(adapter);
		
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("ShopID", shopid);
		urlParams.put("Sex", String.valueOf(type));
		urlParams.put("QueryPageSize", String.valueOf(QueryPageSize));
		// PageIndex is 1-based, so pager position 0 requests page 1 and position 2 requests page
		// 3.
		urlParams.put("PageIndex", String.valueOf(position + 1));
		MyTextHttpResponseHandler<DataState> responseHandler = new MyTextHttpResponseHandler<DataState>(context) {
			
			@Override
			protected void toOnSuccess(int statusCode, Header[] headers,String responseString, DataState data) {
				List<FansList> values = null;
				try {
					// Type 0 parses the women dataset and type 1 the men dataset. Any other value,
					// or a parse exception, leaves values null and the grid stays empty.
					if(type == 0){
						values = JSON.parseArray(data.getWomendataset(), FansList.class);
					}else if(type == 1){
						values = JSON.parseArray(data.getMemdataset(), FansList.class);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				if(values != null){
					list.addAll(values);
					adapter.notifyDataSetChanged();
				}
			}

			// On failure the page stays empty and there is no retry; any error toast comes from
			// the handler configured below.
			@Override
			protected void toOnFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {
				
			}
		};
		responseHandler.setShowErrorToast(true);//设置显示错误绑定统一的错误提示框
		responseHandler.setClassType(DataState.class);
		// The request is sent each time the page is instantiated, so a page that is destroyed and
		// later recreated fetches its data again.
		AppHttpClient.getInstance(context).get(NetMethodName.MEMBER_GETCOMPANYPLUSMEMBERLIST,urlParams,responseHandler);
		
		((ViewPager) container).addView(convertView);
		return convertView;
	}
}
