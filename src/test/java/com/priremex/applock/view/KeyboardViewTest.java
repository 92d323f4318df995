/*
 * Tests KeyboardView by laying it out at 218x100, tapping chosen points and comparing the text the
 * listener collected; Key is also tested on its own for case switching, the background it draws
 * and which edges of its area count as hits.
 */
package com.priremex.applock.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.priremex.applock.TestState;
import com.priremex.applock.bean.Key;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KeyboardViewTest {
    private KeyboardView keyboard;
    /**
     * Collects tapped keys in order, with '<' for each delete.
     */
    private final StringBuilder typed = new StringBuilder();

    @Before
    public void setUp() throws Exception {
        TestState.reset();
        // Null attributes: the view is built in code, not inflated.
        keyboard = new KeyboardView(RuntimeEnvironment.getApplication(), null);
        keyboard.setKcl(new KeyboardView.KeyClickedListener() {
            @Override
            public void keyClicked(String key) {
                typed.append(key);
            }

            @Override
            public void delKeyClicked() {
                typed.append('<');
            }
        });
        // 218x100 makes keys 20x20 with gaps of 2 across and 4 down (rows start at y 4, 28, 52, 76);
        // the bottom row's switch and delete keys are 31 wide.
        keyboard.layout(0, 0, 218, 100);
    }

    @Test
    public void switchKeyFlipsTheCaseOfLettersOnly() {
        tap(10, 38);   // q
        tap(15, 86);   // switch
        tap(10, 38);   // Q
        tap(21, 62);   // A
        // Digits ignore the switch, so the key at x 110 to 130 of the first row still types 5.
        tap(120, 14);  // 5
        tap(15, 86);   // switch
        tap(43, 86);   // z
        tap(200, 86);  // delete
        assertEquals("qQA5z<", typed.toString());
    }

    @Test
    public void touchesHitTheKeyUnderThemAndGapsHitNothing() {
        tap(0, 4);      // 0, top left corner
        tap(19, 23);    // 0, bottom right corner
        // Right and bottom edges are exclusive, so x 20 and y 24 fall just outside key 0.
        tap(20, 10);    // gap after 0
        tap(10, 24);    // gap under the digits
        tap(22, 4);     // 1
        // p spans x 198 to 218 (nine steps of 22) and y 28 to 48.
        tap(207, 47);   // p, last of the second row
        tap(10, 60);    // left of a: the third row starts half a key in
        tap(11, 52);    // a
        // m spans x 165 to 185 and delete starts at 187, so 185 hits neither.
        tap(185, 86);   // right of m, left of delete
        tap(175, 95);   // m
        tap(187, 76);   // delete
        tap(217, 99);   // below the last row
        assertEquals("001pam<", typed.toString());
    }

    @Test
    public void collapsingToZeroSizeKeepsTheKeys() {
        // Keys must survive a layout at zero size, so the later tap still types 1.
        keyboard.layout(0, 0, 0, 0);
        keyboard.layout(0, 0, 218, 100);
        tap(22, 4);
        assertEquals("1", typed.toString());
    }

    @Test
    public void keyCaseSwitchStateAndHitEdges() {
        Paint paint = new Paint();
        Key letter = new Key("Q", null, paint, new Rect(), Key.LETTER);
        letter.switchLetter();
        assertEquals("q", letter.getKeyvalue());
        letter.switchLetter();
        assertEquals("Q", letter.getKeyvalue());
        Key digit = new Key("7", null, paint, new Rect(), Key.NUMBER);
        digit.switchLetter();
        assertEquals("7", digit.getKeyvalue());

        Key shift = new Key("", null, paint, new Rect(), Key.SWITCH);
        shift.setKeySpace(10, 20, 30, 40);
        Bitmap up = bitmap(), low = bitmap(), pressed = bitmap();
        shift.setKeyBack(new Bitmap[]{up, low, pressed});
        // Backgrounds are given as up, low, pressed; an unswitched key draws the second.
        assertSame(low, drawn(shift));
        shift.changeSwitchState();
        assertSame(up, drawn(shift));
        shift.changeSwitchState();
        assertSame(low, drawn(shift));
        shift.setClicked(true);
        // While clicked, the pressed bitmap wins over the switch state.
        assertSame(pressed, drawn(shift));

        // The area is left 10, top 20, right 30, bottom 40; left and top are inclusive.
        assertTrue(shift.checkClick(10, 20));
        assertTrue(shift.checkClick(29.9f, 39.9f));
        assertFalse(shift.checkClick(30, 30));
        assertFalse(shift.checkClick(20, 40));
        assertFalse(shift.checkClick(9.9f, 30));
    }

    private void tap(float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A down and an up at one time and point make a single tap on the key there.
        keyboard.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        keyboard.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static Bitmap bitmap() {
        // Separate bitmaps let assertSame tell the three backgrounds apart.
        return Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
    }

    /** The background the key draws. */
    private static Bitmap drawn(Key key) {
        final Bitmap[] last = new Bitmap[1];
        key.drawSelf(new Canvas() {
            @Override
            public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
                // Keeps the last bitmap passed to this drawBitmap overload; the result is null if
                // none was drawn.
                last[0] = bitmap;
            }
        });
        return last[0];
    }
}
