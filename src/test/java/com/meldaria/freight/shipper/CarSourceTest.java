/*
 * Robolectric tests of the shipper app's car-source screens: the city car-source list on the main
 * screen's find-car tab and its filters, the login gate and detail screens behind a row, the
 * platform-car list, favourites and the call button. Each test starts from boot(). The FreightApi
 * that boot() returns is used to seed or read server tables, and the UI is driven through the
 * shared Steps helpers. Before reading a list, each test uses rows() from GoodsTest to wait until
 * the list shows an exact number of rows. The assertions expect two car sources in the city: one
 * toward Guangzhou that opens a driver detail, and one back toward Hangzhou that opens a company
 * detail.
 */
package com.meldaria.freight.shipper;

import static com.meldaria.freight.shipper.GoodsTest.rows;
import static com.meldaria.freight.shipper.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import apphost.Host;
import com.meldaria.freight.shipper.vo.CarSource;
import freightserver.FreightApi;

/** Car sources, platform cars, favourites, calls. */
@RunWith(RobolectricTestRunner.class)
public class CarSourceTest {

    /**
     * Switches the main screen to the find-car tab before looking the list up, so callers get the
     * list that tab fills.
     */
    private ListView carList(MainActivity main) {
        click(main, R.id.tabbar_find_car);
        return main.findViewById(R.id.platform_list);
    }

    @Test
    public void carSourcesOfTheCityNarrowByTypeLengthAndSourceType() {
        boot();
        MainActivity main = open(MainActivity.class);
        ListView list = carList(main);
        // Both routes are searched in the joined text because the order of the two rows is not
        // relied on.
        List<String> all = rows(list, 2);
        assertTrue(all.toString(), all.toString().contains("深圳南山到广州") && all.toString().contains("深圳南山回杭州"));
        // Switches the filter bar to its car options before the car-type, source-type and length
        // filters are used on the same list.
        click(main, R.id.show_car);
        click(main, R.id.car_model);
        pick(popup().getContentView().findViewById(R.id.gridView1), "厢式");
        assertTrue(rows(list, 1).get(0).contains("9.6米厢式"));
        click(main, R.id.car_model);
        pick(popup().getContentView().findViewById(R.id.gridView1), "不限");
        // Resetting the car type must bring both rows back, or the source-type check below would
        // run on an already narrowed list.
        rows(list, 2);
        click(main, R.id.car_type);
        pick(popup().getContentView().findViewById(R.id.gridView1), "回程车源");
        assertTrue(rows(list, 1).get(0).contains("回杭州"));
        click(main, R.id.car_length);
        pick(popup().getContentView().findViewById(R.id.gridView1), "9.6米");
        // The source-type and length choices together leave no row, so each new filter narrows the
        // list further instead of replacing the earlier one.
        rows(list, 0);
    }

    @Test
    public void rowOpensLoginFirstThenTheDriverOrCompanyDetail() {
        FreightApi server = boot();
        MainActivity main = open(MainActivity.class);
        ListView list = carList(main);
        List<String> all = rows(list, 2);
        // While logged out, tapping a row leads to the login screen rather than to a detail.
        tapRow(list, 0);
        next(main, LoginActivity.class);

        login(SHIPPER, PASSWORD);
        // Seeds a complaint by the logged-in user against car source s6001 with infoType 2, so the
        // driver detail opened later must show the complained state and refuse another complaint.
        server.table("complaints").add(new java.util.HashMap<>(java.util.Map.of("complainPerson", "u1001", "infoType", "2", "infoId", "s6001")));
        MainActivity again = open(MainActivity.class);
        ListView list2 = carList(again);
        rows(list2, 2);
        in.srain.cube.views.ptr.PtrFrameLayout refresh = (in.srain.cube.views.ptr.PtrFrameLayout) list2.getParent();
        // The pull-to-refresh parent must stop refreshing before any tap, so the rows tapped below
        // belong to the refreshed data.
        assertTrue("the list is refreshed from the server", Host.waitUntil(() -> !refresh.isRefreshing()));
        // The row order is not fixed, so the driver row is found from the first list's text: the
        // row mentioning Guangzhou opens the driver detail, and the other row opens the company
        // detail.
        int driverRow = all.get(0).contains("广州") ? 0 : 1;
        tapRow(list2, driverRow);
        DriverCarsourceDealActivity driver = next(again, DriverCarsourceDealActivity.class);
        assertEquals("粤B12345", text(driver, R.id.car_deal_carNo));
        assertEquals("厢式", text(driver, R.id.car_deal_carTypeName));
        assertEquals("深圳南山", text(driver, R.id.tv_backcar_start));
        assertEquals("李师傅", text(driver, R.id.car_deal_vipRealName));
        assertEquals("深圳市南山区科技园", text(driver, R.id.shipper_carNo));
        // The leading space is part of the label the detail shows once the seeded complaint is
        // matched.
        assertEquals(" 已投诉", text(driver, R.id.complain));
        click(driver, R.id.complain);
        seeToast("对不起,请不要重复投诉");
        // 1 - driverRow picks the other of the two rows: 0 gives 1 and 1 gives 0.
        tapRow(list2, 1 - driverRow);
        CompanyCarsourceDealActivity company = next(again, CompanyCarsourceDealActivity.class);
        assertEquals("浙A55555", text(company, R.id.car_deal_carNo));
        assertEquals("杭州", text(company, R.id.tv_backcar_end));
    }

    @Test
    public void platformCarsShowTheirCountAndADetail() {
        boot();
        login(SHIPPER, PASSWORD);
        PlatformCarActivity platform = fromHome(R.id.main_nearby_car, PlatformCarActivity.class);
        ListView list = platform.findViewById(R.id.platform_list);
        List<String> cars = rows(list, 4);
        // The count in the title must match the four rows loaded.
        assertEquals("平台车辆（4）", text(platform, R.id.title_name));
        assertTrue(cars.get(0), cars.get(0).contains("粤B12345"));
        tapRow(list, 0);
        PlatformCarDealActivity deal = next(platform, PlatformCarDealActivity.class);
        assertEquals("粤B12345", text(deal, R.id.car_deal_carNo));
        assertEquals("李师傅", text(deal, R.id.car_deal_vipRealName));
    }

    /**
     * Opens the driver car-source detail by its route text, as the login test does; callers log in
     * first so the tap does not stop at the login screen.
     */
    private DriverCarsourceDealActivity driverDetail() {
        MainActivity main = open(MainActivity.class);
        ListView list = carList(main);
        List<String> all = rows(list, 2);
        tapRow(list, all.get(0).contains("广州") ? 0 : 1);
        return next(main, DriverCarsourceDealActivity.class);
    }

    @Test
    public void favouritesOfBothKindsWithCountsFilterAndRemoval() {
        FreightApi server = boot();
        login(SHIPPER, PASSWORD);
        DriverCarsourceDealActivity car = driverDetail();
        click(car, R.id.drivercarsource_collect_layout);
        seeToast("收藏成功");
        // Favourites a goods source as well, so the favourites table ends with one record of each
        // kind.
        GoodsSourceActivity goods = GoodsTest.marketDetail("广州天河");
        click(goods, R.id.source_favorite);
        seeToast("收藏成功");
        assertEquals(2, server.table("favorites").size());

        FavoriteActivity favorites = open(FavoriteActivity.class);
        ListView goodsList = favorites.findViewById(R.id.goods_list);
        assertTrue(rows(goodsList, 1).get(0).contains("广州天河"));
        // Each tab label carries its own count, and one of each kind is expected after the two
        // favourites above.
        assertTrue(Host.waitUntil(() -> "货源（1）".equals(text(favorites, R.id.favorite_goods))
                && "车源（1）".equals(text(favorites, R.id.favorite_car))));
        click(favorites, R.id.goods_departure);
        // Filtering goods by a departure province that no favourited source leaves from empties
        // the goods list.
        pickRegion(popup().getContentView(), "浙江", "全部");
        rows(goodsList, 0);

        // The car detail is still open, so clicking collect again turns the favourite off and
        // leaves only the goods record.
        click(car, R.id.drivercarsource_collect_layout);
        seeToast("取消收藏成功");
        assertEquals(1, server.table("favorites").size());
    }

    @Test
    public void callButtonConfirmsThenDialsAndAnEmptyPhoneIsSaid() {
        boot();
        login(SHIPPER, PASSWORD);
        DriverCarsourceDealActivity car = driverDetail();
        click(car, R.id.car_deal_call);
        Dialog dialog = dialog();
        // The confirm dialog shows the number before any call intent is sent.
        assertEquals("13900000001", ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        tap(dialog.findViewById(R.id.dialog_confirm));
        Intent call = nextIntent(car);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13900000001", call.getDataString());

        // Takes the detail's own car source so that a second detail can be opened on the same data
        // but with no phone number.
        CarSource.Source noPhone = (CarSource.Source) car.getIntent().getBundleExtra("carSource").getSerializable("deal");
        Bundle bundle = new Bundle();
        bundle.putSerializable("deal", withoutPhone(noPhone));
        DriverCarsourceDealActivity silent = open(DriverCarsourceDealActivity.class, new Intent().putExtra("carSource", bundle));
        click(silent, R.id.car_deal_call);
        seeToast("联系方式为空");
    }

    /**
     * Round-trips the source through Gson JSON and blanks the phone by plain text replacement,
     * which gives a separate object; any other field holding the same digits would be blanked too.
     */
    private static CarSource.Source withoutPhone(CarSource.Source s) {
        return new com.google.gson.Gson().fromJson(new com.google.gson.Gson().toJson(s).replace("13900000001", ""), CarSource.Source.class);
    }
}
