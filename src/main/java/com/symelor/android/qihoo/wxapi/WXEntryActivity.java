package com.symelor.android.qihoo.wxapi;

import org.jar.bloc.third.wxapi.BlocWXEntryActivity;

/**
 * 微信重定向activity
 */
public class WXEntryActivity extends BlocWXEntryActivity {

}
