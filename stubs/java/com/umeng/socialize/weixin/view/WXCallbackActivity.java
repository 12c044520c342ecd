/*
 * Stand-in for Umeng's WXCallbackActivity (the WeChat share and sign-in service), which no
 * registry serves: a plain Activity that closes at once, as there is no WeChat answer to handle.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
