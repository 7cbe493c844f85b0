/*
 * Shows the detail card for one list entry, passed in the intent as a DouDouList along with a
 * string index that selects the layout. With "suipian" the card fills its status tag, and with
 * "zhenfeng" it fills the consumption state and draws the check code as a QR bitmap. The entry's
 * HTML description goes into a WebView. The shop panel is filled first from the ORMLite cache,
 * keyed by member id plus shop id. It is then refreshed from the network, and the response is
 * stored under the same key and redrawn through RushShopInfo. Tapping the shop panel opens
 * ShopActivity for that shop id.
 */
package com.telrimex.renrenpinapp.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.telrimex.renrenpinapp.R;
import com.telrimex.renrenpinapp.base.BaseActivity;
import com.telrimex.renrenpinapp.base.MyTextHttpResponseHandler;
import com.telrimex.renrenpinapp.db.DataHelper;
import com.telrimex.renrenpinapp.define.Define;
import com.telrimex.renrenpinapp.lister.onTitleListner;
import com.telrimex.renrenpinapp.model.DouDouList;
import com.telrimex.renrenpinapp.model.MainShopList;
import com.telrimex.renrenpinapp.net.NetMethodName;
import com.telrimex.renrenpinapp.utils.DateUtils;
import com.telrimex.renrenpinapp.utils.Utils;
import com.telrimex.renrenpinapp.view.ShopView;
import com.telrimex.renrenpinapp.view.SuiPianView;
import com.telrimex.renrenpinapp.view.TitleView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.j256.ormlite.dao.Dao;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.sql.SQLException;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

/**
 * 我的红包中间页
 */
public class MyDouDouInfoActivity extends BaseActivity implements View.OnClickListener
{

	/**
	 * Intent extra keys: INFO carries the serialized DouDouList and INDEX carries the layout
	 * selector.
	 */
	public final static String INFO = "info";
	public final static String INDEX = "index";

	private TitleView viewTitle;// 标题
	private ImageView iv_code;// 二维码
	private ImageView iv_top;// 上架图片
	private WebView wv_shuoming;// 富文本
	private ShopView sv_shop;// 商家
	/**
	 * Overwritten by getStringExtra, which can return null; with null or any other value, neither
	 * branch in IniData runs and only the shared fields are filled.
	 */
	private String index = "0";
	private SuiPianView sp_show;

	/**
	 * Set only from the intent; every later method dereferences it, so the INFO extra must be
	 * present.
	 */
	private DouDouList cur;

	@Override
	protected Object getContentViewId()
	{
		Intent intent = getIntent();
		if (intent != null)
		{
			cur = (DouDouList) intent.getSerializableExtra(INFO);
			index = intent.getStringExtra(INDEX);
		}
		return R.layout.activity_doudou_info;
	}

	@Override
	protected void IniView()
	{
		viewTitle = (TitleView) findViewById(R.id.viewTitle);
		viewTitle.setTitle(R.string.bigroom_hongbao_info);
		sp_show = (SuiPianView) findViewById(R.id.sp_show);
		sv_shop = (ShopView) findViewById(R.id.sv_shop);
		iv_code = (ImageView) findViewById(R.id.iv_code);
		wv_shuoming = (WebView) findViewById(R.id.wv_shuoming);
		iv_top = (ImageView) findViewById(R.id.iv_top);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// The banner height follows screen width at a 1.8 ratio, e.g. 1080 px wide gives 600 px
		// tall.
		lp.height = (int) ((Define.widthPixels / 1.80));
		iv_top.setLayoutParams(lp);
	}

	@Override
	protected void IniLister()
	{
		sv_shop.setOnClickListener(this);
		viewTitle.setListner(new onTitleListner() {

			@Override
			public void LeftClick()
			{
				thisFinish();
			}

			@Override
			public void RightClick()
			{
			}
		});
	}

	@Override
	protected void IniData()
	{
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_head)
				.showImageForEmptyUri(R.drawable.ic_head)
				.showImageOnFail(R.drawable.ic_head).cacheInMemory(true)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		String Promotionpicture = cur.getObjectpicture();
		// An empty picture path skips the load, so the banner keeps whatever the layout shows.
		if (!TextUtils.isEmpty(Promotionpicture))
		{
			ImageLoader
					.getInstance()
					.displayImage(
							"http://photo.company.example:50580/" + Promotionpicture,
							iv_top, options);
		}
		// 头像
		sp_show.setHead(cur.getObjectlogo());
		if ("suipian".equals(index))
		{

			sp_show.setJiuDian(cur.getShopname());
			sp_show.setActionState(cur.getRemark());
			sp_show.setName(cur.getObjectname());
			sp_show.SetShowType("1");
			sp_show.setTime(cur.getCreatetime());

			// Status "0" clears the tag, while "1" and "2" set both tag text and background; any
			// other status leaves the tag as it was.
			if ("0".equals(cur.getStatus()))
			{
				sp_show.setTextTag("");
			}
			else if ("1".equals(cur.getStatus()))
			{
				sp_show.setTextTag("求拼中");
				sp_show.setTagBackground(R.drawable.shape_suipian_top_qiuping_background);
			}
			else if ("2".equals(cur.getStatus()))
			{
				sp_show.setTextTag("出让中");
				sp_show.setTagBackground(R.drawable.shape_suipian_top_churang_background);
			}

		}
		else if ("zhenfeng".equals(index))
		{

			// 消费状态
			sp_show.setXiaoFeiState(cur.getIschecked());
			// 名字
			sp_show.setName(cur.getMixedname());
			sp_show.SetShowType("3");
			sp_show.setJiuDian(cur.getShopname());
			// Formats the creation time with the pattern shown before embedding it in the
			// sentence.
			sp_show.setActionState(String.format("该物品于%s合拼成功", DateUtils
					.FormatDateTime(cur.getCreatetime(), "yyyy-MM-dd HH:mm:ss")));
			// 画二维码
			String code = cur.getCheckcode();
			sp_show.setXiaoFeiMa2(cur.getCheckcode());
			// QR side is two thirds of the screen width, e.g. 1080 px gives 720 px.
			int size = Define.widthPixels * 2 / 3;
			Bitmap qr = null;
			try
			{
				// Returns null for a null code or a format ZXing rejects; a WriterException is
				// only logged, and in either case iv_code is left unchanged.
				qr = encodeAsBitmap(code, size);
			} catch (WriterException e)
			{
				e.printStackTrace();
			}
			if (qr != null)
				iv_code.setImageBitmap(qr);
		}
		wv_shuoming.getSettings().setDefaultTextEncodingName("UTF-8");
		// The base URL gives relative links and images in the HTML content a host to resolve
		// against.
		wv_shuoming.loadDataWithBaseURL("http://www.company.example",
				cur.getObjectcontent(), "text/html", "UTF-8", null);
		// The cached shop shows immediately, and the network call then overwrites it with fresh
		// data.
		getShopInfoFromDB();
		getShopInfoFromNet();
	}

	private void getShopInfoFromDB()
	{
		MainShopList shop = null;
		// The row key is the member id concatenated with the shop id, e.g. "12" + "34" gives
		// "1234"; the network handler writes rows under the same key.
		String uid = Define.getCurMemberId(this) + cur.getShopid();
		try
		{
			Dao<MainShopList, String> dao = DataHelper.getHelper(this)
					.getMainShopListDao();
			shop = dao.queryForId(uid);
		} catch (SQLException e)
		{
			e.printStackTrace();
		}
		RushShopInfo(shop);
	}

	private void getShopInfoFromNet()
	{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("ShopID", cur.getShopid());
		HttpGet("获取商户信息中...", true, MainShopList.class,
				NetMethodName.MEMBER_GETONECOMPNAYPUBINFO, params,
				new MyTextHttpResponseHandler<MainShopList>(this) {

					@Override
					protected void toOnSuccess(int statusCode,
							Header[] headers, String responseString,
							MainShopList data)
					{
						String memberid = Define.getCurMemberId(MyDouDouInfoActivity.this);
						String shopid = cur.getShopid();
						// The response lacks these keys, so they are stamped here so that
						// createOrUpdate replaces the row that getShopInfoFromDB reads.
						data.setShopid(shopid);
						data.setMemberid(memberid);
						data.setUid(memberid + shopid);
						try
						{
							Dao<MainShopList, String> dao = DataHelper
									.getHelper(MyDouDouInfoActivity.this)
									.getMainShopListDao();
							dao.createOrUpdate(data);
						} catch (SQLException e)
						{
							e.printStackTrace();
						}
						RushShopInfo(data);
					}

					// On failure the panel keeps whatever the cache supplied.
					@Override
					protected void toOnFailure(int statusCode,
							Header[] headers, String responseString,
							Throwable throwable)
					{
					}
				});
	}

	/**
	 * A null shop, as on a cache miss, leaves
	 * the card unchanged. Latitude and longitude must be numeric strings, because parseDouble
	 * throws on null or non-numeric text.
	 */
	private void RushShopInfo(MainShopList shop)
	{
		if (shop != null)
		{
			sv_shop.setName(shop.getShopname());
			LatLng shopLatLng = new LatLng(Double.parseDouble(shop.getLatitude()),
					Double.parseDouble(shop.getLongitude()));
			LatLng userLatLng = new LatLng(Define.latitude, Define.longitude);
			
			// Zero for both coordinates is taken as an unknown user location, so the distance is
			// blanked rather than measured from 0,0.
			if(Define.latitude==0&&Define.longitude==0){
				sv_shop.setDistance("");
			}else{
				// DistanceUtil returns metres between the two points, and Utils.DistanceUnit turns
				// that into display text.
				double distance = DistanceUtil.getDistance(shopLatLng, userLatLng);
				sv_shop.setDistance(Utils.DistanceUnit(distance));
			}


			sv_shop.setHangye(shop.getTradename());
			sv_shop.setGirlNumber(String.valueOf(shop.getWomennum()));
			sv_shop.setBoyNumber(String.valueOf(shop.getMennum()));
			sv_shop.setAddress(String.format("%s %s %s", shop.getCityname(),
					shop.getZonename(), shop.getAreaname()));
			sv_shop.setHead(shop.getBiglogo());
		}
	}

	@Override
	public void onClick(View v)
	{
		// Only the shop panel has this listener; it opens the shop page with the entry's shop id.
		switch (v.getId())
		{
		case R.id.sv_shop:
			Intent startIntent = new Intent(this, ShopActivity.class);
			startIntent.putExtra("shopid", cur.getShopid());
			startActivity(startIntent);
			overridePendingTransition(R.anim.activity_start_enter_animation,
					R.anim.activity_start_exit_animation);
			break;
		default:
			break;
		}
	}

	@Override
	protected void thisFinish()
	{
		finish();
		overridePendingTransition(R.anim.activity_finish_enter_animation,
				R.anim.activity_finish_exit_animation);
	}

	/**
	 * Renders the text as a square QR code of the given side in pixels; a null input returns null
	 * before any encoding.
	 */
	private Bitmap encodeAsBitmap(String contentsToEncode, int dimension)
			throws WriterException
	{
		if (contentsToEncode == null)
		{
			return null;
		}
		Map<EncodeHintType, Object> hints = null;
		// Without a charset hint the hints map stays null and ZXing uses its default encoding.
		String encoding = guessAppropriateEncoding(contentsToEncode);
		if (encoding != null)
		{
			hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
			hints.put(EncodeHintType.CHARACTER_SET, encoding);
		}
		BitMatrix result;
		try
		{
			// content为二维码内容，BarcodeFormat为编码格式，dimension为生成二维码的大小
			result = new MultiFormatWriter().encode(contentsToEncode,
					BarcodeFormat.QR_CODE, dimension, dimension, hints);
		} catch (IllegalArgumentException iae)
		{
			// Unsupported format
			return null;
		}
		int width = result.getWidth();
		int height = result.getHeight();
		// Row-major buffer: pixel (x, y) sits at y * width + x.
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++)
		{
			int offset = y * width;
			for (int x = 0; x < width; x++)
			{
				// Set modules become opaque black and unset ones opaque white.
				pixels[offset + x] = result.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}

	@SuppressWarnings("unused")
	private Bitmap addLogo(Bitmap src, Bitmap logo)
	{
		if (src == null)
		{
			return null;
		}
		if (logo == null)
		{
			return src;
		}
		int srcWidth = src.getWidth();
		int srcHeight = src.getHeight();
		int logoWidth = logo.getWidth();
		int logoHeight = logo.getHeight();
		if (srcWidth == 0 || srcHeight == 0)
		{
			return null;
		}
		if (logoWidth == 0 || logoHeight == 0)
		{
			return src;
		}
		// 按照比例缩放LOGO
		float scaleFactr = srcWidth * 1.0f / 5 / logoWidth;
		Bitmap bitmap = Bitmap.createBitmap(srcWidth, srcHeight,
				Bitmap.Config.ARGB_8888);
		try
		{
			Canvas canvas = new Canvas(bitmap);
			canvas.drawBitmap(src, 0, 0, null);
			canvas.scale(scaleFactr, scaleFactr, srcWidth / 2, srcHeight / 2);
			canvas.drawBitmap(logo, (srcWidth - logoWidth) / 2,
					(srcHeight - logoHeight) / 2, null);

			canvas.save(Canvas.ALL_SAVE_FLAG);
			canvas.restore();
			if (src != null && !src.isRecycled())
			{
				src.recycle();
			}

			if (logo != null && !logo.isRecycled())
			{
				logo.recycle();
			}
		} catch (Exception e)
		{
			bitmap = null;
			e.getStackTrace();
		}
		return bitmap;
	}

	/**
	 * Returns "UTF-8" as soon as any character is above 0xFF, otherwise null. For example, "A12"
	 * gives null, while a string holding a CJK character gives "UTF-8".
	 */
	private static String guessAppropriateEncoding(CharSequence contents)
	{
		// Very crude at the moment
		for (int i = 0; i < contents.length(); i++)
		{
			if (contents.charAt(i) > 0xFF)
			{
				return "UTF-8";
			}
		}
		return null;
	}
}
