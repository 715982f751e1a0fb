/*
 * Wraps one shared Universal Image Loader instance in a lazily created singleton and keeps the
 * display options in a static field that several methods overwrite. newInstance creates the
 * wrapper, fetches the loader and builds portrait-placeholder options through config(Context).
 * initImageLoader is the only place here that calls init on the loader, and it needs newInstance
 * to have run first because it uses the static loader field. Each display method reads the shared
 * options, so a call to config(int) changes the placeholders for every later load. The
 * getBitmapFromUrl variants load synchronously on a new thread and post the bitmap to the UI
 * thread.
 */
package com.nostra13.universalimageloader.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.ImageView;

import cn.elnebex.lebronjiang.mivavex.bean.MyInfoBean;
import cn.elnebex.lebronjiang.mivavex.utils.ImageUtils;

import com.Mivavex.R;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ImageLoaderUtils {
	
	/**
	 * Read once when the class loads; loadImage compares URLs against it to spot local files.
	 */
	public static String BasePath = Environment.getExternalStorageDirectory().getAbsolutePath();
	private static ImageLoaderUtils imageLoaderUtils;
	private static ImageLoader imageLoader;
	private static DisplayImageOptions options;
	public ImageLoadingListener mImageLoadingListener;

	public ImageLoaderUtils setImageLoadingListener(ImageLoadingListener imageLoadingListener) {
		this.mImageLoadingListener = imageLoadingListener;
		// Returns the static singleton rather than this, so the call chains after newInstance.
		return imageLoaderUtils;
	}

	public static ImageLoader getImageLoader() {
		return imageLoader;
	}

	public static ImageLoaderUtils newInstance(Context context){
		// Only the first call builds the wrapper and options; later calls ignore their context and
		// return the same object.
		if(imageLoaderUtils == null){
			imageLoaderUtils = new ImageLoaderUtils();
			imageLoader = ImageLoader.getInstance();
			config(context);
		}
		return imageLoaderUtils;
	}

	public static void config(Context context) {
		// RGB_565 stores 2 bytes per pixel, so a 480 by 800 bitmap takes 768,000 bytes.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.img_portrait_shape)          // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.img_portrait_shape)  // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.img_portrait_shape)       // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true)                        // 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true)                          // 设置下载的图片是否缓存在SD卡中
				.bitmapConfig(Bitmap.Config.RGB_565)        // 设置图片的解码类型
				.build();                                   // 构建完成

		StorageUtils.getCacheDirectory(context);
		@SuppressWarnings("deprecation")
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.memoryCacheExtraOptions(480, 800)
				// max width, max height，即保存的每个缓存文件的最大长宽
				.diskCacheExtraOptions(480, 800, null)
				.threadPoolSize(3)
				// 线程池内加载的数量
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.tasksProcessingOrder(QueueProcessingType.FIFO)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new LruMemoryCache(2 * 1024 * 1024))
				.memoryCacheSize(2 * 1024 * 1024)
				.memoryCacheSizePercentage(13)
				.diskCacheSize(50 * 1024 * 1024)
				.diskCacheFileCount(100)
				// 缓存的文件数量
				.diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
				.imageDownloader(new BaseImageDownloader(context))
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.build();
	}

	/**
	  * 初始化ImageLoader
	  */
	 public static void initImageLoader(Context context) {
	  // Uses MD5 disk file names and LIFO order, so the newest queued request loads first.
	  ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
	         .threadPriority(Thread.NORM_PRIORITY - 2)
	         .denyCacheImageMultipleSizesInMemory()
	         .discCacheFileNameGenerator(new Md5FileNameGenerator())
	         .tasksProcessingOrder(QueueProcessingType.LIFO)
	         .build();
	         // Throws a NullPointerException if newInstance has not set the static loader yet.
	         imageLoader.init(config);
	 }


	//显示图片的方法,(需要的url，显示图片的ImageView)
	public void loadImage(String iamgeUrl,ImageView imageView){
		// A null or empty URL is skipped entirely, so the view keeps its current image and shows
		// no placeholder.
		if(!TextUtils.isEmpty(iamgeUrl)){
			if(!iamgeUrl.contains(BasePath)){
				imageLoader.displayImage(iamgeUrl, imageView,options);
			}else {
				imageLoader.displayImage("file://"+iamgeUrl, imageView,options);
			}
		}
	}


	//计算dp和px的关系
	public static int dp2px(Context ctx, int dipValue) {
		float scale = ctx.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds positive values, e.g. 10 dp at density 1.5 gives
		// 15.5, then 15.
		return (int) (dipValue * scale + 0.5f);
	}

	//显示图片的方法
	public void loadOtherImage(String iamgeUrl,ImageView imageView,int resundID){
		// Replaces the shared options, so later loads through loadImage also show this resource as
		// their placeholder.
		config(resundID);
		imageLoader.displayImage(iamgeUrl, imageView,options,mImageLoadingListener);
	}

	public void getBitmapFromUrl3(final Activity activity,final ImageView imageView, final String url) throws Exception {
		new Thread() {
			@Override
			public void run() {
				// loadImageSync blocks until the image is ready, which is why it runs off the UI
				// thread.
				final Bitmap bitmap = imageLoader.loadImageSync(url, options);
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						imageView.setImageBitmap(bitmap);
					}
				});
			}
		}.start();
	}

	public void getBitmapFromUrl(final Activity activity,final ImageView imageView, final String url, final int imageId) throws Exception {
		new Thread() {
			@Override
			public void run() {
				final Bitmap bitmap = imageLoader.loadImageSync(url, options);
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Combines the decoded imageId resource with the loaded bitmap through
						// ImageUtils.IntegrateTwoImages before showing it.
						imageView.setImageBitmap(ImageUtils.IntegrateTwoImages(BitmapFactory.decodeResource(activity.getResources(), imageId), bitmap));
					}
				});
			}
		}.start();
	}

	public void getBitmapFromUrl2(final Activity activity, final ImageView imageView, final String url, final int imageId, final MyInfoBean me) throws Exception {
		// imageId sets only the placeholders; the combined image below uses
		// img_portrait_unlogined.
		config(imageId);
		new Thread() {
			@Override
			public void run() {
				final Bitmap bitmap = imageLoader.loadImageSync(url, options);
				// Stored on the worker thread before the UI update is posted.
				me.setImage(bitmap);
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						imageView.setImageBitmap(ImageUtils.IntegrateTwoImages(BitmapFactory.decodeResource(activity.getResources(), R.drawable.img_portrait_unlogined), bitmap));
					}
				});
			}
		}.start();
	}

	/**
	 * Same options as config(Context), but every placeholder is the given resource.
	 */
	public static void config(int imageId) {
		options = new DisplayImageOptions.Builder()
				.showStubImage(imageId)          // 设置图片下载期间显示的图片
				.showImageForEmptyUri(imageId)  // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(imageId)       // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true)                        // 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true)                          // 设置下载的图片是否缓存在SD卡中
				.bitmapConfig(Bitmap.Config.RGB_565)        // 设置图片的解码类型
				.build();
	}
}
