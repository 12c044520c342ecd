package com.meldaria.freight.shipper;

import static com.meldaria.freight.shipper.GoodsTest.rows;
import static com.meldaria.freight.shipper.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import apphost.Host;
import freightserver.FreightApi;

/** Waybills. */
@RunWith(RobolectricTestRunner.class)
public class WaybillTest {

    /**
     * Opens the main screen and switches to its waybill tab; the lists and counts fill in after
     * the server answers, so callers wait on the texts.
     */
    private MainActivity waybillTab() {
        MainActivity main = open(MainActivity.class);
        click(main, R.id.tabbar_waybi);
        return main;
    }

    @Test
    public void tabTitlesCountAndPendingGoodsList() {
        boot();
        login(SHIPPER, PASSWORD);
        MainActivity main = waybillTab();
        // The seed holds two pending waybills and one completed one; waitUntil polls because the
        // counts arrive only after the request returns.
        assertTrue(Host.waitUntil(() -> "待成交(2)".equals(text(main, R.id.waybi_wait))));
        assertEquals("已成交(1)", text(main, R.id.waybi_deal));
        List<String> pending = rows(main.findViewById(R.id.wait_list), 1);
        assertTrue(pending.get(0), pending.get(0).contains("深圳南山"));
    }

    @Test
    public void pendingSourceListsTheDriversWhoAnswered() {
        boot();
        login(SHIPPER, PASSWORD);
        // Opens the pending source directly by its id, without tapping through the list; g5004 is
        // the seeded source that two drivers answered.
        WaitWayBiActivity wait = open(WaitWayBiActivity.class, new Intent().putExtra("infoId", "g5004"));
        List<String> drivers = rows(wait.findViewById(R.id.wait_list), 2);
        assertTrue(drivers.toString(), drivers.toString().contains("李师傅") && drivers.toString().contains("王师傅"));
    }

    @Test
    public void closingADealMovesItToCompleted() {
        FreightApi server = boot();
        login(SHIPPER, PASSWORD);
        WaitWayBiActivity wait = open(WaitWayBiActivity.class, new Intent().putExtra("infoId", "g5004"));
        ListView drivers = wait.findViewById(R.id.wait_list);
        List<String> rows = rows(drivers, 2);
        // The order of the two driver rows is not fixed, so the wanted row's index is found from
        // the row texts before its accept button is tapped.
        int li = rows.get(0).contains("李师傅") ? 0 : 1;
        tap(row(drivers, li).findViewById(R.id.waite_ok));
        WaitSelectCarActivity select = next(wait, WaitSelectCarActivity.class);
        ListView cars = select.findViewById(R.id.wait_list);
        rows(cars, 2);
        // Confirming with no car ticked must only show the prompt and leave the response status at
        // "0"; after row 0 is ticked, the status becomes "1" and carIds holds c3001.
        click(select, R.id.wait_ok);
        seeToast("请勾选车辆再成交");
        assertEquals("0", record(server, "responses", "waybillNo", "W8001").get("status"));
        tapRow(cars, 0);
        click(select, R.id.wait_ok);
        seeToast("成交成功");
        assertEquals("1", record(server, "responses", "waybillNo", "W8001").get("status"));
        assertEquals("c3001", record(server, "responses", "waybillNo", "W8001").get("carIds"));
        // The car screen was started for a result, which is delivered here by hand with code 1 and
        // success true; the pending list then drops to one driver row.
        shadowOf(wait).receiveResult(shadowOf(wait).getNextStartedActivityForResult().intent, 1,
                new Intent().putExtra("success", true));
        assertEquals(1, GoodsTest.rowsNow(drivers).size());

        // Reopening the tab reloads the counts: the closed deal moves from pending to completed,
        // so 2 and 1 become 1 and 2.
        MainActivity main = waybillTab();
        assertTrue(Host.waitUntil(() -> "待成交(1)".equals(text(main, R.id.waybi_wait))));
        assertEquals("已成交(2)", text(main, R.id.waybi_deal));
    }

    @Test
    public void completedWaybillAndItsDetail() {
        boot();
        login(SHIPPER, PASSWORD);
        MainActivity main = waybillTab();
        click(main, R.id.waybi_deal);
        ListView deals = main.findViewById(R.id.deal_list);
        List<String> rows = rows(deals, 1);
        assertTrue(rows.get(0), rows.get(0).contains("赵师傅"));
        tapRow(deals, 0);
        DealWayBiActivity detail = next(main, DealWayBiActivity.class);
        assertEquals("W9001", text(detail, R.id.deal_wayNum));
        assertEquals("赵师傅", text(detail, R.id.deal_person));
        assertTrue(GoodsTest.rowsNow(detail.findViewById(R.id.deal_carList)).get(0).contains("苏A44444"));
    }

    @Test
    public void bothWaybillListsLoadTheirNextPageFromTheFooter() {
        FreightApi server = boot();
        // Copies the seeded goods source and its pending and completed responses ten times under
        // new ids, so each list has eleven entries while its first page shows ten rows and a
        // footer.
        Map<String, Object> goods = record(server, "goods", "goodsSourceId", "g5004");
        Map<String, Object> pending = record(server, "responses", "waybillNo", "W8001");
        Map<String, Object> deal = record(server, "responses", "waybillNo", "W9001");
        for (int i = 0; i < 10; i++) {
            Map<String, Object> g = new LinkedHashMap<>(goods);
            g.put("goodsSourceId", "g-more" + i);
            server.table("goods").add(g);
            Map<String, Object> p = new LinkedHashMap<>(pending);
            p.put("waybillNo", "W-wait" + i);
            p.put("infoId", "g-more" + i);
            server.table("responses").add(p);
            Map<String, Object> d = new LinkedHashMap<>(deal);
            d.put("waybillNo", "W-deal" + i);
            server.table("responses").add(d);
        }
        login(SHIPPER, PASSWORD);
        MainActivity main = waybillTab();
        // The same paging check runs on both lists; the completed list is shown by clicking its
        // tab first.
        for (int list : new int[] {R.id.wait_list, R.id.deal_list}) {
            if (list == R.id.deal_list) {
                click(main, R.id.waybi_deal);
            }
            ListView rows = main.findViewById(list);
            rows(rows, 10);
            // The footer is the adapter's last position, hence getCount() - 1; it offers to load
            // more before the tap and reports all loaded once the eleventh row is in.
            assertEquals("点击加载更多", Host.screenOf(row(rows, rows.getCount() - 1)));
            tap(row(rows, rows.getCount() - 1).findViewById(R.id.footer_click));
            rows(rows, 11);
            assertEquals("已加载全部", Host.screenOf(row(rows, rows.getCount() - 1)));
        }
    }

    /**
     * Writes a 40x30 JPEG into the app's external DCIM folder and registers its path with the
     * media store that boot() installed, so the album picker can list it.
     */
    private static File galleryPhoto(String name) throws IOException {
        File file = new File(Host.app().getExternalFilesDir("DCIM"), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getPath());
        Host.app().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return file;
    }

    @Test
    public void protocolPhotosFromTheAlbumAreUploaded() throws IOException {
        FreightApi server = boot();
        login(SHIPPER, PASSWORD);
        galleryPhoto("a.jpg");
        galleryPhoto("b.jpg");
        // An empty ids extra means the waybill has no protocol photos yet; tapping the grid's
        // first cell opens the popup with the pick-photo button.
        ClearImgActivity clear = open(ClearImgActivity.class, new Intent().putExtra("waybillNo", "W9001").putExtra("ids", ""));
        GridView grid = clear.findViewById(R.id.image_list);
        tapRow(grid, 0);
        tap(popup().getContentView().findViewById(R.id.btn_pick_photo));
        SelectImgActivity select = next(clear, SelectImgActivity.class);
        GridView gallery = select.findViewById(R.id.gridGallery);
        // The gallery loads its entries after the screen opens, so the test waits until both
        // registered photos are listed.
        assertTrue(Host.waitUntil(() -> gallery.getAdapter().getCount() == 2));
        for (int i = 0; i < 2; i++) {
            tapRow(gallery, i);
        }
        // The confirm button shows the number picked against a limit of 10, so two picks read
        // 2/10.
        assertEquals("确定2/10", text(select, R.id.image_ok));
        click(select, R.id.image_ok);
        // The picker's result code and intent are passed back to the waiting screen by hand, as a
        // started-for-result screen's answer is not delivered on its own here.
        shadowOf(clear).receiveResult(shadowOf(clear).getNextStartedActivityForResult().intent,
                shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        click(clear, R.id.upload);
        // Uploading finishes the screen; its result carries comma-separated ids that must equal
        // the server's protocolPhoto field and name stored files that are not empty.
        assertTrue(Host.waitUntil(clear::isFinishing));
        String ids = shadowOf(clear).getResultIntent().getStringExtra("protocolPhoto");
        assertEquals(2, ids.split(",").length);
        assertEquals(ids, record(server, "responses", "waybillNo", "W9001").get("protocolPhoto"));
        assertTrue(server.file(ids.split(",")[0]).length > 0);
    }
}
