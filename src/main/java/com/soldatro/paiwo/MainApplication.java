/*
 * Holds app-wide singletons in static fields, all created once in onCreate: the application
 * context, a Gson instance, a configured image loader with its default display options, an HTTP
 * client, a telephony service handle and a list of registered activities. Other code reaches them
 * through static getters, which return null if called before onCreate has run. It also keeps small
 * settings in the private preferences file named share: a first-run flag, a token, a login flag
 * and a version name.
 */
package com.soldatro.paiwo;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.soldatro.paiwo.common.TitleBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.loopj.android.http.AsyncHttpClient;

public class MainApplication extends Application {

	private static Context context; 
	private static Gson gson;
	private static ImageLoader imageLoader;
	private static AsyncHttpClient asyncHttpClient;
	private static TelephonyManager tm;
	private static DisplayImageOptions options;
	private static TitleBar title;
	/**
	 * Activities registered with addActivity, all finished by exitApplication; the list is created
	 * in onCreate, so addActivity before that throws NullPointerException.
	 */
	private static List<Activity> activitys = null;

	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
		gson = new Gson();
		imageLoader = ImageLoader.getInstance();
		asyncHttpClient = new AsyncHttpClient();
		// init must come before any use of the loader; getConfiguration reads the static context,
		// which is assigned above.
		imageLoader.init(getConfiguration());
		initShowImageLoader();
		activitys = new ArrayList<Activity>();
		tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
	}

	public static void addActivity(Activity activity) {
		activitys.add(activity);
	}

	/**
	 * 获取设备唯一识别码 deviceCode
	 */
	public static String getDeviceCode() {
	     // Returns the telephony ID as reported, with no fallback, and needs onCreate to have set
	     // tm first.
	     return tm.getDeviceId(); 
	}
	/**
	 * 退出应用
	 */
	public static void exitApplication() {
		// Each registered activity is finished, then the process ends with exit code 0.
		for (Activity activity : activitys) {
			activity.finish();
		}
		System.exit(0);
	}
	
	

	@Override
	public void onTerminate() {
		super.onTerminate();
		exitApplication();
	}

	public static Context getContext() {
		return context;
	}

	public static ImageLoader getImageLoader() {
		return imageLoader;
	}

	public static AsyncHttpClient getAsyncHttpClient() {
		return asyncHttpClient;
	}

	/**
	 * 获得gson对像
	 * 
	 * @return gson
	 */
	public static Gson getGson() {
		return gson;
	}

	/**
	 * 配置ImageLoader
	 */
	private ImageLoaderConfiguration getConfiguration() {
		File cacheDir = StorageUtils.getOwnCacheDirectory(
				getApplicationContext(), "paiwo/Cache");
		// Memory: decoded images up to 480x800, one size per image, in a frequency-limited cache
		// of 2*1024*1024 = 2097152 bytes. Loading: 4 threads at NORM_PRIORITY - 2 = 3, newest
		// request first (LIFO). Disk: MD5 file names under paiwo/Cache. Downloads time out after
		// 5000 ms to connect and 30000 ms to read.
		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(
				context)
		.memoryCacheExtraOptions(480, 800) // default = device screen dimensions
				.threadPoolSize(4)
				.threadPriority(Thread.NORM_PRIORITY - 2) // default
				.denyCacheImageMultipleSizesInMemory().memoryCache(
						new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
				.memoryCacheSize(2 * 1024 * 1024)
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(50 * 1024 * 1024) // 50 Mb sd卡(本地)缓存的最大值
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				// Not necessary in common case.
				.writeDebugLogs().discCache(new UnlimitedDiscCache(cacheDir)) // 自定义缓存路径
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.imageDownloader(
						new BaseImageDownloader(context, 5 * 1000, 30 * 1000))
				// connectTimeout(5 s), readTimeout(30 s)超时时间
				.writeDebugLogs() // Remove for release app
				.build();
		return configuration;
	}

	/**
	 * 初始化ImageLoader
	 */
	private void initShowImageLoader() {
		// The launcher image stands in while loading, for an empty URI and on failure; results are
		// cached both in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.launcher)
				.showImageForEmptyUri(R.drawable.launcher)
				.showImageOnFail(R.drawable.launcher)
				.cacheInMemory(true).cacheOnDisk(true)
				.build();
	}
	
	public static DisplayImageOptions getDisplayImageOptions() {
		return options;
	}
	
	public static TitleBar getBanner() {
		// Created on the first call; each later call returns that same instance.
		if (title == null) {
			title = new TitleBar();
		}
		return title;
	}
	
	/**
	 * 判断是否第一次进入app
	 * 
	 * @return 首次运行时为true
	 */
	public boolean isFirstRun() {
		boolean isFirstRun = true;
		SharedPreferences sharedPreferences = getSharedPreferences("share",
				MODE_PRIVATE);
		// A missing key reads as true and the first call then writes false, so only the first call
		// ever, until the app data is cleared, returns true.
		isFirstRun = sharedPreferences.getBoolean("isFirstRun", true);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		if (isFirstRun) {
			editor.putBoolean("isFirstRun", false);
			editor.commit();
		}
		return isFirstRun;
	}
	
	public static String getToken() {
		SharedPreferences pref = context.getSharedPreferences("share",
				Context.MODE_PRIVATE);
		// Returns the text error when no token is stored, so callers must compare against that
		// rather than null.
		return pref.getString("token",
				"error");
	}
	
	public static boolean getLogin () {
		SharedPreferences pref = context.getSharedPreferences("share",
				Context.MODE_PRIVATE);
		return pref.getBoolean("login", false);
	}
	
	public static void setVersion(String version, Context context) {
		SharedPreferences pref = context.getSharedPreferences("share",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("versionName", version);
		editor.commit();
	}
	
	public static String getVersion(Context context) {
		SharedPreferences pref = context.getSharedPreferences("share",
				Context.MODE_PRIVATE);
		// Empty string when no version has been saved yet.
		return pref.getString("versionName", "");
	}

}
