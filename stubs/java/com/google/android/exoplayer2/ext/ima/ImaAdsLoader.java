/*
 * Stand-in for ExoPlayer's IMA extension (an ad service), which is served in no usable version:
 * it loads no ads and only lets PlayerActivity create and release it.
 */
package com.google.android.exoplayer2.ext.ima;

import android.content.Context;
import android.net.Uri;

public class ImaAdsLoader {

    public ImaAdsLoader(Context context, Uri adTagUri) {
    }

    public void release() {
    }
}
