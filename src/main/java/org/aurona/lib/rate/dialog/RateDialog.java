/*
 * Builds a two-button alert from the four strings set beforehand. The builder reads the fields
 * only inside show(), so the setters must run first; a field left unset is passed as null. The
 * positive button calls openStorePage, which tries the store app's market: link for this package
 * and falls back to the store's web page when no activity handles that scheme. The negative button
 * has no listener, so it only dismisses the dialog.
 */
package org.aurona.lib.rate.dialog;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Asks the user to rate the app; the positive answer opens the app's page in the store.
 */
public class RateDialog {

    /**
     * Used both by the builder and by the positive button's lambda, which passes it to
     * openStorePage.
     */
    private final Context context;
    private String title;
    private String message;
    private String positiveText;
    private String negativeText;

    public RateDialog(Context context) {
        this.context = context;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPositiveText(String positiveText) {
        this.positiveText = positiveText;
    }

    public void setNegativeText(String negativeText) {
        this.negativeText = negativeText;
    }

    public void show() {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(positiveText, (dialog, which) -> openStorePage(context))
                .setNegativeButton(negativeText, null)
                .show();
    }

    /** The store app's page of this app, else the same page on the web. */
    public static void openStorePage(Context context) {
        // The running app's own package name, so each app that uses this class links to its own
        // page.
        String id = context.getPackageName();
        try {
            // startActivity throws ActivityNotFoundException when nothing handles the market:
            // scheme, which sends control to the web link below.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + id)));
        }
    }
}
