/*
 * Shows a tabbed catalogue of apps grouped by category, with each app's download or install state
 * worked out on the device. Start-up first records the installed packages and the files in the app
 * download folder in static maps. It then posts a record query, and the background event handler
 * for that query stores each package's saved state and requests the app list once. The network
 * callback parses the response into per-category lists, gives every item a state, and signals a
 * main-thread handler, which builds the tab header, one fragment per category and the pager. A
 * connectivity receiver keeps a static network type current, and the static updateApkCache adjusts
 * the shared file map as downloads start or finish.
 */
package com.velvinor.amusement.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvinor.amusement.R;
import com.velvinor.amusement.manager.AmusementManager;
import com.belderix.iydcore.dao.amusement.AmusementRecord;
import com.belderix.iydcore.event.amusement.AmusementListEvent;
import com.belderix.iydtools.ToastUtils;
import com.belderix.iydtools.app.IydBaseActivity;
import com.belderix.iydtools.app.IydBaseFragment;
import com.belderix.iydtools.net.NetCallback;
import com.belderix.iydtools.utils.EventUtils;
import com.belderix.iydtools.utils.IydLog;
import com.belderix.iydtools.utils.PathUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class AmusementCenterActivity extends IydBaseActivity {

    private ImageView backButton;

    private ImageView homeButton;

    protected ImageView searchButton;

    private TextView titleView;

    private ViewPager viewPager;

    private LinearLayout errorView;

    /**
     * Tab index selected once the pager is first built.
     */
    private int defaultTab = 0;

    /**
     * Stays null unless update builds a header for more than one tab; selectTab checks for null
     * and then skips highlighting.
     */
    private TextView[] tabTextViews;

    private View[] tabLines;

    /**
     * Starts at 1 and is reset to the size of tabList after parsing; a value of 1 or less hides
     * the tab header.
     */
    private int tabCount = 1;

    private LinearLayout tabHeadLayout;

    private int currentTab = 0;

    /**
     * One fragment per tab, in the same order as tabList.
     */
    private IydBaseFragment[] fragments;

    /**
     * Pairs of category name and a count that getCategoryCount returns; the parser fills it, and
     * empty categories are removed afterwards.
     */
    private List<Pair<String, Integer>> tabList = new ArrayList<Pair<String, Integer>>();

    /**
     * Holds a ConnectivityManager network type constant, or -1 when no network is available.
     */
    static public int networkType = -1;

    /**
     * Package name to versionName for every installed package, filled at start-up.
     */
    static public Map<String, String> installedVersions = new HashMap<>();

    /**
     * File name to length in bytes; a name ending in ".apk" marks a finished download, and one
     * ending in ".apk.iydCache" marks a download in progress.
     */
    static public Map<String, Long> cachedFileSizes = new HashMap<>();

    /**
     * Package name to the state saved in its record, with 0 when the record's state is null.
     */
    protected Map<String, Integer> packageStates = new HashMap<>();

    /**
     * Volatile because it is set on the event thread; it guards against a second list request.
     */
    private volatile boolean statesLoaded = false;

    /**
     * Category name to its non-empty app list; the success handler builds the UI only if this map
     * has entries.
     */
    protected Map<String, List<AppItemInfo>> appsByType = new HashMap<>();

    /**
     * Created during construction on the main thread, so its messages run there even when they are
     * sent from network or event threads.
     */
    private AmusementCenterActivity.LoadMessageHandler messageHandler = new AmusementCenterActivity.LoadMessageHandler();

    private BroadcastReceiver connectivityReceiver;

    /**
     * Message codes understood by LoadMessageHandler.
     */
    private int MSG_SHOW_LOADING = 100;
    private int MSG_LOAD_FAILED = 101;
    private int MSG_LOAD_SUCCESS = 1000;

    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        // Clearing the fullscreen flag lets the status bar show.
        getWindow()
                .clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_amusement_center);

        // Handler messages run on the main thread only after onCreate returns, so errorView and
        // the buttons set up below exist before any load result reaches them.
        registerNetworkReceiver();
        initData();
        initView();
        bindListeners();

    }

    /**
     * The list callback reads installedVersions, cachedFileSizes and packageStates, so the list is
     * requested from the record event handler, once the states have been stored.
     */
    private void initData() {
        loadInstalledPackages();
        loadCachedFiles();
        AmusementListEvent event = new AmusementListEvent();
        // onEventBackgroundThread reacts to action 13 by storing record states and then loading
        // the list.
        event.tag = 0;
        event.action = 13;
        mEvent.post(event);

        AmusementManager.getInstance(mApp).refresh();
    }

    public void loadAppList() {
        // The loading dialog stays up until a failed or success message dismisses it.
        messageHandler.sendEmptyMessage(MSG_SHOW_LOADING);
        AmusementManager.getInstance(mApp).requestAppList(0,
                null, 0, new NetCallback() {
                    @Override
                    public void onFailure(int paramInt, String paramString,
                                  Throwable paramThrowable) {
                        IydLog.d("activity test fail" + paramString);
                        messageHandler
                                .sendEmptyMessage(MSG_LOAD_FAILED);
                    }

                    @Override
                    public void onSuccess(int paramInt, Response paramResponse,
                                  String paramString) {
                        IydLog.d("activity test" + paramString);
                        try {
                            JSONObject tab = new JSONObject(paramString);
                            // A flag other than 1 is reported as success with no data: appsByType
                            // stays empty, so the handler only hides the error view and the
                            // dialog.
                            if (tab.optInt("flag") != 1) {
                                messageHandler
                                        .sendEmptyMessage(MSG_LOAD_SUCCESS);
                                return;
                            }
                            JSONArray tabNames = tab.optJSONArray("type_name");
                            JSONObject appLists = tab.optJSONObject("app_list");
                            // If type_name is absent, optJSONArray returns null and this call
                            // throws; the catch below then reports a failed load.
                            IydLog.d("activity test" + tabNames.length()
                            );
                            for (int i = 0; i < tabNames.length(); i++) {

                                // Each category name keys its own array in app_list, and tabList
                                // is passed to the parser.
                                List<AppItemInfo> apps = AmusementManager
                                        .parseAppList(appLists.optJSONArray(tabNames
                                                .getString(i)), tabNames.getString(
                                                i), tabList);
                                // Derive each app's state from installed packages, stored records and files on disk
                                for (AppItemInfo item : apps) {
                                    if (installedVersions
                                            .containsKey(item.packageName)) {
                                        // For an installed app, a saved positive state takes
                                        // priority; otherwise the state is 5.
                                        if (packageStates.keySet().contains(item.packageName) && packageStates.keySet().contains(item.packageName) && packageStates.get(item.packageName) > 0) {
                                            item.state = packageStates.get(item.packageName);
                                            continue;
                                        }
                                        item.state = 5;
                                    } else {
                                        // For an app that is not installed and has no saved
                                        // record, the state is 0 whatever files are on disk.
                                        if (packageStates.size() != 0 && packageStates.keySet().contains(item.packageName)) {
                                            if (packageStates.keySet().contains(item.packageName) && packageStates.get(item.packageName) > 0) {
                                                item.state = packageStates.get(item.packageName);
                                                continue;
                                            }
                                            // A finished .apk file gives state 3, and its length
                                            // replaces the size when the server sent 0.
                                            if (cachedFileSizes.keySet().contains(
                                                    item.packageName + ".apk")) {
                                                item.state = 3;
                                                if (item.size == 0) {
                                                    item.size = cachedFileSizes
                                                            .get(item.packageName
                                                                    + ".apk");
                                                }
                                            } else if (cachedFileSizes.keySet().contains(
                                                    item.packageName + ".apk.iydCache")) {
                                                // For example, a partial file of 5000 bytes for an
                                                // item of size 20000 gives (int)(100.0 * 5000 /
                                                // 20000) = 25 percent; a size of 0 leaves percent
                                                // untouched so there is no division by zero.
                                                item.state = 1;
                                                if (item.size != 0) {
                                                    item.percent = (int) (100.0 * cachedFileSizes
                                                            .get(item.packageName
                                                                    + ".apk.iydCache") / item.size);
                                                }
                                            } else {
                                                item.state = 0;
                                            }
                                        } else {
                                            item.state = 0;
                                        }
                                    }
                                }
                                if (apps.size() > 0) {
                                    appsByType.put(tabNames.getString(i), apps);
                                } else {
                                    // Pair equality compares both members, so an entry is removed
                                    // only if its count is 0.
                                    tabList.remove(new Pair<String, Integer>(tabNames.getString(i), 0));
                                }
                            }
                            tabCount = tabList.size();
                            messageHandler.sendEmptyMessage(MSG_LOAD_SUCCESS);
                        } catch (Exception e) {
                            e.printStackTrace();
                            messageHandler.sendEmptyMessage(MSG_LOAD_FAILED);
                        }
                    }
                });

    }

    /**
     * Runs for each AmusementListEvent delivered on a background thread. A failed event stores no
     * states, but an action-13 event still starts the one list load.
     */
    public void onEventBackgroundThread(AmusementListEvent event) {
        if (!(event.isFailed())) {
            switch (event.action) {
                case 13: {
                    IydLog.d("db 11111111111"
                            + event.list.size());
                    for (AmusementRecord record : event.list) {
                        int state = 0;
                        // A record with a null state is stored as 0, which the list code treats as
                        // having no saved state.
                        if (record.getState() != null) {
                            state = record.getState().intValue();
                        }
                        packageStates.put(record.getPackageName(), state);
                    }

                }
                break;
                default:
                    break;
            }
        }
        // statesLoaded stops later action-13 events from requesting the list again; a retry goes
        // through the error view instead.
        if (event.action == 13 && !statesLoaded) {
            statesLoaded = true;
            loadAppList();
        }
    }

    private void initView() {
        // 依次对每个控件进行初始化
        backButton = (ImageView) findViewById(R.id.iyd_custom_back_image_btn);
        homeButton = (ImageView) findViewById(R.id.iyd_home_btn);
        searchButton = (ImageView) findViewById(R.id.search_btn);
        // This button shows the download icon and opens the download screen.
        searchButton.setImageResource(R.drawable.amusement_head_download);

        titleView = (TextView) findViewById(R.id.iyd_custom_title);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText("娱乐中心");

        errorView = (LinearLayout) findViewById(R.id.amuse_error);
        errorView.setVisibility(View.INVISIBLE);

        viewPager = (ViewPager) findViewById(R.id.amusementcenter_table_viewpager);
        // Keeps two pages on each side of the current page alive, so their fragments are not
        // recreated while the user swipes.
        viewPager.setOffscreenPageLimit(2);
        // Registers tracking keys that the click handlers later read back through getItemTag.
        putItemTag("AmusementCenter",
                R.id.iyd_custom_back_image_btn, "iyd_custom_back_image_btn");
        putItemTag("AmusementCenter",
                R.id.iyd_home_btn, "iyd_home_btn");
        putItemTag("AmusementCenter",
                R.id.search_btn, "download_btn");
        putItemTag("AmusementCenter",
                R.id.amuse_error, "amuse_error");

    }

    /**
     * Called from the success message. It builds the tab header and the fragments from tabList,
     * which means tabList and tabCount must already match the parsed result.
     */
    private void update() {
        tabHeadLayout = (LinearLayout) findViewById(R.id.amuse_table_head);
        if (tabCount > 1) {
            tabHeadLayout.setWeightSum(tabCount);
            tabTextViews = new TextView[tabCount];
            tabLines = new View[tabCount];
            for (int i = 0; i < tabCount; i++) {
                LinearLayout inflate = (LinearLayout) LayoutInflater.from(this)
                        .inflate(R.layout.amusement_table_head, null);
                // Width 0 with weight 1 against a weightSum of tabCount splits the header equally;
                // -1 is MATCH_PARENT for the height.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, -1);
                params.weight = 1;
                inflate.setLayoutParams(params);
                tabTextViews[i] = (TextView) inflate
                        .findViewById(R.id.amusementcenter_tab_textview);
                tabTextViews[i].setText(tabList.get(i).first);
                // The tag holds the tab index that the click handler passes to selectTab.
                tabTextViews[i].setTag(i);
                tabLines[i] = (View) inflate
                        .findViewById(R.id.amusementcenter_tab_line);
                tabLines[i].setVisibility(View.GONE);
                // All tabs register the same view id, so they share one tracking key.
                putItemTag("AmusementCenter",
                        R.id.amusementcenter_tab_textview, "amusementcenter_tab_textview");

                tabTextViews[i].setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        EventUtils.trackActivityClick(AmusementCenterActivity.this, getItemTag("AmusementCenter",
                                R.id.amusementcenter_tab_textview));
                        selectTab((Integer) v.getTag());
                    }
                });
                tabHeadLayout.addView(inflate);
            }
        } else {
            // With a single tab the header is hidden and tabTextViews stays null.
            tabHeadLayout.setVisibility(View.GONE);
        }

        fragments = new IydBaseFragment[tabCount];
        for (int j = 0; j < tabCount; j++) {
            Bundle bundle = new Bundle();
            fragments[j] = new AmusementFragment();
            bundle.putString("tagName", tabList.get(j).first);
            // Fragment tags count from 1, so the first category gets tag 1.
            bundle.putInt("tag", j + 1);
            fragments[j].setArguments(bundle);
        }

        android.support.v4.app.FragmentPagerAdapter pagerAdapter = new android.support.v4.app.FragmentPagerAdapter(
                getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // A position past the end falls back to the first fragment.
                if (position >= this.getCount()) {
                    return fragments[0];
                } else {
                    return fragments[position];
                }
            }

            @Override
            public int getCount() {
                if (fragments != null) {
                    return fragments.length;
                }
                return 0;
            }
        };
        viewPager.setAdapter(pagerAdapter);
        // The initial selection happens before the page listener is added, so it is not tracked as
        // a page view.
        selectTab(defaultTab);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (position < fragments.length) {
                    IydBaseFragment fragment = fragments[position];
                    EventUtils.trackFragmentViewHit(fragment, fragment.getItemMap());
                    selectTab(position);
                }

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }
        });
    }

    /**
     * Called from onCreate and again after each successful load; setOnClickListener replaces the
     * earlier listener, so clicks are not handled twice.
     */
    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                EventUtils.trackActivityClick(AmusementCenterActivity.this, getItemTag("AmusementCenter",
                        R.id.iyd_custom_back_image_btn));
                finish();
            }
        });
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                EventUtils.trackActivityClick(AmusementCenterActivity.this, getItemTag("AmusementCenter",
                        R.id.iyd_home_btn));
                finish();
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                EventUtils.trackActivityClick(AmusementCenterActivity.this, getItemTag("AmusementCenter",
                        R.id.search_btn));
                Intent intent = new Intent(AmusementCenterActivity.this,
                        AmusementDownloadActivity.class);
                startActivity(intent);
            }
        });
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                EventUtils.trackActivityClick(AmusementCenterActivity.this, getItemTag("AmusementCenter",
                        R.id.amuse_error));
                // A tap on the error view starts the load again, and loadAppList shows the loading
                // dialog again.
                loadAppList();
            }
        });
    }

    /**
     * index must be below tabCount. The previous tab's line and selection are cleared before the
     * new tab is marked, and when there is no header only the pager moves.
     */
    private void selectTab(int index) {
        IydLog.d("tabIndex" + currentTab + ";" + index);
        if (tabTextViews != null) {
            tabLines[currentTab].setVisibility(View.GONE);
            tabTextViews[currentTab].setSelected(false);
            tabLines[index].setVisibility(View.VISIBLE);
            tabTextViews[index].setSelected(true);
        }
        viewPager.setCurrentItem(index);
        currentTab = index;
    }

    /**
     * Fills installedVersions, which the list callback uses to pick state 5.
     */
    private void loadInstalledPackages() {
        List<PackageInfo> packages = this.getPackageManager()
                .getInstalledPackages(0);
        for (int i = 0; i < packages.size(); i++) {
            PackageInfo packageInfo = packages.get(i);
            installedVersions.put(packageInfo.packageName,
                    packageInfo.versionName);
        }
    }

    /**
     * Returns the count of the first pair whose name equals key, or 0 when no pair matches.
     */
    public int getCategoryCount(String key) {
        for (Pair<String, Integer> tagCountPair : tabList) {
            if (tagCountPair.first.equals(key))
                return tagCountPair.second;
        }
        return 0;
    }

    private void loadCachedFiles() {
        String dir = PathUtils.getRootPath() + "app";
        File fileDir = new File(dir);
        // listFiles returns null when the folder is missing or is not a directory, and then
        // nothing is recorded.
        if (fileDir.listFiles() == null) {
            return;
        }
        for (File file : fileDir.listFiles()) {
            cachedFileSizes.put(file.getName(), file.length());
        }
    }

    private void registerNetworkReceiver() {
        connectivityReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(
                        ConnectivityManager.CONNECTIVITY_ACTION)) {
                    updateNetworkType();
                }
            }

        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityReceiver, filter);

    }

    /**
     * Called by the connectivity receiver and updates the shared static networkType.
     */
    private void updateNetworkType() {
        ConnectivityManager cm = (ConnectivityManager) this
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();

        if (info != null && info.isAvailable()) {
            this.networkType = info.getType();
        } else {
            this.networkType = -1;
        }
    }

    // Records a finished apk with its size, or marks a download in progress
    public static void updateApkCache(String packageName, boolean isComplete) {
        // For package "com.a" the names are "com.a.apk" and "com.a.apk.iydCache".
        String fileName = packageName + ".apk";
        String cacheName = fileName + ".iydCache";
        if (isComplete) {
            cachedFileSizes.remove(cacheName);
            String dir = PathUtils.getRootPath() + "app";
            File file = new File(dir, fileName);
            Long size = (long) 0;
            // File.length returns 0 for a missing file, so a finished entry can be recorded with
            // size 0.
            size = file.length();
            cachedFileSizes.put(fileName, size);
        } else {
            // A partial-download marker is not added while a finished apk for the package is
            // already recorded.
            if (!cachedFileSizes.keySet().contains(fileName)) {
                cachedFileSizes.put(cacheName, (long) 0);
            }
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // The static maps are cleared so a later instance of this screen reloads them at
            // start-up.
            cachedFileSizes.clear();
            installedVersions.clear();
            unregisterReceiver(connectivityReceiver);
            super.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns load results into UI changes on the main thread: show the dialog, show a toast and the
     * error view, or build the tabs.
     */
    class LoadMessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_SHOW_LOADING) {
                showLoadingDialog(getResources().getString(R.string.str_share_shudan_loading), false);
            } else if (msg.what == MSG_LOAD_FAILED) {
                ToastUtils.show(getApp(), getResources()
                        .getString(R.string.str_share_shudan_loading_failed));
                dismissLoadingDialog();
                errorView.setVisibility(View.VISIBLE);
            } else if (msg.what == MSG_LOAD_SUCCESS) {
                errorView.setVisibility(View.GONE);
                // Tabs and fragments are built only when at least one category has apps; otherwise
                // only the dialog is dismissed.
                if (appsByType != null && !appsByType.isEmpty()) {
                    update();
                    bindListeners();
                }
                dismissLoadingDialog();
            }
        }
    }

}
