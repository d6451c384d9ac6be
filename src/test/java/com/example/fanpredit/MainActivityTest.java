/*
 * Checks, under Robolectric, that pressing the open button in MainActivity starts Prediction with
 * the typed text as the match id.
 */
package com.example.fanpredit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void buttonOpensPredictionWithTypedMatchId() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.match.setText("42");
        activity.findViewById(R.id.open).performClick();
        // The click only records the intent; Robolectric does not open Prediction itself, so the
        // test checks the intent's target and extra.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Prediction.class.getName(), next.getComponent().getClassName());
        assertEquals("42", next.getStringExtra("match_id"));
    }
}
