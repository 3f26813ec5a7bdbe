// Stand-in for the Umeng share service: posts the content set last, telling the listeners; nothing leaves the device.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.weixin.media.CircleShareContent;

import java.util.LinkedHashSet;
import java.util.Set;

public class UMSocialService {
    private final SocializeEntity entity;
    private final SocializeConfig config = new SocializeConfig();
    private final Set<SnsPostListener> listeners = new LinkedHashSet<SnsPostListener>();
    private CircleShareContent media;

    UMSocialService(String descriptor) {
        entity = new SocializeEntity(descriptor);
    }

    public SocializeConfig getConfig() {
        return config;
    }

    public void registerListener(SnsPostListener listener) {
        listeners.add(listener);
    }

    public void setShareMedia(CircleShareContent content) {
        media = content;
    }

    public void postShare(Activity activity, SHARE_MEDIA platform, SnsPostListener listener) {
        Set<SnsPostListener> all = new LinkedHashSet<SnsPostListener>(listeners);
        all.add(listener);
        for (SnsPostListener l : all) {
            l.onStart();
        }
        Log.i("UMSocial", "postShare " + platform + " " + media);
        // Every post reports status 200, Umeng's success code, to each listener; the real service
        // gives other codes when a share fails.
        for (SnsPostListener l : all) {
            l.onComplete(platform, 200, entity);
        }
    }
}
