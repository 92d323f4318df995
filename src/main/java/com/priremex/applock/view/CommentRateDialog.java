/*
 * Shows a rating prompt built from an inflated layout with two buttons and five star images. The
 * constructor creates the AlertDialog and wires the buttons. show() posts a delayed task that
 * displays the dialog, swaps in the inflated view, and then starts a staggered animation on the
 * stars. The rate button calls the listener's onPositive and dismisses, while the later button
 * only dismisses. release() dismisses, blocks later show() calls, and drops any show or animation
 * task still queued on the handler.
 */
package com.priremex.applock.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.CycleInterpolator;
import android.widget.Button;
import android.widget.ImageView;

import com.priremex.applock.style.Style;
import com.rcplatform.myphoto.applock.R;

public class CommentRateDialog {
	private AlertDialog mDialog = null;
	private View mContainerView = null;
	public rateDialogListener mListener;
	private ImageView mStartImg1;
	private ImageView mStartImg2;
	private ImageView mStartImg3;
	private ImageView mStartImg4;
	private ImageView mStartImg5;
	private Context mContext;
	private long delayMillis = 0;
	/**
	 * Created with no Looper argument, so it posts to the Looper of the thread that builds this
	 * object, and the delayed tasks in show() run there.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Set by release(); once true, show() does nothing.
	 */
	private boolean isRelease;
	public CommentRateDialog(Context context, boolean isMain) {
		mDialog = getDialog(context);
		mDialog.setCanceledOnTouchOutside(false);
		int version = getAndroidSDKVersion();
		if (version >= Build.VERSION_CODES.LOLLIPOP){
			delayMillis =200;
		}
		init(context, isMain);
	}

	public AlertDialog getDialog(Context context) {
		mContext = context;
		// Reuses the dialog on later calls, so the view is inflated at most once. The container
		// view is set only when Style.currentlayoutId is 1008 or 1009, yet init reads it without a
		// check.
		if (mDialog == null) {
			if (Style.currentlayoutId == 1008) {
				mContainerView = LayoutInflater.from(context).inflate(
						R.layout.comment_dialog, null);
			} else if (Style.currentlayoutId == 1009) {
				mContainerView = LayoutInflater.from(context).inflate(
						R.layout.comment_dialog_share, null);
			}

			// The builder is given no view; the inflated layout is placed into the dialog's window
			// in show() instead.
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			mDialog = builder.create();
		}
		return mDialog;
	}

	private int getAndroidSDKVersion() {  
        int version = 0;  
        try {  
            version = Build.VERSION.SDK_INT;  
        } catch (NumberFormatException e) {  
        }  
        return version;  
    }
	public void setOnRateDialogListener(rateDialogListener l) {
		mListener = l;
	}

	private void init(final Context context, boolean isMain) {
		Button positiveButton = (Button) mContainerView
				.findViewById(com.rcplatform.ad.R.id.btn_comment_rate);
		Button negativeButton = (Button) mContainerView
				.findViewById(com.rcplatform.ad.R.id.btn_comment_later);
		mStartImg1 = (ImageView) mContainerView.findViewById(com.rcplatform.ad.R.id.comment_dialog_start1);
		mStartImg2 = (ImageView) mContainerView.findViewById(com.rcplatform.ad.R.id.comment_dialog_start2);
		mStartImg3 = (ImageView) mContainerView.findViewById(com.rcplatform.ad.R.id.comment_dialog_start3);
		mStartImg4 = (ImageView) mContainerView.findViewById(com.rcplatform.ad.R.id.comment_dialog_start4);
		mStartImg5 = (ImageView) mContainerView.findViewById(com.rcplatform.ad.R.id.comment_dialog_start5);
		positiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// mListener must be set through setOnRateDialogListener before this button is
				// tapped.
				mListener.onPositive();
				mDialog.dismiss();

			}
		});
		negativeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
	}

	public void show() {
		if (!isRelease){
			// A dialog already on screen is dismissed first so the delayed task below shows it
			// afresh.
			if (mDialog.isShowing()){
				mDialog.dismiss();
			}
			// Shows the dialog 900 ms after this call and starts the stars 200 ms after that, so
			// the first star begins moving about 1.2 s plus its own 100 ms offset after show().
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mDialog.show();
					// Runs after show() because the AlertDialog sets up its own content when
					// shown, and content set earlier would be replaced.
					mDialog.getWindow().setContentView(mContainerView);
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							startAnim();
						}
					},200);				
				}
			}, 900);
		}
	}

	public boolean isShow() {
		return mDialog.isShowing();
	}

	/**
	 * The offsets stagger the stars; with the 800 ms duration set in startInterPolator, the first
	 * star ends 900 ms and the last 1375 ms after this call.
	 */
	public void startAnim() {
		startInterPolator(mStartImg1, 100);
		startInterPolator(mStartImg2, 275);
		startInterPolator(mStartImg3, 375);
		startInterPolator(mStartImg4, 475);
		startInterPolator(mStartImg5, 575);
	}

	/**
	 * The delayMillis parameter here is the animation start offset and hides the field of the same
	 * name.
	 */
	private void startInterPolator(final ImageView iv, int delayMillis) {
		// Drawing cache stays off while the star animates and is turned back on in onAnimationEnd.
		iv.setDrawingCacheEnabled(false);
		Animation anim = AnimationUtils.loadAnimation(mContext,R.anim.start_anim);
		// One cycle takes the interpolated value out and back once, so the star ends where it
		// started.
		CycleInterpolator c = new CycleInterpolator(1f);
		anim.setInterpolator(c);
		anim.setStartOffset(delayMillis);
		anim.setDuration(800);
		anim.setAnimationListener(new Animation.AnimationListener(){
			@Override
			public void onAnimationStart(Animation animation) {
				
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (animation != null){
					animation.reset();
				}
				iv.setDrawingCacheEnabled(true);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
		});
		iv.startAnimation(anim);
	}

	public void release() {
		if (mDialog != null) {
			mDialog.dismiss();
		}
		isRelease = true;
		// Passing null removes every pending runnable, including a show or animation still waiting
		// from show().
		mHandler.removeCallbacksAndMessages(null);
	}

	public interface rateDialogListener {
		public abstract void onPositive();

		public abstract void onNegative();
	}
}
