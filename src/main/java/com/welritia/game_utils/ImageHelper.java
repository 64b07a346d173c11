/*
 * Wraps the shared ImageLoader singleton: getInstance initializes it once with default settings,
 * and loadImage displays a URL with rounded corners while a ProgressBar shows for the length of
 * the load.
 */
package com.welritia.game_utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Loads pictures into ImageViews through the shared image loader, which caches them in memory and
 * on disk. URLs may be http(s) or "drawable://" followed by a drawable id.
 */
public final class ImageHelper {

	/**
	 * Created on the first getInstance; the context of later calls is ignored.
	 */
	private static ImageHelper instance = null;

	/**
	 * Null until the first getInstance, so loadImage needs that call first.
	 */
	public static ImageLoader imageLoader;

	private ImageHelper(Context context) {
		imageLoader = ImageLoader.getInstance();
		// The check keeps a second helper, or other code that already set the loader up, from
		// initializing it again.
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
		}
	}

	public static ImageHelper getInstance(Context context) {
		if (instance == null) {
			instance = new ImageHelper(context);
		}
		return instance;
	}

	/**
	 * Shows url in target with its corners rounded by cornerRadius pixels (1000 gives a round
	 * picture). The progress bar, when given, shows while the picture loads.
	 */
	public void loadImage(int cornerRadius, String url, ImageView target, final ProgressBar loader) {
		// A new option set per call, since the corner radius can differ per picture.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(cornerRadius))
				.build();

		imageLoader.displayImage(url, target, options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				// The ProgressBar may be null; every callback checks before touching it.
				if (loader != null) {
					loader.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				if (loader != null) {
					loader.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				new StringBuilder("loadImage failed == ").append(imageUri);
				if (loader != null) {
					loader.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				// Cancelled loads also hide the bar, so it never stays visible after a view is
				// reused.
				if (loader != null) {
					loader.setVisibility(View.INVISIBLE);
				}
			}
		});
	}
}
