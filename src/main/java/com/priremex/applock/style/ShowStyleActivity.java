/*
 * Previews one of nine lock-screen themes, chosen by Style.currentlayoutId (1001 to 1009). From
 * this screen the user can replace the theme's images with a picked and cropped photo, reset them
 * to the defaults, or confirm the theme. Each theme's images are written as PNG files on external
 * storage, and their paths are kept through SharedPrefUtil under keys built from the theme id plus
 * a suffix, or under piece keys. showStyle draws from those keys and treats an empty marker key as
 * first use, in which case it writes the default drawables to files first. onActivityResult and
 * resetStyle rewrite the files and keys, then call showStyle again to redraw.
 */
package com.priremex.applock.style;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priremex.applock.crop.Blur;
import com.priremex.applock.crop.ImageCropActivity;
import com.priremex.applock.international.BaseActivity;
import com.priremex.applock.umeng.UmengUtils;
import com.priremex.applock.view.PicPwdView;
import com.rcplatform.moreapp.util.ApplicationCallUtils;
import com.rcplatform.moreapp.util.RCAppUtils;
import com.rcplatform.moreapp.util.RCImageUtils;
import com.rcplatform.myphoto.applock.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class ShowStyleActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout relativeLayout;
	/**
	 * Theme id read from the "resId" key in onCreate; confirming with bt_check writes the current
	 * theme id back to that key.
	 */
	private int resId;
	private String name;
	/**
	 * Digit views, where array index equals the digit shown, so numbers[0] is the "0" key.
	 */
	private TextView[] numbers;
	private int rootId;
	private ImageButton btn_clear;
	private ImageButton btn_back;
	private Uri imageUri;
	/**
	 * Picking is a two-step chain: the album result starts the crop screen with this code's
	 * successor, and only the crop result changes any files.
	 */
	private static final int REQUEST_CODE_PICK_IMAGE = 10000;
	private static final int REQUEST_CODE_CUT_IMAGE = 10001;
	/**
	 * The "applock" preferences, which hold the "changelock" flag toggled when a theme is
	 * confirmed.
	 */
	private SharedPreferences pre;
	/**
	 * Display size in pixels, used as the target aspect ratio for background crops and as the
	 * sampling size for full-screen images.
	 */
	private int windowWidth;
	private int windowHeight;
	/**
	 * Theme id minus 1000, so 1 to 9 for the nine themes; passed to the analytics calls.
	 */
	private int mThemeIndex;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These fields and the window size must be set before showStyle runs, because the crop
		// helpers divide by windowWidth and windowHeight. initLayout must come before initView and
		// initNumbers, since findViewById needs the content view.
		name = Style.styleName;
		pre = getSharedPreferences("applock", Context.MODE_PRIVATE);
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);  
	    windowWidth = wm.getDefaultDisplay().getWidth();  
	    windowHeight = wm.getDefaultDisplay().getHeight();  
		resId = SharedPrefUtil.getInt(getApplicationContext(), "resId");
		initLayout();
		initView();
		initNumbers();
		showStyle();
	}

	private void initLayout() {
		int[] layoutIds = { R.layout.activity_show_1, R.layout.activity_show_2,
				R.layout.activity_show_3, R.layout.activity_show_4,
				R.layout.activity_show_5, R.layout.activity_show_6,
				R.layout.activity_show_7, R.layout.activity_show_8,
				R.layout.activity_show_9 };
		// Maps the theme id to a layout, so 1004 gives index 3 and activity_show_4; only ids 1001
		// to 1009 fall inside the array.
		setContentView(layoutIds[Style.currentlayoutId % 1000 - 1]);
	}

	private void initView() {

		TextView name_tv = (TextView) findViewById(R.id.tv_theme_title);
		name_tv.setText(name);

		// The root is also looked up again by this id in loadBackground, which sets its
		// background.
		rootId = R.id.rela_root;
		relativeLayout = (RelativeLayout) findViewById(rootId);
		ImageButton btn_ok = (ImageButton) findViewById(R.id.bt_check);
		btn_ok.setOnClickListener(this);
		ImageButton ib_choosePic = (ImageButton) findViewById(R.id.it_open_album);
		ib_choosePic.setOnClickListener(this);
		ImageView iv_back = (ImageView) findViewById(R.id.iv_choose_back);
		iv_back.setOnClickListener(this);

		ImageButton ib_returndefault = (ImageButton) findViewById(R.id.ib_returndefault);
		ib_returndefault.setOnClickListener(this);
	}

	private void initNumbers() {
		// Ten digit slots plus separate clear and back buttons; the piece and button loaders rely
		// on these exact slots.
		numbers = new TextView[10];
		numbers[0] = (TextView) findViewById(R.id.activity_start_btn00);
		numbers[1] = (TextView) findViewById(R.id.activity_start_btn01);
		numbers[2] = (TextView) findViewById(R.id.activity_start_btn02);
		numbers[3] = (TextView) findViewById(R.id.activity_start_btn03);
		numbers[4] = (TextView) findViewById(R.id.activity_start_btn04);
		numbers[5] = (TextView) findViewById(R.id.activity_start_btn05);
		numbers[6] = (TextView) findViewById(R.id.activity_start_btn06);
		numbers[7] = (TextView) findViewById(R.id.activity_start_btn07);
		numbers[8] = (TextView) findViewById(R.id.activity_start_btn08);
		numbers[9] = (TextView) findViewById(R.id.activity_start_btn09);
		btn_clear = (ImageButton) findViewById(R.id.activity_start_btnclear);
		btn_back = (ImageButton) findViewById(R.id.activity_start_btnback);
	}

	/**
	 * Draws the current theme from stored image paths. An empty "<id>1" value means the theme has
	 * never been saved, so defaults are written to files before they are shown; later calls then
	 * take the else branch and read the files.
	 */
	private void showStyle() {
		int currentlayoutId = Style.currentlayoutId;
		// Computed here as well as used by onClick, so analytics get the index even if the user
		// only confirms.
		mThemeIndex = currentlayoutId - 1000;
		String currentlayoutId_str = currentlayoutId + "";
		String savedBgPath;
		int[] resource;
		switch (currentlayoutId) {
		// Themes 1001 and 1005 style the ten digits plus the clear and back buttons; 1003 and 1004
		// style only the digits.
		case 1001:
			savedBgPath = SharedPrefUtil.getString(getApplicationContext(),
					currentlayoutId_str + "1", "");
			if (savedBgPath.equals("")) {
				resource = new int[] { R.drawable.theme1_bg,R.drawable.theme1_small};
				// Saving before showing means the next visit finds "10011" set and loads the
				// stored files instead of the drawables.
				savePicForFirstTime(currentlayoutId, resource);
				loadPicForFirstTime(resource);
			} else {
				loadBackground(rootId, currentlayoutId_str + "1");
				loadBtnBackground(currentlayoutId + "2");
			}
			break;
		case 1002:
			savedBgPath = SharedPrefUtil.getString(getApplicationContext(),
					currentlayoutId_str + "1", "");
			if (savedBgPath.equals("")) {
				// Theme 1002 has no button drawable; applyTheme1002 derives a blurred background
				// and twelve keypad pieces from one image, and both branches then load from the
				// stored files.
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.theme2_default);
				applyTheme1002(bitmap);

				loadBackground(rootId, currentlayoutId_str + "1");
				loadPiecePic();
			} else {
				loadBackground(rootId, currentlayoutId_str + "1");
				loadPiecePic();
			}
			break;
		case 1003:
			savedBgPath = SharedPrefUtil.getString(getApplicationContext(),
					currentlayoutId_str + "1", "");
			if (savedBgPath.equals("")) {
				resource = new int[] { R.drawable.theme3_bg,R.drawable.theme3_small};
				savePicForFirstTime(currentlayoutId, resource);
				loadPicForFirstTime2(resource);
			} else {
				loadBackground(rootId, currentlayoutId_str + "1");
				loadBtnBackground2(currentlayoutId + "2");
			}
			break;
		case 1004:
			savedBgPath = SharedPrefUtil.getString(getApplicationContext(),
					currentlayoutId_str + "1", "");
			if (savedBgPath.equals("")) {
				resource = new int[] { R.drawable.theme4_bg,R.drawable.theme4_small};
				savePicForFirstTime(currentlayoutId, resource);
				loadPicForFirstTime2(resource);
			} else {
				loadBackground(rootId, currentlayoutId_str + "1");
				loadBtnBackground2(currentlayoutId + "2");
			}
			break;
		case 1005:
			savedBgPath = SharedPrefUtil.getString(getApplicationContext(),
					currentlayoutId_str + "1", "");
			if (savedBgPath.equals("")) {
				resource = new int[] { R.drawable.theme5_bg,R.drawable.theme5_small};
				savePicForFirstTime(currentlayoutId, resource);
				loadPicForFirstTime(resource);
			} else {
				loadBackground(rootId, currentlayoutId_str + "1");
				loadBtnBackground(currentlayoutId + "2");
			}
			break;
		case 1006:
			// Theme 1006 uses "1006key_1", the first strip key, as its first-use marker instead of
			// "10061".
			savedBgPath = SharedPrefUtil.getString(getApplicationContext(),
					currentlayoutId_str + "key_1", "");
			if (savedBgPath.equals("")) {
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.theme6_bg);
				// Cuts the default image into three strips stored under "1006key_1" to
				// "1006key_3", which loadThreePic then reads.
				toThreePic(bitmap);
				loadThreePic();
			} else {
				loadThreePic();
			}
			break;
		case 1007:
			savedBgPath = SharedPrefUtil.getString(getApplicationContext(),
					currentlayoutId_str + "1", "");
			if (savedBgPath.equals("")) {

				// Theme 1007 stores only a background, with no button image, so only the "10071"
				// key is written.
				relativeLayout.setBackgroundResource(R.drawable.theme7_bg);
				
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.theme7_bg);
				try {
					String bitmapPath = saveBitmap(bitmap, "1007", 1);
					SharedPrefUtil.putString(getApplicationContext(),
							currentlayoutId_str + "1", bitmapPath);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				loadBackground(rootId, currentlayoutId_str + "1");
			}
			break;
		case 1008:
			// Theme 1008 shows a picture-password view whose icon comes from the "2" image; touch
			// and points are turned off because this screen is only a preview.
			PicPwdView picPwdView = (PicPwdView) findViewById(R.id.pic_view);
			savedBgPath = SharedPrefUtil.getString(getApplicationContext(),
					currentlayoutId_str + "1", "");
			if (savedBgPath.equals("")) {
				relativeLayout.setBackgroundResource(R.drawable.theme8_bg);
				int[] resource_8 = { R.drawable.theme8_bg,R.drawable.theme8_small};
				savePicForFirstTime(currentlayoutId, resource_8);
				
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.theme8_small);
				picPwdView.setIcon(bitmap);
				picPwdView.setPointEnable(false);
				picPwdView.setCanTouch(false);
			} else {
				loadBackground(rootId, currentlayoutId_str + "1");
				String iconPath = SharedPrefUtil.getString(getApplicationContext(),
						currentlayoutId_str + "2", "");
				// Reads the button image saved as "10082" by savePicForFirstTime or by a cropped
				// photo.
				Bitmap iconBitmap = BitmapFactory.decodeFile(iconPath);
				picPwdView.setIcon(iconBitmap);
				picPwdView.setPointEnable(false);
				picPwdView.setCanTouch(false);
			}
			break;
		case 1009:
			PicPwdView picPwdView2 = (PicPwdView) findViewById(R.id.pic_view);
			savedBgPath = SharedPrefUtil.getString(getApplicationContext(),
					currentlayoutId_str + "1", "");
			// Theme 1009 saves only its background; its picture view is shown without an icon
			// being set here.
			if (savedBgPath.equals("")) {
				int resourceId = R.drawable.theme9_bg;
				relativeLayout.setBackgroundResource(resourceId);
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
						resourceId);
				
				try {
					String bitmapPath = saveBitmap(bitmap, "1009", 1);
					SharedPrefUtil.putString(getApplicationContext(),
							currentlayoutId_str + "1", bitmapPath);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				picPwdView2.setCanTouch(false);
			} else {
				loadBackground(rootId, currentlayoutId_str + "1");
				picPwdView2.setCanTouch(false);
			}
			break;
		default:
			break;
		}
	}
	/**
	 * resource[0] is the background drawable and resource[1] the button drawable. Resources are
	 * set directly because savePicForFirstTime has just copied the same images to files.
	 */
	private void loadPicForFirstTime(int [] resource){
		relativeLayout.setBackgroundResource(resource[0]);
		for(int x =0;x<10;x++){
			numbers[x].setBackgroundResource(resource[1]);
		}
		btn_back.setBackgroundResource(resource[1]);
		btn_clear.setBackgroundResource(resource[1]);
	}
	
	/**
	 * Same as loadPicForFirstTime but leaves the clear and back buttons unstyled, matching the
	 * themes that use loadBtnBackground2.
	 */
	private void loadPicForFirstTime2(int [] resource){
		relativeLayout.setBackgroundResource(resource[0]);
		for(int x =0;x<10;x++){
			numbers[x].setBackgroundResource(resource[1]);
		}
	}

	/**
	 * Writes "<id>1.lbg" and "<id>2.lbg" through saveBitmap and stores their paths under "<id>1"
	 * and "<id>2". An exception from either save skips both putString calls, so neither key is
	 * written. saveBitmap recycles each bitmap, so neither may be used afterwards.
	 */
	private void savePicForFirstTime(int currentlayoutId,int [] resource){
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				resource[0]);
		Bitmap bitmap2 = BitmapFactory.decodeResource(getResources(),
				resource[1]);
		try {
			String bitmapPath = saveBitmap(bitmap, currentlayoutId+"", 1);
			String bitmapPath2 = saveBitmap(bitmap2, currentlayoutId+"", 2);
			SharedPrefUtil.putString(getApplicationContext(),
					currentlayoutId+"" + "1", bitmapPath);
			SharedPrefUtil.putString(getApplicationContext(),
					currentlayoutId+"" + "2", bitmapPath2);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The rootId parameter shadows the field, and the view is found again by id rather than taken
	 * from the cached relativeLayout; the key's stored path is decoded and set as the root
	 * background.
	 */
	private void loadBackground(int rootId, String resId_str) {
		Log.i("devtag", "loadBackground执行");
		String bgPath = SharedPrefUtil.getString(getApplicationContext(),
				resId_str, "");
		Bitmap bgBitmap = BitmapFactory.decodeFile(bgPath);
		Drawable bgDrawable = new BitmapDrawable(bgBitmap);
		Log.i("devtag", "MainActivity---bgDrawable" + bgDrawable);
		RelativeLayout relativeLayout = (RelativeLayout) findViewById(rootId); 
		relativeLayout.setBackgroundDrawable(bgDrawable);
		Log.i("devtag", "initBackground");
	}

	/**
	 * One decoded bitmap backs all twelve views, but each view gets its own BitmapDrawable
	 * wrapper.
	 */
	private void loadBtnBackground(String resId_str) {
		String btnPath = SharedPrefUtil.getString(getApplicationContext(),
				resId_str, "");
		Bitmap bgBitmap = BitmapFactory.decodeFile(btnPath);
		Log.i("devtag", "loadBtnBackground:bgBitmap" + bgBitmap);

		for (int x = 0; x < 10; x++) {
			numbers[x].setBackgroundDrawable(new BitmapDrawable(bgBitmap));
		}
		btn_back.setBackgroundDrawable(new BitmapDrawable(bgBitmap));
		btn_clear.setBackgroundDrawable(new BitmapDrawable(bgBitmap));

	}

	/**
	 * Reads the twelve piece paths written by toPiecePic under the unprefixed keys "key_1" to
	 * "key_12".
	 */
	private void loadPiecePic() {
		Log.i("devtag", "loadPiecePic:执行");
		String[] key = { "key_1", "key_2", "key_3", "key_4", "key_5", "key_6",
				"key_7", "key_8", "key_9", "key_10", "key_11", "key_12" };
		ArrayList<Bitmap> bgbitmaps = new ArrayList<Bitmap>();
		for (int x = 0; x < 12; x++) {
			String bgPath = SharedPrefUtil.getString(getApplicationContext(),
					key[x], "");
			Bitmap bgBitmap = BitmapFactory.decodeFile(bgPath);
			bgbitmaps.add(bgBitmap);
		}
		// Pieces come in row order from a 3-across, 4-down grid, so pieces 0 to 8 map to digits 1
		// to 9 and the last row maps to clear, 0 and back, as in the loop and the three calls
		// below.
		for (int x = 0; x < 9; x++) {
			numbers[x + 1].setBackgroundDrawable(new BitmapDrawable(bgbitmaps
					.get(x)));
		}
		btn_clear.setBackgroundDrawable(new BitmapDrawable(bgbitmaps.get(9)));
		numbers[0].setBackgroundDrawable(new BitmapDrawable(bgbitmaps.get(10)));
		btn_back.setBackgroundDrawable(new BitmapDrawable(bgbitmaps.get(11)));
	}

	private void loadBtnBackground2(String resId_str) {
		String btnPath = SharedPrefUtil.getString(getApplicationContext(),
				resId_str, "");
		Bitmap bgBitmap = BitmapFactory.decodeFile(btnPath);
		Log.i("devtag", "loadBtnBackground:bgBitmap" + bgBitmap);

		for (int x = 0; x < 10; x++) {
			numbers[x].setBackgroundDrawable(new BitmapDrawable(bgBitmap));
		}

	}

	/**
	 * Theme 1006 places its three stored strips, keys "1006key_1" to "1006key_3", as backgrounds
	 * of three layouts in order.
	 */
	private void loadThreePic() {
		String[] key = { "key_1", "key_2", "key_3" };
		ArrayList<LinearLayout> layouts = new ArrayList<LinearLayout>();
		LinearLayout ll_piece_1;
		LinearLayout ll_piece_2;
		LinearLayout ll_piece_3;
		ll_piece_1 = (LinearLayout) findViewById(R.id.ll_piece_1);
		ll_piece_2 = (LinearLayout) findViewById(R.id.ll_piece_2);
		ll_piece_3 = (LinearLayout) findViewById(R.id.ll_piece_3);
		layouts.add(ll_piece_1);
		layouts.add(ll_piece_2);
		layouts.add(ll_piece_3);

		ArrayList<Bitmap> bgbitmaps = new ArrayList<Bitmap>();
		for (int x = 0; x < 3; x++) {
			String bgPath = SharedPrefUtil.getString(getApplicationContext(),
					"1006" + key[x], "");
			Bitmap bgBitmap = BitmapFactory.decodeFile(bgPath);
			bgbitmaps.add(bgBitmap);
		}
		for (int x = 0; x < 3; x++) {
			layouts.get(x).setBackgroundDrawable(
					new BitmapDrawable(bgbitmaps.get(x)));
		}

	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.iv_choose_back:
			 // Finishing after starting the chooser keeps this preview off the back stack.
			 intent = new Intent(this,StyleChooseActivity.class);
			 startActivity(intent);
			 finish();
			break;
		case R.id.ib_returndefault:
			resetStyle();
			Log.i("devtag", "resetStyle执行");
			break;
		case R.id.bt_check:
			// The flag defaults to true when absent. Confirming 1008 or 1009 while it is true sets
			// it false, and confirming any other theme while it is false sets it true; otherwise
			// it stays unchanged.
			boolean changelock = pre.getBoolean("changelock", true);
			if (changelock) {
				if (Style.currentlayoutId == 1008
						|| Style.currentlayoutId == 1009) {
					SharedPreferences.Editor edit = pre.edit();
					edit.putBoolean("changelock", false);
					edit.commit();
				}
			} else if (Style.currentlayoutId != 1008
					&& Style.currentlayoutId != 1009) {
				SharedPreferences.Editor edit = pre.edit();
				edit.putBoolean("changelock", true);
				edit.commit();
			}
			// Stores the confirmed theme id, which onCreate later reads back into resId.
			SharedPrefUtil.putInt(getApplicationContext(), "resId",
					Style.currentlayoutId);
			UmengUtils.ThemesPage_.themeSelected(getApplicationContext(), mThemeIndex);
			toSetSuccessAct();
			break;
		case R.id.it_open_album:
			UmengUtils.ThemesPage_.selectImage(getApplicationContext(), mThemeIndex);
			choosePic();
			break;
		default:
			break;
		}

	}

	/**
	 * Restores the current theme's default images and then redraws through showStyle.
	 */
	private void resetStyle() {
		switch (Style.currentlayoutId) {
		case 1001:
		case 1003:
		case 1004:
		case 1005:
		case 1007:
		case 1008:
		case 1009:
			// Clearing only the "<id>1" marker is enough: showStyle below then takes the
			// first-time branch and rewrites the stored images from the defaults.
			SharedPrefUtil.putString(getApplicationContext(),
					Style.currentlayoutId + "1", "");
			break;
		case 1002:
			String[] key = { "key_1", "key_2", "key_3", "key_4", "key_5",
					"key_6", "key_7", "key_8", "key_9", "key_10", "key_11",
					"key_12" };

			// Unlike the first-use path, the reset background is theme2_bg saved as is rather than
			// a blurred crop of theme2_default.
			relativeLayout.setBackgroundResource(R.drawable.theme2_bg);
			Bitmap bgBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.theme2_bg);

			Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.theme2_default);

			// Three pieces across and four down, giving twelve pieces in row order for
			// loadPiecePic.
			ArrayList<ImagePiece> cutSmallPic = cutSmallPic(bitmap, 3, 4);
			try {
				String bitmapPath = saveBitmap(bgBitmap, "1002", 1);
				SharedPrefUtil.putString(getApplicationContext(),
						"10021", bitmapPath);
			} catch (Exception e) {
				e.printStackTrace();
			}

			for (int x = 0; x < 12; x++) {
				ImagePiece pieces = cutSmallPic.get(x);
				Bitmap roundRectBitmap = createRoundRectBitmap(pieces.bitmap, 8, 8);
				String bitmapPath = null;
				try {
					// Files are numbered 0 to 11 while keys run from key_1 to key_12, so piece x
					// goes to key[x]. A failed save leaves bitmapPath null, and that null is still
					// stored.
					bitmapPath = saveBitmap(roundRectBitmap, "1002small", x);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Log.i("devtag", "12小图：" + bitmapPath);
				SharedPrefUtil.putString(getApplicationContext(), key[x],
						bitmapPath);
			}
			break;

		case 1006:
			// Clearing the 1006 marker key makes showStyle recut the default image into three
			// strips.
			SharedPrefUtil.putString(getApplicationContext(), "1006"
					+ "key_1", "");
			break;
		default:
			break;
		}
		// For 1002 the "10021" key was just set, so showStyle takes its loading branch rather than
		// regenerating.
		showStyle();
	}

	private void toSetSuccessAct() {
		Intent intent = new Intent(ShowStyleActivity.this,
				SetSuccessActivity.class);
		startActivity(intent);
		finish();
	}

	private void choosePic() {
		// The album result returns to onActivityResult with REQUEST_CODE_PICK_IMAGE.
		ApplicationCallUtils.startAlbumImagePick(this, REQUEST_CODE_PICK_IMAGE);
	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored, leaving the stored images unchanged.
		if (Activity.RESULT_OK == resultCode) {
			if (requestCode == REQUEST_CODE_PICK_IMAGE) {
				// The picked image is handed to the crop screen, whose own result comes back as
				// REQUEST_CODE_CUT_IMAGE.
				imageUri = data.getData();
				Intent intent = new Intent(this, ImageCropActivity.class);
				intent.setData(imageUri);
				startActivityForResult(intent, REQUEST_CODE_CUT_IMAGE);
			} else if (requestCode == REQUEST_CODE_CUT_IMAGE) {
				Uri result = data.getData();
				// Turns the cropped image's URI into a file path, which the decoders below read.
				String path = RCImageUtils.getRealPath(this, result);

				switch (Style.currentlayoutId) {
				case 1001:
				case 1003:
				case 1004:
				case 1005:
				case 1008:
					Bitmap bitmap = BitmapFactory.decodeFile(path);
					// The background is cut to the screen's aspect ratio and blurred with radius
					// 20. The button image is sampled toward 300x300 and masked to a circle with a
					// 10 pixel white ring.
					Bitmap cropSqrBitmap = cropSqrBitmap(bitmap);
					Bitmap blurBitmap = Blur.fastblur(this, cropSqrBitmap, 20);
					
					Bitmap cropBitmap = RCImageUtils
							.decodeSampledBitmapFromFile(path, 300, 300, 0);
					Bitmap circleBitmap = createCircleBitmap(cropBitmap, 10, Color.WHITE);
					try {
						String bitmapPath = saveBitmap(blurBitmap,
								Style.currentlayoutId + "", 1);
						String bitmapPath2 = saveBitmap(circleBitmap,
								Style.currentlayoutId + "", 2);
						SharedPrefUtil.putString(getApplicationContext(),
								Style.currentlayoutId + "" + "1", bitmapPath);
						SharedPrefUtil.putString(getApplicationContext(),
								Style.currentlayoutId + "" + "2", bitmapPath2);
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(this, R.string.operation_fail, Toast.LENGTH_SHORT).show();
					}
					break;
				case 1002:
					Bitmap realbitmap = BitmapFactory.decodeFile(path);

					// Theme 1002 uses a window-shaped crop blurred with radius 15 as the
					// background, and a copy decoded from the file with 576 by 891 as the
					// requested size for the twelve keypad pieces.
					Bitmap forBlur = cropWindowBitmap(realbitmap);
					Bitmap fastblur = Blur.fastblur(this, forBlur, 15);

					Bitmap innerBitmap = RCImageUtils
							.decodeSampledBitmapFromFile(path, 576, 891, 0);
					toPiecePic(innerBitmap);
					try {
						String bitmapPath = saveBitmap(fastblur, "1002", 1);
						SharedPrefUtil.putString(getApplicationContext(),
								"10021", bitmapPath);
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(this, R.string.operation_fail, Toast.LENGTH_SHORT).show();
					}

					break;
				case 1006:
					// The photo is decoded toward the 1006 button region's size and then cut into
					// three strips by toThreePic.
					int width = getResources().getDimensionPixelSize(R.dimen.theme_1006_button_region_width);
					int height = getResources().getDimensionPixelSize(R.dimen.theme_1006_button_region_height);

					Bitmap realbitmap2 = RCImageUtils
							.decodeSampledBitmapFromFile(path, width,
									height, 0);
					toThreePic(realbitmap2);
					break;
				case 1007:
				case 1009:
					// Full-screen themes keep only a background, decoded toward the window size
					// with no crop or blur.
					Bitmap sampledBitmap = RCImageUtils
							.decodeSampledBitmapFromFile(path, windowWidth,
									windowHeight, 0);
					try {
						String bitmapPath = saveBitmap(sampledBitmap,
								Style.currentlayoutId + "", 1);
						SharedPrefUtil.putString(getApplicationContext(),
								Style.currentlayoutId + "" + "1", bitmapPath);
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(this, R.string.operation_fail, Toast.LENGTH_SHORT).show();
					}
					break;
				default:
					break;
				}

				
				// Redraws from the keys just written; the marker keys are now non-empty, so
				// showStyle loads the stored files.
				showStyle();

			}
		}
	}

	/**
	 * Crops the largest region with the window's aspect ratio. For a 720x1280 window (0.5625) and
	 * a 1000x1000 picture, the crop is 562x1000 starting at x 219. For a 500x1000 picture, which
	 * is narrower, the crop takes the full width and the top 888 rows.
	 */
	private Bitmap cropWindowBitmap(Bitmap realbitmap) {

		float picWidth = realbitmap.getWidth();
		float picHeight = realbitmap.getHeight();

		float picRate = picWidth / picHeight;
		float windowRate = (float) windowWidth / (float) windowHeight;
		int realWidth;
		int x;
		int y;
		int realHeight;
		Bitmap backgroundBitmap;
		if (windowRate <= picRate) {
			realWidth = (int) (picHeight * windowRate);
			x = (int) ((picWidth - realWidth) / 2f);
			y = 0;
			backgroundBitmap = Bitmap.createBitmap(realbitmap, x, y, realWidth,
					(int) picHeight);
		} else {
			realHeight = (int) (windowHeight * picWidth / windowWidth);
			backgroundBitmap = Bitmap.createBitmap(realbitmap, 0, 0,
					(int) picWidth, realHeight);
		}
		return backgroundBitmap;
	
	}
	
	private Bitmap cropSqrBitmap(Bitmap bitmap){
		// The crop height is capped where the window's ratio is wider than the bitmap's, so the
		// crop stays inside it; a 1280x720 window takes 1079x607 from a 1080x1080 source.
		int cropHeight = Math.min(bitmap.getHeight(), bitmap.getWidth() * windowHeight / windowWidth);
		int cropWidth = windowWidth * cropHeight/ windowHeight;
		// The crop is centered horizontally and starts at the top row, so any extra height is cut
		// from the bottom.
		int x = (bitmap.getWidth() - cropWidth)/2;
		int y = 0;
		return Bitmap.createBitmap(bitmap, x, y, cropWidth, cropHeight);
	}
	
	/**
	 * Masks the source to a circle and draws a ring over its edge. The radius comes from the
	 * shorter side, so a non-square source keeps transparent corners. A ringColor of 0 is replaced
	 * by white.
	 */
	private Bitmap createCircleBitmap(Bitmap source, int ringSize, int ringColor) {
		Bitmap circleBitmap = Bitmap.createBitmap(source.getWidth(),
				source.getHeight(), Bitmap.Config.ARGB_8888);
		/**
		 * 产生一个同样大小的画布
		 */
		Canvas canvas = new Canvas(circleBitmap);
		/**
		 * 首先绘制圆形
		 */
		final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG
				| Paint.FILTER_BITMAP_FLAG);
		paint.setStrokeWidth(ringSize);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(ringColor == 0 ? Color.WHITE : ringColor);

		float cx = circleBitmap.getWidth() / 2f;
		float cy = circleBitmap.getHeight() / 2;
		float radius = Math.min(cx, cy);
		// The filled circle acts as the mask; SRC_IN then keeps source pixels only where the
		// circle was drawn.
		canvas.drawCircle(cx, cy, radius, paint);
		/**
		 * 提取两张图的交集部分，即抠图
		 */
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(source, 0, 0, paint);
		/**
		 * 绘制圆环
		 */
		if (ringSize > 0) {
			paint.setXfermode(null);
			paint.setStyle(Paint.Style.STROKE);
			// Pulling the stroke in by half its width puts its outer edge on the circle's edge.
			// For a 300x300 image and ringSize 10, the ring is centered at radius 145 and covers
			// 140 to 150.
			canvas.drawCircle(cx, cy, radius - ringSize / 2, paint);
		}
		canvas.setBitmap(null);

		return circleBitmap;
	}
	


	/**
	 * Cuts the image into twelve pieces, rounds their corners by 8 pixels, saves them as
	 * "1002small0" to "1002small11" and stores them under key_1 to key_12. A failed save skips
	 * only that one key.
	 */
	private void toPiecePic(Bitmap innerBitmap) {
		ArrayList<ImagePiece> cutSmallPic = cutSmallPic(innerBitmap, 3, 4);
		String[] key = { "key_1", "key_2", "key_3", "key_4", "key_5", "key_6",
				"key_7", "key_8", "key_9", "key_10", "key_11", "key_12" };
		for (int x = 0; x < 12; x++) {
			ImagePiece pieces = cutSmallPic.get(x);
			Bitmap roundRectBitmap = createRoundRectBitmap(pieces.bitmap, 8, 8);
			String bitmapPath;
			try {
				bitmapPath = saveBitmap(roundRectBitmap, "1002small", x);
				Log.i("devtag", "12小图：" + bitmapPath);
				SharedPrefUtil.putString(getApplicationContext(), key[x],
						bitmapPath);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	
	/**
	 * Stores the three strips as files "1006small0" to "1006small2" under the keys "1006key_1" to
	 * "1006key_3".
	 */
	private void toThreePic(Bitmap realbitmap2) {
		ArrayList<ImagePiece> cutSmallPic = cutThreePic(realbitmap2);
		String[] small_key = { "key_1", "key_2", "key_3" };
		for (int x = 0; x < 3; x++) {
			ImagePiece pieces = cutSmallPic.get(x);
			String bitmapPath;
			try {
				bitmapPath = saveBitmap(pieces.bitmap, "1006small", x);
				Log.i("devtag", "3小图：" + bitmapPath);
				SharedPrefUtil.putString(getApplicationContext(), "1006"
						+ small_key[x], bitmapPath);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Fits a region of the button area's aspect ratio into the bitmap, then cuts three vertical
	 * strips, each one button wide and four buttons tall. Each strip sits one button height higher
	 * than the previous, so the strips step up from left to right.
	 */
	private ArrayList<ImagePiece> cutThreePic(Bitmap bitmap) {
		// 宽高固定，宽高比固定为default_ratio
		// 计算图片切边
		int width = getResources().getDimensionPixelSize(R.dimen.theme_1006_button_region_width);
		int height = getResources().getDimensionPixelSize(R.dimen.theme_1006_button_region_height);
		int size = getResources().getDimensionPixelSize(R.dimen.theme_1006_button_size);

		float default_ratio = (float) width / (float) height;
		float ratio = (float) size / (float) width;
		int bitmapWidth = bitmap.getWidth();
		int bitmapHeight = bitmap.getHeight();
		float bitmapRatio = (float) bitmapWidth / (float) bitmapHeight;

		int ox, oy;
		int x = 0, y = 0;
		if (bitmapRatio > default_ratio) {// 切方向
			x = (int) (bitmapHeight * default_ratio);
			y = (int) (x * ratio);
			ox = (bitmapWidth - x) / 2;
			oy = 0;
		} else {
			x = bitmapWidth;
			y = (int) (bitmapWidth * ratio);
			ox = 0;
			oy = (bitmapHeight - (int) (bitmapWidth / default_ratio)) / 2;
		} // end切边长宽

		// 将各图切出
		ArrayList<ImagePiece> pieces = new ArrayList<ImagePiece>(3);
		// The two gaps share the width left after three strips. With a 600 pixel region and a
		// ratio giving 150 pixel buttons, gap is 75, and the strips start at x 0, 225 and 450 and
		// at y oy+300, oy+150 and oy.
		int gap = (x - 3 * y) / 2;
		int ix = ox;// 切图的x坐标
		int iy = oy + 2 * y;// 切图的y坐标
		int nh = y * 4;
		int nw = y;
		ImagePiece form = null;
		for (int raw = 0; raw < 3; raw++) {
			form = new ImagePiece();// 图片切块
			Bitmap cropbitmap = Bitmap.createBitmap(bitmap, ix, iy, nw, nh);
			form.bitmap = cropbitmap;
			pieces.add(form);
			iy -= y;
			ix += nw + gap;
		}
		return pieces;
	}

	/**
	 * 小图切割正式方法，传入bitmap图片，rowNum（X轴数量）和columnNum（y轴数量）
	 * 
	 * @param bitmap
	 * @param rowNum
	 * @param columnNum
	 * @return
	 */
	public static ArrayList<ImagePiece> cutSmallPic(Bitmap bitmap, int rowNum,
			int columnNum) {
		Log.i("devtag", "cutSmallPic执行");
		ArrayList<ImagePiece> pieces = new ArrayList<ImagePiece>(rowNum
				* columnNum);
		int bitmapWidth = bitmap.getWidth();
		int bitmapHeight = bitmap.getHeight();
		// Pieces take seven eighths of the span and are placed at steps of eight sevenths of their
		// size. A 576x891 bitmap cut 3 across and 4 down gives 168x194 pieces at x 0, 192 and 384
		// and at y 0, 221, 443 and 665.
		int width = bitmapWidth * 7 / 8 / rowNum;
		int height = bitmapHeight * 7 / 8 / columnNum;
		// 将一张图片分割成XY个图片，并存放到不同的Piece里
		for (int col = 0; col < columnNum; col++) {
			for (int row = 0; row < rowNum; row++) {
				ImagePiece model = new ImagePiece();
				// rowNum counts pieces across and columnNum counts down, and the index runs row by
				// row.
				model.index = col * rowNum + row;
				int x = width * row * 8 / 7;
				int y = height * col * 8 / 7;
				model.bitmap = Bitmap.createBitmap(bitmap, x, y, width, height);
				pieces.add(model);
			}
		}
		return pieces;
	}

	/**
	 * Draws a white rounded rectangle as the mask, then keeps the source only inside it, so
	 * corners outside the rx and ry radii become transparent.
	 */
	private Bitmap createRoundRectBitmap(Bitmap source, float rx, float ry) {
		Bitmap roundRectBitmap = Bitmap.createBitmap(source.getWidth(),
				source.getHeight(), Bitmap.Config.ARGB_8888);
		/**
		 * 产生一个同样大小的画布
		 */
		Canvas canvas = new Canvas(roundRectBitmap);
		/**
		 * 首先绘制圆角矩形
		 */
		final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG
				| Paint.FILTER_BITMAP_FLAG);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.WHITE);

		RectF rectF = new RectF(0, 0, roundRectBitmap.getWidth(),
				roundRectBitmap.getHeight());
		canvas.drawRoundRect(rectF, rx, ry, paint);
		/**
		 * 提取两张图的交集部分，即抠图
		 */
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(source, 0, 0, paint);
		canvas.setBitmap(null);

		return roundRectBitmap;
	}

	/**
	 * Writes the bitmap as "<resId><index>.lbg" in a hidden folder of external storage and returns
	 * its absolute path; for example ("1002", 1) gives "10021.lbg". It returns null without
	 * writing when external storage is unavailable.
	 */
	public static String saveBitmap(Bitmap bitmap, String resId, int index)
			throws Exception {
		if (!RCAppUtils.isExternalStorageEnable()) {
			return null;
		}

		File f = new File(new File(Environment.getExternalStorageDirectory(),
				".appvendor/applocker/backgrounds"), resId + index + ".lbg");
		File parent = f.getParentFile();
		if (!parent.exists()) {
			parent.mkdirs();
		}

		f.createNewFile();
		// Opening the stream truncates any earlier file of the same name, so saving again replaces
		// the old image.
		FileOutputStream fOut = new FileOutputStream(f);
		bitmap.compress(Bitmap.CompressFormat.PNG, 70, fOut);
		fOut.flush();
		fOut.close();
		// The bitmap is recycled after writing, so callers must not draw or save it again.
		bitmap.recycle();
		return f.getAbsolutePath();
	}

	/**
	 * Builds theme 1002's defaults: the background is a window-shaped crop blurred with radius 15,
	 * and the twelve pieces are cut from the uncropped image. The background path goes under
	 * "10021", the key showStyle checks to detect first use.
	 */
	private void applyTheme1002(Bitmap bitmap) {
		Bitmap bitmapBg = cropWindowBitmap(bitmap);
		bitmapBg = Blur.fastblur(this, bitmapBg, 15);
		
		toPiecePic(bitmap);
		try {
			String bitmapPath = saveBitmap(bitmapBg, "1002", 1);
			SharedPrefUtil.putString(getApplicationContext(), "10021", bitmapPath);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
