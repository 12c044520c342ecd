/*
 * Builds a Toast whose view is the inflated item_toast layout, with the text placed in toast_text.
 * It returns without showing the toast, so callers must call show(). The Toast is created on the
 * application context, while inflation uses the passed context and its theme.
 */
package com.meldaria.freight.shipper.utlis;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.meldaria.freight.shipper.R;

/**
 * 统一样式的提示：文字显示在 item_toast 布局中
 */
public class ToastManager {

    public static Toast makeText(Context context, String text, int duration) {
        Toast toast = new Toast(context.getApplicationContext());
        View view = LayoutInflater.from(context).inflate(R.layout.item_toast, null);
        TextView toastText = (TextView) view.findViewById(R.id.toast_text);
        toastText.setText(text);
        toast.setView(view);
        toast.setDuration(duration);
        return toast;
    }
}
