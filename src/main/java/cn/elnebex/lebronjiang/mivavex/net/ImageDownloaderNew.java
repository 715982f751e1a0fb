/*
 * Loads bitmaps by URL from three levels in turn: a shared in-memory LRU cache, then a file under
 * SD_ROOT_DIR whose path is derived from the URL, then a download on a fixed thread pool that
 * saves to that same path. Results reach the caller's listener through an InnerHandler created on
 * the calling thread, so the listener runs on that thread's Looper, even on a cache hit. The
 * public entry points choose a preview-sized, full-size or caller-sized decode, but the cache key
 * is the URL alone.
 */
package cn.elnebex.lebronjiang.mivavex.net;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.LruCache;

import cn.elnebex.lebronjiang.mivavex.activity.main.MainApplication;
import cn.elnebex.lebronjiang.mivavex.global.CommonMethods;
import cn.elnebex.lebronjiang.mivavex.global.GlobalParams;
import cn.elnebex.lebronjiang.mivavex.utils.ImageUtils;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 新的下载器
 */
public class ImageDownloaderNew {
    /**
     * Can receive null when decoding fails; a failed download never calls it, because onFailure
     * only logs.
     */
    public interface onImageLoaderListener {
        void onImageLoader(Bitmap bitmap);
    }


    /**
     * The budget is one eighth of the maximum heap, measured in bytes through getByteCount.
     * Example: a 256 MB heap gives 32 MB, and a 1000x1000 ARGB_8888 bitmap counts 4,000,000 bytes.
     */
    public static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
            ((int) Runtime.getRuntime().maxMemory()) / 8) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    /**
     * Shared by every download: THREAD_NUM run at once and the rest queue.
     */
    final static ExecutorService service = Executors.newFixedThreadPool(MainApplication.THREAD_NUM);

    public static void downloadImage(String url, onImageLoaderListener listener) {
        downloadImage(url, listener, true);
    }


    /**
     * 下载图片
     */
    public static void downloadImage(String url, onImageLoaderListener listener, boolean needScale) {
        // A Handler built here binds to the current thread's Looper, so this method must be called
        // from a thread that has one.
        InnerHandler handler = new InnerHandler(listener);

        Bitmap bitmap = cachedImage(url, needScale);

        LogUtils.e("uuuuuuuuuuu" + url);
        if (bitmap != null) {
            // Delivery goes through the handler even on a hit, so the listener runs after this
            // method returns.
            sendMsg(handler, bitmap);
            return;
        }

        download(handler, url, needScale);
    }

    /**
     * 加载和动态详情在新frasgment上显示的大图，一点一点地往下下载
     *
     * @param url
     * @param listener
     * @param width
     * @param height
     */
    public static void downloadBigPicture(String url, onImageLoaderListener listener, int width, int height) {
        InnerHandler handler = new InnerHandler(listener);

        // Starts a full-size download before the cache is checked, so the listener can be called
        // twice: once by this download and once by the cache hit or by the sized download below.
        downloadBigPicture(handler, url);
        Bitmap bitmap = cachedImage(url, width, height);
        if (bitmap != null) {
            sendMsg(handler, bitmap);
            return;
        }

        // The sized download's result is not cached.
        download(handler, url, width, height);

    }

    private static void download(final Handler handler, final String url) {
        download(handler, url, true);
    }

    private static void download(final Handler handler, final String url, final boolean needScale) {
        service.execute(new Runnable() {
            @Override
            public void run() {
                // Same path rule as cachedImage, so the next lookup finds this file on disk.
                final String path = MainApplication.SD_ROOT_DIR + CommonMethods.getRelativePath(url);
                new NetworkInteraction().download(url, path, new NetworkCallback<File>() {
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        LogUtils.e(".........failure.................." + msg);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<File> objectResponseInfo) {
                        Bitmap bitmap;
                        if (needScale) {
                            bitmap = ImageUtils.convertPathToBitmap(path,
                                    MainApplication.DYNAMIC_PREVIEW_SIZE,
                                    MainApplication.DYNAMIC_PREVIEW_SIZE);
                        } else {
                            bitmap = ImageUtils.convertPathToBitmap(path);
                        }

                        if (bitmap == null) {
                            LogUtils.e("bit,ma[p.............................mull");
                        } else {
                            LogUtils.e("bit............................");
                        }
                        sendMsg(handler, bitmap);
                        // Stored under the bare URL whether scaled or not, so a later request for
                        // the other size gets this bitmap from the cache.
                        if (url != null && bitmap != null)
                            cache.put(url, bitmap);
                    }
                });

            }
        });
    }

    //用于加载 动态详情大图
    private static void downloadCustom(final Handler handler, final String url, final int width, final int height) {
        service.execute(new Runnable() {
            @Override
            public void run() {
                final String path = MainApplication.SD_ROOT_DIR + CommonMethods.getRelativePath(url);
                new NetworkInteraction().download(url, path, new NetworkCallback<File>() {
                    @Override
                    public void onSuccess(ResponseInfo<File> objectResponseInfo) {
                        Bitmap bitmap;


                        bitmap = ImageUtils.getZoomBitmapFromUrl(path, width, height);


                        sendMsg(handler, bitmap);
                        // Caching is the only difference from the sized download below, which
                        // decodes the same way but does not store the result.
                        if (url != null && bitmap != null) {
                            cache.put(url, bitmap);
                        }
                    }
                });
            }
        });

    }

    //用于下载官方的大图，不放入缓存
    private static void download(final Handler handler, final String url, final int width, final int height) {
        service.execute(new Runnable() {
            @Override
            public void run() {
                final String path = MainApplication.SD_ROOT_DIR + CommonMethods.getRelativePath(url);

                // No onFailure override here, so NetworkCallback's default only logs and the
                // listener is never called.
                new NetworkInteraction().download(url, path, new NetworkCallback<File>() {
                    @Override
                    public void onSuccess(ResponseInfo<File> objectResponseInfo) {

                        Bitmap bitmap = ImageUtils.getZoomBitmapFromUrl(path, width, height);


                        sendMsg(handler, bitmap);
                    }
                });
            }
        });
    }

    //加载和动态详情在新frasgment上显示的大图，一点一点地往下下载
    private static void downloadBigPicture(final Handler handler, final String url) {
        service.execute(new Runnable() {
            @Override
            public void run() {
                final String path = MainApplication.SD_ROOT_DIR + CommonMethods.getRelativePath(url);
                new NetworkInteraction().download(url, path, new NetworkCallback<File>() {
                    @Override
                    public void onSuccess(ResponseInfo<File> objectResponseInfo) {
                        // Decoded at full size and not cached.
                        Bitmap bitmap = ImageUtils.convertPathToBitmap(path);
                        sendMsg(handler, bitmap);
                    }
                });
            }
        });
    }

    private static void sendMsg(Handler handler, Bitmap bitmap) {
        // The pooled message is targeted at this handler, so handleMessage receives the bitmap in
        // obj.
        Message msg = handler.obtainMessage();
        msg.obj = bitmap;
        handler.sendMessage(msg);
    }

    public static Bitmap cachedImage(String url) {
        return cachedImage(url, true);
    }

    public static Bitmap cachedImage(String url, boolean needScale) {
        Bitmap bitmap;

        // The shared default portrait is returned and is not cached.
        if (url == null || url.equals("")) {
            //默认头像
            return GlobalParams.default_portrait;
        }

        Bitmap cacheBitmap = cache.get(url);


        if (cacheBitmap != null) {
            //url不为空，且lru中有缓存
            LogUtils.e(" cachedImageurl............................null");

            return cacheBitmap;
        }

        //url不为空，但lru中没有缓存信息，从sdcard中取
        String path = MainApplication.SD_ROOT_DIR + CommonMethods.getRelativePath(url);

        File file = new File(path);
        if (!file.isFile() || !file.exists()) {
            //url不为空，但sdcard中没有缓存信息
            return null;
        }

        if (needScale) {
            bitmap = ImageUtils.convertPathToBitmap(path, MainApplication.DYNAMIC_PREVIEW_SIZE, MainApplication.DYNAMIC_PREVIEW_SIZE);
        } else {
            bitmap = ImageUtils.convertPathToBitmap(path);
        }


        if (bitmap == null) {
            //sdcard中含有，但转换成bitmap失败
            return null;
        }

        // Keeps an entry that another thread may have put since the get above, instead of
        // replacing it; the check and the put are two separate operations.
        if (cache.get(url) == null) {
            cache.put(url, bitmap);
        }

        return bitmap;
    }

    //动态详情大图
    public static Bitmap cachedImage(String url, int width, int height) {
        // Same lookup order as cachedImage(url, needScale), but a disk hit is decoded at the
        // caller's width and height and still stored under the plain URL key.
        Bitmap bitmap;

        if (url == null || url.equals("")) {
            //默认头像
            return GlobalParams.default_portrait;
        }

        Bitmap cacheBitmap = cache.get(url);


        if (cacheBitmap != null) {
            //url不为空，且lru中有缓存
            return cacheBitmap;
        }

        //url不为空，但lru中没有缓存信息，从sdcard中取
        String path = MainApplication.SD_ROOT_DIR + CommonMethods.getRelativePath(url);

        File file = new File(path);
        if (!file.isFile() || !file.exists()) {
            //url不为空，但sdcard中没有缓存信息
            return null;
        }

        bitmap = ImageUtils.convertPathToBitmap(path, width, height);


        if (bitmap == null) {
            //sdcard中含有，但转换成bitmap失败
            return null;
        }

        if (cache.get(url) == null) {
            cache.put(url, bitmap);
        }

        return bitmap;
    }

    /**
     * Each instance serves one request and forwards every message it gets to that request's
     * listener.
     */
    static final class InnerHandler extends Handler {
        onImageLoaderListener listener;

        InnerHandler(onImageLoaderListener listener) {
            this.listener = listener;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Passes null straight through when decoding failed; the listener must not be null.
            listener.onImageLoader((Bitmap) msg.obj);

        }
    }
}
