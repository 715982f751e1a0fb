/*
 * Configures universal-image-loader's process-wide ImageLoader with a disk cache in a given
 * directory and hands out that same instance; initImageLoader has to run before images are loaded
 * through it.
 */
package cn.elnebex.lebronjiang.mivavex.utils;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;

/**
 * Sets up universal-image-loader's shared ImageLoader (also used by
 * com.nostra13.universalimageloader.utils.ImageLoaderUtils) with a disk cache directory.
 */
public class ImageLoaderUtils {

    public static ImageLoader getInstance() {
        return ImageLoader.getInstance();
    }

    public static void initImageLoader(Context context, File cacheDir) {
        // The application context keeps the configuration from holding an activity; loader threads
        // run at priority 3, below normal; one decoded size per image stays in memory; cache files
        // are named by the MD5 of the image URI; the newest requests load first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context.getApplicationContext())
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCache(new UnlimitedDiskCache(cacheDir, null, new Md5FileNameGenerator()))
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        ImageLoader.getInstance().init(config);
    }
}
