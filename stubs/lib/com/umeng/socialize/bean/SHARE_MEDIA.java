// Stand-in for Umeng's SHARE_MEDIA (com.umeng.socialize, share and sign-in SDK not had here): the platforms.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ, QZONE, WEIXIN, WEIXIN_CIRCLE
}
