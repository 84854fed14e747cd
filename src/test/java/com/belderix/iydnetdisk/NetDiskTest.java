package com.belderix.iydnetdisk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.belderix.iyd.AppHost;
import com.belderix.iyd.application.IydVenusApp;
import com.belderix.iydcore.dao.bookshelf.Book;
import com.belderix.iydcore.dao.bookshelf.BookDao;
import com.belderix.iydcore.event.file.ImportRequestEvent;
import com.belderix.iydcore.event.imports.ImportResultEvent;
import com.belderix.iydcore.event.imports.ImportStartEvent;
import com.belderix.iydcore.event.imports.NetDiskDownloadEvent;
import com.belderix.iydcore.model.ImportFile;
import com.belderix.iyddata.data.DataType;
import com.belderix.iyddata.data.IydBaseData;
import com.belderix.iydfileimport.IydFileImportResultActivity;
import com.belderix.iydfileimport.MobileFileFragment;
import com.belderix.iydnetdisk.util.NetDiskConfig;
import com.belderix.iydtools.app.IydBaseApplication;
import com.belderix.iydtools.utils.PathUtils;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.zeroturnaround.zip.ZipUtil;

@RunWith(RobolectricTestRunner.class)
public class NetDiskTest {

    private final AppHost host = new AppHost();
    /** The stand-in drive's app folder, the Baidu root the screen starts in. */
    private final File drive = new File(Environment.getExternalStorageDirectory(), "baidupcs/apps/Belderix");
    private final File downloads = new File(NetDiskConfig.ROOT_PATH + "baidu/");
    private final Recorder bus = new Recorder();

    /** Takes what the screen and the service post on the app's bus. */
    public static class Recorder {
        public final List<Object> events = new ArrayList<Object>();
        public final List<Integer> progress = new ArrayList<Integer>();
        public CountDownLatch holdDownload;

        public void onEvent(ImportRequestEvent event) {
            events.add(event);
        }

        public void onEvent(ImportStartEvent event) {
            events.add(event);
        }

        public void onEvent(ImportResultEvent event) {
            if (event.books != null) {
                events.add(event);
            }
        }

        public void onEvent(NetDiskDownloadEvent event) throws InterruptedException {
            if (event.state == 1001) {
                progress.add(event.importFile.progress);
            }
            // holds the service's worker as its first download starts
            if (holdDownload != null && event.importFile.downloadStatus == 1 && Looper.myLooper() != Looper.getMainLooper()) {
                holdDownload.await();
            }
        }
    }

    @After
    public void clean() throws Exception {
        deleteAll(downloads);
        deleteAll(drive.getParentFile().getParentFile());
        deleteAll(new File(PathUtils.getUnpackDir()));
    }

    private IydBaseData shelf() {
        return ((IydVenusApp) host.app()).getDataManager().getData(DataType.BOOK);
    }

    private Activity open() throws Exception {
        drive.mkdirs();
        ((IydBaseApplication) host.app()).getEventBus().register(bus);
        Bundle extras = new Bundle();
        extras.putSerializable("diskFileList", new ArrayList<ImportFile>());
        extras.putString("currentPath", "/apps/Belderix");
        extras.putInt("diskIndex", 0);
        Activity activity = host.start(new Intent(host.app(), IydNetDiskFileListActivity.class).putExtra("diskFileList", extras));
        await(() -> AppHost.visibleText(activity).contains("/apps/Belderix"));
        return activity;
    }

    private void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            host.run(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void clickRow(View root, String text) {
        View row = AppHost.findByText(root, text);
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        ListView list = (ListView) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    private static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private static void write(File file, int size) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[size]);
    }

    private static void deleteAll(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child);
            }
        }
        file.delete();
    }

    @Test
    public void browsesFoldersOfTheDriveAndGoesBack() throws Exception {
        write(new File(drive, "小说/a.txt"), 10);
        write(new File(drive, "b.epub"), 10);
        write(new File(drive, "notes.doc"), 10);
        Activity screen = open();
        await(() -> AppHost.visibleText(screen).contains("b.epub"));
        String text = AppHost.visibleText(screen);
        assertTrue(text, text.contains("百度网盘") && text.contains("小说") && !text.contains("notes.doc"));

        clickRow(screen.getWindow().getDecorView(), "小说");
        await(() -> AppHost.visibleText(screen).contains("a.txt"));
        assertTrue(AppHost.visibleText(screen).contains("/apps/Belderix/小说"));

        tap(screen, R.id.image_button_back_dir);
        await(() -> AppHost.visibleText(screen).contains("b.epub"));
        assertFalse(AppHost.visibleText(screen).contains("a.txt"));
    }

    @Test
    public void downloadsSelectedBookWithProgressThenImportsIt() throws Exception {
        write(new File(drive, "b.txt"), 200000);
        Activity screen = open();
        await(() -> AppHost.visibleText(screen).contains("b.txt"));

        clickRow(screen.getWindow().getDecorView(), "b.txt");
        assertTrue(screen.findViewById(R.id.disk_import_select).isEnabled());
        tap(screen, R.id.disk_import_select);
        await(() -> AppHost.visibleText(screen).contains("已导入"));
        assertEquals(200000, new File(downloads, "b.txt").length());
        assertTrue(bus.progress.toString(), bus.progress.size() > 2 && bus.progress.get(bus.progress.size() - 1) == 100);

        String path = new File(downloads, "b.txt").getPath();
        clickRow(screen.getWindow().getDecorView(), "b.txt");
        assertEquals(path, ((ImportRequestEvent) bus.events.get(0)).path);
        await(() -> bus.events.size() == 2);
        Book book = ((ImportResultEvent) bus.events.get(1)).books.get(0);
        assertEquals(path, book.getFilePath());
        assertEquals("b", ((Book) shelf().querySingleData(BookDao.Properties.FilePath.eq(path))).getBookName());
        assertTrue(AppHost.visibleText(screen).contains("已导入"));
    }

    @Test
    public void downloadedArchiveIsUnpackedAndItsBooksImported() throws Exception {
        File packed = new File(downloads, "books");
        write(new File(packed, "a.txt"), 10);
        write(new File(packed, "c.epub"), 10);
        ZipUtil.pack(packed, new File(downloads, "books.zip"));
        deleteAll(packed);
        write(new File(drive, "books.zip"), 10);
        Activity screen = open();
        await(() -> AppHost.visibleText(screen).contains("下载完成"));

        clickRow(screen.getWindow().getDecorView(), "books.zip");
        Bundle bundle = ((ImportStartEvent) bus.events.get(0)).bundle;
        assertEquals(new File(downloads, "books.zip").getPath(), bundle.getString("inpath"));
        String out = PathUtils.getUnpackDir() + "books";
        assertEquals(out, bundle.getString("outpath"));
        await(() -> host.top() instanceof IydFileImportResultActivity && AppHost.visibleText(host.top()).contains("c.epub"));
        Activity result = host.top();
        assertTrue(AppHost.visibleText(result).contains("books.zip"));

        View page = null;
        for (Fragment f : ((FragmentActivity) result).getSupportFragmentManager().getFragments()) {
            page = f instanceof MobileFileFragment ? f.getView() : page;
        }
        clickRow(page, "a.txt");
        clickRow(page, "c.epub");
        AppHost.findByText(page, "导入书架").performClick();
        await(() -> "已导入 2本书".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, shelf().queryAllDataCount());
        assertTrue(shelf().querySingleData(BookDao.Properties.FilePath.eq(new File(out, "c.epub").getAbsolutePath())) != null);
    }

    @Test
    public void downloadedArchiveNamedInCapitalsIsUnpackedNotSelected() throws Exception {
        write(new File(downloads, "BOOKS.ZIP"), 10);
        write(new File(drive, "BOOKS.ZIP"), 10);
        Activity screen = open();
        await(() -> AppHost.visibleText(screen).contains("下载完成"));

        clickRow(screen.getWindow().getDecorView(), "BOOKS.ZIP");
        assertFalse(screen.findViewById(R.id.disk_import_select).isEnabled());
        Bundle bundle = ((ImportStartEvent) bus.events.get(0)).bundle;
        assertEquals(PathUtils.getUnpackDir() + "BOOKS", bundle.getString("outpath"));
    }

    @Test
    public void sortsByTimeAndByName() throws Exception {
        write(new File(drive, "a.txt"), 10);
        write(new File(drive, "b.txt"), 10);
        new File(drive, "a.txt").setLastModified(1000000000000L);
        new File(drive, "b.txt").setLastModified(1500000000000L);
        Activity screen = open();
        await(() -> AppHost.visibleText(screen).contains("b.txt"));

        pickOrder(screen, "按时间降序");
        String text = AppHost.visibleText(screen);
        assertTrue(text, text.indexOf("b.txt") < text.indexOf("a.txt"));
        pickOrder(screen, "按文件名");
        text = AppHost.visibleText(screen);
        assertTrue(text, text.indexOf("a.txt") < text.indexOf("b.txt"));
    }

    private void pickOrder(Activity screen, String order) {
        tap(screen, R.id.disk_order);
        host.run(Duration.ofMillis(200));
        PopupWindow popup = shadowOf(host.app()).getLatestPopupWindow();
        clickRow(popup.getContentView(), order);
        host.run(Duration.ofMillis(200));
        assertFalse(popup.isShowing());
    }

    @Test
    public void exitStopsRunningDownloadsWhenAsked() throws Exception {
        write(new File(drive, "a.txt"), 1000);
        write(new File(drive, "b.txt"), 1000);
        Activity screen = open();
        await(() -> AppHost.visibleText(screen).contains("b.txt"));
        bus.holdDownload = new CountDownLatch(1);

        tap(screen, R.id.disk_select_all);
        tap(screen, R.id.disk_import_select);
        NetDiskDownloaderService service = (NetDiskDownloaderService) host.services.get(NetDiskDownloaderService.class.getName());
        await(() -> service.getDownloadMap(0).size() == 2);

        tap(screen, R.id.disk_close_layout);
        PopupWindow popup = shadowOf(host.app()).getLatestPopupWindow();
        assertTrue(AppHost.visibleText(popup.getContentView()).contains("停止下载"));
        AppHost.findByText(popup.getContentView(), "确定").performClick();
        assertTrue(screen.isFinishing());
        assertTrue(service.getDownloadMap(0).isEmpty());

        bus.holdDownload.countDown();
        Thread.sleep(1000);
        host.run(Duration.ofMillis(200));
        assertFalse(new File(downloads, "a.txt").exists());
        assertFalse(new File(downloads, "b.txt").exists());
    }

    @Test
    public void failedListingKeepsTheFolderShown() throws Exception {
        write(new File(drive, "小说/a.txt"), 10);
        Activity screen = open();
        await(() -> AppHost.visibleText(screen).contains("小说"));
        deleteAll(new File(drive, "小说"));

        clickRow(screen.getWindow().getDecorView(), "小说");
        host.run(Duration.ofMillis(300));
        Thread.sleep(500);
        host.run(Duration.ofMillis(300));
        String text = AppHost.visibleText(screen);
        assertTrue(text, text.contains("/apps/Belderix |") && text.contains("小说"));
    }

    @Test
    public void moreMenuRefreshesTheListing() throws Exception {
        Activity screen = open();
        write(new File(drive, "new.txt"), 10);
        tap(screen, R.id.netdisk_right);
        AppHost.findByText(shadowOf(host.app()).getLatestPopupWindow().getContentView(), "刷新").performClick();
        await(() -> AppHost.visibleText(screen).contains("new.txt"));
    }

    @Test
    public void emptyFolderShowsTheHelpPrompt() throws Exception {
        Activity screen = open();
        host.run(Duration.ofMillis(500));
        assertTrue(AppHost.visibleText(screen).contains("这个文件夹里没有可导入的书"));
        assertEquals(View.GONE, screen.findViewById(R.id.diskFileListview).getVisibility());
        assertFalse(screen.findViewById(R.id.disk_select_all).isEnabled());
    }

    @Test
    public void failedDownloadIsToldAndCanBeRetried() throws Exception {
        write(new File(drive, "b.epub"), 10);
        Activity screen = open();
        await(() -> AppHost.visibleText(screen).contains("b.epub"));
        new File(drive, "b.epub").delete();

        clickRow(screen.getWindow().getDecorView(), "b.epub");
        tap(screen, R.id.disk_import_select);
        await(() -> "b.epub下载失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(screen.findViewById(R.id.disk_import_select).isEnabled());
        assertFalse(new File(downloads, "b.epub").exists());
        assertFalse(AppHost.visibleText(screen).contains("已导入"));
    }
}
