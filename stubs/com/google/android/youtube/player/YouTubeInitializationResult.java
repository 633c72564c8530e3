/*
 * Stand-in for the YouTube Android Player API (a jar that no registry serves here): the reason the
 * player could not start, with a dialog that tells the user.
 */
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public enum YouTubeInitializationResult {
    SERVICE_MISSING;

    /**
     * requestCode is unused; nothing is resolved.
     */
    public Dialog getErrorDialog(Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("No app can play this video.")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
