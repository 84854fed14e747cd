/*
 * Builds AnalyticsEvent objects from screen identities and caller strings and posts them on the
 * event bus of a shared application object. Most methods take the simple class name of an
 * activity, fragment, dialog or popup as the event's source, and often as its key. Click helpers
 * first drop empty or "null" ids, record the composed key through the application, then post.
 * View-hit helpers attach a JSON description built from a map of element names. setApp must run
 * before any other call, because each posting method dereferences the static application field.
 */
package com.belderix.iydtools.utils;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.widget.PopupWindow;

import com.belderix.iydtools.app.IydBaseApplication;
import com.belderix.iydtools.event.AnalyticsEvent;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventUtils {

    /**
     * Shared by every static method and null until setApp is called; a tracking call made before
     * then throws a NullPointerException when it reaches app.
     */
    protected static IydBaseApplication app;

    public static void setApp(IydBaseApplication app) {
        EventUtils.app = app;
    }

    /**
     * Composes the key as simple class name, underscore, id: MainActivity with id "share" gives
     * "MainActivity_share". The same string is recorded as a click on the application and set as
     * the event key, so both use one identifier. An empty id, or the four-letter text "null",
     * returns before anything is recorded or posted. An anonymous class has an empty simple name,
     * which would give "_share".
     */
    public static void trackActivityClick(FragmentActivity context, String id) {
        if (TextUtils.isEmpty(id) || id.equals("null")) {
            return;
        }
        String shortName = context.getClass().getSimpleName();
        String unikey = shortName + "_" + id;
        app.recordClick(unikey);
        AnalyticsEvent event = new AnalyticsEvent("item", "click", unikey, shortName);
        event.setKey(unikey);
        app.getEventBus().post(event);
    }

    /**
     * Uses the same key and guard as trackActivityClick, and passes v as an extra fifth
     * constructor argument.
     */
    public static void trackActivityClickWithValue(FragmentActivity context, String id, String v) {
        if (TextUtils.isEmpty(id) || id.equals("null")) {
            return;
        }
        String shortName = context.getClass().getSimpleName();
        String unikey = shortName + "_" + id;
        app.recordClick(unikey);
        AnalyticsEvent event = new AnalyticsEvent("item", "click", unikey, shortName, v);
        event.setKey(unikey);
        app.getEventBus().post(event);
    }

    /**
     * Takes the fragment class rather than an instance, so it can be called without a live
     * fragment; the key is built the same way, e.g. "HomeFragment_tab".
     */
    public static void trackFragmentClassClick(Class<? extends Fragment> context, String id) {
        if (TextUtils.isEmpty(id) || id.equals("null")) {
            return;
        }
        String shortName = context.getSimpleName();
        String unikey = shortName + "_" + id;
        app.recordClick(unikey);
        AnalyticsEvent event = new AnalyticsEvent("item", "click", unikey, shortName);
        event.setKey(unikey);
        app.getEventBus().post(event);
    }

    /**
     * Instance form of trackFragmentClassClick; the runtime class is used, so a subclass instance
     * puts the subclass name in the key.
     */
    public static void trackFragmentClick(Fragment fragment, String id) {
        if (TextUtils.isEmpty(id) || id.equals("null")) {
            return;
        }
        String shortName = fragment.getClass().getSimpleName();
        String unikey = shortName + "_" + id;
        app.recordClick(unikey);
        AnalyticsEvent event = new AnalyticsEvent("item", "click", unikey, shortName);
        event.setKey(unikey);
        app.getEventBus().post(event);
    }

    /**
     * Passes an empty string in the fifth slot so value and position land in the sixth and seventh
     * constructor arguments.
     */
    public static void trackFragmentClassClickWithTags(Class<? extends Fragment> context, String id, String value, String position) {
        if (TextUtils.isEmpty(id) || id.equals("null")) {
            return;
        }
        String shortName = context.getSimpleName();
        String unikey = shortName + "_" + id;
        app.recordClick(unikey);
        AnalyticsEvent event = new AnalyticsEvent("item", "click", unikey, shortName, "", value, position);
        event.setKey(unikey);
        app.getEventBus().post(event);
    }

    /**
     * Accepts any Activity, not just FragmentActivity; the key and guard match the other click
     * helpers.
     */
    public static void trackActivityClickWithTags(Activity context, String id, String value, String position) {
        if (TextUtils.isEmpty(id) || id.equals("null")) {
            return;
        }
        String shortName = context.getClass().getSimpleName();
        String unikey = shortName + "_" + id;
        app.recordClick(unikey);
        AnalyticsEvent event = new AnalyticsEvent("item", "click", unikey, shortName, "", value, position);
        event.setKey(unikey);
        app.getEventBus().post(event);
    }

    /**
     * Uses id unchanged as the key, with no class-name prefix, so callers must supply a key that
     * is unique across screens; name becomes the event's fourth argument.
     */
    public static void trackClickEvent(String id, String name) {
        if (TextUtils.isEmpty(id) || id.equals("null")) {
            return;
        }
        String unikey = id;
        app.recordClick(unikey);
        AnalyticsEvent event = new AnalyticsEvent("item", "click", unikey, name);
        event.setKey(unikey);
        app.getEventBus().post(event);
    }

    /**
     * The name serves as target, source and key. The map is turned into JSON by buildViewJson, and
     * a null map leaves the JSON null.
     */
    public static void trackViewHit(String name, Map<Integer, String> map) {
        AnalyticsEvent event = new AnalyticsEvent("view", "hit", name, name);
        event.setJson(buildViewJson(name, map));
        event.setKey(name);
        app.getEventBus().post(event);
    }

    /**
     * Uses the activity's simple class name in every place where trackViewHit uses name.
     */
    public static void trackActivityViewHit(Activity context, Map<Integer, String> map) {
        String shortName = context.getClass().getSimpleName();
        AnalyticsEvent event = new AnalyticsEvent("view", "hit", shortName, shortName);
        event.setJson(buildViewJson(shortName, map));
        event.setKey(shortName);
        app.getEventBus().post(event);
    }

    /**
     * ref is assigned straight to the event's public field before the JSON and key are set.
     */
    public static void trackActivityViewHitWithRef(Activity context, Map<Integer, String> map, String ref) {
        String shortName = context.getClass().getSimpleName();
        AnalyticsEvent event = new AnalyticsEvent("view", "hit", shortName, shortName);
        event.ref = ref;
        event.setJson(buildViewJson(shortName, map));
        event.setKey(shortName);
        app.getEventBus().post(event);
    }

    public static void trackFragmentViewHit(Fragment fragment, Map<Integer, String> map) {
        String shortName = fragment.getClass().getSimpleName();
        AnalyticsEvent event = new AnalyticsEvent("view", "hit", shortName, shortName);
        event.setJson(buildViewJson(shortName, map));
        event.setKey(shortName);
        app.getEventBus().post(event);
    }

    /**
     * The runtime class name of the window is the key, so two instances of the same PopupWindow
     * class report under one name; the dialog helper below behaves the same way.
     */
    public static void trackPopupViewHit(PopupWindow popupWindow, Map<Integer, String> map) {
        String shortName = popupWindow.getClass().getSimpleName();
        AnalyticsEvent event = new AnalyticsEvent("view", "hit", shortName, shortName);
        event.setJson(buildViewJson(shortName, map));
        event.setKey(shortName);
        app.getEventBus().post(event);
    }

    public static void trackDialogViewHit(Dialog dialog, Map<Integer, String> map) {
        String shortName = dialog.getClass().getSimpleName();
        AnalyticsEvent event = new AnalyticsEvent("view", "hit", shortName, shortName);
        event.setJson(buildViewJson(shortName, map));
        event.setKey(shortName);
        app.getEventBus().post(event);
    }

    /**
     * Unlike the other view-hit helpers, the caller chooses the id and the key separately and
     * supplies the JSON as is.
     */
    public static void trackViewHitWithJson(String shortName, String id, String name, JSONObject json) {
        AnalyticsEvent event = new AnalyticsEvent("view", "hit", shortName, id);
        event.setJson(json);
        event.setKey(name);
        app.getEventBus().post(event);
    }

    /**
     * The key joins class name and id with no separator: ShelfActivity with id "sort" gives
     * "ShelfActivitysort". yIndex is turned into text, so 3 becomes "3".
     */
    public static void trackBookshelfEvent(Class<? extends Activity> context, String id, String cellContent, int yIndex) {
        String shortName = context.getSimpleName();
        AnalyticsEvent event = new AnalyticsEvent("bookshelf", id, cellContent, shortName, "" + yIndex);
        event.setKey(shortName + id);
        app.getEventBus().post(event);
    }

    /**
     * Sets no key, unlike the click and view helpers.
     */
    public static void trackSystemEvent(Class<? extends Activity> context, String id, String name) {
        String shortName = context.getSimpleName();
        AnalyticsEvent event = new AnalyticsEvent("system", id, name, shortName);
        app.getEventBus().post(event);
    }

    public static void trackLcMessage(String id, String value, String name) {
        AnalyticsEvent event = new AnalyticsEvent("lc_ message", id, value, name);
        app.getEventBus().post(event);
    }

    /**
     * Logs the class name and the event's toString under tag "ListenBook" before posting; key goes
     * into the sixth argument and the seventh is null.
     */
    public static void logBookEvent(Class<? extends Activity> context, String category, String cellContent, String content, String key) {
        String shortName = context.getSimpleName();
        Log.i("ListenBook", "static Baseon:" + shortName);
        AnalyticsEvent event = new AnalyticsEvent("book", category, cellContent, shortName, content, key, null);
        Log.i("ListenBook", "event:" + event.toString());
        app.getEventBus().post(event);
    }

    /**
     * Only the class name is logged here, not the event.
     */
    public static void logAppMarketEvent(Class<? extends Activity> context, String category, String cellContent) {
        String shortName = context.getSimpleName();
        Log.i("ListenBook", "static Baseon:" + shortName);
        AnalyticsEvent event = new AnalyticsEvent("app_market", category, cellContent, shortName, null);
        app.getEventBus().post(event);
    }

    public static void logAppMarketEventByName(String name, String category, String cellContent) {
        Log.i("ListenBook", "static Baseon:" + name);
        AnalyticsEvent event = new AnalyticsEvent("app_market", category, cellContent, name, null);
        app.getEventBus().post(event);
    }

    /**
     * Uses the same constructor layout as logBookEvent, without the logging.
     */
    public static void trackBookEvent(Class<? extends Activity> context, String category, String cellContent, String content, String value) {
        String shortName = context.getSimpleName();
        AnalyticsEvent event = new AnalyticsEvent("book", category, cellContent, shortName, content, value, null);
        app.getEventBus().post(event);
    }

    /**
     * camefrom fills the fourth constructor slot, which the class-based helpers fill with the
     * simple class name, so events posted here line up with theirs.
     */
    public static void postEvent(String camefrom, String category, String cellContent, String content, String value) {
        AnalyticsEvent event = new AnalyticsEvent(category, cellContent, content, camefrom, value, null, null);
        app.getEventBus().post(event);
    }

    public static void postActivityEvent(Activity fromActivity, String category, String cellContent, String content, String value) {
        String shortName = fromActivity.getClass().getSimpleName();
        AnalyticsEvent event = new AnalyticsEvent(category, cellContent, content, shortName, value, null, null);
        app.getEventBus().post(event);
    }

    /**
     * extra is applied through setExtra after construction rather than through the constructor,
     * whose sixth and seventh arguments stay null.
     */
    public static void postActivityEventWithExtra(Activity fromActivity, String category, String cellContent, String content, String value, String extra) {
        String shortName = fromActivity.getClass().getSimpleName();
        AnalyticsEvent event = new AnalyticsEvent(category, cellContent, content, shortName, value, null, null);
        event.setExtra(extra);
        app.getEventBus().post(event);
    }

    /**
     * Combines the extra of the method above with a ref written to the public field.
     */
    public static void postActivityEventWithRef(Activity fromActivity, String category, String cellContent, String content, String value,
                                                String extra, String ref) {
        String shortName = fromActivity.getClass().getSimpleName();
        AnalyticsEvent event = new AnalyticsEvent(category, cellContent, content, shortName, value, null, null);
        event.ref = ref;
        event.setExtra(extra);
        app.getEventBus().post(event);
    }

    /**
     * Class-based form of postActivityEventWithRef for callers without an Activity instance.
     */
    public static void postClassEventWithRef(Class<? extends Activity> clazz, String category, String cellContent, String content, String value,
                                             String extra, String ref) {
        String shortName = clazz.getSimpleName();
        AnalyticsEvent event = new AnalyticsEvent(category, cellContent, content, shortName, value, null, null);
        event.ref = ref;
        event.setExtra(extra);
        app.getEventBus().post(event);
    }

    public static void postActivityEventNoExtra(Activity fromActivity, String category, String cellContent, String content, String value) {
        String shortName = fromActivity.getClass().getSimpleName();
        AnalyticsEvent event = new AnalyticsEvent(category, cellContent, content, shortName, value, null, null);
        app.getEventBus().post(event);
    }

    public static void postActivityEventEmpty(Activity fromActivity, String action, String subaction, String item,
                                              String nickname, String value1, String value2) {
    }

    public static void postUserEvent(Activity fromActivity, String action, String subaction, String id, String nickname) {
        String shortName = fromActivity.getClass().getSimpleName();
        AnalyticsEvent event = new AnalyticsEvent("user", action, subaction, shortName, id, nickname, null);
        app.getEventBus().post(event);
    }

    /**
     * Passes extra and ref as constructor arguments six and seven instead of setting them
     * afterward, then stores flag on the event's public field.
     */
    public static void postActivityEventFlagged(Activity activity, String category, String action, String target, String itemValue, String extra, String ref, boolean flag) {
        String shortName = activity.getClass().getSimpleName();
        AnalyticsEvent event = new AnalyticsEvent(category, action, target, shortName, itemValue, extra, ref);
        event.flag = flag;
        app.getEventBus().post(event);
    }

    public static void postActivityEventDefault(Activity activity, String category, String action, String target, String itemValue) {
        postActivityEventEmpty(activity, category, action, target, itemValue, "", "");
    }

    public static void postActivityEventShort(Activity activity, String category, String action, String target) {
        postActivityEventDefault(activity, category, action, target, "");
    }

    /**
     * Full form that the two class helpers below delegate to; itemSource and targetValue are
     * passed in as given.
     */
    public static void postClassEventFull(Class<? extends Activity> cls, String category, String action, String target,
                                          String itemValue, String itemSource, String targetValue) {
        String shortName = cls.getSimpleName();
        AnalyticsEvent event = new AnalyticsEvent(category, action, target, shortName, itemValue, itemSource, targetValue);
        app.getEventBus().post(event);
    }

    /**
     * Chains through postClassEventDefault, so itemValue, itemSource and targetValue all become
     * empty strings.
     */
    public static void postClassEventShort(Class<? extends Activity> activity, String category, String action, String target) {
        postClassEventDefault(activity, category, action, target, "");
    }

    public static void postClassEventDefault(Class<? extends Activity> activity, String category, String action, String target,
                                             String itemValue) {
        postClassEventFull(activity, category, action, target, itemValue, "", "");
    }

    /**
     * The category is fixed to "integration". The caller's category and action shift to the second
     * and third slots, and target moves to the fifth.
     */
    public static void postIntegrationEventShort(Class<? extends Activity> activity, String category, String action, String target) {
        String shortName = activity.getSimpleName();
        AnalyticsEvent event = new AnalyticsEvent("integration", category, action, shortName, target, "", "");
        app.getEventBus().post(event);
    }

    /**
     * Hands all five strings to the constructor unchanged, with no class-name lookup and no key.
     */
    public static void postRawEvent(String itemSource, String targetValue, String tag, String label, String extra) {
        AnalyticsEvent event = new AnalyticsEvent(itemSource, targetValue, tag, label, extra);
        app.getEventBus().post(event);
    }

    /**
     * Ten-argument form for callers that already hold two JSON objects.
     */
    public static void postRawEventWithJson(String itemSource, String targetValue, String tag, String label, String extra,
                                            String value1, String value2, String value3, JSONObject json1, JSONObject json2) {
        AnalyticsEvent event = new AnalyticsEvent(itemSource, targetValue, tag, label, extra, value1, value2, value3, json1, json2);
        app.getEventBus().post(event);
    }

    /**
     * Builds {"contain":[...],"id":name,"name":name} with one entry per map value: for a map
     * {1:"btnOk"} the array holds {"ref":"btnOk","id":"btnOk","category":"Button"}. Map keys are
     * ignored, and entries follow the map's own iteration order, so duplicate values give
     * duplicate entries.
     */
    private static JSONObject buildViewJson(String name, Map<Integer, String> map) {
        if (map == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        JSONArray array = new JSONArray();
        try {
            Collection<String> c = map.values();
            Iterator<String> it = c.iterator();
            while (it.hasNext()) {
                String cv = it.next();
                JSONObject o = new JSONObject();
                o.put("ref", cv);
                o.put("id", cv);
                o.put("category", "Button");
                array.put(o);
            }
            json.put("contain", array);
            json.put("id", name);
            json.put("name", name);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return json;
    }
}
