package com.valnenix.wx_education;

import android.app.Activity;
import android.text.TextUtils;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

/**
 * Shares a web page through Umeng's share API.
 */
public class ShareSDKUtils {

    /**
     * The thumbnail comes from imageUrl, or from the imageID resource when imageUrl is empty.
     */
    public static void shareWeb(final Activity activity, String WebUrl, String title, String description,
                                String imageUrl, int imageID, SHARE_MEDIA platform) {
        UMWeb web = new UMWeb(WebUrl);
        web.setTitle(title);
        web.setDescription(description);
        if (!TextUtils.isEmpty(imageUrl)) {
            web.setThumb(new UMImage(activity, imageUrl));
        } else {
            web.setThumb(new UMImage(activity, imageID));
        }
        new ShareAction(activity).setPlatform(platform).withMedia(web).share();
    }
}
