/*
 * Robolectric tests for three flows: picking a file in the file browser, sharing a QR card whose
 * image must decode back to its link, and attaching a camera or gallery photo to a consult chat.
 * The helpers row and clickRow find a browser row by its rendered text. photo writes a blank JPEG
 * of a chosen size. Gallery is a content provider that answers every query with one row whose DATA
 * column is its static path, so the test sets that path before registering it. rows counts the
 * chat list's entries, and the test compares that count with a baseline taken before each
 * attachment.
 */
package com.beltano.txpd.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.ListView;

import com.beltano.txpd.user.activity.DoctorDetailActivity;
import com.beltano.txpd.user.activity.IndexActivity;
import com.beltano.txpd.user.activity.TextPicChatActivity;
import com.beltano.txpd.user.file.browser.FileBrowserActivity;
import com.beltano.txpd.user.session.DoctorSelection;
import com.beltano.txpd.user.util.AppConfig;
import com.xys.libzxing.zxing.activity.CaptureActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** I5 the file browser, I6 sharing the QR cards, I7 camera and gallery photos attached to a chat. */
public class FilesTest extends AppTest {

    /**
     * Renders each adapter position with getView and no convertView, and matches only when the
     * row's collected text is exactly the name plus one trailing newline. Returns the first match
     * and fails the test if no row matches.
     */
    private static int row(FileBrowserActivity browser, String name) {
        ListView list = browser.findViewById(R.id.file_list);
        for (int i = 0; i < list.getCount(); i++) {
            if (texts(list.getAdapter().getView(i, null, list)).equals(name + "\n")) {
                return i;
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static void clickRow(FileBrowserActivity browser, String name) {
        ListView list = browser.findViewById(R.id.file_list);
        int i = row(browser, name);
        // The view is null, and the position doubles as the row id.
        list.performItemClick(null, i, i);
    }

    @Test
    public void fileBrowserReturnsTheReadableFileItWentTo() throws Exception {
        // The nanoTime suffix makes the directory name unique, so looking it up by name cannot hit
        // a directory left from another run.
        File dir = new File(Environment.getExternalStorageDirectory(), "病历" + System.nanoTime());
        dir.mkdirs();
        File report = new File(dir, "report.pdf");
        // Opening and closing a stream leaves an empty file, so both files exist when the browser
        // lists the directory.
        new FileOutputStream(report).close();
        File gone = new File(dir, "gone.txt");
        new FileOutputStream(gone).close();

        FileBrowserActivity browser = open(FileBrowserActivity.class);
        clickRow(browser, dir.getName());
        row(browser, "report.pdf");
        // the parent row goes back up to the root, the root row stays there
        clickRow(browser, "..");
        row(browser, dir.getName());
        // The root listing must show its "/" row first, at index 0.
        assertEquals(0, row(browser, "/"));
        clickRow(browser, dir.getName());
        // The file is deleted after the directory was listed, so its row is still shown but it no
        // longer exists. Clicking it must give the no_permission toast and must not close the
        // browser.
        gone.delete();
        clickRow(browser, "gone.txt");
        assertEquals(browser.getString(R.string.no_permission), ShadowToast.getTextOfLatestToast());
        clickRow(browser, "report.pdf");
        // A readable file closes the browser with RESULT_OK and puts the file's path in the
        // "EXTRA_DATA_PATH" extra.
        assertTrue(browser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(browser).getResultCode());
        assertEquals(report.getPath(), shadowOf(browser).getResultIntent().getStringExtra("EXTRA_DATA_PATH"));
    }

    /** The share sheet intent carries one JPEG of the card, whose QR code the scanner reads as link. */
    private static void assertSharedCard(Intent share, String link) {
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        ArrayList<Uri> images = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, images.size());
        // The shared image Uri is handed to the scanner as its data, so the card is checked by
        // actually decoding it.
        CaptureActivity scanner = open(CaptureActivity.class, new Intent(context(), CaptureActivity.class).setData(images.get(0)));
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        assertEquals(link, shadowOf(scanner).getResultIntent().getStringExtra("result"));
    }

    /** Native graphics, so that the captured card holds what the views draw. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void doctorAndPersonalQrCardsAreShared() {
        login("13800000001", "123456");
        DoctorSelection.setId("20002");
        DoctorDetailActivity doctor = open(DoctorDetailActivity.class);
        await(() -> texts(doctor).contains("刘芳"));
        click(doctor, R.id.ivQrcode);
        Dialog card = ShadowDialog.getLatestDialog();
        // A positive width shows the card has been laid out, so it has a size before the share
        // button captures it.
        await(() -> card.findViewById(R.id.llShare).getWidth() > 0);
        card.findViewById(R.id.btnShare0).performClick();
        // The link ends with the doctor id chosen above (20002).
        assertSharedCard(shadowOf(doctor).getNextStartedActivity(), "http://wx.host.example/doctorintroduce/index/20002");

        IndexActivity index = open(IndexActivity.class);
        click(index, R.id.rbMine);
        await(() -> index.findViewById(R.id.llQrcode) != null);
        click(index, R.id.llQrcode);
        Dialog mine = ShadowDialog.getLatestDialog();
        // Comparing against card makes sure a new dialog opened, rather than the doctor's card
        // still being the latest one.
        assertTrue(mine.isShowing() && mine != card);
        // This also waits for the large QR drawable, so the captured card contains the code.
        await(() -> mine.findViewById(R.id.llShare).getWidth() > 0
                && ((ImageView) mine.findViewById(R.id.ivQrcodeBig)).getDrawable() != null);
        mine.findViewById(R.id.btnShare0).performClick();
        // The expected link ends with the user_id that login stored in USER_INFO_PREF, or "" if
        // none was stored.
        assertSharedCard(shadowOf(index).getNextStartedActivity(), "http://wx.clinic.example/doctorintroduce/index/"
                + context().getSharedPreferences(AppConfig.USER_INFO_PREF, 0).getString("user_id", ""));
    }

    /** The gallery: MediaStore rows whose DATA column is the picked file. */
    public static class Gallery extends ContentProvider {
        /**
         * This static field is shared between the test and the provider instance that Robolectric
         * creates, so it must be set before the query runs.
         */
        static String path;

        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] columns, String s, String[] a, String o) {
            // The uri, projection, selection and sort order are ignored: every query returns the
            // same one-row cursor with only the DATA column.
            MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            c.addRow(new Object[] {path});
            return c;
        }
        public String getType(Uri uri) { return "image/jpeg"; }
        public Uri insert(Uri uri, ContentValues v) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private static void photo(File file, int w, int h) throws Exception {
        // Creates any missing parent directories first, because the camera output path may point
        // into a directory that does not exist yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes a blank w×h bitmap as a JPEG at quality 90. try-with-resources closes the
            // stream even if compress fails.
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    private static int rows(TextPicChatActivity chat) {
        // This counts the raw adapter of the inner ListView, which may include header or footer
        // views, so callers only compare it against an earlier count.
        return ((PullToRefreshListView) chat.findViewById(R.id.ptrlvVideoChatText)).getRefreshableView().getAdapter().getCount();
    }

    @Test
    public void cameraAndGalleryPhotosAreScaledAndAttached() throws Exception {
        // A push payload of action ConsultReply for consult 32002, which is how the chat screen is
        // opened here.
        Intent push = new Intent(context(), TextPicChatActivity.class).putExtra("cn.jpush.android.EXTRA",
                "{\"action\":\"ConsultReply\",\"activity_intent_data_id\":\"32002\",\"customer_name\":\"张三\","
                        + "\"customer_id\":\"10001\",\"doctor_id\":\"20004\",\"update_time\":\"2000-01-01 08:00\",\"doctor_name\":\"赵丽\"}");
        TextPicChatActivity chat = open(TextPicChatActivity.class, push);
        await(() -> texts(chat).contains("手臂起红疹很痒"));
        // Baseline count; each attachment must add exactly one row to it.
        int before = rows(chat);

        click(chat, R.id.tvVideoChatFile);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvTakePhoto).performClick();
        Intent camera = shadowOf(chat).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera intent names the file it expects to be written. The test writes a 1600×1200
        // JPEG there itself, in place of a camera.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        photo(new File(output.getPath()), 1600, 1200);
        // Scaled copies are expected in "txpdImage", next to the output file's own directory.
        File scaledDir = new File(new File(output.getPath()).getParentFile().getParentFile(), "txpdImage");
        // Starting one second early allows for file times that are rounded to the second.
        long start = System.currentTimeMillis() - 1000;
        // The camera result carries no data, so the app must read the photo from the output file
        // it chose.
        shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);
        await(() -> rows(chat) == before + 1);
        File[] scaled = scaledDir.listFiles(f -> f.lastModified() >= start);
        assertTrue(scaled.length > 0);
        for (File f : scaled) {
            BitmapFactory.Options size = new BitmapFactory.Options();
            size.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(f.getPath(), size);
            // The longer side must be at most 800, so 1600×1200 has to shrink by at least half,
            // for example to 800×600.
            assertTrue(Math.max(size.outWidth, size.outHeight) <= 800);
        }

        File picked = new File(context().getCacheDir(), "gallery.jpg");
        photo(picked, 600, 900);
        Gallery.path = picked.getPath();
        Robolectric.setupContentProvider(Gallery.class, "media");
        click(chat, R.id.tvVideoChatFile);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvLocalPhoto).performClick();
        Intent gallery = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        shadowOf(chat).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        await(() -> rows(chat) == before + 2);
    }
}
