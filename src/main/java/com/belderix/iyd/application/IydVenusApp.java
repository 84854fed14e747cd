/*
 * Sets up the application process: logging flags and channel values before the base context is
 * attached, then the event bus, push notification look and user-data migration once the app is
 * created. Channel values start from fixed defaults, may be replaced by parts read from a marker
 * entry inside the installed package file, and may be replaced again by JSON from ChannelUtils
 * when its package name matches. The reader engine and the data manager are built lazily on first
 * request, and a bundled font is copied to storage before the engine is made. The current book is
 * held here so other code can share it through the application object.
 */
package com.belderix.iyd.application;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.text.TextUtils;

import com.garlanor.reader.mamabidu.R;
import com.belderix.iyd.device.DataMigrator;
import com.belderix.iydcore.dao.bookshelf.Book;
import com.belderix.iyddata.DataManager;
import com.belderix.iydreader.reader.Engine;
import com.belderix.iydtools.DeviceUtils;
import com.belderix.iydtools.PermissionUtils;
import com.belderix.iydtools.PrefUtils;
import com.belderix.iydtools.SPKey;
import com.belderix.iydtools.app.IydBaseApplication;
import com.belderix.iydtools.utils.ChannelUtils;
import com.belderix.iydtools.utils.IconUtils;
import com.belderix.iydtools.utils.IydLog;
import com.belderix.iydtools.utils.PageTracker;
import com.belderix.iydtools.utils.PathUtils;
import com.tencent.android.tpush.XGBasicPushNotificationBuilder;
import com.tencent.android.tpush.XGNotifaction;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.XGPushNotifactionCallback;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

public class IydVenusApp extends IydBaseApplication {

    private DataManager dataManager;

    /**
     * Shared by getter and setter with no locking, so callers see whatever was set last.
     */
    private Book currentBook;

    /**
     * Static, so a single engine exists per process no matter how many times it is requested.
     */
    private static Engine engine;

    private boolean ready = false;

    // The channel is encoded in the name of a META-INF entry, with its parts separated by "__"
    public static String[] getChannelParts(Context context) {
        // Path of the installed package file, opened below as a zip to list its entries.
        String sourceDir = context.getApplicationInfo().sourceDir;
        String zipComment = "";
        ZipFile zipFile = null;

        try {
            zipFile = new ZipFile(sourceDir);
            Enumeration<? extends ZipEntry> e = zipFile.entries();

            while (e.hasMoreElements()) {
                String s = e.nextElement().getName();
                // Only the first matching entry is kept; later ones are ignored.
                if (s.startsWith("META-INF/iydChannel")) {
                    zipComment = s;
                    break;
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException closeEx) {
                    closeEx.printStackTrace();
                }
            }

        }

        // Part 0 is the entry prefix, part 1 the channel id and part 2 the channel number, e.g.
        // "META-INF/iydChannel__abc__123" gives three parts. With no matching entry the name stays
        // "", which splits into one part, so null is returned.
        String[] channelInfos = zipComment.split("__");
        if (channelInfos.length < 3) {
            return null;
        }
        return channelInfos;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Sets up the event bus before anything else in startup runs.
        initEventBus(this);

        String userId = loadUserId();
        // Push notification styling is applied only in the main process; Error is caught as well
        // as Exception, so a push library that fails to load or link does not stop startup.
        try {
            if (isMainProcess(this)) {
                XGBasicPushNotificationBuilder builder = new XGBasicPushNotificationBuilder();
                builder.setIcon(IconUtils.getIconRes());
                builder.setNotificationLargeIcon(R.drawable.icon_push);
                builder.setSmallIcon(IconUtils.getIconRes());
                XGPushManager.setDefaultNotificationBuilder(this, builder);

                XGPushManager.setNotifactionCallback(new XGPushNotifactionCallback() {

                    @Override
                    public void handleNotify(XGNotifaction notification) {
                        IydLog.i("readerTH", "XGPushNotifactionCallback:" + notification);
                        notification.doNotify();
                    }
                });
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        }

        if (!"ClosePush".equals("readingjoyklmmbd") && !"LiuLiang".equals("readingjoyklmmbd")) {
            onUserIdReady(userId);
        }

        // Starts page tracking with the same id used as the default channel id.
        PageTracker.init(IydVenusApp.this, "360cps-mmbd");
    }

    @Override
    protected void initEventBus(IydBaseApplication application) {
        // Only the first call creates the bus and initialises DeviceUtils; later calls do nothing.
        if (mEventBus == null) {
            mEventBus = EventBus.getDefault();
            DeviceUtils.init(application);
        }
    }

    public String loadUserId() {
        // The user id is looked up in three places in order: preferences, the backup source, then
        // a "userId" file under the root path.
        String userId = PrefUtils.get(SPKey.USER_ID, null);
        if (TextUtils.isEmpty(userId)) {
            userId = getBackupUserId();
            if (TextUtils.isEmpty(userId)) {
                try {
                    // Any failure to read the file, including a missing file, leaves the id null.
                    File file = new File(PathUtils.getRootPath() + "userId");
                    userId = org.apache.commons.io.FileUtils.readFileToString(file);
                } catch (Exception e) {
                    e.printStackTrace();
                    userId = null;
                }
            }
            // An id found in the backup source or the file is written back to preferences, so the
            // next call takes the fast path; if nothing is found, null or an empty string is
            // returned.
            if (!TextUtils.isEmpty(userId)) {
                PrefUtils.put(SPKey.USER_ID, userId);
            }
        }
        return userId;
    }

    public void initEngine() {
        // Locking on the Engine class means concurrent callers create one engine, and the font
        // copy below never runs twice at the same time.
        synchronized (Engine.class) {
            // Runs on every call, before the null check, so a deleted font file is restored even
            // when the engine already exists.
            ensureFontFile();
            if (engine == null) {
                engine = new Engine(IydVenusApp.this);
            }
        }
    }

    private void ensureFontFile() {
        // The font directory is created if needed, and the asset is copied only when the target
        // file is missing.
        File destFontPath = new File(PathUtils.getFontPath());
        if (!destFontPath.exists()) {
            destFontPath.mkdirs();
        }
        String fontName = "Aileron-Regular.otf";
        String fontFilePath = PathUtils.getFontPath() + fontName;
        File moveFontPath = new File(fontFilePath);
        if (!moveFontPath.exists()) {
            try {
                copyFontAsset(fontFilePath);
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
    }

    private void copyFontAsset(String fontFilePath) throws IOException {
        FileOutputStream fos = new FileOutputStream(fontFilePath);
        AssetManager as = getAssets();
        String assetFontName = "Aileron-Regular.otf";
        InputStream is = as.open(assetFontName);
        // Copies in 1 KB chunks until read returns -1 at end of stream.
        byte[] buffer = new byte[1024];
        int len = is.read(buffer);
        while (len > 0) {
            fos.write(buffer, 0, len);
            len = is.read(buffer);
        }
        fos.flush();
        is.close();
        fos.close();
    }

    /**
     * Synchronized, so the first callers racing here still get one DataManager.
     */
    public synchronized DataManager getDataManager() {
        if (dataManager == null) {
            dataManager = new DataManager(IydVenusApp.this);
        }
        return dataManager;
    }

    @Override
    public Object getReaderEngine() {
        // Unlocked fast check; initEngine checks again under the lock before creating.
        if (engine == null) {
            initEngine();
        }
        return engine;
    }

    public Book getCurrentBook() {
        return currentBook;
    }

    public void setCurrentBook(Book currentBook) {
        this.currentBook = currentBook;
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Logging and channel settings are applied before the base context is attached, so they
        // are in place before any later startup code runs.
        IydLog.setLogEnabled(false);
        IydLog.setSaveLog(false);
        IydLog.setShowDebugInfo(false);
        IydLog.setProductName("readingjoyklmmbd");
        IydLog.setBuglyDebug(false);
        IydLog.setAppInnerTest(true);
        IydLog.setTestEnvironment(false);
        IydLog.setPerformanceRecorder(true);
        IydLog.setSpecialChannel(false);
        IydLog.setDebugWebview(false);
        IydLog.setDebugWebviewJs(false);
        IydLog.setDebugIpPort(false);
        IydLog.setBaiduAppId("YOUR_BAIDU_APP_ID");
        IydLog.setBaiduAppKey("YOUR_BAIDU_APP_KEY");
        IydLog.setBaiduSecretKey("YOUR_BAIDU_SECRET_KEY");
        IydLog.setAppInnerTest(true);
        ChannelUtils.setChannelType("store");

        String[] channel = null;
        // Returns null unless the marker entry splits into at least three parts, so in practice a
        // non-null result carries both id and number.
        channel = getChannelParts(base);
        if (channel != null && channel.length > 1) {
            String channelId = null;
            String channelNum = null;
            if (channel.length == 2) {
                channelId = channel[1];
            } else if (channel.length >= 3) {
                channelId = channel[1];
                channelNum = channel[2];
            }
            // An empty id or number from the entry falls back to the same defaults used when no
            // entry exists.
            if (TextUtils.isEmpty(channelId)) {
                channelId = "360cps-mmbd";
            }
            if (TextUtils.isEmpty(channelNum)) {
                channelNum = "094800329";
            }
            ChannelUtils.setChannelId(channelId);
            ChannelUtils.setChannelNum(channelNum);
        } else {
            ChannelUtils.setChannelNum("094800329");
            ChannelUtils.setChannelId("360cps-mmbd");
        }

        // The result of isSpecialChannel for the channel read back becomes the special-channel
        // logging flag.
        IydLog.setSpecialChannel(isSpecialChannel(ChannelUtils.readChannel(this)));
        ChannelUtils.setProductName("readingjoykl");
        ChannelUtils.setVersionCode("5110208");
        ChannelUtils.setVersionName("5.11.2.08");
        ChannelUtils.setPackageName("com.garlanor.reader.mamabidu");

        // The product name set above contains "readingjoykl", so this branch runs with the values
        // fixed here.
        if (IydLog.getProductName().contains("readingjoykl") || IydLog.getProductName().contains("slogan")) {
            String channelInfo = ChannelUtils.buildChannelInfo(ChannelUtils.getChannelNum()
                    , ChannelUtils.getChannelType()
                    , ChannelUtils.getChannelId()
                    , ChannelUtils.getPackageName());
            IydLog.e("ChannelInfo", "attachBaseContext channelInfo:" + channelInfo);
            // 解析channel
            if (!TextUtils.isEmpty(channelInfo)) {
                try {
                    String packageName = "";
                    String channelNum = "";
                    String channelType = "";
                    String channelId = "";
                    // Keys are read before any setter is called, so a missing channelNum,
                    // channelType or channelId throws JSONException and leaves the earlier channel
                    // values in place; packageName uses optString and becomes empty when absent.
                    JSONObject jsonObject = new JSONObject(channelInfo);
                    packageName = jsonObject.optString("packageName");
                    channelNum = jsonObject.getString("channelNum");
                    channelType = jsonObject.getString("channelType");
                    channelId = jsonObject.getString("channelId");
                    IydLog.e("ChannelInfo", "attachBaseContext packageName:" + packageName);
                    // Channel values from the JSON are applied only when its package name equals
                    // the one set above.
                    if (packageName.equals(ChannelUtils.getPackageName())) {
                        IydLog.e("ChannelInfo", "attachBaseContext packageName ok");
                        ChannelUtils.setChannelNum(channelNum);
                        ChannelUtils.setChannelType(channelType);
                        ChannelUtils.setChannelId(channelId);
                    } else {
                        IydLog.e("ChannelInfo", "attachBaseContext packageName error");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // The permission check below uses this object as a Context, so it has to follow attaching
        // the base context.
        super.attachBaseContext(base);
        if (isMainProcess(this)) {
            // Below Android 6.0 (API 23) permissions are granted at install time, so no runtime
            // check is needed.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || PermissionUtils.hasPermission(this)) {
                permissionReady = true;
            }
        }
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Moves stored data through DataMigrator; the id passed in is not used here.
     */
    public void onUserIdReady(String userId) {
        new DataMigrator().migrate(this);
    }

    public boolean isSpecialChannel(String channelId) {
        boolean speChannel = false;
        return speChannel;
    }
}
