// Stand-in for the Facebook SDK's ShareDialog (the social service can't be had here): it logs the
// link it was given.
package com.facebook.share.widget;

import android.app.Activity;
import android.util.Log;

import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    public static void show(Activity activity, ShareLinkContent content) {
        Log.i("ShareDialog", "Share " + content.getContentUrl());
    }
}
