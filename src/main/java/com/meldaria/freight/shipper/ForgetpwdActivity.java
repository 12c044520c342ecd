/*
 * Runs the password-reset screen, where a phone number, an SMS code and a new password are
 * entered. The code button validates the number, starts a 60-second countdown on a background
 * Timer and requests an SMS by GET. The save button validates all three fields and POSTs the MD5
 * hash of the new password. Timer ticks and request results are posted to a single Handler as
 * message codes, so that label, toast and dialog updates run on the main thread. The httpHandler
 * field holds whichever request was started last, and the loading dialog's back key cancels it.
 */
package com.meldaria.freight.shipper;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.http.HttpHandler;
import com.meldaria.freight.shipper.service.LocationApplication;
import com.meldaria.freight.shipper.utlis.BaseDataUtils;
import com.meldaria.freight.shipper.utlis.HttpUtilsManager;
import com.meldaria.freight.shipper.utlis.MD5;
import com.meldaria.freight.shipper.utlis.ToastManager;
import com.meldaria.freight.shipper.view.LoadDialog;
import com.meldaria.freight.shipper.vo.BackVo;
import com.meldaria.freight.shipper.vo.ResgiterVO;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("HandlerLeak")
public class ForgetpwdActivity extends AsppActivity implements View.OnClickListener {

    LinearLayout forgetpwd_back;
    EditText forgetpwd_number;
    EditText forgetpwd_ym;
    EditText forgetpwd_newpwd;
    Button getym;
    Button forgetpwd_save;
    /**
     * Main-thread handler, keyed by msg.what: 1 is a reset response (ResgiterVO), 2 is a timeout,
     * 3 is a countdown tick (Integer seconds), 5 is an SMS-send response (BackVo or null).
     */
    Handler handler;
    /**
     * Set only while a countdown runs; it is set back to null when the countdown ends, which is
     * how the tick branch knows to restore the button only once.
     */
    Timer timer;
    /**
     * Written by the timer thread after each tick is posted, and reset to 60 on each code request.
     */
    int countdown;
    private LoadDialog loadDialog;
    /**
     * 网络请求管理类
     */
    private HttpHandler<String> httpHandler;
    /**
     * Rebuilt on each save attempt, so values from an earlier attempt are never reused.
     */
    private HashMap<String, String> map;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgetpwd);
        // Registers this screen with the application object, which keeps its own list of
        // activities.
        LocationApplication application = (LocationApplication) getApplication();
        application.addActivity(this);
        initview();
        // Created after initview(), but before any click can start a timer or request that posts
        // to it.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The dialog is closed first so it goes away whatever the result; a null response
                // closes it silently with no toast.
                if (msg.what == 1) {
                    closeLoadDialog();
                    ResgiterVO rv = (ResgiterVO) msg.obj;
                    if (rv != null) {
                        // Only code "0" counts as success and closes the screen; any other code
                        // shows the server's message and keeps the inputs for another try.
                        if (rv.getCode().equals("0")) {
                            ToastManager.makeText(ForgetpwdActivity.this,
                                    "修改成功",
                                    Toast.LENGTH_SHORT).show();
                            ForgetpwdActivity.this.finish();
                        } else {
                            ToastManager.makeText(ForgetpwdActivity.this,
                                    rv.getMsg(),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                } else if (msg.what == 2) {
                    // Closes the loading dialog and shows a timeout toast.
                    closeLoadDialog();
                    ToastManager.makeText(ForgetpwdActivity.this,
                            "请求超时",
                            Toast.LENGTH_SHORT).show();
                } else if (msg.what == 3) {
                    // The timer posts countdown and then decrements it, so the label reads 60s,
                    // 59s, … 0s, and then -1 arrives about 61 seconds after the click.
                    int sum = (Integer) msg.obj;
                    getym.setText(sum + "s");
                    // On -1 the timer is cancelled and nulled, and the button is re-enabled with
                    // its original text and red background, which replaces the "-1s" just set.
                    if (sum < 0) {
                        if (timer != null) {
                            timer.cancel();
                            timer = null;
                            getym.setEnabled(true);
                            getym.setText("获取验证码");
                            getym.setBackgroundColor(getResources().getColor(
                                    R.color.option_red));
                        }
                    }
                } else if (msg.what == 5) {
                    // A null object means the GET itself failed, and a generic failure toast is
                    // shown; a non-"0" code shows the server's message. Success only logs, since
                    // the countdown is already running.
                    BackVo valid = (BackVo) msg.obj;
                    if (valid != null) {
                        if (valid.getCode().equals("0")) {
                            System.out.println("res-->短信发送成功");
                        } else {
                            ToastManager.makeText(ForgetpwdActivity.this,
                                    valid.getMsg(),
                                    Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        ToastManager.makeText(ForgetpwdActivity.this,
                                "亲，抱歉，获取验证码失败，请稍候重试",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops ticks from posting to the handler once the screen is gone.
        if (timer != null) {
            timer.cancel();
        }
    }

    private void initview() {
        forgetpwd_back = (LinearLayout) findViewById(R.id.forgetpwd_back);
        forgetpwd_number = (EditText) findViewById(R.id.forgetpwd_number);
        forgetpwd_ym = (EditText) findViewById(R.id.forgetpwd_ym);
        forgetpwd_newpwd = (EditText) findViewById(R.id.forgetpwd_newpwd);
        getym = (Button) findViewById(R.id.getym);
        forgetpwd_save = (Button) findViewById(R.id.forgetpwd_save);
        forgetpwd_back.setOnClickListener(this);
        getym.setOnClickListener(this);
        forgetpwd_save.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.forgetpwd_back:
                finish();
                break;
            case R.id.getym:
                // The number must be non-empty and exactly 11 characters; only length is checked,
                // not the characters themselves.
                if (forgetpwd_number.getText().toString() != null
                        && !forgetpwd_number.getText().toString().equals("")) {
                    if (forgetpwd_number.getText().toString().length() == 11) {
                        // Disabling the button stops a second click from starting another timer
                        // and request while the countdown runs.
                        countdown = 60;
                        getym.setEnabled(false);
                        getym.setBackgroundColor(getResources().getColor(
                                R.color.gray));
                        // A daemon timer, so its thread does not keep the process alive; it fires
                        // immediately and then every 1000 ms.
                        timer = new Timer(true);
                        // Posts the remaining seconds once per second; the handler stops the timer below zero
                        timer.schedule(new TimerTask() {

                            @Override
                            public void run() {
                                handler.sendMessage(handler.obtainMessage(3,
                                        countdown));
                                countdown--;
                            }
                        }, 0, 1000);
                        // The number goes into the query string as typed, and sendType marks the
                        // code as being for a password change.
                        String url = "http://www.shipper-service.example/freight-shipper/base/server/sendValidCode.do"
                                + "?mobileNo="
                                + forgetpwd_number.getText().toString()
                                + "&sendType=upPassword";

                        // Stored so that the loading dialog's back key can cancel it; a later save
                        // request overwrites the field.
                        httpHandler = HttpUtilsManager.instance().httpToGet(url,
                                new HttpUtilsManager.OnDataListener() {

                                    @Override
                                    public void getValue(boolean resultFlag, String result) {
                                        // Both outcomes go to message code 5, and failure sends
                                        // null so the handler shows the generic failure toast.
                                        if (resultFlag) {
                                            Gson gson = new Gson();
                                            BackVo bv = gson.fromJson(result, BackVo.class);
                                            handler.sendMessage(handler.obtainMessage(5,
                                                    bv));
                                        } else {
                                            handler.sendMessage(handler.obtainMessage(5,
                                                    null));
                                        }
                                    }
                                });
                    } else {
                        ToastManager.makeText(ForgetpwdActivity.this,
                                "手机号输入有误", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    ToastManager.makeText(ForgetpwdActivity.this, "请输入手机号",
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.forgetpwd_save:
                // Checks run in order (11-character number, password length 5 to 25 inclusive,
                // non-empty code, network available), and the first one that fails shows its own
                // toast; for example, a 4-character password stops here even if the code is empty.
                if (forgetpwd_number.getText().toString().length() == 11) {
                    if (forgetpwd_newpwd.getText().toString().length() >= 5 && forgetpwd_newpwd.getText().toString().length() <= 25) {
                        if (forgetpwd_ym.getText().toString().length() > 0) {
                            // Tests connectivity before the dialog is shown, so an offline attempt
                            // never leaves a spinner open.
                            if (BaseDataUtils.isAvailable(ForgetpwdActivity.this)) {
                                map = new HashMap<String, String>();
                                String str = forgetpwd_newpwd.getText().toString();
                                map.put("phoneNum", forgetpwd_number.getText().toString());
                                // Only the MD5 hash of the new password is put in the request,
                                // never the plain text.
                                map.put("pwdWord", MD5.GetMD5Code(str));
                                map.put("valiDateCode", forgetpwd_ym.getText().toString());
                                // Shown before the request starts, so httpHandler is assigned
                                // while the dialog is already up.
                                showLoadDialog();
                                httpHandler = HttpUtilsManager.instance().httpToPost(
                                        "http://www.shipper-service.example/freight-shipper/user/forgetPwd.do", map,
                                        new HttpUtilsManager.OnDataListener() {

                                            @Override
                                            public void getValue(boolean resultFlag, String result) {
                                                // On failure, the toast and the dialog close happen
                                                // right in the callback, without the handler; an
                                                // empty result gets a generic message, otherwise the
                                                // result text is shown as is.
                                                if (!resultFlag) {
                                                    if ("".equals(result)) {
                                                        ToastManager.makeText(ForgetpwdActivity.this, "请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
                                                    } else {
                                                        ToastManager.makeText(ForgetpwdActivity.this, result, Toast.LENGTH_SHORT).show();
                                                    }
                                                    closeLoadDialog();
                                                } else {
                                                    // On success the parsed body goes to the handler as
                                                    // code 1, and the handler closes the dialog and
                                                    // decides between finishing and showing the server
                                                    // message.
                                                    Gson gson = new Gson();
                                                    ResgiterVO rv = gson.fromJson(result, ResgiterVO.class);
                                                    handler.sendMessage(handler.obtainMessage(1,
                                                            rv));
                                                }

                                            }
                                        });
                            } else {
                                ToastManager.makeText(ForgetpwdActivity.this, "网络连接异常", Toast.LENGTH_SHORT).show();

                            }
                        } else {
                            ToastManager.makeText(ForgetpwdActivity.this, "验证码不能为空", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        ToastManager.makeText(ForgetpwdActivity.this, "密码长度为5-25位", Toast.LENGTH_SHORT).show();
                    }


                } else {
                    ToastManager.makeText(ForgetpwdActivity.this, "手机号输入有误", Toast.LENGTH_SHORT).show();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Nulling the field after dismiss makes repeated calls harmless, since both the callback and
     * the handler may try to close it.
     */
    private void closeLoadDialog() {
        if (loadDialog != null) {
            loadDialog.dismiss();
            loadDialog=null;
        }
    }

    private void showLoadDialog() {
        // A new dialog is made on each call and replaces the field's earlier value.
        loadDialog = new LoadDialog(this, R.style.dialog);
        loadDialog.setView(R.layout.layout_loading);
        loadDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // The first back press (repeat count 0) cancels the current request and returns
                // false, which leaves the dialog's own back handling in place. Every other key
                // event, including held-back repeats, is consumed.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    if (httpHandler != null) {
                        httpHandler.cancel();
                    }
                    return false;
                }
                return true;
            }
        });
        loadDialog.show();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that reach the activity, meaning ones no view handled, hide the soft keyboard
        // using the focused view's window token.
        InputMethodManager im = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);
        im.hideSoftInputFromWindow(ForgetpwdActivity.this.getCurrentFocus()
                        .getApplicationWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
        return super.onTouchEvent(event);
    }
}
