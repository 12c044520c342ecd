/*
 * Robolectric tests of goods sources. They cover publishing, form refusals, the shipper's own list
 * with paging, route filters, edit, close and delete. They also cover the public market list with
 * its detail, favourites, complaints and sharing. The class holds shared helpers used by the other
 * test classes: rows, which waits for a list to show an exact row count, and marketDetail, which
 * opens a market detail by route. Tests boot the fake server, act through Steps, and check the
 * server's goods, favorites and complaints tables, with u1001 as the logged-in shipper.
 */
package com.meldaria.freight.shipper;

import static com.meldaria.freight.shipper.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.LinkedHashMap;
import java.util.Map;

import apphost.Host;
import com.meldaria.freight.shipper.view.ComplainLineTextView;
import freightserver.FreightApi;

/** Goods sources. */
@RunWith(RobolectricTestRunner.class)
public class GoodsTest {

    /** The rows a list shows (its footer left out), waiting for them to arrive. */
    static List<String> rows(ListView list, int expected) {
        // Polls until the list shows exactly the expected number of rows, so a list with too many
        // rows fails as well as one with too few. The failure message is built before the wait, so
        // it shows the rows as they were at the start.
        assertTrue("rows: " + rowsNow(list), Host.waitUntil(() -> rowsNow(list).size() == expected));
        // Lets two more seconds pass after the count matches and then reads again, so the returned
        // text comes from the rows as they are after that pause.
        Host.pass(2000);
        return rowsNow(list);
    }

    /**
     * Reads rows up to the count without footers and stops at the first position rowOrNull gives
     * no view for, so the result can be shorter than the adapter count.
     */
    static List<String> rowsNow(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount() - list.getFooterViewsCount(); i++) {
            View row = rowOrNull(list, i);
            if (row == null) {
                break;
            }
            // Each row is reduced to the text Host.screenOf gives for it, which callers then
            // search with contains.
            rows.add(Host.screenOf(row));
        }
        return rows;
    }

    private static GoodsActivity myGoods() {
        return fromHome(R.id.main_release_goods, GoodsActivity.class);
    }

    private IssueGoodsActivity newGoods() {
        GoodsActivity goods = myGoods();
        click(goods, R.id.goods_add);
        return next(goods, IssueGoodsActivity.class);
    }

    /**
     * The popup holds either a gridView1 grid or a goods_info grid, and the label is picked from
     * whichever one exists; the popup is waited for before its content is read.
     */
    private void choose(Activity a, int field, String label) {
        click(a, field);
        assertTrue(Host.waitUntil(() -> popup().isShowing()));
        View content = popup().getContentView();
        GridView grid = content.findViewById(R.id.gridView1);
        pick(grid != null ? grid : (GridView) content.findViewById(R.id.goods_info), label);
    }

    @Test
    public void publishTwoSourcesAndSeeThemInMyListAndTheMarket() {
        FreightApi server = boot();
        login(SHIPPER, PASSWORD);
        IssueGoodsActivity issue = newGoods();
        // The departure is already filled in before any input.
        assertEquals("广东-深圳-南山", text(issue, R.id.issueGoods_starting));
        assertFalse("a new source can't be deleted, re-published or closed", Host.screen(issue).matches(".*(删除|重新发布|关闭发布).*"));
        click(issue, R.id.issueGoods_arrive);
        pickRegion(popup().getContentView(), "浙江", "杭州", "西湖");
        choose(issue, R.id.issueGoods_type, "重货");
        choose(issue, R.id.issueGoods_name, "钢材");
        type(issue, R.id.issueGoods_weight, "20");
        type(issue, R.id.issueGoods_phone, "19912345678");
        type(issue, R.id.issueGoods_person, "王五");
        click(issue, R.id.issueGoods_send);
        seeToast("发布成功");

        IssueGoodsActivity second = newGoods();
        click(second, R.id.issueGoods_arrive);
        pickRegion(popup().getContentView(), "北京", "海淀", "全部");
        choose(second, R.id.issueGoods_type, "泡货");
        choose(second, R.id.issueGoods_name, "食品");
        type(second, R.id.issueGoods_weight, "30");
        type(second, R.id.issueGoods_price, "2000");
        // The second source also sets a price, so a unit must be picked from a popup grid; the
        // refusals test shows that a price without a unit is refused.
        click(second, R.id.issueGoods_price_unit_layout);
        assertTrue(Host.waitUntil(() -> popup().getContentView().findViewById(R.id.gridView1) != null && popup().isShowing()));
        pick(popup().getContentView().findViewById(R.id.gridView1), "车");
        click(second, R.id.issueGoods_send);
        seeToast("发布成功");

        List<Map<String, Object>> mine = records(server, "goods", "userId", "u1001");
        // Two seeded sources plus two new ones make four. In the list records returns, the second
        // publish sits at index 0 and the first at index 1.
        assertEquals(4, mine.size());
        assertEquals("广东-深圳-南山", mine.get(1).get("fromPlace"));
        assertEquals("浙江-杭州-西湖", mine.get(1).get("toPlace"));
        assertEquals("王五 19912345678", mine.get(1).get("linkMan") + " " + mine.get(1).get("linkPhone"));
        // For the second source, the number typed into the weight field is stored as volume.
        assertEquals("30", mine.get(0).get("volume"));

        GoodsActivity list = myGoods();
        assertEquals(4, rows(list.findViewById(R.id.goods_list), 4).size());
        MainActivity main = open(MainActivity.class);
        click(main, R.id.tabbar_find);
        ListView marketList = main.findViewById(R.id.goods_list);
        // The market shows four rows, with the last published source first.
        List<String> market = rows(marketList, 4);
        assertTrue(market.toString(), market.get(0).contains("北京-海淀"));
        click(main, R.id.goods_aim);
        // Filtering by destination with the whole-city choice keeps only the source going to that
        // city.
        pickRegion(popup().getContentView(), "浙江", "杭州", "全部");
        List<String> toHangzhou = rows(marketList, 1);
        assertTrue(toHangzhou.toString(), toHangzhou.get(0).contains("浙江-杭州-西湖"));
    }

    @Test
    public void formRefusalsNeedNoCall() {
        FreightApi server = boot();
        login(SHIPPER, PASSWORD);
        IssueGoodsActivity issue = newGoods();
        // Each send is refused for the next check in turn. The phone check falls between goods
        // type and goods name: a number starting 120 fails it, while a landline with an area code
        // passes.
        click(issue, R.id.issueGoods_send);
        seeToast("请选择目的地");
        click(issue, R.id.issueGoods_arrive);
        pickRegion(popup().getContentView(), "江苏", "南京", "玄武");
        click(issue, R.id.issueGoods_send);
        seeToast("请选择货物类型");
        choose(issue, R.id.issueGoods_type, "设备");
        type(issue, R.id.issueGoods_phone, "12012345678");
        click(issue, R.id.issueGoods_send);
        seeToast("请输入正确的联系方式");
        type(issue, R.id.issueGoods_phone, "0755-88886666");
        click(issue, R.id.issueGoods_send);
        seeToast("请选择货物名称");
        choose(issue, R.id.issueGoods_name, "家具");
        type(issue, R.id.issueGoods_price, "500");
        click(issue, R.id.issueGoods_send);
        seeToast("请选择价格单位");
        // Typing a zero weight is refused at once, without a send, and the field is cleared.
        type(issue, R.id.issueGoods_weight, "0");
        seeToast("请输入正确的重量");
        assertEquals("", text(issue, R.id.issueGoods_weight));
        // Only the two seeded sources remain, since no refused form reached the server.
        assertEquals(2, records(server, "goods", "userId", "u1001").size());
    }

    @Test
    public void myGoodsListShowsClosedOnesAndFiltersByRoute() {
        boot();
        login(SHIPPER, PASSWORD);
        GoodsActivity goods = myGoods();
        ListView list = goods.findViewById(R.id.goods_list);
        assertEquals(2, rows(list, 2).size());
        // Filtering the departure to the whole of one city keeps only the source leaving from it.
        click(goods, R.id.goods_departure);
        pickRegion(popup().getContentView(), "广东", "广州", "全部");
        List<String> filtered = rows(list, 1);
        assertTrue(filtered.toString(), filtered.get(0).contains("广州天河"));
    }

    @Test
    public void theFooterLoadsTheNextPageUntilAllAreLoaded() {
        FreightApi server = boot();
        // Ten copies of the shipper's first source, each with fresh ids, make twelve sources in
        // all.
        Map<String, Object> mine = record(server, "goods", "userId", "u1001");
        for (int i = 0; i < 10; i++) {
            Map<String, Object> copy = new LinkedHashMap<>(mine);
            copy.put("goodsSourceId", "g-more" + i);
            copy.put("publishInfoId", "p-more" + i);
            server.table("goods").add(copy);
        }
        login(SHIPPER, PASSWORD);
        GoodsActivity goods = myGoods();
        ListView list = goods.findViewById(R.id.goods_list);
        // Ten rows show first, and the last child is the footer offering to load more.
        rows(list, 10);
        assertEquals("点击加载更多", Host.screenOf(row(list, list.getCount() - 1)));
        // With the active network cleared, the footer's load is refused with a network toast.
        // Restoring the saved network info lets the next tap load the remaining two.
        ConnectivityManager cm = (ConnectivityManager) goods.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        org.robolectric.Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        tap(row(list, list.getCount() - 1).findViewById(R.id.footer_click));
        seeToast("网络异常，请检查网络!");
        org.robolectric.Shadows.shadowOf(cm).setActiveNetworkInfo(online);
        tap(row(list, list.getCount() - 1).findViewById(R.id.footer_click));
        rows(list, 12);
        // Once all twelve are shown, the footer reports that everything is loaded.
        assertEquals("已加载全部", Host.screenOf(row(list, list.getCount() - 1)));
    }

    @Test
    public void editCloseAndDeleteOneOfMyGoods() {
        FreightApi server = boot();
        login(SHIPPER, PASSWORD);
        GoodsActivity goods = myGoods();
        ListView list = goods.findViewById(R.id.goods_list);
        rows(list, 2);
        // Tapping one of the shipper's own rows opens the issue form in edit mode.
        tapRow(list, 0);
        IssueGoodsActivity edit = next(goods, IssueGoodsActivity.class);
        assertEquals("编辑货源", text(edit, R.id.issueGoods_title));
        type(edit, R.id.issueGoods_weight, "12");
        // Republishing saves the change onto the same first record instead of adding a new one.
        click(edit, R.id.issueGoods_afresh_send);
        seeToast("发布成功");
        assertEquals("12", records(server, "goods", "userId", "u1001").get(0).get("weight"));

        GoodsActivity again = myGoods();
        ListView list2 = again.findViewById(R.id.goods_list);
        rows(list2, 2);
        tapRow(list2, 0);
        IssueGoodsActivity close = next(again, IssueGoodsActivity.class);
        click(close, R.id.issueGoods_close_send);
        seeToast("关闭成功");
        // Closing sets the record's status to 4.
        assertEquals("4", records(server, "goods", "userId", "u1001").get(0).get("status"));

        // Deleting reuses the goods bundle that the close screen was started with.
        IssueGoodsActivity delete = open(IssueGoodsActivity.class, new Intent().putExtra("goods", close.getIntent().getBundleExtra("goods")));
        click(delete, R.id.issueGoods_delete);
        tap(dialog().findViewById(R.id.dialog_confirm));
        seeToast("删除成功");
        assertEquals(1, records(server, "goods", "userId", "u1001").size());
    }

    /**
     * Opens the market tab and waits for its two rows, then taps the first row whose text contains
     * the route. If no row matches, it fails with the rows in the message.
     */
    static GoodsSourceActivity marketDetail(String route) {
        MainActivity main = open(MainActivity.class);
        click(main, R.id.tabbar_find);
        ListView list = main.findViewById(R.id.goods_list);
        List<String> market = rows(list, 2);
        for (int i = 0; i < market.size(); i++) {
            if (market.get(i).contains(route)) {
                tapRow(list, i);
                return next(main, GoodsSourceActivity.class);
            }
        }
        throw new AssertionError(market.toString());
    }

    @Test
    public void marketListIsThePresetCityAndNarrowsByCarType() {
        boot();
        MainActivity main = open(MainActivity.class);
        click(main, R.id.tabbar_find);
        TextView tab = main.findViewById(R.id.tab_find_z);
        seen(tab);
        // The open tab's text colour is compared with the green colour resource.
        assertEquals("the open tab's label is green", main.getResources().getColor(R.color.green), tab.getCurrentTextColor());
        ListView list = main.findViewById(R.id.goods_list);
        List<String> market = rows(list, 2);
        assertTrue(market.toString(), market.get(0).contains("深圳南山到广州天河"));
        assertTrue(market.toString(), market.get(1).contains("深圳南山到南京玄武"));
        click(main, R.id.show_car);
        click(main, R.id.car_model);
        pick(popup().getContentView().findViewById(R.id.gridView1), "厢式");
        List<String> box = rows(list, 1);
        assertTrue(box.toString(), box.get(0).contains("南京玄武"));
        tapRow(list, 0);
        // While logged out, a market row opens the login screen.
        next(main, LoginActivity.class);
    }

    @Test
    public void detailShowsRouteWeightPriceContactAndCompany() {
        boot();
        login(SHIPPER, PASSWORD);
        GoodsSourceActivity detail = marketDetail("广州天河");
        assertEquals("深圳南山", text(detail, R.id.source_from));
        assertEquals("广州天河", text(detail, R.id.source_to));
        assertTrue(text(detail, R.id.source_weight).contains("20"));
        assertTrue(text(detail, R.id.source_price).contains("3000"));
        assertEquals("李四", text(detail, R.id.source_linkMan));
        assertEquals("广州恒通货运有限公司", text(detail, R.id.source_enterpriseName));
    }

    @Test
    public void favouriteThenUnfavouriteAGoodsSource() {
        FreightApi server = boot();
        login(SHIPPER, PASSWORD);
        GoodsSourceActivity detail = marketDetail("广州天河");
        click(detail, R.id.source_favorite);
        seeToast("收藏成功");
        assertEquals(1, server.table("favorites").size());
        MainActivity main = open(MainActivity.class);
        click(main, R.id.tabbar_my);
        // The my tab's favourite count updates to show the new favourite.
        assertTrue(Host.waitUntil(() -> "1".equals(text(main, R.id.tv_goods_collect))));
        // The detail is still open, so clicking again removes the favourite and empties the table.
        click(detail, R.id.source_favorite);
        seeToast("取消收藏成功");
        assertTrue(server.table("favorites").isEmpty());
    }

    @Test
    public void complaintIsStoredAndASecondIsRefused() {
        FreightApi server = boot();
        login(SHIPPER, PASSWORD);
        GoodsSourceActivity detail = marketDetail("广州天河");
        click(detail, R.id.complain);
        ComplainActivity complain = next(detail, ComplainActivity.class);
        ComplainLineTextView items = complain.findViewById(R.id.complain_layout);
        // Ticks the second complaint item, which is stored as item 02.
        tap(items.getChildAt(1).findViewById(R.id.option_name));
        type(complain, R.id.complain_info, "电话一直打不通");
        click(complain, R.id.complain_ok);
        seeToast("投诉成功");
        assertEquals(1, server.table("complaints").size());
        assertEquals("02", server.table("complaints").get(0).get("complainItem"));
        // Hands result code 200 back to the detail by hand, after which it shows its complained
        // state and refuses a repeat.
        org.robolectric.Shadows.shadowOf(detail).receiveResult(
                org.robolectric.Shadows.shadowOf(detail).getNextStartedActivityForResult().intent, 200, null);
        assertEquals(" 已投诉", text(detail, R.id.complain));
        click(detail, R.id.complain);
        seeToast("对不起,请不要重复投诉");

        // Opening the complaint screen directly for g5001 with info type 1 is also refused as a
        // repeat. No record is added, so this refusal does not depend on the detail screen's
        // state.
        ComplainActivity direct = open(ComplainActivity.class, new Intent().putExtra("infoId", "g5001").putExtra("infoType", "1"));
        type(direct, R.id.complain_info, "再次投诉");
        click(direct, R.id.complain_ok);
        seeToast("对不起,请不要重复投诉");
        assertEquals(1, server.table("complaints").size());
    }

    @Test
    public void shareHandsTheSourceTextToTheShareIntent() {
        boot();
        login(SHIPPER, PASSWORD);
        GoodsSourceActivity detail = marketDetail("广州天河");
        click(detail, R.id.source_share);
        // Choosing this target ends in a chooser that wraps an ACTION_SEND intent, whose text must
        // carry the route.
        tap(popup().getContentView().findViewById(R.id.share_wechat));
        Intent chooser = nextIntent(detail);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT).contains("深圳南山"));
        assertFalse(share.getStringExtra(Intent.EXTRA_TEXT).isEmpty());
    }
}
