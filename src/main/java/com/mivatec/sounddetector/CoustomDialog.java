/*
 * Shows a calibration dialog in which a number picker sets a whole-dB offset for the meter.
 * onCreateDialog inflates the layout and starts the picker at the stored calibration. Set passes
 * the picker view itself to the caller's listener and then dismisses. While the dialog is added,
 * the host pushes each raw reading into updateCalibrationValue, which previews the raw value, the
 * offset and their sum. The picker and text views it writes are assigned only in onCreateDialog,
 * so it must not run before the dialog has been created.
 */
package com.mivatec.sounddetector;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.mivatec.sounddetector.helper.AppPreferences;
import com.mivatec.sounddetector.pickernumber.PickerNumber;
import com.mivatec.sounddetector.utils.Utils;

public class CoustomDialog extends DialogFragment{

    PickerNumber calibrationPicker;
    TextView tvCurrent;
    TextView tvCalibrated;
    View.OnClickListener onSetClicked;
    /**
     * When null, onCreateDialog fills this from the activity's "meter_prefs" file, so the picker
     * can always read a stored calibration.
     */
    SharedPreferences prefs;

    /**
     * The listener and prefs live in plain fields, not in the arguments Bundle, so a fragment the
     * system recreates after process death has both null; the picker then reads the activity's
     * meter prefs, and Set and Cancel do nothing.
     */
    public static CoustomDialog newInstance(View.OnClickListener onSetClicked, SharedPreferences prefs) {
        CoustomDialog f = new CoustomDialog();
        f.setArguments(new Bundle());
        f.onSetClicked = onSetClicked;
        f.prefs = prefs;
        return f;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    /**
     * The tag lookup means repeated calls while a dialog with this tag is still attached do not
     * stack a second copy.
     */
    public static void ShowDialog(FragmentActivity mContext, View.OnClickListener onSetClicked, SharedPreferences prefs) {
        if (mContext != null && mContext.getSupportFragmentManager().findFragmentByTag("rateee_dialog") == null){
            CoustomDialog f = CoustomDialog.newInstance(onSetClicked, prefs);
            f.show(mContext.getSupportFragmentManager(), "rateee_dialog");
        }
    }
    public static void GetDialog(FragmentActivity mContext, View.OnClickListener onSetClicked, SharedPreferences prefs) {
        if (mContext != null && mContext.getSupportFragmentManager().findFragmentByTag("rateee_dialog") == null){
            CoustomDialog.newInstance(onSetClicked, prefs);
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    @SuppressLint("NewApi")
	public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog builder = new AlertDialog.Builder(getActivity()) //
                .setTitle("Calibrate") //
                .create();

        View v = getActivity().getLayoutInflater().inflate(R.layout.fragment_calibrate, null, false);
        tvCurrent = (TextView) v.findViewById(R.id.current_pressure);
        tvCalibrated = (TextView) v.findViewById(R.id.with_calibration);
        calibrationPicker = (PickerNumber) v.findViewById(R.id.number_picker);
        // The stored calibration is a float but the picker holds an int, so a value such as 3.7
        // would open as 3.
        if (prefs == null) prefs = getActivity().getSharedPreferences(MainActivity.PREFS_NAME, Context.MODE_PRIVATE);
        calibrationPicker.setCurrent((int) prefs.getFloat(MainActivity.PREFS_CALIBRATION, 0.0f));
        v.findViewById(R.id.set).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onSetClicked != null) {
                    // The listener receives the picker rather than the Set button. MainActivity's
                    // listener casts the view to PickerNumber and reads getCurrent from it.
                    onSetClicked.onClick(calibrationPicker);
                    dismiss();
                }
            }
        });
        v.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onSetClicked != null) {
                    dismiss();
                }
            }
        });
        builder.setView(v);

        return builder;
    }
    /**
     * Tries the store's market scheme first. If no installed app handles it,
     * ActivityNotFoundException is thrown and the same package page opens as a web URL instead.
     */
    public void openMarket() {
        final String appPackageName = getActivity().getPackageName(); // getPackageName() from Context or Activity object
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }
    /**
     * The offset shown is the picker's live value, not the saved one, so the preview follows the
     * picker before Set is pressed.
     */
    public void updateCalibrationValue(float value) {
        int myNewValue = calibrationPicker.getCurrent();
        // Example: value 60.8 with picker -5 shows "* calibrated = ( 60 - 5 ) dB"; with picker 4
        // it shows "( 60 + 4 )". The fraction is dropped by the int cast.
        tvCalibrated.setText("* calibrated = ( " + (int)value + (myNewValue < 0 ? " - " + -myNewValue : " + " + myNewValue) + " ) dB");
        // The sum, 55 in the example above, is passed to Utils.clamp together with DB_MAX and 0
        // before it is shown.
        tvCurrent.setText(Utils.clamp(((int)value + myNewValue), AppPreferences.DB_MAX.intValue(), 0)  + " dB");//update calculated db value with calibrated value
    }
}
