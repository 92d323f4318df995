/*
 * Tests ShowStyleActivity, the theme preview, built by open after setting Style.currentlayoutId.
 * Opening a theme stores default images, and the album flow produces the theme's bitmaps: a
 * picker, then ImageCropActivity returning a red-and-blue image. Reset restores the defaults, and
 * check saves the theme. Images live in files whose paths SharedPrefUtil keeps under keys such as
 * "10081", and stored decodes them. Native graphics mode gives real pixels for the colour checks.
 */
package com.priremex.applock.style;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.priremex.applock.TestState;
import com.priremex.applock.crop.ImageCropActivity;
import com.rcplatform.myphoto.applock.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShowStyleActivityTest {
	/**
	 * Opaque ARGB colours for the two halves of the cropped image.
	 */
	private static final int RED = 0xFFFF0000, BLUE = 0xFF0000FF;
	private Context app;

	@Before
	public void setUp() throws Exception {
		TestState.reset();
		// Reports external storage as mounted, so code that checks its state finds it available.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app = RuntimeEnvironment.getApplication();
	}

	/** Theme 1008: defaults written, album builds the images, reset restores, check applies. */
	@Test
	public void defaultsAlbumResetAndCheck() throws Exception {
		ShowStyleActivity activity = open(1008);
		// Opening theme 1008 writes its default images: "10082" begins with this colour and
		// "10081" is 90 pixels wide.
		assertEquals(0xFFEF6C00, stored("10082").getPixel(0, 0));
		assertEquals(90, stored("10081").getWidth());

		pickAndCrop(activity);
		// the background is cut to the 320x470 screen ratio and blurred across the colour edge
		Bitmap bg = stored("10081");
		// The 400-pixel-tall crop cut to 320:470 is 400 * 320 / 470 = 272.3, truncated to 272
		// wide.
		assertEquals(272, bg.getWidth());
		assertEquals(400, bg.getHeight());
		// The cut is centred, so it covers columns 64 to 335 and the red/blue edge at x = 200
		// lands at x = 136, where blur mixes the two colours.
		assertEquals(RED, bg.getPixel(0, 200));
		assertNotEquals(RED, bg.getPixel(136, 200));
		assertNotEquals(BLUE, bg.getPixel(136, 200));
		Bitmap circle = stored("10082");
		// The circle image is transparent at its corner and red inside.
		assertEquals(0, circle.getPixel(0, 0) >>> 24);
		assertEquals(RED, circle.getPixel(100, 200));
		assertEquals(272, rootBitmap(activity).getWidth());

		// Reset puts both default images back and the root background with them.
		activity.findViewById(R.id.ib_returndefault).performClick();
		assertEquals(90, stored("10081").getWidth());
		assertEquals(0xFFEF6C00, stored("10082").getPixel(0, 0));
		assertEquals(90, rootBitmap(activity).getWidth());

		// Check stores 1008 as "resId", sets "changelock" false, opens SetSuccessActivity and
		// finishes.
		activity.findViewById(R.id.bt_check).performClick();
		assertEquals(1008, SharedPrefUtil.getInt(app, "resId"));
		assertFalse(app.getSharedPreferences("applock", 0).getBoolean("changelock", true));
		assertEquals(SetSuccessActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	/** Album on theme 1008 with the screen sideways: the background is cut inside the square crop. */
	@Test
	@Config(qualifiers = "land")
	public void albumInLandscapeCutsTheBackgroundInsideTheImage() throws Exception {
		pickAndCrop(open(1008));
		Bitmap bg = stored("10081");
		// In landscape the 470:320 ratio with height 272 gives 272 * 470 / 320 = 399.5, truncated
		// to 399.
		assertEquals(399, bg.getWidth());
		assertEquals(272, bg.getHeight());
	}

	/** Album on themes 1002 (12 rounded keypad pieces) and 1006 (3 strips). */
	@Test
	public void albumCutsKeypadPiecesAndStrips() throws Exception {
		ShowStyleActivity activity = open(1002);
		pickAndCrop(activity);
		// Theme 1002 stores its background under "10021" and twelve rounded pieces key_1 to
		// key_12, each with a transparent corner; keypad buttons use them as backgrounds.
		assertEquals(272, stored("10021").getWidth());
		for (int i = 1; i <= 12; i++) {
			Bitmap piece = stored("key_" + i);
			assertEquals(116, piece.getWidth());
			assertEquals(87, piece.getHeight());
			assertEquals(0, piece.getPixel(0, 0) >>> 24);
		}
		assertEquals(116, ((BitmapDrawable) activity.findViewById(R.id.activity_start_btn05)
				.getBackground()).getBitmap().getWidth());

		// Theme 1006 stores three 64 x 256 strips and sets each as the background of its piece
		// layout.
		activity = open(1006);
		pickAndCrop(activity);
		int[] strips = { R.id.ll_piece_1, R.id.ll_piece_2, R.id.ll_piece_3 };
		for (int i = 0; i < 3; i++) {
			Bitmap strip = stored("1006key_" + (i + 1));
			assertEquals(64, strip.getWidth());
			assertEquals(256, strip.getHeight());
			assertEquals(64, ((BitmapDrawable) activity.findViewById(strips[i]).getBackground())
					.getBitmap().getWidth());
		}
	}

	/** cutSmallPic: 3 across, 4 down, each cell 7/8 of its share, read row by row. */
	@Test
	public void cutSmallPicCutsThreeByFour() {
		Bitmap source = Bitmap.createBitmap(576, 891, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < 891; y++) {
			for (int x = 0; x < 576; x++) {
				// Each pixel carries its x from bit 12 up and its y in the low bits (y < 891 fits
				// in 12), so a piece's top-left pixel shows where it was cut from.
				source.setPixel(x, y, 0xFF000000 | x << 12 | y);
			}
		}
		ArrayList<ImagePiece> pieces = ShowStyleActivity.cutSmallPic(source, 3, 4);
		assertEquals(12, pieces.size());
		// Columns start 576 / 3 = 192 apart, and a width of 168 is 7/8 of 192.
		int[] xs = { 0, 192, 384 };
		int[] ys = { 0, 221, 443, 665 };
		for (int i = 0; i < 12; i++) {
			ImagePiece piece = pieces.get(i);
			assertEquals(i, piece.index);
			assertEquals(168, piece.bitmap.getWidth());
			assertEquals(194, piece.bitmap.getHeight());
			// Pieces come row by row: piece 4 is column 1, row 1, starting at x = 192, y = 221.
			assertEquals(0xFF000000 | xs[i % 3] << 12 | ys[i / 3], piece.bitmap.getPixel(0, 0));
		}
	}

	private ShowStyleActivity open(int theme) {
		// The chosen theme is a static field, so it must be set before the activity is built.
		Style.currentlayoutId = theme;
		return Robolectric.buildActivity(ShowStyleActivity.class,
				new Intent(app, ShowStyleActivity.class)).setup().get();
	}

	/** Album: the picker, then the cropper with the picked URI; the cropper returns a red|blue image. */
	private void pickAndCrop(ShowStyleActivity activity) throws Exception {
		// Left half red and right half blue, with the edge at x = 200.
		Bitmap image = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
		image.eraseColor(RED);
		for (int y = 0; y < 400; y++) {
			for (int x = 200; x < 400; x++) {
				image.setPixel(x, y, BLUE);
			}
		}
		File file = new File(app.getFilesDir(), "crop.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			image.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		activity.findViewById(R.id.it_open_album).performClick();
		ShadowActivity shadow = shadowOf(activity);
		Intent pick = shadow.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The picked URI must reach the cropper unchanged; the crop result then hands back the
		// same file as the final image.
		shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		Intent crop = shadow.getNextStartedActivityForResult().intent;
		assertEquals(ImageCropActivity.class.getName(), crop.getComponent().getClassName());
		assertEquals(Uri.fromFile(file), crop.getData());
		shadow.receiveResult(crop, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
	}

	private Bitmap stored(String key) {
		String path = SharedPrefUtil.getString(app, key, "");
		// The key is the failure message; every stored image path ends in ".lbg".
		assertTrue(key, path.endsWith(".lbg"));
		return BitmapFactory.decodeFile(path);
	}

	private static Bitmap rootBitmap(Activity activity) {
		View root = activity.findViewById(R.id.rela_root);
		// Assumes a BitmapDrawable background; any other drawable fails the cast.
		return ((BitmapDrawable) root.getBackground()).getBitmap();
	}
}
