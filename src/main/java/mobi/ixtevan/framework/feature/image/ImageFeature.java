/*
 * Configures the shared image loader singleton once at startup. Display defaults come from
 * defaultOptions, plus optional placeholder and error drawables taken from the arguments bundle.
 * Loader settings cap decoded sizes, threads, and the memory and disk caches. No callbacks are
 * registered, so nothing here runs after initialize.
 */
package mobi.ixtevan.framework.feature.image;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

import mobi.ixtevan.framework.BaseApplication;
import mobi.ixtevan.framework.CallbackRegistrar;
import mobi.ixtevan.framework.CallbackRegistry;
import mobi.ixtevan.framework.FeatureModule;

public class ImageFeature implements FeatureModule{

    @Override
    public void initialize(Bundle arguments, Application application, CallbackRegistrar registrar) {
        // Passing emptyArgs gives a null bundle, which keeps the defaults without placeholder
        // images.
        DisplayImageOptions.Builder builder = defaultOptions();
        if (arguments != null) {
        	// A missing key reads as 0 from getInt, so a bundle holding only one of the two ids
        	// still passes 0 for the other.
        	int placeholder = arguments.getInt("placeholder");
        	int errorholder = arguments.getInt("errorholder");
            // The error resource covers both an empty address and a failed load; the placeholder
            // shows only while loading.
            builder.showImageForEmptyUri(errorholder);
            builder.showImageOnFail(errorholder);
            builder.showImageOnLoading(placeholder);
        }
        File cacheDir = StorageUtils.getCacheDirectory(application);
        // Images are reduced to at most 480 by 800 for both caches, and five worker threads take
        // tasks in queue order. The disk cache lives in the application's cache directory, with
        // files named by hash code.
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(application)
                .memoryCacheExtraOptions(480, 800)
                .diskCacheExtraOptions(480, 800, null)
                .threadPoolSize(5)
                .threadPriority(3)
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache(2 * 1024 * 1024))
                .memoryCacheSize(2 * 1024 * 1024)
                .memoryCacheSizePercentage(13)
                .diskCache(new com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache(cacheDir))
                .diskCacheSize(50 * 1024 * 1024)
                .diskCacheFileCount(100)
                .diskCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator())
                .imageDownloader(new com.nostra13.universalimageloader.core.download.BaseImageDownloader(application))
                .imageDecoder(new com.nostra13.universalimageloader.core.decode.BaseImageDecoder(BaseApplication.debugEnabled))
                .defaultDisplayImageOptions(builder.build());
        if (BaseApplication.debugEnabled)
        	config.writeDebugLogs();

        ImageLoader.getInstance().init(config.build());
    }

	public static DisplayImageOptions.Builder defaultOptions() {
		// By default images are cached on disk but not in memory and EXIF orientation is ignored.
		// A view keeps its old image until the new one loads.
		return new DisplayImageOptions.Builder().resetViewBeforeLoading(false).cacheInMemory(false).cacheOnDisk(true).considerExifParams(false);
	}

    public static Bundle emptyArgs() {
        return null;
    }

	@Override
	public void registerCallbacks(CallbackRegistry callbackRegistry,
			Activity activity, Bundle savedInstanceState) {
	}
}
