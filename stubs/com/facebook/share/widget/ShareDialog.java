package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.share.model.ShareLinkContent;

/**
 * Stand-in for Facebook's ShareDialog: hands the link to Android's share intent.
 */
public class ShareDialog {
    public static void show(Activity activity, ShareLinkContent content) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, content.getContentUrl().toString());
        activity.startActivity(share);
    }
}
