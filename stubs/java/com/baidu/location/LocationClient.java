/*
 * Stand-in for the Baidu location SDK's LocationClient (the location device), which no registry
 * serves. start() reports the position that stubs/location.properties gives (each key can be
 * overridden by a system property "location.<key>") to the registered listeners on the main
 * thread, and again every scan span while started; stop() stops it.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class LocationClient {
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable fix = new Runnable() {
        public void run() {
            BDLocation location = new BDLocation(settings());
            for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                listener.onReceiveLocation(location);
            }
            if (option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void start() {
        if (!started) {
            started = true;
            handler.post(fix);
        }
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(fix);
    }

    /** The settings file, read anew for each fix; shared with the GeoCoder stand-in. */
    public static Properties settings() {
        Properties p = new Properties();
        File file = new File(System.getProperty("location.file", "stubs/location.properties"));
        try (Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            p.load(in);
        } catch (IOException e) {
            // no settings file: only the system properties count
        }
        for (String key : System.getProperties().stringPropertyNames()) {
            if (key.startsWith("location.")) {
                p.setProperty(key.substring("location.".length()), System.getProperty(key));
            }
        }
        return p;
    }
}
