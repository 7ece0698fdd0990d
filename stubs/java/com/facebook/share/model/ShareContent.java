// Stand-in for the Facebook SDK's ShareContent: base of the link/photo/video contents; holds what
// the stand-in ShareDialog puts into its Intent (the kind of content and its uri).
package com.facebook.share.model;

import android.net.Uri;

public abstract class ShareContent {

    private final String kind;
    private final Uri uri;

    ShareContent(String kind, Uri uri) {
        this.kind = kind;
        this.uri = uri;
    }

    public String getKind() {
        return kind;
    }

    public Uri getUri() {
        return uri;
    }
}
