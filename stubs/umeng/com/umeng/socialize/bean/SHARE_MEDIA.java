// Stand-in for the Umeng share SDK (com.umeng.socialize), written from the project's callers.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    LINKEDIN, WEIXIN, WEIXIN_CIRCLE
}
