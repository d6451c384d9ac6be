/*
 * Follows the screens the app opens. Each round takes the pending replies and prints the visible
 * text of the screen and of any showing dialog, then steps 10 s. A newly started Prediction
 * replaces the one being watched, and any other screen ends the run.
 */
package com.example.fanpredit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app in its host, Robolectric: the manifest's launcher (MainActivity) opens, the match id
 * of the sample match is typed and Prediction opens against the stand-in game server (stubs/); then
 * the main looper runs through the polls, 10 s apart, and what the screen shows is printed after each.
 * Run: mvn -q test -Dtest=Start [-Dpolls=16] (left out of the plain test run).
 */
public class Start extends ServerTest {
    @Test
    public void run() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        main.match.setText("42");
        main.findViewById(R.id.open).performClick();
        Prediction screen = open(shadowOf(main).getNextStartedActivity());
        // Integer.getInteger reads the polls system property and gives 16 when it is unset or not
        // a number.
        for (int poll = 1; poll <= Integer.getInteger("polls", 16); poll++) {
            // The sleep and idle take the replies to requests made during the last step before
            // anything is printed.
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            System.out.println("poll " + poll + ": " + show(screen.getWindow().getDecorView())
                    + (dialog != null && dialog.isShowing() ? "dialog: " + show(dialog.getWindow().getDecorView()) : ""));
            idleFor(10);
            Intent next = shadowOf(screen).getNextStartedActivity();
            // A Prediction start means the screen reloaded for the next over, so the new screen is
            // watched from here on.
            if (next != null && next.getComponent().getClassName().equals(Prediction.class.getName())) {
                screen = open(next);
            } else if (next != null) {
                System.out.println("opened " + next.getComponent().getShortClassName());
                return;
            }
        }
    }

    /**
     * Collects the text of visible TextViews depth first, each followed by " | ". A hidden view
     * hides its whole subtree, and empty texts are skipped.
     */
    static String show(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            return text.length() == 0 ? "" : text + " | ";
        }
        StringBuilder shown = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            shown.append(show(((ViewGroup) view).getChildAt(i)));
        }
        return shown.toString();
    }
}
