/*
 * The app's start under Robolectric, for the README's start command: the server stand-in, then
 * the manifest's launcher, following the app's own routing until the main screen, printing what
 * each screen shows.
 */
package apphost;

import android.app.Activity;
import android.content.Intent;

import com.meldaria.freight.shipper.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        Host.server();
        Host.boot();
        Host.runServices();
        Intent launch = Host.app().getPackageManager().getLaunchIntentForPackage(Host.app().getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(launcher, launch).setup().get();
        for (int step = 0; step < 10 && !(screen instanceof MainActivity); step++) {
            print(screen);
            Activity current = screen;
            Host.waitUntil(() -> current.isFinishing() || org.robolectric.Shadows.shadowOf(current).peekNextStartedActivity() != null);
            Activity next = Host.next(current);
            if (next == null) {
                // a screen that waits for the user: take the way on that a first-time user takes
                current.findViewById(com.meldaria.freight.shipper.R.id.lead_skip).performClick();
                next = Host.next(current);
            }
            screen = next;
        }
        Host.pass(3000);
        print(screen);
    }

    private static void print(Activity screen) {
        Host.pass(500);
        System.out.println("[" + screen.getClass().getSimpleName() + "] " + Host.screen(screen));
    }
}
