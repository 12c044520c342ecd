/*
 * Adds nothing to the Umeng WeChat callback activity; all behaviour is inherited.
 */
package com.meldaria.freight.shipper.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
