/*
 * Initializes the Matrix library in the application's onCreate, before any activity starts.
 */
package com.torsato.channel.qihu;

import android.app.Application;

import com.qihoo.gamecenter.sdk.matrix.Matrix;

public class ChannelApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		Matrix.initInApplication(this);
	}
}
