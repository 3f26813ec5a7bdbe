// Stand-in for the channel SDK's splash screen: it shows the app's icon, then hands over to the game.
package com.torsato;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

/**
 * Shows the application icon on a white screen for SPLASH_MILLIS, then calls onSplashStop on the
 * main thread (under Robolectric: advance the main looper by that long).
 */
public abstract class SdkSplashActivity extends Activity {
    public static final long SPLASH_MILLIS = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView splash = new ImageView(this);
        splash.setBackgroundColor(Color.WHITE);
        splash.setScaleType(ImageView.ScaleType.CENTER);
        splash.setImageDrawable(getApplicationInfo().loadIcon(getPackageManager()));
        setContentView(splash);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                onSplashStop();
            }
        }, SPLASH_MILLIS);
    }

    public abstract void onSplashStop();
}
