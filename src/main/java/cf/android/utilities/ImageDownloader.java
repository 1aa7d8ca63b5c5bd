package cf.android.utilities;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

/**
 * Loads an image from a URL into an ImageView through Universal Image Loader, which must be
 * initialised first, and reports whether it arrived.
 */
public class ImageDownloader {

	private OnImageDownloadListener listener;

	public interface OnImageDownloadListener {
		void downloadComplete(boolean successful);
	}

	public void setOnImageDownloadListener(OnImageDownloadListener listener) {
		this.listener = listener;
	}

	/**
	 * The key is not used: the image loader caches by URL.
	 */
	public void download(String key, String url, ImageView view, int placeholderResource) {
		view.setImageResource(placeholderResource);
		ImageLoader.getInstance().displayImage(url, view, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// An empty URL completes with no bitmap, which counts as a failure.
				fire(loadedImage != null);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				fire(false);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				fire(false);
			}
		});
	}

	private void fire(boolean successful) {
		if (listener != null) {
			listener.downloadComplete(successful);
		}
	}
}
