// Small working replacement for the rate-prompt library, which no registry here serves: it counts
// the launches in the app's preferences and shows the given dialog once they reach the minimum.
package com.tjeannin.apprate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

public class AppRate implements DialogInterface.OnClickListener {

    static final String PREFS_NAME = "apprate_prefs";
    static final String KEY_LAUNCHES = "launch_count";
    static final String KEY_DONT_SHOW = "dont_show_again";
    static final String KEY_CRASHED = "app_crashed";

    private final Activity hostActivity;
    private final SharedPreferences preferences;
    private AlertDialog.Builder dialogBuilder;
    private DialogInterface.OnClickListener clickListener;
    private long minLaunchesUntilPrompt;
    private boolean showIfHasCrashed = true;

    public AppRate(Activity hostActivity) {
        this.hostActivity = hostActivity;
        preferences = hostActivity.getSharedPreferences(PREFS_NAME, 0);
    }

    public AppRate setCustomDialog(AlertDialog.Builder builder) {
        dialogBuilder = builder;
        return this;
    }

    public AppRate setOnClickListener(DialogInterface.OnClickListener listener) {
        clickListener = listener;
        return this;
    }

    public AppRate setMinLaunchesUntilPrompt(long minLaunches) {
        minLaunchesUntilPrompt = minLaunches;
        return this;
    }

    public AppRate setShowIfAppHasCrashed(boolean showIfCrashed) {
        showIfHasCrashed = showIfCrashed;
        return this;
    }

    /**
     * Counts this launch and shows the dialog when the count has reached the minimum, unless the
     * user has answered it for good or, when told so, the app has crashed before.
     */
    public void init() {
        if (!showIfHasCrashed) {
            recordCrashes();
        }
        if (preferences.getBoolean(KEY_DONT_SHOW, false)
                || (!showIfHasCrashed && preferences.getBoolean(KEY_CRASHED, false))) {
            return;
        }
        long launches = preferences.getLong(KEY_LAUNCHES, 0) + 1;
        preferences.edit().putLong(KEY_LAUNCHES, launches).commit();
        if (launches >= minLaunchesUntilPrompt) {
            showDialog();
        }
    }

    private void showDialog() {
        // Needs setCustomDialog first: with no builder this throws, where the library builds a
        // default rate dialog.
        final AlertDialog dialog = dialogBuilder.create();
        dialog.show();
        for (final int which : new int[] { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE,
                DialogInterface.BUTTON_NEUTRAL }) {
            if (dialog.getButton(which) != null) {
                dialog.getButton(which).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppRate.this.onClick(dialog, which);
                        dialog.dismiss();
                    }
                });
            }
        }
    }

    /**
     * Rate opens the app's store page and ends the prompting, no ends it, later waits for as many
     * launches again.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        SharedPreferences.Editor editor = preferences.edit();
        if (which == DialogInterface.BUTTON_POSITIVE) {
            try {
                hostActivity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + hostActivity.getPackageName())));
            } catch (ActivityNotFoundException e) {
                // no store on this device: the prompt still ends
            }
            editor.putBoolean(KEY_DONT_SHOW, true);
        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
            editor.putBoolean(KEY_DONT_SHOW, true);
        } else {
            editor.putLong(KEY_LAUNCHES, 0);
        }
        editor.commit();
        if (clickListener != null) {
            clickListener.onClick(dialog, which);
        }
    }

    /**
     * Marks a crash in the preferences before the default handler ends the app. A recorder of an
     * earlier launch is replaced, not wrapped.
     */
    private void recordCrashes() {
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        if (previous instanceof CrashRecorder) {
            previous = ((CrashRecorder) previous).previous;
        }
        Thread.setDefaultUncaughtExceptionHandler(new CrashRecorder(previous));
    }

    private final class CrashRecorder implements Thread.UncaughtExceptionHandler {

        private final Thread.UncaughtExceptionHandler previous;

        CrashRecorder(Thread.UncaughtExceptionHandler previous) {
            this.previous = previous;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable throwable) {
            preferences.edit().putBoolean(KEY_CRASHED, true).commit();
            if (previous != null) {
                previous.uncaughtException(thread, throwable);
            }
        }
    }
}
