/*
 * Tests start-up routing, the guide pages, city choice, the home screen's city picker, the version
 * check, customer service and offline handling through Robolectric. launch() opens
 * WelcomeActivity, lets 1100 of host time pass and returns the activity it started; the route
 * depends on two preference files, frist with versionName and address with the city codes. City
 * choices are read back from the address preferences, where codes are asserted at once but
 * latitude is polled. Version tests change the server's stored appVersion to suppress or force the
 * update dialog.
 */
package com.meldaria.freight.shipper;

import static com.meldaria.freight.shipper.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import apphost.Host;
import com.meldaria.freight.shipper.service.LocationApplication;
import freightserver.FreightApi;

/** The start, guide pages, the city, the main screen, the update check, customer service. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private Activity launch() {
        WelcomeActivity welcome = open(WelcomeActivity.class);
        assertEquals("V1.0", text(welcome, R.id.tv_version));
        // Passes enough host time for the welcome screen's timed switch before taking the activity
        // it started.
        Host.pass(1100);
        return Host.next(welcome);
    }

    @Test
    public void firstStartGuidesThenLaterStartsGoStraightToMain() {
        boot();
        assertTrue(((LocationApplication) Host.app()).isLacation);
        // boot() leaves a city code in the address prefs, so only the missing versionName sends
        // the first launch to the guide.
        assertEquals("440300", prefs("address").getString("cityCCode", ""));
        Activity lead = launch();
        assertTrue(lead instanceof LeadPageActivity);
        // Storing versionName 1.0 sends the next launch to MainActivity; clearing the address
        // prefs afterwards forces city choice.
        prefs("frist").edit().putString("versionName", "1.0").commit();
        assertTrue(launch() instanceof MainActivity);
        prefs("address").edit().clear().commit();
        assertTrue(launch() instanceof OptCityActivity);
    }

    @Test
    public void guidePagesEnterStoresVersionAndOpensMainOnceLocated() {
        boot();
        LeadPageActivity lead = (LeadPageActivity) launch();
        ViewPager pager = lead.findViewById(R.id.lead_page);
        assertEquals(4, pager.getAdapter().getCount());
        // Jumps to the last of the four pages without animation, with a short pass, before
        // clicking enter.
        pager.setCurrentItem(3, false);
        Host.pass(50);
        click(lead, R.id.come_into);
        assertEquals("1.0", prefs("frist").getString("versionName", ""));
        next(lead, MainActivity.class);
    }

    @Test
    public void skipWithoutCityOpensCityChoice() {
        Host.server();
        LeadPageActivity lead = open(LeadPageActivity.class);
        click(lead, R.id.lead_skip);
        // Skipping also records versionName, and with no city stored the next screen is city
        // choice.
        assertEquals("1.0", prefs("frist").getString("versionName", ""));
        next(lead, OptCityActivity.class);
    }

    @Test
    public void choosingACityStoresItsCodesAndCoordinates() {
        Host.server();
        OptCityActivity opt = open(OptCityActivity.class);
        GridView grid = opt.findViewById(R.id.city_gridView);
        // Picking province, city and district in turn stores the district and moves on to
        // MainActivity.
        pick(grid, "广东");
        pick(grid, "深圳");
        pick(grid, "南山");
        MainActivity main = next(opt, MainActivity.class);
        assertEquals("440305", prefs("address").getString("cityDCode", ""));
        assertEquals("南山", prefs("address").getString("currentCityName", ""));
        // Latitude is set later than the codes, so it is polled.
        assertTrue(Host.waitUntil(() -> "22.533013".equals(prefs("address").getString("latitude", ""))));
        assertEquals("南山", text(main, R.id.main_location));

        OptCityActivity again = open(OptCityActivity.class);
        GridView grid2 = again.findViewById(R.id.city_gridView);
        pick(grid2, "江苏");
        pick(grid2, "苏州");
        // Stopping at the city and confirming keeps the city code but blanks the district code and
        // name; per the assertion message, a geocoder miss keeps a fixed point.
        click(again, R.id.city_ok);
        assertEquals("320500", prefs("address").getString("cityCCode", ""));
        assertEquals("", prefs("address").getString("cityDCode", ""));
        assertEquals("", prefs("address").getString("currentCityName", ""));
        assertTrue("geocoder miss keeps the fixed point",
                Host.waitUntil(() -> "40.043934".equals(prefs("address").getString("latitude", ""))));
    }

    @Test
    public void aFixInAMunicipalityStoresItsDistrict() {
        // These system properties supply the location fix; they are JVM-wide, so the finally block
        // clears them for later tests.
        System.setProperty("location.province", "北京市");
        System.setProperty("location.city", "北京市");
        System.setProperty("location.district", "朝阳区");
        try {
            Host.server();
            Host.boot();
            Host.runServices();
            // For a municipality whose province and city match, the district from the fix becomes
            // the stored district full name.
            assertTrue(Host.waitUntil(() -> !prefs("address").getString("currentDistrictFullName", "").isEmpty()));
            assertEquals("朝阳区", prefs("address").getString("currentDistrictFullName", ""));
        } finally {
            System.clearProperty("location.province");
            System.clearProperty("location.city");
            System.clearProperty("location.district");
        }
    }

    @Test
    public void changingTheCityOnHomeUpdatesLabelAndPrefs() {
        boot();
        MainActivity main = open(MainActivity.class);
        click(main, R.id.main_ll);
        // The home picker's popup chooses province, city and district, storing the district code
        // and updating the label; latitude is polled since it is set later.
        pickRegion(popup().getContentView(), "浙江", "杭州", "西湖");
        Host.pass(100);
        assertEquals("330106", prefs("address").getString("cityDCode", ""));
        assertEquals("西湖", text(main, R.id.main_location));
        assertTrue(Host.waitUntil(() -> "30.259244".equals(prefs("address").getString("latitude", ""))));
    }

    @Test
    public void newerVersionOffersTheDownloadSameVersionDoesNot() {
        FreightApi server = boot();
        open(MainActivity.class);
        Host.pass(500);
        // With the server's version matching the app's, no dialog appears after 500 of host time.
        assertNull("same version: no dialog", ShadowDialog.getLatestDialog());

        ((Map<String, Object>) server.store.get("appVersion")).put("appVersion", "2.0");
        // After the stored appVersion is raised to 2.0, a newly opened MainActivity offers the
        // update, and confirming enqueues exactly one download request for the server's APK link.
        MainActivity main = open(MainActivity.class);
        assertTrue(Host.waitUntil(() -> ShadowDialog.getLatestDialog() != null));
        Dialog dialog = dialog();
        assertEquals("发现新版本，\n是否更新为最新版本？", ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        tap(dialog.findViewById(R.id.dialog_confirm));
        DownloadManager dm = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(dm).getRequestCount());
        assertTrue(shadowOf(shadowOf(dm).getRequest(0)).getUri().toString()
                .endsWith("/freight-shipper/base/server/downLoad.do?id=f-apk"));
    }

    @Test
    public void settingsSaysUpToDate() {
        boot();
        SettingActivity settings = open(SettingActivity.class);
        click(settings, R.id.sett_checkversion);
        // Against the booted server's version the settings check reports that the app is up to
        // date.
        seeToast("当前已是最新版本");
    }

    @Test
    public void customerServiceCallsTheHotline() {
        boot();
        MainActivity main = open(MainActivity.class);
        // The hotline dialog's message is the number itself, and confirming dials it with
        // ACTION_CALL.
        click(main, R.id.custom_service);
        Dialog dialog = dialog();
        assertEquals("400-000-0000", ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        tap(dialog.findViewById(R.id.dialog_confirm));
        Intent call = nextIntent(main);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:400-000-0000", call.getDataString());
    }

    @Test
    public void mainScreenOfflineSaysConnectionFailed() {
        Host.server();
        ConnectivityManager cm = (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the home screen report the failed connection by toast.
        shadowOf(cm).setActiveNetworkInfo(null);
        open(MainActivity.class);
        seeToast("网络连接异常");
    }
}
