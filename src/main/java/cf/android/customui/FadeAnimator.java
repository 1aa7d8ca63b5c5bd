/*
 * Fades views in or out with alpha animations of a set length, 500 ms by default. show makes the
 * view VISIBLE as the fade starts. hide sets INVISIBLE only when the fade ends, so the view stays
 * on screen while it fades.
 */
package cf.android.customui;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;

public class FadeAnimator {

	private  int animationtime = 500;
	
	public FadeAnimator () {
		
	}
	
	public FadeAnimator (int aTime) {
		animationtime = aTime;
	}
	
	public void show(final View v, Context c) {
		// Only views that are not VISIBLE are animated, so a GONE view fades in as well.
		if (v.getVisibility() != View.VISIBLE) {

			AlphaAnimation alpha = new AlphaAnimation(0.0F, 1.0F);
			alpha.setDuration(animationtime);
			// Fill-after holds the final alpha until clearAnimation; by then the visibility
			// matches, so the view keeps its look.
			alpha.setFillAfter(true);
			alpha.setAnimationListener(new AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					System.out.println("Visible " +String.valueOf(v.getClass()));
					v.setVisibility(View.VISIBLE);
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					v.clearAnimation();
				}
			});
			v.startAnimation(alpha);
		}
	}
	
	public void hide(final View v, Context c) {
		// A null view, or one already INVISIBLE, is left alone; a GONE view still fades and ends
		// INVISIBLE.
		if (v != null && v.getVisibility() != View.INVISIBLE) {
			AlphaAnimation alpha = new AlphaAnimation(1.0F, 0.0F);
			alpha.setDuration(animationtime);
			alpha.setFillAfter(true);
			alpha.setAnimationListener(new AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					System.out.println("Gone "+String.valueOf(v.getClass()));
					v.setVisibility(View.INVISIBLE);
					v.clearAnimation();
				}
			});
			v.startAnimation(alpha);
		}
	}
}
