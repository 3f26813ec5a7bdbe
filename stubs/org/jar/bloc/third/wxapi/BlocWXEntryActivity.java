// Stand-in for the WeChat entry activity: no WeChat app answers here, so it only finishes.
package org.jar.bloc.third.wxapi;

import android.app.Activity;
import android.os.Bundle;

public class BlocWXEntryActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
