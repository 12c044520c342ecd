package com.meldaria.freight.shipper;

import android.app.Activity;

/**
 * 应用中普通界面的基类
 */
public class AsppActivity extends Activity {
}
