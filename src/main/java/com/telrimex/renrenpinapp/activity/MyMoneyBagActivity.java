/*
 * Wallet screen showing the balance, a three-item menu and a wave animation. The balance is drawn
 * from the cached Define.member in onResume and refreshed by GetAccount, which writes the server
 * value back into Define.member and the member table. A worker thread bumps curIndex every 15 ms
 * and posts each step to the main thread, which passes it to the wave view until it exceeds 70 and
 * then clears RUN. The third menu label depends on haspaypassword, and doComplete(2), reachable
 * through the static listner, relabels it.
 */
package com.telrimex.renrenpinapp.activity;

import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.telrimex.renrenpinapp.R;
import com.telrimex.renrenpinapp.adapter.MyShowAdapter;
import com.telrimex.renrenpinapp.base.BaseActivity;
import com.telrimex.renrenpinapp.base.MyTextHttpResponseHandler;
import com.telrimex.renrenpinapp.db.DataHelper;
import com.telrimex.renrenpinapp.define.Define;
import com.telrimex.renrenpinapp.lister.onDoCompleteListner;
import com.telrimex.renrenpinapp.model.DataState;
import com.telrimex.renrenpinapp.model.Member;
import com.telrimex.renrenpinapp.model.MyShowList;
import com.telrimex.renrenpinapp.net.NetMethodName;
import com.telrimex.renrenpinapp.utils.Utils;
import com.telrimex.renrenpinapp.waveview.WaveView;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;

/**
 * 我的钱包
 */
public class MyMoneyBagActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener, onDoCompleteListner
{
	/**
	 * Points at the live screen from IniLister until onDestroy, so a holder of the reference can
	 * call doComplete.
	 */
	public static onDoCompleteListner listner = null;
	private ListView lv_more;
	private AppCompatTextView tv_money;
	private WaveView wv;
	private Handler handler;
	private Thread thread;
	private int curIndex = 0;
	private Boolean RUN = false;
	private ImageView iv_left;

	private AppCompatTextView tv_right;
	// 数据
	private MyShowAdapter adapter;
	/**
	 * Order matters: onItemClick treats positions 0, 1 and 2 as these three entries.
	 */
	private static final int[] name =
	{ R.string.money_bag_chaxun, R.string.money_bag_tixian, R.string.money_bag_pay_pass
	};

	private ArrayList<MyShowList> list;
	// 余额格式化
	private static final String moneyFormatString = "%1$.2f";
	private int haspaypassword = 0;

	@Override
	protected void thisFinish()
	{
		finish();
		overridePendingTransition(R.anim.activity_finish_enter_animation,
				R.anim.activity_finish_exit_animation);

	}

	@Override
	protected Object getContentViewId()
	{
		// Loads the member when it is not in memory; the next line still needs Define.member to be
		// non-null afterwards.
		if (Define.member == null)
		{
			Define.getCurMember(this);
		}
		haspaypassword = Define.member.getHaspaypassword();
		return R.layout.activity_my_money_bag;
	}

	@Override
	protected void IniView()
	{
		lv_more = (ListView) findViewById(R.id.lv_more);
		tv_money = (AppCompatTextView) findViewById(R.id.tv_money);
		wv = (WaveView) findViewById(R.id.wave_view);
		iv_left = (ImageView) findViewById(R.id.iv_left);
		tv_right = (AppCompatTextView) findViewById(R.id.tv_right);

	}

	@Override
	protected void IniLister()
	{
		listner = this;
		lv_more.setOnItemClickListener(this);
		iv_left.setOnClickListener(this);
		tv_right.setOnClickListener(this);
	}

	@Override
	protected void IniData()
	{
		list = new ArrayList<MyShowList>();
		for (int i = 0; i < name.length; i++)
		{
			MyShowList item = new MyShowList();
			String nameString = getResources().getString(name[i]);

			// Value 1 prefixes the label with "修改" and value 0 with "设置"; any other value leaves
			// the bare label.
			if (i == 2)
			{
				if (haspaypassword == 1)
				{
					nameString = "修改" + nameString;
				}
				else if (haspaypassword == 0)
				{
					nameString = "设置" + nameString;
				}
			}
			item.setName(nameString);
			list.add(item);
		}
		adapter = new MyShowAdapter(this, list);
		lv_more.setAdapter(adapter);
		handler = new Handler();
		RUN = true;
		thread = new Thread(new Runnable() {

			@Override
			public void run()
			{
				// Each pass sleeps 15 ms, so progress goes 1 to 70 in roughly a second before the
				// posted check stops the loop.
				while (RUN)
				{
					try
					{
						Thread.sleep(15);
					} catch (InterruptedException e)
					{
						e.printStackTrace();
					}
					curIndex++;
					handler.post(new Runnable() {

						@Override
						public void run()
						{
							if (curIndex > 70)
							{
								RUN = false;
							}
							else
							{
								wv.setProgress(curIndex);
							}
						}
					});
				}
			}
		});
		thread.start();
		GetAccount();
	}

	@Override
	protected void onResume()
	{
		if (Define.member != null)
		{
			// Float.valueOf throws on null or non-numeric text, so the stored balance must be
			// numeric.
			tv_money.setText(String.format(moneyFormatString,
					Float.valueOf(Define.member.getAccountbalance())));
		}
		super.onResume();
	}

	@Override
	protected void onDestroy()
	{
		// Clearing RUN ends the worker loop after its current pass, and clearing listner drops the
		// static reference to this screen.
		RUN = false;
		thread = null;
		listner = null;
		super.onDestroy();
	}

	private void GetAccount()
	{
		HashMap<String, String> params = new HashMap<String, String>();
		HttpGet(null, false, DataState.class,
				NetMethodName.MEMBER_GETACCOUNTBALANCE, params,
				new MyTextHttpResponseHandler<DataState>(this) {

					@Override
					protected void toOnSuccess(int statusCode,
							Header[] headers, String responseString,
							DataState data)
					{
						// The balance is shown, saved into the shared member and persisted, so
						// onResume on later screens shows the new value.
						String balance = data.getAccountbalance();
						tv_money.setText(String.format(moneyFormatString,
								Float.valueOf(balance)));
						Define.member.setAccountbalance(balance);
						// 写入数据库
						try
						{
							Dao<Member, String> dao = DataHelper.getHelper(
									MyMoneyBagActivity.this).getMemberDao();
							dao.createOrUpdate(Define.member);
						} catch (SQLException e)
						{
							e.printStackTrace();
						}
					}

					@Override
					protected void toOnFailure(int statusCode,
							Header[] headers, String responseString,
							Throwable throwable)
					{
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		if (position == 0)
		{
			Intent startIntent = new Intent();
			startIntent.setClass(this, MyMoneyBagRecharge.class);
			startActivity(startIntent);
			overridePendingTransition(R.anim.activity_start_enter_animation,
					R.anim.activity_start_exit_animation);
		}
		else if (position == 1)
		{
			Utils.toast(this, "此功能暂时不开放");
		}
		else if (position == 2)
		{
			Intent startIntent = new Intent();
			startIntent.setClass(this, MyMoneyBagPayPass.class);
			startActivity(startIntent);
			overridePendingTransition(R.anim.activity_start_enter_animation,
					R.anim.activity_start_exit_animation);
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.iv_left:
			thisFinish();
			break;
		case R.id.tv_right:
			Intent startIntent = new Intent(MyMoneyBagActivity.this,
					MyPayBillActivity.class);
			startActivity(startIntent);
			overridePendingTransition(R.anim.activity_start_enter_animation,
					R.anim.activity_start_exit_animation);
			break;
		default:
			break;
		}
	}

	@Override
	public void doComplete(int comType)
	{
		switch (comType)
		{
		case 0:
			break;
		case 1:
			break;
		// Case 2 switches the third label to its "修改" form once a pay password exists and
		// refreshes the list.
		case 2:
			// 支付密码已设置，第三项改为“修改”
			String nameString = getResources().getString(name[2]);
			nameString = "修改" + nameString;
			list.get(2).setName(nameString);
			adapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}
}
