/*
 * Drives the launch and save counters of SendPreference that decide when a comment dialog may
 * appear, checking after each call the stored count and whether the dialog can show.
 */
package com.priremex.applock.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.priremex.applock.TestState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SendPreferenceTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        TestState.reset();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void homeCounterCyclesOneToThreeAndTheDialogShowsOnlyAtThree() {
        // With no starts counted, the dialog cannot show.
        assertFalse(SendPreference.isHomeCommentDialogCanShow(context));
        for (int start = 1; start <= 3; start++) {
            SendPreference.addHomeStartTime(context);
            assertEquals(start, SendPreference.getHomeStartTime(context));
            // Counts 1 and 2 give false, and 3 gives true.
            assertEquals(start == 3, SendPreference.isHomeCommentDialogCanShow(context));
        }
        // A fourth start wraps the count to 1 rather than 4.
        SendPreference.addHomeStartTime(context);
        assertEquals(1, SendPreference.getHomeStartTime(context));

        // Choosing to show the dialog later resets the count to 0.
        SendPreference.setHomeCommentDialogLaterShow(context);
        assertEquals(0, SendPreference.getHomeStartTime(context));
        for (int start = 1; start <= 3; start++) SendPreference.addHomeStartTime(context);
        // The count is back at 3, yet never-show overrides it and keeps the dialog hidden.
        SendPreference.setCommentDialogNeverShow(context);
        assertFalse(SendPreference.isHomeCommentDialogCanShow(context));
    }

    @Test
    public void shareCounterStartsAtTwoSoTheFirstSaveReachesThree() {
        // The share count starts at 2, one below the showing count of 3.
        assertEquals(2, SendPreference.getShareSaveTime(context));
        assertFalse(SendPreference.isShareCommentDialogCanShow(context));
        SendPreference.addShareSaveTime(context);
        assertTrue(SendPreference.isShareCommentDialogCanShow(context));
        // From 3, a further save wraps the count to 1.
        SendPreference.addShareSaveTime(context);
        assertEquals(1, SendPreference.getShareSaveTime(context));
        SendPreference.setShareCommentDialogLaterShow(context);
        assertEquals(0, SendPreference.getShareSaveTime(context));
    }
}
