/*
 * Dialog created with a given theme whose content is supplied later by layout id or by view. Both
 * setView overloads forward to setContentView.
 */
package com.meldaria.freight.shipper.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/**
 * 加载中提示及自定义内容的对话框
 */
public class LoadDialog extends Dialog {

    public LoadDialog(Context context, int theme) {
        super(context, theme);
    }

    public void setView(int layoutResID) {
        setContentView(layoutResID);
    }

    public void setView(View view) {
        setContentView(view);
    }
}
