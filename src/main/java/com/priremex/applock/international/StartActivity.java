/*
 * Shows the lock screen, which takes either a four-digit keypad PIN or a drawn picture pattern
 * depending on the "changelock" preference, and skins it with the saved style images. In keypad
 * mode, onClick fills four boxes in turn. On the first run the PIN is entered twice, and analysPwd
 * compares the two halves of the accumulated password string before completePasswordInit stores
 * it. Otherwise the four digits are checked against the stored "pwd". FailureBean counts wrong
 * tries and later calls invalidateView, which sends ENABLE to the handler to unlock the inputs
 * again. A correct entry either opens HomeActivity or, when launched for a locked package, marks
 * that package as unlocked and finishes.
 */
package com.priremex.applock.international;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.priremex.applock.bean.FailureBean;
import com.priremex.applock.style.ImagePiece;
import com.priremex.applock.style.SharedPrefUtil;
import com.priremex.applock.style.ShowStyleActivity;
import com.priremex.applock.style.Style;
import com.priremex.applock.umeng.UmengUtils;
import com.priremex.applock.util.MakeVibrate;
import com.priremex.applock.util.ShowToast;
import com.priremex.applock.view.PicPwdView;
import com.google.android.gcm.RCPushService;
import com.rcplatform.apps.db.DatabaseHelper;
import com.rcplatform.myphoto.applock.R;

import java.util.ArrayList;

public class StartActivity extends BaseActivity implements View.OnClickListener,
		PicPwdView.PicPwdListener, FailureBean.InvalidateViewListener {
	/**
	 * Holds the "applock" preferences, which keep the PIN, the lock mode, vibration, pattern
	 * visibility and the safety answer.
	 */
	private SharedPreferences data;
	private EditText[] pwds;
	private ImageButton btn_clear, btn_back;
	private View btn_forget_pwd;
	private TextView[] numbers = null;
	private TextView titleText, picText;
	private Button btn_ok;
	private ImageView mIvStep;
	private PicPwdView view;
	private boolean vibrate, isLock, isIcon;
	private FailureBean fb;
	private AppLockApplication application;

	/**
	 * Counts the digits typed so far in the range 0–8, and editPosition % 4 selects the box for
	 * the next digit. Values 4–7 cover the confirmation round on first setup.
	 */
	private int editPosition = 0;
	private int mCurrentResId;
	/**
	 * Set to 1 while the safety-question page is showing, so that the back key returns to the
	 * keypad instead of leaving.
	 */
	private int page = 0;
	private int rootId;
	private String nowPackage, oldpwd;
	/**
	 * Grows by four characters each time getpwd runs, so it holds 4 characters after the first
	 * round and 8 after confirmation. resetInput must clear it before a new attempt.
	 */
	private String password = "";
	private ObjectAnimator mErrorAnimator;
	private static final int ENABLE = 0;
	/**
	 * Preference keys for the twelve keypad tile images, in the order loadPiecePic assigns them:
	 * digits 1–9, clear, 0, back.
	 */
	String[] pieceKey = { "key_1", "key_2", "key_3", "key_4", "key_5", "key_6",
			"key_7", "key_8", "key_9", "key_10", "key_11", "key_12" };
	private boolean isFristCreate = false, updateUser = false;

	@Override
	protected void onPostResume() {
		super.onPostResume();
	}

	/**
	 * Pattern mode returns early after setting up the PicPwdView, so numbers and pwds stay null
	 * there. Keypad mode falls through to initViews.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DatabaseHelper.applicationStart(this);
		this.startService(new Intent(this, RCPushService.class));
		mCurrentResId = SharedPrefUtil.getInt(getApplicationContext(), "resId");
		initLayout();
		rootId = R.id.activity_start_father;

		data = getSharedPreferences("applock", MODE_PRIVATE);
		// Defaults to true, so keypad mode is used unless the preference explicitly turns it off.
		boolean isNumberLock = data.getBoolean("changelock", true);
		vibrate = data.getBoolean("vibrate", false);
		fb = new FailureBean(this);
		fb.initData();
		fb.setIvl(this);
		// A nowPackage extra means the screen guards another app, so success must record the
		// unlock on the application rather than open HomeActivity.
		if ((nowPackage = getIntent().getStringExtra("nowPackage")) != null) {
			isLock = true;
			application = (AppLockApplication) getApplication();
		}
		if (!isNumberLock) {
			// With no safety answer stored, the dialog is shown and the code falls through to
			// keypad setup below.
			if (data.getString("safeans", "").equals("")) {
				showUpdateMessage();
			} else {
				// Style 1008 uses applockpic1 and hides the pattern points. It also draws an icon
				// from the path saved under "10082".
				if (mCurrentResId == 1008) {
					setContentView(R.layout.applockpic1);
				} else {
					setContentView(R.layout.applockpic2);
				}
				rootId = R.id.rela_root;
				btn_forget_pwd = this
						.findViewById(R.id.activity_start_forget);
				btn_forget_pwd.setVisibility(View.GONE);
				picText = (TextView) this.findViewById(R.id.tv_old_pwd);
				boolean visibility = data.getBoolean("pathvisiable", true);
				view = (PicPwdView) this.findViewById(R.id.pic_view);
				view.setPpl(this);
				view.setPath(visibility);
				view.setVibrate(vibrate);
				if (mCurrentResId == 1008) {
					view.setPointEnable(false);
				}
				// If FailureBean reports the lockout period is still running, touches are blocked
				// until invalidateView re-enables them.
				if (!fb.isFailureTimeOver()) {
					view.setCanTouch(false);
					picText.setText(R.string.more_failure);
				}
				btn_forget_pwd.setOnClickListener(new ForgetPwdClick());

				String resId_str = "" + mCurrentResId;
				switch (mCurrentResId) {
				case 1008:
					loadBackground(rootId, resId_str + "1");
					String path = SharedPrefUtil.getString(
							getApplicationContext(), resId_str + "2", "");
					Bitmap bgBitmap = BitmapFactory.decodeFile(path);
					view.setIcon(bgBitmap);
					break;
				case 1009:
					loadBackground(rootId, resId_str + "1");
					break;
				default:
					break;
				}
				return;
			}
		}
		oldpwd = data.getString("pwd", "");
		// No stored PIN means first setup. A PIN without a safety answer is treated the same way,
		// so that completePasswordInit writes both.
		if (oldpwd.equals("")) {
			isFristCreate = true;
		} else if (!data.getString("pwd", "").equals("")
				&& data.getString("safeans", "").equals("")) {
			showUpdateMessage();
			isFristCreate = true;
		}

		initViews();

		final int resId = mCurrentResId;
		// Only non-default styles need their saved images applied over the layout.
		if (resId != 0 && resId != Style.defaultLayoutId) {
			initPic();
		}
	}

	/**
	 * Each style loads images saved under keys made of its id plus a suffix, for example 1003
	 * reads "10031" for the background and "10032" for the digit buttons.
	 */
	private void initPic() {
		Log.i("applock_debug", "initPic执行");
		int resId = mCurrentResId;
		String resId_str = "" + resId;

		RelativeLayout relativeLayout = (RelativeLayout) this
				.findViewById(rootId);
		// Builds the default theme images: it saves the background, then cuts theme2_default into
		// twelve tiles, rounds each tile with 8px corners, saves it under pieceKey[x] and finally
		// applies the tiles.
		if (resId == 0) {
			relativeLayout
					.setBackgroundResource(R.drawable.theme2_bg);

			Bitmap bgBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.theme2_bg);
			ArrayList<ImagePiece> imagePieces = ShowStyleActivity
					.cutSmallPic(
							BitmapFactory.decodeResource(getResources(),
									R.drawable.theme2_default), 3, 4);
			try {
				String path = ShowStyleActivity.saveBitmap(bgBitmap, "1002", 1);
				SharedPrefUtil.putString(getApplicationContext(), "10021", path);
			} catch (Exception e) {
				e.printStackTrace();
			}
			for (int x = 0; x < 12; x++) {
				ImagePiece pieces = imagePieces.get(x);
				Bitmap roundRectBitmap = createRoundRectBitmap(pieces.bitmap,
						8, 8);
				String path = null;
				try {
					String small = "1002small";
					path = ShowStyleActivity.saveBitmap(roundRectBitmap, small,
							x);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Log.i("applock_debug", "12小图：" + path);
				SharedPrefUtil.putString(getApplicationContext(), pieceKey[x],
						path);
			}
			loadPiecePic();
			return;
		}
		switch (resId) {
		case 1001:
		case 1005:
			loadBackground(rootId, resId_str + "1");
			loadBtnBackground(resId + "2");
			break;
		case 1006:
			loadThreePic();
			break;
		case 1007:
			loadBackground(rootId, resId_str + "1");
			break;
		case 1002:
			loadBackground(rootId, resId_str + "1");
			loadPiecePic();
			break;
		case 1003:
		case 1004:
			loadBackground(rootId, resId_str + "1");
			loadBtnBackground2(resId + "2");
			break;
		default:
			break;
		}
	}

	/**
	 * Maps a style id to one of eight keypad layouts by its last digits; for example, 1003 % 1000
	 * = 3 selects activity_start_3. Must run before any findViewById call.
	 */
	private void initLayout() {
		int[] layout = { R.layout.activity_start, R.layout.activity_start_1,
				R.layout.activity_start_2, R.layout.activity_start_3,
				R.layout.activity_start_4, R.layout.activity_start_5,
				R.layout.activity_start_6, R.layout.activity_start_7 };
		int layoutId = mCurrentResId;
		if (mCurrentResId == 0) {
			layoutId = Style.defaultLayoutId;
		}
		// Styles 1008 and 1009 set their picture-lock layouts in onCreate
		if (layoutId == 1008 || layoutId == 1009) {
			return;
		}
		int x = layoutId % 1000;
		setContentView(layout[x]);
	}

	/**
	 * Reads a file path from SharedPrefUtil under resId_str, decodes it and sets it as the
	 * background of the view with the given id, which must be a RelativeLayout.
	 */
	private void loadBackground(int rootId, String resId_str) {
		Log.i("applock_debug", "loadBackground执行");
		String path = SharedPrefUtil.getString(getApplicationContext(),
				resId_str, "");
		Bitmap bgBitmap = BitmapFactory.decodeFile(path);
		Drawable bgDrawable = new BitmapDrawable(bgBitmap);
		Log.i("applock_debug", "MainActivity---bgDrawable" + bgDrawable);
		RelativeLayout relativeLayout = (RelativeLayout) this
				.findViewById(rootId);
		relativeLayout.setBackgroundDrawable(bgDrawable);
		Log.i("applock_debug", "initBackground");
	}

	/**
	 * Uses one shared image as the background for all ten digit buttons plus back and clear.
	 * loadBtnBackground2 below skips back and clear.
	 */
	private void loadBtnBackground(String resId_str) {
		String path = SharedPrefUtil.getString(getApplicationContext(),
				resId_str, "");
		Bitmap bgBitmap = BitmapFactory.decodeFile(path);
		Log.i("applock_debug", "loadBtnBackground:bgBitmap" + bgBitmap);
		for (int x = 0; x < 10; x++) {
			numbers[x].setBackgroundDrawable(new BitmapDrawable(bgBitmap));
		}
		btn_back.setBackgroundDrawable(new BitmapDrawable(bgBitmap));
		btn_clear.setBackgroundDrawable(new BitmapDrawable(bgBitmap));
	}

	private void loadBtnBackground2(String resId_str) {
		String path = SharedPrefUtil.getString(getApplicationContext(),
				resId_str, "");
		Bitmap bgBitmap = BitmapFactory.decodeFile(path);
		Log.i("applock_debug", "loadBtnBackground:bgBitmap" + bgBitmap);
		for (int x = 0; x < 10; x++) {
			numbers[x].setBackgroundDrawable(new BitmapDrawable(bgBitmap));
		}
	}

	/**
	 * Decodes the twelve saved tiles and places them in keypad order. Tiles 0–8 go to digits 1–9,
	 * tile 9 to clear, tile 10 to digit 0 and tile 11 to back.
	 */
	private void loadPiecePic() {
		Log.i("applock_debug", "loadPiecePic:执行");
		ArrayList<Bitmap> bitmapList = new ArrayList<Bitmap>();
		for (int x = 0; x < 12; x++) {
			String path = SharedPrefUtil.getString(getApplicationContext(),
					pieceKey[x], "");
			Bitmap bgBitmap = BitmapFactory.decodeFile(path);
			bitmapList.add(bgBitmap);
		}
		for (int x = 0; x < 9; x++) {
			numbers[x + 1].setBackgroundDrawable(new BitmapDrawable(bitmapList
					.get(x)));
		}
		btn_clear.setBackgroundDrawable(new BitmapDrawable(bitmapList.get(9)));
		numbers[0].setBackgroundDrawable(new BitmapDrawable(bitmapList.get(10)));
		btn_back.setBackgroundDrawable(new BitmapDrawable(bitmapList.get(11)));
	}

	/**
	 * Style 1006 sets three saved images, read under "1006key_1" to "1006key_3", as backgrounds of
	 * the three keypad rows. The local array shadows the pieceKey field.
	 */
	private void loadThreePic() {
		String[] pieceKey = { "key_1", "key_2", "key_3" };
		ArrayList<LinearLayout> layoutsList = new ArrayList<LinearLayout>();
		LinearLayout linearLayout1 = (LinearLayout) this
				.findViewById(R.id.ll_piece_1);
		LinearLayout linearLayout2 = (LinearLayout) this
				.findViewById(R.id.ll_piece_2);
		LinearLayout linearLayout3 = (LinearLayout) this
				.findViewById(R.id.ll_piece_3);
		layoutsList.add(linearLayout1);
		layoutsList.add(linearLayout2);
		layoutsList.add(linearLayout3);
		ArrayList<Bitmap> bitmapList = new ArrayList<Bitmap>();
		for (int x = 0; x < 3; x++) {
			String path = SharedPrefUtil.getString(getApplicationContext(),
					"1006" + pieceKey[x], "");
			Bitmap bgBitmap = BitmapFactory.decodeFile(path);
			bitmapList.add(bgBitmap);
		}
		for (int x = 0; x < 3; x++) {
			layoutsList.get(x).setBackgroundDrawable(
					new BitmapDrawable(bitmapList.get(x)));
		}
	}

	/**
	 * Crops source to rounded corners. It fills a white rounded rectangle first, then SRC_IN draws
	 * the source only where that rectangle is opaque, so the corners outside radius rx, ry become
	 * transparent.
	 */
	private Bitmap createRoundRectBitmap(Bitmap source, float rx, float ry) {
		Bitmap canvasBitmap = Bitmap.createBitmap(source.getWidth(),
				source.getHeight(), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0xffffffff);

		Canvas canvas = new Canvas(canvasBitmap);
		canvas.drawRoundRect(new RectF(0, 0, canvasBitmap.getWidth(),
				canvasBitmap.getHeight()), rx, ry, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(source, 0, 0, paint);
		// Detaches the canvas from the result before the bitmap is returned.
		canvas.setBitmap(null);
		return canvasBitmap;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports a first-setup display or an unlock-page display to analytics.
		if (isFristCreate) {
			UmengUtils.Initialize_.setPdFirstDisplay(getApplicationContext());
		} else {
			UmengUtils.UnlockPage_.display(getApplicationContext());
		}
	}

	/**
	 * Shows a dialog with its own layout at a fixed 300px height, and its OK button closes it. The
	 * isFinishing check avoids showing a window for an activity that is closing.
	 */
	private void showUpdateMessage() {
		updateUser = true;
		if (!isFinishing()) {
			View view = LayoutInflater.from(this).inflate(
					R.layout.updatedialog, null);
			final AlertDialog ad = new AlertDialog.Builder(this).show();
			Window window = ad.getWindow();
			window.setContentView(view);
			window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, 300);
			Button btn = (Button) view.findViewById(R.id.update_ok);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ad.cancel();
				}
			});
		}
	}

	private void initViews() {
		int resId = mCurrentResId;
		// The step indicator only exists in the default layout; it shows step one during first
		// setup and stays invisible otherwise.
		if (resId == 0 || resId == Style.defaultLayoutId) {
			mIvStep = (ImageView) findViewById(R.id.iv_first_step);
			int visibility = View.INVISIBLE;
			if (isFristCreate) {
				visibility = View.VISIBLE;
				mIvStep.setImageResource(R.drawable.ic_step_one);
			}
			mIvStep.setVisibility(visibility);
		}

		numbers = new TextView[10];
		numbers[0] = (TextView) this.findViewById(R.id.activity_start_btn00);
		numbers[1] = (TextView) this.findViewById(R.id.activity_start_btn01);
		numbers[2] = (TextView) this.findViewById(R.id.activity_start_btn02);
		numbers[3] = (TextView) this.findViewById(R.id.activity_start_btn03);
		numbers[4] = (TextView) this.findViewById(R.id.activity_start_btn04);
		numbers[5] = (TextView) this.findViewById(R.id.activity_start_btn05);
		numbers[6] = (TextView) this.findViewById(R.id.activity_start_btn06);
		numbers[7] = (TextView) this.findViewById(R.id.activity_start_btn07);
		numbers[8] = (TextView) this.findViewById(R.id.activity_start_btn08);
		numbers[9] = (TextView) this.findViewById(R.id.activity_start_btn09);

		// The four boxes only display digits. initEditText disables typing, so input comes only
		// from the number buttons.
		pwds = new EditText[4];
		pwds[0] = (EditText) this.findViewById(R.id.activity_start_edit01);
		pwds[1] = (EditText) this.findViewById(R.id.activity_start_edit02);
		pwds[2] = (EditText) this.findViewById(R.id.activity_start_edit03);
		pwds[3] = (EditText) this.findViewById(R.id.activity_start_edit04);
		initEditText();
		for (int i = 0, len = numbers.length; i < len; i++)
			numbers[i].setOnClickListener(this);

		btn_clear = (ImageButton) this.findViewById(R.id.activity_start_btnclear);
		btn_back = (ImageButton) this.findViewById(R.id.activity_start_btnback);

		btn_ok = (Button) this.findViewById(R.id.activity_start_btnok);
		btn_ok.setVisibility(View.INVISIBLE);
		btn_forget_pwd = this.findViewById(R.id.activity_start_forget);
		titleText = (TextView) this.findViewById(R.id.activity_start_titleText);

		btn_clear.setOnClickListener(new BtnClickListener());
		btn_back.setOnClickListener(new BtnClickListener());
		btn_ok.setOnClickListener(new BtnClickListener());
		btn_forget_pwd.setOnClickListener(new BtnClickListener());

		// On a normal unlock, the OK and forget buttons are hidden because the check runs
		// automatically at the fourth digit.
		if (!isFristCreate) {
			titleText.setText(R.string.input_pwd);
			btn_ok.setVisibility(View.GONE);
			btn_forget_pwd.setVisibility(View.GONE);
		}
		btn_ok.setEnabled(false);
		// Keeps the keypad disabled while FailureBean's lockout period is still running.
		if (fb.isFailureTimeOver()) {
			setViewState(true);
		} else {
			setViewState(false);
		}
	}

	private void initEditText() {
		for (int i = 0, len = pwds.length; i < len; i++) {
			pwds[i].setInputType(InputType.TYPE_NULL);
			pwds[i].setEnabled(false);
		}
	}

	/**
	 * Writes the pressed digit into the current box, then advances editPosition. At 4 it either
	 * checks the PIN (normal unlock) or starts the confirmation round (first setup), and at 8 it
	 * compares both rounds.
	 */
	public void onClick(View v) {
		if (vibrate)
			new MakeVibrate(this).vibrate();

		switch (v.getId()) {
		case R.id.activity_start_btn01:
			pwds[editPosition % 4].setText("1");
			break;
		case R.id.activity_start_btn02:
			pwds[editPosition % 4].setText("2");
			break;
		case R.id.activity_start_btn03:
			pwds[editPosition % 4].setText("3");
			break;
		case R.id.activity_start_btn04:
			pwds[editPosition % 4].setText("4");
			break;
		case R.id.activity_start_btn05:
			pwds[editPosition % 4].setText("5");
			break;
		case R.id.activity_start_btn06:
			pwds[editPosition % 4].setText("6");
			break;
		case R.id.activity_start_btn07:
			pwds[editPosition % 4].setText("7");
			break;
		case R.id.activity_start_btn08:
			pwds[editPosition % 4].setText("8");
			break;
		case R.id.activity_start_btn09:
			pwds[editPosition % 4].setText("9");
			break;
		case R.id.activity_start_btn00:
			pwds[editPosition % 4].setText("0");
			break;
		}
		// Mask the entered digit shortly after it is shown
		new Handler().postDelayed(new MyRunnable(pwds[editPosition % 4]), 200);

		editPosition++;
		if (editPosition == 4) {
			if (!isFristCreate) {
				getpwd();
				// getpwd appended the four boxes to a password that resetInput had emptied, so it
				// now holds exactly the typed PIN.
				if (oldpwd.equals(password)) {
					fb.threadIsOver();
					fb.saveData();
					if (!isLock) {
						Intent intent = new Intent(StartActivity.this,
								HomeActivity.class);
						StartActivity.this.startActivity(intent);
					} else {
						application.setLastPackage(nowPackage);
						application.setChecked(true);
						if (nowPackage != null)
							application.setLastUnlock(nowPackage);
					}
					StartActivity.this.finish();
				} else {
					resetInput();
					ShowToast.showMessage(this, R.string.failure);
					playErrorAnimaor();
					// Once FailureBean reports too many failures, the keypad is disabled until
					// invalidateView re-enables it.
					if (fb.isMaxFailureCount()) {
						setViewState(false);
					}
				}
				return;
			}
			// First setup, after the first four digits: password keeps them while the boxes are
			// cleared for confirmation.
			if (mIvStep != null) {
				mIvStep.setImageResource(R.drawable.ic_step_two);
			}
			titleText.setText(R.string.activity_start_second);
			getpwd();
			clearEditText();
			showInput();

		}
		// For example, typing 1234 and then 1234 gives "12341234", which analysPwd splits into two
		// equal halves.
		if (editPosition == 8) {
			getpwd();
			analysPwd();
		}
		if (editPosition <= 7) {
			pwds[editPosition % 4].requestFocus();
		}
	}

	/**
	 * Ends any running shake before loading a new one, and resets the title's translationX when
	 * the animation ends so repeated errors start from the original position.
	 */
	private void playErrorAnimaor() {
		if (titleText != null) {
			if (mErrorAnimator != null && mErrorAnimator.isRunning()) {
				mErrorAnimator.end();
			}
			mErrorAnimator = null;
			mErrorAnimator = (ObjectAnimator) AnimatorInflater.loadAnimator(
					this, R.animator.passwrod_input_error);
			mErrorAnimator.setTarget(titleText);
			mErrorAnimator.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					titleText.setTranslationX(0);
				}

				@Override
				public void onAnimationCancel(Animator animation) {
				}
			});
			mErrorAnimator.start();
		}
	}

	/**
	 * Appends rather than replaces, so calling it twice without resetInput in between leaves eight
	 * characters.
	 */
	public void getpwd() {
		for (int i = 0; i < pwds.length; i++) {
			password += pwds[i].getText();
		}
	}

	/**
	 * Steps back one box and clears it. For example, at editPosition 3 the value drops to 2 and
	 * pwds[2] is emptied. At 0 or 4 the position does not move and box 0 is just cleared again. At
	 * 8 the position drops to 7 and box 3 is emptied.
	 */
	private void deletePwdNum() {
		if (editPosition != 4) {
			if (editPosition > 0) {
				pwds[editPosition % 4].clearFocus();
			}
		}
		if (editPosition % 4 > 0 && editPosition % 4 < 4) {
			editPosition--;
		}
		if (editPosition == 8) {
			EditText et = pwds[3];
			et.setText("");
			et.requestFocus();
			editPosition--;
		} else {
			EditText et = pwds[editPosition % 4];
			et.requestFocus();
			et.setText("");
		}

	}

	/**
	 * Empties all four boxes and disables every box except the first.
	 */
	private void clearEditText() {
		for (int i = 0, len = pwds.length; i < len; i++) {
			pwds[i].setText("");
			if (i > 0) {
				pwds[i].setEnabled(false);
			}
		}
	}

	/**
	 * Splits the eight-character password into the two entered PINs. A match saves the PIN; a
	 * mismatch restarts from step one with an empty password.
	 */
	private void analysPwd() {
		String pwd1 = password.substring(0, 4);
		String pwd2 = password.substring(4);
		if (pwd1.equals(pwd2)) {
			UmengUtils.Initialize_.setPdSecondSucceed(getApplicationContext());
			ShowToast.showMessage(this, R.string.pwd_pass);
			completePasswordInit();
			
		} else {
			titleText.setText(R.string.activity_start_titleText);
			ShowToast.showMessage(this, R.string.pwdnotequal);
			resetInput();
			playErrorAnimaor();
			if (mIvStep != null) {
				mIvStep.setImageResource(R.drawable.ic_step_one);
			}
			UmengUtils.Initialize_.setPdSecondError(getApplicationContext());
		}
	}

	class MyRunnable implements Runnable {
		private final EditText edit;

		public MyRunnable(EditText edit) {
			this.edit = edit;
		}

		public void run() {

			edit.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
	}

	/**
	 * Returns to the start of entry: empty boxes, empty password and position 0. Any earlier
	 * first-round digits are discarded.
	 */
	private void resetInput() {
		clearEditText();
		password = "";
		editPosition = 0;
		pwds[0].requestFocus();
		showInput();
		btn_ok.setEnabled(false);
	}

	/**
	 * Switches the boxes to visible-password input so the next digit shows before MyRunnable masks
	 * it.
	 */
	private void showInput() {
		for (int i = 0, len = pwds.length; i < len; i++) {
			pwds[i].setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		}
	}

	class BtnClickListener implements View.OnClickListener {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.activity_start_btnclear:
				resetInput();
				if (isFristCreate) {
					titleText.setText(R.string.activity_start_titleText);
				}
				break;
			case R.id.activity_start_btnback:
				deletePwdNum();
				break;

			case R.id.activity_start_btnok:
				// Checks only when both rounds are complete.
				if (editPosition == 8) {
					getpwd();
					analysPwd();
				}
				break;
			case R.id.activity_start_forget:
				UmengUtils.UnlockPage_.forgetPassword(getApplicationContext());
				// Opens ForgetPwd and closes this screen.
				startActivity(new Intent(StartActivity.this, ForgetPwd.class));
				finish();
				break;

			default:
				break;
			}

		}
	}

	/**
	 * Saves the confirmation half as the PIN, together with question index 0 and a fixed non-empty
	 * answer, so onCreate stops treating the user as first-time.
	 */
	private void completePasswordInit() {
		SharedPreferences.Editor editor = getSharedPreferences("applock", MODE_PRIVATE).edit();
		editor.putString("pwd", password.substring(4));
		editor.putInt("safeques", 0);
		editor.putString("safeans", "去你妹的破代码。。劳资要疯");
		editor.commit();

		Intent intent = new Intent(StartActivity.this, HomeActivity.class);
		startActivity(intent);
		StartActivity.this.finish();
	}

	/**
	 * Builds the safety-question page and takes its widgets by child position (2 spinner, 4
	 * answer, 5 OK), so the layout order of ques_father must match. Answers of 1–12 characters are
	 * accepted.
	 */
	class SetQues {

		Spinner spinner;
		EditText ansInput;
		Button ok;
		int selected = 0;
		String ques, ans;

		public SetQues() {
			StartActivity.this.setContentView(R.layout.activity_start_safeques);
			page = 1;
			LinearLayout ques_father = (LinearLayout) findViewById(R.id.ques_father);

			View[] views = new View[ques_father.getChildCount()];
			for (int i = 0, len = views.length; i < len; i++) {
				views[i] = ques_father.getChildAt(i);
			}
			String[] sipnner_res = getResources().getStringArray(
					R.array.answers);
			spinner = (Spinner) views[2];
			ansInput = (EditText) views[4];
			ok = (Button) views[5];
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(
					StartActivity.this,
					android.R.layout.simple_spinner_item, sipnner_res);
			spinner.setAdapter(adapter);
			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					selected = position;
				}

				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			ok.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					String ans = ansInput.getText().toString();

					if (ans.length() > 12) {
						ShowToast.showMessage(StartActivity.this,
								R.string.safe_ans_tolong);
						return;
					}
					if (ans.length() == 0) {
						ShowToast.showMessage(StartActivity.this,
								R.string.safe_ans_empty);
						return;
					}
					stroeAns(selected, ans);
					Intent intent = new Intent(StartActivity.this,
							HomeActivity.class);
					StartActivity.this.startActivity(intent);
					StartActivity.this.finish();
				}
			});
		}
	}

	/**
	 * Stores the first half of password as the PIN together with the chosen question index and the
	 * answer.
	 */
	public void stroeAns(int position, String ans) {
		ShowToast.showMessage(this, R.string.complete);
		SharedPreferences.Editor editor = getSharedPreferences("applock", MODE_PRIVATE).edit();
		editor.putString("pwd", password.substring(0, 4));
		editor.putInt("safeques", position);
		editor.putString("safeans", ans);
		editor.commit();
	}

	/**
	 * Back on the question page rebuilds the keypad. Anywhere else it sends the user to the home
	 * screen and finishes, so back never reveals the locked app.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (this.page == 1) {
				setContentView(R.layout.activity_start);
				initViews();
				resetInput();
				this.page = 0;
			} else {
				Intent mHomeIntent = new Intent(Intent.ACTION_MAIN);
				mHomeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mHomeIntent.addCategory(Intent.CATEGORY_HOME);
				startActivity(mHomeIntent);
				finish();
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public void checkPicPwd() {
		// FailureBean checks the pattern as a string of touched point indices. On failure it
		// either shows another try or, after too many, clears and locks the pattern view.
		if (fb.isPicPwdCorrect(intToString())) {
			correct();
		} else {
			if (fb.isMaxFailureCount()) {
				view.initData();
				view.invalidate();
				view.setCanTouch(false);
				picText.setText(R.string.more_failure);
			} else {
				view.pwdError();
			}
		}
	}

	/**
	 * Runs on the main thread, so invalidateView may be called from FailureBean off the UI thread.
	 * Pattern mode has numbers null, which is why it is checked.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ENABLE:
				if (!data.getBoolean("changelock", true)) {
					view.setCanTouch(true);
					picText.setText(R.string.input_pwd);
				}
				if (numbers != null)
					setViewState(true);
				break;
			}
		}
	};

	public void invalidateView() {
		handler.sendEmptyMessage(ENABLE);
	}

	/**
	 * Concatenates the touched point indices in order; for example, [0, 4, 8] becomes "048".
	 */
	private String intToString() {
		StringBuilder sb = new StringBuilder();
		ArrayList<Integer> list = view.getIndex();
		for (int i = 0; i < list.size(); i++) {
			sb.append(list.get(i));
		}
		return sb.toString();
	}

	/**
	 * Mirrors the keypad success path: it opens HomeActivity for a direct launch, or records the
	 * unlocked package when guarding an app.
	 */
	private void correct() {
		if (!isLock) {
			Intent intent = new Intent(StartActivity.this, HomeActivity.class);
			startActivity(intent);
		} else {
			application.setLastPackage(nowPackage);
			application.setChecked(true);
			if (nowPackage != null)
				application.setLastUnlock(nowPackage);
		}
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Persists the failure state so the count and lockout survive leaving the screen.
		fb.saveData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	/**
	 * Needs titleText and numbers from initViews, so it is only valid in keypad mode. When
	 * enabling during first setup it leaves the title unchanged.
	 */
	public void setViewState(boolean enabled) {
		if (!enabled) {
			titleText.setText(R.string.more_failure);
		} else if (!isFristCreate) {
			titleText.setText(R.string.input_pwd);
		}
		for (int i = 0, len = numbers.length; i < len; i++) {
			numbers[i].setEnabled(enabled);
		}
	}

	class ForgetPwdClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			UmengUtils.UnlockPage_.forgetPassword(getApplicationContext());
			startActivity(new Intent(StartActivity.this, ForgetPwd.class)
					.putExtras(new Bundle()));
		}
	}
}
