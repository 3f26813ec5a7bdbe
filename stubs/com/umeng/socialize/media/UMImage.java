// Stand-in for the Umeng share service: an image given by URL or local file.
package com.umeng.socialize.media;

import android.content.Context;

import java.io.File;

public class UMImage {
    private final String source;

    public UMImage(Context context, String url) {
        source = url;
    }

    public UMImage(Context context, File file) {
        source = file.getAbsolutePath() + (file.exists() ? "" : " (missing)");
    }

    @Override
    public String toString() {
        return source;
    }
}
