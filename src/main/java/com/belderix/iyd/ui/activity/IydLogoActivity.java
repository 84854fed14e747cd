/*
 * Runs the launch screen. On two channel names it first shows a traffic prompt. On API 23 and up
 * it asks for the phone and storage permissions. It then wires the views, starts a login or
 * user-info request, and posts the events that load the splash ad and the shelf. Replies come back
 * through the onEventMainThread handlers and through runnables posted to mHandler, and these end
 * in tryEnterMain. Shared flags such as waitingForAd, isShowingAd, remainingTimeShowing,
 * choiceVisible, and adClicked with topAdShown each hold the screen while set. tryEnterMain also
 * waits until 2500 ms after setupLogoViews began, and enterMainActivity then starts VenusActivity
 * with a bundle built from the incoming extras, a tapped tab link or a crashed book.
 */
package com.belderix.iyd.ui.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlanor.reader.mamabidu.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.belderix.ad.AdListener;
import com.belderix.ad.AdLoader;
import com.belderix.ad.NoOpAdLoader;
import com.belderix.ad.parse.AdJsonParser;
import com.belderix.iyd.application.IydVenusApp;
import com.belderix.iydcore.ads.GetTuiADataEvent;
import com.belderix.iydcore.ads.StringDataEvent;
import com.belderix.iydcore.ads.UrlKeyEvent;
import com.belderix.iydcore.ads.UrlTextEvent;
import com.belderix.iydcore.dao.ad.AdModel;
import com.belderix.iydcore.event.ad.AdListEvent;
import com.belderix.iydcore.event.ad.RequestAdsEvent;
import com.belderix.iydcore.event.d.InitAdEvent;
import com.belderix.iydcore.event.channel.ChannelChoiceEvent;
import com.belderix.iydcore.event.page.ActivityNameEvent;
import com.belderix.iydcore.event.push.PushRegisterEvent;
import com.belderix.iydcore.event.shelf.InitResultEvent;
import com.belderix.iydcore.event.user.LoginRequestEvent;
import com.belderix.iydcore.event.user.UserInfoRequestEvent;
import com.belderix.iydcore.event.user.UserLoginEvent;
import com.belderix.iydcore.pop.IydConfirmDialog;
import com.belderix.iydcore.utils.BookPathUtils;
import com.belderix.iydtools.SPKey;
import com.belderix.iydtools.SPUtils;
import com.belderix.iydtools.adutils.AdFrameLayout;
import com.belderix.iydtools.adutils.AdRequest;
import com.belderix.iydtools.adutils.AdUtils;
import com.belderix.iydtools.adutils.ShenmiAdRequest;
import com.belderix.iydtools.app.IydBaseActivity;
import com.belderix.iydtools.app.IydBaseApplication;
import com.belderix.iydtools.app.LoadingCallback;
import com.belderix.iydtools.app.http.ResponseCallback;
import com.belderix.iydtools.assets.AssetUtils;
import com.belderix.iydtools.event.AdDownloadEvent;
import com.belderix.iydtools.event.UserAgentEvent;
import com.belderix.iydtools.event.UserIdEvent;
import com.belderix.iydtools.net.NetworkUtils;
import com.belderix.iydtools.utils.ActionLogger;
import com.belderix.iydtools.utils.ChannelUtils;
import com.belderix.iydtools.utils.EventUtils;
import com.belderix.iydtools.utils.FastClickUtil;
import com.belderix.iydtools.utils.FileUtils;
import com.belderix.iydtools.utils.ImageUtils;
import com.belderix.iydtools.utils.IydLog;
import com.belderix.iydtools.utils.JsonUtils;
import com.belderix.iydtools.utils.PageTracker;
import com.belderix.iydtools.utils.PathUtils;
import com.belderix.iydtools.utils.ScreenUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IydLogoActivity extends IydBaseActivity {

    /**
     * Extras key under which enterMainActivity passes isNewUser to VenusActivity, so the next
     * screen knows no user id was stored at launch.
     */
    public static String userIdNullKey = "keyIsUserIdNull";

    /**
     * Request code for the runtime permission dialog; onRequestPermissionsResult handles only
     * results carrying this code and hands any other code to the superclass.
     */
    private final int permissionRequestCode = 124;

    private ImageView maleImageView;
    private ImageView femaleImageView;
    private RelativeLayout choiceLayout;
    private boolean choiceVisible;
    private ImageView iydIcon;
    private ImageView channelIcon;
    private LinearLayout channelLayout;
    private AdFrameLayout kaipingAdLayout;
    private AdFrameLayout onlineKaipingLayout;
    private ImageView adImageView;
    private LinearLayout bottomLogoLayout;
    private ImageView bottomLogoIcon;
    private RelativeLayout splashAdLayout;

    private ImageView logoImageView;

    /**
     * Default length of the skip countdown, in seconds; a RemainTimeEvent asking for zero or fewer
     * seconds falls back to this value.
     */
    private final int defaultWaitSeconds = 3;
    /**
     * Set in setupLogoViews from whether SPKey.USER_ID was empty, then passed on under
     * userIdNullKey when the main screen starts.
     */
    private boolean isNewUser;
    /**
     * Read once when the activity is constructed; the traffic dialog writes "false" here when its
     * box stays ticked, so on later launches checkTrafficPrompt skips the dialog.
     */
    boolean showTips = SPUtils.get(SPKey.SHOW_TIPS, "true").equals("true");
    /**
     * Held so the confirm handler can drop the reference once the user accepts.
     */
    private AlertDialog welcomeDialog;

    /**
     * Becomes true once the user comes back from the app settings screen; from then on
     * checkPermissions goes straight to the explanation dialog instead of asking the system again.
     */
    private boolean permissionReturned;

    /**
     * Resets the click and countdown flags. It then either sends the user through the traffic
     * prompt or enables the network and starts init. It copies a theme asset for some channel
     * names and starts the analytics logging. If setContentView or the setup that follows throws,
     * the screen is skipped and the main activity starts at once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inmobiClickBlocked = false;
        remainTimeTextClicked = false;
        remainingTimeShowing = false;
        backgroundAlpha(0);
        Log.i("TIME", "计时开始");
        // Clears the stored registration value at every launch.
        SPUtils.put(SPKey.XINGE_REGISTER, "");
        // Building the user agent creates a WebView, and the result is cached in userAgent for the
        // ad requests made later.
        mEvent.post(new UserAgentEvent(getUserAgent()));
        try {
            if (Build.VERSION.SDK_INT >= 19) {
                // immersive full screen: hide status and navigation bars
                getWindow().getDecorView().setSystemUiVisibility(3846);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.gc();
        System.runFinalization();
        try {
            // Everything up to init sits inside one catch of Throwable, so a layout or channel
            // failure cannot leave the user stuck on the logo.
            setContentView(R.layout.logo_layout);
            String channelName = IydLog.getChannelName();
            IydLog.i("NetFlag", "Name:" + channelName + ",isopennetwork:" + IydBaseApplication.isOpenNetwork);
            // Only the channels "LiuLiang" and "ClosePush" must accept the traffic prompt first.
            // Every other channel turns the network flag on, records that consent in preferences
            // and proceeds.
            if (!IydLog.getChannelName().equals("LiuLiang") && !IydLog.getChannelName().equals("ClosePush")) {
                IydBaseApplication.isOpenNetwork = true;
                SPUtils.put(SPKey.IS_PERMISSION_CONNECT, true);
                init();
            } else {
                checkTrafficPrompt();
            }
        } catch (Throwable e) {
            // Falls through to the main screen without the logo, the ads or the permission checks.
            enterMainActivity();
        }
        // Three channel names get the "black" theme file copied into the theme directory, and one
        // other name gets the "IydTimeSkin" file. A copy failure is only printed and does not stop
        // the launch.
        if (!"readingjoyklSerializemfxsdq".equals(IydLog.getChannelName())
                && !"readingjoyklDaquan66".equals(IydLog.getChannelName())
                && !"readingjoyklSerializemfxsdqvivo".equals(IydLog.getChannelName())) {
            if ("readingjoyklPaihangxsydq".equals(IydLog.getChannelName())) {
                AssetManager assets = getAssets();
                try {
                    AssetUtils.copyAssetsFile(assets, PathUtils.getThemeDir(), "IydTimeSkin.iydthm");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            AssetManager assets = getAssets();
            try {
                AssetUtils.copyAssetsFile(assets, PathUtils.getThemeDir(), "black.iydthm");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        PageTracker.setChannel(mApp, "360cps-mmbd");
        ActionLogger.init(getApp());
        ActionLogger.report(getApp());
    }

    /**
     * Runtime permissions exist only from API 23. Below that, the views are set up at once;
     * otherwise checkPermissions decides when setupLogoViews runs.
     */
    private void init() {

        if (android.os.Build.VERSION.SDK_INT >= 23) {
            checkPermissions();
        } else {
            setupLogoViews();
        }

    }

    /**
     * Shows the traffic dialog when tips are still enabled. If showing it throws, or tips are off,
     * it takes the same path as the user accepting: network on, consent stored, init.
     */
    private void checkTrafficPrompt() {
        if (showTips) {
            try {
                createTrafficDialog().show();
            } catch (Exception e) {
                e.printStackTrace();
                IydBaseApplication.isOpenNetwork = true;
                SPUtils.put(SPKey.IS_PERMISSION_CONNECT, true);
                init();
            }
        } else {
            IydBaseApplication.isOpenNetwork = true;
            SPUtils.put(SPKey.IS_PERMISSION_CONNECT, true);
            init();
        }
    }

    /**
     * Builds the non-cancelable traffic dialog. Its positive button carries the "cancel" label and
     * closes the app, and its neutral button carries the "ok" label and continues. Back is handled
     * by BackKeyListener.
     */
    private AlertDialog createTrafficDialog() {
        // Consent is stored as false while the dialog is open and set true only on the accept
        // path.
        SPUtils.put(SPKey.IS_PERMISSION_CONNECT, false);
        View view = View.inflate(this, R.layout.welcome_alert, null);
        final CheckBox dontAskAgainBox = (CheckBox) view.findViewById(R.id.checkbox_welcom);
        TextView messageView = (TextView) view.findViewById(R.id.tv_welcome_msg);
        messageView.setText(getResources().getString(R.string.str_main_net_traffic_prompt));
        messageView.setTextColor(getResources().getColor(R.color.white));
        dontAskAgainBox.setText(R.string.str_main_net_next_time);
        dontAskAgainBox.setTextColor(getResources().getColor(R.color.white));
        // The "don't ask again" box starts ticked, so accepting without touching it stops the
        // prompt on later launches.
        dontAskAgainBox.setChecked(true);
        welcomeDialog = new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.str_common_prompt)).setView(view).setOnKeyListener(new BackKeyListener()).setPositiveButton(getResources().getString(R.string.str_common_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }).setNeutralButton(getResources().getString(R.string.str_common_btn_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Writing "false" to SHOW_TIPS makes the showTips field false at the next
                // construction of this activity.
                if (dontAskAgainBox.isChecked()) {
                    SPUtils.put(SPKey.SHOW_TIPS, "false");
                }
                IydBaseApplication.isOpenNetwork = true;
                SPUtils.put(SPKey.IS_PERMISSION_CONNECT, true);
                welcomeDialog = null;
                init();
            }
        }).setCancelable(false).create();
        return welcomeDialog;
    }

    /**
     * Runs once access is settled, either after permissions are granted or directly on older APIs.
     * It finds the views, hooks the skip button and the ad touch logging, and stamps timeStart for
     * the minimum display time. It then starts the login flow for a new or returning user and,
     * unless storage is low, posts the ad, init and push events and handles the gender choice.
     */
    private void setupLogoViews() {
        ActionLogger.logEvent(mApp, "Entry_Permission");
        IydLog.i("NetFlag", "OPEN:" + IydBaseApplication.isOpenNetwork);
        choiceLayout = (RelativeLayout) findViewById(R.id.choice_layout);
        maleImageView = (ImageView) findViewById(R.id.male_imageview);
        femaleImageView = (ImageView) findViewById(R.id.female_imageview);
        iydIcon = (ImageView) findViewById(R.id.iyd_icon);
        channelIcon = (ImageView) findViewById(R.id.channel_icon);
        channelLayout = (LinearLayout) findViewById(R.id.channel_layout);
        kaipingAdLayout = (AdFrameLayout) findViewById(R.id.ad_kaiping);
        onlineKaipingLayout = (AdFrameLayout) findViewById(R.id.online_kaiping);
        bottomLogoLayout = (LinearLayout) findViewById(R.id.bottom_logo_icon_layout);
        logoImageView = (ImageView) findViewById(R.id.logo_imageview);


        // The bottom logo strip is hidden only for the "swsw" channel.
        String channelName = IydLog.getChannelName();
        if ("swsw".equals(channelName)) {
            bottomLogoLayout.setVisibility(View.GONE);

        } else {
            bottomLogoLayout.setVisibility(View.VISIBLE);
        }


        bottomLogoIcon = (ImageView) findViewById(R.id.bottom_logo_icon);

        remainTimeText = (TextView) findViewById(R.id.remain_time_textview);
        remainTimeLayout = (FrameLayout) findViewById(R.id.remain_time_framelayout);


        // Tapping the countdown box skips straight to the main screen, whatever ad flags are set.
        remainTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventUtils.trackActivityClick(IydLogoActivity.this, getItemTag(v.getId()));
                enterMainActivity();
            }
        });

        putItemTag(R.id.ad_kaiping, "ad_kaiping");
        // Touches on the main ad frame log a backup click event according to adSource, which each
        // ad branch sets once it has put its image in place. For "zhike" the cached AdModel is
        // read back from the file named under the ZHIKE key.
        kaipingAdLayout.setListener(new AdFrameLayout.TouchListener() {
            @Override
            public void onAdTouched() {
                // An empty adSource means no ad has been shown yet, so a touch logs nothing.
                if (!adSource.equals("") && adSource.length() > 0) {
                    switch (adSource) {
                        case "zhike":
                            AdModel adModel = (AdModel) JsonUtils.fromJson(
                                    AdUtils.getString(mApp, "ZHIKE", null),
                                    PathUtils.getAdCacheDir());
                            if (adModel != null) {
                                EventUtils.postActivityEvent(IydLogoActivity.this, "ad",
                                        "click", "zhike_kaiping_" + adModel.getAdId() + "_backup",
                                        "1");
                            }
                            break;
                        case "adview":
                            EventUtils.postActivityEvent(IydLogoActivity.this, "ad", "click",
                                    "adview_kaiping_backup", "1");
                            break;
                        case "shenmi":
                            EventUtils.postActivityEvent(IydLogoActivity.this, "ad", "click",
                                    "shenmi_kaiping_backup", "1");
                            break;
                        case "inmobi":
                            EventUtils.postActivityEvent(IydLogoActivity.this, "ad", "click",
                                    "inmobi_backup", "1");
                            break;
                        case "tuia":
                            EventUtils.postActivityEvent(IydLogoActivity.this, "ad", "click",
                                    "tuia_backup", "1");
                            break;
                        default:
                            break;
                    }
                }
            }
        });


        // The second frame holds the network-loaded splash; its touches log under the two source
        // names it can carry.
        onlineKaipingLayout.setListener(new AdFrameLayout.TouchListener() {
            @Override
            public void onAdTouched() {
                if (!adSource.equals("") && adSource.length() > 0) {
                    switch (adSource) {
                        case "baidu":
                            // Marks an ad click so that tryEnterMain holds once the screen is
                            // paused, and onResume resumes the exit when the user returns.
                            adClicked = true;
                            IydLog.i("LogoTrace", "我走了这里");
                            EventUtils.postActivityEvent(IydLogoActivity.this, "ad", "click",
                                    "baidu_kaiping_" + "2449713_" + "_backup", "1");
                            break;


                        case "chinese_online":
                            EventUtils.postActivityEvent(IydLogoActivity.this, "ad", "click",
                                    "zhongwenzaixian_kaiping_id_0" + "_backup", "1");
                            break;
                        default:
                            break;
                    }
                }
            }
        });

        splashAdLayout = (RelativeLayout) findViewById(R.id.splashad);
        IydLog.e("LogoTrace", "splashad=====" + splashAdLayout);

        // Reference point for the 2500 ms minimum enforced in tryEnterMain.
        timeStart = System.currentTimeMillis();
        IydLog.i("ERROR", "初始化开始：" + timeStart);

        // An empty stored user id marks a new user, who gets a login request; a returning user
        // instead has the id passed to logging and the event bus, plus an info request and a
        // membership check.
        String userId = SPUtils.get(SPKey.USER_ID, null);

        if (TextUtils.isEmpty(userId)) {
            SPUtils.put(SPKey.IS_NEW_USER, true);
            isNewUser = true;

            // Both operands are constant strings, so the channel init log is written for every new
            // user.
            if (!"ClosePush".equals("readingjoyklmmbd") && !"LiuLiang".equals("readingjoyklmmbd")
                    ) {
                IydLog.logChannelInit();
            }
            mEvent.post(new LoginRequestEvent());

        } else {
            // Returning user: the stored id is announced before the info request so listeners
            // already know it.
            SPUtils.put(SPKey.IS_NEW_USER, false);
            ActionLogger.setUserId(mApp, userId);
            mEvent.post(new UserIdEvent(userId));
            mEvent.post(new UserInfoRequestEvent());
            checkMemberStatus();
            isNewUser = false;
        }

        PageTracker.setLogEnabled(false);
        PageTracker.openActivityDurationTrack(false);
        // Pauses shorter than 30 seconds continue the same analytics session.
        PageTracker.setSessionContinueMillis(30 * 1000L);
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_GAME);

        // With low storage the storage dialog is shown instead, and none of the ad, init or push
        // events below are posted.
        if (FileUtils.isStorageLow(20)) {
            showSdCardDialog();
        } else {
            ActionLogger.logEvent(mApp, "Entry_SdCard");
            // Both runnables must exist before AdListEvent is posted, because the ad branches it
            // leads to pass them to mHandler.
            adRunnable = new AdRunnable();
            shenmiRunnable = new ShenmiRunnable();
            // The channel code is always set to "shouFa" here, and ChannelLogoPresenter then fills
            // the bottom and channel logo views.
            if ("shouFa".equals("shouFa")) {
                mApp.setChannelCode("shouFa");
                new ChannelLogoPresenter(this, bottomLogoIcon, channelLayout, channelIcon, iydIcon).start();
            }

            // AdListEvent comes back to this activity and picks the splash ad from the cached
            // list; InitResultEvent, posted further down, lets the screen exit.
            mEvent.post(new AdListEvent());
            mEvent.post(new InitAdEvent());
            mEvent.post(new PushRegisterEvent());

            mEvent.post(new ActivityNameEvent(getLocalClassName()));
            // Starts a session record: the id is "sessionId" plus the current millis, and the
            // entry time is stored in whole seconds.
            SPUtils.put(SPKey.ALYUN_ISACTIVE, true);
            SPUtils.put(SPKey.ALYUN_SESSION_ID, "sessionId" + System.currentTimeMillis());
            SPUtils.put(SPKey.ALYUN_SESSION_ENTER, String.valueOf(System.currentTimeMillis() / 1000));

            System.out.println("statusCode---0---");
            System.out.println("statusCode------");
            try {
                configurePingUrls();
            } catch (Throwable e) {
                e.printStackTrace();
            }

            if (!"HaiWai".equals(IydLog.getChannelName())) {
                System.out.println("statusCode----2--");
            }

            // When no gender has been stored and the choice is enabled, the choice layout appears
            // after 1500 ms. choiceVisible blocks tryEnterMain until the user taps an image.
            String isBoyOrGirl = SPUtils.get(SPKey.CHOICE_MALE_FEAMEL, "none");
            if ("none".equals(isBoyOrGirl) && shouldShowChoice()) {
                choiceVisible = true;
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        choiceLayout.setVisibility(View.VISIBLE);
                    }
                }, 1500);
                putItemTag(R.id.male_imageview, "male_imageview");
                putItemTag(R.id.female_imageview, "female_imageview");
                maleImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cleared first, so the InitResultEvent posted below can go on to
                        // enterMainActivity.
                        choiceVisible = false;
                        EventUtils.trackActivityClick(IydLogoActivity.this, getItemTag(v.getId()));
                        maleImageView.setImageResource(R.drawable.male_sel);
                        femaleImageView.setImageResource(R.drawable.main_choice_female_sel);
                        // The entry channel is stored as 1 for male, as the female handler stores
                        // 2.
                        SPUtils.put(SPKey.ENTRY_BOY_GIRL_CHANNEL, 1);
                        SPUtils.put(SPKey.USER_INFO_SEX, "male");
                        SPUtils.put(SPKey.CHOICE_MALE_FEAMEL, "male");
                        mEvent.post(new InitResultEvent());
                        // Disabling the other image stops a second choice from posting the events
                        // again.
                        femaleImageView.setEnabled(false);
                        mEvent.post(new ChannelChoiceEvent());
                    }
                });

                femaleImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        choiceVisible = false;
                        EventUtils.trackActivityClick(IydLogoActivity.this, getItemTag(v.getId()));
                        femaleImageView.setImageResource(R.drawable.female_sel);
                        maleImageView.setImageResource(R.drawable.main_choice_male_sel);
                        SPUtils.put(SPKey.ENTRY_BOY_GIRL_CHANNEL, 2);
                        SPUtils.put(SPKey.USER_INFO_SEX, "female");
                        SPUtils.put(SPKey.CHOICE_MALE_FEAMEL, "female");
                        mEvent.post(new InitResultEvent());
                        mEvent.post(new ChannelChoiceEvent());
                        maleImageView.setEnabled(false);
                    }
                });
            } else {
                // With no choice to make, the shelf init result is posted at once so the normal
                // exit path can run.
                choiceLayout.setVisibility(View.GONE);
                mEvent.post(new InitResultEvent());
            }
        }
    }

    /**
     * Reads the cached ad list, a JSON array stored under "adlist", and shows the ad named by its
     * first entry. For example, ["zhike","baidu"] gives "zhike". An empty string or bad JSON
     * returns without showing anything, so waitingForAd stays false and InitResultEvent alone
     * decides when to leave.
     */
    private void loadAdList() {
        String adString = AdUtils.getString(mApp, "adlist", "");
        if (adString.equals("")) {
            logAdDebug("adlist==null");
            return;
        }
        JSONArray adListJSON = null;
        try {
            adListJSON = new JSONArray(adString);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // optString gives an empty string for an empty array, and an empty type matches no branch
        // in showLogoAd, so it falls to the local logo file.
        String adType = adListJSON.optString(0);
        showLogoAd(adType);
    }

    /**
     * Dispatches on the ad type. The network-based types set waitingForAd and mostly arm a
     * fallback that clears it later. The local case shows the first file of the book root
     * directory with a countdown. Any Throwable is swallowed, leaving the flags as they were.
     */
    private void showLogoAd(String adType) {
        logAdDebug("load ad:" + adType);
        try {
            // This image view is shared by the branches below and by the later event handlers that
            // fill it (StringDataEvent, GetTuiADataEvent, RequestAdsEvent and ShenmiRunnable).
            adImageView = new ImageView(this);
            adImageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            // Where ChannelUtils.isAnJian holds, the image gets a 1 px padding, a focus
            // background, and takes focus.
            if (ChannelUtils.isAnJian(this)) {
                adImageView.setPadding(1, 1, 1, 1);
                adImageView.setBackgroundResource(R.drawable.focus_style);
                adImageView.setFocusable(true);
                adImageView.requestFocus();
            }

            // logoDir is used only by the final branch, for a locally stored logo image.
            String rootPath = BookPathUtils.getRootDirectory();
            File logoDir = new File(rootPath);
            //命名为chinese_online的广告
            if (adType.equals("chinese_online")) {
                IydLog.i("hasLogoAd", "CHINESE_ONLINE");
                // Has its own 3500 ms timeout inside, so no adRunnable is posted here.
                showChineseOnlineAd();
            } else if (adType.equals("adview")) {
                IydLog.i("hasLogoAd", "ADVIEW");
                showAdviewAd(adImageView);
            } else if (adType.equals("shenmi")) {
                IydLog.i("hasLogoAd", "SHENMI");
                try {
                    // A failure while showing the cached ad must not leave waitingForAd set, so
                    // the catch clears it and retries the exit.
                    showShenmiAd(adImageView);
                } catch (Exception e) {
                    // Without this, tryEnterMain would return early for good and the screen would
                    // never leave.
                    waitingForAd = false;
                    tryEnterMain();
                    IydLog.i("ADAD", "shenmi exception");
                    e.printStackTrace();
                }
                // the next start's ad is fetched now, after this one was read from the cache
                mEvent.post(new AdDownloadEvent());

            } else if (adType.equals("baidu")) {
                IydLog.i("hasLogoAd", "BAIDU");
                logAdDebug("load ad: BAIDU");
                // Both frames are made visible for this type.
                kaipingAdLayout.setVisibility(View.VISIBLE);
                onlineKaipingLayout.setVisibility(View.VISIBLE);
                prepareBaiduAd();
            } else if (adType.equals("zhike")) {
                // Three-step exchange: the flag holds the screen, RequestAdsEvent asks for ads of
                // type 8 for this class only, and adRunnable clears the flag after 3000 ms if no
                // usable ad arrives.
                waitingForAd = true;
                mEvent.post(new RequestAdsEvent(IydLogoActivity.class, new int[]{8}));
                mHandler.postDelayed(adRunnable, 3000L);

            } else if (adType.equals("zhuoyi") || adType.equals("google")) {

            } else if (adType.equals("inmobi")) {
                // The reply comes back as a StringDataEvent; adRunnable caps the wait at 3000 ms.
                waitingForAd = true;
                mEvent.post(new StringDataEvent(getUserAgent()));
                mHandler.postDelayed(adRunnable, 3000L);
            } else if (adType.equals("tuia")) {
                // The reply comes back as a GetTuiADataEvent, with the same 3000 ms cap.
                waitingForAd = true;
                mEvent.post(new GetTuiADataEvent());
                mHandler.postDelayed(adRunnable, 3000L);
            } else {
                if (logoDir.exists()) {
                    IydLog.i("hasLogoAd", "logoDir");

                    // Only the first entry listed is used, and the listing order is left to the
                    // file system.
                    File[] files = logoDir.listFiles();
                    if ((files != null) && (files.length > 0)) {
                        File logoFile = files[0];

                        int screenWidth = ScreenUtils.getScreenWidth(this);
                        int screenHeight = ScreenUtils.getScreenHeight(this);
                        // Decoded with sampling against the screen size to limit memory; a null
                        // bitmap shows no countdown and leaves the plain logo.
                        Bitmap bitmap = ImageUtils.decodeSampledBitmap(logoFile.getAbsolutePath(), screenWidth, screenHeight);
                        if (bitmap != null) {
                            logoImageView.setImageBitmap(bitmap);
                            showRemainTime();
                        }
                    }
                }
            }
        } catch (Throwable e) {
        }

    }

    /**
     * Shows the cached "shenmi" image only when three conditions hold: a cached bitmap exists, the
     * network is up, and ShenmiAdRequest reports the cache as valid. Each failure clears
     * waitingForAd and retries the exit. The flags are reset first because this method is also
     * reached as a fallback from the other ad paths.
     */
    private void showShenmiAd(final ImageView imageView) {
        waitingForAd = true;
        topAdShown = false;
        adClicked = false;
        isShowingAd = false;
        // The cache is read from the image directory under the "shenmi" name; nothing is
        // downloaded here.
        Bitmap alreadyCacheBitmap = AdUtils.loadCachedBitmap(IydLogoActivity.this, PathUtils.getImageDir(), "shenmi");


        if (alreadyCacheBitmap != null) {
            if (NetworkUtils.isNetworkAvailable(mApp)) {
                // A cached image older than the validity window is not shown, which is the "time
                // out" case below.
                if (ShenmiAdRequest.isAdCacheValid(mApp)) {
                    imageView.setImageBitmap(alreadyCacheBitmap);
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    kaipingAdLayout.addView(imageView);
                    adSource = "shenmi";
                    kaipingAdLayout.setVisibility(View.VISIBLE);
                    // adRunnable ends the wait after 3000 ms, and showRemainTime below starts the
                    // 3-second countdown. Until that countdown finishes, remainingTimeShowing
                    // keeps tryEnterMain from exiting early.
                    mHandler.postDelayed(adRunnable, 3000L);
                    EventUtils.postActivityEvent(IydLogoActivity.this, "ad", "show", "shenmi_kaiping", "1");
                    ShenmiAdRequest.reportUrls(mApp, "show");
                    logAdDebug("shenmi display");
                    // The "shenmi_cache" flag is written on the shown, stale and missing-bitmap
                    // paths, but not on the no-network path.
                    AdUtils.saveBoolean(mApp, "shenmi_cache", true);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // FastClickUtil lets repeated taps through only at its set interval,
                            // so a double tap reports one click.
                            if (!FastClickUtil.isClickAllowed()) {
                                return;
                            }


                            // The timeout is removed so it cannot call tryEnterMain a second time
                            // after this click.
                            mHandler.removeCallbacks(adRunnable);
                            logAdDebug("shenmi remove adRunnable");
                            EventUtils.postActivityEvent(IydLogoActivity.this, "ad", "click", "shenmi_kaiping", "1");
                            ShenmiAdRequest.reportUrls(mApp, "click");
                            AdUtils.clickedAdSource = "shenmi";
                            waitingForAd = false;
                            tryEnterMain();
                        }
                    });
                    showRemainTime();
                } else {
                    // Stale cache: nothing is shown, and the screen may leave as soon as the other
                    // conditions allow.
                    waitingForAd = false;
                    logAdDebug("shenmi time out");


                    AdUtils.saveBoolean(mApp, "shenmi_cache", true);
                    tryEnterMain();
                }
            } else {
                // No network: the cached image is not shown.
                waitingForAd = false;
                logAdDebug("shenmi no network");
                tryEnterMain();
            }

        } else {
            // Nothing is cached under the "shenmi" name.
            logAdDebug("shenmi ad bitmap == null");
            AdUtils.saveBoolean(mApp, "shenmi_cache", true);
            waitingForAd = false;
            tryEnterMain();
        }

    }

    /**
     * Requests one ad over HTTP and shows it only if its image loads within 2500 ms of the request
     * start. ShenmiRunnable, posted for that same moment, is the fallback that shows the cached ad
     * instead. A failed request only logs, so the fallback still runs.
     */
    private void showAdviewAd(final ImageView imageView) {
        waitingForAd = true;
        IydLog.i("ADAD", "开始联网");
        // Taken before the request so the 2500 ms window includes network and image download time.
        final long startTime = System.currentTimeMillis();
        // Cancelled in onLoadingComplete only if the image arrives in time; otherwise it runs and
        // shows the cached ad.
        mHandler.postDelayed(shenmiRunnable, 2500);
        String screenWidth = String.valueOf(ScreenUtils.getScreenWidth(mApp));
        String screenHeight = String.valueOf(ScreenUtils.getScreenHeight(mApp));
        // The "4" argument and the screen size go into the request parameters built by AdRequest.
        Map<String, String> params = AdRequest.buildRequestParams(mApp,
                "4", screenWidth, screenHeight);
        mApp.getHttpClient().request(
                "ADVIEWAD",
                "http://open.adview.cn/agent/openRequest.do", params,
                new ResponseCallback() {
                    @Override
                    public void onFailure(int code) {
                        IydLog.i("ADAD", "失败：" + "statusCode:" + code);
                    }

                    @Override
                    public void onSuccess(final byte[] data) {
                        IydLog.i("ADAD", "成功");

                        // If UTF-8 decoding throws, responseStr stays null and the empty check
                        // below logs and gives up.
                        String responseStr = null;
                        try {
                            responseStr = new String(data, "utf-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                        if (!TextUtils.isEmpty(responseStr)) {
                            IydLog.i("ADAD", "成功：" + responseStr);
                            try {

                                JSONObject responseJson = new JSONObject(responseStr);
                                // A "res" value of "0" carries no ad, only a message under "mg";
                                // any other value is read as an ad list.
                                String resCodeStr = responseJson.optString("res");
                                if (resCodeStr.equals("0")) {
                                    String resMsg = responseJson.optString("mg");
                                    IydLog.i("ADAD", "返回信息：" + resMsg);
                                } else {
                                    // Only the first ad is used: its "api" array gives the image
                                    // URL, and its "al" link is saved under "al_url" for later
                                    // use.
                                    JSONArray adArray = responseJson.optJSONArray("ad");
                                    JSONObject ad = adArray.optJSONObject(0);
                                    JSONArray api = ad.optJSONArray("api");
                                    String link = ad.optString("al");
                                    IydLog.i("ADAD", "跳转链接:" + link);
                                    if (link == null) {
                                        link = ad.optString("fallback");
                                        if (link == null) {
                                            return;
                                        }
                                    }
                                    AdUtils.saveString(mApp, "al_url", link);
                                    // The first entry of the "api" array is the image URL that the
                                    // image loader fetches.
                                    String adImgUrl = api.optString(0);
                                    IydLog.i("ADAD", "adImageUrl:" + adImgUrl);
                                    int type = ad.optInt("at");
                                    IydLog.i("ADAD", "返回的广告素材类型:" + type);
                                    if (type == 5 || (adImgUrl != null)) {
                                        final String finalStr = responseStr;
                                        // The loader's callback is compared against startTime. For
                                        // example, an image done at 1800 ms cancels the fallback
                                        // and is shown, while one done at 2600 ms is ignored
                                        // because ShenmiRunnable has already run.
                                        mApp.imageLoader.displayImage(adImgUrl, imageView, new SimpleImageLoadingListener() {
                                            @Override
                                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                                super.onLoadingComplete(imageUri, view, loadedImage);
                                                IydLog.i("ADAD", "displayImage");
                                                if (System.currentTimeMillis() - startTime
                                                        <= 2500) {
                                                    // Must happen before the display so the cached image
                                                    // cannot replace this one.
                                                    mHandler.removeCallbacks(shenmiRunnable);
                                                    IydLog.i("ADAD", "取消申米任务");
                                                    // The view change is posted to mHandler rather than
                                                    // done inside the loader callback.
                                                    mHandler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            IydLog.i("ADAD", "显示adview");


                                                            displayAdviewImage(imageView, loadedImage, kaipingAdLayout, finalStr);

                                                        }
                                                    });
                                                    // The countdown starts together with the display,
                                                    // and it decides when the screen leaves.
                                                    showRemainTime();
                                                } else {
                                                    IydLog.i("ADAD", "大于两秒");
                                                }
                                            }

                                            @Override
                                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                                super.onLoadingFailed(imageUri, view, failReason);
                                            }
                                        });
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            IydLog.i("ADAD", "responseStr=null");
                        }
                    }
                });
    }

    /**
     * Puts the loaded bitmap into the given frame and marks adSource, then arms the 3000 ms
     * adRunnable and reports the show URLs from the raw response. A click reports the click URLs
     * from that same response and enters at once. The frame argument is the kaipingAdLayout field
     * passed in by the caller.
     */
    private void displayAdviewImage(ImageView imageView, Bitmap loadedImage, FrameLayout kaipingAdLayout, final String responseStr) {

        imageView.setImageBitmap(loadedImage);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // The image view is added once per display; a second add of the same view would make the
        // frame throw, and the surrounding catch would drop the exception.
        kaipingAdLayout.addView(imageView);
        adSource = "adview";
        kaipingAdLayout.setVisibility(View.VISIBLE);
        mHandler.postDelayed(adRunnable, 3000L);
        AdRequest.reportUrls(mApp, "show", responseStr);
        EventUtils.postActivityEvent(IydLogoActivity.this, "ad", "show", "adview_kaiping", "1");
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Limits clicks to one per FastClickUtil window, as the log message notes.
                if (!FastClickUtil.isClickAllowed()) {
                    IydLog.i("ADAD", "广告3S只能点击一次");
                    return;
                }
                mHandler.removeCallbacks(adRunnable);
                AdUtils.clickedAdSource = "adview";
                AdRequest.reportUrls(mApp, "click", responseStr);
                EventUtils.postActivityEvent(IydLogoActivity.this, "ad", "click", "adview_kaiping", "1");
                // Clearing the flag lets tryEnterMain pass; remainingTimeShowing can still hold
                // the screen until the countdown ends.
                waitingForAd = false;
                tryEnterMain();
            }

        });
    }

    /**
     * Gives the app's ping configuration its primary and backup URL lists. A test environment gets
     * six primary and three backup URLs; otherwise three primary and two backup.
     */
    private void configurePingUrls() {
        if (IydLog.isTestEnvironment()) {
            mApp.getPingConfig().setPingUrls(
                    "https://s.reader-one.example/ping",
                    "https://app.reader-one.example/ping",
                    "http://v2.app.reader-one.example/ping",
                    "https://api.reader-two.example/ping",
                    "https://app.reader-two.example/ping",
                    "http://v2.app.reader-two.example/ping");

            mApp.getPingConfig().setPingUrlsBackup(
                    "http://s.reader-three.example/ping",
                    "http://s.reader-one.example/ping",
                    "http://api.reader-two.example/ping");


        } else {
            mApp.getPingConfig().setPingUrls(
                    "https://s.reader-one.example/ping",
                    "https://app.reader-one.example/ping",
                    "http://v2.app.reader-one.example/ping");

            mApp.getPingConfig().setPingUrlsBackup(
                    "http://s.reader-three.example/ping",
                    "http://s.reader-one.example/ping");


        }
    }


    /**
     * Posts a UserLoginEvent for the stored id when the last check, stored in seconds, is more
     * than 3600 s old or when a network is available. For example, a check 4000 s ago gives
     * needCheck true even offline.
     */
    private void checkMemberStatus() {
        long lastCheckTime = SPUtils.get(SPKey.MEMBER_LAST_CHECK_TIME, 0L);
        // abs keeps delta positive when the stored time is later than now, such as after the
        // device clock was set back.
        long delta = Math.abs(System.currentTimeMillis() / 1000 - lastCheckTime);
        boolean needCheck = delta > 3600L;
        if (needCheck || NetworkUtils.isNetworkAvailable(this)) {
            getEventBus().post(new UserLoginEvent(SPUtils.get(SPKey.USER_ID, null)));
        }
    }

    /**
     * Shelf init result. Only a success marks mIsInitSuccess and tries to leave; the
     * Chinese-online timeout also reads this flag.
     */
    public void onEventMainThread(InitResultEvent event) {
        if (event.isSuccess()) {
            ActionLogger.logEvent(mApp, "Entry_InitShelf");
            mIsInitSuccess = true;
            IydLog.i("BAIDU", "---->mIsInitSuccess");
            tryEnterMain();
        }

    }

    /**
     * The single gate for leaving on the normal path. It returns while any blocking flag is set or
     * the activity is finishing; callers clear their own flag and call again. Otherwise it enters
     * now, or after what is left of 2500 ms since timeStart. For example, a call at 900 ms waits
     * 1600 ms more.
     */
    private void tryEnterMain() {
        logAdDebug("mIsShowAd:" + isShowingAd + ",mIsWaitShowAd:" + waitingForAd + ",mIsClickAd:" + adClicked + ",mIsShowTopAd:" + topAdShown + ",isFinishing():" + isFinishing() + ", mIsRemainingTime=" + remainingTimeShowing);
        // adClicked and topAdShown together mean a click took the user away; onResume clears both
        // and retries.
        if (choiceVisible || isShowingAd || waitingForAd || (adClicked && topAdShown) || isFinishing() || remainingTimeShowing) {
            logAdDebug("doInitFinish return");

            return;
        }
        long timeGap = System.currentTimeMillis() - timeStart;
        if (timeGap >= 2500L) {

            enterMainActivity();
        } else {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The activity may have started finishing during the delay, for instance after
                    // a skip tap already entered.
                    if (!isFinishing()) {

                        enterMainActivity();
                    }
                }
            }, 2500L - timeGap);
        }
    }

    /**
     * Maps a tab index from a tapped ad link into the bundle as option "software" plus "tab". Only
     * 0, 1, 2, 4 and 5 are handled; any other value, including the default -1, returns the bundle
     * unchanged. A null bundle is created only when a tab is set.
     */
    private Bundle applyTabOption(int targetTab, Bundle bundle) {
        if (targetTab == 0) {
            if (bundle == null) {
                bundle = new Bundle();
            }
            bundle.putString("option", "software");
            bundle.putInt("tab", 0);

        } else if (targetTab == 1) {
            if (bundle == null) {
                bundle = new Bundle();
            }
            bundle.putString("option", "software");
            bundle.putInt("tab", 1);

        } else if (targetTab == 2) {
            if (bundle == null) {
                bundle = new Bundle();
            }
            bundle.putString("option", "software");
            bundle.putInt("tab", 2);

        } else if (targetTab == 4) {
            if (bundle == null) {
                bundle = new Bundle();
            }
            bundle.putString("option", "software");
            bundle.putInt("tab", 4);

        } else if (targetTab == 5) {
            if (bundle == null) {
                bundle = new Bundle();
            }
            bundle.putString("option", "software");
            bundle.putInt("tab", 5);
        }
        return bundle;
    }

    /**
     * Starts VenusActivity, then finishes this activity 500 ms later. The fullscreen flag is
     * cleared first, and the app is told the stored user id (or "") if it is not yet ready.
     */
    private void enterMainActivity() {

        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        if (!((IydVenusApp) mApp).isReady()) {
            ((IydVenusApp) mApp).onUserIdReady(SPUtils.get(SPKey.USER_ID, ""));
        }
        ActionLogger.logEvent(mApp, "Entry_VenusActivity");
        // Tells onStop that leaving was intentional, so Exit_LogoBack is not logged.
        venusStarted = true;

        Bundle bundle = getIntent().getExtras();
        Intent mIntent = new Intent(IydLogoActivity.this, VenusActivity.class);


        // The incoming extras are reused so that options given to the launcher reach the main
        // screen; the null check guarantees a bundle for applyTabOption.
        bundle = (bundle == null ? new Bundle() : bundle);
        bundle = applyTabOption(targetTab, bundle);
        bundle.putBoolean(userIdNullKey, isNewUser);
        String option = bundle.getString("option");
        // With no option from the extras or an ad link, the book stored as CRASH_BOOK_ID (-1 when
        // none) is reopened through the "open_book" option.
        if (option == null) {
            Long bookId = SPUtils.get(SPKey.CRASH_BOOK_ID, -1L);
            if (bookId != -1L) {
                bundle.putString("option", "open_book");
                bundle.putLong("id", bookId);
            }
        }


        if (bundle != null) {
            mIntent.putExtras(bundle);

        }
        // CLEAR_TOP with SINGLE_TOP reuses a VenusActivity already on the task instead of stacking
        // a new one.
        mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        IydLog.i("BAIDU", "STARTACTIVITY");
        Log.i("TIME", "进入软件：计时结束");
        startActivity(mIntent);
        // The delay lets VenusActivity start before this screen closes.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 500L);

    }

    /**
     * Collects the missing phone and storage permissions. When none are missing, the views are set
     * up. Otherwise it either asks the system for them or shows the explanation dialog that leads
     * to the settings screen.
     */
    private void checkPermissions() {
        final List<String> permsToRequest = new ArrayList<>();
        final List<String> permsToDeny = new ArrayList<>();
        // Each missing permission is added to permsToRequest, and its label goes into permsToDeny
        // for the dialog.
        if (!checkPermissionGranted(permsToRequest, Manifest.permission.READ_PHONE_STATE)) {
            permsToDeny.add("电话");
        }

        if (!checkPermissionGranted(permsToRequest, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            permsToDeny.add("存储空间");
        }

        if (permsToDeny.size() > 0) {
            // Java reads this as permissionReturned OR (flag AND no rationale). The flag is set
            // only after the system once asked for a rationale, so a later false rationale means
            // the user chose not to be asked again, and a fresh request would show nothing.
            if (permissionReturned || SPUtils.get(SPKey.INSERT_PERMISSION, false) && !ActivityCompat.shouldShowRequestPermissionRationale(this, permsToRequest.get(0))) {
                // The labels are turned back into granted flags, storage first and phone second,
                // to match the parameter order.
                showPermissionDialog(!permsToDeny.contains("存储空间"), !permsToDeny.contains("电话"));
            } else {
                IydLog.e("IYDLOGO", "==========" + permsToRequest);
                // The result arrives in onRequestPermissionsResult under permissionRequestCode.
                ActivityCompat.requestPermissions(this, permsToRequest.toArray(new String[permsToRequest.size()]), permissionRequestCode);
            }

        } else {
            IydLog.e("IYDLOGO", "000000000000000000000000000000000000");
            setupLogoViews();
        }
    }

    /**
     * Returns false and adds the permission to the list when it is not granted. When the system
     * would show a rationale, it also stores the INSERT_PERMISSION flag. An exception while
     * checking counts as granted.
     */
    private boolean checkPermissionGranted(List<String> permsToRequest, String permission) {
        try {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                permsToRequest.add(permission);
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                    return false;
                }
                SPUtils.put(SPKey.INSERT_PERMISSION, true);
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached when the permission is granted or the check threw.
        return true;
    }

    /**
     * Handles the answer to the permission request. Both permissions start as granted, so one that
     * was already granted and not asked for again still counts. When both end up granted the views
     * are set up; otherwise the dialog explains the missing ones.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] result) {
        if (requestCode != permissionRequestCode) {
            super.onRequestPermissionsResult(requestCode, permissions, result);
            return;
        }
        // An interrupted request gives no results: the permissions are asked for again.
        if (result.length == 0) {
            checkPermissions();
            return;
        }

        Map<String, Integer> perms = new HashMap<>();
        perms.put(Manifest.permission.READ_PHONE_STATE, PackageManager.PERMISSION_GRANTED);
        perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);

        // Overwrites the defaults with the answers actually returned, matched by name.
        for (int i = 0; i < permissions.length; i++) {
            perms.put(permissions[i], result[i]);
            IydLog.i("IYDLOGO", i + ":  " + permissions[i] + "  " + result[i]);
        }

        if (perms.get(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED &&
                perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            // All Permissions Granted
            IydLog.e("IYDLOGO", "11111111111111111111111111111111111");
            setupLogoViews();
        } else {
            // Permission Denied
            boolean storageGranted = perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            // Each flag picks one line of the dialog message in showPermissionDialog.
            boolean phoneGranted = perms.get(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
            showPermissionDialog(storageGranted, phoneGranted);
        }
    }

    /**
     * Shows one explanation line per missing permission, with a newline only when both are
     * missing. The dialog cannot be cancelled and has only a settings button, so the user must
     * leave through the settings screen; request code 1010 brings them back to onActivityResult.
     */
    private void showPermissionDialog(boolean storageGranted, boolean phoneGranted) {

        StringBuilder messageAlert = new StringBuilder("爱阅读需要以下权限才能正常使用\n");

        if (!storageGranted) {
            messageAlert.append("• 存储空间权限：下载图书，较少流量消耗。");
        }
        if (!phoneGranted) {
            if (!storageGranted)
                messageAlert.append("\n");
            messageAlert.append("• 电话或获取手机信息权限：检验IMEI码，保证账号安全。");
        }

        final IydConfirmDialog confirmDialog = new IydConfirmDialog(this);
        confirmDialog.show();
        confirmDialog.setTitleText(getString(R.string.permissions_setting));
        confirmDialog.setMessageStyle(20f, 1f);
        confirmDialog.setMessage(messageAlert.toString());
        // With no cancel button and no cancel by back, the only way out is the settings button.
        confirmDialog.setCancelVisible(false);
        confirmDialog.setCancelable(false);
        confirmDialog.setConfirmText("设置");
        confirmDialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(Uri.fromParts("package", getPackageName(), null));
                // Request code 1010 is matched in onActivityResult, which sets permissionReturned
                // and checks again.
                startActivityForResult(intent, 1010);
                confirmDialog.dismiss();

            }
        });
    }

    /**
     * Back is swallowed on this screen, so the user cannot leave in the middle of the splash. It
     * is passed through only while the gender choice layout is visible.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (choiceLayout != null && choiceLayout.getVisibility() == View.VISIBLE) {
                return super.onKeyDown(keyCode, event);
            } else {
                // do nothing when keyback down
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }


    /**
     * When an ad click made the user leave and come back, both click flags are cleared and the
     * exit is retried after 500 ms. Without this, tryEnterMain would keep returning because of the
     * click pair.
     */
    @Override
    protected void onResume() {
        IydLog.i("LogoTrace", "我走了onResume");
        if (adClicked && topAdShown) {
            adClicked = false;
            topAdShown = false;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    IydLog.i("BAIDU", "---->onResume");
                    tryEnterMain();
                }
            }, 500);
        }
        super.onResume();

    }

    /**
     * Any pause, not only one after an ad click, sets topAdShown. The Chinese-online timeout reads
     * it to skip its fallback.
     */
    @Override
    protected void onPause() {
        topAdShown = true;
        super.onPause();
    }

    /**
     * Logs a back-out only when the main screen was never started from here.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!venusStarted) {
            ActionLogger.logEvent(mApp, "Exit_LogoBack");
        }
    }

    /**
     * Frees the logo bitmap. If an ad loader was created, its flags are reset and the loader is
     * destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The ImageView is cleared before the bitmap is recycled, so the view never draws a
        // recycled bitmap.
        recycleImageView(logoImageView);
        System.gc();
        System.runFinalization();

        if (splashAd != null) {
            isShowingAd = false;
            waitingForAd = false;
            topAdShown = false;
            adClicked = false;
            splashAd.destroy();
            splashAd = null;
        }
    }

    /**
     * Loads the network splash into the second frame through an AdLoader and arms a 3500 ms
     * timeout. The timeout is posted before the flags are set, but it runs later on mHandler, so
     * it sees the values set below.
     */
    private void showChineseOnlineAd() {
        onlineKaipingLayout.setVisibility(View.VISIBLE);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Timed out with init done and no pause: the cached image from showShenmiAd is
                // tried instead, reusing the view created in showLogoAd.
                if (waitingForAd && mIsInitSuccess && !topAdShown) {
                    waitingForAd = false;
                    isShowingAd = false;
                    logAdDebug("Chinese online 加载超时");
                    showShenmiAd(adImageView);
                } else if (waitingForAd) {
                    // Timed out but not eligible for the fallback: the exit is retried only if
                    // init already succeeded; otherwise the InitResultEvent handler does it.
                    waitingForAd = false;
                    if (mIsInitSuccess) {
                        tryEnterMain();
                    }
                }
            }
        }, 3500);
        Log.e("ZWZXAD", "hasAdPic 111111");
        waitingForAd = true;
        topAdShown = false;
        adClicked = false;
        isShowingAd = false;
        AdListener adListener = new AdListener() {
        };
        // The loader is kept in splashAd so that onDestroy can reset the flags and destroy it.
        splashAd = new NoOpAdLoader();
        splashAd.load(this, splashAdLayout, adListener);
        // Set so the second frame's touch listener logs clicks under this source.
        adSource = "chinese_online";
    }

    /**
     * The common ad timeout. Armed at 3000 ms by several paths and removed by the click handlers,
     * it releases waitingForAd and tries to leave.
     */
    class AdRunnable implements Runnable {

        @Override
        public void run() {
            logAdDebug("ad Runnable");
            waitingForAd = false;
            tryEnterMain();
        }
    }

    /**
     * Fallback for the HTTP ad: runs 2500 ms after that request unless its image arrived in time,
     * and shows the cached image instead.
     */
    class ShenmiRunnable implements Runnable {


        @Override
        public void run() {
            logAdDebug("shenmi Runnable");
            showShenmiAd(adImageView);
        }
    }

    /**
     * Back in the traffic dialog closes the app. A repeat count of 0 means only the first event of
     * a held key acts, and returning false leaves the event to the dialog as well.
     */
    private class BackKeyListener implements DialogInterface.OnKeyListener {

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                finish();
            }
            return false;
        }
    }

    private void logAdDebug(String msg) {
        IydLog.i("ADDEBUG", "  " + msg);
    }

    private TextView remainTimeText;
    private FrameLayout remainTimeLayout;
    /**
     * Set while the skip countdown runs, which blocks tryEnterMain; the countdown itself calls
     * enterMainActivity when it reaches zero.
     */
    private boolean remainingTimeShowing;


    /**
     * Starts the visible countdown. A cancelled event is ignored, and a count of zero or less
     * becomes defaultWaitSeconds. The first number is shown at once; each later number and the
     * final exit come from countdownRemainTime.
     */
    public void onEventMainThread(RemainTimeEvent event) {
        if (event.isCanceled()) {
            return;
        }
        // For example, a zhike ad with an empty staytime posts 0 here, which becomes 3.
        if (event.remainSeconds <= 0)
            event.remainSeconds = defaultWaitSeconds;
        remainingTimeShowing = true;
        String remainTimeTextContent = getString(R.string.str_main_str_logo_ad_jump) + " " + event.remainSeconds;
        remainTimeText.setText(remainTimeTextContent);
        // The box is shown only if it is fully gone, and its visibility is left alone otherwise.
        if (remainTimeLayout.getVisibility() == View.GONE) {
            remainTimeLayout.setVisibility(View.VISIBLE);
        }
        countdownRemainTime(event.remainSeconds);
    }

    /**
     * Each tick runs 1000 ms after the previous one and shows the count minus one. Starting from
     * 3, the text reads 3, then 2 after one second and 1 after two; at the third second the count
     * reaches 0 and the screen enters.
     */
    private void countdownRemainTime(final int seconds) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int remainSeconds = seconds - 1;
                // At zero, it enters directly rather than through tryEnterMain, so the other ad
                // flags cannot hold the screen past the countdown.
                if (remainSeconds <= 0) {
                    if (!isFinishing()) {
                        enterMainActivity();
                    }
                    // Cleared after entering, so a later tryEnterMain sees no countdown.
                    remainingTimeShowing = false;
                    return;
                }
                String remainTimeTextContent = getString(R.string.str_main_str_logo_ad_jump) + " " + remainSeconds;
                remainTimeText.setText(remainTimeTextContent);
                // Recursion through mHandler: each call schedules only the next tick.
                countdownRemainTime(remainSeconds);
            }
        }, 1000);
    }


    /**
     * Event carrying the countdown length; it extends LoadingCallback so the event bus can deliver
     * it to onEventMainThread on the main thread.
     */
    private class RemainTimeEvent extends LoadingCallback {
        public int remainSeconds = defaultWaitSeconds;

        public RemainTimeEvent(int seconds) {
            // Tag 0 is set on every countdown event.
            tag = 0;
            remainSeconds = seconds;
        }
    }

    private void showRemainTime() {
        postRemainTimeEvent(defaultWaitSeconds);
    }

    /**
     * Posts the event through mHandler with no delay, so it is sent after the current message
     * finishes. Tagging the skip box at that time lets its click be tracked.
     */
    private void postRemainTimeEvent(final int seconds) {

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                putItemTag(R.id.remain_time_framelayout, "remain_time_btn");
                mEvent.post(new RemainTimeEvent(seconds));
            }
        }, 0);
    }


    /**
     * Tab chosen by a tapped ad link; -1 means none, and applyTabOption then leaves the bundle as
     * it is.
     */
    private int targetTab = -1;
    /**
     * True once the shelf init succeeded; the Chinese-online timeout reads it to decide whether to
     * fall back or exit.
     */
    private boolean mIsInitSuccess = false;

    /**
     * True while a zhike ad must stay on screen; tryEnterMain returns as long as it is set.
     */
    private boolean isShowingAd = false;
    /**
     * True from the start of an ad request until it is shown, fails or times out; the main thing
     * that holds tryEnterMain.
     */
    private boolean waitingForAd = false;
    private boolean adTimedOut = false;
    /**
     * Set by every onPause and cleared when the click pair is reset, so together with adClicked it
     * marks leaving through an ad.
     */
    private boolean topAdShown = false;
    private boolean adClicked = false;
    /**
     * Name of the ad now on screen; the touch listeners choose what to log from it.
     */
    private String adSource = "";

    /**
     * Loader for the network splash; onDestroy uses a non-null value to clean up.
     */
    private AdLoader splashAd = null;

    private long timeStart;

    private Runnable adRunnable;

    private Runnable shenmiRunnable;

    private boolean logoReady = true;

    private boolean venusStarted = false;
    private boolean adLoadFailed = false;

    private boolean remainTimeTextClicked = false;

    /**
     * Result of the StringDataEvent posted in showLogoAd. A failure moves on. Otherwise the
     * screenshot from the ad JSON is shown and entry is allowed at once, so the ad stays only
     * until the 2500 ms minimum is reached.
     */
    public void onEventMainThread(final StringDataEvent nativeData) {
        // Events marked to be ignored are skipped. A failed reply ends the wait at once so the
        // launch is not held for the 3000 ms timeout.
        if (nativeData.shouldIgnore()) {
            return;
        }
        if (nativeData.isFailed()) {
            waitingForAd = false;
            tryEnterMain();
            return;
        }
        // The shared image view goes into the main frame before the image is fetched, so touches
        // log under "inmobi" from now on.
        adImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        kaipingAdLayout.addView(adImageView);
        adSource = "inmobi";
        kaipingAdLayout.setVisibility(View.VISIBLE);
        // The image comes from the screenshot URL parsed out of the ad JSON.
        String url = AdJsonParser
                .getScreenshotUrl(nativeData.adJson);
        IydLog.i("GetInmobi",
                "onEventBackgroundThread GetInmobiAdEvent url ="
                        + url);
        mApp.imageLoader.displayImage(url, adImageView,
                mApp.displayOptions, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                         Bitmap loadedImage) {
                        // Posted only after the image is loaded, with the ad JSON and the user
                        // agent.
                        UrlTextEvent urlTextEvent = new UrlTextEvent(
                                nativeData.adJson, getUserAgent());
                        mEvent.post(urlTextEvent);
                        IydLog.i("GetInmobi", "onLoadingComplete  ");
                        adImageView.setImageBitmap(loadedImage);
                        // action log
                        EventUtils.postActivityEventWithExtra(
                                IydLogoActivity.this, "ad",
                                "show", "inmobi_kaiping", "1",
                                UUID.randomUUID().toString());
                        adImageView
                                .setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        // Debounce: after a click, more clicks are ignored for 5
                                        // seconds.
                                        if (inmobiClickBlocked) {
                                            return;
                                        }
                                        inmobiClickBlocked = true;
                                        mHandler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                inmobiClickBlocked = false;
                                            }
                                        }, 5 * 1000);
                                        UrlKeyEvent urlKeyEvent = new UrlKeyEvent(
                                                nativeData.adJson,
                                                getUserAgent());
                                        mEvent.post(urlKeyEvent);
                                        EventUtils.postActivityEventWithExtra(
                                                IydLogoActivity.this,
                                                "ad", "click",
                                                "inmobi_kaiping",
                                                "1",
                                                UUID.randomUUID()
                                                        .toString());
                                        // The chosen source and the landing page saved under
                                        // "inmobiUrl" are stored for use after the main screen
                                        // opens.
                                        AdUtils.clickedAdSource = "inmobi";
                                        AdUtils.saveString(
                                                mApp,
                                                "inmobiUrl",
                                                AdJsonParser
                                                        .getLandingPage(nativeData.adJson));
                                        waitingForAd = false;
                                        tryEnterMain();
                                    }
                                });
                        waitingForAd = false;
                        tryEnterMain();
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                         FailReason failReason) {
                        super.onLoadingFailed(imageUri, view, failReason);
                        waitingForAd = false;
                        tryEnterMain();
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        super.onLoadingCancelled(imageUri, view);
                        waitingForAd = false;
                        tryEnterMain();
                    }
                });
    }


    /**
     * Handles the reply to GetTuiADataEvent the same way as the other ad replies. The image is
     * decoded from tui.imageUrl as a file path, sampled to the screen size. Entry is allowed as
     * soon as the image is set, so it stays only until the minimum time is reached, unless other
     * flags hold the screen.
     */
    public void onEventMainThread(final GetTuiADataEvent tui) {
        if (tui.shouldIgnore()) {
            return;
        }
        // A failed reply ends the wait without showing anything.
        if (tui.isFailed()) {
            waitingForAd = false;
            tryEnterMain();
            return;
        }
        adImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        kaipingAdLayout.addView(adImageView);
        adSource = "tuia";
        kaipingAdLayout.setVisibility(View.VISIBLE);

        int screenWidth = ScreenUtils.getScreenWidth(this);
        int screenHeight = ScreenUtils.getScreenHeight(this);
        // decodeSampledBitmap takes a file path here, as in the local logo branch.
        Bitmap bitmap = ImageUtils.decodeSampledBitmap(tui.imageUrl, screenWidth, screenHeight);
        adImageView.setImageBitmap(bitmap);
        EventUtils.postActivityEvent(IydLogoActivity.this, "ad", "show",
                "tuia_kaiping", "1");
        adImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EventUtils.postActivityEvent(IydLogoActivity.this,
                        "ad", "click", "tuia_kaiping", "1");
                AdUtils.clickedAdSource = "tuia";
                // The click target is stored under "url" for use after entering.
                AdUtils.saveString(mApp, "url", tui.url);
                waitingForAd = false;
                tryEnterMain();
            }
        });
        waitingForAd = false;
        tryEnterMain();
    }


    private void prepareBaiduAd() {


    }


    /**
     * Releases an ImageView's bitmap early. Only a BitmapDrawable holding a live bitmap is
     * recycled; a null view, another view type, a null drawable or another drawable type is left
     * alone, and any error is printed.
     */
    public static void recycleImageView(View view) {
        if (view == null)
            return;
        try {
            if (view instanceof ImageView) {
                Drawable d = ((ImageView) view).getDrawable();
                if (d == null)
                    return;

                if (d instanceof BitmapDrawable) {
                    Bitmap b = ((BitmapDrawable) d).getBitmap();
                    if (b != null && !b.isRecycled()) {
                        ((ImageView) view).setImageBitmap(null);
                        b.recycle();
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Click lock for the StringDataEvent ad, cleared 5 seconds after each accepted click.
     */
    private boolean inmobiClickBlocked = false;

    private String userAgent = null;

    /**
     * Builds the WebView user agent once and caches it. An error stores "", and because the check
     * is isEmpty, the next call tries again.
     */
    private String getUserAgent() {
        try {
            if (TextUtils.isEmpty(userAgent)) {
                userAgent = new WebView(this).getSettings().getUserAgentString();
            }
        } catch (Exception e) {
            userAgent = "";
        }
        return userAgent;
    }

    private boolean shouldShowChoice() {
        return false;
    }

    /**
     * Only the return from the app settings screen, request code 1010, is handled: the user is
     * marked as returned and permissions are checked again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1010) {
            permissionReturned = true;
            checkPermissions();

        }
    }

    /**
     * Entry point of the ad flow posted from setupLogoViews; a cancelled event loads nothing.
     */
    public void onEventMainThread(AdListEvent event) {
        if (event.isCanceled()) {
            return;
        }
        loadAdList();
    }

    /**
     * Reply to the type-8 ad request made in showLogoAd. Events for other classes are ignored. It
     * picks one ad at random, skips it if it has no image or has expired, caches the model, and
     * shows its image. Depending on the ad's skip value, it then either runs a countdown for the
     * ad's stay time or waits 5 seconds before retrying the exit.
     */
    public void onEventMainThread(RequestAdsEvent event) {
        if (event.isCanceled()) {
            return;
        }
        if (event.targetClass != IydLogoActivity.class)
            return;


        // An empty or missing list does nothing here; the 3000 ms adRunnable releases the wait.
        List<AdModel> adList = event.adsByType.get(8);

        if (adList != null && adList.size() > 0) {
            Random random = new Random();
            int count = adList.size();
            // nextInt(count) returns an index from 0 to count-1, so for three ads each is picked
            // with equal chance.
            int position = random.nextInt(count);
            final AdModel adModel = adList.get(position);
            if (adModel == null || TextUtils.isEmpty(adModel.getAdUrl()))
                return;

            // The expiry date is parsed as the local midnight that begins it, so an ad dated for a
            // day stops showing when that day starts.
            final String dateStr = adModel.getExpiredate();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            long expiredDate = -1;
            try {
                IydLog.e("IydLogoAd", "GetAdDataEvent adModel.getExpiredate()=" + adModel.getExpiredate());
                expiredDate = format.parse(dateStr).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }

            long currentTimeMillis = System.currentTimeMillis();
            // A date that fails to parse leaves -1 and is treated as expired.
            if (expiredDate == -1 || currentTimeMillis >= expiredDate) {
                waitingForAd = false;
                tryEnterMain();
                return;
            }


            // The cache name "zhike_admodel_" plus the ad id is stored only the first time. Later
            // ads are written under that first name, so the touch listener's read always finds the
            // last model cached.
            String saveJson = AdUtils.getString(mApp, "ZHIKE", null);
            if (TextUtils.isEmpty(saveJson)) {
                saveJson = "zhike_admodel_" + adModel.getAdId();
                AdUtils.saveString(mApp, "ZHIKE", saveJson);
            }
            File adDir = new File(PathUtils.getAdCacheDir());
            if (!adDir.exists())
                adDir.mkdirs();


            // The ad directory is created first because cacheAdModel writes into it.
            JsonUtils.cacheAdModel(saveJson, this, adModel, PathUtils.getAdCacheDir());
            adImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            kaipingAdLayout.addView(adImageView);
            adSource = "zhike";
            kaipingAdLayout.setVisibility(View.VISIBLE);


            // The click handler, the show event and the stay timing are all set only after the
            // image has loaded.
            mApp.imageLoader.displayImage(adModel
                    .getAdUrl(), adImageView, mApp.displayOptions, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri,
                                     View view, Bitmap loadedImage) {

                    EventUtils.postActivityEventWithExtra(
                            IydLogoActivity.this, "ad", "show",
                            "zhike_kaiping_"
                                    + adModel.getAdId(), "1", "");
                    adImageView
                            .setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // Same debounce as the other image ads.
                                    if (!FastClickUtil.isClickAllowed()) {
                                        IydLog.i("AdClickLimit", "广告3S只能点击一次");
                                        return;
                                    }
                                    // Stops the 3000 ms timeout from firing after this click has
                                    // already decided the exit.
                                    mHandler.removeCallbacks(adRunnable);
                                    String url;
                                    // An empty target URL falls back to the download URL.
                                    if ("".equals(adModel.getTarget_url())) {
                                        url = adModel.getDownload_url();
                                    } else {
                                        url = adModel.getTarget_url();
                                    }
                                    // Web and "iyd:" links are left for the main screen through
                                    // clickedAdSource. The in-app tab links each set targetTab,
                                    // which applyTabOption turns into the tab extras; any other
                                    // URL just enters.
                                    if (url != null && (url.startsWith("http") || url.startsWith("iyd:"))) {
                                        AdUtils.clickedAdSource = "zhike";
                                    } else if ("reader.app://s.reader-three.example/mobile?action=open_tab_shelf".equals(url)) {
                                        targetTab = 0;
                                    } else if ("reader.app://s.reader-three.example/mobile?action=open_tab_choice".equals(url)) {
                                        targetTab = 1;
                                    } else if ("reader.app://s.reader-three.example/mobile?action=open_tab_chuban".equals(url)) {
                                        targetTab = 2;
                                    } else if ("reader.app://s.reader-three.example/mobile?action=open_tab_knowledge".equals(url)) {
                                        targetTab = 5;
                                    } else if ("reader.app://s.reader-three.example/mobile?action=open_tab_mine".equals(url)) {
                                        targetTab = 4;
                                    }
                                    // The click enters directly, bypassing tryEnterMain and its
                                    // flags, so the countdown flag is cleared by hand.
                                    remainingTimeShowing = false;
                                    if (!isFinishing()) {
                                        enterMainActivity();
                                    }
                                    EventUtils
                                            .postActivityEvent(
                                                    IydLogoActivity.this,
                                                    "ad",
                                                    "click",
                                                    "zhike_kaiping_"
                                                            + adModel
                                                            .getAdId(),
                                                    "1");
                                }
                            });
                    // The wait ends once the image is up; what holds the screen from here is
                    // isShowingAd or the countdown.
                    waitingForAd = false;


                    // With skip set to 1, the countdown runs for staytime seconds and isShowingAd
                    // holds tryEnterMain for that long. For example, "5" gives a 5-second
                    // countdown and a 5000 ms hold.
                    if (adModel.getSkip() == 1) {
                        String staytime = adModel.getStaytime();
                        // An empty or non-numeric staytime leaves 0, which the countdown handler
                        // raises to 3 seconds while the hold is cleared at once.
                        int waitingTime = 0;
                        try {
                            if (!TextUtils.isEmpty(staytime)) {
                                waitingTime = Integer.parseInt(staytime);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        postRemainTimeEvent(waitingTime);
                        isShowingAd = true;
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                isShowingAd = false;
                            }
                        }, waitingTime * 1000);
                    } else {
                        // With any other skip value, there is no countdown: the ad stays for 5
                        // seconds and then the exit is retried.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                IydLog.e("IydLogoAd", "GetAdDataEvent onLoadingComplete 2222222222222");
                                isShowingAd = false;
                                tryEnterMain();
                            }
                        }, 5000);
                    }

                }

                // A failed or cancelled load releases the wait at once so the launch goes on
                // without the ad.
                @Override
                public void onLoadingFailed(String imageUri,
                                     View view, FailReason failReason) {
                    super.onLoadingFailed(imageUri, view, failReason);
                    waitingForAd = false;
                    tryEnterMain();
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    super.onLoadingCancelled(imageUri, view);
                    waitingForAd = false;
                    tryEnterMain();
                }
            });
        }
    }
}
