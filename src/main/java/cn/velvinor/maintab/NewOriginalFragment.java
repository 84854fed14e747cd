/*
 * Shows the book-city web page in a web view fragment and switches it between a male edition
 * (channel 1) and a female edition (channel 2). onCreateView picks the starting channel from the
 * stored preference, the channel-id list and the app flavor. getBundle builds the start URL
 * through buildEntryUrl and registers a tab-tag provider, and onViewCreated applies the channel
 * and wires the male, female and reload callbacks. The ENTRY_BOOKCITY and ENTRY_BOY_GIRL_CHANNEL
 * preferences are shared state: buildEntryUrl reads and rewrites both, and doMale and doFemale set
 * them before rebuilding the URL. Event handlers act only on valid events, and several only on
 * those addressed to this class.
 */
package cn.velvinor.maintab;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garlanor.reader.mamabidu.R;
import com.belderix.iyd.ui.activity.VenusActivity;
import com.belderix.iydcore.event.d.ClassNameEvent;
import com.belderix.iydcore.event.d.CityTabSelectEvent;
import com.belderix.iydcore.event.d.ReloadEvent;
import com.belderix.iydcore.event.d.RefreshEvent;
import com.belderix.iydcore.event.w.LoginResultEvent;
import com.belderix.iydcore.newsearch.SearchKeywordEvent;
import com.belderix.iydcore.webview.IydWebViewFragment;
import com.belderix.iydcore.webview.FemaleCallback;
import com.belderix.iydcore.webview.MaleCallback;
import com.belderix.iydcore.webview.TabTagProvider;
import com.belderix.iydcore.webview.ReloadListener;
import com.belderix.iydtools.SPKey;
import com.belderix.iydtools.app.IydBaseActivity;
import com.belderix.iydtools.app.IydBaseApplication;
import com.belderix.iydtools.event.ResetTabEvent;
import com.belderix.iydtools.PrefUtils;
import com.belderix.iydtools.net.NetConfig;
import com.belderix.iydtools.utils.IydLog;
import com.belderix.iydtools.utils.ActionLogger;
import com.belderix.iydtools.utils.ChannelUtils;

import java.util.ArrayList;
import java.util.List;

public class NewOriginalFragment extends IydWebViewFragment {

    /**
     * Channel ids that default to the female edition; matching is exact, and the repeated
     * "vivo-qbxs" entry is harmless because the scan returns on the first hit.
     */
    private static String[] channelIds = {"yidongMM#cmiap#3000009488", "oppo", "yidongMM#cmiap#3003997881", "duoweistore1", "mamabidu", "hw-mmbd", "jl-mmbd", "vivo-mmbd", "oppo-mmbd", "sx-mmbd", "360cps-mmbd","vivo-mfxsdq","vivo-xskd","vivo-txs","vivo-qbxs","vivo-xsdq","vivo-mxs","vivo-xsly","vivo-qbxs","shys-vivomfxsdq","shys-vivoqbxs","shys-vivoxsdq","vivo-xsdr","oppo-xsdr","vivo-xsyyd"};
    /**
     * Starting channel, 1 for male and 2 for female, set in onCreateView and passed to
     * switchChannel in onViewCreated.
     */
    int boyGirlChannel;
    /**
     * Set when getBundle finds no stored user id, so that a later successful login rebuilds and
     * reloads the entry URL.
     */
    private boolean userIdMissing=false;

    /* isDefaultGirlEntry 判断渠道是否为默认女频
     *
     */
    private static boolean isDefaultGirlEntry(Context context) {
        // Each list entry is compared with equals, so the match is exact and case-sensitive; an id
        // not in the list gives false.
        String channelId = ChannelUtils.getChannelId();
        IydLog.d("isDefaultGirlEntry channelId==" + channelId);
        for (int i = 0; i < channelIds.length; i++) {
            if (channelId.equals(channelIds[i])) {
                return true;
            }
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((VenusActivity) getActivity()).setPageTag(getThisClass().getSimpleName());
        IydLog.i("chk0022 isDefaultGirlEntry:" + isDefaultGirlEntry(getContext()));
        // A stored ENTRY_BOY_GIRL_CHANNEL always wins, and the listed channels or this flavor only
        // change the default from 1 to 2.
        if (isDefaultGirlEntry(getContext()) || "readingjoyklmmbd".equals(IydLog.getAppFlavor())) {
            boyGirlChannel = PrefUtils.getInt(SPKey.ENTRY_BOY_GIRL_CHANNEL, 2);
        } else {
            boyGirlChannel = PrefUtils.getInt(SPKey.ENTRY_BOY_GIRL_CHANNEL, 1);
        }
        // For this flavor the default goes back to 1 even if the channel is listed, though a
        // stored value still applies.
        if ("AiXiaoShuo".equals(IydLog.getAppFlavor())) {
            boyGirlChannel = PrefUtils.getInt(SPKey.ENTRY_BOY_GIRL_CHANNEL, 1);
        }
        // Checked last, so it forces channel 1 over both the stored value and every default.
        if (ChannelUtils.isAnJian(getContext())) {
            boyGirlChannel = 1;
        }
        IydLog.d("onCreateView entry==" + boyGirlChannel);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private String buildEntryUrl(IydBaseApplication app) {
        // An ENTRY_BOOKCITY of 1 or 2 picks the edition directly; each branch then stores 4, so
        // every later call falls to the else branch and uses the stored channel instead.
        int entry = PrefUtils.getInt(SPKey.ENTRY_BOOKCITY, -1);
        String url;
        if (2 == entry) {
            url = NetConfig.femaleBookCityUrl;
            PrefUtils.putInt(SPKey.ENTRY_BOOKCITY, 4);
            PrefUtils.putInt(SPKey.ENTRY_BOY_GIRL_CHANNEL, 2);
        } else if (1 == entry) {
            url = NetConfig.maleBookCityUrl;
            PrefUtils.putInt(SPKey.ENTRY_BOOKCITY, 4);
            PrefUtils.putInt(SPKey.ENTRY_BOY_GIRL_CHANNEL, 1);
        } else {
            // Same precedence as onCreateView. For example, a stored channel of 2 gives the female
            // URL, unless isAnJian is true, which forces entry to 1 and the male URL.
            if (isDefaultGirlEntry(app) || "readingjoyklmmbd".equals(IydLog.getAppFlavor())) {
                entry = PrefUtils.getInt(SPKey.ENTRY_BOY_GIRL_CHANNEL, 2);
            } else {
                entry = PrefUtils.getInt(SPKey.ENTRY_BOY_GIRL_CHANNEL, 1);
            }
            if ("AiXiaoShuo".equals(IydLog.getAppFlavor())) {
                entry = PrefUtils.getInt(SPKey.ENTRY_BOY_GIRL_CHANNEL, 1);
            }
            if (ChannelUtils.isAnJian(app)) {
                entry = 1;
            }
            if (2 == entry) {
                url = NetConfig.femaleBookCityUrl;
                PrefUtils.putInt(SPKey.ENTRY_BOOKCITY, 4);
                PrefUtils.putInt(SPKey.ENTRY_BOY_GIRL_CHANNEL, 2);
            } else {
                url = NetConfig.maleBookCityUrl;
                PrefUtils.putInt(SPKey.ENTRY_BOOKCITY, 4);
                PrefUtils.putInt(SPKey.ENTRY_BOY_GIRL_CHANNEL, 1);
            }
        }
        // Appends sid=1 with the right separator: "page" becomes "page?sid=1", and "page?a=1"
        // becomes "page?a=1&sid=1". appendUrlParams then adds the remaining parameters.
        String entryUrl = url.contains("?") ? (url + "&sid=1") : (url + "?sid=1");
        entryUrl = appendUrlParams(entryUrl, app);
        return entryUrl;
    }

    @Override
    public Bundle getBundle(IydBaseApplication app) {
        // An empty or missing user id is logged and flagged here so the LoginResultEvent handler
        // knows to reload once a user exists.
        if(TextUtils.isEmpty(PrefUtils.getString(SPKey.USER_ID,null))){
            ActionLogger.logEvent(app, "Exit_UpdateOriginal","userId is NULL");
            userIdMissing=true;
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean(IydWebViewFragment.IS_SHOW_HEADER, false);
        bundle.putBoolean(IydWebViewFragment.IS_SHOW_SEARCH, true);
        Log.e("entrylog","getBundle 1111");
        // buildEntryUrl also rewrites both entry preferences, so building the bundle settles the
        // stored channel.
        bundle.putString("url", buildEntryUrl(app));
        bundle.putString("cls", NewOriginalFragment.class.getName());
        // The provider registers each bottom-bar item under the incoming tag plus its own suffix,
        // then returns the five bare suffixes in bar order.
        setTabTagProvider(new TabTagProvider() {
            @Override
            public List<String> getTabTags(String tag) {
                ((VenusActivity) getActivity()).setPageTag(tag);
                String shelfTag = tag + "tab_shelf";
                String multiTag = tag + "tab_original";
                String hotsaleTag = tag + "tab_publishing";
                String findTag = tag + "tab_find";
                String mineTag = tag + "tab_mine";

                ((IydBaseActivity) getActivity()).putItemTag(R.id.tab_shelf, shelfTag);
                ((IydBaseActivity) getActivity()).putItemTag(R.id.tab_choice, multiTag);
                ((IydBaseActivity) getActivity()).putItemTag(R.id.tab_category, hotsaleTag);
                ((IydBaseActivity) getActivity()).putItemTag(R.id.tab_find, findTag);
                ((IydBaseActivity) getActivity()).putItemTag(R.id.tab_mine, mineTag);
                List<String> tags = new ArrayList<>();
                tags.add("tab_shelf");
                tags.add("tab_original");
                tags.add("tab_publishing");
                tags.add("tab_find");
                tags.add("tab_mine");
                return tags;
            }
        });
        bundle.putBoolean("venus_is_show_header", true);
        bundle.putBoolean("venus_is_show_original_layout", true);
        bundle.putBoolean(IydWebViewFragment.IS_SHOW_TITLE, false);
        return bundle;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!"readingjoyklmmbd".equals(IydLog.getAppFlavor()) && !"readingjoyklSerializemfxsdqvivo".equals(IydLog.getAppFlavor())) {
            PrefUtils.getInt(SPKey.ENTRY_BOY_GIRL_CHANNEL, 1);
        }else{
            PrefUtils.getInt(SPKey.ENTRY_BOY_GIRL_CHANNEL, 2);
        }
        // boyGirlChannel was already fixed in onCreateView, so the edition shown first follows
        // that choice.
        switchChannel(boyGirlChannel);
        setMaleCallback(new MaleCallback() {
            @Override
            public void onCallback() {
                IydLog.e("OriginalFragment", "setmMaleInterface");
                doMale();
            }
        });
        setFemaleCallback(new FemaleCallback() {
            @Override
            public void onCallback() {
                IydLog.e("OriginalFragment", "setmFemaleInterface");
                doFemale();
            }
        });
        setReloadListener(new ReloadListener() {
            @Override
            public void reload() {
                // Only logs which edition is refreshing, reading the stored channel with 1 as its
                // default.
                if (1 == PrefUtils.getInt(SPKey.ENTRY_BOY_GIRL_CHANNEL, 1)) {
                    Log.i("refreshlog", "下拉刷新男频");
                } else {
                    Log.i("refreshlog", "下拉刷新女频");
                }
            }
        });
        refreshSecondMenuColor();
    }

    private void doMale() {
        Log.e("VenusActivity", "doMale");
        // Storing 4 and channel 1 first makes buildEntryUrl take its else branch and read channel
        // 1, though isAnJian can still force it to 1 either way.
        PrefUtils.putInt(SPKey.ENTRY_BOOKCITY, 4);
        PrefUtils.putInt(SPKey.ENTRY_BOY_GIRL_CHANNEL, 1);
        String url = buildEntryUrl(iydActivity.getApp());
        webView.loadUrl(url);
    }

    private void doFemale() {
        Log.e("VenusActivity", "doFemale");
        // Same as doMale but with channel 2; when isAnJian is true, buildEntryUrl still turns this
        // into the male URL and stores channel 1.
        PrefUtils.putInt(SPKey.ENTRY_BOOKCITY, 4);
        PrefUtils.putInt(SPKey.ENTRY_BOY_GIRL_CHANNEL, 2);
        String url = buildEntryUrl(iydActivity.getApp());
        webView.loadUrl(url);
    }

    public void onEventMainThread(ReloadEvent event) {
        if (!event.isValid()) {
            return;
        }
        reloadWebView();
    }

    public void onEventMainThread(RefreshEvent event) {
        if (!event.isValid()) {
            return;
        }
        refreshWebView();
    }

    public void onEventMainThread(ClassNameEvent event) {
        if (!event.isValid()) {
            return;
        }
        // Broadcast events carry a target class name, and only events naming this fragment are
        // handled.
        if (NewOriginalFragment.class.getName().equals(event.className)) {
            handleTargetedEvent();
        }
    }

    public void onEventMainThread(SearchKeywordEvent event) {
        if (!event.isValid()) {
            return;
        }
        if (NewOriginalFragment.class.getName().equals(event.className)) {
            updateSearch(event.keyword, event.list);
        }
    }

    public void onEventMainThread(LoginResultEvent event){
        // Reloads only after a successful login when getBundle had found no user id, so the URL is
        // rebuilt with the new session.
        if(event.isSuccess()&&userIdMissing){
            String url = buildEntryUrl(iydActivity.getApp());
            getIydWebView().loadUrl(url);
        }
    }

    public void onEventMainThread(CityTabSelectEvent event) {
        if (!event.isValid()) {
            return;
        }
        if (NewOriginalFragment.class.getName().equals(event.className)) {
            selectTab(event.tab, event.index);
        }
    }

    @Override
    protected List<String> getTabTags(String cls) {
        // A VenusActivity host supplies its own tag list for the class; any other host uses the
        // inherited lookup.
        if (iydActivity instanceof VenusActivity) {
            return ((VenusActivity) iydActivity).getTabTagList(cls);
        }
        return super.getTabTags(cls);
    }

    @Override
    public void refreshSecondMenuColor() {
        Log.e("--mSecondMenuAdapter", "" + (mSecondMenuAdapter == null));
        // The adapter can still be null before the second menu exists, and then the call does
        // nothing; the colors come from the current skin, with the bundled color resources as
        // fallback.
        if (mSecondMenuAdapter != null) {//控制二级菜单颜色
            int seconfMenuOffColor = app.getSkinManager().getColor("skin_second_menu_off_color", R.color.skin_second_menu_off_color);
            int seconfMenuOnColor = app.getSkinManager().getColor("skin_second_menu_on_color", R.color.skin_second_menu_on_color);
            mSecondMenuAdapter.setColors(seconfMenuOnColor, seconfMenuOffColor);
        }
    }

    @Override
    public void onEventMainThread(ResetTabEvent event) {
        // Reapplies the skin colors to the second menu whenever the tabs are reset.
        refreshSecondMenuColor();
    }
}
