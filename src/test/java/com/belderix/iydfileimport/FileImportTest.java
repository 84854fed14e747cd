package com.belderix.iydfileimport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.belderix.iyd.AppHost;
import com.belderix.iyd.application.IydVenusApp;
import com.belderix.iyd.ui.activity.PluginCentricActivity;
import com.belderix.iyd.ui.activity.VenusActivity;
import com.belderix.iydcore.dao.bookshelf.Book;
import com.belderix.iydcore.dao.bookshelf.BookDao;
import com.belderix.iyddata.data.DataType;
import com.belderix.iydtools.PrefUtils;
import com.belderix.iydtools.SPKey;
import com.belderix.iydtools.event.WpsDownloadEvent;
import com.belderix.iydtools.utils.Md5Utils;
import com.belderix.iydtools.utils.PathUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FileImportTest {

    private final AppHost host = new AppHost();
    private final File root = Environment.getExternalStorageDirectory();

    private File book(String path, int size, long time) throws IOException {
        File f = new File(root, path);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[size]);
        }
        f.setLastModified(time);
        return f;
    }

    private Activity open() {
        return host.start(new Intent(host.app(), IydFileImportResultActivity.class));
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static void clickRow(Activity activity, String text) {
        View view = AppHost.findByText(activity.getWindow().getDecorView(), text);
        while (!(view.getParent() instanceof ListView)) {
            view = (View) view.getParent();
        }
        ListView list = (ListView) view.getParent();
        list.performItemClick(view, list.getPositionForView(view), 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View folderPage(Activity activity) {
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (f instanceof MobileFileFragment) {
                return f.getView();
            }
        }
        return null;
    }

    private static String shown(Activity activity) {
        return AppHost.visibleText(activity);
    }

    @Test
    public void scanFindsBooksSortsAndImportsTheChosenOnes() throws Exception {
        book("Books/small.txt", 10, 3_000_000L);
        book("Books/deep/big.epub", 500, 1_000_000L);
        book("Pictures/photo.jpg", 50, 2_000_000L);
        Activity activity = open();
        waitFor(() -> shown(activity).contains("big.epub"));
        String text = shown(activity);
        assertFalse(text.contains("photo.jpg"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(ShadowDialog.getLatestDialog());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // stored order 2: newest first
        assertTrue(text.indexOf("small.txt") < text.indexOf("big.epub"));

        activity.findViewById(R.id.book_local_import).performClick();
        PopupWindow pop = shadowOf(host.app()).getLatestPopupWindow();
        pop.getContentView().findViewById(R.id.size_lin).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, PrefUtils.getInt(SPKey.LOCAL_BOOK, 2));
        text = shown(activity);
        assertTrue(text.indexOf("big.epub") < text.indexOf("small.txt"));

        clickRow(activity, "small.txt");
        AppHost.findByText(activity.getWindow().getDecorView(), "导入书架").performClick();
        waitFor(() -> "已导入 1本书".equals(ShadowToast.getTextOfLatestToast()));
        Book stored = (Book) ((IydVenusApp) host.app()).getDataManager().getData(DataType.BOOK)
                .querySingleData(BookDao.Properties.FilePath.eq(new File(root, "Books/small.txt").getAbsolutePath()));
        assertEquals("small", stored.getBookName());
        assertEquals(1, ((IydVenusApp) host.app()).getDataManager().getData(DataType.BOOK).queryAllDataCount());
        assertTrue(shown(activity).contains("已导入"));
    }

    @Test
    public void folderTabWalksFoldersAndBackGoesUp() throws Exception {
        book("Books/deep/big.epub", 500, 1_000_000L);
        Activity activity = open();
        activity.findViewById(R.id.import_wenjianjia).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, PrefUtils.getInt(SPKey.BOOK_WHERE, 0));
        clickRow(activity, "Books");
        clickRow(activity, "deep");
        View folderPage = folderPage(activity);
        assertTrue(AppHost.visibleText(folderPage).contains("big.epub"));

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppHost.visibleText(folderPage).contains("deep"));
        assertFalse(AppHost.visibleText(folderPage).contains("big.epub"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void noBookOnThePhoneIsSaid() throws Exception {
        book("Pictures/photo.jpg", 50, 2_000_000L);
        open();
        waitFor(() -> "没有找到书籍".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void wpsPluginIsOfferedOrInstalledWhenDownloaded() throws Exception {
        IydFileImportResultActivity activity = (IydFileImportResultActivity) open();
        ((IydVenusApp) host.app()).getEventBus().post(new WpsDownloadEvent(IydFileImportResultActivity.class));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        assertTrue(AppHost.visibleText(offer.getWindow().getDecorView()).contains("WPS"));

        File apk = new File(PathUtils.getRootDir() + Md5Utils.md5OfString("https://hoplink.ksosoft.com/tt32w3") + ".apk");
        apk.getParentFile().mkdirs();
        apk.createNewFile();
        ((IydVenusApp) host.app()).getEventBus().post(new WpsDownloadEvent(IydFileImportResultActivity.class));
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertNotNull(install);
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void wpsPluginDownloadUnderWayOpensThePluginCentre() throws Exception {
        IydFileImportResultActivity activity = (IydFileImportResultActivity) open();
        File part = new File(PathUtils.getRootDir() + Md5Utils.md5OfString("https://hoplink.ksosoft.com/tt32w3") + ".apk.iydCache");
        part.getParentFile().mkdirs();
        part.createNewFile();
        ((IydVenusApp) host.app()).getEventBus().post(new WpsDownloadEvent(IydFileImportResultActivity.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PluginCentricActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void homeButtonTakesTheMainScreenToTheBookCity() {
        Activity main = host.start(new Intent(host.app(), VenusActivity.class).putExtra("option", "software").putExtra("tab", 0));
        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.main_tabs);
        assertTrue(tabs.getChildAt(0).isSelected());
        Activity activity = open();
        activity.findViewById(R.id.import_home_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertTrue(tabs.getChildAt(1).isSelected());
        assertFalse(tabs.getChildAt(0).isSelected());
    }
}
