package com.belderix.iydtools.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.belderix.iydtools.PrefUtils;
import com.belderix.iydtools.R;
import com.belderix.iydtools.SPKey;
import com.belderix.iydtools.SkinManager;
import com.belderix.iydtools.ToastUtils;
import com.belderix.iydtools.utils.EventUtils;
import com.belderix.iydtools.utils.IydLog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * The application base: the event bus with every action of the app registered on it, the
 * preference store, the HTTP clients and the image loader.
 */
public abstract class IydBaseApplication extends Application {

    /** Whether the user allowed network use; set by the splash. */
    public static boolean isOpenNetwork;

    /** Set when this start is the first after the app's version changed. */
    public static boolean versionUpgraded;
    public static IydBaseApplication instance;

    /** The app's activities that are created and not yet destroyed. */
    private static final java.util.List<Activity> liveActivities = new java.util.ArrayList<Activity>();

    public boolean allowConnect = true;
    public boolean permissionReady;
    protected EventBus mEventBus;
    public ImageLoader imageLoader;
    public DisplayImageOptions displayOptions;

    private Handler mainHandler;
    private ToastUtils toast;
    private AppHttpClient httpClient;
    private RawHttpClient rawHttpClient;
    private PingConfig pingConfig;
    private String channelCode;
    private String ref;
    private String pageName;
    private final List<JSONObject> pendingStatistics = Collections.synchronizedList(new ArrayList<JSONObject>());
    private UserAppManager userAppManager;
    private SkinManager skinManager;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        liveActivities.clear();
        // These callbacks are registered first, so every activity created from now on is tracked.
        // They run on the main thread, and the list is not synchronized.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                liveActivities.add(activity);
            }

            public void onActivityDestroyed(Activity activity) {
                liveActivities.remove(activity);
            }

            public void onActivityStarted(Activity activity) {
            }

            public void onActivityResumed(Activity activity) {
            }

            public void onActivityPaused(Activity activity) {
            }

            public void onActivityStopped(Activity activity) {
            }

            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
        PrefUtils.init(this);
        mainHandler = new Handler(Looper.getMainLooper());
        toast = new ToastUtils();
        httpClient = new AppHttpClient(this);
        userAppManager = new UserAppManager(this);
        skinManager = new SkinManager(this);
        // rawHttpClient and pingConfig are built on httpClient, so it must exist before them.
        rawHttpClient = new RawHttpClient(httpClient);
        pingConfig = new PingConfig(httpClient);
        // The bus must be set before createActions, because each action's constructor reads it
        // through getEventBus.
        initEventBus(this);
        EventUtils.setApp(this);
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
        // This runs last: action constructors may use anything this application has set up.
        createActions();
    }

    /** Creates each action the app lists (array iyd_actions) once, and registers it on the bus. */
    private void createActions() {
        // Each name must be the full name of a BaseAction subclass with a public (Context)
        // constructor. A failed lookup stops the app with IllegalStateException, and a class that
        // is not a BaseAction throws ClassCastException.
        for (String name : getResources().getStringArray(R.array.iyd_actions)) {
            try {
                BaseAction action = (BaseAction) Class.forName(name).getConstructor(Context.class).newInstance(this);
                // The guard only skips the same object. A name listed twice gives two instances,
                // and both get registered. register throws EventBusException for a class without
                // onEvent methods, and that is not caught here.
                if (!mEventBus.isRegistered(action)) {
                    mEventBus.register(action);
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("action " + name, e);
            }
        }
    }

    protected void initEventBus(IydBaseApplication application) {
        // A bus that is already set is kept. Otherwise the process-wide default bus is used.
        if (mEventBus == null) {
            mEventBus = EventBus.getDefault();
        }
    }

    public EventBus getEventBus() {
        return mEventBus;
    }

    public ToastUtils getToast() {
        return toast;
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    public AppHttpClient getHttpClient() {
        return httpClient;
    }

    /** The client whose requests can be cancelled by their tag. */
    public AppHttpClient getNetClient() {
        return httpClient;
    }

    /** The same client: requests, downloads with their notifications, and their tasks. */
    public AppHttpClient getNetManager() {
        return httpClient;
    }

    /** Statistics records not sent yet. */
    public List<JSONObject> getPendingStatistics() {
        // The list is synchronized per call, but iterating it needs synchronized on the list.
        return pendingStatistics;
    }

    /** More pending records than this are sent in one batch. */
    public int getStatisticBatchSize() {
        return 10;
    }

    public SkinManager getSkinManager() {
        return skinManager;
    }

    public UserAppManager getUserAppManager() {
        return userAppManager;
    }

    /** Downloads run through the HTTP client; each is known by its tag. */
    public AppHttpClient getDownloadManager() {
        return httpClient;
    }

    /** Whether an activity of class cls is alive in this app. */
    public static boolean isActivityRunning(Context context, Class<? extends Activity> cls) {
        return getLiveActivity(cls) != null;
    }

    /** The live activity of class cls in this app, or null. */
    public static Activity getLiveActivity(Class<?> cls) {
        // Only the exact class matches, so subclasses don't count. Finishing activities are
        // skipped, and the first match wins. Walk the list on the main thread only, since the
        // callbacks change it there.
        for (Activity activity : liveActivities) {
            if (activity.getClass() == cls && !activity.isFinishing()) {
                return activity;
            }
        }
        return null;
    }

    public RawHttpClient getRawHttpClient() {
        return rawHttpClient;
    }

    public int getScreenWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    public int getScreenHeight() {
        return getResources().getDisplayMetrics().heightPixels;
    }

    public PingConfig getPingConfig() {
        return pingConfig;
    }

    public void setChannelCode(String channelCode) {
        this.channelCode = channelCode;
    }

    /** The page the user came from, for statistics. */
    public String getRef() {
        return ref;
    }

    /** The page now on screen, for statistics. */
    public String getCurrentRef() {
        return pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public void recordClick(String key) {
        ref = key;
    }

    public boolean isMainProcess(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        int pid = android.os.Process.myPid();
        // If the process is not found, or the lists are unavailable, the method answers true. Only
        // the process named exactly as the package counts as main, so ":name" processes are not.
        if (am != null && am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == pid) {
                    return context.getPackageName().equals(info.processName);
                }
            }
        }
        return true;
    }

    /** The user id kept in the app's own files; null when none. */
    public String getBackupUserId() {
        File file = new File(getFilesDir(), "userId");
        if (!file.exists()) {
            return null;
        }
        // The content is trimmed. A read error gives null, the same as a missing file.
        try {
            return org.apache.commons.io.FileUtils.readFileToString(file, "UTF-8").trim();
        } catch (java.io.IOException e) {
            return null;
        }
    }

    public Object getReaderEngine() {
        return null;
    }

    /**
     * Locks are a plain set with no count: locking a class twice and unlocking it once leaves it
     * unlocked.
     */
    private final java.util.Set<Class<?>> lockedEvents = Collections.synchronizedSet(new java.util.HashSet<Class<?>>());
    /**
     * ConcurrentHashMap takes no null keys or values; putting null throws NullPointerException.
     */
    private final java.util.Map<Integer, Object> tempMap = new java.util.concurrent.ConcurrentHashMap<Integer, Object>();

    /** Locks (or unlocks) posting events of eventClass, and of its subclasses, while a job runs. */
    public void setEventLocked(Class<?> eventClass, boolean locked) {
        if (locked) {
            lockedEvents.add(eventClass);
        } else {
            lockedEvents.remove(eventClass);
        }
    }

    public boolean isEventLocked(Class<?> eventClass) {
        // The synchronized set must be held while iterating it. A lock on a superclass also
        // matches every subclass.
        synchronized (lockedEvents) {
            for (Class<?> locked : lockedEvents) {
                if (locked.isAssignableFrom(eventClass)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Values jobs keep between a request and its reply, by key. */
    public java.util.Map<Integer, Object> getTempMap() {
        return tempMap;
    }
}
