/*
 * Drives Prediction through whole overs against GameServer and checks the views, dialogs, toasts
 * and what the server stored. Each test opens the screen and steps the main looper's clock, which
 * fires the polls 10 s apart and the countdowns. The server's match moves only on live_score
 * requests, one delivery each. Tests therefore post some of those directly to start the screen
 * later in the match, and post answers to set a user's pick before opening. Helpers read chip
 * counts, dialog text and the drawable a background came from. ServerTest gives every test a fresh
 * server.
 */
package com.example.fanpredit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PredictionTest extends ServerTest {

    /**
     * Gives the drawable resource a view's background was created from, as Robolectric records it,
     * so shapes can be compared by id.
     */
    static int drawable(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    /**
     * Returns null when no dialog has been shown or the latest one is hidden. Otherwise it expects
     * the dialog's content to begin with a TextView and returns that text.
     */
    static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        return ((TextView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
    }

    /**
     * Counts the delivery chips over all three rows.
     */
    static int chips(Prediction p) {
        return p.layout_one.getChildCount() + p.layout_two.getChildCount() + p.layout_third.getChildCount();
    }

    @Test
    public void opensTheMatchWithItsQuestionAndAd() throws Exception {
        Prediction p = open();
        // The first prediction reply fills these fields, and replies arrive from other threads, so
        // the test waits for it before reading.
        until(() -> p.teams.getText().toString().equals("Lions VS Tigers"));
        assertEquals("Over : 1", p.over.getText().toString());
        assertEquals("Q. How many wickets will fall in this over?", p.question.getText().toString());
        assertEquals("None One Two Three or more", p.texta.getText() + " " + p.textb.getText() + " " + p.textc.getText() + " " + p.textd.getText());
        assertEquals("Sample Cup Final", p.matchtext.getText().toString());
        assertEquals("0", p.points.getText().toString());
        // The ad image comes in a separate request, so it is waited for apart from the text
        // fields.
        until(() -> p.rewards.getDrawable() != null);
        assertEquals(View.GONE, p.image_progress.getVisibility());
    }

    @Test
    public void unreachableServerShowsToast() throws Exception {
        // With the server stopped before the screen opens, the first request cannot connect.
        server.stop();
        open();
        until(() -> "Unable to connect. Check your internet connection !!".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void eachPollShowsTheOversDeliveriesAsChips() throws Exception {
        Prediction p = open();
        // Each round waits for the k-th chip, then steps 10 s to the next poll. There is no step
        // after the fourteenth chip, so the poll that would complete the over is never made while
        // the chips are checked.
        for (int k = 1; k <= 14; k++) {
            final int shown = k;
            until(() -> chips(p) == shown);
            if (k < 14) {
                idleFor(10);
            }
        }
        assertEquals(6, p.layout_one.getChildCount());
        assertEquals(7, p.layout_two.getChildCount());
        assertEquals(1, p.layout_third.getChildCount());
        // The test expects 6 chips in the first row, 7 in the second and the rest in the third.
        // For example, index 8, "0", is the third chip of the second row. "wdW" takes the wicket
        // shape, while "nbW" keeps the no-ball shape.
        String[] balls = {"wd", "nb", "1nb", "4wd", "wdW", "nbW", "2wd", "3nb", "0", "1", "2", "4", "6", "W"};
        int[] shapes = {R.drawable.wide, R.drawable.no_ball_shape, R.drawable.no_ball_shape, R.drawable.wide,
                R.drawable.wicket_shape, R.drawable.no_ball_shape, R.drawable.wide, R.drawable.no_ball_shape,
                R.drawable.zero_shape, R.drawable.single_shape, R.drawable.single_shape, R.drawable.four_shape,
                R.drawable.six_shape, R.drawable.wicket_shape};
        for (int i = 0; i < balls.length; i++) {
            LinearLayout row = i < 6 ? p.layout_one : i < 13 ? p.layout_two : p.layout_third;
            TextView chip = (TextView) row.getChildAt(i < 6 ? i : i < 13 ? i - 6 : i - 13);
            assertEquals(balls[i], chip.getText().toString());
            // The ball text is the assertion message, so a failure names the chip.
            assertEquals(balls[i], shapes[i], drawable(chip));
        }
    }

    @Test
    public void firstBallOpensTheWindowWithCountdown() throws Exception {
        Prediction p = open();
        // A and D being enabled shows the option window has opened after the first ball.
        until(() -> p.A.isEnabled());
        assertTrue(p.D.isEnabled());
        assertEquals(View.VISIBLE, p.progress_layout.getVisibility());
        // Pulls the seconds out of the countdown text. Five seconds of looper time later the
        // number must be five lower: a reading of 15 must become 10.
        int left = Integer.parseInt(p.process_text.getText().toString().replaceAll("Your option will locked within (\\d+) sec", "$1"));
        idleFor(5);
        assertEquals("Your option will locked within " + (left - 5) + " sec", p.process_text.getText().toString());
    }

    Prediction pickC() throws Exception {
        Prediction p = open();
        // Waiting for pid as well as C means the prediction reply has been taken before the click.
        until(() -> p.C.isEnabled() && p.pid != null);
        p.C.performClick();
        return p;
    }

    @Test
    public void pickIsHighlightedAndTheOthersAreNot() throws Exception {
        Prediction p = pickC();
        assertEquals(R.drawable.selected_item, drawable(p.C));
        assertEquals(Color.WHITE, p.textc.getCurrentTextColor());
        // The other options must keep the plain square background, and A's text the dark gray, so
        // only the pick is marked.
        for (View other : new View[]{p.A, p.B, p.D}) {
            assertEquals(R.drawable.square, drawable(other));
        }
        assertEquals(p.getColor(R.color.dark_gray), p.texta.getCurrentTextColor());
    }

    /**
     * Asks for the prediction as user 1; its "lock" field is the answer stored for the current
     * over's pid. Prediction requests do not move the match, so calling this repeatedly leaves the
     * deliveries as they are. Any error, such as a 503, counts as not stored yet.
     */
    static boolean serverHasC() {
        try {
            return post("prediction", USER + "match_id=42&").contains("\"lock\":\"option_c\"");
        } catch (Exception e) {
            return false;
        }
    }

    @Test
    public void countdownEndLocksThePickAndSendsIt() throws Exception {
        Prediction p = pickC();
        // Twenty seconds of looper time run past the countdown.
        idleFor(20);
        assertFalse(p.A.isEnabled() || p.B.isEnabled() || p.C.isEnabled() || p.D.isEnabled());
        assertEquals(View.VISIBLE, p.prediction_lock.getVisibility());
        until(PredictionTest::serverHasC);
    }

    @Test
    public void pickThatFailsToSendIsSentAgain() throws Exception {
        // The server answers the first answers request with 503, so the pick reaches the server
        // only if the app sends it again later.
        server.failing.add("answers");
        pickC();
        idleFor(20);
        afterFailure();
        until(PredictionTest::serverHasC);
    }

    @Test
    public void countdownEndWithoutPickShowsSnackbar() throws Exception {
        Prediction p = open();
        until(() -> p.A.isEnabled());
        idleFor(20);
        // The snackbar's text view exists only once the snackbar is shown, so the test waits for
        // it before reading the text.
        until(() -> p.findViewById(R.id.snackbar_text) != null);
        assertEquals("You have not selected any option", ((TextView) p.findViewById(R.id.snackbar_text)).getText().toString());
    }

    @Test
    public void pickLockedOnTheServerShowsHighlighted() throws Exception {
        // Storing option_b for pid 42-1 before opening makes the first prediction reply carry it
        // as the lock.
        post("answers", USER + "pid=42-1&answer=option_b&");
        Prediction p = open();
        until(() -> p.prediction_lock.getVisibility() == View.VISIBLE);
        assertEquals(R.drawable.selected_item, drawable(p.B));
        assertEquals(Color.WHITE, p.textb.getCurrentTextColor());
    }

    /** Opens the screen at the over's last delivery, as a fan following it, and polls once more. */
    static Prediction openAtOverEnd(int delivered) throws Exception {
        // For example, openAtOverEnd(13) on the 14-ball first over leaves 13 shown. The app's
        // first poll shows the 14th ball, and the poll 10 s later gets the over marked complete,
        // which moves the server on to the next over.
        deliver(delivered);
        Prediction p = open();
        until(() -> p.pid != null && chips(p) > 0);
        idleFor(10);
        return p;
    }

    Prediction overDone(String answer) throws Exception {
        // The stored answer is what win_prediction later judges against the over's right option.
        post("answers", USER + "pid=42-1&answer=" + answer + "&");
        Prediction p = openAtOverEnd(13);
        until(() -> dialogText() != null);
        return p;
    }

    /**
     * Steps the given seconds and expects the screen to have finished and started one new
     * Prediction for match 42. A second getNextStartedActivity returning null shows nothing else
     * was started.
     */
    static Intent reloads(Prediction p, int seconds) throws Exception {
        idleFor(seconds);
        assertTrue(p.isFinishing());
        Intent next = shadowOf(p).getNextStartedActivity();
        assertEquals(Prediction.class.getName(), next.getComponent().getClassName());
        assertEquals("42", next.getStringExtra("match_id"));
        assertNull(shadowOf(p).getNextStartedActivity());
        return next;
    }

    @Test
    public void rightPickShowsWinDialogThenNextOver() throws Exception {
        Prediction p = overDone("option_d");
        assertEquals("Well done! Your prediction was right", dialogText());
        // The right answer put pid 42-1 in user 1's won set, so the reloaded screen, due within 6
        // s, shows one point and the second over.
        Prediction next = open(reloads(p, 6));
        until(() -> next.over.getText().toString().equals("Over : 2"));
        assertEquals("1", next.points.getText().toString());
    }

    @Test
    public void resultThatFailsToArriveIsAskedAgain() throws Exception {
        // The first win_prediction request fails, so the result dialog appears only if the app
        // asks again on a later poll.
        server.failing.add("win_prediction");
        post("answers", USER + "pid=42-1&answer=option_d&");
        openAtOverEnd(13);
        afterFailure();
        until(() -> dialogText() != null);
        assertEquals("Well done! Your prediction was right", dialogText());
    }

    @Test
    public void leavingWhileTheResultShowsDoesNotReopenTheScreen() throws Exception {
        Prediction p = overDone("option_d");
        // The screen is left and destroyed while the dialog shows. Then 8 s, the longer of the
        // reload delays these tests check, must pass without any start.
        p.onBackPressed();
        controller.pause().stop().destroy();
        idleFor(8);
        assertNull(shadowOf(p).getNextStartedActivity());
    }

    @Test
    public void wrongPickShowsLostDialogThenNextOver() throws Exception {
        Prediction p = overDone("option_a");
        assertEquals("Sorry! Your prediction was wrong", dialogText());
        reloads(p, 8);
    }

    @Test
    public void inningsDoneResetsTheLockAndShowsTheResultOnce() throws Exception {
        // The answer is for pid 42-2, the second over, whose end is expected to close the innings.
        post("answers", USER + "pid=42-2&answer=option_c&");
        Context app = RuntimeEnvironment.getApplication();
        // A "locked" flag left in the "lock" preferences must be cleared by the app when the
        // innings ends.
        app.getSharedPreferences("lock", Context.MODE_PRIVATE).edit().putString("locked", "locked").commit();
        // Counts the first over's 14 deliveries and its completing call, then 7 of the second
        // over. The app's two polls are then expected to show that over's last ball and its
        // completion with innings_complete.
        Prediction p = openAtOverEnd(14 + 1 + 7);
        until(() -> dialogText() != null);
        assertEquals("Well done! Your prediction was right", dialogText());
        assertEquals("", app.getSharedPreferences("lock", Context.MODE_PRIVATE).getString("locked", ""));
        // The wait and extra idle let any late reply land, so a second result dialog would be
        // counted.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        reloads(p, 6);
    }

    @Test
    public void matchDoneShowsToastAndOpensMainActivity() throws Exception {
        // Counts 15 calls for the first over and 9 for the second, each over with its completing
        // call, then 5 deliveries of the third. The app's two polls are expected to show its last
        // ball and then the match's completion.
        Prediction p = openAtOverEnd(14 + 1 + 8 + 1 + 5);
        until(() -> "Match completed !!".equals(ShadowToast.getTextOfLatestToast()));
        Intent next = shadowOf(p).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(p.isFinishing());
        // After the sleep and idle, no late reply may have started another activity.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(p).getNextStartedActivity());
    }

    @Test
    public void backStopsThePolling() throws Exception {
        Prediction p = open();
        // One chip means the app has polled once and the server has shown one delivery.
        until(() -> chips(p) == 1);
        p.onBackPressed();
        idleFor(30);
        Thread.sleep(300);
        // After back and 30 s, the test's own live_score request gets the second delivery. Had the
        // app polled again, this reply would hold three balls.
        assertTrue(post("live_score", USER + "match_id=42&").contains("\"over\":[{\"ball\":\"wd\"},{\"ball\":\"nb\"}]"));
    }
}
