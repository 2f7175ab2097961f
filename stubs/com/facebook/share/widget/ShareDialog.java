// Stand-in for com.facebook.share.widget.ShareDialog of the Facebook Android SDK (see
// com.facebook.FacebookException for why the served SDK is not used). Like the SDK's web feed dialog
// when the Facebook app is missing, it opens Facebook's web share page for the link and quote; the
// result of that activity comes back through the fragment's onActivityResult and the CallbackManager.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public final class ShareDialog {
    // the SDK's request code for share dialogs (offset 0xface + Share)
    private static final int REQUEST_CODE = 0xface + 2;
    private static final String WEB_SHARE_URL = "https://www.facebook.com/sharer/sharer.php";

    private final Fragment fragment;
    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Fragment fragment) {
        this.fragment = fragment;
    }

    /** Links can always be shared (through the web page); other content needs the Facebook app. */
    public static boolean canShow(Class<?> contentType) {
        return ShareLinkContent.class.isAssignableFrom(contentType);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
        ((CallbackManagerImpl) callbackManager).registerCallback(REQUEST_CODE, new CallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK) {
                    callback.onSuccess(new Sharer.Result(data == null ? null : data.getStringExtra("post_id")));
                } else {
                    callback.onCancel();
                }
                return true;
            }
        });
    }

    public void show(ShareLinkContent content) {
        Uri.Builder uri = Uri.parse(WEB_SHARE_URL).buildUpon();
        if (content.getContentUrl() != null) {
            uri.appendQueryParameter("u", content.getContentUrl().toString());
        }
        if (content.getQuote() != null) {
            uri.appendQueryParameter("quote", content.getQuote());
        }
        try {
            // Unlike the SDK, which shows its web dialog inside the app, this stub hands the page
            // to any app that views links.
            fragment.startActivityForResult(new Intent(Intent.ACTION_VIEW, uri.build()), REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            if (callback != null) {
                callback.onError(new FacebookException("No activity can show the share page: " + e.getMessage()));
            }
        }
    }
}
