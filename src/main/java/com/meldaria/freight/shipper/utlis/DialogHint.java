/*
 * Shows the phone-number dialogs built on LoadDialog. Both phone methods go through showDialog,
 * which creates the dialog, asks a DialogViewListener for its content view, attaches
 * DialogDismissListener, then shows it. The phone views dim the host window to alpha 0.8 while the
 * view is being built. The dismiss listener puts alpha back to 1.0, so the context passed in must
 * be an Activity. showMobileDialog first checks the login state and opens the login screen instead
 * when no user is logged in.
 */
package com.meldaria.freight.shipper.utlis;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.meldaria.freight.shipper.LoginActivity;
import com.meldaria.freight.shipper.R;
import com.meldaria.freight.shipper.view.LoadDialog;

/**
 * 对话信息弹出
 *
 */
public class DialogHint {

    /**
     * 显示电话dialog *
     */
    public static void showMobileDialog(Context context, String mobile) {
        // When no user is logged in, no dialog is shown; LoginActivity is started with the
        // "finish" extra set to true.
        if(!BaseDataUtils.isLogin(context)){
            Intent intent = new Intent(context, LoginActivity.class);
            intent.putExtra("finish", true);
            context.startActivity(intent);
        }else {
            showDialog(context, new DialogViewListener() {
                @Override
                public View showView(final LoadDialog dialog) {
                    // Dims the host window while the dialog is open; casting to Activity throws if
                    // the context is not an Activity.
                    WindowManager.LayoutParams lp = ((Activity)context).getWindow().getAttributes();
                    lp.alpha = 0.8f;
                    ((Activity)context).getWindow().setAttributes(lp);

                    View view = LayoutInflater.from(context).inflate(R.layout.layout_phone_dialog, null);
                    TextView mobileDialog_tvDialog = (TextView) view.findViewById(R.id.dialog_message);
                    TextView mobileDialog_tvPositive = (TextView) view.findViewById(R.id.dialog_confirm);
                    TextView mobileDialog_tvNegative = (TextView) view.findViewById(R.id.dialog_cancal);
                    // Concatenating with "" means a null number is shown as the text "null".
                    mobileDialog_tvDialog.setText("" + mobile);
                    mobileDialog_tvPositive.setText("呼叫");
                    mobileDialog_tvNegative.setText("取消");
                    mobileDialog_tvPositive.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // ACTION_CALL places the call directly instead of opening the dialer;
                            // for example, mobile "4001234567" gives the URI tel:4001234567. On
                            // Android this requires the CALL_PHONE permission.
                            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mobile));
                            context.startActivity(intent);
                            // Dismissing fires DialogDismissListener, which undoes the 0.8
                            // dimming.
                            dialog.dismiss();
                        }
                    });
                    mobileDialog_tvNegative.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    return view;
                }
            });
        }
    }

    /**
     * 显示客服电话dialog *
     */
    public static void showCustomService(Context context, String mobile) {
        // The same dialog as showMobileDialog but without the login check, so it shows even when
        // no user is logged in.
        showDialog(context, new DialogViewListener() {
            @Override
            public View showView(final LoadDialog dialog) {
                WindowManager.LayoutParams lp = ((Activity)context).getWindow().getAttributes();
                lp.alpha = 0.8f;
                ((Activity)context).getWindow().setAttributes(lp);

                View view = LayoutInflater.from(context).inflate(R.layout.layout_phone_dialog, null);
                TextView customDialog_tvDialog = (TextView) view.findViewById(R.id.dialog_message);
                TextView customDialog_tvPositive = (TextView) view.findViewById(R.id.dialog_confirm);
                TextView customDialog_tvNegative = (TextView) view.findViewById(R.id.dialog_cancal);
                customDialog_tvDialog.setText("" + mobile);
                customDialog_tvPositive.setText("呼叫");
                customDialog_tvNegative.setText("取消");
                // 呼叫
                customDialog_tvPositive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mobile));
                        context.startActivity(intent);
                        dialog.dismiss();
                    }
                });
                // 取消
                customDialog_tvNegative.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                return view;
            }
        });
    }


    /**
     * 显示自定义dialog *
     */
    public static LoadDialog showDialog(Context context, DialogViewListener listener) {
        LoadDialog dialog = new LoadDialog(context, R.style.dialog);
        // The view is built before show() and receives the dialog itself, so its button handlers
        // can dismiss it.
        dialog.setView(listener.showView(dialog));
        // Restores the window alpha on any dismissal, whether from a button or from elsewhere.
        dialog.setOnDismissListener(new DialogDismissListener(context));
        dialog.show();
        return dialog;
    }


    /**
     * Implementations build and return the dialog's content view; the dialog is passed in so their
     * click handlers can dismiss it.
     */
    public interface DialogViewListener {
        View showView(LoadDialog dialog);
    }

    // dialog关闭监听器，恢复窗口透明度
    static class DialogDismissListener implements DialogInterface.OnDismissListener {

        /**
         * Must be the same Activity whose window was dimmed, because onDismiss restores that
         * window.
         */
        private Context context;

        public DialogDismissListener(Context context) {
            this.context = context;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            // Always resets the alpha to 1.0, whatever it was before the dialog opened.
            WindowManager.LayoutParams lp1 = ((Activity)context).getWindow().getAttributes();
            lp1.alpha = 1.0f;
            ((Activity)context).getWindow().setAttributes(lp1);
        }
    }

}
