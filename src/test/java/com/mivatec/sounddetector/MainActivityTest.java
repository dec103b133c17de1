/*
 * Robolectric tests that start MainActivity against a generated microphone signal and check what
 * it shows. They cover the level readout and its dB category, the chart's time window, pause and
 * resume, and the calibration dialog. They also cover store links with and without a store app,
 * the close confirmation, ads online and offline, and the rate prompt. Each test starts activities
 * through start(), which records their controllers so close() can tear every one down afterwards.
 */
package com.mivatec.sounddetector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RatingBar;

import com.mivatec.sounddetector.helper.AppRater;
import com.mivatec.sounddetector.utils.MyApp;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Holds every activity a test started, including the second one built in the calibration test,
     * so each of them gets destroyed.
     */
    final List<ActivityController<MainActivity>> controllers = new ArrayList<>();
    /**
     * Counts the reads of the fake microphone. The pause test uses it to see whether recording is
     * really stopped.
     */
    final AtomicInteger reads = new AtomicInteger();
    /**
     * Volatile because the test thread writes it while the recording thread reads it inside
     * readInShortArray.
     */
    volatile double amplitude;

    /** The microphone: a 441 Hz sine of the set amplitude, paced like a real one. */
    @Before
    public void microphone() {
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                // The index of the first sample in this read, assuming each read asks for the same
                // size. With a size of 1024, the third read starts at sample 2048, so the sine
                // carries on without a jump.
                int n = reads.getAndIncrement() * size;
                for (int i = 0; i < size; i++) {
                    buffer[offset + i] = (short) (amplitude * Math.sin(2 * Math.PI * (n + i) / 100));
                }
                try {
                    // The 2 ms sleep stops the recording thread from flooding the main looper with
                    // readings.
                    Thread.sleep(2);
                } catch (InterruptedException e) {
                    // An interrupted read reports 0 samples, not a full buffer.
                    return 0;
                }
                return size;
            }
        });
    }

    @After
    public void close() {
        for (ActivityController<MainActivity> controller : controllers) {
            // Skips activities that are already destroyed, so none goes through destroy twice.
            if (!controller.get().isDestroyed()) controller.pause().stop().destroy();
        }
    }

    MainActivity start() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controllers.add(controller);
        return controller.get();
    }

    /** Lets the microphone run until the smoothed level has settled. */
    String listen(MainActivity activity, double amplitude) throws InterruptedException {
        this.amplitude = amplitude;
        // Gives the level at least 500 ms to move: 100 rounds of 5 ms. Between rounds it runs the
        // work the recording thread posted to the main looper, which is what updates the text.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return activity.textViewDBVal.getText().toString();
    }

    static String redLine(MainActivity activity) {
        // The category row marks the current level with a red span. This returns that span's text,
        // for example "60 dB - Normal conversation".
        return RunMeter.redLine(activity.textViewDBCateg.getText());
    }

    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static View withText(View view, String text) {
        // Depth-first search. Only a Button whose text matches exactly is found, the first one in
        // child order wins, and null means no match.
        if (view instanceof Button && ((Button) view).getText().toString().equals(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static View find(Dialog dialog, String text) {
        return withText(dialog.getWindow().getDecorView(), text);
    }

    @Test
    public void mainScreenStarts() {
        MainActivity activity = start();
        // The category list starts at its loudest entry.
        assertTrue(activity.textViewDBCateg.getText().toString().startsWith("140 dB - Gun shots"));
        assertTrue(activity.textViewDBVal.isShown());
        assertEquals(1, activity.chartContainer.getChildCount());
        assertNotNull(activity.getSupportActionBar());
        // The window must keep the screen on while the meter runs.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    public void louderSoundReadsHigher() throws InterruptedException {
        MainActivity activity = start();
        // Silence reads as the floor of 10 dB, not 0.
        assertEquals("10 dB", listen(activity, 0));
        assertEquals("10 dB - Breathing", redLine(activity));
        int quiet = Integer.parseInt(listen(activity, 300).split(" ")[0]);
        int loud = Integer.parseInt(listen(activity, 10000).split(" ")[0]);
        assertTrue(quiet + " < " + loud, quiet > 10 && loud > quiet + 20);
        // The red line is the reading rounded to the nearest 10. A reading of 64 gives (64 + 5) /
        // 10 * 10 = 60, and 65 gives 70, as levelRulesAndChartWindow also checks.
        assertTrue(redLine(activity).startsWith((loud + 5) / 10 * 10 + " dB"));
        assertTrue(activity.timeSeries.getItemCount() > 1);
    }

    @Test
    public void levelRulesAndChartWindow() {
        MainActivity activity = start();
        // Stops the microphone so only the updateViews calls below change what is shown.
        activity.stopRecording();
        shadowOf(Looper.getMainLooper()).idle();
        activity.updateViews(64);
        assertEquals("64 dB", activity.textViewDBVal.getText().toString());
        assertEquals("60 dB - Normal conversation", redLine(activity));
        activity.updateViews(65);
        assertEquals("70 dB - Traffic, vacuums", redLine(activity));
        // The needle position is the value over 130, so 65 puts it at 0.5.
        assertEquals(65f / 130, activity.imgViewSoundMeter.getPerc(), 1e-6);

        activity.calibratedValue = 60;
        // 95 + 60 = 155 is shown as 140, so the shown value tops out at 140.
        activity.updateViews(95);
        assertEquals("140 dB", activity.textViewDBVal.getText().toString());
        assertEquals("140 dB - Gun shots, fireworks", redLine(activity));
        activity.calibratedValue = -20;
        // 15 - 20 = -5 is shown as 0, while the red line stays on the lowest category, 10 dB.
        activity.updateViews(15);
        assertEquals("0 dB", activity.textViewDBVal.getText().toString());
        assertEquals("10 dB - Breathing", redLine(activity));

        int points = activity.timeSeries.getItemCount();
        double min = activity.renderer.getXAxisMin();
        // Pretends the last update came 31 s ago. The point count must not change, and the 30 000
        // ms wide x window must move forward by at least the 31 s.
        activity.lastCall = System.currentTimeMillis() - 31000;
        activity.updateViews(50);
        assertEquals(points, activity.timeSeries.getItemCount());
        assertTrue(activity.renderer.getXAxisMin() >= min + 31000);
        assertEquals(30000, activity.renderer.getXAxisMax() - activity.renderer.getXAxisMin(), 0);
    }

    @Test
    public void playPauseStopsAndStartsRecording() throws InterruptedException {
        MainActivity activity = start();
        activity.imgSwitchState.performClick();
        assertFalse(activity.running);
        assertEquals(R.drawable.play, shadowOf(activity.imgSwitchState.getDrawable()).getCreatedFromResId());
        int taken = reads.get();
        // While paused, no reads reach the fake microphone for 50 ms.
        Thread.sleep(50);
        assertEquals(taken, reads.get());
        activity.imgSwitchState.performClick();
        assertTrue(activity.running);
        assertEquals(R.drawable.pause, shadowOf(activity.imgSwitchState.getDrawable()).getCreatedFromResId());
        Thread.sleep(50);
        assertTrue(reads.get() > taken);
    }

    @Test
    public void calibrationIsPickedStoredAndApplied() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences(MainActivity.PREFS_NAME, Context.MODE_PRIVATE);
        // A stored calibration of 3 is written before the start, so the activity and the picker
        // must load it.
        prefs.edit().putFloat(MainActivity.PREFS_CALIBRATION, 3f).commit();
        MainActivity activity = start();
        activity.stopRecording();
        activity.findViewById(R.id.imgViewCalibrate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        CoustomDialog dialog = activity.coustomDialog;
        assertEquals(3, dialog.calibrationPicker.getCurrent());
        // Child 2 is the plus button, so this moves 3 to 4.
        dialog.calibrationPicker.getChildAt(2).performClick();
        activity.updateViews(60);
        assertEquals("* calibrated = ( 60 + 4 ) dB", dialog.tvCalibrated.getText().toString());
        assertEquals("64 dB", dialog.tvCurrent.getText().toString());
        dialog.calibrationPicker.setCurrent(-5);
        activity.updateViews(3);
        assertEquals("* calibrated = ( 3 - 5 ) dB", dialog.tvCalibrated.getText().toString());
        assertEquals("0 dB", dialog.tvCurrent.getText().toString());

        dialog.calibrationPicker.setCurrent(4);
        // Set saves 4 and closes the dialog, and later readings include it: 50 is shown as 54.
        find(dialog.getDialog(), "Set").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isAdded());
        assertEquals(4f, prefs.getFloat(MainActivity.PREFS_CALIBRATION, 0), 0);
        activity.updateViews(50);
        assertEquals("54 dB", activity.textViewDBVal.getText().toString());

        activity.findViewById(R.id.imgViewCalibrate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // This uses the same dialog object as before, so the activity must show that same instance
        // again.
        dialog.calibrationPicker.setCurrent(9);
        // Cancel closes without saving 9. The stored value stays 4, and a newly started activity
        // loads 4.
        find(dialog.getDialog(), "Cancel").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isAdded());
        assertEquals(4f, prefs.getFloat(MainActivity.PREFS_CALIBRATION, 0), 0);
        assertEquals(4f, start().calibratedValue, 0);

        activity.findViewById(R.id.imgViewCalibrate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After recreation, the dialog is found by its tag and its picker still holds 4.
        controllers.get(0).recreate();
        CoustomDialog restored = (CoustomDialog) controllers.get(0).get().getSupportFragmentManager()
                .findFragmentByTag("calibration_dialog");
        assertEquals(4, restored.calibrationPicker.getCurrent());
    }

    @Test
    public void optionsMenuOpensTheStore() {
        MainActivity activity = start();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search));
        // The settings item opens the store search, and the search item opens this app's store
        // page.
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        assertEquals(Uri.parse("market://search?q=MivaTec"), nextStarted().getData());
        shadowOf(activity).clickMenuItem(R.id.action_search);
        assertEquals(Uri.parse("market://details?id=com.mivatec.sounddetector"), nextStarted().getData());
    }

    @Test
    public void storeLinksFallBackToTheWebWithoutAStoreApp() {
        MainActivity activity = start();
        // With activity checking on, starting an intent that nothing handles fails, so no app
        // takes the market: links. The loop registers a browser for exactly the two web addresses
        // the app must fall back to.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        for (String web : new String[]{"http://play.google.com/store/search?q=MivaTec",
                "https://play.google.com/store/apps/details?id=com.mivatec.sounddetector"}) {
            ResolveInfo browser = new ResolveInfo();
            browser.activityInfo = new android.content.pm.ActivityInfo();
            browser.activityInfo.packageName = "browser";
            browser.activityInfo.name = "Browser";
            shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        }
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        assertEquals(Uri.parse("http://play.google.com/store/search?q=MivaTec"), nextStarted().getData());
        shadowOf(activity).clickMenuItem(R.id.action_search);
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.mivatec.sounddetector"), nextStarted().getData());
        activity.findViewById(R.id.imgViewCalibrate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The calibration dialog's store link falls back to the same web page.
        activity.coustomDialog.openMarket();
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.mivatec.sounddetector"), nextStarted().getData());
    }

    @Test
    public void backAsksBeforeClosing() {
        MainActivity activity = start();
        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Confirm Close...", shadowOf(dialog).getTitle().toString());
        // The negative button only closes the question, and the activity keeps running. The
        // positive button finishes it.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void adsOnlineAndOffline() {
        MainActivity activity = start();
        MyApp app = (MyApp) activity.getApplication();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ad_view).getVisibility());
        // The interstitial is loaded on start and used up when back is pressed.
        assertTrue(app.interstitialAd.isLoaded());
        activity.onBackPressed();
        assertFalse(app.interstitialAd.isLoaded());

        // Clears the ad objects and takes the network away. A new activity must then hide the
        // banner and build no new ad objects.
        app.adRequest = null;
        app.interstitialAd = null;
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        activity = start();
        assertEquals(View.GONE, activity.findViewById(R.id.ad_view).getVisibility());
        assertNull(app.adRequest);
        assertNull(app.interstitialAd);
    }

    @Test
    public void ratePromptFromTheThirdLaunchADayOn() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("sounddetector", 0);
        start();
        start();
        start();
        assertNull(ShadowDialog.getLatestDialog());
        // Backdates the first launch by 25 hours and resets the count to 1. The next launch still
        // shows nothing, and the one after it shows the prompt.
        prefs.edit().putLong("date_firstlaunch", System.currentTimeMillis() - 25 * 3600 * 1000L)
                .putLong("launch_count", 1).commit();
        start();
        assertNull(ShadowDialog.getLatestDialog());
        start();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        assertNotNull(find(rate, "Remind me later"));
        find(rate, "No, thanks").performClick();
        assertFalse(rate.isShowing());
        assertTrue(prefs.getBoolean("dontshowagain", false));
        start();
        // After "No, thanks", a further launch opens no new dialog, so the latest dialog is still
        // the old one.
        assertEquals(rate, ShadowDialog.getLatestDialog());
    }

    /** Lifts a finger at the given fraction of the star bar's width in the latest dialog. */
    static Dialog liftOnStars(float at) {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog stars = ShadowDialog.getLatestDialog();
        // The star bar is the second child of the dialog's root content view.
        ViewGroup content = (ViewGroup) ((ViewGroup) stars.findViewById(android.R.id.content)).getChildAt(0);
        RatingBar bar = (RatingBar) content.getChildAt(1);
        // Only an up event is sent, at the given fraction of the bar's width and 1 px down.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, bar.getWidth() * at, 1, 0));
        return stars;
    }

    @Test
    public void fourOrMoreStarsOpenTheStorePage() {
        MainActivity activity = start();
        SharedPreferences prefs = activity.getSharedPreferences("sounddetector", 0);
        AppRater.showRateDialog(activity, prefs.edit());
        find(ShadowDialog.getLatestDialog(), "Rate Sound Detector").performClick();
        // In these tests, lifting at 0.7 of the width counts as four or more stars and opens the
        // store page. Lifting at 0.5 counts as fewer and only shows a thank-you toast.
        assertFalse(liftOnStars(0.7f).isShowing());
        assertEquals(Uri.parse("market://details?id=com.mivatec.sounddetector"), nextStarted().getData());
        // The "didit" flag is set once the store has been opened from the prompt.
        assertTrue(prefs.getBoolean("didit", false));

        AppRater.newRatingBarView(activity, prefs.edit());
        assertFalse(liftOnStars(0.5f).isShowing());
        assertNull(nextStarted());
        assertEquals("Thank you for your feedback", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void showDialogShowsTheCalibrationDialogOnce() {
        MainActivity activity = start();
        for (int i = 0; i < 2; i++) {
            // A second call while the dialog is shown must not add another, so exactly one dialog
            // is shown in all.
            CoustomDialog.ShowDialog(activity, v -> { }, MainActivity.preferences);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        CoustomDialog dialog = (CoustomDialog) activity.getSupportFragmentManager().findFragmentByTag("rateee_dialog");
        dialog.openMarket();
        assertEquals(Uri.parse("market://details?id=com.mivatec.sounddetector"), nextStarted().getData());
    }
}
