/*
 * Robolectric tests of the shipper's fleet: listing, adding, editing, deleting and texting their
 * own cars, and publishing, republishing, closing and deleting local and backhaul car sources.
 * Tests boot the fake server, log in, drive the screens with Steps, and check what was stored by
 * reading the server's cars and carSources tables. ownerId or userId u1001 marks the logged-in
 * shipper's records. Helpers wrap the multi-step inputs: grid popups, the plate keyboard, the date
 * popup, and the car chooser, whose result is handed back to the publishing screen by hand.
 */
package com.meldaria.freight.shipper;

import static com.meldaria.freight.shipper.GoodsTest.rows;
import static com.meldaria.freight.shipper.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import apphost.Host;
import com.meldaria.freight.shipper.vo.BackCars;
import freightserver.FreightApi;

/** The fleet and car-source publishing. */
@RunWith(RobolectricTestRunner.class)
public class FleetTest {

    /**
     * Keeps only the logged-in shipper's car sources by filtering in place, so the list passed in
     * is itself changed and then returned.
     */
    private static List<Map<String, Object>> mine(List<Map<String, Object>> sources) {
        sources.removeIf(cs -> !"u1001".equals(cs.get("userId")));
        return sources;
    }

    /**
     * Each grid field opens a popup; the grid inside it is found by gridView1 and the label is
     * picked from it.
     */
    private static void gridPick(Activity a, int field, String label) {
        click(a, field);
        GridView grid = popup().getContentView().findViewById(R.id.gridView1);
        pick(grid, label);
    }

    /**
     * Fills every field the save checks, in form order. The province prefix is picked first, which
     * is why a typed plate C22222 is stored with that prefix in front.
     */
    private void fillCar(AddCarActivity add, String plate, String driver, String phone) {
        gridPick(add, R.id.carnum_select, "粤");
        gridPick(add, R.id.login_rl1, "厢式");
        gridPick(add, R.id.login_rl2, "9.6米");
        typePlate(add, plate);
        type(add, R.id.car_weigh, "15");
        type(add, R.id.car_person, driver);
        type(add, R.id.car_phone, phone);
    }

    /** Touches the plate field and types on the plate keyboard it brings up, a key press each. */
    private static void typePlate(AddCarActivity add, String plate) {
        EditText field = add.findViewById(R.id.editText1);
        // Focus is given to the field and also recorded on the Robolectric shadow as the
        // activity's current focus, before the touch is sent.
        field.requestFocus();
        shadowOf(add).setCurrentFocus(field);
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        KeyboardView keys = add.findViewById(R.id.keyboard_view);
        assertTrue(keys.isShown());
        for (char c : plate.toCharArray()) {
            // Finds the key whose first code equals the character; get() throws when no key
            // matches, which fails the test.
            Keyboard.Key key = keys.getKeyboard().getKeys().stream().filter(k -> k.codes[0] == c).findFirst().get();
            // Touches land on the key's centre, offset by the view padding because key positions
            // are relative to the content area. For example, a key at x 10 with width 40 and left
            // padding 4 gives x = 4 + 10 + 20 = 34.
            float x = keys.getPaddingLeft() + key.x + key.width / 2f;
            float y = keys.getPaddingTop() + key.y + key.height / 2f;
            long down = SystemClock.uptimeMillis();
            keys.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
            // Time passes between down and up so each pair acts as one press, and the up event
            // keeps the down time as its start.
            Host.pass(50);
            keys.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
            Host.pass(50);
        }
        // Each press adds one character, so the field must end up equal to the whole plate.
        assertEquals(plate, field.getText().toString());
    }

    @Test
    public void fleetShowsMyCarsWithTheirPositions() {
        boot();
        login(SHIPPER, PASSWORD);
        MainActivity main = open(MainActivity.class);
        click(main, R.id.main_car_team);
        ShowCarActivity show = next(main, ShowCarActivity.class);
        // The fleet is expected to list the four seeded cars.
        List<String> cars = rows(show.findViewById(R.id.show_car_list), 4);
        assertTrue(cars.toString(), cars.toString().contains("粤B66666") && cars.toString().contains("深圳市福田区"));
    }

    @Test
    public void addTwoCarsThenEditOne() {
        FreightApi server = boot();
        login(SHIPPER, PASSWORD);
        ShowCarActivity show = fromHome(R.id.main_car_team, ShowCarActivity.class);
        rows(show.findViewById(R.id.show_car_list), 4);
        // Adds the cars one after another, going back through the list screen's add button each
        // time.
        for (String plate : new String[]{"C11111", "C22222"}) {
            click(show, R.id.show_car_image);
            AddCarActivity add = next(show, AddCarActivity.class);
            fillCar(add, plate, "郑师傅", "13711112222");
            click(add, R.id.car_save);
            seeToast("登记成功");
        }
        // Four seeded cars plus two new ones make six, and index 5 is the last one added. Its
        // plate has the chosen province prefix, and its car type is stored as code 03.
        assertEquals(6, records(server, "cars", "ownerId", "u1001").size());
        assertEquals("粤C22222", records(server, "cars", "ownerId", "u1001").get(5).get("carNo"));
        assertEquals("03", records(server, "cars", "ownerId", "u1001").get(5).get("carTypeCode"));

        ShowCarActivity again = fromHome(R.id.main_car_team, ShowCarActivity.class);
        ListView list = again.findViewById(R.id.show_car_list);
        List<String> cars = rows(list, 6);
        // The row is located by its plate text rather than by assuming where in the list the new
        // car sits.
        int row = cars.indexOf(cars.stream().filter(c -> c.contains("粤C22222")).findFirst().get());
        // Tapping the row's inner layout opens the form in edit mode, as the title check confirms.
        tap(row(list, row).findViewById(R.id.show_car_rel));
        AddCarActivity edit = next(again, AddCarActivity.class);
        assertEquals("编辑车辆", text(edit, R.id.title));
        type(edit, R.id.car_person, "钱师傅");
        click(edit, R.id.car_save);
        seeToast("修改成功");
        assertEquals("钱师傅", records(server, "cars", "ownerId", "u1001").get(5).get("driver"));
        // Editing changes the record in place, so the count stays at six.
        assertEquals(6, records(server, "cars", "ownerId", "u1001").size());
    }

    @Test
    public void carFormRefusals() {
        FreightApi server = boot();
        login(SHIPPER, PASSWORD);
        ShowCarActivity show = fromHome(R.id.main_car_team, ShowCarActivity.class);
        click(show, R.id.show_car_image);
        AddCarActivity add = next(show, AddCarActivity.class);
        // Each save below is refused for the first field that is still missing or invalid; filling
        // that field moves the refusal on to the next one.
        click(add, R.id.car_save);
        seeToast("车型不能为空");
        gridPick(add, R.id.login_rl1, "厢式");
        gridPick(add, R.id.login_rl2, "9.6米");
        click(add, R.id.car_save);
        seeToast("车牌号不能为空");
        typePlate(add, "D33333");
        // A lone dot is not a weight. 1000 is above the 999.9 limit, and that refusal comes in an
        // alert dialog instead of a toast.
        type(add, R.id.car_weigh, ".");
        click(add, R.id.car_save);
        seeToast("请输入正确的载重");
        type(add, R.id.car_weigh, "1000");
        click(add, R.id.car_save);
        assertEquals("载重最大为999.9吨", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        type(add, R.id.car_weigh, "20");
        click(add, R.id.car_save);
        seeToast("请输入随车司机");
        type(add, R.id.car_person, "冯师傅");
        // Seven digits are too short for a mobile number.
        type(add, R.id.car_phone, "1371111");
        click(add, R.id.car_save);
        seeToast("请输入正确的手机号码");
        // No refused save reached the server, so the owner still has its four cars.
        assertEquals(4, records(server, "cars", "ownerId", "u1001").size());
    }

    @Test
    public void deleteACar() {
        FreightApi server = boot();
        login(SHIPPER, PASSWORD);
        ShowCarActivity show = fromHome(R.id.main_car_team, ShowCarActivity.class);
        ListView list = show.findViewById(R.id.show_car_list);
        rows(list, 4);
        tap(row(list, 0).findViewById(R.id.show_car_rel));
        AddCarActivity edit = next(show, AddCarActivity.class);
        click(edit, R.id.car_delete);
        // Delete must be confirmed in the dialog before the server removes the car, leaving three.
        tap(dialog().findViewById(R.id.dialog_confirm));
        seeToast("删除成功");
        assertEquals(3, records(server, "cars", "ownerId", "u1001").size());
    }

    @Test
    public void textTheTickedDrivers() {
        boot();
        login(SHIPPER, PASSWORD);
        ShowCarActivity show = fromHome(R.id.main_car_team, ShowCarActivity.class);
        click(show, R.id.show_car_send);
        ShowSelectCarActivity select = next(show, ShowSelectCarActivity.class);
        ListView list = select.findViewById(R.id.show_car_list);
        rows(list, 4);
        // Sending with no driver ticked is refused first.
        click(select, R.id.show_car_send);
        seeToast("请选择收件人");
        // Tapping a row's inner layout ticks that driver.
        ViewGroup first = (ViewGroup) row(list, 0);
        tap(first.findViewById(R.id.show_car_rel));
        ViewGroup second = (ViewGroup) row(list, 1);
        tap(second.findViewById(R.id.show_car_rel));
        click(select, R.id.show_car_send);
        Intent sms = nextIntent(select);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The phones of the two ticked drivers are joined with a semicolon into one smsto:
        // address.
        assertEquals("smsto:13700000001;13700000002", sms.getDataString());
    }

    /**
     * Picks the second car in the chooser. The chooser's result code and intent are then delivered
     * to the publishing screen by hand, because Robolectric does not deliver activity results by
     * itself.
     */
    private void chooseCar(Activity publish) {
        click(publish, R.id.backcar_no);
        SelectCarNumActivity select = next(publish, SelectCarNumActivity.class);
        ListView cars = select.findViewById(R.id.selectcar_listView);
        rows(cars, 4);
        tap(row(cars, 1).findViewById(R.id.backcar_mainrel));
        shadowOf(publish).receiveResult(shadowOf(publish).getNextStartedActivityForResult().intent,
                shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
    }

    @Test
    public void withNoCarToPublishTheChoiceOpensTheCarForm() {
        FreightApi server = boot();
        // Removing all of the shipper's cars before login leaves the chooser nothing to list.
        server.table("cars").removeIf(c -> "u1001".equals(c.get("ownerId")));
        login(SHIPPER, PASSWORD);
        OptionsActivity options = open(OptionsActivity.class);
        click(options, R.id.options_add);
        PublishOptionsActivity publish = next(options, PublishOptionsActivity.class);
        click(publish, R.id.backcar_no);
        SelectCarNumActivity select = next(publish, SelectCarNumActivity.class);
        // Waits until the latest dialog has a message view, so the checks below read the dialog
        // shown for the empty chooser.
        assertTrue(Host.waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message) != null));
        assertEquals("亲，抱歉，\n您没有可供发布的车辆", Host.screenOf(dialog().findViewById(R.id.dialog_message)));
        tap(dialog().findViewById(R.id.dialog_confirm));
        // Confirming leads to the car form, started with addState set to selectcar.
        assertEquals("selectcar", next(select, AddCarActivity.class).getIntent().getStringExtra("addState"));
    }

    @Test
    public void publishALocalCarSource() {
        FreightApi server = boot();
        login(SHIPPER, PASSWORD);
        OptionsActivity options = open(OptionsActivity.class);
        // One local source exists already, so publishing makes two.
        rows(options.findViewById(R.id.options_listView), 1);
        click(options, R.id.options_add);
        PublishOptionsActivity publish = next(options, PublishOptionsActivity.class);
        click(publish, R.id.backcar_start);
        pickRegion(popup().getContentView(), "广东", "深圳", "南山");
        click(publish, R.id.backcar_end);
        pickRegion(popup().getContentView(), "广东", "广州", "天河");
        chooseCar(publish);
        assertEquals("粤B77777", text(publish, R.id.tv_backcar_no));
        click(publish, R.id.backcar_button1);
        // A successful publish finishes the screen, and that is what the test waits for instead of
        // a toast.
        assertTrue(Host.waitUntil(publish::isFinishing));
        List<Map<String, Object>> local = mine(records(server, "carSources", "sourceType", "01"));
        assertEquals(2, local.size());
        // The new source comes first among the shipper's local sources (sourceType 01) and carries
        // c4002, the car id expected for the car picked in the chooser.
        assertEquals("c4002", local.get(0).get("carId"));
        OptionsActivity again = open(OptionsActivity.class);
        // The reopened options list shows both sources.
        assertEquals(2, rows(again.findViewById(R.id.options_listView), 2).size());
    }

    @Test
    public void publishABackhaulCarWithAFutureReturnDate() {
        FreightApi server = boot();
        login(SHIPPER, PASSWORD);
        BackhaulActivity back = open(BackhaulActivity.class);
        click(back, R.id.backhaul_add);
        PublishBackCarActivity publish = next(back, PublishBackCarActivity.class);
        click(publish, R.id.backcar_start);
        pickRegion(popup().getContentView(), "广东", "深圳", "南山");
        click(publish, R.id.backcar_end);
        pickRegion(popup().getContentView(), "浙江", "杭州", "全部");
        chooseCar(publish);
        Calendar day = Calendar.getInstance();
        // Two days back is refused; adding five days afterwards gives a date three days ahead,
        // which is accepted.
        day.add(Calendar.DAY_OF_MONTH, -2);
        pickDate(publish, day);
        click(publish, R.id.backcar_button1);
        seeToast("回程时间应在当前时间之后");
        day.add(Calendar.DAY_OF_MONTH, 5);
        pickDate(publish, day);
        click(publish, R.id.backcar_button1);
        assertTrue(Host.waitUntil(publish::isFinishing));
        List<Map<String, Object>> backhaul = mine(records(server, "carSources", "sourceType", "02"));
        assertEquals(1, backhaul.size());
        // %tF formats the calendar as year-month-day, the same form the stored record and the date
        // label hold.
        assertEquals(String.format("%tF", day), backhaul.get(0).get("returnBackDate"));
    }

    /**
     * The date popup holds a DatePicker as its first child and the confirm view as its second;
     * tapping the confirm view must copy the date into the label.
     */
    private static void pickDate(Activity a, Calendar day) {
        click(a, R.id.backcar_rq);
        ViewGroup picker = (ViewGroup) popup().getContentView();
        ((DatePicker) picker.getChildAt(0)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        tap(picker.getChildAt(1));
        assertEquals(String.format("%tF", day), text(a, R.id.tv_backcar_rq));
    }

    @Test
    public void republishCloseAndDeleteAPublishedCarSource() {
        FreightApi server = boot();
        login(SHIPPER, PASSWORD);
        OptionsActivity options = open(OptionsActivity.class);
        ListView list = options.findViewById(R.id.options_listView);
        rows(list, 1);
        tap(row(list, 0).findViewById(R.id.backcar_mainrel));
        UpdateOptionsActivity update = next(options, UpdateOptionsActivity.class);
        // Keeps the source handed to the update screen so the close and delete steps can reopen
        // the screen directly on it.
        BackCars.source published = (BackCars.source) update.getIntent().getSerializableExtra("publish_again");
        type(update, R.id.addbackcar_mark, "车况良好，今天可装");
        click(update, R.id.backcar_button1);
        assertTrue(Host.waitUntil(update::isFinishing));
        // The edited remark lands on the shipper's first local source.
        assertEquals("车况良好，今天可装", mine(records(server, "carSources", "sourceType", "01")).get(0).get("infoContent"));

        // Each action gets a fresh update screen built from the same intent extra, since the
        // previous screen has finished.
        UpdateOptionsActivity close = open(UpdateOptionsActivity.class, new Intent().putExtra("publish_again", published));
        click(close, R.id.backcar_button2);
        // Closing sets the record's status to 4. The status is polled because no toast is checked
        // for this step.
        assertTrue(Host.waitUntil(() -> "4".equals(mine(records(server, "carSources", "sourceType", "01")).get(0).get("status"))));

        UpdateOptionsActivity delete = open(UpdateOptionsActivity.class, new Intent().putExtra("publish_again", published));
        click(delete, R.id.delete_options);
        tap(dialog().findViewById(R.id.dialog_confirm));
        seeToast("删除成功");
        // After deletion the shipper has no local source left.
        assertTrue(mine(records(server, "carSources", "sourceType", "01")).isEmpty());
    }
}
