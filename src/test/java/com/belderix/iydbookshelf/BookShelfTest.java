package com.belderix.iydbookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.belderix.iyd.AppBus;
import com.belderix.iyd.AppHost;
import com.belderix.iyd.application.IydVenusApp;
import com.belderix.iyd.device.BookshelfEntryHelper;
import com.belderix.iyd.ui.activity.VenusActivity;
import com.belderix.iydcore.dao.bookshelf.Book;
import com.belderix.iydcore.dao.bookshelf.BookClassification;
import com.belderix.iydcore.event.ad.AdClickEvent;
import com.belderix.iydcore.event.ad.AdStatisticsEvent;
import com.belderix.iydcore.event.sync.CloudSyncParams;
import com.belderix.iydcore.event.sync.ShowMessageEvent;
import com.belderix.iydcore.webview.CustomWebviewActivity;
import com.belderix.iydfileimport.IydFileImportResultActivity;
import com.belderix.iyddata.data.DataType;
import com.belderix.iyddata.data.IydBaseData;
import com.belderix.iydnetdisk.IydNetDiskFileListActivity;
import com.belderix.iydtools.PrefUtils;
import com.belderix.iydtools.SPKey;
import com.belderix.iydtools.control.AutoViewPage.AutoPlayViewPager;
import com.belderix.iydtools.event.AnalyticsEvent;
import com.belderix.iydwifideliverybook.WifiDeliveryBookActivity;
import com.belderix.server.LocalServer;
import com.garlanor.reader.mamabidu.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import ui.IydReaderActivity;

/** The main screen's shelf tab, from the launcher: its books, header ad, menu and categories. */
@RunWith(RobolectricTestRunner.class)
public class BookShelfTest {

    /**
     * A fresh folder for each test gives each LocalServer its own files, so ad settings and
     * reports from one test never reach another.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final AppHost host = new AppHost();
    private final AppBus bus = new AppBus(host.app());
    private final IydVenusApp app = (IydVenusApp) host.app();
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        // The server starts before the app reads "iyd.server", so every request the app builds
        // goes to this server.
        server = new LocalServer(folder.newFolder("server")).start();
        System.setProperty("iyd.server", server.url());
    }

    @After
    public void tearDown() {
        // The server stops and the property is cleared after each test, so a later test can never
        // reach an earlier server.
        server.stop();
        System.clearProperty("iyd.server");
        // Clears the shared bus so that events seen in this test are not counted by the next one.
        AppHost.clearBus();
    }

    /**
     * Polls up to 300 rounds. Each round advances the host clock by 100 ms and sleeps 20 ms of
     * real time for background threads, which is about 30 s of app time and at least 6 s of wall
     * time. The final assert fails the test if the condition never held.
     */
    private void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            host.run(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The launcher; the main screen, on the shelf by default, once the splash hands over. */
    private Activity startShelf() throws InterruptedException {
        // The splash screen comes first, so the wait is for the main screen with its shelf list
        // built, not for any activity.
        host.start(host.launcherIntent());
        await(() -> host.top() instanceof VenusActivity && host.top().findViewById(R.id.shelf_book_list) != null);
        return host.top();
    }

    private Book shelve(String name) throws Exception {
        // The file goes in the app's own files directory, so the reader can open the path stored
        // on the Book.
        File file = new File(app.getFilesDir(), name + ".txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("第一章\n山中一段。\n".getBytes(StandardCharsets.UTF_8));
        }
        Book book = new Book();
        book.setBookName(name);
        book.setFilePath(file.getPath());
        // The row is inserted before the main screen starts, so the shelf's first query already
        // sees it.
        app.getDataManager().getData(DataType.BOOK).insertData(book);
        return book;
    }

    /**
     * Climbs from the view holding the text up to the ListView's direct child. performItemClick
     * and getPositionForView need that row, not the inner text view. The text must sit inside a
     * ListView row.
     */
    private static View row(Activity activity, String text) {
        View view = AppHost.findByText(activity.getWindow().getDecorView(), text);
        while (!(view.getParent() instanceof ListView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static void click(Activity activity, String text) {
        AppHost.findByText(activity.getWindow().getDecorView(), text).performClick();
    }

    /** Waits for a list dialog other than the one last seen and picks the item named. */
    private AlertDialog pick(AlertDialog last, String item) throws InterruptedException {
        // The latest dialog stays the latest even after it closes, so comparing against the one
        // last seen is what tells a new list apart from the old one.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != last && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The item is found by its label, so the test does not depend on the order of the menu.
        shadowOf(dialog).clickOnItem(Arrays.asList(shadowOf(dialog).getItems()).indexOf(item));
        return dialog;
    }

    /** Types name into the name dialog showing and confirms it. */
    private AlertDialog type(String name) {
        // Uses whichever dialog is latest. Callers invoke it right after a pick that opens a name
        // dialog.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText edit = editText(dialog.getWindow().getDecorView());
        edit.setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    /**
     * Searches depth-first and returns the first EditText found. Returns null when the tree has
     * none.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The server's ad settings: a shelf header ad (in-app, to its landing page) for each id; the start takes them into the AD table. */
    private void serveTopAds(String... ids) throws Exception {
        StringBuilder ads = new StringBuilder();
        for (String id : ids) {
            // For ids "1" and "2" this gives [{"adId":"1",...},{"adId":"2",...}]. The target_url
            // is relative, so the landing page resolves against the server's URL.
            ads.append(ads.length() == 0 ? "[" : ",").append("{\"adId\":\"").append(id)
                    .append("\",\"position\":\"bookshelf_top\",\"action\":\"in_app\",\"target_url\":\"/ad/landing?source=shelf&id=")
                    .append(id).append("\"}");
        }
        server.write("ad/settings.json", ads.append("]").toString());
    }

    @Test
    public void booksOfTheDatabaseShowAndATapOpensTheReader() throws Exception {
        Book book = shelve("山水");
        shelve("风月");
        Activity main = startShelf();
        // The message carries the whole visible text, so a failure shows what the shelf did hold.
        String text = AppHost.visibleText(main);
        assertTrue(text, text.contains("山水") && text.contains("风月"));

        View row = row(main, "山水");
        ListView list = (ListView) row.getParent();
        list.performItemClick(row, list.getPositionForView(row), 0);
        await(() -> host.top() instanceof IydReaderActivity);
        // If the reader got no "id" extra, the -1 default makes this fail instead of matching some
        // other book.
        assertEquals((long) book.getId(), host.top().getIntent().getLongExtra("id", -1L));
    }

    @Test
    public void startOnTheBookCityWhenTheSettingsSaySo() throws Exception {
        // what the settings' 启动时进入书城 stores when ticked
        BookshelfEntryHelper.setBookshelfEntryMode(app, 0);
        host.start(host.launcherIntent());
        await(() -> host.top() instanceof VenusActivity);
        // Tab index 1 selected, with the tab fragment hidden, means the main screen opened on the
        // book city and not on the shelf.
        assertTrue(((ViewGroup) host.top().findViewById(R.id.main_tabs)).getChildAt(1).isSelected());
        assertEquals(View.GONE, host.top().findViewById(R.id.main_tab_fragment).getVisibility());
    }

    @Test
    public void aLocalImportFromTheMenuRefreshesTheShelf() throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "Books/small.txt");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Ten zero bytes are enough; the import lists the file by name, not by its content.
            out.write(new byte[10]);
        }
        Activity main = startShelf();
        click(main, "菜单");
        click(main, "本地导入");
        await(() -> host.top() instanceof IydFileImportResultActivity && AppHost.visibleText(host.top()).contains("small.txt"));
        Activity importer = host.top();
        View row = row(importer, "small.txt");
        ListView list = (ListView) row.getParent();
        list.performItemClick(row, list.getPositionForView(row), 0);
        click(importer, "导入书架");
        // The main screen is still alive under the importer, and the book shows by its name
        // without ".txt".
        await(() -> AppHost.visibleText(main).contains("small"));
    }

    @Test
    public void aBookSentFromAnotherAppShowsOnTheShelfOnScreen() throws Exception {
        Activity main = startShelf();
        File file = new File(Environment.getExternalStorageDirectory(), "Download/夜航.txt");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("第一章\n".getBytes(StandardCharsets.UTF_8));
        }
        // setPackage keeps the intent inside this app, so the test does not depend on other
        // handlers for text/plain.
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "text/plain").setPackage(app.getPackageName());
        host.start(view);
        await(() -> host.top() instanceof IydReaderActivity);
        // the running main screen took the intent
        assertEquals(1, host.shown.stream().filter(a -> a instanceof VenusActivity).count());
        await(() -> AppHost.visibleText(main).contains("夜航"));
    }

    @Test
    public void menuOpensTheWifiTransferAndTheNetDisk() throws Exception {
        Activity main = startShelf();
        click(main, "菜单");
        // the label this channel gives the Wi-Fi transfer
        click(main, "WiFi传书（需联网）");
        Intent wifi = shadowOf(app).getNextStartedActivity();
        // The Wi-Fi screen is only checked as a started intent; it is never brought up.
        assertEquals(WifiDeliveryBookActivity.class.getName(), wifi.getComponent().getClassName());

        click(main, "菜单");
        click(main, "百度网盘");
        await(() -> host.top() instanceof IydNetDiskFileListActivity);
        String text = AppHost.visibleText(host.top());
        // The net-disk screen is brought up, and it must show its title and the app folder path.
        assertTrue(text, text.contains("百度网盘") && text.contains("/apps/Belderix"));
    }

    @Test
    public void servedTopAdsFillTheHeaderSlotsAndTheirClicksOpenTheirPages() throws Exception {
        serveTopAds("1", "2");
        Activity main = startShelf();
        await(() -> main.findViewById(R.id.shelf_ad_top_layout).getVisibility() == View.VISIBLE);
        // With two ids served, the second slot fills and the third is left INVISIBLE.
        assertEquals(View.VISIBLE, main.findViewById(R.id.shelf_header_ad2).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.shelf_header_ad3).getVisibility());
        // each ad's show reported once
        List<String> shows = new ArrayList<String>();
        // Keeps only show events whose label starts with "bookshelf_top". The expected labels are
        // that position plus the ad id, in served order.
        for (AnalyticsEvent e : bus.seen.of(AnalyticsEvent.class)) {
            if ("show".equals(e.action) && e.label.startsWith("bookshelf_top")) {
                shows.add(e.label);
            }
        }
        assertEquals(Arrays.asList("bookshelf_top1", "bookshelf_top2"), shows);

        main.findViewById(R.id.shelf_header_ad2).performClick();
        AdClickEvent click = bus.seen.of(AdClickEvent.class).get(0);
        assertEquals("2", click.adModel.getAdId());
        // The tag names the header layout that was clicked, here slot 2.
        assertEquals("gridHeaderAd2Layout", click.itemTag);
        // the click reported and the ad's page opened over the shelf
        assertTrue(bus.seen.of(AnalyticsEvent.class).toString().contains("ad/click/bookshelf_top2"));
        await(() -> host.top() instanceof CustomWebviewActivity);
        // The relative target_url from the settings reaches the web view with the server's URL in
        // front of it.
        assertEquals(server.url() + "/ad/landing?source=shelf&id=2", host.top().getIntent().getStringExtra("url"));
    }

    @Test
    public void withoutServedTopAdsTheLuomiBannerShowsAndReports() throws Exception {
        Activity main = startShelf();
        await(() -> main.findViewById(R.id.shelf_ad_top_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.banner_layout).getVisibility());
        // The banner pager holds exactly one page when no top ads were served.
        assertEquals(1, ((AutoPlayViewPager) main.findViewById(R.id.auto_play_viewpager)).getAdapter().getCount());
        AdStatisticsEvent show = bus.seen.of(AdStatisticsEvent.class).get(0);
        assertEquals("bookshelf_top_luomi", show.label);
        // The report URLs point at this server, which is why its reports file can be read below.
        assertTrue(show.urls.toString(), show.urls.get(0).startsWith(server.url()));
        // its show and then its click reach the ad network's reports; the click opens its page
        await(() -> "luomi show\n".equals(reports()));
        ((AutoPlayViewPager) main.findViewById(R.id.auto_play_viewpager)).getChildAt(0).performClick();
        // Reports are appended one per line, so the show must come before the click.
        await(() -> "luomi show\nluomi click\n".equals(reports()));
        await(() -> host.top() instanceof CustomWebviewActivity);
        assertTrue(host.top().getIntent().getStringExtra("url").startsWith(server.url() + "/ad/landing?source=luomi"));
    }

    private String reports() {
        try {
            // Rethrows IOException as unchecked, so reports() can be used inside a BooleanSupplier
            // lambda.
            return server.read("ad/reports");
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The category of that name, once the server's answer to its sync gave it the server's id. */
    private void synced(IydBaseData categories, String name) throws InterruptedException {
        // A null server id and 0 both count as not yet synced.
        await(() -> categories.queryData().stream().anyMatch(c -> name.equals(((BookClassification) c).getName())
                && ((BookClassification) c).getExtIntA() != null && ((BookClassification) c).getExtIntA() != 0));
    }

    @Test
    public void categoriesAreAddedRenamedAndDeletedAndSynced() throws Exception {
        // A user id is set before start, so category changes go through the sync.
        PrefUtils.putString(SPKey.USER_ID, "10001");
        IydBaseData categories = app.getDataManager().getData(DataType.CLASSIFICATION);
        Activity main = startShelf();
        click(main, "书架分类");
        AlertDialog last = pick(null, "新建分类");
        last = type("武侠");
        synced(categories, "武侠");

        // the list comes back with the new category; the same name again is refused
        last = pick(last, "新建分类");
        last = type("武侠");
        await(() -> "分类名已存在".equals(ShadowToast.getTextOfLatestToast()));
        // The refused duplicate adds no row.
        assertEquals(1, categories.queryAllDataCount());

        click(main, "书架分类");
        last = pick(last, "武侠");
        last = pick(last, "重命名");
        last = type("仙侠");
        // Renaming keeps the single row and changes its name in place.
        await(() -> "仙侠".equals(((BookClassification) categories.queryData().get(0)).getName()));

        click(main, "书架分类");
        last = pick(last, "新建分类");
        // an empty name too, one row once the server's answer is merged
        last = type("");
        synced(categories, "");
        // The empty-named category is a second row beside the renamed one.
        assertEquals(2, categories.queryAllDataCount());
        click(main, "书架分类");
        // Picks the first item whose label is empty, which is the category just made.
        last = pick(last, "");
        pick(last, "删除");
        // Deleting removes the category row and also leaves no pending entry in the SYNC_SORT
        // table.
        await(() -> categories.queryAllDataCount() == 1 && app.getDataManager().getData(DataType.SYNC_SORT).queryAllDataCount() == 0);

        // a second install of the user: the settings' sync brings the renamed category only
        categories.deleteAllData();
        PrefUtils.putInt("SYNC177_VERSION", 0);
        bus.post(new ShowMessageEvent(new CloudSyncParams(true)));
        synced(categories, "仙侠");
        assertEquals(1, categories.queryAllDataCount());
    }

    @Test
    public void aLongPressMovesABookIntoACategory() throws Exception {
        BookClassification category = new BookClassification();
        category.setName("武侠");
        // The category is inserted first so it has an id for the book to point to.
        app.getDataManager().getData(DataType.CLASSIFICATION).insertData(category);
        Book book = shelve("山水");
        Activity main = startShelf();
        row(main, "山水").performLongClick();
        pick(null, "武侠");
        await(() -> "已移入分类".equals(ShadowToast.getTextOfLatestToast()));
        Book stored = (Book) app.getDataManager().getData(DataType.BOOK).queryData().get(0);
        assertEquals(category.getId(), stored.getClassificationId());
        // The same row was moved and no copy was made.
        assertEquals(book.getId(), stored.getId());
    }
}
