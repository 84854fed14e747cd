package com.belderix.iyd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belderix.iydtools.app.AppHttpClient;
import com.belderix.iydtools.utils.FastClickUtil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Does the host's part under Robolectric: starts activities by intent as Android would, answers
 * the system's permission prompt, runs the main looper and brings each started activity to the
 * screen.
 */
public class AppHost {

    public final List<Activity> shown = new ArrayList<Activity>();
    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<ActivityController<? extends Activity>>();
    public boolean grantPermissions = true;
    private final List<Object> answered = new ArrayList<Object>();
    /** The manifest's services, by class name, created as Android creates them for a binder. */
    public final Map<String, Service> services = new HashMap<String, Service>();
    private int startId;

    public AppHost() {
        // the device's storage: 1 GiB free on external storage
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 18, 1 << 18);
        // the bus outlives each test's application: only this app's actions stay on it
        AppBus.dropStale(app());
        // a click of an earlier test, kept in FastClickUtil for the whole JVM, would refuse this test's first click
        try {
            java.lang.reflect.Field lastClick = FastClickUtil.class.getDeclaredField("lastClick");
            lastClick.setAccessible(true);
            lastClick.setLong(null, 0L);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Unregisters everything from the default event bus. The bus outlives each test's
     * application, so the actions a finished test's app registered would answer the next test's
     * events as well.
     */
    @SuppressWarnings("unchecked")
    public static void clearBus() {
        de.greenrobot.event.EventBus bus = de.greenrobot.event.EventBus.getDefault();
        try {
            java.lang.reflect.Field field = de.greenrobot.event.EventBus.class.getDeclaredField("typesBySubscriber");
            field.setAccessible(true);
            for (Object subscriber : new ArrayList<Object>(((java.util.Map<Object, ?>) field.get(bus)).keySet())) {
                // Unlike dropStale, this also removes this app's own actions, so it belongs in
                // teardown.
                bus.unregister(subscriber);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The manifest's launcher, started as the home screen starts it. */
    public Intent launcherIntent() {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public Activity start(Intent intent) {
        try {
            ComponentName component = intent.getComponent();
            if (component == null) {
                // An intent without a component is resolved against the manifest.
                component = intent.resolveActivity(app().getPackageManager());
            }
            Class<? extends Activity> cls = Class.forName(component.getClassName()).asSubclass(Activity.class);
            // Services come first, so an activity that binds in onCreate already finds the binder.
            serveServices();
            // CLEAR_TOP with SINGLE_TOP: a running instance takes the intent, those above it close
            int reuse = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
            // Runs only when both flags are set. It scans from the top down, so the newest running
            // instance is reused.
            for (int i = shown.size() - 1; i >= 0 && (intent.getFlags() & reuse) == reuse; i--) {
                if (cls.isInstance(shown.get(i)) && !shown.get(i).isFinishing()) {
                    for (Activity above : shown.subList(i + 1, shown.size())) {
                        above.finish();
                    }
                    // shown and controllers are always appended together, so index i refers to the
                    // same activity in both.
                    controllers.get(i).newIntent(intent);
                    return shown.get(i);
                }
            }
            // setup() takes the activity through create, start and resume, so it is on screen when
            // returned.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            shown.add(controller.get());
            controllers.add(controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Makes each of the manifest's services ready to be bound: Robolectric hands a bound
     * connection the binder registered for the service's component, so the service is created
     * and its binder registered before any activity can bind it.
     */
    private void serveServices() throws ClassNotFoundException {
        try {
            ServiceInfo[] infos = app().getPackageManager()
                    .getPackageInfo(app().getPackageName(), PackageManager.GET_SERVICES).services;
            // A manifest without services gives a null array.
            for (ServiceInfo info : infos == null ? new ServiceInfo[0] : infos) {
                // Each service is created once per host, and later calls reuse it.
                if (services.containsKey(info.name)) {
                    continue;
                }
                Class<? extends Service> cls = Class.forName(info.name).asSubclass(Service.class);
                Intent intent = new Intent(app(), cls);
                Service service = Robolectric.buildService(cls, intent).create().get();
                services.put(info.name, service);
                // The binder comes from the service's own onBind and is registered under the
                // component name that an activity binds by.
                shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), cls), service.onBind(intent));
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Hands each started service's intent to its onStartCommand, as Android does. */
    private void deliverStartedServices() {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            Service service = intent.getComponent() == null ? null : services.get(intent.getComponent().getClassName());
            if (service != null) {
                // startId counts from 1 across all services of this host. Intents for services not
                // created here are dropped.
                service.onStartCommand(intent, 0, ++startId);
            }
        }
    }

    /** Runs the main looper for the given time, answering permission prompts and starting what is started. */
    public void run(Duration duration) {
        // There is one round for each started 100 ms: 200 ms and 150 ms both run two rounds, and
        // zero runs none.
        long end = duration.toMillis();
        for (long t = 0; t < end; t += 100) {
            // HTTP answers are awaited before idling, so callbacks they post to the main looper
            // run in the same round.
            awaitHttp();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (Activity activity : new ArrayList<Activity>(shown)) {
                answerPermissions(activity);
            }
            deliverStartedServices();
            Intent next = shadowOf(app()).getNextStartedActivity();
            // Only activities of this app's package are started; any other started intent is taken
            // off the queue and dropped. At most one activity starts per round.
            if (next != null && next.getComponent() != null
                    && app().getPackageName().equals(next.getComponent().getPackageName())) {
                start(next);
            }
        }
    }

    /** Waits (real time, 10 s at most) for the app's HTTP calls under way to be answered. */
    public static void awaitHttp() {
        okhttp3.Dispatcher dispatcher = AppHttpClient.getClient().dispatcher();
        long deadline = System.currentTimeMillis() + 10000;
        // Returns as soon as nothing is running or queued. After 10 s it returns whether or not
        // calls remain.
        while (dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() > 0 && System.currentTimeMillis() < deadline) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private void answerPermissions(Activity activity) {
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        // Only the last request of each activity is seen, and each request is answered only once.
        if (request == null || answered.contains(request)) {
            return;
        }
        answered.add(request);
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = grantPermissions ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        // When prompts are denied, nothing is granted, so a later permission check also finds the
        // permissions missing.
        if (grantPermissions) {
            shadowOf(app()).grantPermissions(request.requestedPermissions);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** The activity on top of the screen: the last shown that is not finishing. */
    public Activity top() {
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (!shown.get(i).isFinishing()) {
                return shown.get(i);
            }
        }
        // Returns null when nothing is shown or every shown activity is finishing.
        return null;
    }

    /** The text a person sees on the activity's window. */
    public static String visibleText(Activity activity) {
        return visibleText(activity.getWindow().getDecorView());
    }

    public static String visibleText(View root) {
        StringBuilder sb = new StringBuilder();
        collect(root, sb);
        // Each non-empty text is followed by " | ", and trim removes only the last space, so texts
        // A and B give "A | B |".
        return sb.toString().trim();
    }

    /** The visible view under root that shows exactly text, or null. */
    public static View findByText(View root, String text) {
        // A view that is not VISIBLE hides its whole subtree, and the first match in depth-first
        // order wins.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        // contentEquals compares styled text by its characters alone.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findByText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append(" | ");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), sb);
            }
        }
    }
}
