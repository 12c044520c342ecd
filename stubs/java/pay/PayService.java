/*
 * Stand-in for the recharge payment service (billing), which can't be had here: it takes no
 * money and answers every payment unpaid, on the main thread, as an unfinished payment would be.
 */
package pay;

import android.os.Handler;
import android.os.Looper;

public class PayService {
    public interface PayListener {
        void onPayResult(boolean paid);
    }

    public static void pay(String channel, String amount, final PayListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                listener.onPayResult(false);
            }
        });
    }
}
