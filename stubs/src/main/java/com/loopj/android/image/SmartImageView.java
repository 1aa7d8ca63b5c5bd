// Stands in for loopj's com.loopj.android.image.SmartImageView (android-smart-image-view, not served here): an
// ImageView that shows the image at a URL. The download is handed to Universal Image Loader (initialised by
// the app); if it fails, or there is no URL, the fallback resource is shown.
package com.loopj.android.image;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

public class SmartImageView extends ImageView {

	public SmartImageView(Context context) {
		super(context);
	}

	public SmartImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SmartImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setImageUrl(String url, final Integer fallbackResource) {
		if (url == null || url.length() == 0) {
			showFallback(fallbackResource);
			return;
		}
		ImageLoader.getInstance().displayImage(url, this, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				showFallback(fallbackResource);
			}
		});
	}

	private void showFallback(Integer fallbackResource) {
		if (fallbackResource != null) {
			setImageResource(fallbackResource);
		}
	}
}
