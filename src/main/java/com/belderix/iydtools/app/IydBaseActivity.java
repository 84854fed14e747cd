/*
 * Base activity that sets up per-screen infrastructure and hands it to subclasses: the
 * network-permission flag on the application, event-bus registration, tracking tags for page views
 * and back presses, a shared loading dialog, an SD-card removal dialog, a night-mode overlay,
 * fragment transaction helpers and status/navigation bar control. onCreate must run before
 * anything else, because it creates the handler, event bus reference, window manager and tag map
 * that later methods use. The hasResume flag is set in onResume/onPostResume and cleared in
 * onPause. It gates loading dialogs, fragment commits, load-book handling and activity launches,
 * so calls made while paused are dropped. Activity results and user-state changes are sent out as
 * bus events rather than handled here.
 */
package com.belderix.iydtools.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.TextView;

import com.belderix.iydcore.event.book.BookDetailEvent;
import com.belderix.iydcore.event.dialog.DialogCallback;
import com.belderix.iydcore.event.download.LoadBookEvent;
import com.belderix.iydcore.event.reader.OpenBookEvent;
import com.belderix.iydtools.R;
import com.belderix.iydtools.PrefUtils;
import com.belderix.iydtools.SPKey;
import com.belderix.iydtools.ToastUtils;
import com.belderix.iydtools.event.ActivityResultEvent;
import com.belderix.iydtools.event.ConnectivityEvent;
import com.belderix.iydtools.event.DismissDialogEvent;
import com.belderix.iydtools.event.FinishActivityEvent;
import com.belderix.iydtools.event.OpenActivityEvent;
import com.belderix.iydtools.event.UserStateEvent;
import com.belderix.iydtools.utils.EventUtils;
import com.belderix.iydtools.utils.IydLog;
import com.belderix.iydtools.utils.PageTracker;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Subclasses inherit bus registration, so any onEventMainThread/onEventBackgroundThread method
 * they declare receives events from the application-wide bus while the activity is alive.
 */
public abstract class IydBaseActivity extends FragmentActivity {

    /**
     * 事件容器
     */
    protected de.greenrobot.event.EventBus mEvent;
    protected IydBaseApplication mApp;

    /**
     * Key of the tag map that the one-argument getItemMap/getItemTag/putItemTag overloads use;
     * onCreate pre-creates it.
     */
    private final String DEFAULT = "default";

    /**
     * 主线程,处理消息循环机制
     */
    protected Handler mHandler;

    /**
     * 加载框
     */
    protected IydLoadingDialog mLoadingDialog;
    protected IydSdCardDialog mSdCardDialog;

    public boolean mainTab;
    public boolean shelfShow;
    public boolean isFullScreen = false;//是否是全屏
    public static final String MEIZU = "Meizu";
    /**
     * Back-stack entry counts recorded before and after super.onBackPressed in onBackPressed; they
     * are only used to decide which back-click tracking to fire.
     */
    int before;
    int after;

    protected boolean isLoginScreen = false;//是否是登录页面
    protected boolean isCallLoginScreen = false;//是否是页面请求登录

    /**
     * Static, so it is shared by every activity; the first one that gains window focus and
     * measures a positive height fills it, and later activities skip the measurement.
     */
    public static int barHeight = 0;

    //统一统计打印
    private boolean isAutoRef = true;

    /**
     * Overlay view added to the window manager by night() and removed by day(); it is built once
     * and reused.
     */
    private View mNightView = null;

    /**
     * System UI visibility captured just before the loading dialog is shown; -123 means nothing
     * has been captured yet, and the dismiss listener restores the flags only once a real value is
     * stored.
     */
    private int currentActivityFlag = -123;

    private WindowManager mWindowManager;

    private boolean isReader = false;//是否是阅读页面

    public boolean isReader() {
        return isReader;
    }

    public void setReader(boolean isReader) {
        this.isReader = isReader;
    }

    /**
     * Returns the default group; see the named overload for what happens when the group is absent.
     */
    public Map<Integer, String> getItemMap() {
        return getItemMap(DEFAULT);
    }

    /**
     * When the group does not exist, a new empty map is returned without being stored, so entries
     * put into it are lost; use putItemTag to add tags.
     */
    public Map<Integer, String> getItemMap(String name) {
        Map<Integer, String> map = itemTagMap.get(name);
        if (map != null) {
            return map;
        } else {
            return new HashMap<Integer, String>();
        }
    }

    public String getItemTag(Integer id) {
        return getItemTag(DEFAULT, id);
    }

    /**
     * Returns null both when the group is missing and when the id has no tag.
     */
    public String getItemTag(String name, Integer id) {
        Map<Integer, String> map = itemTagMap.get(name);
        if (map != null) {
            return map.get(id);
        } else {
            return null;
        }
    }

    /**
     * Creates the group on first use; a repeated id overwrites the earlier tag.
     */
    public void putItemTag(String name, Integer id, String tag) {
        Map<Integer, String> map = itemTagMap.get(name);
        if (map == null) {
            map = new HashMap<Integer, String>();
            itemTagMap.put(name, map);
        }
        map.put(id, tag);
    }

    public void putItemTag(Integer id, String tag) {
        putItemTag(DEFAULT, id, tag);
    }

    /**
     * Group name to (id -> tag) maps used for tracking; null until onCreate runs, so the tag
     * methods must not be called before that.
     */
    private Map<String, Map<Integer, String>> itemTagMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the application class to be IydBaseApplication or a subclass; anything
        // else fails here with ClassCastException.
        mApp = (IydBaseApplication) this.getApplication();

        // For these two channels, network access follows the stored permission flag, which
        // defaults to false. Every other channel stores true and allows access at once.
        if (IydLog.getChannel().equals("LiuLiang") || IydLog.getChannel().equals("ClosePush")) {
            if (!PrefUtils.getBoolean(SPKey.IS_PERMISSION_CONNECT, false)) {
                mApp.allowConnect = false;
            } else {
                mApp.allowConnect = true;
            }
        } else {
            PrefUtils.putBoolean(SPKey.IS_PERMISSION_CONNECT, true);
            mApp.allowConnect = true;
        }

        mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        mHandler = new Handler();
        mEvent = mApp.getEventBus();

        // Guards against a second registration, which the bus would reject if the activity were
        // already subscribed.
        if (!mEvent.isRegistered(this)) {
            mEvent.register(this);
        }

        mIydToast = mApp.getToast();

        // Each activity gets its own tag map, seeded with an empty default group so that
        // putItemTag(id, tag) writes into an existing map.
        itemTagMap = new HashMap<String, Map<Integer, String>>();

        Map<Integer, String> map = new HashMap<Integer, String>();
        itemTagMap.put(DEFAULT, map);

        // Registered here and unregistered in onDestroy, so the receiver lives for the whole
        // create-to-destroy span.
        registerSdCardStatus();

        // The stored day/night value defaults to 0, which takes the day branch and removes any
        // overlay; only a stored 1 adds the night overlay.
        backgroundAlpha(PrefUtils.getInt(SPKey.READER_DAY_NIGHT, 0));

    }


    public Class<? extends Activity> getThisClass() {
        return this.getClass();
    }

    @Override
    protected void onPause() {
        // Cleared before the tracker calls, so code running from here on already sees the activity
        // as not resumed.
        hasResume = false;
        PageTracker.onPause(this);
        PageTracker.onPageEnd();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PageTracker.onResume(this);
        PageTracker.onPageStart(this.getClass().getSimpleName());
        // Uses the simple class name as the back reference, e.g. "MainActivity", which stores tag
        // "MainActivity_back" under id 0 in the default group before the view hit is tracked.
        setBackRef(this.getClass().getSimpleName());
        if (isAutoRef) {
            EventUtils.trackActivityViewHit(this, getItemMap());
        }

        hasResume = true;

        // USER_STATE defaults to 1; the event is posted only when the stored value is exactly 0.
        // Together with onPostResume, one resume with state 0 posts the event twice.
        if (PrefUtils.getInt(SPKey.USER_STATE, 1) == 0) {
            if (hasResume) {
                UserStateEvent userStateEvent = new UserStateEvent(this.getClass());
                mEvent.post(userStateEvent);
            }
        }
    }

    /**
     * Obtains the vibrator service on each call instead of caching it.
     */
    public void vibrate(long milliseconds) {
        Vibrator myVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        myVibrator.vibrate(milliseconds);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        // Sets hasResume again after the post-resume phase and repeats the same USER_STATE check
        // as onResume.
        hasResume = true;
        if (PrefUtils.getInt(SPKey.USER_STATE, 1) == 0) {
            if (hasResume) {
                UserStateEvent userStateEvent = new UserStateEvent(this.getClass());
                mEvent.post(userStateEvent);
            }
        }
    }

    public de.greenrobot.event.EventBus getEventBus() {
        return mEvent;
    }

    protected ToastUtils mIydToast;

    /**
     * @param message
     * @param isShowCloseButton 是否显示关闭按钮
     */
    public void showLoadingDialog(final String message, final boolean isShowCloseButton) {
        showLoadingDialog(message, isShowCloseButton, null);
    }


    /**
     * @param message
     * @param loadingCallback 取消loading时的回调
     */
    public void showLoadingDialog(final String message, final boolean isShowCloseButton, LoadingCallback loadingCallback) {
        // Shorter overloads fill in defaults: downloadType -1, null count and size,
        // skipIfNotResumed true and cancelable true, unless the caller passes them.
        showLoadingDialog(message, isShowCloseButton, -1, null, null, loadingCallback, true);
    }

    public void showLoadingDialog(final String message, final int downloadType, final String downloadNum, final String downloadSize,
                                  final LoadingCallback loadingCallback) {
        // Download-style overload: the left/close button is always shown and the dialog is skipped
        // when the activity is not resumed.
        showLoadingDialog(message, true, downloadType, downloadNum, downloadSize,loadingCallback, true);
    }

    /**
     * 显示加载中对话框
     *
     * @param message        显示信息
     * @param isShowLbtn     左边按钮
     * @param skipIfNotResumed 未onResume时是否不显示对话框
     */
    public void showLoadingDialog(final String message, final boolean isShowLbtn, boolean skipIfNotResumed) {
        // The callback is null here, so any callback set by an earlier call is cleared by
        // setLoadingCallback.
        showLoadingDialog(message,isShowLbtn,null,skipIfNotResumed);
    }

    public void showLoadingDialog(final String message, final boolean isShowLbtn,LoadingCallback loadingCallback,boolean skipIfNotResumed) {
        showLoadingDialog(message,isShowLbtn,-1,null,null,loadingCallback,skipIfNotResumed);
    }

    public void showLoadingDialog(final String message, final boolean isShowLbtn, LoadingCallback loadingCallback,
                                  boolean skipIfNotResumed, boolean cancelable) {
        showLoadingDialog(message, isShowLbtn, -1, null, null, loadingCallback, skipIfNotResumed, cancelable);
    }

    public void showLoadingDialog(final String message, final int downloadType, final String downloadNum, final String downloadSize,
                                  final LoadingCallback loadingCallback, boolean skipIfNotResumed) {
        showLoadingDialog(message, true, downloadType, downloadNum, downloadSize, loadingCallback, skipIfNotResumed, true);
    }

    public void showLoadingDialog(final String message, final boolean isShowLbtn,
                                  final int downloadType,final String downloadNum,final String downloadSize,
                                  final LoadingCallback loadingCallback,boolean skipIfNotResumed) {
        showLoadingDialog(message, isShowLbtn, downloadType, downloadNum, downloadSize, loadingCallback, skipIfNotResumed, true);
    }

    /**
     *
     * @param message
     * @param isShowLbtn
     * @param downloadType  进度显示样式
     * @param downloadNum   现在的下载数量
     * @param downloadSize  百分比
     * @param loadingCallback
     * @param skipIfNotResumed 未onResume时是否不显示对话框
     * @param cancelable
     */
    public void showLoadingDialog(final String message, final boolean isShowLbtn,
                                  final int downloadType,final String downloadNum,final String downloadSize,
                                  final LoadingCallback loadingCallback,boolean skipIfNotResumed,
                                  final boolean cancelable) {
        // The work is posted to the activity's handler, so this may be called from any thread. The
        // resumed check happens when the runnable runs, not when the call is made.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // With skipIfNotResumed false the dialog is shown even while the activity is
                // paused, as long as it is not finishing.
                if (!hasResume && skipIfNotResumed) {
                    return;
                }
                try {
                    // Created once and reused across calls until dismissLoadingDialog sets the
                    // field back to null, so a new instance also gets a new dismiss listener.
                    if (mLoadingDialog == null) {
                        mLoadingDialog = new IydLoadingDialog(IydBaseActivity.this);
                        // Restores the decor view's system UI flags captured at show time, undoing
                        // any change the dialog made to the bars.
                        mLoadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
                                    if (currentActivityFlag != -123){
                                        getWindow().getDecorView().setSystemUiVisibility(currentActivityFlag);
                                    }
                                }
                            }
                        });
                    }
                    mLoadingDialog.setShowLeftButton(isShowLbtn);
                    mLoadingDialog.setDialogCancelable(cancelable);

                    // A dialog that is already showing is not shown again; its message, progress,
                    // buttons and callback are still updated below, so repeated calls act as
                    // updates.
                    if (!mLoadingDialog.isShowing() && !isFinishing()) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
                            // Captured only on the transition from hidden to shown, so the value
                            // the dismiss listener restores is the state from before the dialog
                            // appeared.
                            currentActivityFlag = getWindow().getDecorView().getSystemUiVisibility();
                            IydLog.i("GKF","currentActivityFlag:"+currentActivityFlag);
                        }
                        mLoadingDialog.show();
                    }

                    IydLog.e("CmWap", "showLoadingDialog msg=" + message + " isShowCloseButton=" + isShowLbtn);
                    mLoadingDialog.setLoadingInfo(message, downloadType, downloadNum, downloadSize);

                    // The close button's visibility follows the same flag as the left button.
                    if (isShowLbtn) {
                        mLoadingDialog.setCloseButtonVisibility(View.VISIBLE);
                    } else {
                        mLoadingDialog.setCloseButtonVisibility(View.GONE);
                    }
                    // Replaced on every call; passing null removes the previous callback.
                    mLoadingDialog.setLoadingCallback(loadingCallback);

                } catch (Throwable th) {
                    th.printStackTrace();
                }
            }
        });
    }

    /**
     * 关闭加载中对话框
     */
    public void dismissLoadingDialog() {
        // Posted like the show path, so a show and a dismiss from any threads run in the order
        // they were called.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                        mLoadingDialog.dismiss();
                        // Clears the text before the reference is dropped; the next show builds a
                        // fresh dialog with a fresh dismiss listener.
                        mLoadingDialog.setLoadingInfo("", 0, "", "");
                        mLoadingDialog = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Unlike show/dismiss, this runs directly on the caller's thread and does nothing while the
     * activity is paused or before any dialog exists.
     */
    public void setDialogProgress(int a) {
        if (!hasResume) {
            return;
        }
        if (mLoadingDialog != null) {
            mLoadingDialog.setProgress(a);
        }
    }

    /**
     * Replaces the listener set at creation, so the system UI flags are no longer restored when
     * this dialog closes; a dialog created later gets the default listener back.
     */
    protected void setDialogOnDismissListener(DialogInterface.OnDismissListener listener) {
        if (mLoadingDialog != null && listener != null) {
            mLoadingDialog.setOnDismissListener(listener);
        }
    }

    /**
     * Lazily created and reused; it is not shown while already visible or while the activity is
     * finishing.
     */
    protected void showSdCardDialog() {
        if (mSdCardDialog == null) {
            mSdCardDialog = new IydSdCardDialog(this);
        }
        if (!mSdCardDialog.isShowing() && !isFinishing()) {
            mSdCardDialog.show();
        }
    }

    /**
     * Every action in this filter triggers the SD-card dialog through sdCardReceiver.
     */
    private void registerSdCardStatus() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_REMOVED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_SHARED);
        filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        registerReceiver(sdCardReceiver, filter);
    }

    /**
     * Shows the dialog for each of the four storage actions, checking them again even though the
     * filter already limits delivery to them.
     */
    private BroadcastReceiver sdCardReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_MEDIA_REMOVED.equals(action)
                    || Intent.ACTION_MEDIA_UNMOUNTED.equals(action)
                    || Intent.ACTION_MEDIA_SHARED.equals(action)
                    || Intent.ACTION_MEDIA_BAD_REMOVAL.equals(action)) {
                showSdCardDialog();
            }
        }
    };

    @Override
    protected void onDestroy() {

        // The dismissal is posted to the handler, so it runs after this method returns.
        dismissLoadingDialog();

        // Unregistering stops all bus events for this activity, including the finish, dialog and
        // activity-launch handlers below.
        if (mEvent.isRegistered(this)) {
            mEvent.unregister(this);
        }

        super.onDestroy();

        unregisterReceiver(sdCardReceiver);

    }

    /**
     * Empty marker event; posting it on the bus finishes every registered IydBaseActivity, since
     * each instance subscribes.
     */
    public static class FinishEvent {

    }

    public void onEventMainThread(FinishEvent event) {
        finish();
    }

    /**
     * 移除当前的Fg并新建一个新的Fg,并执行跳转到新的Fg
     *
     * @param cls              新Fg的类路径
     * @param fgTag            新FgTag
     * @param addToBack        加入返回栈
     * @param args             参数
     * @param holderId         显示的位置的id
     * @param target           新Fg的目标Fg
     * @param enterAnimationId 动画一
     * @param exitAnimationId  动画二
     */
    public void removeAndAdd(Class<? extends Fragment> cls, String fgTag, boolean addToBack, Bundle args,
                             int holderId, Fragment target, int enterAnimationId, int exitAnimationId) {
        // Does nothing while paused, so no transaction is built and the caller gets no signal that
        // it was skipped.
        if (!hasResume) {
            return;
        }
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(fgTag);
        android.support.v4.app.FragmentTransaction transition = getSupportFragmentManager().beginTransaction();
        // Custom animations are used only when both ids differ from -1; the same pair is applied
        // to pop transitions as well.
        if (enterAnimationId != -1 && exitAnimationId != -1) {
            transition.setCustomAnimations(enterAnimationId, exitAnimationId, enterAnimationId, exitAnimationId);
        }
        // Three cases: a detached fragment with this tag is reattached and no new instance is
        // created; an attached one is removed and replaced by a new instance under the same tag;
        // with no match, a new instance is added.
        if (fragment != null) {
            if (fragment.isDetached()) {
                transition.attach(fragment);
            } else {
                transition.remove(fragment);
                addNewFg(cls, fgTag, args, transition, holderId, target);
            }
        } else {
            addNewFg(cls, fgTag, args, transition, holderId, target);
        }
        // Added with a null name, so the entry can only be popped in order, for example through
        // removeFragment or the back key.
        if (addToBack) {
            transition.addToBackStack(null);
        }
        // Checked again before commit, because commit after state saving would throw.
        if (!hasResume) {
            return;
        }
        // A failed commit only logs a debug line, so the caller sees no error.
        try {
            transition.commit();
        } catch (Throwable th) {
            Log.d("belderix", "removeAndAdd__Exception");
        }
    }

    /**
     * 添加新的Fg
     *
     * @param cls        新Fg的类路径
     * @param fgTag      新FgTag
     * @param args       参数
     * @param transition 事务
     * @param holderId   显示的位置的id
     * @param target     新Fg的目标Fg
     */
    private void addNewFg(Class<? extends Fragment> cls, String fgTag, Bundle args,
                          android.support.v4.app.FragmentTransaction transition, int holderId, Fragment target) {

        try {
            // newInstance needs a public no-argument constructor; if it throws, the exception is
            // printed and the transaction goes on without an add.
            Fragment temp = cls.newInstance();
            if (args != null) {
                temp.setArguments(args);
            }
            // A fresh instance is never added, so this always adds it to holderId under fgTag.
            if (temp != null) {
                if (!temp.isAdded()) {
                    transition.add(holderId, temp, fgTag);
                }
            }
            // The target is set with request code 0, so the new fragment can reach target through
            // getTargetFragment.
            if (target != null) {
                if (temp != null) {
                    temp.setTargetFragment(target, 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取Fg
     *
     * @param tag 根据Tag来确定
     * @return 返回该Fg对象
     */
    public Fragment getFragment(String tag) {
        return getSupportFragmentManager().findFragmentByTag(tag);
    }


    /**
     * True when a fragment with this tag is present in the fragment manager, whether or not it is
     * attached.
     */
    public boolean isFragmentExist(String tag) {
        Fragment fg = getFragment(tag);
        return fg != null ? true : false;
    }

    /**
     * 弹出Fg,在这个代表返回
     */
    public void removeFragment() {
        // Pops the top back-stack entry synchronously; any exception, such as calling it after
        // state is saved, is swallowed and nothing is popped.
        try {
            getSupportFragmentManager().popBackStackImmediate();
        } catch (Throwable th) {

        }
    }

    /**
     * The found fragment must be an IydBaseFragment; another type makes the cast throw
     * ClassCastException.
     */
    public void popFg(String tag) {
        Fragment fragment = getFragment(tag);
        if (fragment != null) {
            ((IydBaseFragment) fragment).popSelf();
        }
    }

    /**
     * 创建Fg
     *
     * @param cls              新Fg的类路径
     * @param fgTag            新FgTag
     * @param addToBack        加入返回栈
     * @param args             参数
     * @param enterAnimationId 动画一
     * @param exitAnimationId  动画二
     */
    public void showIydFragment(Class<? extends Fragment> cls, String fgTag, boolean addToBack,
                                Bundle args, int enterAnimationId, int exitAnimationId) {
        // Places the fragment in the window's content container with no target fragment.
        removeAndAdd(cls, fgTag, addToBack, args, android.R.id.content, null,
                enterAnimationId, exitAnimationId);
    }

    public void showIydFragment(Class<? extends Fragment> cls, String fgTag, boolean addToBack,
                                Bundle args) {
        // Passing -1 for both animation ids turns off custom animations in removeAndAdd.
        removeAndAdd(cls, fgTag, addToBack, args, android.R.id.content, null,
                -1, -1);
    }

    /**
     * 创建Fg
     *
     * @param cls       新Fg的类路径
     * @param fgTag     新FgTag
     * @param addToBack 加入返回栈
     * @param args      参数
     * @param holderId  显示的位置的id
     */
    public void showIydFragment(Class<? extends Fragment> cls, String fgTag, boolean addToBack,
                                Bundle args, int holderId) {
        removeAndAdd(cls, fgTag, addToBack, args, holderId, null,
                -1, -1);
    }

    /**
     * True between resume and pause; read by the dialog, fragment, load-book and activity-launch
     * paths to drop work while the activity is not in front.
     */
    private boolean hasResume;

    public boolean isHasResume() {
        return hasResume;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Dismisses directly without clearing mLoadingDialog, so a later show reuses the same instance
     * and its existing dismiss listener.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * A book being loaded, on the screens that take LoadBookEvent (RecommendBookActivity, and
     * those showing the book-city page). Ignored unless the activity is resumed. Tags: 0 opens the
     * dialog at progress 0. On 1, index 0 opens book detail and any other index opens the book. On
     * 2, a toast appears only for index 0, with a default text when error is empty. 5 updates
     * progress only for index 0. 6 and 7 close the dialog. Any other tag is ignored.
     */
    public void showLoadBook(LoadBookEvent loadBookEvent) {
        if (!isHasResume()) {
            return;
        }
        switch (loadBookEvent.tag) {
            case 0:
                // Opens the dialog with downloadType 0 and empty count and size; the callback
                // carries the book id.
                showLoadingDialog("载入中，请稍候…", 0, "", "", new DialogCallback(null, loadBookEvent.id));
                break;
            case 1:
                dismissLoadingDialog();
                if (loadBookEvent.index == 0) {
                    mEvent.post(new BookDetailEvent(getThisClass(), loadBookEvent.id, loadBookEvent.bookInfo, null));
                } else {
                    mEvent.post(new OpenBookEvent(loadBookEvent.id));
                }
                break;
            case 2:
                if (loadBookEvent.index == 0) {
                    String errMsg = loadBookEvent.error;
                    if (TextUtils.isEmpty(errMsg)) {
                        errMsg = "下载失败";
                    }
                    ToastUtils.show(getApplication(), errMsg);
                }
                dismissLoadingDialog();
                break;
            case 5:
                if (loadBookEvent.index == 0) {
                    // Passes the progress as the downloadType argument with empty count and size,
                    // using the same message and callback as tag 0.
                    showLoadingDialog("载入中，请稍候…", loadBookEvent.progress, "", "", new DialogCallback(null, loadBookEvent.id));
                }
                break;
            case 6:
                dismissLoadingDialog();
                break;
            case 7:
                dismissLoadingDialog();
                ToastUtils.show(getApplication(), "正在后台下载");
                break;
        }
    }

    /**
     * Lets any component close the loading dialog through the bus without a reference to the
     * activity.
     */
    public void onEventMainThread(DismissDialogEvent event) {
        dismissLoadingDialog();
    }

    public void onEventMainThread(OpenActivityEvent event) {
        // Compares exact runtime classes, so a subclass of targetClass does not match, and only an
        // active event is handled.
        if (event.isActive() && this.getClass() == event.targetClass) {
            dismissLoadingDialog();

            // When resumed, every open mode is launched; when paused, only "Normal" mode launches,
            // and other modes are dropped after the dialog closes.
            if (hasResume) {
                // Passes the current full-screen state to the next activity under the
                // "isShowStatusBar" extra.
                event.intent.putExtra("isShowStatusBar",
                        isFullScreen);
                IydLog.i("OOCAAStatus", "onEventMainThread  OpenActivityEvent isStatusBarVisible() =" + isFullScreen);
                startActivity(event.intent);
                if ("Normal".equals(event.intent
                        .getStringExtra("OpenMode"))) {
                    overridePendingTransition(R.anim.slide_right_in,
                            R.anim.slide_left_out);
                }
            } else {
                if ("Normal".equals(event.intent
                        .getStringExtra("OpenMode"))) {
                    startActivity(event.intent);
                    overridePendingTransition(R.anim.slide_right_in,
                            R.anim.slide_left_out);
                }

            }

        }
    }

    /**
     * Matches the activity's fully qualified class name against refTag, so only the activity the
     * event names starts the intent.
     */
    public void onEventMainThread(com.belderix.iydtools.event.StartActivityEvent event) {
        if (getClass().getName().equals(event.refTag)) {
            startActivity(event.intent);
        }
    }

    public Handler getMainHandler() {
        return mApp.getMainHandler();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Only measured while the shared value is still 0 or less; a positive result is kept for
        // all activities from then on.
        if (barHeight <= 0) {
            barHeight = getStatusHeight();
        }
    }

    private int getStatusHeight() {
        int statusHeight;
        // First uses the top of the visible display frame, which is 0 when no status bar offsets
        // the window.
        Rect localRect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(localRect);
        statusHeight = localRect.top;
        if (0 == statusHeight) {
            Class<?> dimenClass;
            try {
                // Reads the status_bar_height dimension id from the internal R class by
                // reflection; on failure the exception is printed and the last fallback is used.
                dimenClass = Class.forName("com.android.internal.R$dimen");
                Object dimenInstance = dimenClass.newInstance();
                int statusBarId = Integer.parseInt(dimenClass.getField("status_bar_height").get(dimenInstance).toString());
                statusHeight = getResources().getDimensionPixelSize(statusBarId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Last fallback of 30 dp: for example, density 3.0 gives (int)(30 * 3.0) = 90 px.
        if (statusHeight <= 0) {

            statusHeight = (int) (30 * getResources().getDisplayMetrics().density);
        }
        return statusHeight;
    }

    /**
     * Delivered on a background thread by the bus; returns at once when either connected or on
     * Wi-Fi, so it only continues when both are false.
     */
    public void onEventBackgroundThread(ConnectivityEvent event) {
        if (event.isConnected() || event.isWifi()) {
            return;
        }

        // Same USER_STATE check as in resume; the event is posted only while the activity is
        // resumed.
        if (PrefUtils.getInt(SPKey.USER_STATE, 1) == 0) {
            if (hasResume) {
                UserStateEvent userStateEvent = new UserStateEvent(this.getClass());
                mEvent.post(userStateEvent);
            }
        }

    }

    public void onEventMainThread(FinishActivityEvent event) {
        finish();
    }

    public IydBaseApplication getApp() {
        return mApp;
    }

    public void setAutoRef(boolean isAutoRef) {
        this.isAutoRef = isAutoRef;
    }

    public boolean isAutoRef() {
        return isAutoRef;
    }

    @Override
    public void onBackPressed() {
        // Counts from before and after the system back handling decide which tracking applies.
        before = this.getSupportFragmentManager().getBackStackEntryCount();
        try {
            // An exception from the default back handling is printed and swallowed, and the counts
            // are still compared.
            super.onBackPressed();
        } catch (Exception e) {
            e.printStackTrace();
        }
        after = this.getSupportFragmentManager().getBackStackEntryCount();

        // Popping the last fragment (1 -> 0) tracks a back click and reports a new view hit for
        // the activity. With no fragments (0 -> 0) the back reference is first switched to the
        // application's ref.
        if (before == 1 && after == 0) {
            clickHardwareBack();
            EventUtils.trackActivityViewHit(this, getItemMap());
        } else if (before == 0 && after == 0) {
            setBackRef(mApp.getRef());
            clickHardwareBack();
        }
    }

    protected void clickHardwareBack() {
        // The event tag is the back reference plus "_back", e.g. "MainActivity" ->
        // "MainActivity_back".
        EventUtils.trackClickEvent(backRef + "_back", backRef);
    }

    private String backRef;

    /**
     * Values already ending in "_back" are ignored so the tag never becomes "..._back_back". A
     * null reference is stored and produces the tag "null_back" through string concatenation.
     */
    public void setBackRef(String backRef) {
        if (backRef != null && backRef.endsWith("_back")) {
            return;
        }
        this.backRef = backRef;
        // Stores the back tag under id 0 of the default group, where the item map passed to
        // view-hit tracking picks it up.
        putItemTag(0, backRef + "_back");

    }

    public boolean isLoginScreen() {
        return isLoginScreen;
    }

    public void setLoginScreen(boolean loginScreen) {
        isLoginScreen = loginScreen;
    }

    public boolean isCallLoginScreen() {
        return isCallLoginScreen;
    }

    public void setCallLoginScreen(boolean callLoginScreen) {
        isCallLoginScreen = callLoginScreen;
    }

    /**
     * Only the value 1 selects night; every other value, including the default 0, selects day.
     */
    public void backgroundAlpha(int flag) {
        if (flag == 1) {
            night();
        } else {
            day();
        }
    }

    public void night() {
        WindowManager.LayoutParams mWmParams = null;
        // The overlay cannot take focus or touches, so input passes through to the activity; the
        // window's own current flags are merged in.
        int mFlags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        int flags = getWindow().getAttributes().flags;
        mFlags |= flags;
        mWmParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_APPLICATION, mFlags,
                PixelFormat.TRANSLUCENT);

        // Anchored to the bottom; outside reader screens it is raised by 10 pixels.
        mWmParams.gravity = Gravity.BOTTOM;
        if (!isReader()) {
            mWmParams.y = 10;
        }

        // Built once per activity and reused on later night() calls.
        if (mNightView == null) {
            mNightView = new TextView(this);
            mNightView.setBackgroundColor(Integer.MIN_VALUE);// 设置半透明背景
        }
        try {
            // Any exception from addView is swallowed, so a failed add leaves the screen without
            // the overlay and gives no signal.
            mWindowManager.addView(mNightView, mWmParams);
        } catch (Exception e) {

        }
    }

    public void day() {
        try {
            // Any exception from removeView, for example when the overlay was never added, is
            // swallowed.
            mWindowManager.removeView(mNightView);
        } catch (Exception e) {

        }
    }

    /**
     * Checks the language code's suffix, e.g. "en" -> true and "zh" -> false.
     */
    public boolean isEN() {
        Locale locale = Locale.getDefault();
        String languageCode = locale.getLanguage();
        if (languageCode.endsWith("en")) {
            return true;
        }
        return false;
    }

    public void setScreenState() {

        // A stored true keeps the status bar visible; false or unset switches to full screen.
        if (PrefUtils.getBoolean(SPKey.READER_LAYOUT_STATUS, false)) {

            isFullScreen = false;

            // setFlags only changes bits inside the mask; FORCE_NOT_FULLSCREEN lies outside the
            // FULLSCREEN mask, so the effect is to clear FULLSCREEN.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);//设置显示状态栏


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // The visibility is rewritten only when it differs, to avoid a redundant system UI
                // update.
                if (getWindow().getDecorView().getSystemUiVisibility() != View.SYSTEM_UI_FLAG_LOW_PROFILE) {
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                }
            }
        } else {
            isFullScreen = true;

            // From KitKat on, full screen is reached through decor-view flags in hideNavigation;
            // older versions use the window FULLSCREEN flag.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                hideNavigation();
            } else {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);//设置全屏状态
            }

        }
    }

    public void setStateBarMainMenu(boolean isMain) {
        // Does nothing when the status bar preference is on, so the layout set by setScreenState
        // stays.
        if (PrefUtils.getBoolean(SPKey.READER_LAYOUT_STATUS, false)) {
            return;
        }
        if (isMain) {
            isFullScreen = false;
            // As in setScreenState, the value lies outside the FULLSCREEN mask, so this clears
            // FULLSCREEN; LAYOUT_NO_LIMITS then lets content extend under the bars.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);//设置显示状态栏 视图也全屏状态
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            isFullScreen = true;
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);//还原全屏状态 视图也为全屏状态
        }
    }

    public void showButton(View bottom_menu) {
        // Returns early on devices whose brand starts with the MEIZU constant, except for the
        // activity whose simple name is checked here.
        if (android.os.Build.BRAND.startsWith(MEIZU) && !getThisClass().getSimpleName().equals("MuPDFActivity")) {
            return;
        }
        try {
            // API 14 to 18 only sets the decor view fully visible; API 19 and later also chooses
            // the layout flags and the bottom menu padding.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                if (getWindow().getDecorView().getSystemUiVisibility() != View.SYSTEM_UI_FLAG_VISIBLE) {
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                }
            } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                int Vis = getWindow().getDecorView().getSystemUiVisibility();

                if (PrefUtils.getBoolean(SPKey.READER_LAYOUT_STATUS, false)) {
                    if (Vis != View.SYSTEM_UI_FLAG_VISIBLE) {
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                    }

                    if (getThisClass().getSimpleName().equals("MuPDFActivity")) {
                        bottom_menu.setPadding(0, 0, 0, 0);
                    }
                } else {
                    int flag;
                    // Landscape clears all flags and padding. Other orientations lay content out
                    // behind the bars and pad the bottom menu by the navigation bar height, which
                    // is 0 when no bar exists.
                    if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                        flag = 0;
                        bottom_menu.setPadding(0, 0, 0, 0);
                    } else {
                        flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                        bottom_menu.setPadding(0, 0, 0, getNavigationBarHeight(this));
                    }
                    // The flags are applied only when they differ from the current visibility.
                    if (Vis != flag) {
                        getWindow().getDecorView().setSystemUiVisibility(flag);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void hideButton() {
        if (android.os.Build.BRAND.startsWith(MEIZU) && !getThisClass().getSimpleName().equals("MuPDFActivity")) {
            return;
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                if (getWindow().getDecorView().getSystemUiVisibility() != View.SYSTEM_UI_FLAG_LOW_PROFILE) {
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                }
            } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                if (PrefUtils.getBoolean(SPKey.READER_LAYOUT_STATUS, false)) {
                    if (getWindow().getDecorView().getSystemUiVisibility() != View.SYSTEM_UI_FLAG_LOW_PROFILE) {
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                    }
                } else {
                    // Hides the navigation 150 ms later through the handler instead of right away.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hideNavigation();
                        }
                    }, 150);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setBar(boolean isGoneBar) {
        // True shows the status bar: it clears FULLSCREEN, removes LAYOUT_NO_LIMITS and, on KitKat
        // and later, sets low-profile mode. False enters full screen the same way setScreenState
        // does.
        if (isGoneBar) {
            isFullScreen = false;
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);//设置显示状态栏

            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (getWindow().getDecorView().getSystemUiVisibility() != View.SYSTEM_UI_FLAG_LOW_PROFILE) {
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                }
            }
        } else {
            isFullScreen = true;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                hideNavigation();
            } else {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);//设置全屏状态
            }
        }
    }

    public void hideNavigation() {
        // Layout flags that keep content sized as if the bars were present, drawn behind them,
        // combined with extra visibility bits.
        int uiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

        getWindow().getDecorView().setSystemUiVisibility(uiFlags | 0x00001000 | 0x00000006);
    }

    /**
     * Returns 0 when hasNavBar is false or the platform dimension id is missing; otherwise the
     * height in pixels.
     */
    public int getNavigationBarHeight(Context context) {
        int result = 0;
        if (hasNavBar(context)) {
            Resources res = context.getResources();
            int resourceId = res.getIdentifier("navigation_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = res.getDimensionPixelSize(resourceId);
            }
        }
        IydLog.i("GKF", "Navigation Bar Height:" + result);
        return result;
    }

    /**
     * 检查是否存在虚拟按键栏
     *
     * @param context
     * @return
     */
    public boolean hasNavBar(Context context) {
        Resources res = context.getResources();
        // Uses the platform config value when it exists. The property string "1" forces false and
        // "0" forces true; any other value, or null, keeps the config value.
        int resourceId = res.getIdentifier("config_showNavigationBar", "bool", "android");
        if (resourceId != 0) {
            boolean hasNav = res.getBoolean(resourceId);
            // check override flag
            String sNavBarOverride = getNavBarOverride();
            if ("1".equals(sNavBarOverride)) {
                hasNav = false;
            } else if ("0".equals(sNavBarOverride)) {
                hasNav = true;
            }
            return hasNav;
        } else { // fallback
            // Without the config value, a device counts as having a navigation bar only if it
            // lacks a permanent menu key.
            return !ViewConfiguration.get(context).hasPermanentMenuKey();
        }
    }

    /**
     * 判断虚拟按键栏是否重写
     *
     * @return
     */
    private String getNavBarOverride() {
        // Read through reflection from a hidden system class; null below KitKat or when the lookup
        // throws, so hasNavBar keeps its config value.
        String sNavBarOverride = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                Class c = Class.forName("android.os.SystemProperties");
                Method m = c.getDeclaredMethod("get", String.class);
                m.setAccessible(true);
                sNavBarOverride = (String) m.invoke(null, "qemu.hw.mainkeys");
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return sNavBarOverride;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Posted to the bus before the super call hands the result on, so bus subscribers receive
        // it first.
        ActivityResultEvent activityResultEvent = new ActivityResultEvent(requestCode, resultCode, data);
        mEvent.post(activityResultEvent);
        super.onActivityResult(requestCode, resultCode, data);
    }


}
