/*
 * Settings screen that mirrors stored preferences in eight check boxes and writes each toggle back
 * through PrefUtils or BookshelfEntryHelper, while row clicks open other screens or post events
 * through mEvent. Both listeners end by sending EventUtils the tracking name that putItemTag
 * registered for the view id. Boxes are filled before their listener is attached, so restoring
 * state writes and tracks nothing. Bus events also drive it: a tab reset or pay close finishes it,
 * and a login change shows or hides the logout row. Title bar colors and drawables come from the
 * app SkinManager.
 */
package com.belderix.iyd.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlanor.reader.mamabidu.R;
import com.belderix.iyd.device.BookshelfEntryHelper;
import com.belderix.iydcore.event.web.OpenUrlEvent;
import com.belderix.iydcore.event.book.DeleteCacheEvent;
import com.belderix.iydcore.event.user.UserInfoRequestEvent;
import com.belderix.iydcore.event.sync.CloudSyncParams;
import com.belderix.iydcore.event.sync.ShowMessageEvent;
import com.belderix.iydcore.event.user.LoginStatusEvent;
import com.belderix.iydtools.SPKey;
import com.belderix.iydtools.app.IydBaseActivity;
import com.belderix.iydtools.ToastUtils;
import com.belderix.iydtools.event.PayCloseEvent;
import com.belderix.iydtools.event.ResetTabEvent;
import com.belderix.iydtools.PrefUtils;
import com.belderix.iydtools.SkinManager;
import com.belderix.iydtools.net.NetworkUtils;
import com.belderix.iydtools.net.NetConfig;
import com.belderix.iydtools.utils.IydLog;
import com.belderix.iydtools.utils.PathUtils;
import com.belderix.iydtools.utils.EventUtils;
import com.belderix.iydtools.utils.ChannelUtils;

import java.io.File;

public class SettingActivity extends IydBaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    private FrameLayout titleLayout;
    private ImageView backImage;
    private TextView titleText;

    /**
     * Taken from the app in onCreate; applySkin needs it set before it runs.
     */
    private SkinManager skinManager;
    CheckBox pushNightBox;
    /**
     * Kept as a field so the night-push handler can read it and turn it on.
     */
    CheckBox pushShowBox;
    private ImageView pluginsDot;
    /**
     * Shown or hidden by the login-status handler after creation.
     */
    private RelativeLayout logoutLayout;
    private TextView aboutText;
    /**
     * Hidden for some channels in onCreate.
     */
    RelativeLayout friendsLayout;

    /**
     * A tab reset closes settings.
     */
    public void onEventMainThread(ResetTabEvent resetTabEvent) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);

        setContentView(R.layout.setting_layout);

        skinManager = getApp().getSkinManager();

        CheckBox shelfPermissionBox = (CheckBox) findViewById(R.id.setting_bookshelf_start_box);
        CheckBox wifiCoverBox = (CheckBox) findViewById(R.id.setting_wifi_cover_box);
        CheckBox wifiUpdateBox = (CheckBox) findViewById(R.id.setting_wifi_update_box);
        CheckBox autolaunchBox = (CheckBox) findViewById(R.id.setting_auto_launch_box);
        pushShowBox = (CheckBox) findViewById(R.id.setting_push_show_box);
        pushNightBox = (CheckBox) findViewById(R.id.setting_push_night_box);
        CheckBox cloudOptionBox = (CheckBox) findViewById(R.id.setting_cloud_option_box);
        CheckBox cloudSoundBox = (CheckBox) findViewById(R.id.setting_cloud_sound_box);

        logoutLayout = (RelativeLayout) findViewById(R.id.user_logout_layout);

        pluginsDot = (ImageView) findViewById(R.id.setting_plugins_text_dot);

        titleLayout = (FrameLayout)findViewById(R.id.title_layout);
        backImage = (ImageView)findViewById(R.id.sort_shelf_back);
        titleText = (TextView)findViewById(R.id.tilte_text_view);

        aboutText = (TextView) findViewById(R.id.setting_about_txt);

        // Channels matched here, by exact name or by contained text, get the alternate about
        // label. onClick uses the same test to open AboutSoftwareCloneActivity, so the two checks
        // must stay in step.
        if ("AiXiaoShuo".equals(IydLog.getChannelName()) || IydLog.getChannelName().contains("readingjoykl") ||
                "swsw".equals(IydLog.getChannelName()) || "52yuedu".equals(IydLog.getChannelName())||IydLog.getChannelName().contains("slogan")) {
            aboutText.setText(R.string.str_main_setting_about_tip);
        } else {
            aboutText.setText(R.string.str_main_setting_about);
        }

        // Tracking names for each box, read back by getItemTag at the end of onCheckedChanged.
        putItemTag(R.id.setting_bookshelf_start_box, "setting_bookshelf_start_box");
        putItemTag(R.id.setting_wifi_cover_box, "setting_wifi_cover_box");
        putItemTag(R.id.setting_wifi_update_box, "setting_wifi_update_box");
        putItemTag(R.id.setting_auto_launch_box, "setting_auto_launch_box");
        putItemTag(R.id.setting_push_show_box, "setting_push_show_box");
        putItemTag(R.id.setting_push_night_box, "setting_push_night_box");
        putItemTag(R.id.setting_cloud_option_box, "setting_cloud_option_box");
        putItemTag(R.id.setting_cloud_sound_box, "setting_cloud_sound_box");

        // Only mode 0 checks the box; onCheckedChanged writes 0 when checked and 1 when unchecked,
        // so any other stored mode shows unchecked.
        int entryMode = BookshelfEntryHelper.getBookshelfEntryMode(mApp);
        boolean bookshelfEntryMode = false;
        if (entryMode == 0) {
          bookshelfEntryMode = true;
        }
        // The second argument is the default when nothing is stored, so new installs start with
        // cover download and night push off, and software update, launch picture, push and cloud
        // sound on.
        boolean wifiCover = PrefUtils.getBoolean(SPKey.WIFI_DOWNLOAD_COVER, false);
        boolean wifiUpdate = PrefUtils.getBoolean(SPKey.WIFI_AUTO_DOWNLOAD_SOFTWARE, true);
        boolean autoLaunch = PrefUtils.getBoolean(SPKey.AUTO_UPDATE_LAUNCH_PIC, true);
        boolean pushShow = PrefUtils.getBoolean(SPKey.PUSH_SETTING_IS_SHOW_PUSH, true);
        boolean pushNight = PrefUtils.getBoolean(SPKey.PUSH_SETTING_IS_SHOW_PUSH_AT_NIGHT, false);
        // CLOUD_OPTION holds a string, not a boolean: only "wifi" checks the box, and "auto" is
        // both the default and what unchecking stores.
        boolean cloudOption = "wifi".equals(PrefUtils.getString(SPKey.CLOUD_OPTION, "auto"));
        boolean cloudSound = PrefUtils.getBoolean(SPKey.CLOUD_SOUND, true);

        shelfPermissionBox.setChecked(bookshelfEntryMode);
        wifiCoverBox.setChecked(wifiCover);
        wifiUpdateBox.setChecked(wifiUpdate);
        autolaunchBox.setChecked(autoLaunch);
        pushShowBox.setChecked(pushShow);
        pushNightBox.setChecked(pushNight);
        cloudOptionBox.setChecked(cloudOption);
        cloudSoundBox.setChecked(cloudSound);


        // Listeners are attached only after the setChecked calls above, so loading stored values
        // does not call onCheckedChanged and re-save, post or track them.
        shelfPermissionBox.setOnCheckedChangeListener(this);
        wifiCoverBox.setOnCheckedChangeListener(this);
        wifiUpdateBox.setOnCheckedChangeListener(this);
        autolaunchBox.setOnCheckedChangeListener(this);
        pushShowBox.setOnCheckedChangeListener(this);
        pushNightBox.setOnCheckedChangeListener(this);
        cloudOptionBox.setOnCheckedChangeListener(this);
        cloudSoundBox.setOnCheckedChangeListener(this);

        // All these rows share onClick, which branches on the view id.
        findViewById(R.id.sort_shelf_back).setOnClickListener(this);
        findViewById(R.id.setting_sync_now_layout).setOnClickListener(this);
        friendsLayout = (RelativeLayout) findViewById(R.id.setting_friends_layout);
        friendsLayout.setOnClickListener(this);
        findViewById(R.id.setting_score_layout).setOnClickListener(this);
        findViewById(R.id.setting_about_layout).setOnClickListener(this);
        findViewById(R.id.setting_del_cache_layout).setOnClickListener(this);
        findViewById(R.id.setting_plugins_layout).setOnClickListener(this);

        // At creation, the logout row is shown and given a click listener only when the user is
        // logged in.
        if (PrefUtils.getBoolean(SPKey.IS_LOGIN_USER, false)) {
            findViewById(R.id.user_logout_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.user_logout_layout).setOnClickListener(this);
        }

        putItemTag(R.id.sort_shelf_back, "sort_shelf_back");
        putItemTag(R.id.setting_sync_now_layout, "setting_sync_now_layout");
        putItemTag(R.id.setting_friends_layout, "setting_friends_layout");
        putItemTag(R.id.setting_score_layout, "setting_score_layout");
        putItemTag(R.id.setting_about_layout, "setting_about_layout");
        putItemTag(R.id.setting_del_cache_layout, "setting_del_cache_layout");
        putItemTag(R.id.setting_plugins_layout, "setting_plugins_layout");

        // The friends row is hidden where download is allowed; its listener and tracking name stay
        // registered.
        if (ChannelUtils.isDownloadAllowed(this)) {
            friendsLayout.setVisibility(View.GONE);
        }

        applySkin();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.sort_shelf_back) {
            finish();
        } else if (id == R.id.setting_sync_now_layout) {
            // Sync is requested only when a network is available; otherwise a toast with
            // str_main_str_skin_net_tip is shown and nothing is posted.
            if (NetworkUtils.isNetworkAvailable(this)) {
                mEvent.post(new ShowMessageEvent(new CloudSyncParams(true)));
            } else {
                ToastUtils.show(getApplication(), getResources().getString(
                        R.string.str_main_str_skin_net_tip));
            }
        } else if (id == R.id.setting_friends_layout) {
            mEvent.post(new OpenUrlEvent(getThisClass(), NetConfig.FRIENDS_URL, "setting"));
        } else if (id == R.id.setting_score_layout) {
            // the score entry only records the click
        } else if (id == R.id.setting_about_layout) {
            if ("AiXiaoShuo".equals(IydLog.getChannelName()) || IydLog.getChannelName().contains("readingjoykl") ||
                    "swsw".equals(IydLog.getChannelName()) || "52yuedu".equals(IydLog.getChannelName())||IydLog.getChannelName().contains("slogan")) {
                Intent browserIntent = new Intent(this, AboutSoftwareCloneActivity.class);
                startActivity(browserIntent);
            } else {
                Intent browserIntent = new Intent(this, AboutSoftwareActivity.class);
                startActivity(browserIntent);
            }
        } else if (id == R.id.setting_del_cache_layout) {
            mEvent.post(new DeleteCacheEvent());
        } else if (id == R.id.user_logout_layout) {
            // Logout opens LogoutFragment with fades; this id reaches onClick only after the row
            // has been given this listener, either in onCreate or in the login handler.
            showIydFragment(LogoutFragment.class, LogoutFragment.class.getName(), true, null,
                    android.R.anim.fade_in, android.R.anim.fade_out);
        } else if (id == R.id.setting_plugins_layout) {
            Intent browserIntent = new Intent(this, PluginCentricActivity.class);
            startActivity(browserIntent);
        }
        // Tracking runs after every branch, including back and the score row, using the name
        // registered for the id.
        EventUtils.trackActivityClick(this, getItemTag(id));
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();
        // Checked maps to entry mode 0 and unchecked to 1, the inverse of the read in onCreate.
        if (id == R.id.setting_bookshelf_start_box) {
            if (isChecked) {
                BookshelfEntryHelper.setBookshelfEntryMode(mApp, 0);
            } else {
                BookshelfEntryHelper.setBookshelfEntryMode(mApp, 1);
            }
        } else if (id == R.id.setting_wifi_cover_box) {
            PrefUtils.putBoolean(SPKey.WIFI_DOWNLOAD_COVER, isChecked);
        } else if (id == R.id.setting_shelf_permission_box) {
            // nothing is stored for this box
        } else if (id == R.id.setting_wifi_update_box) {
            PrefUtils.putBoolean(SPKey.WIFI_AUTO_DOWNLOAD_SOFTWARE, isChecked);
        } else if (id == R.id.setting_auto_launch_box) {
            PrefUtils.putBoolean(SPKey.AUTO_UPDATE_LAUNCH_PIC, isChecked);
        } else if (id == R.id.setting_push_show_box) {
            PrefUtils.putBoolean(SPKey.PUSH_SETTING_IS_SHOW_PUSH, isChecked);
            // After a push change, a UserInfoRequestEvent carrying the stored user id is passed to
            // mEvent.post. The id is "" when none is stored.
            UserInfoRequestEvent userInfoEvent = new UserInfoRequestEvent(PrefUtils.getString(
                    SPKey.USER_ID, ""));
            mEvent.post(userInfoEvent);
        } else if (id == R.id.setting_push_night_box) {
            PrefUtils.putBoolean(SPKey.PUSH_SETTING_IS_SHOW_PUSH_AT_NIGHT, isChecked);
            // Turning night push on while push is off also turns push on. Because the push-show
            // box uses this listener, setChecked(true) first re-enters this method for that box,
            // which stores the flag, posts a request and tracks it, before the lines below store
            // and post again.
            if (isChecked && !pushShowBox.isChecked()) {
                pushShowBox.setChecked(true);
                PrefUtils.putBoolean(SPKey.PUSH_SETTING_IS_SHOW_PUSH, true);
                UserInfoRequestEvent userInfoEvent = new UserInfoRequestEvent(PrefUtils.getString(
                        SPKey.USER_ID, ""));
                mEvent.post(userInfoEvent);
            }
        } else if (id == R.id.setting_cloud_option_box) {
            // Stored as "wifi" or "auto" so the string compare in onCreate reads it back.
            if (isChecked) {
                PrefUtils.putString(SPKey.CLOUD_OPTION, "wifi");
            } else {
                PrefUtils.putString(SPKey.CLOUD_OPTION, "auto");
            }
        } else if (id == R.id.setting_cloud_sound_box) {
            PrefUtils.putBoolean(SPKey.CLOUD_SOUND, isChecked);
        }
        EventUtils.trackActivityClick(this, getItemTag(id));
    }

    public void onEventMainThread(LoginStatusEvent loginStatusEvent) {
        if (loginStatusEvent.shouldIgnore()) {
            return;
        }
        // A login shows the logout row, attaches its listener (onCreate skips this when the screen
        // opened logged out) and removes the book-list draft; a logout hides the row and closes
        // settings.
        if (PrefUtils.getBoolean(SPKey.IS_LOGIN_USER, false)) {
            logoutLayout.setVisibility(View.VISIBLE);
            logoutLayout.setOnClickListener(this);
            deleteBookListDraft();
        } else {
            logoutLayout.setVisibility(View.GONE);
            finish();
        }
    }

    public void deleteBookListDraft() {
        // The draft lives at the base path plus booklistdraft/booklist; it is removed only when it
        // exists and is non-empty, so an empty file stays.
        String drafSavePath = PathUtils.getBasePath() + "booklistdraft"
                + File.separator;
        String bookListStr = drafSavePath + "booklist";

        File booklistDraftFile = new File(bookListStr);

        if (booklistDraftFile.exists() && booklistDraftFile.length() > 0) {
            booklistDraftFile.delete();
        }
    }

    /**
     * Runs off the main thread; sets RESULT_OK with the extra isCloseCurrentActivity as the string
     * "true", not a boolean, then finishes.
     */
    public void onEventBackgroundThread(PayCloseEvent activitiesCloseEvent) {
        Intent intent = new Intent();
        intent.putExtra("isCloseCurrentActivity", "true");
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Each lookup passes a skin key and a local resource id; setBackgroundDrawable is the
     * deprecated API, hence the suppression.
     */
    @SuppressWarnings("deprecation")
    public void applySkin() {
        titleText.setTextColor(skinManager.getColor("skin_webview_header_title_color", R.color.skin_webview_header_title_color));
        titleLayout.setBackgroundDrawable(skinManager.getDrawable("skin_webview_header_bg1", R.drawable.skin_webview_header_bg1));
        backImage.setImageDrawable(skinManager.getDrawable("skin_shelf_back_select", R.drawable.skin_shelf_back_select));
    }
}
