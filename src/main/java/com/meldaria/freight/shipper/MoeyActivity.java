/*
 * Shows the user's account balance and reloads it over HTTP each time the pull-to-refresh header
 * refreshes. onCreate makes every refresh call netData, then starts one automatically if the
 * network is available; otherwise it closes the screen. netData shows a loading dialog, requests
 * the balance, writes it into the balance text with a "元" suffix, and then ends the refresh and
 * closes the dialog. The recharge, income and expenditure entries open other screens with the
 * PAY_SUCCESS request code, and onActivityResult refreshes again when one of them returns.
 */
package com.meldaria.freight.shipper;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.http.HttpHandler;
import com.meldaria.freight.shipper.utlis.BaseDataUtils;
import com.meldaria.freight.shipper.utlis.HttpUtilsManager;
import com.meldaria.freight.shipper.utlis.ToastManager;
import com.meldaria.freight.shipper.view.LoadDialog;
import com.meldaria.freight.shipper.vo.MoeyVo;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

public class MoeyActivity extends Activity implements View.OnClickListener {

    private LinearLayout moey_back;
    private PtrClassicFrameLayout ptrClassicFrameLayout;

    private TextView moey_number;
    private TextView moey_income_num;
    private TextView moey_expenditure_num;

    private TextView moey_recharge;
    private RelativeLayout moey_income;
    private RelativeLayout moey_expenditure;
    /**
     * Last balance text received, with a null or empty value already replaced by "0".
     */
    private String number;
    private String income_num;
    private String expenditure_num;
    private LoadDialog loadDialog;
    /**
     * Kept so that the loading dialog's back key can cancel the request still in flight.
     */
    private HttpHandler<String> httpHandler;
    /**
     * All three screens started from onClick use this one request code, so returning from any of
     * them reloads the balance.
     */
    private static final int PAY_SUCCESS = 100;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moey);
        moey_back = (LinearLayout) findViewById(R.id.moey_back);
        moey_recharge = (TextView) findViewById(R.id.moey_recharge);
        moey_income = (RelativeLayout) findViewById(R.id.moey_income);
        moey_expenditure = (RelativeLayout) findViewById(R.id.moey_expenditure);
        moey_number = (TextView) findViewById(R.id.moey_number);
        moey_income_num = (TextView) findViewById(R.id.moey_income_num);
        moey_expenditure_num = (TextView) findViewById(R.id.moey_expenditure_num);
        ptrClassicFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.ptrClassicFrameLayout);
        ptrClassicFrameLayout.setLastUpdateTimeRelateObject(this);
        // The header stays visible for 1000 ms after refreshComplete before it closes.
        ptrClassicFrameLayout.setDurationToCloseHeader(1000);
        ptrClassicFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts a refresh only when the content cannot scroll further up;
                // otherwise the pull scrolls the content.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Manual pulls and autoRefresh both end up here, and netData is responsible for
                // calling refreshComplete.
                netData();
            }
        });
        // autoRefresh is posted with a 10 ms delay rather than called directly, so it runs from
        // the message queue after onCreate returns.
        if (BaseDataUtils.isAvailable(this)) {
            ptrClassicFrameLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ptrClassicFrameLayout.autoRefresh();
                }
            }, 10);
        } else {
            ToastManager.makeText(this, "网络异常,请检查网络", Toast.LENGTH_SHORT).show();
            finish();
        }
        moey_back.setOnClickListener(this);
        moey_recharge.setOnClickListener(this);
        moey_income.setOnClickListener(this);
        moey_expenditure.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode and data are ignored, so a cancelled recharge also triggers a reload.
        if (requestCode == PAY_SUCCESS) {
            if (BaseDataUtils.isAvailable(this)) {
                ptrClassicFrameLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ptrClassicFrameLayout.autoRefresh();
                    }
                }, 10);
            } else {
                ToastManager.makeText(this, "网络异常,请检查网络", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    private void netData() {
        String user = BaseDataUtils.getUserId(this);
        // With no user id no request is sent, and the header is closed before finishing so the
        // refresh does not stay open.
        if (user == null || "".equals(user)) {
            ToastManager.makeText(this, "您的登录信息有误,请重新登录", 3).show();
            ptrClassicFrameLayout.refreshComplete();
            finish();
            return;
        }
        // The dialog opens before the request starts and is closed in the callback.
        showLoadDialog();
        String url = "https://api.shipper.example/freight-shipper/pay/getUserBalance.do?userId=" + user;
        // b is the success flag; on failure str is shown directly as the toast text.
        httpHandler = HttpUtilsManager.instance(this).httpToGetAndToken(url, new HttpUtilsManager.OnDataListener() {
            @Override
            public void getValue(boolean b, String str) {
                if (b) {
                    // A body that cannot be parsed gives null, which shows a retry message and
                    // closes the screen.
                    MoeyVo moeyVo = BaseDataUtils.gsonToData(new MoeyVo(), MoeyVo.class, str);
                    if (moeyVo != null) {
                        // An empty or missing remainMoney shows as "0元".
                        number = stringToNull(moeyVo.getRemainMoney());
                        moey_number.setText(number + "元");
                    } else {
                        ToastManager.makeText(MoeyActivity.this, "数据获取失败,请重试", 3).show();
                        finish();
                    }
                } else {
                    ToastManager.makeText(MoeyActivity.this, str, 3).show();
                    finish();
                }
                // This runs after every branch, including the ones that already called finish(),
                // so neither the header nor the dialog is left open.
                ptrClassicFrameLayout.refreshComplete();
                closeLoadDialog();
            }
        });
    }

    /**
     * Returns "0" for null or "" and any other value unchanged, e.g. "" becomes "0" and "12.5"
     * stays "12.5".
     */
    private String stringToNull(String str) {
        return (str == null || "".equals(str)) ? "0" : str;
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.moey_back:
                finish();
                break;
            case R.id.moey_recharge:
                Intent intent = new Intent(this, PayActivity.class);
                startActivityForResult(intent, PAY_SUCCESS);
                break;
            case R.id.moey_income:
                Intent intent1 = new Intent(this, IncomeActivity.class);
                // Income and expenditure open the same screen and are told apart only by this
                // extra, "1" for income and "2" for expenditure.
                intent1.putExtra("title", "1");
                startActivityForResult(intent1, PAY_SUCCESS);
                break;
            case R.id.moey_expenditure:
                Intent intent2 = new Intent(this, IncomeActivity.class);
                intent2.putExtra("title", "2");
                startActivityForResult(intent2, PAY_SUCCESS);
                break;
        }
    }

    private void closeLoadDialog() {
        // Clearing the field makes repeated calls harmless, and the next showLoadDialog creates a
        // fresh dialog.
        if (loadDialog != null) {
            loadDialog.dismiss();
            loadDialog = null;
        }
    }

    private void showLoadDialog() {
        // No dialog is created while the activity is finishing, and loadDialog then keeps its
        // previous value.
        if (!this.isFinishing()) {
            loadDialog = new LoadDialog(MoeyActivity.this, R.style.dialog);
            loadDialog.setView(R.layout.layout_loading);
            loadDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                    // Only the first back press, with repeat count 0, cancels the request and
                    // finishes the screen, and it returns false so the dialog also sees the key.
                    // Every other key, including repeats of a held back key, returns true and is
                    // consumed.
                    if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getRepeatCount() == 0) {
                        if (httpHandler != null) {
                            httpHandler.cancel();
                        }
                        finish();
                        return false;
                    }
                    return true;
                }
            });
            loadDialog.show();
        }
    }


}
