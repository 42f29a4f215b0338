package org.aurona.lib.feedback;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

/**
 * Lets the user write feedback, then hands it to a mail app.
 */
public class FeedbackDialog {

    private final Context context;

    public FeedbackDialog(Context context) {
        this.context = context;
    }

    public void show() {
        EditText field = new EditText(context);
        field.setHint("Your feedback");
        new AlertDialog.Builder(context).setTitle("Feedback").setView(field)
                .setPositiveButton("Send", (dialog, which) -> sendMail(context, field.getText().toString()))
                .setNegativeButton("Cancel", null)
                .show();
    }

    /** A new mail with the app's name in the subject and the text as its body. */
    public static void sendMail(Context context, String text) {
        String app = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
                .putExtra(Intent.EXTRA_SUBJECT, app + " feedback")
                .putExtra(Intent.EXTRA_TEXT, text));
    }
}
