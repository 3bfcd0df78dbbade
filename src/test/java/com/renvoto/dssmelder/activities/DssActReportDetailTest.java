/*
 * Robolectric tests for the report detail screen. Each test stores one DssMyReportModel in
 * Dss.realm through store, then opens DssActReportDetail with the same timestamp as its
 * "timestamp" extra, and reads the toolbar and the rows of its RecyclerView. The first test also
 * starts the GatewayRule before opening the activity and clicks the toolbar's right icon. It then
 * polls until the success toast shows, and checks that the report is marked sent and that
 * report-1.json appears in the gateway folder. Both tests store before they open.
 */
package com.renvoto.dssmelder.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.renvoto.dssmelder.Dss;
import com.renvoto.dssmelder.R;
import com.renvoto.dssmelder.models.DssImageModel;
import com.renvoto.dssmelder.models.DssKeyValueModel;
import com.renvoto.dssmelder.models.DssMyReportModel;
import com.renvoto.utils.DssDateUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Path;

import io.realm.RealmList;
import reportsgateway.GatewayRule;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DssActReportDetailTest {

    /**
     * This value links store and open: the report is saved with this timestamp, and the intent
     * carries the same value so the activity can find that report.
     */
    private static final long TIMESTAMP = 1700000000000L;
    private final Context app = RuntimeEnvironment.getApplication();
    @Rule
    public final GatewayRule gateway = new GatewayRule();

    /**
     * Saves one report of report_type_4 with five form properties labelled "Label 0" to "Label 4".
     * Each photo path becomes its own DssImageModel, so passing the same URI twice gives two
     * images. The copy is wrapped in a Realm write transaction.
     */
    private void store(boolean sent, String... photoPaths) {
        DssMyReportModel report = new DssMyReportModel();
        report.setReportType(app.getString(R.string.report_type_4));
        report.setProjectNumber("P-3");
        RealmList<DssKeyValueModel> properties = new RealmList<>();
        // The third value is left empty. These five values become rows 1 to 5 of the detail list,
        // after the carousel row at 0.
        String[] values = {"P-3", "worker@site.nl", "", "Clean site", "Daily sweep"};
        for (int i = 0; i < values.length; i++)
            properties.add(new DssKeyValueModel("Label " + i, values[i]));
        report.setFormProperties(properties);
        RealmList<DssImageModel> images = new RealmList<>();
        for (String path : photoPaths)
            images.add(new DssImageModel(path));
        report.setImages(images);
        report.setTimestamp(TIMESTAMP);
        report.setSent(sent);
        Dss.realm.beginTransaction();
        Dss.realm.copyToRealm(report);
        Dss.realm.commitTransaction();
    }

    /**
     * setup() runs create, start and resume, so the views and adapters exist when the test reads
     * them.
     */
    private Activity open() {
        Intent intent = new Intent(app, DssActReportDetail.class).putExtra("timestamp", TIMESTAMP);
        return Robolectric.buildActivity(DssActReportDetail.class, intent).setup().get();
    }

    /**
     * A RecyclerView creates no child views until it is laid out. The list is therefore measured
     * and laid out at a fixed 480 by 2000 pixels before the layout manager is asked for the row at
     * position.
     */
    private static View row(RecyclerView rows, int position) {
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 2000);
        return rows.getLayoutManager().findViewByPosition(position);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void detailShowsTheReportWithItsPhotosAndSendsItWhenUnsent() throws Exception {
        // A real JPEG file gives the carousel an image it can decode. Its URI is stored twice,
        // which is why the carousel count below is 2.
        File photo = new File(app.getFilesDir(), "photo.jpg");
        try (FileOutputStream output = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, output);
        }
        store(false, Uri.fromFile(photo).toString(), Uri.fromFile(photo).toString());
        // The gateway must be running before the send click. The path it returns is where the
        // posted report is expected as report-1.json.
        Path folder = gateway.start();
        Activity activity = open();

        assertEquals(app.getString(R.string.report_type_4), ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
        RecyclerView rows = (RecyclerView) activity.findViewById(R.id.report_detail_container);
        // Six items: one carousel row plus the five stored properties.
        assertEquals(6, rows.getAdapter().getItemCount());
        ViewPager carousel = (ViewPager) row(rows, 0).findViewById(R.id.image_carousel);
        assertEquals(View.VISIBLE, carousel.getVisibility());
        assertEquals(2, carousel.getAdapter().getCount());
        assertEquals("Label 0", text(row(rows, 1), R.id.report_detail_item_label));
        assertEquals("P-3", text(row(rows, 1), R.id.report_detail_item_value));
        // The first property row shows the report's date and time, while the last row hides it.
        assertEquals(DssDateUtils.getDateWithTime(TIMESTAMP), text(row(rows, 1), R.id.report_detail_item_timestamp));
        assertEquals("Daily sweep", text(row(rows, 5), R.id.report_detail_item_value));
        assertEquals(View.GONE, row(rows, 5).findViewById(R.id.report_detail_item_timestamp).getVisibility());
        // Rebinding the first row's holder to position 2 checks that a reused row hides the
        // timestamp again instead of keeping the one it showed for position 1.
        RecyclerView.ViewHolder first = rows.getChildViewHolder(row(rows, 1));
        rows.getAdapter().onBindViewHolder(first, 2);
        assertEquals(View.GONE, first.itemView.findViewById(R.id.report_detail_item_timestamp).getVisibility());

        View sendIcon = activity.findViewById(R.id.toolbar_icon_right);
        assertEquals(View.VISIBLE, sendIcon.getVisibility());
        sendIcon.performClick();
        // The send finishes asynchronously. The loop therefore sleeps 10 ms and drains the main
        // looper up to 500 times, about five seconds, until the success toast appears.
        for (int i = 0; i < 500 && !ShadowToast.showedToast(app.getString(R.string.send_succesful)); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        // Success marks the stored report as sent, and the send icon is hidden afterwards.
        assertTrue(Dss.realm.where(DssMyReportModel.class).findFirst().isSent());
        assertTrue(folder.resolve("report-1.json").toFile().exists());
        assertEquals(View.GONE, sendIcon.getVisibility());
    }

    @Test
    public void sentReportWithoutPhotosHasNoCarouselAndNoSendIcon() {
        // Stores a sent report with no photo paths, so its image list is empty.
        store(true);
        Activity activity = open();
        RecyclerView rows = (RecyclerView) activity.findViewById(R.id.report_detail_container);
        assertEquals(View.GONE, row(rows, 0).findViewById(R.id.image_carousel).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.toolbar_icon_right).getVisibility());
    }
}
