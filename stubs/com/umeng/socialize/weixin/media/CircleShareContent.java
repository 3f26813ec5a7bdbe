// Stand-in for the Umeng share service: what a WeChat-moments post holds.
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.UMImage;

public class CircleShareContent {
    private String webSite;
    private String title;
    private String content;
    private UMImage image;
    private String targetUrl;

    public void setAppWebSite(String webSite) {
        this.webSite = webSite;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setShareContent(String content) {
        this.content = content;
    }

    public void setShareImage(UMImage image) {
        this.image = image;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    @Override
    public String toString() {
        return "title=" + title + " content=" + content + " image=" + image + " url=" + targetUrl + " site=" + webSite;
    }
}
