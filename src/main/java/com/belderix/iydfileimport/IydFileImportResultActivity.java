/*
 * Hosts the file-import screen: a two-page ViewPager with a smart-scan list (page 0,
 * ZNImportFileFragment) and a folder browser (page 1, MobileFileFragment), plus a search overlay
 * added into a separate frame. The field currentTab tracks which of the three is showing and
 * decides what the back key, close button and sort popup act on. The BOOK_WHERE preference records
 * the last pager tab so leaving search can return to it, and LOCAL_BOOK holds the sort order
 * shared with IydFileImportOrderPop. Scan results arrive through setFilesForTab and bus events,
 * which close the loading dialog shown at startup and refresh the shelf.
 */
package com.belderix.iydfileimport;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belderix.iydcore.event.fileimport.GoHomeEvent;
import com.belderix.iydcore.event.fileimport.ImportFileTypesEvent;
import com.belderix.iydcore.event.fileimport.LoadingDismissEvent;
import com.belderix.iydcore.event.fileimport.NoBookFoundEvent;
import com.belderix.iydcore.event.shelf.RefreshShelfEvent;
import com.belderix.iydcore.model.ImportFile;
import com.belderix.iydtools.PrefUtils;
import com.belderix.iydtools.SPKey;
import com.belderix.iydtools.ToastUtils;
import com.belderix.iydtools.app.DownLoadWpsDialog;
import com.belderix.iydtools.app.IydBaseActivity;
import com.belderix.iydtools.event.OpenPluginCenterEvent;
import com.belderix.iydtools.event.WpsDownloadEvent;
import com.belderix.iydtools.utils.ApkUtils;
import com.belderix.iydtools.utils.EventUtils;
import com.belderix.iydtools.utils.IydLog;
import com.belderix.iydtools.utils.Md5Utils;
import com.belderix.iydtools.utils.PathUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class IydFileImportResultActivity extends IydBaseActivity {

    private ImageView localImportButton, searchButton;
    private Button intelligentButton, folderButton;
    private ImageView homeButton;
    private ViewPager viewPager;
    private LinearLayout lineLayout;
    private LinearLayout fileImportLayout;
    /**
     * Index in this list matches the pager page and the tab argument of setFilesForTab: 0 is the
     * smart-scan fragment, 1 the folder fragment.
     */
    private List<Fragment> list;
    private RelativeLayout importSelLayout;
    private TextView intelligentLine, folderLine;
    private TextView titleText;
    private FrameLayout containerFrame;
    private ZNImportFileFragment znImportFragment;
    private MobileFileFragment mobileFileFragment;
    private SearchFragment searchFragment;
    private FragmentManager fragmentManager;
    /**
     * Reassigned each time search is opened or closed, or back is pressed; each transaction is
     * begun just before it is used.
     */
    private FragmentTransaction fragmentTransaction;
    private List<ImportFile> importFiles = new ArrayList<>();
    private ImportPagerAdapter pagerAdapter;
    /**
     * 0 and 1 are the pager pages, 2 is the search overlay; updated by tab taps, swipes, and
     * opening or closing search.
     */
    private int currentTab = 0;
    private String fileName;
    /**
     * True when the start bundle selects net-disk mode, which hides the tab bar, import bar and
     * search icon.
     */
    private boolean isNetDisk = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_import_result);
        // Keeps the keyboard hidden on entry and pans the window rather than resizing it when the
        // keyboard appears.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // initView must run before the intent is read, because both branches below use the views
        // and fragments it creates.
        initView();

        Intent i = getIntent();

        Bundle unCompressBundle = i.getBundleExtra("bundle");

        // A "bundle" extra opens the folder page with that bundle as its arguments; without it the
        // screen starts on the smart-scan page.
        if (unCompressBundle != null) {
            IydLog.i("ImportBundle", "IydFileImportResultActivity");
            handleIntentBundle(unCompressBundle);
        } else {
            PrefUtils.putInt(SPKey.BOOK_WHERE, 0);
            fileImportLayout.setVisibility(View.VISIBLE);
            // fragmentManager is set on both paths because the search button, close button and
            // back key all begin transactions with it.
            fragmentManager = getSupportFragmentManager();
            intelligentButton.setSelected(true);
            folderButton.setSelected(false);
            intelligentLine.setEnabled(true);
            folderLine.setEnabled(false);
            viewPager.setCurrentItem(0);
            setSearchArguments();
        }
        bindClickListeners();
    }

    /**
     * Either way the whole bundle becomes the folder fragment's arguments and the pager moves to
     * page 1; only the non-net-disk path stores BOOK_WHERE 1 and selects the folder tab.
     */
    private void handleIntentBundle(Bundle bundle) {
        isNetDisk = bundle.getBoolean("isNetDisk");
        fileName = bundle.getString("filename");
        if (isNetDisk) {
            titleText.setText(fileName);
            searchButton.setVisibility(View.GONE);
            lineLayout.setVisibility(View.GONE);
            fileImportLayout.setVisibility(View.GONE);
        } else {
            PrefUtils.putInt(SPKey.BOOK_WHERE, 1);
            fileImportLayout.setVisibility(View.VISIBLE);
            intelligentButton.setSelected(false);
            folderButton.setSelected(true);
            intelligentLine.setEnabled(false);
            folderLine.setEnabled(true);

            // Twelve accepted extensions, posted as an ImportFileTypesEvent.
            ArrayList<String> bookTypeList = new ArrayList<>();
            bookTypeList.add("txt");
            bookTypeList.add("pdf");
            bookTypeList.add("epub");
            bookTypeList.add("mobi");
            bookTypeList.add("umd");
            bookTypeList.add("doc");
            bookTypeList.add("docx");
            bookTypeList.add("xls");
            bookTypeList.add("xlsx");
            bookTypeList.add("ppt");
            bookTypeList.add("pptx");
            bookTypeList.add("csv");
            mEvent.post(new ImportFileTypesEvent(bookTypeList));
        }

        fragmentManager = getSupportFragmentManager();
        IydLog.i("ddqq","我是压缩文件，我走了这里334444");
        // Set during onCreate, while the fragment has only been constructed in initView and not
        // yet shown by the pager.
        mobileFileFragment.setArguments(bundle);
        viewPager.setCurrentItem(1);

    }

    private void bindClickListeners() {
        intelligentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switching to smart scan stores BOOK_WHERE 0 and reapplies the stored sort order
                // (default 2) to that fragment, so it matches any order chosen while the other tab
                // or search was showing.
                currentTab = 0;
                PrefUtils.putInt(SPKey.BOOK_WHERE, 0);
                int flag = PrefUtils.getInt(SPKey.LOCAL_BOOK, 2);
                fileImportLayout.setVisibility(View.VISIBLE);
                intelligentButton.setSelected(true);
                folderButton.setSelected(false);
                intelligentLine.setEnabled(true);
                folderLine.setEnabled(false);
                znImportFragment.changeOrder(flag);
                viewPager.setCurrentItem(0);
                EventUtils.trackActivityClick(IydFileImportResultActivity.this, IydFileImportResultActivity.this.getItemTag(view.getId()));
            }
        });
        folderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //保存当前点击的那个数值
                PrefUtils.putInt(SPKey.BOOK_WHERE, 1);
                // Mirrors the smart-scan handler for page 1, storing BOOK_WHERE 1 and reapplying
                // the stored order to the folder fragment.
                int flag = PrefUtils.getInt(SPKey.LOCAL_BOOK, 2);
                currentTab = 1;
                fileImportLayout.setVisibility(View.VISIBLE);
                intelligentButton.setSelected(false);
                folderButton.setSelected(true);
                intelligentLine.setEnabled(false);
                folderLine.setEnabled(true);
                mobileFileFragment.changeOrder(flag);
                viewPager.setCurrentItem(1);
                EventUtils.trackActivityClick(IydFileImportResultActivity.this, IydFileImportResultActivity.this.getItemTag(view.getId()));

            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
                // Search replaces the pager: the tab bar, import bar, search icon and pager are
                // hidden and a new SearchFragment is added to the frame; BOOK_WHERE is left
                // unchanged so closing search can return to the last tab.
                currentTab = 2;
                lineLayout.setVisibility(View.GONE);
                fileImportLayout.setVisibility(View.GONE);
                searchButton.setVisibility(View.GONE);
                fragmentTransaction = fragmentManager.beginTransaction();
                containerFrame.setVisibility(View.VISIBLE);
                viewPager.setVisibility(View.GONE);
                searchFragment = new SearchFragment();
                fragmentTransaction.add(R.id.contanirr, searchFragment);
                fragmentTransaction.commit();
                EventUtils.trackActivityClick(IydFileImportResultActivity.this, IydFileImportResultActivity.this.getItemTag(view.getId()));
                overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
            }
        });
    }

    private void initView() {
        localImportButton = (ImageView) findViewById(R.id.book_local_import);
        intelligentButton = (Button) findViewById(R.id.select_zhineng);
        homeButton = (ImageView) findViewById(R.id.import_home_btn);
        containerFrame = (FrameLayout) findViewById(R.id.contanirr);
        folderButton = (Button) findViewById(R.id.import_wenjianjia);
        ImageView closeButton = (ImageView) findViewById(R.id.close_layout);
        searchButton = (ImageView) findViewById(R.id.book_shelf_search);
        searchButton.setVisibility(View.VISIBLE);
        intelligentLine = (TextView) findViewById(R.id.line1);
        folderLine = (TextView) findViewById(R.id.line2);
        lineLayout = (LinearLayout) findViewById(R.id.line_layout);
        importSelLayout = (RelativeLayout) findViewById(R.id.import_sel);
        titleText = (TextView) findViewById(R.id.file_import_result_title);
        fileImportLayout = (LinearLayout) findViewById(R.id.file_import);
        viewPager = (ViewPager) findViewById(R.id.contanir);
        list = new ArrayList<>();
        znImportFragment = new ZNImportFileFragment();
        list.add(znImportFragment);
        mobileFileFragment = new MobileFileFragment();
        list.add(mobileFileFragment);

        pagerAdapter = new ImportPagerAdapter(getSupportFragmentManager(), list);
        pagerAdapter.setFragments(list);
        viewPager.setAdapter(pagerAdapter);
        // Keeps currentTab, button states and BOOK_WHERE in step when the user swipes instead of
        // tapping a tab; any page other than 0 is treated as the folder page.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
                if (arg0 == 0) {
                    currentTab = 0;
                    intelligentLine.setEnabled(true);
                    intelligentButton.setEnabled(true);
                    intelligentButton.setSelected(true);
                    folderButton.setSelected(false);
                    folderLine.setEnabled(false);
                    PrefUtils.putInt(SPKey.BOOK_WHERE, 0);
                } else {
                    currentTab = 1;
                    folderLine.setEnabled(true);
                    folderButton.setEnabled(true);
                    intelligentButton.setSelected(false);
                    intelligentLine.setEnabled(false);
                    folderButton.setSelected(true);
                    PrefUtils.putInt(SPKey.BOOK_WHERE, 1);
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int p1) {

            }
        });
        // Closed later by LoadingDismissEvent, NoBookFoundEvent, or setFilesForTab for tab 1.
        showLoadingDialog("正在扫描，请稍候。。。", false, true);
        // Each click handler looks its tag up by view ID for click tracking.
        putItemTag(R.id.book_local_import, "book_local_import_more_order");
        putItemTag(R.id.select_zhineng, "select_zhineng");
        putItemTag(R.id.close_layout, "IydFileImportResultActivity_close_layout");
        putItemTag(R.id.book_shelf_search, "book_shelf_search");
        homeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Posts a GoHomeEvent naming this class as the source, then closes the screen.
                mEvent.post(new GoHomeEvent(IydFileImportResultActivity.class, 1));
                finish();
                EventUtils.trackActivityClick(IydFileImportResultActivity.this, IydFileImportResultActivity.this.getItemTag(view.getId()));
                overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
            }
        });

        //排序
        localImportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //排序显示
                new IydFileImportOrderPop(IydFileImportResultActivity.this) {
                    @Override
                    public void onOrderChanged(int order) {
                        if (currentTab == 0) {
                            znImportFragment.changeOrder(order);
                        } else if (currentTab == 1) {
                            mobileFileFragment.changeOrder(order);
                        } else if (currentTab == 2){
                            searchFragment.changeOrder(order);
                        }
                    }
                }.showAsDropDown(localImportButton, 0, 0);
                EventUtils.trackActivityClick(IydFileImportResultActivity.this, IydFileImportResultActivity.this.getItemTag(view.getId()));
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // On the search overlay, close means leaving search; on either pager tab it closes
                // the screen.
                if (currentTab == 2) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // isAcceptingText reports whether an input connection is active, which is
                    // taken here as the sign that the keyboard may be open.
                    boolean isOpen = imm.isAcceptingText();
                    IydLog.i("ImportSearch", "isAlive==" + isOpen);
                    if (isOpen) {

                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    int flag = PrefUtils.getInt(SPKey.LOCAL_BOOK, 2);
                    lineLayout.setVisibility(View.VISIBLE);
                    fragmentTransaction = fragmentManager.beginTransaction();
                    fileImportLayout.setVisibility(View.VISIBLE);
                    searchButton.setVisibility(View.VISIBLE);
                    viewPager.setVisibility(View.VISIBLE);
                    // BOOK_WHERE picks the tab to return to, since opening search does not change
                    // it; e.g. if search was opened from the folder tab it holds 1, so currentTab
                    // becomes 1 and the folder fragment gets the stored order.
                    int where = PrefUtils.getInt(SPKey.BOOK_WHERE, 0);
                    fragmentTransaction.remove(searchFragment);
                    containerFrame.setVisibility(View.GONE);
                    // Cleared so the next search starts with a new fragment.
                    searchFragment = null;
                    if (where == 0) {
                        currentTab = 0;
                        znImportFragment.changeOrder(flag);
                        viewPager.setCurrentItem(0);
                    } else if (where == 1) {
                        currentTab = 1;
                        mobileFileFragment.changeOrder(flag);
                        viewPager.setCurrentItem(1);
                    }

                    fragmentTransaction.commit();
                    overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
                    EventUtils.trackActivityClick(IydFileImportResultActivity.this, IydFileImportResultActivity.this.getItemTag(v.getId()));
                }else if (currentTab == 0 || currentTab == 1) {
                    finish();
                }
            }
        });

    }


    /**
     * Passes the caller's "search_type" string list to the smart-scan fragment as its arguments;
     * only called on the path without a bundle.
     */
    private void setSearchArguments() {
        Intent intent = getIntent();
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("search_type", intent.getStringArrayListExtra("search_type"));
        znImportFragment.setArguments(bundle);
    }

    /**
     * Fired when importing finishes: with no failures the toast shows only the imported count,
     * otherwise the failed count comes first, then the imported count; e.g. 2 failed and 5
     * imported gives the failed-count message with 2 and 5. The shelf is then asked to refresh.
     */
    public void onEventMainThread(LoadingDismissEvent event) {
        dismissLoadingDialog();
        if (event.notImportedCount == 0) {
            ToastUtils.show(mApp, getString(R.string.str_importbooks_all_import) + " " +
                    event.importedCount + getString(R.string.str_importbooks_all_import2));
        } else {
            ToastUtils.show(mApp, event.notImportedCount +
                    " " + getString(R.string.str_importbooks_all_import3) + " " + event.importedCount + getString(R.string.str_importbooks_all_import2));
        }
        mEvent.post(new RefreshShelfEvent());
    }

    /**
     * Closes the loading dialog and tells the user no book was found.
     */
    public void onEventMainThread(NoBookFoundEvent event) {
        dismissLoadingDialog();
        ToastUtils.show(mApp, getString(R.string.str_importbooks_notfind_book));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The shelf is refreshed again on leaving, so imports done here show up there.
        mEvent.post(new RefreshShelfEvent());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Read up front for the search branch, which reapplies the order to the tab being
        // restored.
        int flag = PrefUtils.getInt(SPKey.LOCAL_BOOK, 2);
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                fragmentTransaction = fragmentManager.beginTransaction();
                if (currentTab == 1) {
                    if (mobileFileFragment.isAdded()) {
                        mobileFileFragment.goBack();
                    } else {
                        finish();
                    }
                } else if (currentTab == 0) {
                    finish();
                } else if (currentTab == 2) {
                    lineLayout.setVisibility(View.VISIBLE);
                    fileImportLayout.setVisibility(View.VISIBLE);
                    searchButton.setVisibility(View.VISIBLE);
                    viewPager.setVisibility(View.VISIBLE);
                    int where = PrefUtils.getInt(SPKey.BOOK_WHERE, 0);
                    fragmentTransaction.remove(searchFragment);
                    containerFrame.setVisibility(View.GONE);
                    searchFragment = null;
                    if (where == 0) {
                        currentTab = 0;
                        znImportFragment.changeOrder(flag);
                        viewPager.setCurrentItem(0);
                    } else if (where == 1) {
                        currentTab = 1;
                        mobileFileFragment.changeOrder(flag);
                        viewPager.setCurrentItem(1);
                    }
                    fragmentTransaction.commit();
                    overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
                }
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 设置当前Tab下的文件
     *
     * @param tab
     */
    public void setFilesForTab(int tab, Set<String> paths) {
        // tab must be 0 or 1, since list holds only the two pager fragments; folder results also
        // close the loading dialog and redraw the list, while smart-scan results are only handed
        // over.
        if (tab == 1) {
            dismissLoadingDialog();
            ((MobileFileFragment) list.get(tab)).setFiles(paths);
            ((MobileFileFragment) list.get(tab)).refreshList();
        } else {
            ((ZNImportFileFragment) list.get(tab)).setFiles(paths);
        }
    }


    public void onEventMainThread(WpsDownloadEvent event) {
        // Only handles a WPS request that was not already consumed and that came from this
        // activity.
        if (event.isConsumed()) return;
        if (getThisClass().equals(event.mClsFrom)) {
            IydLog.i("ImportWps", "event.mClsFrom22=" + event.mClsFrom);
            // The apk is named after the MD5 of the download URL inside the root directory, so a
            // finished download is found by rebuilding that path.
            String path = PathUtils.getRootDir() + Md5Utils.md5OfString(DownLoadWpsDialog.WPS_URL) + ".apk";
            File file = new File(path);
            if (file.exists()) {
                // A complete apk is opened with an install intent.
                startActivity(ApkUtils.getInstallIntent(file, this));
            } else if (mApp.getDownloadManager().isDownloading("DownLoadWpsPlugin_id")) {
                IydLog.i("PluginCentric", "IydFileImportResultActivity:WPS插件下载中");
                mEvent.post(new OpenPluginCenterEvent(getThisClass()));
            } else {
                // A leftover .iydCache file marks a download that started but is not running,
                // which is also handled in the plugin center; only with no apk, no active download
                // and no cache file is the download dialog shown.
                String cacheApkPath = PathUtils.getRootDir() + Md5Utils.md5OfString(DownLoadWpsDialog.WPS_URL) + ".apk.iydCache";
                File cacheApk = new File(cacheApkPath);
                if (cacheApk.exists()) {
                    IydLog.i("PluginCentric", "IydFileImportResultActivity:WPS插件暂停中，点击打开插件中心");
                    mEvent.post(new OpenPluginCenterEvent(getThisClass()));
                } else {
                    new DownLoadWpsDialog(this).show();
                }
            }
        }
    }

}
