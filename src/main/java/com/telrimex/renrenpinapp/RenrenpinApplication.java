/*
 * Process-wide setup and services: on start it installs a crash handler, initialises the map SDK
 * and a shared image loader, and configures a location client. The client's listener writes each
 * successful fix into shared Define fields and preferences, then hands the result to whichever
 * screens have registered a static callback. It also downloads app updates: DownLoadApp forwards
 * every download event to Define.downloadManagerListener when it is set, and posts completion or
 * connection loss to handlerDown. On completion, handlerDown offers the APK for install only if
 * its package name and signatures match the running app.
 */
package com.telrimex.renrenpinapp;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.telrimex.renrenpinapp.activity.MainActivity;
import com.telrimex.renrenpinapp.activity.ShopMapActivity;
import com.telrimex.renrenpinapp.define.Define;
import com.telrimex.renrenpinapp.fragment.MainNewFragment;
import com.telrimex.renrenpinapp.model.LocationErrorCode;
import com.telrimex.renrenpinapp.utils.CrashHandler;
import com.telrimex.renrenpinapp.utils.FilePathUtils;
import com.telrimex.renrenpinapp.utils.Utils;
import com.golshadi.majid.core.DownloadManagerPro;
import com.golshadi.majid.report.listener.DownloadManagerListener;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

public class RenrenpinApplication extends Application{

	/**
	 * Download manager and task id from the most recent DownLoadApp call; each call replaces both,
	 * and CancelAppUpdateDownload acts on whatever they hold then.
	 */
	protected DownloadManagerPro dm;
	protected int taskToekn;
	// 定位相关
	public LocationClient mLocationClient;
	private LocationClientOption.LocationMode locationMode = LocationClientOption.LocationMode.Hight_Accuracy;
	private String coorType = "bd09ll";
	private MyLocationListener mMyLocationListener;

	@Override
	public void onCreate() {
		super.onCreate();
		CrashHandler crashHandler = CrashHandler.getInstance();
		// 注册crashHandler
		crashHandler.init(getApplicationContext());
		// 初始化获取定位信息

		SDKInitializer.initialize(this);
		initImageLoader(getApplicationContext());
		// The client is only configured here; nothing in this method starts it, so fixes arrive
		// only after something else starts it.
		mLocationClient = new LocationClient(getApplicationContext());
		mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener);
		LocationClientOption option = new LocationClientOption();
		// Fixes time out after 5000 ms and carry a street address, which the listener stores in
		// Define.myGpsAddress.
		option.setTimeOut(5000);
		option.setOpenGps(true);// 打开gps
		option.setLocationMode(locationMode);// 设置定位模式
		option.setCoorType(coorType);// 返回的定位结果是百度经纬度
		option.setProdName("DimaoRenrenpin");// 设置产品线名称
		option.setIsNeedAddress(true);
		option.setNeedDeviceDirect(false);
		mLocationClient.setLocOption(option);
	}

	/**
	 * 
	 * 初始化图片加载器
	 */
	public static void initImageLoader(Context context) {
		// The disk cache lives in a hidden .pic folder under the app root path; mkdirs also
		// creates any missing parent folders.
		File cacheDir = new File(FilePathUtils.getMainRootPath() + "/.pic/");// 获取到缓存的目录地址
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}

		// RGB_565 stores 2 bytes per pixel instead of 4 and has no alpha, halving bitmap memory;
		// IN_SAMPLE_INT shrinks large images by a whole-number sample factor while decoding.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)//设置图片的解码类型  
				.build();
		// 创建配置ImageLoader
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPoolSize(3)// 线程池内加载的数量
				.threadPriority(3)//同时拥有线程池与任务队列的情况下,设置设置任务队列的优先级
				.denyCacheImageMultipleSizesInMemory()
				.defaultDisplayImageOptions(options)// 设置默认的显示选项
				.tasksProcessingOrder(QueueProcessingType.LIFO)// 设置任务队列的处理顺序
		        .memoryCache(new WeakMemoryCache())
				.diskCache(new UnlimitedDiskCache(cacheDir))
				.denyCacheImageMultipleSizesInMemory()
				.build();
		ImageLoader.getInstance().init(config);
	}

	
	//app更新 下载  managerpro
	
	/**
	 * @param appUrl 下载app的地址
	 */
	public void DownLoadApp(String appUrl){
		// A fresh manager is created on every call; the previous dm and task id are simply
		// overwritten.
		dm = new DownloadManagerPro(getApplicationContext());
		dm.init(FilePathUtils.getDownloadPath(), 1, new DownloadManagerListener() {

			@Override
			public void onDownloadProcess(long taskId, double percent,
					long downloadedLength) {
				if(Define.downloadManagerListener!=null){
					Define.downloadManagerListener.onDownloadProcess(taskId, percent, downloadedLength);
				}
			}

			@Override
			public void connectionLost(long taskId) {
				// Failure and completion go through handlerDown, so the toast and the installer
				// start run on the thread that created this Application, whatever thread the
				// callback comes from.
				Message message = handlerDown.obtainMessage();
				message.what = 2;
				handlerDown.sendMessage(message);
				if(Define.downloadManagerListener!=null){
					Define.downloadManagerListener.connectionLost(taskId);
				}
			}

			@Override
			public void OnDownloadStarted(long taskId) {
				// Marks an update as in progress; the flag is cleared on completion, connection
				// loss or cancel.
				Define.isAppDowning = true;
				if(Define.downloadManagerListener!=null){
					Define.downloadManagerListener.OnDownloadStarted(taskId);
				}
			}

			@Override
			public void OnDownloadRebuildStart(long taskId) {
				if(Define.downloadManagerListener!=null){
					Define.downloadManagerListener.OnDownloadRebuildStart(taskId);
				}
			}

			@Override
			public void OnDownloadRebuildFinished(long taskId) {
				if(Define.downloadManagerListener!=null){
					Define.downloadManagerListener.OnDownloadRebuildFinished(taskId);
				}
			}

			@Override
			public void OnDownloadPaused(long taskId) {
				if(Define.downloadManagerListener!=null){
					Define.downloadManagerListener.OnDownloadPaused(taskId);
				}
			}

			@Override
			public void OnDownloadFinished(long taskId) {

				if(Define.downloadManagerListener!=null){
					Define.downloadManagerListener.OnDownloadFinished(taskId);
				}
			}

			@Override
			public void OnDownloadCompleted(long taskId) {
				Message message = handlerDown.obtainMessage();
				message.what = 1;
				handlerDown.sendMessage(message);
				if(Define.downloadManagerListener!=null){
					Define.downloadManagerListener.OnDownloadCompleted(taskId);
				}
			}
		});
		// The task name must match the file name handlerDown rebuilds (download path +
		// RenRenPinApp.apk); if only one changes, the finished file is not found and no install
		// prompt appears.
		taskToekn =  dm.addTask("RenRenPinApp",appUrl,true,false);
		try{
			dm.startDownload(taskToekn);
		}catch(IOException e1){
			Utils.toast(RenrenpinApplication.this, "下载失败，请稍后再试");
			e1.printStackTrace();
		}
	}
	

	/**
	 * what 1 means the download completed and 2 means the connection was lost; returning false
	 * passes the message on to the Handler's own handleMessage, which does nothing further.
	 */
	private Handler handlerDown = new Handler(new Handler.Callback() {
		
		
		@Override
		public boolean handleMessage(Message msg) {
			if(msg.what==1){//下载完成
				Define.isAppDowning = false;
				Intent intent = new Intent(Intent.ACTION_VIEW);
				String file = FilePathUtils.getDownloadPath()+"RenRenPinApp"+".apk";
				File outputfile = new File(file);
				// Only a non-empty regular file is offered; if it is missing or empty, nothing is
				// shown.
				if(outputfile!=null&&outputfile.length()>0&&outputfile.exists()&&outputfile.isFile()){
					// An APK that fails the package and signature check is deleted, and
					// lastCheckUpdateTime is reset to 0, the same reset done on connection loss.
					if(isSignedAsThisApp(file)){
						intent.setDataAndType(Uri.parse("file://" +file),
								"application/vnd.android.package-archive");
						// FLAG_ACTIVITY_NEW_TASK is required because startActivity is called from
						// an Application context, not an Activity.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}else{
						outputfile.delete();
						Define.lastCheckUpdateTime = 0;
						Utils.toast(getApplicationContext(), "下载失败，请稍后再试");
					}
				}
				
			}else if(msg.what==2){
				Define.lastCheckUpdateTime = 0;
				Define.isAppDowning = false;
				Utils.toast(getApplicationContext(), "下载失败，请稍后再试");
			}
			return false;
		}
	});
	
	/**
	 * Returns true only when the archive parses, has at least one signature, shares this app's
	 * package name, and its signature array equals the installed one element by element in the
	 * same order. For example, the same package signed with another key, or an unparseable file,
	 * returns false.
	 */
	private boolean isSignedAsThisApp(String archivePath){
		try{
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(archivePath, PackageManager.GET_SIGNATURES);
			if(archive==null||archive.signatures==null||archive.signatures.length==0
					||!getPackageName().equals(archive.packageName)){
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return Arrays.equals(installed.signatures, archive.signatures);
		}catch(PackageManager.NameNotFoundException e){
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Clears the shared flag and listener first, so later download events are no longer forwarded;
	 * if no download was ever started (dm is null), only these two values change.
	 */
	public void CancelAppUpdateDownload(){
		Define.isAppDowning = false;
		Define.downloadManagerListener =null;
		if(dm!=null){
			dm.pauseDownload(taskToekn);
			dm.delete(taskToekn, true);
		}
	}
	
	
	
	/**
	 * 定位SDK监听函数 百度定位
	 */
	public class MyLocationListener implements BDLocationListener {
		
		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null location or a failed code shows a toast but still falls through to the
			// callbacks below, so they must cope with null or failed locations.
			if (location != null) {
				LocationErrorCode item = Define.getErrorString(location.getLocType());
				if(item.isOk()){//定位成功
					Define.lastRushGpsTime = System.currentTimeMillis();
					Define.myGpsAddress = location.getAddrStr();//定位的位置
					Define.latitude = location.getLatitude();
					Define.longitude = location.getLongitude();
					Define.isGpsed = true;
					String cityGps = location.getCity();
					// Only a non-empty city name updates the GPS city and the selected city.
					if(!TextUtils.isEmpty(cityGps)){
						Define.cityGps.setCityname(cityGps);
						Define.setSelecteCity(getApplicationContext(), location);
					}
					//存储最新位置
					SharedPreferences preferences = getApplicationContext().getSharedPreferences("TelrimexRenrenpin", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = preferences.edit();
					// Stored as floats, so only about 7 significant digits survive; for example,
					// 116.4073963 reads back as roughly 116.4074. commit writes synchronously on
					// this thread.
					editor.putFloat("latitude", (float) Define.latitude);
					editor.putFloat("longitude", (float) Define.longitude);
					editor.commit();
				}else{
					Utils.toast(getApplicationContext(), "定位失败："+item.getErrorDes());
				}
			}else{
				Utils.toast(getApplicationContext(), "定位失败");
			}
			// MainActivity is notified whenever it has registered a callback; of the other two,
			// only one gets the result, and ShopMapActivity takes precedence over MainNewFragment.
			if(MainActivity.onDoComPleteListnerGps!=null){
				MainActivity.onDoComPleteListnerGps.DoGpsComple(location);
			}
			if(ShopMapActivity.listnerl!=null){
				ShopMapActivity.listnerl.DoGpsComple(location);
			}else if(MainNewFragment.onDoComPleteListnerGps!=null){
				MainNewFragment.onDoComPleteListnerGps.DoGpsComple(location);
			}
			
		}
	}
	
}
