// Plain stand-in for the share service's SHARE_MEDIA (not the real SDK): the platforms the app
// offers in its share panel.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE,
    SINA,
    QQ,
    QZONE
}
