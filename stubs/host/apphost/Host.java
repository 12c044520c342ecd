/*
 * Stand-in for the Android device that hosts the app under Robolectric: it starts the freight
 * server stand-in, reports the network as up (the sticky connectivity broadcast a device sends),
 * runs the services the app starts, lets the main thread and time move on, follows the screens the
 * app opens, and reads what a screen and its toasts show.
 */
package apphost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.graphics.Rect;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManagerGlobal;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import freightserver.FreightApi;
import freightserver.FreightServer;

public final class Host {
    private static final Map<Class<?>, Service> services = new HashMap<>();

    private Host() {
    }

    /**
     * The app's lazily made singletons. Android runs each start of the app in a new process; in
     * one JVM they would outlive the application they were made for, so the host drops them.
     */
    private static final String[][] PROCESS_STATE = {
            {"com.meldaria.freight.shipper.view.PopupWindowManager", "manager"},
            {"com.meldaria.freight.shipper.view.CityPopupWindow", "window"},
            {"com.meldaria.freight.shipper.utlis.DataUtils", "utils"},
            {"com.meldaria.freight.shipper.utlis.HttpUtilsManager", "httpDataUtils"},
    };

    /**
     * The server stand-in (started once per JVM), with its store as seeded, and a fresh app
     * process. Screen frames come only as the host lets time pass (see frame()), so that starting
     * a screen can't run a scroll animation that re-posts itself without time passing.
     */
    public static FreightApi server() {
        ShadowChoreographer.setPaused(true);
        services.clear();
        for (String[] state : PROCESS_STATE) {
            try {
                java.lang.reflect.Field field = Class.forName(state[0]).getDeclaredField(state[1]);
                field.setAccessible(true);
                field.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        try {
            return FreightServer.start().reset();
        } catch (Exception e) {
            throw new IllegalStateException("server stand-in did not start", e);
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * What the device does on boot: its storage is mounted with a media store, and the network is
     * up, and everyone registering for it hears so.
     */
    public static void boot() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        app().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** Creates the services the app has asked to start (once each) and gives them their start command. */
    public static void runServices() {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            try {
                Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
                Service running = services.get(type);
                if (running == null) {
                    running = Robolectric.buildService(type, intent).create().get();
                    services.put(type, running);
                }
                running.onStartCommand(intent, 0, 1);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Lets 16 ms pass on the main thread, running what falls due, with a bound on each frame so
     * that a self-reposting animation can't hold the thread.
     */
    public static void frame() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        ShadowSystemClock.advanceBy(Duration.ofMillis(16));
        for (int k = 0; k < 100 && !looper.isIdle(); k++) {
            looper.runOneTask();
        }
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            computeScrolls(windows.getRootView(name));
        }
        runServices();
    }

    /**
     * What drawing a frame does for scrolling on a device, where no frame is drawn here: each
     * view moves its running scroll on (a pager's page change, a list's fling).
     */
    private static void computeScrolls(View view) {
        view.computeScroll();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                computeScrolls(group.getChildAt(i));
            }
        }
    }

    /**
     * Steps frames until nothing on the main thread is due (a running scroll has ended), so that
     * the next screen's start, which runs the main thread until it is idle, can't spin on an
     * animation that re-posts itself without time passing.
     */
    public static void settle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 500 && !looper.isIdle(); i++) {
            frame();
        }
    }

    /** Steps frames (and real time, for the network) until the condition holds or 10 s pass. */
    public static boolean waitUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < deadline) {
            frame();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return condition.getAsBoolean();
    }

    /** Lets the given time pass on the main thread, a frame at a time. */
    public static void pass(long millis) {
        for (long t = 0; t < millis; t += 16) {
            frame();
        }
    }

    /** Opens the screen the activity has just asked for, as the system would, or null if none. */
    public static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            settle();
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /** The texts the screen shows, in order, one per text view a user sees. */
    public static String screen(Activity activity) {
        return screenOf(activity.getWindow().getDecorView());
    }

    /**
     * Whether a user sees the view: it and every view around it are visible, it has a size, and
     * it lies in its window once each scroll view around it is scrolled to it.
     */
    public static boolean onScreen(View view) {
        drawn(view);
        if (!view.isShown() || view.getWidth() == 0 || view.getHeight() == 0) {
            return false;
        }
        for (ViewParent p = view.getParent(); p instanceof View; p = p.getParent()) {
            if (p instanceof ScrollView || p instanceof HorizontalScrollView) {
                int[] at = new int[2];
                int[] box = new int[2];
                view.getLocationInWindow(at);
                ((View) p).getLocationInWindow(box);
                ((View) p).scrollBy(at[0] - box[0], at[1] - box[1]);
            }
        }
        Rect seen = new Rect();
        return view.getGlobalVisibleRect(seen) && !seen.isEmpty();
    }

    /**
     * Lets the frames pass that add the view's window and lay it out, as a screen is drawn before
     * a user looks at it.
     */
    private static void drawn(View view) {
        View root = view.getRootView();
        if (!view.isAttachedToWindow() || !root.isLaidOut() || root.isLayoutRequested()) {
            pass(32);
        }
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE || view.isAttachedToWindow() && !onScreen(view)) {
            return;
        }
        if (view instanceof TextView || view.getContentDescription() != null) {
            CharSequence text = view instanceof TextView ? ((TextView) view).getText() : view.getContentDescription();
            if (text != null && text.length() > 0) {
                sb.append(sb.length() == 0 ? "" : " | ").append(text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), sb);
            }
        }
    }

    /** The text of the latest toast, or null when none was shown. */
    public static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        View view = toast.getView();
        return view == null ? ShadowToast.getTextOfLatestToast() : screenOf(view);
    }

    /** The texts a view (a row, a popup, a toast) shows. */
    public static String screenOf(View view) {
        if (view.isAttachedToWindow()) {
            drawn(view);
        }
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }
}
