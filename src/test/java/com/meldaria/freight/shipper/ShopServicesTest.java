/*
 * Exercises the points shop, the web page screen, the services grid, feedback and app sharing
 * through Robolectric, checking screens, toasts, outgoing intents and the server's tables. Shop
 * tests read each gift's state from the drawable its exchange button was built from and check the
 * points arithmetic in the users and gifts records. Web pages go through web(), which opens
 * WebInfoActivity with a url and waits for either a load or the 访问失败 toast. Tests that call only
 * Host.server() instead of boot() then see no location fix or no login.
 */
package com.meldaria.freight.shipper;

import static com.meldaria.freight.shipper.GoodsTest.rows;
import static com.meldaria.freight.shipper.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import apphost.Host;
import com.meldaria.freight.shipper.service.LocationApplication;
import com.meldaria.freight.shipper.utlis.BaseDataUtils;
import freightserver.FreightApi;

/** The points shop, services, web pages, feedback, recommending the app. */
@RunWith(RobolectricTestRunner.class)
public class ShopServicesTest {

    /**
     * Returns the drawable resource id the row's exchange button background was created from, via
     * the Robolectric shadow, so gift states are compared as resource ids.
     */
    private static int button(View row) {
        return shadowOf(row.findViewById(R.id.exchange_btn).getBackground()).getCreatedFromResId();
    }

    @Test
    public void virtualGiftIsExchangedAndMarked() {
        FreightApi server = boot();
        login(SHIPPER, PASSWORD);
        IntegralShopActivity shop = open(IntegralShopActivity.class);
        ListView gifts = shop.findViewById(R.id.goods_list);
        rows(gifts, 4);
        assertEquals("500积分", text(shop, R.id.shop_sorcenum));
        // With 500 points, one gift shows the out-of-stock button and another the
        // not-enough-points button.
        assertEquals(R.drawable.btn_understock, button(rowShowing(gifts, "车载充电器")));
        assertEquals(R.drawable.btn_lack_of_integral, button(rowShowing(gifts, "行车记录仪")));
        tap(rowShowing(gifts, "话费").findViewById(R.id.exchange_btn));
        seeToast("兑换成功");
        // The phone credit costs 100 points, so 500 becomes 400, gift1's stock reads 19, and the
        // button switches to the exchanged drawable once the list refreshes.
        assertEquals("400", record(server, "users", "userId", "u1001").get("score"));
        assertEquals("19", record(server, "gifts", "id", "gift1").get("surplusNum"));
        assertTrue(Host.waitUntil(() -> button(rowShowing(gifts, "话费")) == R.drawable.btn_change_in_the));
    }

    @Test
    public void physicalGiftAsksForTheDeliveryAddress() {
        FreightApi server = boot();
        login(SHIPPER, PASSWORD);
        IntegralShopActivity shop = open(IntegralShopActivity.class);
        ListView gifts = shop.findViewById(R.id.goods_list);
        rows(gifts, 4);
        tap(rowShowing(gifts, "保温杯").findViewById(R.id.exchange_btn));
        DeliveryInforActivity delivery = next(shop, DeliveryInforActivity.class);
        // Each empty field is rejected in form order, receiver, phone, zip code, address, so every
        // click after filling one field reveals the next toast.
        click(delivery, R.id.sure_exchange);
        seeToast("收货人不能为空");
        type(delivery, R.id.delivery_persion, "张三");
        click(delivery, R.id.sure_exchange);
        seeToast("联系电话不能为空");
        type(delivery, R.id.delivery_phone, "13800000001");
        click(delivery, R.id.sure_exchange);
        seeToast("邮编不能为空");
        type(delivery, R.id.delivery_Zipcode, "518000");
        click(delivery, R.id.sure_exchange);
        seeToast("收货地址不能为空");
        type(delivery, R.id.delivery_address, "深圳市南山区科技园");
        click(delivery, R.id.sure_exchange);
        seeToast("兑换成功");
        Map<String, Object> rec = record(server, "exchangeRecs", "giftId", "gift2");
        assertEquals("518000", rec.get("zipCode"));
        // The physical gift costs 300 points, 500 down to 200, and its exchange record keeps the
        // entered zip code.
        assertEquals("200", record(server, "users", "userId", "u1001").get("score"));
    }

    @Test
    public void pointsHistoryAndExchangeRecordsShowTheExchange() {
        FreightApi server = boot();
        login(SHIPPER, PASSWORD);
        IntegralShopActivity shop = open(IntegralShopActivity.class);
        ListView gifts = shop.findViewById(R.id.goods_list);
        rows(gifts, 4);
        tap(rowShowing(gifts, "话费").findViewById(R.id.exchange_btn));
        seeToast("兑换成功");
        click(shop, R.id.shop_srocedetail);
        IntegralSubsidiaryActivity history = next(shop, IntegralSubsidiaryActivity.class);
        List<String> recs = rows(history.findViewById(R.id.sub_sorcelist), 3);
        // The exchange shows up as the first of three point entries, with the 100-point debit.
        assertTrue(recs.toString(), recs.get(0).contains("兑换10元话费充值卡") && recs.get(0).contains("-100"));
        click(shop, R.id.exchange_record);
        ForRecordActivity records = next(shop, ForRecordActivity.class);
        assertTrue(rows(records.findViewById(R.id.recordlist), 1).get(0).contains("10元话费充值卡"));
    }

    private WebView web(String url) {
        WebInfoActivity page = open(WebInfoActivity.class, new Intent().putExtra("url", url).putExtra("title", "t"));
        WebView view = page.findViewById(R.id.web_info_web);
        // The wait's result is not asserted; callers check the loaded URL or the toast themselves.
        Host.waitUntil(() -> shadowOf(view).getLastLoadedUrl() != null || "访问失败".equals(Host.toast()));
        return view;
    }

    @Test
    public void rulesAndAboutPagesAreProbedAndLoaded() {
        boot();
        String rules = "http://203.0.113.10:80/userScoreRec/viewGetScoreWay.do?source=android";
        // The rules page must end up loaded with exactly the URL that was passed in.
        assertEquals(rules, shadowOf(web(rules)).getLastLoadedUrl());
        SettingActivity settings = open(SettingActivity.class);
        click(settings, R.id.Aboutus);
        Intent about = nextIntent(settings);
        String url = about.getStringExtra("url");
        // Only the path end of the About URL is fixed here; the same URL must then load.
        assertTrue(url, url.endsWith("/page/jsp/about_us.jsp"));
        assertEquals(url, shadowOf(web(url)).getLastLoadedUrl());
        // Clearing recorded toasts first makes sure 访问失败 comes from the unknown page, not from an
        // earlier screen.
        ShadowToast.reset();
        web("http://www.freight-app.example/freight-shipper/page/jsp/none.jsp");
        seeToast("访问失败");
    }

    @Test
    public void servicesOpenTheirPagesAndPoiTilesNeedAFix() {
        // Without boot() there is no location fix, so a POI tile like 附近银行 only toasts, while 违章查询
        // opens its page anyway.
        Host.server();
        ServiceActivity services = open(ServiceActivity.class);
        GridView tiles = services.findViewById(R.id.service_list);
        pick(tiles, "附近银行");
        assertEquals("亲，抱歉，未能获取到您的位置，请确保打开定位功能，稍后再试!", Host.toast());
        pick(tiles, "违章查询");
        Intent violation = nextIntent(services);
        assertTrue(violation.getStringExtra("url").contains("/base/service/queryViolation.do"));

        boot();
        // After boot() the application reports a fix, and the bank URL then carries the type name
        // and the fix's latitude.
        assertTrue(((LocationApplication) Host.app()).isLacation);
        ServiceActivity located = fromHome(R.id.main_monitor_car, ServiceActivity.class);
        pick(located.findViewById(R.id.service_list), "附近银行");
        String bank = nextIntent(located).getStringExtra("url");
        assertTrue(bank, bank.contains("typeName=银行") && bank.contains("latitude=22.540503"));
        assertEquals(bank, shadowOf(web(bank)).getLastLoadedUrl());
    }

    @Test
    public void certificateVerificationNeedsLoginThenOpensItsPage() {
        boot();
        MainActivity main = open(MainActivity.class);
        // Without a login the verify entry routes to LoginActivity; after login its URL carries
        // the user id and account name.
        click(main, R.id.main_papers_verify);
        next(main, LoginActivity.class);
        login(SHIPPER, PASSWORD);
        MainActivity again = open(MainActivity.class);
        click(again, R.id.main_papers_verify);
        String url = nextIntent(again).getStringExtra("url");
        assertTrue(url, url.endsWith("/base/service/toIdCard.do?userId=u1001&accountName=13800000001"));
        assertEquals(url, shadowOf(web(url)).getLastLoadedUrl());
    }

    @Test
    public void feedbackIsStored() {
        FreightApi server = boot();
        login(SHIPPER, PASSWORD);
        FeedBackActivity feedback = open(FeedBackActivity.class);
        click(feedback, R.id.feedback_save);
        seeToast("请输入您的建议");
        // A blank opinion stores nothing.
        assertTrue(server.table("feedbacks").isEmpty());
        type(feedback, R.id.idea, "希望增加冷链车型");
        click(feedback, R.id.feedback_save);
        seeToast("提交成功");
        assertEquals("希望增加冷链车型", server.table("feedbacks").get(0).get("opinion"));
        // The stored feedback also carries the logged-in user's real name.
        assertEquals("张三", server.table("feedbacks").get(0).get("userRealName"));
    }

    @Test
    public void recommendTheAppBySmsAndShare() {
        Host.server();
        ShareActivity share = open(ShareActivity.class);
        // The SMS button targets an empty smsto: address with a body holding the app link; the
        // share button wraps a send intent with the same text in a chooser, and isLogin stays
        // false since only Host.server() ran.
        click(share, R.id.share_note);
        Intent sms = nextIntent(share);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").contains("http://www.freight-shipper.example"));
        click(share, R.id.share_qq);
        Intent chooser = nextIntent(share);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(sms.getStringExtra("sms_body"), send.getStringExtra(Intent.EXTRA_TEXT));
        assertFalse(BaseDataUtils.isLogin(share));
    }
}
