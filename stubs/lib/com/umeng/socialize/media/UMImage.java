// Stand-in for Umeng's UMImage (com.umeng.socialize, share SDK not had here): a shared page's thumbnail.
// Android's share sheet carries text only, so it keeps nothing.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    public UMImage(Context context, String url) {
    }

    public UMImage(Context context, int resId) {
    }
}
