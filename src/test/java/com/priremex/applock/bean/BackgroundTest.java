/*
 * Checks Background's static bitmap through its outcomes with native graphics, so the written PNGs
 * decode to real sizes; reset() runs first because that static bitmap would otherwise carry over
 * from another test.
 */
package com.priremex.applock.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.priremex.applock.TestState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackgroundTest {

    @Before
    public void setUp() throws Exception {
        TestState.reset();
    }

    /** The same path keeps the bitmap, "default" drops it, a new path replaces it. */
    @Test
    public void changeBackgroundKeepsDropsOrReplaces() throws Exception {
        // Different sizes, 30 and 40, let the shown bitmap's width tell which file it came from.
        String first = png("first.lbg", 30);
        String second = png("second.lbg", 40);
        Background.changeBackground(first);
        Bitmap shown = Background.getBackground();
        assertEquals(30, shown.getWidth());
        Background.changeBackground(first);
        // A null path is treated like the current one: the same bitmap instance stays.
        Background.changeBackground(null);
        assertSame(shown, Background.getBackground());

        Background.changeBackground(Background.DEFAULT);
        assertNull(Background.getBackground());
        // Dropping the background recycles the old bitmap, so a holder of that reference can no
        // longer draw it.
        assertTrue(shown.isRecycled());
        // first is loaded again so that second replaces a shown bitmap rather than none.
        Background.changeBackground(first);
        Background.changeBackground(second);
        assertEquals(40, Background.getBackground().getWidth());
    }

    private static String png(String name, int size) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }
}
