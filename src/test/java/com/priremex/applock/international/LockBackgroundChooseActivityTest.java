/*
 * Tests the background chooser from end to end. Files in the external backgrounds folder become
 * grid cells, and choosing or deleting a cell updates the choice kept by BackgroundKeeper. Adding
 * goes through a gallery pick and ImageCutActivity before the new file is saved and shown on a
 * later screen. Native graphics mode makes bitmaps decode and draw real pixels, which the
 * cell-drawing check and the width comparison need. setUp marks external storage as mounted and
 * runs AsyncTask work inline, so the grid fills once the looper idles.
 */
package com.priremex.applock.international;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.priremex.applock.TestState;
import com.priremex.applock.bean.Background;
import com.priremex.applock.style.SetSuccessActivity;
import com.priremex.applock.util.BackgroundKeeper;
import com.rcplatform.myphoto.applock.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LockBackgroundChooseActivityTest {
    private Context app;

    @Before
    public void setUp() throws Exception {
        TestState.reset();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = RuntimeEnvironment.getApplication();
    }

    /** Default, saved .lbg files newest first, insert; select, delete, add through the cutter; kept and shown. */
    @Test
    public void chooseDeleteAndAddBackground() throws Exception {
        // The folder is created and filled before the activity opens, so its first listing sees
        // these files.
        File dir = new File(Environment.getExternalStorageDirectory(), ".rcplatform/applocker/backgrounds");
        dir.mkdirs();
        File older = png(new File(dir, "1.lbg"), 30);
        File newer = png(new File(dir, "2.lbg"), 40);
        // Fixed modification times make 2.lbg the newer file; the grid lists newer files first.
        older.setLastModified(1000000L);
        newer.setLastModified(2000000L);
        // Not a .lbg file, so it is left out: the 4 cells are default, the two saved files, and
        // insert.
        png(new File(dir, "note.png"), 10);

        ActivityController<LockBackgroundChooseActivity> controller =
                Robolectric.buildActivity(LockBackgroundChooseActivity.class).setup();
        LockBackgroundChooseActivity activity = controller.get();
        GridView grid = (GridView) activity.findViewById(R.id.gv_bg);
        idle();
        ListAdapter adapter = grid.getAdapter();
        assertEquals(4, adapter.getCount());
        assertEquals("default", adapter.getItem(0));
        assertEquals(newer.getPath(), adapter.getItem(1));
        assertEquals(older.getPath(), adapter.getItem(2));
        assertEquals("insert", adapter.getItem(3));
        // Default starts out chosen: its check mark shows and it has no delete button, while a
        // saved file's cell does have one.
        assertEquals(View.VISIBLE, cell(grid, 0, R.id.iv_checked));
        assertEquals(View.GONE, cell(grid, 0, R.id.ib_delete_bg));
        assertEquals(View.VISIBLE, cell(grid, 2, R.id.ib_delete_bg));

        // Position 2 holds the older file.
        grid.performItemClick(grid.getChildAt(2), 2, 0);
        idle();
        assertEquals(older.getPath(), BackgroundKeeper.getBackground(app));
        assertEquals(View.GONE, cell(grid, 0, R.id.iv_checked));
        assertEquals(View.VISIBLE, cell(grid, 2, R.id.iv_checked));

        // deleting the chosen one removes its file and falls back to "default"
        grid.getChildAt(2).findViewById(R.id.ib_delete_bg).performClick();
        idle();
        assertFalse(older.exists());
        // Deleting a file drops the count from 4 to 3.
        assertEquals(3, adapter.getCount());
        assertEquals("default", BackgroundKeeper.getBackground(app));
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            Bitmap shot = Bitmap.createBitmap(cell.getWidth(), cell.getHeight(), Bitmap.Config.ARGB_8888);
            cell.draw(new Canvas(shot));
            // Each remaining cell must draw a non-transparent centre pixel, so no cell is left
            // blank after the cells shift.
            assertNotEquals("cell " + i, 0, Color.alpha(shot.getPixel(cell.getWidth() / 2, cell.getHeight() / 2)));
        }

        // After the deletion, position 2 is the insert cell, so tapping it starts a gallery pick
        // for a result.
        grid.performItemClick(grid.getChildAt(2), 2, 0);
        ShadowActivity shadow = shadowOf(activity);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A 300×300 image in the app's files folder comes back as a file URI, as if the gallery
        // had returned it.
        File picked = png(new File(app.getFilesDir(), "picked.png"), 300);
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent cut = shadow.getNextStartedActivityForResult().intent;
        assertEquals(ImageCutActivity.class.getName(), cut.getComponent().getClassName());

        // Made visible so that the cutter's views are laid out before saving.
        ImageCutActivity cutter = Robolectric.buildActivity(ImageCutActivity.class, cut).setup().visible().get();
        idle();
        shadowOf(cutter).clickMenuItem(R.id.action_save);
        // Saving finishes off the main thread. The loop waits up to 500 rounds of 10 ms (about 5
        // seconds), idling each round to run posted work, until the cutter is finishing.
        for (int i = 0; i < 500 && !cutter.isFinishing(); i++) {
            Thread.sleep(10);
            idle();
        }
        // Hands the cutter's result back to the chooser as if it had returned.
        shadow.receiveResult(cut, shadowOf(cutter).getResultCode(), shadowOf(cutter).getResultIntent());
        String added = BackgroundKeeper.getBackground(app);
        assertTrue(added, added.startsWith(dir.getPath()) && added.endsWith(".lbg"));
        assertTrue(new File(added).exists());
        assertEquals(4, adapter.getCount());
        // The new file sits at position 2, just before the insert cell.
        assertEquals(added, adapter.getItem(2));

        // Once the chooser is destroyed, Background still holds a bitmap as wide as the saved file
        // decodes to.
        controller.pause().stop().destroy();
        Bitmap shown = Background.getBackground();
        assertEquals(BitmapFactory.decodeFile(added).getWidth(), shown.getWidth());
        Activity next = Robolectric.buildActivity(SetSuccessActivity.class).setup().get();
        // The next screen uses that same Bitmap object as its window background.
        assertSame(shown, ((BitmapDrawable) next.getWindow().getDecorView().getBackground()).getBitmap());
    }

    private static int cell(GridView grid, int position, int id) {
        return grid.getChildAt(position).findViewById(id).getVisibility();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static File png(File file, int size) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        // An opaque fill, so drawn cells get a non-zero alpha; size varies per file.
        bitmap.eraseColor(0xFF2E7D32);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
