package com.meldaria.freight.shipper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.IOException;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import apphost.Host;
import com.meldaria.freight.shipper.utlis.BaseDataUtils;
import freightserver.FreightApi;

/** What a user does on the app's screens, under the device host. */
final class Steps {
    static final String SHIPPER = "13800000001";
    static final String PASSWORD = "123456";

    private Steps() {
    }

    /** A booted device: the server as seeded, the network up, the location fix stored. */
    static FreightApi boot() {
        FreightApi server = Host.server();
        Host.boot();
        Host.runServices();
        assertTrue("location fix", Host.waitUntil(() -> !prefs("address").getString("cityDCode", "").isEmpty()));
        return server;
    }

    /** The server's records of a table whose field has this value. */
    static List<Map<String, Object>> records(FreightApi server, String table, String key, String value) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> r : server.table(table)) {
            if (value.equals(r.get(key))) {
                found.add(r);
            }
        }
        return found;
    }

    static Map<String, Object> record(FreightApi server, String table, String key, String value) {
        List<Map<String, Object>> found = records(server, table, key, value);
        return found.isEmpty() ? null : found.get(0);
    }

    static SharedPreferences prefs(String name) {
        return Host.app().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    static <T extends Activity> T open(Class<T> type) {
        return open(type, new Intent());
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        intent.setClass(Host.app(), type);
        Host.settle();
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        Host.pass(100);
        return activity;
    }

    /** Opens the main screen and taps one of its home buttons, as a user starts a job there. */
    static <T extends Activity> T fromHome(int button, Class<T> screen) {
        MainActivity main = open(MainActivity.class);
        click(main, button);
        return next(main, screen);
    }

    /** Logs in through the login screen as a user would. */
    static void login(String phone, String password) {
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.login_number, phone);
        type(login, R.id.login_pwd, password);
        click(login, R.id.login_btn);
        assertTrue("logged in: " + Host.toast(), Host.waitUntil(() -> BaseDataUtils.isLogin(Host.app())));
        shadowOf(Host.app()).clearNextStartedActivities();
    }

    static void type(Activity a, int id, String text) {
        EditText field = a.findViewById(id);
        seen(field);
        field.requestFocus();
        shadowOf(a).setCurrentFocus(field);
        field.setText(text);
    }

    static void click(Activity a, int id) {
        View v = a.findViewById(id);
        assertNotNull("view " + id, v);
        ShadowToast.reset();
        tap(v);
        Host.pass(50);
    }

    /** Taps a view as a user can: only one on the screen (see seen). */
    static boolean tap(View v) {
        seen(v);
        return v.performClick();
    }

    /**
     * Asserts that a user sees the view: it is shown, has a width and a height, and lies in the
     * window once the scroll views around it are scrolled to it.
     */
    static void seen(View v) {
        if (!Host.onScreen(v)) {
            String name = v.getId() == View.NO_ID ? v.toString() : v.getResources().getResourceEntryName(v.getId());
            throw new AssertionError("not on the screen: " + name + " (shown " + v.isShown() + ", " + v.getWidth() + "x" + v.getHeight() + ")");
        }
    }

    static String text(Activity a, int id) {
        TextView view = a.findViewById(id);
        seen(view);
        return view.getText().toString();
    }

    /** Waits for a toast with exactly this text. */
    static void seeToast(String expected) {
        assertTrue("toast \"" + expected + "\", saw \"" + Host.toast() + "\"", Host.waitUntil(() -> expected.equals(Host.toast())));
    }

    static <T extends Activity> T next(Activity from, Class<T> expected) {
        assertTrue("opens " + expected.getSimpleName(), Host.waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null));
        Intent intent = shadowOf(from).peekNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return expected.cast(Host.next(from));
    }

    /**
     * The camera the screen opened takes a photo: it writes an image to the file the screen asked
     * for and returns to it.
     */
    static void takePhoto(Activity a) {
        Intent capture = nextIntent(a);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        String path = out.getPath();
        try (Cursor row = a.getContentResolver().query(out, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            if (row != null && row.moveToFirst()) {
                path = row.getString(0);
            }
        }
        try (OutputStream file = new FileOutputStream(path)) {
            file.write(photoBytes());
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        shadowOf(a).receiveResult(capture, Activity.RESULT_OK, null);
        Host.pass(50);
    }

    private static byte[] photoBytes() {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    static Intent nextIntent(Activity from) {
        assertTrue(Host.waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null));
        return shadowOf(from).getNextStartedActivity();
    }

    static PopupWindow popup() {
        PopupWindow popup = shadowOf(Host.app()).getLatestPopupWindow();
        assertNotNull("popup", popup);
        return popup;
    }

    static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("dialog", dialog);
        return dialog;
    }

    /** In a region picker, goes back to its top level and picks each level in turn. */
    static void pickRegion(View picker, String... levels) {
        AdapterView<?> grid = picker.findViewById(R.id.city_gridView);
        for (int up = 0; up < 3 && !shows(grid, levels[0]); up++) {
            tap(picker.findViewById(R.id.city_back));
        }
        for (String level : levels) {
            pick(grid, level);
        }
    }

    private static boolean shows(AdapterView<?> list, String label) {
        return positionOf(list, label) >= 0;
    }

    /** Taps the entry of a list or grid whose row shows this text. */
    static void pick(AdapterView<?> list, String label) {
        int i = positionOf(list, label);
        if (i < 0) {
            throw new AssertionError("no entry " + label);
        }
        tapRow(list, i);
    }

    /** The position of the first row of a list or grid that shows this text, or -1. */
    static int positionOf(AdapterView<?> list, String text) {
        for (int i = 0; i < list.getCount(); i++) {
            if (Host.screenOf(row(list, i)).contains(text)) {
                return i;
            }
        }
        return -1;
    }

    /** The first row of a list or grid that shows this text, on the screen. */
    static View rowShowing(AdapterView<?> list, String text) {
        int i = positionOf(list, text);
        if (i < 0) {
            throw new AssertionError("no row " + text);
        }
        return row(list, i);
    }

    /** The row a list or grid shows at this position, scrolling it there first as a user would. */
    static View row(AdapterView<?> list, int position) {
        View row = rowOrNull(list, position);
        assertNotNull("row " + position + " on the screen", row);
        return row;
    }

    /** The row at this position once scrolled to, or null while the list is changing under it. */
    static View rowOrNull(AdapterView<?> list, int position) {
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        for (int k = 0; k < 5 && (row == null || row.getTop() < 0 || row.getBottom() > list.getHeight()); k++) {
            list.setSelection(position);
            Host.pass(50);
            row = list.getChildAt(position - list.getFirstVisiblePosition());
        }
        return row;
    }

    /** Taps a row: its own handler when it has one, else the list's. */
    static void tapRow(AdapterView<?> list, int position) {
        View row = row(list, position);
        if (!tap(row)) {
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
        }
        Host.pass(50);
    }
}
