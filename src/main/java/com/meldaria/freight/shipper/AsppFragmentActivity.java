package com.meldaria.freight.shipper;

import android.support.v4.app.FragmentActivity;

/**
 * 含有 Fragment 的界面的基类
 */
public class AsppFragmentActivity extends FragmentActivity {
}
