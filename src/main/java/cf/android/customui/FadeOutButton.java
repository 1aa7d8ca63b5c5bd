/*
 * An ImageButton that fades out and then leaves the layout, or fades back in, using the platform's
 * standard fade animations. One listener class serves both directions: built with true, it sets
 * GONE when the fade-out ends; built with false, it sets VISIBLE as the fade-in starts.
 */
package cf.android.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;

public class FadeOutButton extends ImageButton {

	public FadeOutButton(Context context) {
		super(context);
	}
	public FadeOutButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FadeOutButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	/**
	 * The button ends GONE, so it gives up its layout space, not just its pixels.
	 */
	public void disappear() {
		Animation fade_out = AnimationUtils.loadAnimation(getContext(),
				android.R.anim.fade_out);
		fade_out.setAnimationListener(new MyAnimationListener(true));

		this.startAnimation(fade_out);
	
	}
	
	public void appear() {
		Animation fade_in = AnimationUtils.loadAnimation(getContext(),
				android.R.anim.fade_in);

		fade_in.setAnimationListener(new MyAnimationListener(false));
		this.startAnimation(fade_in);
	}
	
	public class MyAnimationListener implements AnimationListener {
		boolean shouldGoneInTheEnd = false;

		public MyAnimationListener(boolean shouldGoneInTheEnd) {
			this.shouldGoneInTheEnd = shouldGoneInTheEnd;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Visibility changes only at the end, so the button stays tappable while it fades.
			if (shouldGoneInTheEnd) {
				FadeOutButton.this.setVisibility(View.GONE);
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
			if (shouldGoneInTheEnd == false) {
				FadeOutButton.this.setVisibility(View.VISIBLE);
			}
		}
	}
}
