/*
 * Runs a live sound level meter that turns microphone frames into decibel readings, shows them as
 * text, a category label, a needle image and a scrolling time chart, and manages banner and
 * interstitial ads. MicroPhoneInput calls processAudioFrame with each frame. That method computes
 * a smoothed RMS level, converts it to dB, and stores the result in an AtomicInteger. It then
 * posts a runnable that calls updateViews on the UI thread. A shared AtomicBoolean drops frames
 * while a redraw is still pending. A calibration offset, kept in SharedPreferences and edited
 * through CoustomDialog, is added to readings before display. Recording starts in onResume and
 * stops in onPause, and a toolbar image toggles it in between.
 */
package com.mivatec.sounddetector;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.mivatec.sounddetector.helper.AppPreferences;
import com.mivatec.sounddetector.helper.AppRater;
import com.mivatec.sounddetector.helper.AutoResizeCustomTextView;
import com.mivatec.sounddetector.helper.MicroPhoneInput;
import com.mivatec.sounddetector.helper.MicroPhoneInputListener;
import com.mivatec.sounddetector.helper.SouMeterImageView;
import com.mivatec.sounddetector.helper.SpanDBCategories;
import com.mivatec.sounddetector.pickernumber.PickerNumber;
import com.mivatec.sounddetector.utils.MyApp;
import com.mivatec.sounddetector.utils.Utils;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, MicroPhoneInputListener{

    /**
     * The calibration offset is kept as a float under this key in the PREFS_NAME file.
     * CoustomDialog reads the same pair when it is given no prefs.
     */
    public static final String PREFS_CALIBRATION = "calibration";
    public static final String PREFS_NAME = "meter_prefs";
    LinearLayout chartContainer;
    private Toolbar mToolbar;
    ImageView imgViewMeter;
    SpanDBCategories spanDBCategories;
    TextView textViewDBCateg;
    AutoResizeCustomTextView textViewDBVal;
    SouMeterImageView imgViewSoundMeter;
    MicroPhoneInput micInput;
    boolean running;
    ImageView imgSwitchState;
    /**
     * Both are shared between processAudioFrame and runnableViewUpdater. drawing is set when a
     * frame is accepted and cleared only after the UI update, so at most one update is queued at a
     * time.
     */
    AtomicInteger dBValue;
    AtomicBoolean drawing;
    Runnable runnableViewUpdater;
    AdView adview;
    /**
     * Whole-dB offset added to each reading in updateViews. A value of 0 leaves readings as
     * measured.
     */
    public float calibratedValue = 0.0f;
    CoustomDialog coustomDialog;
    int counter = 0;
    /**
     * Assigned in onCreate and passed to the calibration dialog, so the dialog and the activity
     * read and write the same file.
     */
    public static SharedPreferences preferences;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        boolean b = true;
        int id = item.getItemId();
        switch (id) {
            case R.id.action_settings:
                try {
                    // The market scheme is tried first. When no app can handle it,
                    // ActivityNotFoundException sends the same search to the web address.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=MivaTec")));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/search?q=MivaTec")));
                }
                break;
            case R.id.action_search:
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.mivatec.sounddetector")));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.mivatec.sounddetector")));
                }
        break;

            default:
                b = super.onOptionsItemSelected(item);
        }
        return b;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(mToolbar);
        try {
            getSupportActionBar().setDisplayShowHomeEnabled(true);// show or hide the default home button
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Must be assigned before calibratedValue is read from it and before the dialog listener
        // below can write to it.
        preferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        imgViewSoundMeter = (SouMeterImageView) findViewById(R.id.imgViewSoundmeter);

        textViewDBVal = (AutoResizeCustomTextView) findViewById(R.id.textViewDBVal);

        Typeface custom_fontT = Typeface.createFromAsset(getAssets(), "fonts/ostrich-regular.ttf");

        textViewDBCateg = (TextView) findViewById(R.id.textViewDBCateg);

        textViewDBVal.setTypeface(custom_fontT);
        textViewDBCateg.setTypeface(custom_fontT);

        imgSwitchState = (ImageView) findViewById(R.id.imgSwitchState);
        imgSwitchState.setOnClickListener(this);
        chartContainer = (LinearLayout) findViewById(R.id.chartContainer);
        // init depends on textViewDBCateg and chartContainer, so it has to run after the
        // findViewById calls above.
        init();

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        calibratedValue = preferences.getFloat(PREFS_CALIBRATION, 0.0f);
        //initialize calibrationDialog
        coustomDialog = CoustomDialog.newInstance(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                PickerNumber pickerNumber = (PickerNumber) view;
                // Setting the field makes the next updateViews use the new offset at once. commit
                // writes the file synchronously, so the value is stored before the dialog
                // dismisses.
                calibratedValue = pickerNumber.getCurrent();
                preferences.edit().putFloat(PREFS_CALIBRATION, calibratedValue).commit();
            }
        }, preferences);

        findViewById(R.id.imgViewCalibrate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same fragment object is shown each time, so it is shown only when not added;
                // the pending add runs at once so that a quick second tap sees it added.
                if (!coustomDialog.isAdded()) {
                    coustomDialog.show(getSupportFragmentManager(), "calibration_dialog");
                    getSupportFragmentManager().executePendingTransactions();
                }
            }
        });

        // loadAd needs the banner view from the inflated layout, so it runs after setContentView.
        loadAd();
    }

    private void loadAd() {
        adview=(AdView)findViewById(R.id.ad_view);
        try {
            if(isOnline()){
                MyApp myApp = (MyApp) getApplication();
                // The AdRequest is built once and cached on the application object, so later
                // activities and interstitial loads reuse it.
                if(myApp.adRequest == null)
                    myApp.adRequest = new AdRequest.Builder().build();

                try {
                    adview.setVisibility(View.VISIBLE);
                    adview.loadAd(myApp.adRequest);
                    loadInterstialAd(myApp);
                } catch (Exception e) {

                }
            } else {
                // Offline, the banner is hidden instead of being left as an empty slot.
                adview.setVisibility(View.GONE);
            }
        } catch (NullPointerException e){
            e.printStackTrace();
        } catch (NoSuchMethodError e1){
            e1.printStackTrace();
        }
    }

    private void loadInterstialAd(MyApp myApp) {
        try {
            // The interstitial is created once per application object and keeps the first activity
            // passed as its context.
            if(myApp.interstitialAd == null){
                myApp.interstitialAd = new InterstitialAd(this);
                myApp.interstitialAd.setAdUnitId(getResources().getString(R.string.inter_ad_unit_id));
            }
            // A load is requested only when no ad is ready or in flight, so repeated calls do not
            // restart a pending load.
            if(!myApp.interstitialAd.isLoaded() && !myApp.interstitialAd.isLoading()){
                myApp.interstitialAd.loadAd(myApp.adRequest);
            }
        } catch (Exception exp) {

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The microphone runs only while the activity is in the foreground, matching stopRecording
        // in onPause. Both are guarded by running, so repeated calls do nothing.
        startRecording();
        if (isOnline()) {
            if(adview != null) {
                adview.resume();
            }
        }
    }
    @Override
    protected void onPause() {
        if (isOnline()) {
            if(adview != null) {
                adview.pause();
            }
        }
        super.onPause();
        stopRecording();
    }
    @Override
    protected void onDestroy() {
        if (isOnline()) {
            if(adview != null) {
                adview.destroy();
            }
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // show interistial ad on backpressed
        final MyApp myApp = (MyApp) getApplication();

        // The interstitial is shown if ready; otherwise a load is started for the next back press.
        // The confirm dialog below is built and shown either way.
        if (isOnline()){
            if(myApp.interstitialAd != null){
                if(myApp.interstitialAd.isLoaded()){
                    myApp.interstitialAd.show();
                } else if (!myApp.interstitialAd.isLoading()){
                    myApp.interstitialAd.loadAd(myApp.adRequest);
                }
            }
        }

        AlertDialog.Builder alertDialog=new AlertDialog.Builder(this);
        alertDialog.setTitle("Confirm Close...");
        alertDialog.setMessage("Do you want to close Sound Detector?");

        alertDialog.setIcon(R.drawable.ic_launcher);
        alertDialog.setPositiveButton("YES", new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });

        alertDialog.setNegativeButton("NO", new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Declining to close requests a fresh interstitial if the previous one was shown
                // or never loaded.
                if (isOnline() && myApp.interstitialAd != null){
                    if(!myApp.interstitialAd.isLoaded() && !myApp.interstitialAd.isLoading()){
                        if(myApp.adRequest != null){
                            myApp.interstitialAd.loadAd(myApp.adRequest);
                        }
                    }
                }
                dialog.cancel();
            }
        });

        alertDialog.show();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgSwitchState:
                // The same image toggles between states. start and stop also swap its icon between
                // pause and play.
                if (running) {
                    stopRecording();
                } else {
                    startRecording();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Weight kept from the previous smoothed level. Each frame contributes 10%, so a jump in
     * loudness takes several frames to show fully.
     */
    double mAlpha = 0.9;
    double mDifferenceFromNominal = 0;
    /**
     * Fixed scale applied to the smoothed RMS, about 2500 / 31623 ≈ 0.0791.
     */
    double mGain = 2500.0 / Math.pow(10.0, 4.5);
    double mRmsSmoothed;
    double rms = 0;

    @Override
    public void processAudioFrame(short[] audioFrame) {
        // Frames that arrive while a UI update is still pending are dropped, not queued.
        if(!drawing.get()) {
            drawing.set(true);
            // The sum of squares starts from zero for each frame.
            rms = 0;
            for (int i = 0; i < audioFrame.length; i++) {
                // Each product is at most 32768², which still fits in an int, before it is added
                // to the double sum.
                rms += (audioFrame[i] * audioFrame[i]);
            }
            // RMS of the frame in raw 16-bit sample units.
            rms = Math.sqrt(rms / audioFrame.length);

            // Example: starting from 0, a first frame with RMS 1000 gives a smoothed value of 100.
            // The next such frame gives 190.
            mRmsSmoothed = mRmsSmoothed * mAlpha + (1 - mAlpha) * rms;
            // Example: a smoothed value of 1000 gives 0.0791 × 1000 / 0.09 ≈ 878, and 20 ×
            // log10(878) ≈ 58.9, which truncates to 58. A smoothed value of 0 yields -999, which
            // the clamp below raises to DB_MIN.
            int calculateDB = (int) (mGain * mRmsSmoothed > 0 ? 20.0 * Math.log10(mGain * mRmsSmoothed / 0.09) : -999.99);// 0.09 is used for normalization
            // Utils.getDeviceValue is added to every reading before clamping; the user's
            // calibration is applied later, in updateViews.
            dBValue.set(calculateDB + Utils.getDeviceValue());

            // The stored value always lies within DB_MIN to DB_MAX, so the UI never receives the
            // -999 sentinel.
            if (dBValue.get() > AppPreferences.DB_MAX) {
                dBValue.set(AppPreferences.DB_MAX);
            } else if (dBValue.get() < AppPreferences.DB_MIN) {
                dBValue.set(AppPreferences.DB_MIN);
            }

            // The view update runs on the UI thread. drawing is cleared there, after updateViews
            // returns.
            runOnUiThread(runnableViewUpdater);
        }
    }

    public void stopRecording() {
        // The running guard makes the call harmless when already stopped; onPause relies on this.
        if (running) {
            imgSwitchState.setImageResource(R.drawable.play);
            micInput.stop();
            running = false;
        }
    }

    public void startRecording() {
        if (!running) {
            imgSwitchState.setImageResource(R.drawable.pause);
            micInput.start();
            running = true;
        }
    }

    public void updateViews(float dbValue) {
        // The dialog previews the uncalibrated reading plus its picker value, so it is fed before
        // the offset below is applied.
        if(coustomDialog != null && coustomDialog.isAdded()) {
            coustomDialog.updateCalibrationValue(dbValue);
        }
        // Example: a reading of 58 with calibration -5 becomes 53 after Utils.clamp with DB_MAX
        // and 0. Without calibration, the reading passes through unchanged.
        if(calibratedValue != 0.0f)
            dbValue = Utils.clamp(((int)(calibratedValue + dbValue)), AppPreferences.DB_MAX, 0);
        spanDBCategories.markBydB(Utils.getRoundedVal((int) dbValue));
        textViewDBCateg.setText(spanDBCategories);
        // The needle fraction is the dB value divided by the width of the DB_MIN to DB_MAX range.
        imgViewSoundMeter.setPerc(dbValue / (AppPreferences.DB_MAX.intValue() - AppPreferences.DB_MIN.intValue()));
        textViewDBVal.setText((int) dbValue + " dB");
        updateGraph(dbValue);
    }

    XYSeriesRenderer rendererSeries;
    GraphicalView graphView;//lay chart dung de hien thong tin cho ve thi
    TimeSeries timeSeries;//chi luu du lieu trong gia tri 30s gan nhat
    XYMultipleSeriesDataset dataset;// du lieu cho viec ve thi
    XYMultipleSeriesRenderer renderer;//thong tin cua du lieu duoc we
    Long timeSpan;
    Long lastCall;
    Long xAxisMax;

    int timeDif;

    private void updateGraph(float dbValue) {
        // lastCall starts at 0, so the first point is placed at time 0 with no elapsed gap.
        if (lastCall == 0) {
            lastCall = System.currentTimeMillis();
        }
        // Elapsed time since the previous point. After a stop and restart it includes the paused
        // interval, so the chart jumps ahead by that gap.
        timeDif = (int) (System.currentTimeMillis() - lastCall);
        timeSpan += timeDif;
        timeSeries.add(timeSpan, dbValue);
        // Once timeSpan passes the right edge of the axis, initially 30000 ms, the oldest point is
        // dropped and both ends shift by timeDif. Example: a point at 30050 after a 50 ms step
        // moves the axis to 50 through 30050.
        if (renderer.getXAxisMax() < (timeSpan)) {
            timeSeries.remove(0);
            renderer.setXAxisMin(renderer.getXAxisMin() + (timeDif));
            renderer.setXAxisMax(renderer.getXAxisMax() + (timeDif));
        }
        graphView.repaint();
        // The timestamp is taken after the repaint, so the next timeDif includes the repaint time.
        lastCall = System.currentTimeMillis();
    }
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the active network is checked. Connecting counts as online, so ads may be requested
        // before the link is fully up.
        return cm.getActiveNetworkInfo() != null &&
                cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    public void init() {

        // The meter starts stopped; onResume's startRecording begins capture.
        running = false;
        spanDBCategories = new SpanDBCategories(Utils.getString(AppPreferences.categ), this);
        micInput = new MicroPhoneInput(this);
        dBValue = new AtomicInteger(0);
        drawing = new AtomicBoolean(false);
        textViewDBCateg.setText(spanDBCategories);
        // initGraph adds the chart view to chartContainer, so this call must happen only once per
        // activity instance.
        initGraph();

        runnableViewUpdater = new Runnable() {
            @Override
            public void run() {
                updateViews(dBValue.get());
                drawing.set(false);
            }
        };

        // The rate prompt is offered only when online and while the "didit" flag in the
        // "sounddetector" prefs is still false.
        SharedPreferences prefs = getSharedPreferences("sounddetector", MODE_PRIVATE);
        boolean dontshowagain = prefs.getBoolean("didit", false);
        if(isOnline()) {
            if (!dontshowagain) {
                AppRater.app_launched(this);
            }
        }
    }
    private void initGraph() {
        // Zero values make updateGraph treat its first call as the start of the time axis.
        timeSpan = 0l;
        lastCall = 0l;
        // Width of the visible window in milliseconds, which updateGraph slides forward as new
        // points arrive.
        xAxisMax = 30000l;
        dataset = new XYMultipleSeriesDataset();//Du lieu ve do thi
        renderer = new XYMultipleSeriesRenderer();//Config do thi
        renderer.setAxesColor(Color.GRAY);
        renderer.setMargins(new int[]{0, AppPreferences.LABEL_GRAPH_MARGIN_LEFT, AppPreferences.LABEL_GRAPH_MARGIN_BOTTOM, 0});
        renderer.setApplyBackgroundColor(true);
        renderer.setMarginsColor(Color.argb(0, 01, 01, 01));
        renderer.setBackgroundColor(Color.TRANSPARENT);
        renderer.setShowGrid(true);
        renderer.setShowLegend(false);
        renderer.setYAxisMin(AppPreferences.DB_MIN_GRAPH);
        renderer.setYAxisMax(AppPreferences.DB_MAX_GRAPH);

        renderer.setXAxisMin(0);
        renderer.setXAxisMax(xAxisMax);
        renderer.setXLabels(32);
        renderer.setYLabels(10);
        renderer.setYLabelsColor(0, getResources().getColor(R.color.blue));
        renderer.setYLabelsAlign(Paint.Align.RIGHT);
        renderer.setShowLabels(true);
        // Zooming and panning are enabled on the X axis only; the Y range stays fixed between
        // DB_MIN_GRAPH and DB_MAX_GRAPH.
        renderer.setZoomEnabled(true, false);
        renderer.setPanEnabled(true, false);
        renderer.setLabelsTextSize(AppPreferences.LABEL_GRAPH_SIZE);



        rendererSeries = new XYSeriesRenderer();
        rendererSeries.setColor(Color.RED);
        rendererSeries.setLineWidth(3);//do dap net cua do thi
        rendererSeries.setShowLegendItem(false);
        renderer.addSeriesRenderer(rendererSeries);
        renderer.setGridColor(getResources().getColor(R.color.blue));//mau
        Typeface tf = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/million_rg.ttf");
        renderer.setTextTypeface(tf);
        renderer.setYLabelsPadding(2f);

        timeSeries = new TimeSeries("");//ten cua thuoc tinh cua truc y
        dataset.addSeries(timeSeries);
        // The time chart draws the single series in dataset with the renderer configured above.
        // Later points added by updateGraph appear on repaint.
        graphView = ChartFactory.getTimeChartView(this, dataset, renderer, "");
        chartContainer.addView(graphView);
    }


}
