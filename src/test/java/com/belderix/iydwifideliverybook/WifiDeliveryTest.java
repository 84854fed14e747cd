package com.belderix.iydwifideliverybook;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.util.Base64;

import com.belderix.iyd.AppHost;
import com.belderix.iyd.application.IydVenusApp;
import com.belderix.iydcore.dao.bookshelf.BookDao;
import com.belderix.iyddata.data.DataType;
import com.belderix.iyddata.data.IydBaseData;
import com.belderix.iydtools.utils.PathUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class WifiDeliveryTest {

    private final AppHost host = new AppHost();
    private ActivityController<WifiDeliveryBookActivity> controller;

    @Before
    public void startWithWifi() throws Exception {
        System.setProperty("iyd.wifi.host", "127.0.0.1");
        ConnectivityManager cm = (ConnectivityManager) host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi is reported connected, and the broadcast is sticky so a receiver registered later,
        // during setup(), still gets it.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        host.app().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        controller = Robolectric.buildActivity(WifiDeliveryBookActivity.class,
                new Intent(host.app(), WifiDeliveryBookActivity.class)).setup();
        // Connecting before the server listens fails, so this waits until a connection succeeds,
        // or fails the test after about 4 s.
        waitFor(() -> {
            try (Socket s = new Socket("127.0.0.1", 23456)) {
                return true;
            } catch (Exception e) {
                return false;
            }
        });
    }

    @After
    public void stop() {
        controller.pause().stop().destroy();
    }

    /**
     * Polls up to 200 times, 20 ms apart, and runs the main looper each round so work posted to it
     * goes ahead. The last check fails the test on timeout.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Sends raw bytes to the server and reads its whole answer until it closes the connection. */
    private static String send(byte[] request) throws Exception {
        try (Socket socket = new Socket("127.0.0.1", 23456)) {
            // A server that never answers or closes fails the read after 5 s instead of hanging
            // the test.
            socket.setSoTimeout(5000);
            OutputStream out = socket.getOutputStream();
            out.write(request);
            out.flush();
            // Half-closes, so a server reading to end of stream sees the request end while the
            // answer can still be read.
            socket.shutdownOutput();
            InputStream in = socket.getInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                answer.write(buf, 0, n);
            }
            return answer.toString("UTF-8");
        }
    }

    private static String get(String uri) throws Exception {
        return send(("GET " + uri + " HTTP/1.1\r\nHost: 127.0.0.1\r\n\r\n").getBytes(StandardCharsets.UTF_8));
    }

    private static String body(String response) {
        // The body starts after the first blank line. With none, indexOf gives -1 and the result
        // starts at the fourth character.
        return response.substring(response.indexOf("\r\n\r\n") + 4);
    }

    @Test
    public void servesTheUploadPageAndItsFiles() throws Exception {
        String address = AppHost.visibleText(controller.get());
        assertTrue(address, address.contains(":23456"));
        String page = get("/");
        assertTrue(page.startsWith("HTTP/1.1 200 OK"));
        assertTrue(page.contains("Content-Type: text/html"));
        assertTrue(page.contains("action=\"/?action=addBook\""));
        assertTrue(get("/books.js").contains("getBooksList"));
        assertTrue(get("/style.css").contains("Content-Type: text/css"));
    }

    @Test
    public void uploadedBookIsListedAndDeleted() throws Exception {
        // Mixed CRLF and LF line ends and multibyte text, so the byte comparison below catches any
        // rewriting of the content.
        byte[] book = "第一章\r\nIt was a dark night.\nEnd".getBytes(StandardCharsets.UTF_8);
        String b = "----form7MA4YWxk";
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // The Windows path in filename is expected to be cut to its last part, 夜.txt.
        body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"Filename\"\r\n\r\nbook\r\n"
                + "--" + b + "\r\nContent-Disposition: form-data; name=\"Filedata\"; filename=\"C:\\books\\夜.txt\"\r\n"
                + "Content-Type: text/plain\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        body.write(book);
        // The CRLF before the boundary belongs to the delimiter, not the file, so the stored bytes
        // must equal book exactly.
        body.write(("\r\n--" + b + "\r\nContent-Disposition: form-data; name=\"Upload\"\r\n\r\n上传\r\n--" + b + "--\r\n")
                .getBytes(StandardCharsets.UTF_8));
        ByteArrayOutputStream request = new ByteArrayOutputStream();
        // Content-Length is body.size(), a count of bytes; each Chinese character takes three of
        // them in UTF-8.
        request.write(("POST /?action=addBook HTTP/1.1\r\nHost: 127.0.0.1\r\n"
                + "Content-Type: multipart/form-data; boundary=" + b + "\r\n"
                + "Content-Length: " + body.size() + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        request.write(body.toByteArray());

        assertTrue(send(request.toByteArray()).startsWith("HTTP/1.1 200 传输成功"));
        File stored = new File(PathUtils.getWifiBookDir() + "夜.txt");
        assertArrayEquals(book, Files.readAllBytes(stored.toPath()));
        assertFalse(new File(stored.getPath() + ".iydCache").exists());
        // Runs the main-thread work the upload posted, so the screen shows it.
        shadowOf(Looper.getMainLooper()).idle();
        String screen = AppHost.visibleText(controller.get());
        assertTrue(screen, screen.contains("夜.txt") && screen.contains("完成"));
        IydBaseData books = ((IydVenusApp) host.app()).getDataManager().getData(DataType.BOOK);
        waitFor(() -> books.querySingleData(BookDao.Properties.FilePath.eq(stored.getPath())) != null);

        String list = get("/?action=getBooksList");
        assertTrue(list.startsWith("HTTP/1.1 200"));
        JSONArray array = new JSONArray(body(list));
        assertEquals(1, array.length());
        assertEquals("夜.txt", array.getJSONObject(0).getString("name"));
        assertEquals(book.length, array.getJSONObject(0).getLong("size"));

        // The name travels as Base64 of its UTF-8 bytes, and NO_WRAP keeps a line break out of the
        // URL.
        String name = Base64.encodeToString("夜.txt".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        assertTrue(body(get("/?action=delBook&name=" + name)).contains("\"flag\":1"));
        waitFor(() -> !stored.exists());
        waitFor(() -> books.querySingleData(BookDao.Properties.FilePath.eq(stored.getPath())) == null);
        assertEquals(0, new JSONArray(body(get("/?action=getBooksList"))).length());
    }

    /** An upload of the book under filename as the upload page posts it; cut off before its closing boundary unless whole. */
    private static byte[] upload(String filename, byte[] book, boolean whole) throws Exception {
        String b = "----form7MA4YWxk";
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"Filename\"\r\n\r\nbook\r\n"
                + "--" + b + "\r\nContent-Disposition: form-data; name=\"Filedata\"; filename=\"" + filename + "\"\r\n"
                + "Content-Type: text/plain\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        // Without whole, only the first half of the book is sent and no closing boundary, though
        // Content-Length still matches the bytes sent.
        body.write(book, 0, whole ? book.length : book.length / 2);
        if (whole) {
            body.write(("\r\n--" + b + "\r\nContent-Disposition: form-data; name=\"Upload\"\r\n\r\n上传\r\n--" + b + "--\r\n")
                    .getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream request = new ByteArrayOutputStream();
        request.write(("POST /?action=addBook HTTP/1.1\r\nHost: 127.0.0.1\r\nContent-Type: multipart/form-data; boundary=" + b
                + "\r\nContent-Length: " + body.size() + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        request.write(body.toByteArray());
        return request.toByteArray();
    }

    @Test
    public void uploadedBookWithoutExtensionIsListedAsFinished() throws Exception {
        assertTrue(send(upload("notes", "Some notes.\n".getBytes(StandardCharsets.UTF_8), true)).startsWith("HTTP/1.1 200 传输成功"));
        shadowOf(Looper.getMainLooper()).idle();
        String screen = AppHost.visibleText(controller.get());
        assertTrue(screen, screen.contains("notes") && screen.contains("完成"));
    }

    @Test
    public void failedReUploadKeepsTheBookUploadedBefore() throws Exception {
        byte[] book = "第一章\r\nKept for later.\nEnd".getBytes(StandardCharsets.UTF_8);
        assertTrue(send(upload("keep.txt", book, true)).startsWith("HTTP/1.1 200 传输成功"));
        shadowOf(Looper.getMainLooper()).idle();
        // The cut-off re-upload sends 15 of the 30 bytes and gets no answer. It must leave the
        // earlier file as it was and no .iydCache file.
        assertEquals("", send(upload("keep.txt", book, false)));
        shadowOf(Looper.getMainLooper()).idle();
        File stored = new File(PathUtils.getWifiBookDir() + "keep.txt");
        assertArrayEquals(book, Files.readAllBytes(stored.toPath()));
        assertFalse(new File(stored.getPath() + ".iydCache").exists());
    }

    @Test
    public void malformedRequestIsClosedAndMissingFileIs404() throws Exception {
        // A request with no line end is closed without any answer.
        assertEquals("", send("GARBAGE WITHOUT END".getBytes(StandardCharsets.UTF_8)));
        String missing = get("/nothing-here.html");
        assertTrue(missing, missing.startsWith("HTTP/1.1 404 File Not Found"));
    }
}
