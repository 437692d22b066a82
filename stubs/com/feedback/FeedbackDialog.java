package com.feedback;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.RatingBar;

/**
 * Stand-in for the star-rating feedback dialog, which no registry serves. A rating at or above
 * the threshold opens this app's store page, one below it an email to the given address. show(n)
 * counts a launch and shows the dialog once the app has been launched more than n times.
 */
public class FeedbackDialog implements DialogInterface.OnClickListener {
    private final Context context;
    private final String email;
    private boolean enabled;
    private int threshold;
    private RatingBar ratingBar;

    public FeedbackDialog(Context context, String email) {
        this.context = context;
        this.email = email;
    }

    public FeedbackDialog setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public FeedbackDialog setThreshold(int threshold) {
        this.threshold = threshold;
        return this;
    }

    public void show(int launchesBefore) {
        SharedPreferences prefs = context.getSharedPreferences("feedback_dialog", Context.MODE_PRIVATE);
        int launches = prefs.getInt("launches", 0) + 1;
        prefs.edit().putInt("launches", launches).apply();
        if (!enabled || launches <= launchesBefore) {
            return;
        }
        ratingBar = new RatingBar(context);
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1);
        FrameLayout frame = new FrameLayout(context);
        frame.addView(ratingBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        new AlertDialog.Builder(context)
                .setTitle("How do you like this app?")
                .setView(frame)
                .setPositiveButton("Send", this)
                .setNegativeButton("Later", null)
                .show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        int stars = Math.round(ratingBar.getRating());
        Intent intent;
        if (stars >= threshold) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        } else {
            intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
            intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback: " + stars + " of 5 stars");
        }
        context.startActivity(intent);
    }
}
