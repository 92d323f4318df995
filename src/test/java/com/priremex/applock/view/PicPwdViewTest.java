package com.priremex.applock.view;

import static org.junit.Assert.assertEquals;

import android.graphics.BitmapFactory;
import android.view.MotionEvent;
import android.view.View;

import com.priremex.applock.TestState;
import com.rcplatform.myphoto.applock.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PicPwdViewTest {
    private PicPwdView view;
    private int checks;

    @Before
    public void setUp() throws Exception {
        TestState.reset();
        view = new PicPwdView(RuntimeEnvironment.getApplication(), null);
        view.setPpl(() -> checks++);
        int exactly = View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY);
        view.measure(exactly, exactly);
        view.layout(0, 0, 300, 300);
    }

    /** A point between two picked points is picked too, unless it is picked already; fewer than 4 is not checked. */
    @Test
    public void pointBetweenTwoPickedPointsIsPicked() {
        draw(view, 0, 1);
        assertEquals(0, checks);

        draw(view, 0, 8, 6, 2, 3, 5);
        assertEquals(Arrays.asList(0, 4, 8, 7, 6, 2, 3, 5), view.getIndex());
        assertEquals(1, checks);
    }

    /** Built in code, as Setting's restore email builds it, the view loads its points too. */
    @Test
    public void viewBuiltInCodeMeasures() {
        PicPwdView inCode = new PicPwdView(RuntimeEnvironment.getApplication());
        inCode.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        assertEquals(3 * BitmapFactory.decodeResource(inCode.getResources(), R.drawable.cnormal).getWidth(),
                inCode.getMeasuredWidth());
    }

    /** Touches the centres of the points in order: down on the first, moves over the rest, up. */
    public static void draw(PicPwdView view, int... points) {
        int point = BitmapFactory.decodeResource(view.getResources(), R.drawable.cnormal).getWidth();
        int step = point + (view.getWidth() - 3 * point) / 2;
        for (int i = 0; i <= points.length; i++) {
            int p = points[Math.min(i, points.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == points.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action,
                    p % 3 * step + point / 2, p / 3 * step + point / 2, 0));
        }
    }
}
