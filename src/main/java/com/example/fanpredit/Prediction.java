/*
 * Shows one match's live score, ball by ball, next to a four-choice prediction question, and gives
 * the user a 20-second window to pick an answer. onCreate starts a Handler loop that polls
 * live_score every 10 seconds and loads the question once through prediction_page. A poll where
 * the current ball is "1" opens the window through recall(), whose countdown locks the choice and
 * sends it with answers(). Other poll flags call win_prediction(), which shows a win or lost
 * dialog and then either relaunches this activity or returns to MainActivity. Callbacks share
 * state through fields and three SharedPreferences files ("lock", "lastball", "innings"), and
 * those files outlive the relaunch.
 */
package com.example.fanpredit;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.example.fanpredit.Web.SharedPrefManager;
import com.example.fanpredit.Web.VolleySingleton;
import com.google.android.material.snackbar.Snackbar;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so the four option rows and the rewards image share one onClick,
 * which tells them apart by comparing the clicked view by identity against the stored fields.
 */
public class Prediction extends AppCompatActivity implements View.OnClickListener {
    TextView teams,over,text,texta,textb,textc,textd,matchtext,question,points;
    ImageView back,rewards;
    LinearLayout layout_one,layout_two,layout_third,live,layout,A,B,C,D,prediction_lock;
    RelativeLayout progress_layout;
    TextView prize;
    ProgressBar progressBar,image_progress;
    /**
     * Set back to 1 each time recall() opens a selection window.
     */
    Integer count = 1;
    /**
     * Starts false in every new instance and becomes true on the first tap of A, B, C or D;
     * nothing in this class sets it back to false. The countdown's onFinish sends an answer only
     * when this is true.
     */
    boolean set = false;
    /**
     * Tick counter for the countdown bar, which shows i * 100 / 20, so with i at 10 the bar reads
     * 50. recall() does not reset it, so a second window in the same instance starts from the
     * earlier count. The loop in live_score declares its own local i, so building the ball chips
     * never changes this field.
     */
    int i=0;
    Animation popup;
    /**
     * Read only by checkWinner; starts false.
     */
    boolean winner = false;
    boolean recall = true;
    /**
     * Runs the 10-second poll loop and also the delayed dialog timers and retry chains. onDestroy
     * clears everything posted on it, which is how all of those stop together.
     */
    Handler score;
    /**
     * Kept in a field so onDestroy can cancel a countdown that is still running; it stays null
     * until recall() first runs.
     */
    CountDownTimer mCountDownTimer;
    ProgressDialog sdialog;
    /**
     * "lock" holds key "locked", "lastball" holds key "lastball_status", and "innings" holds key
     * "innings". All three are read back by later polls and by a relaunched instance.
     */
    SharedPreferences shpid,last,innings_counter;
    /**
     * Editors are fetched once and reused. Single values are written with apply(), which is
     * asynchronous. Whole-file clears use commit(), which writes before the next step runs.
     */
    SharedPreferences.Editor editor,lasteditor,innings_editor;
    String checkpid;
    /**
     * pid stays null until the prediction_page response arrives. answers() and win_prediction()
     * both send it, so a request built before that response carries no question id.
     */
    String user_id,match_id,pid,sh_option,setteams,lock_status;
    /**
     * Stays the empty string until one of the four options is tapped; answers() sends it as the
     * "answer" parameter.
     */
    String options = "";
    /**
     * Holds the last "thisover" string the server returned, so each poll sends back what the
     * previous poll received; it is empty on the first poll.
     */
    String this_over = "";
    /**
     * Starts as "0". Each poll then sets it to "1" or "2" from the response, and the next poll
     * sends it back as completed_id.
     */
    String completed_id = "0";
    String ball;
    String lastball_status;
    TextView process_text;
    boolean ball_status = false;
    /**
     * Guard for the complete == "2" branch: once set to 1, later polls with complete "2" skip
     * win_prediction. A poll with complete "1" resets it to 0. The match-complete and innings
     * branches also set it to 1.
     */
    int com_2 = 0;
   /**
    * Latches to 1 the first time a poll reports current ball "1", so later polls do not restart
    * the countdown. The win and lost branches of win_prediction reset it to 0.
    */
   int counter = 0;
    /**
     * Empty until a poll reports match_complete "2" or an innings change sets "3". win_prediction
     * receives this value and uses it to choose where the activity goes next.
     */
    String match_complete ="";
    /**
     * Overwritten in onCreate from the "lastball" preferences and only logged there.
     */
    String lastball ="1";


    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prediction);
        Toolbar toolbar = findViewById(R.id.toolbar);
        rewards= findViewById(R.id.rewards);
        progress_layout = findViewById(R.id.progress_layout);
        prize = findViewById(R.id.prize);
        rewards = findViewById(R.id.rewards);
        layout_one = findViewById(R.id.layout_one);
        layout_two = findViewById(R.id.layout_two);
        layout_third = findViewById(R.id.layout_third);
        live = findViewById(R.id.live_score);
        progressBar = findViewById(R.id.progress);
        prediction_lock = findViewById(R.id.pre_lock);
        layout = findViewById(R.id.layout);
        teams = findViewById(R.id.teams);
        over = findViewById(R.id.over);
        text = findViewById(R.id.text);

        A = findViewById(R.id.A);
        B = findViewById(R.id.B);
        C = findViewById(R.id.C);
        D = findViewById(R.id.D);


        // One pop animation instance is reused by every ball chip and by the points text.
        popup= AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pop);

        //LOCK SHARED PREFERENCE
        shpid = getSharedPreferences("lock", MODE_PRIVATE);
        // Holds lastball_status. live_score moves it between "1", "2" and "3" and sends the stored
        // value on every poll.
        last = getSharedPreferences("lastball", MODE_PRIVATE);
        innings_counter = getSharedPreferences("innings", MODE_PRIVATE);
        // Editors for the three preference files; the poll and timer callbacks reuse these three
        // instead of calling edit() again.
        editor = shpid.edit();
        lasteditor = last.edit();
        innings_editor = innings_counter.edit();

        //PROGRESS DIALOG
        sdialog = new ProgressDialog(Prediction.this);
        sdialog.setMessage("Please wait for the next over !!");

        texta = findViewById(R.id.texta);
        textb = findViewById(R.id.textb);
        textc = findViewById(R.id.textc);
        textd = findViewById(R.id.textd);
        matchtext = findViewById(R.id.matchtext);
        question = findViewById(R.id.question);
        points = findViewById(R.id.points);
        image_progress = findViewById(R.id.image_progress);

        // The logged-in user's id as a string, sent with every request this activity makes.
        user_id = String.valueOf(SharedPrefManager.getInstance(getApplicationContext()).getUser().getId());


        Intent intent=getIntent();
        // match_id is set only when the launching intent carries it; without the extra it stays
        // null and is sent that way in prediction_page and live_score.
        if (intent.hasExtra("match_id")) {
             match_id = intent.getStringExtra("match_id");
        }
        // All four option rows and the rewards image route their clicks to onClick below.
        A.setOnClickListener(this);
        B.setOnClickListener(this);
        C.setOnClickListener(this);
        D.setOnClickListener(this);
        rewards.setOnClickListener(this);

        // The options start disabled and disabled views don't deliver clicks, so taps do nothing
        // until recall() enables them for the countdown.
        A.setEnabled(false);
        B.setEnabled(false);
        C.setEnabled(false);
        D.setEnabled(false);

        process_text = findViewById(R.id.process_text);


        // i is still 0 here, so the bar starts empty.
        progressBar.setProgress(i);
            // new Handler() binds to the looper of the thread that runs onCreate, which is the UI
            // thread, so its runnables can update views directly.
            score = new Handler();
            live_sco = new Runnable() {
                public void run() {
                    // Reposting itself before doing any work keeps a fixed 10-second cadence no
                    // matter how long the request takes. Removing live_sco from score is the only
                    // way to stop this loop.
                    score.postDelayed(this, 10000);
                    // The three rows are emptied before every poll. Only a response with complete
                    // == "1" rebuilds them, so other responses leave the rows blank.
                    layout_one.removeAllViews();
                    layout_two.removeAllViews();
                    layout_third.removeAllViews();
                    live_score();

                }
            };
        // A delay of 0 still goes through the message queue, so the first poll runs after onCreate
        // returns and the views are already bound.
        score.postDelayed(live_sco, 0);
        // Runs once per instance. It loads the question, the four choices, pid and the server-side
        // lock state.
        prediction_page();
        // Returns "" when nothing has been stored yet, for example on a first install or after the
        // file was never written.
        lastball = last.getString("lastball_status","");
        Log.e("shared_pref",lastball);

    }
    /**
     * Assigned in onCreate. onBackPressed and win_prediction need this same reference to remove
     * the poll from score.
     */
    Runnable live_sco;

    /**
     * Posts the user, the match, the last over string, completed_id and the stored lastball_status
     * to the live score endpoint. The JSON reply decides whether the ball chips are rebuilt, how
     * lastball_status changes, whether the prediction window opens, and whether win_prediction is
     * called. Volley errors are ignored, and the Handler loop sends the next poll 10 seconds later
     * anyway.
     */
    private void live_score() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/app_ctrl/live_score",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            Log.e("live_score", response);
                            // When status is false, only the else branch at the bottom runs: the
                            // score panel is shown and completed_id becomes "2".
                            if (jsonObject.getBoolean("status")) {
                                live.setVisibility(View.VISIBLE);

                                // Saved so the next poll can send it back as this_over.
                                this_over = jsonObject.getString("thisover");
                                // The window opens at most once per latch. For example, polls
                                // reporting balls 1, 1, 2 call recall() only on the first one.
                                // Even then it is skipped when the "lock" file already says
                                // "locked", which happens after an earlier countdown in this or a
                                // previous instance.
                                if (jsonObject.getString("currentball").equals("1")) {

                                    if (counter ==0){
                                        counter =1;
                                        lock_status = shpid.getString("locked", "");
                                        if (!lock_status.equals("locked")) {
                                            recall();
                                        }

                                    }

                                }
                                // On current ball "6", a stored "1" becomes "2" and any other
                                // stored value becomes "3". Example: a poll on ball 5 with
                                // complete "1" stores "1"; a poll on ball 6 makes it "2"; another
                                // poll still on ball 6 makes it "3". The complete block below does
                                // not overwrite it on ball 6.
                                if (jsonObject.getString("currentball").equals("6")){
                                    if (last.getString("lastball_status","").equals("1")){
                                        lasteditor.putString("lastball_status","2");
                                        lasteditor.apply();

                                    }else {
                                        lasteditor.putString("lastball_status", "3");
                                        lasteditor.apply();
                                    }



                                }

                                // Each poll that reports match_complete "2" clears the innings
                                // file and calls win_prediction again, because the loop keeps
                                // running until a win_prediction response removes live_sco.
                                if (jsonObject.getString("match_complete").equals("2")){

                                    // Clearing the innings file removes the "innings" marker that
                                    // the innings branch below checks.
                                    innings_editor.clear();
                                    innings_editor.commit();
                                    match_complete ="2";
                                    com_2 = 1;
                                    win_prediction(match_complete);

                                }

                                // Each poll in this state sets lastball_status to "3" and clears
                                // the lock file. win_prediction("3") fires only the first time,
                                // because the "innings" marker is "1" after that until the
                                // match-complete branch clears the innings file.
                                if (jsonObject.getString("innings_complete").equals("2") && jsonObject.getString("match_complete").equals("1")) {

                                    lasteditor.putString("lastball_status", "3");
                                    lasteditor.apply();
                                    editor.clear();
                                    editor.commit();

                                    if(!innings_counter.getString("innings","").equals("1")){

                                        match_complete ="3";
                                        innings_editor.putString("innings","1");
                                        innings_editor.apply();
                                        com_2 = 1;
                                        win_prediction(match_complete);

                                    }
                                }
                                // For complete "1", lastball_status is forced to "1" except on
                                // ball 6, so the ball-6 change above is kept. com_2 is reset to 0,
                                // which lets a later complete "2" call win_prediction again.
                                if (jsonObject.getString("complete").equals("1")) {
                                    if (!jsonObject.getString("currentball").equals("6")){
                                        lasteditor.putString("lastball_status", "1");
                                        lasteditor.apply();
                                    }

                                    com_2=0;
                                    completed_id = "1";
                                    // Entries go into three rows by array index: 0 to 5 into
                                    // layout_one, 6 to 12 into layout_two, and 13 and above into
                                    // layout_third. For example, 15 entries give rows of 6, 7 and
                                    // 2.
                                    JSONArray jsonArray = jsonObject.getJSONArray("over");
                                    for (int i = 0; i < jsonArray.length(); i++) {

                                        JSONObject object = jsonArray.getJSONObject(i);
                                        if (i < 6) {
                                            // LinearLayout.LayoutParams takes pixel sizes, so each
                                            // chip is 80 by 80 pixels on every screen density.
                                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(80, 80);
                                            params.setMargins(10, 10, 20, 10);


                                            TextView textView = new TextView(getApplicationContext());
                                            textView.setLayoutParams(params);
                                            textView.setWidth(20);
                                            textView.setHeight(20);
                                            textView.setTextSize(12);
                                            textView.setGravity(Gravity.CENTER);
                                            textView.setTextColor(getResources().getColor(android.R.color.white));

                                            // The checks below are independent ifs on the raw
                                            // "ball" string, and each one sets the chip's text and
                                            // background. A value that matches none of them, for
                                            // example "lb", still adds a chip but one with no text
                                            // and no background.
                                            if (object.getString("ball").equals("1") ||
                                                    object.getString("ball").equals("2") ||
                                                    object.getString("ball").equals("3") ||
                                                    object.getString("ball").equals("5")) {
                                                textView.setText(object.getString("ball"));
                                                textView.setBackgroundResource(R.drawable.single_shape);
                                                textView.startAnimation(popup);
                                            }
                                            if (object.getString("ball").equals("0")) {
                                                textView.setText(object.getString("ball"));
                                                textView.setBackgroundResource(R.drawable.zero_shape);
                                                textView.startAnimation(popup);
                                            }
                                            if (object.getString("ball").equals("4")) {
                                                Log.e("four","four");

                                                textView.setText(object.getString("ball"));
                                                textView.setBackgroundResource(R.drawable.four_shape);
                                                textView.startAnimation(popup);
                                            }
                                            if (object.getString("ball").equals("6")) {
                                                Log.e("six","six");

                                                textView.setText(object.getString("ball"));
                                                textView.setBackgroundResource(R.drawable.six_shape);
                                                textView.startAnimation(popup);
                                            }
                                            // The extras are compared with equalsIgnoreCase, so
                                            // "WD" and "Wd" also match here; the plain run values
                                            // above use exact equals.
                                            if (object.getString("ball").equalsIgnoreCase("wd")) {
                                                Log.e("wd","wd");

                                                textView.setText(object.getString("ball"));
                                                textView.setBackgroundResource(R.drawable.wide);
                                                textView.startAnimation(popup);
                                            }
                                            // Matching "W" ignoring case also catches a lowercase
                                            // "w".
                                            if (object.getString("ball").equalsIgnoreCase("W")) {
                                                textView.setText(object.getString("ball"));
                                                textView.setBackgroundResource(R.drawable.wicket_shape);
                                                textView.startAnimation(popup);
                                            }
                                            if (object.getString("ball").equalsIgnoreCase("nb")) {
                                                textView.setText(object.getString("ball"));
                                                textView.setBackgroundResource(R.drawable.no_ball_shape);
                                                textView.startAnimation(popup);
                                            }
                                            // Every numbered no-ball value, "1nb" to "6nb", gets
                                            // the same no-ball background; the chip text shows the
                                            // raw value.
                                            if (object.getString("ball").equalsIgnoreCase("1nb")) {
                                                textView.setText(object.getString("ball"));
                                                textView.setBackgroundResource(R.drawable.no_ball_shape);
                                                textView.startAnimation(popup);
                                            }
                                            if (object.getString("ball").equalsIgnoreCase("2nb")) {
                                                textView.setText(object.getString("ball"));
                                                textView.setBackgroundResource(R.drawable.no_ball_shape);
                                                textView.startAnimation(popup);
                                            }
                                            if (object.getString("ball").equalsIgnoreCase("3nb")) {
                                                textView.setText(object.getString("ball"));
                                                textView.setBackgroundResource(R.drawable.no_ball_shape);
                                                textView.startAnimation(popup);
                                            }
                                            if (object.getString("ball").equalsIgnoreCase("4nb")) {
                                                textView.setText(object.getString("ball"));
                                                textView.setBackgroundResource(R.drawable.no_ball_shape);
                                                textView.startAnimation(popup);
                                            }
                                            if (object.getString("ball").equalsIgnoreCase("5nb")) {
                                                textView.setText(object.getString("ball"));
                                                textView.setBackgroundResource(R.drawable.no_ball_shape);
                                                textView.startAnimation(popup);
                                            }
                                            if (object.getString("ball").equalsIgnoreCase("6nb")) {
                                                textView.setText(object.getString("ball"));
                                                textView.setBackgroundResource(R.drawable.no_ball_shape);
                                                textView.startAnimation(popup);
                                            }
                                            // The numbered wides get the plain wide background,
                                            // like "wd".
                                            if (object.getString("ball").equalsIgnoreCase("4wd")) {
                                                textView.setText(object.getString("ball"));
                                                textView.setBackgroundResource(R.drawable.wide);
                                                textView.startAnimation(popup);
                                            }
                                            if (object.getString("ball").equalsIgnoreCase("1wd")) {
                                                textView.setText(object.getString("ball"));
                                                textView.setBackgroundResource(R.drawable.wide);
                                                textView.startAnimation(popup);
                                            }
                                            if (object.getString("ball").equalsIgnoreCase("2wd")) {
                                                textView.setText(object.getString("ball"));
                                                textView.setBackgroundResource(R.drawable.wide);
                                                textView.startAnimation(popup);
                                            }
                                            if (object.getString("ball").equalsIgnoreCase("3wd")) {
                                                textView.setText(object.getString("ball"));
                                                textView.setBackgroundResource(R.drawable.wide);
                                                textView.startAnimation(popup);
                                            }
                                            if (object.getString("ball").equalsIgnoreCase("5wd")) {
                                                textView.setText(object.getString("ball"));
                                                textView.setBackgroundResource(R.drawable.wide);
                                                textView.startAnimation(popup);
                                            }
                                            if (object.getString("ball").equalsIgnoreCase("6wd")) {
                                                textView.setText(object.getString("ball"));
                                                textView.setBackgroundResource(R.drawable.wide);
                                                textView.startAnimation(popup);
                                            }
                                            // "wdW" gets the wicket background, while "nbW" below
                                            // gets the no-ball background.
                                            if (object.getString("ball").equalsIgnoreCase("wdW")) {
                                                textView.setText(object.getString("ball"));
                                                textView.setBackgroundResource(R.drawable.wicket_shape);
                                                textView.startAnimation(popup);
                                            }
                                            if (object.getString("ball").equalsIgnoreCase("nbW")) {
                                                textView.setText(object.getString("ball"));
                                                textView.setBackgroundResource(R.drawable.no_ball_shape);
                                                textView.startAnimation(popup);
                                            }
                                            // Only indexes 0 to 5 reach layout_one.
                                            layout_one.addView(textView);
                                        }
                                        else if(i >=6 && i < 13){

                                            Log.e("ivalue", String.valueOf(i));
                                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(80, 80);
                                            params.setMargins(10, 10, 20, 10);

                                            TextView textView = new TextView(getApplicationContext());
                                            textView.setLayoutParams(params);
                                            textView.setWidth(20);
                                            textView.setHeight(20);
                                            textView.setTextSize(12);
                                            textView.setGravity(Gravity.CENTER);
                                            textView.requestFocus(jsonArray.length());
                                            textView.setSelected(true);
                                            textView.setTextColor(getResources().getColor(android.R.color.white));

                                            if (object.getString("ball").equals("1") ||
                                                    object.getString("ball").equals("2") ||
                                                    object.getString("ball").equals("3") ||
                                                    object.getString("ball").equals("5")) {
                                                textView.setText(object.getString("ball"));
                                                textView.setBackgroundResource(R.drawable.single_shape);
                                                textView.startAnimation(popup);
                                            }
                                            if (object.getString("ball").equals("0")) {
                                                textView.setText(object.getString("ball"));
                                                textView.setBackgroundResource(R.drawable.zero_shape);
                                                textView.startAnimation(popup);
                                            }
                                            if (object.getString("ball").equals("4")) {
                                                textView.setText(object.getString("ball"));
                                                textView.setBackgroundResource(R.drawable.four_shape);
                                                textView.startAnimation(popup);
                                            }
                                            if (object.getString("ball").equals("6")) {
                                                textView.setText(object.getString("ball"));
                                                textView.setBackgroundResource(R.drawable.six_shape);
                                                textView.startAnimation(popup);
                                            }
                                            if (object.getString("ball").equalsIgnoreCase("wd")) {
                                                textView.setText(object.getString("ball"));
                                                textView.setBackgroundResource(R.drawable.wide);
                                                textView.startAnimation(popup);
                                            }
                                            if (object.getString("ball").equalsIgnoreCase("W")) {
                                                textView.setText(object.getString("ball"));
                                                textView.setBackgroundResource(R.drawable.wicket_shape);
                                                textView.startAnimation(popup);
                                            }
                                            if (object.getString("ball").equalsIgnoreCase("nb")) {
                                                textView.setText(object.getString("ball"));
                                                textView.setBackgroundResource(R.drawable.no_ball_shape);
                                                textView.startAnimation(popup);
                                            }
                                            if (object.getString("ball").equalsIgnoreCase("1nb")) {
                                                textView.setText(object.getString("ball"));
                                                textView.setBackgroundResource(R.drawable.no_ball_shape);
                                                textView.startAnimation(popup);
                                            }
                                            if (object.getString("ball").equalsIgnoreCase("2nb")) {
                                                textView.setText(object.getString("ball"));
                                                textView.setBackgroundResource(R.drawable.no_ball_shape);
                                                textView.startAnimation(popup);
                                            }
                                            if (object.getString("ball").equalsIgnoreCase("3nb")) {
                                                textView.setText(object.getString("ball"));
                                                textView.setBackgroundResource(R.drawable.no_ball_shape);
                                                textView.startAnimation(popup);
                                            }
                                            if (object.getString("ball").equalsIgnoreCase("4nb")) {
                                                textView.setText(object.getString("ball"));
                                                textView.setBackgroundResource(R.drawable.no_ball_shape);
                                                textView.startAnimation(popup);
                                            }
                                            if (object.getString("ball").equalsIgnoreCase("5nb")) {
                                                textView.setText(object.getString("ball"));
                                                textView.setBackgroundResource(R.drawable.no_ball_shape);
                                                textView.startAnimation(popup);
                                            }
                                            if (object.getString("ball").equalsIgnoreCase("6nb")) {
                                                textView.setText(object.getString("ball"));
                                                textView.setBackgroundResource(R.drawable.no_ball_shape);
                                                textView.startAnimation(popup);
                                            }
                                            if (object.getString("ball").equalsIgnoreCase("4wd")) {
                                                textView.setText(object.getString("ball"));
                                                textView.setBackgroundResource(R.drawable.wide);
                                                textView.startAnimation(popup);
                                            }
                                            if (object.getString("ball").equalsIgnoreCase("1wd")) {
                                                textView.setText(object.getString("ball"));
                                                textView.setBackgroundResource(R.drawable.wide);
                                                textView.startAnimation(popup);
                                            }
                                            if (object.getString("ball").equalsIgnoreCase("2wd")) {
                                                textView.setText(object.getString("ball"));
                                                textView.setBackgroundResource(R.drawable.wide);
                                                textView.startAnimation(popup);
                                            }
                                            if (object.getString("ball").equalsIgnoreCase("3wd")) {
                                                textView.setText(object.getString("ball"));
                                                textView.setBackgroundResource(R.drawable.wide);
                                                textView.startAnimation(popup);
                                            }
                                            if (object.getString("ball").equalsIgnoreCase("5wd")) {
                                                textView.setText(object.getString("ball"));
                                                textView.setBackgroundResource(R.drawable.wide);
                                                textView.startAnimation(popup);
                                            }
                                            if (object.getString("ball").equalsIgnoreCase("6wd")) {
                                                textView.setText(object.getString("ball"));
                                                textView.setBackgroundResource(R.drawable.wide);
                                                textView.startAnimation(popup);
                                            }
                                            if (object.getString("ball").equalsIgnoreCase("wdW")) {
                                                textView.setText(object.getString("ball"));
                                                textView.setBackgroundResource(R.drawable.wicket_shape);
                                                textView.startAnimation(popup);
                                            }
                                            if (object.getString("ball").equalsIgnoreCase("nbW")) {
                                                textView.setText(object.getString("ball"));
                                                textView.setBackgroundResource(R.drawable.no_ball_shape);
                                                textView.startAnimation(popup);
                                            }
                                            // Entries at indexes 6 to 12 end up in the second row.
                                            layout_two.addView(textView);
                                        }
                                        else {

                                            Log.e("else", String.valueOf(i));
                                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(80, 80);
                                            params.setMargins(10, 10, 20, 10);

                                            TextView textView = new TextView(getApplicationContext());
                                            textView.setLayoutParams(params);
                                            textView.setWidth(20);
                                            textView.setHeight(20);
                                            textView.setTextSize(12);
                                            textView.setGravity(Gravity.CENTER);
                                            textView.requestFocus(jsonArray.length());
                                            textView.setSelected(true);
                                            textView.setTextColor(getResources().getColor(android.R.color.white));

                                            if (object.getString("ball").equals("1") ||
                                                    object.getString("ball").equals("2") ||
                                                    object.getString("ball").equals("3") ||
                                                    object.getString("ball").equals("5")) {
                                                textView.setText(object.getString("ball"));
                                                textView.setBackgroundResource(R.drawable.single_shape);
                                                textView.startAnimation(popup);
                                            }
                                            if (object.getString("ball").equals("0")) {
                                                textView.setText(object.getString("ball"));
                                                textView.setBackgroundResource(R.drawable.zero_shape);
                                                textView.startAnimation(popup);
                                            }
                                            if (object.getString("ball").equals("4")) {
                                                textView.setText(object.getString("ball"));
                                                textView.setBackgroundResource(R.drawable.four_shape);
                                                textView.startAnimation(popup);
                                            }
                                            if (object.getString("ball").equals("6")) {
                                                textView.setText(object.getString("ball"));
                                                textView.setBackgroundResource(R.drawable.six_shape);
                                                textView.startAnimation(popup);
                                            }
                                            if (object.getString("ball").equalsIgnoreCase("wd")) {
                                                textView.setText(object.getString("ball"));
                                                textView.setBackgroundResource(R.drawable.wide);
                                                textView.startAnimation(popup);
                                            }
                                            if (object.getString("ball").equalsIgnoreCase("W")) {
                                                textView.setText(object.getString("ball"));
                                                textView.setBackgroundResource(R.drawable.wicket_shape);
                                                textView.startAnimation(popup);
                                            }
                                            if (object.getString("ball").equalsIgnoreCase("nb")) {
                                                textView.setText(object.getString("ball"));
                                                textView.setBackgroundResource(R.drawable.no_ball_shape);
                                                textView.startAnimation(popup);
                                            }
                                            if (object.getString("ball").equalsIgnoreCase("1nb")) {
                                                textView.setText(object.getString("ball"));
                                                textView.setBackgroundResource(R.drawable.no_ball_shape);
                                                textView.startAnimation(popup);
                                            }
                                            if (object.getString("ball").equalsIgnoreCase("2nb")) {
                                                textView.setText(object.getString("ball"));
                                                textView.setBackgroundResource(R.drawable.no_ball_shape);
                                                textView.startAnimation(popup);
                                            }
                                            if (object.getString("ball").equalsIgnoreCase("3nb")) {
                                                textView.setText(object.getString("ball"));
                                                textView.setBackgroundResource(R.drawable.no_ball_shape);
                                                textView.startAnimation(popup);
                                            }
                                            if (object.getString("ball").equalsIgnoreCase("4nb")) {
                                                textView.setText(object.getString("ball"));
                                                textView.setBackgroundResource(R.drawable.no_ball_shape);
                                                textView.startAnimation(popup);
                                            }
                                            if (object.getString("ball").equalsIgnoreCase("5nb")) {
                                                textView.setText(object.getString("ball"));
                                                textView.setBackgroundResource(R.drawable.no_ball_shape);
                                                textView.startAnimation(popup);
                                            }
                                            if (object.getString("ball").equalsIgnoreCase("6nb")) {
                                                textView.setText(object.getString("ball"));
                                                textView.setBackgroundResource(R.drawable.no_ball_shape);
                                                textView.startAnimation(popup);
                                            }
                                            if (object.getString("ball").equalsIgnoreCase("4wd")) {
                                                textView.setText(object.getString("ball"));
                                                textView.setBackgroundResource(R.drawable.wide);
                                                textView.startAnimation(popup);
                                            }
                                            if (object.getString("ball").equalsIgnoreCase("1wd")) {
                                                textView.setText(object.getString("ball"));
                                                textView.setBackgroundResource(R.drawable.wide);
                                                textView.startAnimation(popup);
                                            }
                                            if (object.getString("ball").equalsIgnoreCase("2wd")) {
                                                textView.setText(object.getString("ball"));
                                                textView.setBackgroundResource(R.drawable.wide);
                                                textView.startAnimation(popup);
                                            }
                                            if (object.getString("ball").equalsIgnoreCase("3wd")) {
                                                textView.setText(object.getString("ball"));
                                                textView.setBackgroundResource(R.drawable.wide);
                                                textView.startAnimation(popup);
                                            }
                                            if (object.getString("ball").equalsIgnoreCase("5wd")) {
                                                textView.setText(object.getString("ball"));
                                                textView.setBackgroundResource(R.drawable.wide);
                                                textView.startAnimation(popup);
                                            }
                                            if (object.getString("ball").equalsIgnoreCase("6wd")) {
                                                textView.setText(object.getString("ball"));
                                                textView.setBackgroundResource(R.drawable.wide);
                                                textView.startAnimation(popup);
                                            }
                                            if (object.getString("ball").equalsIgnoreCase("wdW")) {
                                                textView.setText(object.getString("ball"));
                                                textView.setBackgroundResource(R.drawable.wicket_shape);
                                                textView.startAnimation(popup);
                                            }
                                            if (object.getString("ball").equalsIgnoreCase("nbW")) {
                                                textView.setText(object.getString("ball"));
                                                textView.setBackgroundResource(R.drawable.no_ball_shape);
                                                textView.startAnimation(popup);
                                            }
                                            // The third row grows with the array, so a long over
                                            // keeps adding chips here.
                                            layout_third.addView(textView);
                                        }


                                    }

                                } else if (jsonObject.getString("complete").equals("2")) {

                                      completed_id = "2";
                                    lasteditor.putString("lastball_status", "3");
                                    lasteditor.apply();
                                    editor.clear();
                                    editor.commit();
                                    if (com_2 ==0) {

                                        com_2 =1;

                                        win_prediction(match_complete);
                                    }

                                }



                                else {

                                    completed_id = "2";
                                    lasteditor.putString("lastball_status", "3");
                                    lasteditor.apply();

                                }
                            } else {
                                live.setVisibility(View.VISIBLE);
                                completed_id = "2";

                            }
                        } catch (JSONException e) {
                            // A missing key or a non-JSON body stops handling at that point. For
                            // example, a reply without "match_complete" skips the innings and over
                            // branches for that poll; the next poll tries again.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            // Errors are dropped on purpose because the repeating runnable already sends a fresh
            // poll 10 seconds later.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> map = new HashMap<>();
                map.put("user_id",user_id);
                map.put("match_id",match_id);
                map.put("this_over",this_over);
                map.put("completed_id",completed_id);
                // lastball_status is read from the preferences file rather than a field, so it
                // includes the apply() writes from the previous response.
                map.put("lastball_status",last.getString("lastball_status",""));
                Log.e("live_params", String.valueOf(map));
                return map;
            }
        };

        // Queues the request on the shared VolleySingleton queue.
        VolleySingleton.getInstance(Prediction.this).addToRequestQueue(stringRequest);
    }

    /**
     * Posts user_id and pid. With status true, "answer" chooses between a win dialog closed after
     * 6 seconds and a lost dialog closed after 8 seconds; both reset the option UI first. The
     * match_complete parameter, which shadows the field, then decides the outcome: "2" stops the
     * poll, clears the lock file and goes to MainActivity, and any other value finishes and
     * relaunches this activity. With status false the same routing happens at once, without a
     * dialog.
     */
    private void win_prediction(String match_complete) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/app_ctrl/win_prediction",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            Log.e("win_pre",response);
                            if (jsonObject.getBoolean("status"))
                            {
                                if (jsonObject.getBoolean("answer")){

                                    // Resetting counter lets a poll that arrives during the
                                    // 6-second wait open a new window in this instance.
                                    counter=0;
                                    final Dialog dialog = new Dialog(Prediction.this);
                                    dialog.setContentView(R.layout.win_dialog);
                                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                                    dialog.getWindow().setDimAmount(0.7f);

                                    // A Dialog that was just built is not showing, so this check
                                    // always leads to show().
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    } else {

                                        dialog.show();

                                    }


                                    // The question panel comes back and all four options return to
                                    // gray text on the square background, clearing the earlier
                                    // selection before the relaunch.
                                    layout.setVisibility(View.VISIBLE);
                                    prediction_lock.setVisibility(View.GONE);


                                    textd.setTextColor(getResources().getColor(R.color.dark_gray));
                                    textc.setTextColor(getResources().getColor(R.color.dark_gray));
                                    texta.setTextColor(getResources().getColor(R.color.dark_gray));
                                    textb.setTextColor(getResources().getColor(R.color.dark_gray));

                                    B.setBackground(getResources().getDrawable(R.drawable.square));
                                    A.setBackground(getResources().getDrawable(R.drawable.square));
                                    C.setBackground(getResources().getDrawable(R.drawable.square));
                                    D.setBackground(getResources().getDrawable(R.drawable.square));


                                    // Posted on score, not a new Handler, so the
                                    // removeCallbacksAndMessages(null) call in onDestroy drops
                                    // this timer if the activity is destroyed first.
                                    score.postDelayed(new Runnable() {

                                        @Override
                                        public void run() {

                                            // Reads the method parameter captured by the runnable,
                                            // not the field.
                                            if(match_complete.equals("2")){
                                                // Stops the 10-second poll before leaving, so no
                                                // further live_score requests are queued from this
                                                // instance.
                                                score.removeCallbacks(live_sco);
                                                dialog.dismiss();
                                                Toast.makeText(Prediction.this,"Match completed !!",Toast.LENGTH_SHORT).show();
                                                // FLAG_ACTIVITY_NEW_TASK is set on an intent built
                                                // from the application context.
                                                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                // commit() writes synchronously, so the cleared lock
                                                // file is already saved before MainActivity starts.
                                                editor.clear();
                                                editor.commit();
                                                startActivity(intent);
                                                finish();
                                            }
                                            else if (match_complete.equals("3")){

                                                // finish() followed by startActivity(getIntent())
                                                // relaunches with the same extras. The new instance
                                                // keeps the same match_id, reloads the question and
                                                // reads the preference files fresh.
                                                dialog.dismiss();
                                                finish();
                                                startActivity(getIntent());

                                            }
                                            else {
                                                // This covers "" and any other value, including the
                                                // "" passed from the complete "2" branch of
                                                // live_score. The lock file was already cleared
                                                // there, so the relaunched instance can open a new
                                                // window.
                                                dialog.dismiss();
                                                finish();
                                                startActivity(getIntent());

                                            }

                                        }
                                    }, 6000);

                                }else {
                                    // The lost branch mirrors the win branch with a different
                                    // layout and an 8-second delay.
                                    counter=0;

                                    final Dialog dialog = new Dialog(Prediction.this);
                                    dialog.setContentView(R.layout.lost_dialog);
                                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                                    dialog.getWindow().setDimAmount(0.7f);

                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    } else {

                                        dialog.show();

                                    }

                                    layout.setVisibility(View.VISIBLE);


                                    prediction_lock.setVisibility(View.GONE);

                                    textd.setTextColor(getResources().getColor(R.color.dark_gray));
                                    textc.setTextColor(getResources().getColor(R.color.dark_gray));
                                    texta.setTextColor(getResources().getColor(R.color.dark_gray));
                                    textb.setTextColor(getResources().getColor(R.color.dark_gray));

                                    B.setBackground(getResources().getDrawable(R.drawable.square));
                                    A.setBackground(getResources().getDrawable(R.drawable.square));
                                    C.setBackground(getResources().getDrawable(R.drawable.square));
                                    D.setBackground(getResources().getDrawable(R.drawable.square));
                                    // Same routing as the win branch; only the delay differs.
                                    score.postDelayed(new Runnable() {

                                        @Override
                                        public void run() {

                                            if(match_complete.equals("2")){
                                                score.removeCallbacks(live_sco);
                                                dialog.dismiss();
                                                Toast.makeText(Prediction.this,"Match completed !!",Toast.LENGTH_SHORT).show();
                                                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                editor.clear();
                                                editor.commit();
                                                startActivity(intent);
                                                finish();
                                            }
                                            else if (match_complete.equals("3")){

                                                dialog.dismiss();
                                                finish();
                                                startActivity(getIntent());

                                            }
                                            else {
                                                dialog.dismiss();
                                                finish();
                                                startActivity(getIntent());

                                            }

                                        }
                                    }, 8000);



                                }
                            }

                            else {

                                if(match_complete.equals("2")){
                                    score.removeCallbacks(live_sco);
                                    Toast.makeText(Prediction.this,"Match completed !!",Toast.LENGTH_SHORT).show();
                                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    editor.clear();
                                    editor.commit();
                                    startActivity(intent);
                                    finish();
                                }
                                else if (match_complete.equals("3")){

                                    finish();
                                    startActivity(getIntent());

                                }
                                else {
                                    finish();
                                    startActivity(getIntent());

                                }
                            }
                        } catch (JSONException e) {
                            // A reply that isn't valid JSON shows nothing and schedules no retry.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!match_complete.equals("2")) { // at the match's end each poll asks again
                    // On any Volley error the same request is sent again 10 seconds later with the
                    // same match_complete value. For "2" nothing is scheduled; the live_score loop
                    // calls win_prediction again on its next poll that reports match_complete "2".
                    score.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            win_prediction(match_complete);
                        }
                    }, 10000);
                }
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> map = new HashMap<>();
                map.put("user_id",user_id);
                map.put("pid",pid);
                return map;
            }
        };
        VolleySingleton.getInstance(Prediction.this).addToRequestQueue(stringRequest);
    }

    /**
     * Called once from onCreate. It fills in the over, the four choices, match name, teams,
     * question, pid, points and ad image. When the reply's "lock" is empty, the local lock file
     * decides between showing the lock panel and the question. When it is not empty, the matching
     * option is highlighted and the panel is locked. Errors show a toast and are not retried.
     */
    private void prediction_page() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/app_ctrl/prediction",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            Log.e("prediction",response);
                             if (jsonObject.getBoolean("status")){

                                 // Sets every text from the reply and stores pid. A missing key
                                 // throws JSONException, which skips the rest of this handler,
                                 // including the lock state and ad image.
                                 over.setText("Over : "+jsonObject.getString("over"));
                                texta.setText(jsonObject.getString("choice_a"));
                                textb.setText(jsonObject.getString("choice_b"));
                                textc.setText(jsonObject.getString("choice_c"));
                                textd.setText(jsonObject.getString("choice_d"));
                                matchtext.setText(jsonObject.getString("match_name"));
                                question.setText("Q. "+jsonObject.getString("question"));
                                  // answers() and win_prediction() send this id.
                                  pid = jsonObject.getString("pid");
                                teams.setText(jsonObject.getString("team1")+" VS "+jsonObject.getString("team2"));
                               // With an empty server lock, a local "locked" flag still shows the
                               // lock panel. Otherwise the question shows, but the options stay
                               // disabled until recall() enables them.
                               if (jsonObject.getString("lock").isEmpty()){

                                  lock_status = shpid.getString("locked", "");
                                   if (lock_status.equals("locked")) {
                                       progress_layout.setVisibility(View.GONE);
                                       prediction_lock.setVisibility(View.VISIBLE);
                                   }else {
                                       layout.setVisibility(View.VISIBLE);
                                   }

                               }
                               else {

                                   // Exact string compares. A value other than option_a to
                                   // option_d highlights nothing but still shows the lock panel
                                   // and disables the options below.
                                   if (jsonObject.getString("lock").equals("option_a")){
                                       texta.setTextColor(getResources().getColor(android.R.color.white));
                                       A.setBackground(getResources().getDrawable(R.drawable.selected_item));
                                   }
                                   if (jsonObject.getString("lock").equals("option_b")){
                                       textb.setTextColor(getResources().getColor(android.R.color.white));
                                       B.setBackground(getResources().getDrawable(R.drawable.selected_item));
                                   }

                                   if (jsonObject.getString("lock").equals("option_c")){
                                       textc.setTextColor(getResources().getColor(android.R.color.white));
                                       C.setBackground(getResources().getDrawable(R.drawable.selected_item));

                                   }
                                   if (jsonObject.getString("lock").equals("option_d")){
                                       textd.setTextColor(getResources().getColor(android.R.color.white));
                                       D.setBackground(getResources().getDrawable(R.drawable.selected_item));
                                   }



                                   // The bar is forced to 100 to match the locked state, whatever
                                   // i holds.
                                   layout.setVisibility(View.GONE);
                                   progressBar.setProgress(100);
                                   progress_layout.setVisibility(View.GONE);
                                   prediction_lock.setVisibility(View.VISIBLE);

                                   A.setEnabled(false);
                                   B.setEnabled(false);
                                   C.setEnabled(false);
                                   D.setEnabled(false);
                               }
                                 // Runs for both lock outcomes; the pop animation replays each
                                 // time the page loads.
                                 points.setText(jsonObject.getString("points"));
                                 points.startAnimation(popup);

                                 // Loads the ad image into the rewards view. The listener hides
                                 // the spinner whether the load succeeds or fails. Returning false
                                 // in both callbacks lets Glide carry on with its normal handling
                                 // of the target.
                                 Glide.with(getApplicationContext())
                                         .load(jsonObject.getString("ad_imag"))
                                         .listener(new RequestListener<Drawable>() {
                                             @Override
                                             public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                                 image_progress.setVisibility(View.GONE);
                                                 return false;
                                             }

                                             @Override
                                             public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                                 image_progress.setVisibility(View.GONE);
                                                 return false;
                                             }
                                         })
                                         .into(rewards);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // This request is not retried, so after a connection error the question stays
                // unloaded for the life of this instance.
                Toast.makeText(Prediction.this,"Unable to connect. Check your internet connection !!",Toast.LENGTH_SHORT).show();
            }
        }){
            // Overrides Volley's getParams even without @Override; Volley reads it when it builds
            // the body.
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> map = new HashMap<>();
                map.put("match_id",match_id);
                map.put("user_id",user_id);
                Log.e("prediction_params", String.valueOf(map));
                return map;
            }
        };
        VolleySingleton.getInstance(Prediction.this).addToRequestQueue(stringRequest);

    }


    /**
     * Shows the prize label and rewards image only while winner is true; when it is false the
     * views are left as they are.
     */
    private void checkWinner() {

        if (winner){
            prize.setVisibility(View.VISIBLE);
            rewards.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Opens the 20-second selection window. It shows the progress panel, hides the question layout
     * and enables the options, then starts a countdown whose finish locks the choice, saves
     * "locked" to the lock file and sends the answer if one was picked. The new Handler is bound
     * to the calling thread's looper, and its 0 delay runs the work on that thread's next message
     * pass.
     */
    private void recall() {
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {

                count = 1;

                progress_layout.setVisibility(View.VISIBLE);
                progressBar.setProgress(0);
                layout.setVisibility(View.GONE);
                A.setEnabled(true);
                B.setEnabled(true);
                C.setEnabled(true);
                D.setEnabled(true);
                // Ticks every second for 20 seconds. Each tick adds 5 to the bar, because i * 100
                // / 20 means one tick is 5 percent; starting from i at 0, tick 10 shows 50.
                mCountDownTimer = new CountDownTimer(20000, 1000) {

                    public void onTick(long millisUntilFinished) {
                        Log.v("Log_tag", "Tick of Progress" + i + millisUntilFinished);
                        i++;
                        progressBar.setProgress(i * 100 / 20);
                        // Integer division truncates, so 14,500 ms left reads as "14 sec".
                        process_text.setText("Your option will locked within " + millisUntilFinished / 1000 + " sec");

                    }

                    @Override
                    public void onFinish() {

                        // onFinish sets the bar to 100 directly, so the bar ends full even if
                        // ticks were skipped.
                        i++;
                        progressBar.setProgress(100);
                        progress_layout.setVisibility(View.GONE);
                        prediction_lock.setVisibility(View.VISIBLE);

                        A.setEnabled(false);
                        B.setEnabled(false);
                        C.setEnabled(false);
                        D.setEnabled(false);
                        // Saving "locked" stops later polls and relaunched instances from
                        // reopening the window. Only the innings branch, the complete "2" branch
                        // and the match-complete exit clear it.
                        editor.putString("locked", "locked");
                        editor.apply();

                        // An answer is sent only if an option was tapped; otherwise the user sees
                        // a snackbar and nothing goes to the server.
                        if (set) {
                            answers();

                        } else {
                            // android.R.id.content is the activity's root content view, used here
                            // as the snackbar anchor.
                            Snackbar.make(findViewById(android.R.id.content), "You have not selected any option", Snackbar.LENGTH_SHORT)
                                    .show();

                        }
                    }
                }.start();
            }
        }, 0);
    }

    /**
     * The option rows deliver clicks only while enabled, which is between recall() starting and
     * onFinish, so the last tap before the countdown ends is the answer sent. Each branch turns
     * the chosen text white with the selected background, sets the other three to gray on square,
     * and records the option string.
     */
    @Override
    public void onClick(View view) {

        if (view == A){
            textd.setTextColor(getResources().getColor(R.color.dark_gray));
            textc.setTextColor(getResources().getColor(R.color.dark_gray));
            texta.setTextColor(getResources().getColor(android.R.color.white));
            textb.setTextColor(getResources().getColor(R.color.dark_gray));
            A.setBackground(getResources().getDrawable(R.drawable.selected_item));
            B.setBackground(getResources().getDrawable(R.drawable.square));
            C.setBackground(getResources().getDrawable(R.drawable.square));
            D.setBackground(getResources().getDrawable(R.drawable.square));
            // answers() sends this exact string as "answer"; prediction_page highlights the
            // matching option when the server returns the same value as "lock".
            options = "option_a";
            set = true;
        }
        if (view == B){
            textd.setTextColor(getResources().getColor(R.color.dark_gray));
            textc.setTextColor(getResources().getColor(R.color.dark_gray));
            textb.setTextColor(getResources().getColor(android.R.color.white));
            texta.setTextColor(getResources().getColor(R.color.dark_gray));
            B.setBackground(getResources().getDrawable(R.drawable.selected_item));
            A.setBackground(getResources().getDrawable(R.drawable.square));
            C.setBackground(getResources().getDrawable(R.drawable.square));
            D.setBackground(getResources().getDrawable(R.drawable.square));
            options = "option_b";
            set = true;
        }
        if (view == C){
            textd.setTextColor(getResources().getColor(R.color.dark_gray));
            textc.setTextColor(getResources().getColor(android.R.color.white));
            textb.setTextColor(getResources().getColor(R.color.dark_gray));
            texta.setTextColor(getResources().getColor(R.color.dark_gray));
            C.setBackground(getResources().getDrawable(R.drawable.selected_item));
            B.setBackground(getResources().getDrawable(R.drawable.square));
            A.setBackground(getResources().getDrawable(R.drawable.square));
            D.setBackground(getResources().getDrawable(R.drawable.square));
            options = "option_c";
            set = true;
        }
        if (view == D){
            textd.setTextColor(getResources().getColor(android.R.color.white));
            textc.setTextColor(getResources().getColor(R.color.dark_gray));
            textb.setTextColor(getResources().getColor(R.color.dark_gray));
            texta.setTextColor(getResources().getColor(R.color.dark_gray));
            D.setBackground(getResources().getDrawable(R.drawable.selected_item));
            B.setBackground(getResources().getDrawable(R.drawable.square));
            C.setBackground(getResources().getDrawable(R.drawable.square));
            A.setBackground(getResources().getDrawable(R.drawable.square));
            options = "option_d";
            set = true;
        }
        if (view == rewards){

        }
    }

    /**
     * Posts user_id, pid and the chosen option; the reply body is ignored. On a Volley error it
     * resends every 10 seconds through score, so the chain continues until a request succeeds or
     * onDestroy clears the handler.
     */
    private void answers() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/app_ctrl/answers",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // getParams runs again on each retry, so every resend reads the current options
                // and pid.
                score.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        answers();
                    }
                }, 10000);
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> map = new HashMap<>();
                map.put("user_id",user_id);
                map.put("pid",pid);
                map.put("answer",options);
                return map;
            }
        };
        VolleySingleton.getInstance(Prediction.this).addToRequestQueue(stringRequest);
    }



    /**
     * super.onBackPressed() finishes the activity, then the poll runnable is removed. Other
     * runnables posted on score stay until onDestroy clears them.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        score.removeCallbacks(live_sco);
    }
    /**
     * Clears every runnable posted on score, including the poll, the dialog timers and the retry
     * chains. It also cancels the countdown if recall() ever started one.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        score.removeCallbacksAndMessages(null);
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }

    }
}
