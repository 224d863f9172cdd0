/*
 * Sets up the process-wide application state when the base class calls initialize(). It turns on
 * every log level and sets the message-dialog theme. It configures the shared image loader with
 * one set of display options, and stores the instance for getInstance(). It then rebuilds the
 * channel list from ChannelType and starts the background push service. Other code reads the
 * stored instance and the channel list, so both are only available once initialize() has run.
 */
package com.galbemex.dingsheng;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.galbemex.dingsheng.bean.ChannelBean;
import com.galbemex.dingsheng.provider.dbContent;
import com.galbemex.dingsheng.service.BGPushNewsService;
import com.galbemex.project.app.SyApplication;
import com.galbemex.project.proxy.SyDialogProxy;
import com.galbemex.project.util.SyBitmapProcessor;
import com.galbemex.project.util.SyLog;
import com.ziso.dsnews.R;

import java.util.ArrayList;
import java.util.List;

public class App extends SyApplication {

	/**
	 * Assigned only in initialize(), so getInstance() returns null until the base class has run
	 * that hook.
	 */
	private static App app;
	/**
	 * Starts true for each process; only setFirstLaunch changes it.
	 */
	private boolean mIsFirstLaunch = true;
	private boolean mIsLoginChange = false;
	private DisplayImageOptions options;

	public boolean getIsLoginChange() {
		return mIsLoginChange;
	}

	public void setIsLoginChange(boolean IsLoginChange) {
		this.mIsLoginChange = IsLoginChange;
	}

	public static App getInstance() {
		return app;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void initialize() {
		super.initialize();
		SyLog.ENABLE_DEBUG = true;
		SyLog.ENABLE_ERROR = true;
		SyLog.ENABLE_INFO = true;
		SyLog.ENABLE_WARN = true;
		SyLog.ENABLE_VERBOSE = true;
		SyDialogProxy.setMsgDialogTheme(R.style.Custom_Dialog_Dim);

		ImageLoader imageLoader = ImageLoader.getInstance();

		// Rebuilt on every initialize(); the stub, empty-URI and failure cases all show the same
		// loading drawable. These options also become the loader's defaults below.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.img_loading)
				.showImageForEmptyUri(R.drawable.img_loading)
				.showImageOnFail(R.drawable.img_loading)
				.resetViewBeforeLoading(true).cacheInMemory().cacheOnDisc(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.considerExifParams(true).postProcessor(new SyBitmapProcessor())
				.build();
		// The configuration is built and applied only while the shared loader is uninitialised, so
		// a repeated initialize() keeps the first configuration. It uses three worker threads,
		// newest requests first (LIFO), and a 4 * 1024 * 1024 = 4 MiB weak memory cache.
		if (!ImageLoader.getInstance().isInited()) {
			// Create global configuration and initialize
			// ImageLoader with this configuration
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					this).threadPriority(-25)
					.threadPoolSize(3).denyCacheImageMultipleSizesInMemory()
					.memoryCache(new WeakMemoryCache())
					.memoryCacheSize(4 * 1024 * 1024)
					.discCacheFileNameGenerator(new Md5FileNameGenerator())
					.tasksProcessingOrder(QueueProcessingType.LIFO)
					.memoryCacheExtraOptions(10000, 10000).writeDebugLogs()
					.defaultDisplayImageOptions(options).build();
			ImageLoader.getInstance().init(config);
		}
		// Set after the image loader setup but before initChannel() and initPush(), so code they
		// reach can already use getInstance().
		app = this;

		imageLoader.denyNetworkDownloads(false);
		initChannel();
		
		initPush();
	}
	
		// 启动后台推送服务
		public void initPush() {
			Intent intent = new Intent(this, BGPushNewsService.class);
			startService(intent);
		}

	@Override
	protected boolean openCrashHandler() {
		return false;
	}

	@Override
	public boolean isFirstLaunch() {
		return mIsFirstLaunch;
	}

	@Override
	public void setFirstLaunch(boolean isFirstLaunch) {
		mIsFirstLaunch = isFirstLaunch;
	}

	List<ChannelBean> mChannelList;

	/**
	 * Replaces the list on each call, with one bean per ChannelType in declaration order. For
	 * example, JunShi gives classId 2, type 0, page 1, picname "junshi" and listname "junshilsit".
	 * Lists fetched earlier through getChannelList keep the old beans.
	 */
	public void initChannel() {
		mChannelList = new ArrayList<ChannelBean>();
		ChannelType[] array = ChannelType.values();
		ChannelBean cb;
		for (ChannelType ct : array) {
			cb = new ChannelBean();
			cb.setImgResId(ct.getImgId());
			cb.setName(ct.getName());
			cb.setChannelType(ct);
			cb.setType(ct.getType());
			cb.setSetting(false);
			cb.setClassId(ct.getClassId());
			cb.setPage(1);
			cb.setListname(ct.getStr() + "lsit");
			cb.setPicname(ct.getStr());
			mChannelList.add(cb);
		}
	}

	/**
	 * Returns the live list itself, or null before initChannel() has run.
	 */
	public List<ChannelBean> getChannelList() {
		return mChannelList;
	}

	/**
	 * The channelId argument is not read, so every channel gets the same table URI.
	 */
	public static Uri getDBNewsTableUri(String channelId) {

		return dbContent.tablenews.CONTENT_URI;

	}
}
