/*
 * Starts sharing from an activity obtained through instance. shareSMS opens a messaging app with
 * the text filled in. The other three share methods build the same plain-text ACTION_SEND intent
 * and differ only in chooser title and in whether the app name is added as subject.
 */
package com.meldaria.freight.shipper.utlis;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.meldaria.freight.shipper.R;

/**
 * 分享：短信用系统短信，微信、QQ、朋友圈交给系统的分享
 */
public class ShareUtils {
    private final Activity activity;

    private ShareUtils(Activity activity) {
        this.activity = activity;
    }

    public static ShareUtils instance(Activity activity) {
        return new ShareUtils(activity);
    }

    public void shareSMS(String content) {
        // "smsto:" with no number leaves the recipient for the user to choose, and sms_body
        // carries the text.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        intent.putExtra("sms_body", content);
        activity.startActivity(intent);
    }

    public void shareQQ(String content) {
        share("分享到QQ", content, false);
    }

    /** withTitle 为 true 时带上应用名称作为标题 */
    public void shareWechat(String content, boolean withTitle) {
        share("分享到微信", content, withTitle);
    }

    public void shareCircle(String content, boolean withTitle) {
        share("分享到朋友圈", content, withTitle);
    }

    private void share(String chooserTitle, String content, boolean withTitle) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, content);
        if (withTitle) {
            intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        }
        // Wrapping the intent in a chooser asks the user to pick a target each time.
        activity.startActivity(Intent.createChooser(intent, chooserTitle));
    }
}
