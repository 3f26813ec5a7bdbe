// Stand-in for the Umeng share service: the share targets Util names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN_CIRCLE
}
