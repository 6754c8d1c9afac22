/*
 * Stand-in for the Facebook SDK's link to share.
 */
package com.facebook.share.model;

import android.net.Uri;

/**
 * Holds only the content URL, unlike the Facebook SDK's class, which extends ShareContent.
 */
public class ShareLinkContent {

    private final Uri mContentUrl;

    private ShareLinkContent(Uri contentUrl) {
        mContentUrl = contentUrl;
    }

    public Uri getContentUrl() {
        return mContentUrl;
    }

    public static class Builder {
        private Uri mContentUrl;

        public Builder setContentUrl(Uri contentUrl) {
            mContentUrl = contentUrl;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(mContentUrl);
        }
    }
}
