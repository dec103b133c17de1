/*
 * Counts app launches in private preferences and, once enough launches and time have passed, shows
 * a rate prompt built in code. app_launched updates the counters and passes its editor to
 * showRateDialog, whose buttons use it later to write the opt-out flag. Choosing to rate opens a
 * second dialog with a star bar. A high rating sends the user to the store listing, and a low one
 * only thanks them. All keys live in the preference file named sounddetector.
 */
package com.mivatec.sounddetector.helper;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

public class AppRater
{
	private static final String APP_TITLE = "Sound Detector";// App Name
	public final static String APP_PNAME = "com.mivatec.sounddetector";// Package Name

	private static final int DAYS_UNTIL_PROMPT = 1;//Min number of days
	private static final int LAUNCHES_UNTIL_PROMPT = 3;//Min number of launches

    private static final String STAR_TITLE = "Sound Detector";
    /**
     * Meant to run on each launch. It returns at once after an opt-out; otherwise it bumps the
     * counter, may show the prompt, and then commits.
     */
    public static void app_launched(Context mContext)
    {
        SharedPreferences prefs = mContext.getSharedPreferences("sounddetector", Context.MODE_PRIVATE);

        if (prefs.getBoolean("dontshowagain", false)) {
            return ;
        }

        SharedPreferences.Editor editor = prefs.edit();

        // Increment launch counter
        long launch_count = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launch_count);

        // Get date of first launch
        Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
        // A stored 0 means no first launch has been saved yet, so the current time becomes the
        // reference point for the delay.
        if (date_firstLaunch == 0)
        {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date_firstLaunch);
        }

        // Wait at least n days before opening
        if (launch_count >= LAUNCHES_UNTIL_PROMPT)
        {
            // With one day this adds 86,400,000 ms to the first-launch time. A third launch 2
            // hours after the first shows nothing, and each later launch past a full day shows the
            // dialog again until "No, thanks" sets dontshowagain.
            if (System.currentTimeMillis() >= date_firstLaunch +
                    (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000))
            {
                showRateDialog(mContext, editor);
            }
        }

        // Dialog.show() returns without waiting for the user, so the counter and date are saved
        // here while the same editor stays available to the button handlers.
        editor.commit();
    }

    /**
     * editor may be null; in that case "No, thanks" only closes the dialog.
     */
    public static void showRateDialog(final Context mContext, final SharedPreferences.Editor editor)
    {
        final Dialog dialog = new Dialog(mContext);
        dialog.setTitle("Rate " + APP_TITLE);

        final LinearLayout ll = new LinearLayout(mContext);
        ll.setOrientation(LinearLayout.VERTICAL);


        // The font asset is loaded each time the dialog is built and applied to the text and all
        // three buttons.
        Typeface custom_font = Typeface.createFromAsset(mContext.getAssets(), "fonts/arapey-Italic.ttf");

        TextView tv = new TextView(mContext);
        tv.setText("If you enjoy using " + APP_TITLE + ", please take a moment to rate it. Thanks for your support!");
        tv.setWidth(240);
        tv.setPadding(4, 0, 4, 10);
        tv.setTypeface(custom_font);
        ll.addView(tv);

        Button b1 = new Button(mContext);
        b1.setTypeface(custom_font);
        b1.setText("Rate " + APP_TITLE);
        b1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Clears and closes this prompt before opening the star dialog, so only one prompt
                // is on screen.
                ll.removeAllViews();
                dialog.dismiss();
                newRatingBarView(mContext, editor);
            }
        });
        ll.addView(b1);

        Button b2 = new Button(mContext);
        b2.setText("Remind me later");
        b2.setTypeface(custom_font);
        b2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Writes nothing, so the prompt returns on a later launch that still meets both
                // thresholds.
                dialog.dismiss();
            }
        });
        ll.addView(b2);

        Button b3 = new Button(mContext);
        b3.setText("No, thanks");
        b3.setTypeface(custom_font);
        b3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (editor != null) {
                    // This flag is the one that makes app_launched return early. It is committed
                    // here because app_launched's own commit has already run by the time the
                    // button is tapped.
                    editor.putBoolean("dontshowagain", true);
                    editor.commit();
                }
                dialog.dismiss();
            }
        });
        ll.addView(b3);

        dialog.setContentView(ll);
        dialog.show();
    }
    /**
     * The rating comes from where the finger lifts off the bar, not from the bar's own rating
     * handling.
     */
    public static void newRatingBarView(final Context mContext, final SharedPreferences.Editor editor) {
        final Dialog dialog = new Dialog(mContext);
        dialog.setTitle("Rate " + STAR_TITLE);
        final LinearLayout ll = new LinearLayout(mContext);
        ll.setOrientation(LinearLayout.VERTICAL);

        Typeface custom_font1 = Typeface.createFromAsset(mContext.getAssets(), "fonts/ostrich-regular.ttf");
        TextView tv = new TextView(mContext);
        tv.setText("Please give " + STAR_TITLE + ", FIVE stars. Thanks for your support!");
        tv.setWidth(240);
        tv.setPadding(4, 0, 4, 10);
        tv.setTypeface(custom_font1);
        ll.addView(tv);

        final RatingBar ratingBar = new RatingBar(mContext);
        ll.addView(ratingBar);

        // Returning true consumes every event, so the RatingBar's built-in dragging never runs;
        // the pressed state is set by hand for down, up and cancel.
        ratingBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    float touchPositionX = event.getX();
                    float width = ratingBar.getWidth();
                    // On a 500-pixel-wide bar, lifting at x=310 gives 3.1, which truncates to 3,
                    // plus 1 makes 4 stars and opens the store.
                    float starsf = (touchPositionX / width) * 5.0f;
                    int starsi = (int) starsf + 1;
                    ratingBar.setRating(starsi);

                    v.setPressed(false);
                    // Four or more stars go to the store listing; three or fewer only get a
                    // thank-you toast. Both branches record didit.
                    if (starsi > 3) {
                        dialog.dismiss();
                        try {
                            // Tries the market URI for an installed store app first. If no
                            // activity handles it, the web listing opens instead.
                            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PNAME)));
                        } catch (ActivityNotFoundException anfe) {
                            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + APP_PNAME)));
                        }
                        if (editor != null) {
                            editor.putBoolean("didit", true);
                            editor.commit();
                        }
                        ll.removeAllViews();

                    } else {
                        if (editor != null) {
                            editor.putBoolean("didit", true);
                            editor.commit();
                        }
                        Toast.makeText(mContext, "Thank you for your feedback", Toast.LENGTH_SHORT).show();
                        dialog.dismiss();

                        ll.removeAllViews();
                    }

                }

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setPressed(true);
                }

                if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    v.setPressed(false);
                }
                return true;
            }
        });
        dialog.setContentView(ll);
        dialog.show();
    }

}
