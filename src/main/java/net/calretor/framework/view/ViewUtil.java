/*
 * Static Android UI helpers that convert dips to pixels, start activities with intents built on
 * the application context, and run short fade, rotate and flash animations. The fade methods share
 * two private factories that build 150 ms alpha sets. Visibility changes happen in animation
 * listener callbacks, so they take effect when an animation starts or ends rather than at call
 * time. The fade-in, fade-out and hide-then-show methods check the view's current visibility first
 * and do nothing when it is already in the target state. showError toasts a validation message and
 * flashes the view whose id the exception carries.
 */
package net.calretor.framework.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LayoutAnimationController;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;

public class ViewUtil {

	// Converts dips to pixels using the screen's scaled density
	public static int getPixcels(Activity activity, int dips) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		float scaleDensity = metrics.scaledDensity;

		// The cast truncates toward zero, e.g. 7 dips at scaledDensity 1.5 gives 10.5, so 10 px.
		// Display metrics carry no font scale, so scaledDensity here equals density.
		return (int) (dips * scaleDensity);
	}

	public static void showActivity(Activity activity, Class<?> cls) {
		Intent intent = new Intent(activity.getApplicationContext(), cls);
		// Clear-top plus single-top means that if an instance of cls is already in the task, the
		// activities above it are closed and that instance receives this intent instead of a new
		// one being created.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		activity.startActivity(intent);
	}

	public static void showActivity(Activity activity, Class<?> cls,
			Bundle bundle) {
		// Unlike the two-argument overload, this one adds no flags, so the launch uses the default
		// stacking.
		Intent intent = new Intent(activity.getApplicationContext(), cls);
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}

	/**
	 * Accepts any Context, not only an Activity; as with the overload above, no flags are added.
	 */
	public static void showActivity(Context context, Class<?> cls,
			Bundle bundle) {
		Intent intent = new Intent(context.getApplicationContext(), cls);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	public static void showActivity(Activity activity, Class<?> cls,
			Bundle bundle, int flag) {
		Intent intent = new Intent(activity.getApplicationContext(), cls);
		intent.putExtras(bundle);
		// addFlags ORs flag into the intent's flags, so passing 0 leaves the intent with no flags.
		intent.addFlags(flag);
		activity.startActivity(intent);
	}

	public static void showActivityResult(Activity activity, Class<?> cls,
			int requestCode) {
		Intent intent = new Intent(activity.getApplicationContext(), cls);
		// The result comes back through the calling activity's onActivityResult, with requestCode
		// telling the requests apart.
		activity.startActivityForResult(intent, requestCode);
	}

	public static void showActivityResult(Activity activity, Class<?> cls,
			int requestCode, Bundle bundle) {
		Intent intent = new Intent(activity.getApplicationContext(), cls);
		intent.putExtras(bundle);
		activity.startActivityForResult(intent, requestCode);
	}

	public static void animationVisible(final View root, final View view) {
		// Only a GONE or INVISIBLE view is faded in; a view that is already visible is left
		// untouched.
		if (view.getVisibility() != View.VISIBLE) {
			Animation anim = getAnimationVisible();
			anim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					// The view is made visible when the fade starts so that the rise from alpha 0
					// is actually drawn.
					view.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					view.setVisibility(View.VISIBLE);
					root.invalidate();
					view.invalidate();
				}
			});
			// For a ViewGroup the same animation is also installed as its layout animation, which
			// its children run on the group's next layout pass.
			if (view instanceof ViewGroup) {
				LayoutAnimationController lay = new LayoutAnimationController(
						anim);
				((ViewGroup) view).setLayoutAnimation(lay);
			}
			view.startAnimation(anim);
		}
	}

	public static void animationVisibleGone(final View root, final View view) {
		// Only a VISIBLE view fades out; a view that is already hidden is skipped.
		if (view.getVisibility() != View.GONE
				&& view.getVisibility() != View.INVISIBLE) {
			Animation anim = getAnimationHide();
			anim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// GONE is set only after the fade, so the view keeps its place while fading
					// and then gives up its layout space.
					view.setVisibility(View.GONE);
					root.invalidate();
				}
			});

			if (view instanceof ViewGroup) {
				LayoutAnimationController lay = new LayoutAnimationController(
						anim);
				((ViewGroup) view).setLayoutAnimation(lay);
			}
			view.startAnimation(anim);
		}
	}

	public static void animationHide(final View root, final View view) {
		if (view.getVisibility() != View.GONE
				&& view.getVisibility() != View.INVISIBLE) {
			Animation anim = getAnimationHide();
			anim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// INVISIBLE rather than GONE, so after fading out the view still occupies its
					// space in the layout.
					view.setVisibility(View.INVISIBLE);
					root.invalidate();
				}
			});

			view.startAnimation(anim);
		}
	}

	private static Animation getAnimationVisible() {
		// With true, the set's interpolator is shared by its children, and the duration set on the
		// set applies to the alpha child as well.
		AnimationSet setAnimation = new AnimationSet(true);

		AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
		setAnimation.addAnimation(alpha);
		setAnimation.setDuration(150);

		return setAnimation;
	}
	

	private static Animation getAnimationHide() {
		AnimationSet setAnimation = new AnimationSet(true);

		AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
		setAnimation.addAnimation(alpha);
		setAnimation.setDuration(150);
		// Decelerate makes the fade-out drop quickly at first and slow near full transparency.
		setAnimation.setInterpolator(new DecelerateInterpolator());
		return setAnimation;
	}

	public static void animationFlash(final View view) {
		animationFlash(view, 500);
	}

	/**
	 * Fades out over time ms and then fades back in over another time ms, so the default flash of
	 * 500 lasts about 1000 ms in all.
	 */
	public static void animationFlash(final View view, final long time) {
		AlphaAnimation alpah = new AlphaAnimation(1.0f, 0.0f);
		alpah.setDuration(time);
		alpah.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The fade-in is started from the end callback, so the two halves run strictly one
				// after the other.
				AlphaAnimation alpah = new AlphaAnimation(0.0f, 1.0f);
				alpah.setDuration(time);
				view.startAnimation(alpah);
				view.setVisibility(View.VISIBLE);
			}
		});
		view.startAnimation(alpah);
	}

	public static void startWaitAnimation(ImageButton imgBtn,
			int processingDrawabelRid) {
		// The button is disabled while it spins; stopWaitAnimation re-enables it, restores the
		// image and clears the rotation.
		imgBtn.setEnabled(false);
		imgBtn.setImageResource(processingDrawabelRid);
		// Pivots of 0.5 relative to the view itself make it spin about its centre, one turn every
		// 800 ms, repeating until the animation is cleared.
		RotateAnimation rotate = new RotateAnimation(0, 360,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotate.setRepeatCount(Animation.INFINITE);
		rotate.setInterpolator(new DecelerateInterpolator());
		rotate.setDuration(800);
		imgBtn.setAnimation(rotate);
		imgBtn.startAnimation(rotate);
	}

	public static void startWaitAnimation(View view) {

		RotateAnimation rotate = new RotateAnimation(0, 360,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotate.setRepeatCount(Animation.INFINITE);
		rotate.setInterpolator(new DecelerateInterpolator());
		rotate.setDuration(800);

		view.startAnimation(rotate);
	}

	public static void stopWaitAnimation(ImageButton imgBtn, int drawbaleRid) {
		imgBtn.setEnabled(true);
		imgBtn.setImageResource(drawbaleRid);
		imgBtn.clearAnimation();
	}


	public static void showError(Activity activity, ValidatorException ve) {
		String err = ve.getMessage();

		DialogUtil.showToast(activity.getApplicationContext(),err);
		
		int vid = ve.getmViewId();
		// An id of -1 or lower means the error is tied to no view; otherwise that view gets focus
		// and a flash, provided it exists in this activity.
		if (vid > -1) {
			View v = activity.findViewById(vid);
			if (v != null) {
				v.requestFocus();
				ViewUtil.animationFlash(v);
			}
		}
	}
	
	

	public static void animationVisibleAutoHide(final View view) {
		long time = 3000;
		// A scale from 1.0 to 1.0 changes nothing on screen, so this acts as a 3000 ms timer: the
		// view is shown at the start and made INVISIBLE at the end.
		ScaleAnimation scale = new ScaleAnimation(1.0f, 1.0f, 1.0f, 1.0f);
		scale.setDuration(time);
		scale.setInterpolator(new AccelerateInterpolator());
		scale.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				view.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				view.setVisibility(View.INVISIBLE);

			}
		});
		view.startAnimation(scale);
	}
	

	

	public static void animationHideAndShow(final View viewRoot,
			final View viewHide, final View viewShow) {
		// If viewHide is already hidden, nothing happens, and viewShow is not shown either.
		if (viewHide.getVisibility() != View.GONE
				&& viewHide.getVisibility() != View.INVISIBLE) {
			Animation anim = getAnimationHide();
			anim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					viewHide.setVisibility(View.GONE);
					// viewShow fades in only after viewHide is gone, so the two never overlap;
					// animationVisible skips it if it is already visible.
					animationVisible(viewRoot, viewShow);
				}
			});
			viewHide.startAnimation(anim);
		}

	}

	
	

	public static void animationVisibleToggle(final View root, final View view) {
		// A VISIBLE view fades out to GONE, while a GONE or INVISIBLE view fades in.
		if (view.getVisibility() == View.VISIBLE) {
			animationVisibleGone(root, view);
		} else {
			animationVisible(root, view);
		}
	}

	
	public static void hide(View view) {
		// A null view is ignored.
		if (view != null) {
			view.setVisibility(View.GONE);
		}
	}

	public static void visibleToggle(View view) {
		// INVISIBLE counts as not visible, so toggling it gives VISIBLE, and the next toggle gives
		// GONE.
		if (view.getVisibility() == View.VISIBLE) {
			view.setVisibility(View.GONE);
		} else {
			view.setVisibility(View.VISIBLE);
		}
	}
}
