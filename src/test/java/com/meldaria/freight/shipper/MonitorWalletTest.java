/*
 * Drives the shipper's vehicle-monitoring list, the add-monitor screen, the wallet, recharge and
 * income records through Robolectric against the FreightApi server that boot() returns, checking
 * both the screens and the server's tables. Each test boots, logs in as SHIPPER, opens an activity
 * directly and then waits on list rows or dialogs, since rows and balances appear only after the
 * server answers. The balance figures fit together: the seeded user shows 150.00, one successful
 * locate leaves 149.00, and a recharge that is not paid leaves 150.00.
 */
package com.meldaria.freight.shipper;

import static com.meldaria.freight.shipper.GoodsTest.rows;
import static com.meldaria.freight.shipper.GoodsTest.rowsNow;
import static com.meldaria.freight.shipper.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import apphost.Host;
import freightserver.FreightApi;

/** Vehicle monitoring and the wallet. */
@RunWith(RobolectricTestRunner.class)
public class MonitorWalletTest {

    /**
     * Waits until some row of the monitor list contains the given text, failing with the current
     * rows as the message otherwise; calling it with two different labels, as the locate test
     * does, makes sure both kinds of row are drawn before any tap.
     */
    private static ListView monitors(CarMonitorActivity monitor, String text) {
        ListView list = monitor.findViewById(R.id.monitor_list);
        assertTrue(rowsNow(list).toString(), Host.waitUntil(() -> rowsNow(list).toString().contains(text)));
        return list;
    }

    @Test
    public void locatingACarUpdatesItsPositionAndChargesTheBalance() {
        FreightApi server = boot();
        login(SHIPPER, PASSWORD);
        CarMonitorActivity monitor = open(CarMonitorActivity.class);
        monitors(monitor, "开始定位");
        ListView list = monitors(monitor, "开通定位服务");
        // After this first tap the test only expects the row to read 开始定位; the success dialog
        // checked below comes from the second car's tap.
        tap(rowShowing(list, "粤B88888").findViewById(R.id.monitor_orientation_info));
        assertTrue(Host.waitUntil(() -> Host.screenOf(rowShowing(list, "粤B88888")).contains("开始定位")));
        tap(rowShowing(list, "粤B66666").findViewById(R.id.monitor_orientation_info));
        assertTrue(Host.waitUntil(() -> Host.screenOf(rowShowing(list, "粤B66666")).contains("深圳市福田区")));
        Dialog done = dialog();
        assertEquals("定位成功：深圳市福田区 | 确定", Host.screenOf(done.getWindow().getDecorView()));
        tap(done.findViewById(R.id.dialog_ok));
        assertFalse(done.isShowing());
        // One locate costs 1.00: the seeded 150.00, as walletShowsTheBalance shows, drops to
        // 149.00 in the users table.
        assertEquals("149.00", record(server, "users", "userId", "u1001").get("money"));
    }

    @Test
    public void lowBalanceLeadsToRechargeAndDeletingRemovesTheCar() {
        FreightApi server = boot();
        // Setting the balance to 0.50 in the server's users record before login makes the locate
        // fail, so the 余额不足 dialog appears instead of a position.
        record(server, "users", "userId", "u1001").put("money", "0.50");
        login(SHIPPER, PASSWORD);
        CarMonitorActivity monitor = open(CarMonitorActivity.class);
        ListView list = monitors(monitor, "开始定位");
        tap(rowShowing(list, "粤B66666").findViewById(R.id.monitor_orientation_info));
        assertTrue(Host.waitUntil(() -> dialog().isShowing() && dialog().findViewById(R.id.dialog_message) != null
                && ((TextView) dialog().findViewById(R.id.dialog_message)).getText().toString().contains("余额不足")));
        // Confirming the low-balance dialog must lead to PayActivity.
        tap(dialog().findViewById(R.id.dialog_confirm));
        next(monitor, PayActivity.class);

        tap(rowShowing(list, "粤B88888").findViewById(R.id.monitor_delete));
        Dialog confirm = dialog();
        assertEquals("您确定要删除吗?", ((TextView) confirm.findViewById(R.id.dialog_message)).getText().toString());
        tap(confirm.findViewById(R.id.dialog_confirm));
        // One row left in the list and one record left in the monitors table show the seed holds
        // two monitored cars.
        assertTrue(Host.waitUntil(() -> rowsNow(list).size() == 1));
        assertEquals(1, server.table("monitors").size());
    }

    @Test
    public void addTwoCarsToMonitoring() {
        FreightApi server = boot();
        login(SHIPPER, PASSWORD);
        CarAddMonitorActivity add = open(CarAddMonitorActivity.class);
        ListView list = add.findViewById(R.id.car_list);
        rows(list, 2);
        click(add, R.id.add_ok);
        // Confirming with nothing selected only gives a toast.
        seeToast("请选择你要监控的车辆!");
        tap(rowShowing(list, "粤B77777").findViewById(R.id.monitor_layout));
        tap(rowShowing(list, "粤B99999").findViewById(R.id.monitor_layout));
        // Lets the two selection taps take effect before the confirm click.
        Host.pass(50);
        click(add, R.id.add_ok);
        seeToast("监控成功");
        // Two seeded monitors plus the two selected cars give 4 records, and the monitor list
        // shows the same 4 once the new plate appears.
        assertEquals(4, server.table("monitors").size());
        CarMonitorActivity monitor = open(CarMonitorActivity.class);
        ListView all = monitors(monitor, "粤B99999");
        assertEquals(4, rowsNow(all).size());
    }

    @Test
    public void walletShowsTheBalance() {
        boot();
        login(SHIPPER, PASSWORD);
        MainActivity main = open(MainActivity.class);
        click(main, R.id.tabbar_my);
        click(main, R.id.my_moey);
        MoeyActivity wallet = next(main, MoeyActivity.class);
        // The label is the stored balance with two decimals and 元; waitUntil covers the server
        // round trip.
        assertTrue(Host.waitUntil(() -> "150.00元".equals(text(wallet, R.id.moey_number))));
    }

    @Test
    public void rechargeIsAnsweredUnpaidAndTheBalanceStays() {
        FreightApi server = boot();
        login(SHIPPER, PASSWORD);
        MoeyActivity wallet = open(MoeyActivity.class);
        assertTrue(Host.waitUntil(() -> "150.00元".equals(text(wallet, R.id.moey_number))));
        click(wallet, R.id.moey_recharge);
        PayActivity pay = next(wallet, PayActivity.class);
        // An empty amount is rejected by toast before any payment starts.
        click(pay, R.id.pay_confirm);
        seeToast("请输入充值金额");
        type(pay, R.id.pay_num, "100");
        click(pay, R.id.pay_confirm);
        // With 100 entered the payment comes back unfinished, the pay screen closes and the users
        // record still holds 150.00.
        seeToast("支付未完成");
        assertTrue(pay.isFinishing());
        assertEquals("150.00", record(server, "users", "userId", "u1001").get("money"));
    }

    @Test
    public void incomeRecordsTotalAndADetail() {
        boot();
        login(SHIPPER, PASSWORD);
        // The title extra picks the record kind: 1 lists income totalling 220.00, 2 lists spending
        // totalling 70.00, each total shown in income_money.
        IncomeActivity income = open(IncomeActivity.class, new Intent().putExtra("title", "1"));
        ListView list = income.findViewById(R.id.income_list);
        List<String> rows = rows(list, 2);
        assertEquals("220.00元", text(income, R.id.income_money));
        tapRow(list, 0);
        IncomeDetailsActivity detail = next(income, IncomeDetailsActivity.class);
        // The way shown depends on which record is first, so the expectation is derived from the
        // first row's text: a registration bonus is a system gift, anything else an Alipay
        // payment.
        assertEquals(rows.get(0).contains("注册赠送") ? "系统赠送" : "支付宝", text(detail, R.id.income_detail_way));
        assertEquals("成功", text(detail, R.id.income_detail_state));

        IncomeActivity spending = open(IncomeActivity.class, new Intent().putExtra("title", "2"));
        assertEquals(1, rows(spending.findViewById(R.id.income_list), 1).size());
        assertEquals("70.00元", text(spending, R.id.income_money));
    }
}
