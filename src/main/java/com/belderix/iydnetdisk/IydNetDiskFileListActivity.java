/*
 * Shows the files of one network disk, picked by the diskIndex in the launch bundle, and lets the
 * user browse folders, select files and download them through NetDiskDownloaderService. Directory
 * loads go through NetDiskLoader, which replies to uiHandler. The handler keeps the reply's data
 * and posts an ImportResultEvent, whose handler merges download state and redraws the list in
 * onFileListLoaded. Selection state lives in the adapter and decides which of the import,
 * select-all and order buttons are enabled. Download progress arrives as NetDiskDownloadEvent and
 * is copied into downloadMap entries before the list is redrawn. initData must run before
 * initView, because the adapter and local paths depend on the fields it sets.
 */
package com.belderix.iydnetdisk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belderix.iydcore.dao.bookshelf.Book;
import com.belderix.iydcore.event.file.DismissLoadingEvent;
import com.belderix.iydcore.event.file.ImportRequestEvent;
import com.belderix.iydcore.event.imports.ImportResultEvent;
import com.belderix.iydcore.event.imports.ImportStartEvent;
import com.belderix.iydcore.event.imports.NetDiskDownloadEvent;
import com.belderix.iydcore.model.ImportFile;
import com.belderix.iydtools.app.IydBaseActivity;
import com.belderix.iydtools.ToastUtils;
import com.belderix.iydtools.control.pull.PullToRefreshBase;
import com.belderix.iydtools.control.pull.PullToRefreshListView;
import com.belderix.iydtools.net.NetworkUtils;
import com.belderix.iydtools.utils.EventUtils;
import com.belderix.iydtools.utils.IydLog;
import com.belderix.iydtools.utils.PathUtils;
import com.belderix.iydtools.utils.PinyinHelper;
import com.belderix.iydnetdisk.util.NetDiskConfig;
import com.belderix.iydnetdisk.util.NetDiskNetwork;

import java.io.File;
import java.io.Serializable;
import java.text.Collator;
import java.text.RuleBasedCollator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * One list, fileList, is shared by the adapter, the sort methods and the button logic. Every sort
 * reorders it in place and hands it back to the adapter.
 */
public class IydNetDiskFileListActivity extends IydBaseActivity {
    private PullToRefreshListView listView;
    private NetDiskFileAdapter fileAdapter;
    private ImageButton backDirButton;
    private Button importSelectButton;
    private Button selectAllButton;
    private Button orderButton;
    private TextView currentPathTextView;
    private TextView titleTextView;
    private ImageView closeImageView;
    private LinearLayout helpPromptLayout;
    private TextView baiduHelpPromptView;
    private ImageView rightImageView;
    /**
     * Null until a bind connects; onFileListLoaded and onDestroy check for that before using it.
     */
    NetDiskDownloaderService downloaderService;
    ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is cast to NetDiskDownloaderService.NetDiskBinder to reach the service
            // instance. The same connection object is reused by both bind calls in this class.
            downloaderService = ((NetDiskDownloaderService.NetDiskBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    /**
     * Holds the entries shown. initData creates it, onFileListLoaded replaces its contents, and
     * the sort methods reorder it in place.
     */
    private List<ImportFile> fileList = null;
    /**
     * Static reference to the most recent instance, set in initView.
     */
    public static IydBaseActivity instance;


    private String currentPath = "/";
    /**
     * Stays -1 when the launch intent has no bundle. Then no disk case matches: the title falls
     * back to the generic text and loadDirectory loads nothing.
     */
    private int diskIndex = -1;
    private final int diskBaiduIndex = 0;    // 百度网盘
    private final int diskSinaIndex = 1;     // 新浪网盘
    private final int diskJinshanIndex = 2;    // 金山网盘
    private Bundle bundle = null;
    private String diskName = null;
    /**
     * Local folder where downloaded files of this disk are expected. It starts as the Baidu
     * folder, and initData replaces it for Sina and Jinshan. Item clicks build local paths by
     * appending the file name to it.
     */
    public String downloadDir = NetDiskConfig.ROOT_PATH + "baidu/";
    /**
     * Cleared and handed to NetDiskLoader on each load. It is later looked up by local path
     * (download folder plus file name) to mark entries imported or to copy download progress.
     */
    private Map<String, ImportFile> downloadMap = new HashMap<String, ImportFile>();
    /**
     * Set once any download reports progress 100; after that, a click on the import button also
     * redraws the list.
     */
    private boolean importPending = false;
    private PinyinHelper pinyinHelper = new PinyinHelper();

    /**
     * Data of the last loader message; onFileListLoaded reads the file list and the path from it.
     */
    private Bundle messageData;

    /**
     * Bound to the main looper so loader replies touch views on the UI thread. messageData is
     * stored before the switch, so the result event posted for codes 0, 1 and 2 finds it when
     * onFileListLoaded runs.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(android.os.Message msg) {
            messageData = msg.getData();
            switch (msg.what) {
                case 0:
                    mEvent.post(new ImportResultEvent());
                    break;
                case 1:
                    mEvent.post(new ImportResultEvent());
                    break;
                case 2:
                    mEvent.post(new ImportResultEvent());
                    break;
                // Code 789 only shows the loading dialog. A finished load or a DismissLoadingEvent
                // closes it.
                case 789:
                    showLoadingDialog("加载中……", false);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.netdisk_file_list_activity_layout);
        // initData runs first because initView builds the adapter from fileList and passes it
        // downloadDir.
        initData();
        initView();
    }

    private void initView() {
        fileAdapter = new NetDiskFileAdapter(this, fileList) {
            @Override
            public void onSelectedCountChanged(int count) {
                onSelectionChanged(count);
            }
        };
        // The adapter gets the download folder chosen in initData, so its rows can check for local
        // copies in the same place.
        fileAdapter.baiduDownloadDir = downloadDir;
        titleTextView = (TextView) findViewById(R.id.title_textview);
        listView = (PullToRefreshListView) findViewById(R.id.diskFileListview);
        backDirButton = (ImageButton) findViewById(R.id.image_button_back_dir);
        selectAllButton = (Button) findViewById(R.id.disk_select_all);
        importSelectButton = (Button) findViewById(R.id.disk_import_select);
        orderButton = (Button) findViewById(R.id.disk_order);
        currentPathTextView = (TextView) findViewById(R.id.currentPath_textview);
        closeImageView = (ImageView) findViewById(R.id.disk_close_layout);
        helpPromptLayout = (LinearLayout) findViewById(R.id.help_prompt_layout);
        baiduHelpPromptView = (TextView) findViewById(R.id.baidu_help_prompt);
        rightImageView = (ImageView) findViewById(R.id.netdisk_right);
        listView.setAdapter(fileAdapter);
        currentPathTextView.setText(currentPath);

        // These tags are the names later passed to click tracking through getItemTag.
        putItemTag(R.id.disk_close_layout, "disk_close_layout");
        putItemTag(R.id.disk_order, "disk_order");
        putItemTag(R.id.disk_import_select, "disk_import_select");
        putItemTag(R.id.disk_select_all, "disk_select_all");
        putItemTag(R.id.image_button_back_dir, "image_button_back_dir");
        putItemTag(R.id.netdisk_right, "netdisk_right");

        instance = IydNetDiskFileListActivity.this;
        bindListeners();
        updateTitle();
        // A Jinshan list passed in the bundle is sorted by name at once; the other disks are
        // sorted only after a load completes.
        if (diskIndex == diskJinshanIndex) {
            sortByNameAsc();
        }
        // Buttons are set from the bundle's list first, and again when the fresh load below
        // replaces it.
        updateButtons();
        loadDirectory(currentPath);
    }


    private void initData() {
        fileList = new ArrayList<ImportFile>();
        // The bundle carries the initial list under the same key as the bundle itself, plus
        // currentPath and diskIndex. Without the bundle the list stays empty, the path stays "/"
        // and diskIndex stays -1.
        bundle = getIntent().getBundleExtra("diskFileList");
        if (bundle != null) {
            List<ImportFile> list = (List<ImportFile>) (bundle.getSerializable("diskFileList"));
            fileList.clear();
            if (list != null) {
                fileList.addAll(list);
            }
            currentPath = bundle.getString("currentPath");
            diskIndex = bundle.getInt("diskIndex");
        }
        // Baidu keeps the default downloadDir. Sina and Jinshan build it from ROOT_PATH plus the
        // disk name, for example ROOT_PATH + "jinshan/".
        if (diskIndex == diskBaiduIndex) {
            diskName = "baidu";
        }
        if (diskIndex == diskSinaIndex) {
            diskName = "sina";
            downloadDir = NetDiskConfig.ROOT_PATH + diskName + "/";
        }
        if (diskIndex == diskJinshanIndex) {
            diskName = "jinshan";
            downloadDir = NetDiskConfig.ROOT_PATH + diskName + "/";
        }
        //绑定下载服务
        Intent intent = new Intent(this, NetDiskDownloaderService.class);
        // The service is started as well as bound, so it can keep downloading after this activity
        // unbinds. onDestroy stops it only when this disk has no downloads.
        startService(intent);
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * The title is chosen by diskIndex, with a generic text for any other index.
     */
    private void updateTitle() {
        if (diskIndex == diskBaiduIndex) {
            titleTextView.setText(getResources().getString(R.string.str_net_disk_baidu));
        } else if (diskIndex == diskSinaIndex) {
            titleTextView.setText(getResources().getString(R.string.str_net_disk_sina));
        } else if (diskIndex == diskJinshanIndex) {
            titleTextView.setText(getResources().getString(R.string.str_net_disk_jinshan));
        } else {
            titleTextView.setText("网盘");
        }
    }

    private void bindListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The list view's positions run one ahead of the adapter's, so click position 1
                // reads adapter item 0.
                position = position - 1;
                ImportFile fileInfo = (ImportFile) fileAdapter.getItem(position);
                // Local path where a downloaded copy of this entry would be, for example
                // downloadDir + "a.zip".
                String fileName = downloadDir + fileInfo.name;
                File file = new File(fileName);
                // An archive that already has a local copy is sent to unpack-and-import instead of
                // being selected. This extension test ignores case.
                if ((fileInfo.name.toLowerCase().endsWith(".rar") || fileInfo.name.toLowerCase().endsWith(".zip") || fileInfo.name.toLowerCase().endsWith(".7z") || fileInfo.name.toLowerCase().endsWith(".gzip")) && file.exists()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("inpath", downloadDir + fileInfo.name);
                    bundle.putString("filename", fileInfo.name);
                    int dot = fileInfo.name.lastIndexOf(".");
                    // The output folder is named after the file name up to its last dot, so
                    // "book.zip" unpacks into the unpack dir + "book".
                    String dirPath = fileInfo.name.substring(0, dot);
                    bundle.putString("outpath", PathUtils.getUnpackDir() + dirPath);
                    IydLog.i("ddqq", "我是压缩文件，我走了这里");
                    mEvent.post(new ImportStartEvent(bundle, IydNetDiskFileListActivity.class));
                    // These tracking checks do not ignore case, so an upper-case extension still
                    // starts the import but sends no tracking event.
                    if (fileInfo.name.endsWith(".rar")) {
                        EventUtils.trackBookshelfEvent(IydNetDiskFileListActivity.class, "local.import", ".rar", 1);
                    } else if (fileInfo.name.endsWith(".zip")) {
                        EventUtils.trackBookshelfEvent(IydNetDiskFileListActivity.class, "local.import", ".zip", 1);
                    } else if (fileInfo.name.endsWith(".7z")) {
                        EventUtils.trackBookshelfEvent(IydNetDiskFileListActivity.class, "local.import", ".7z", 1);
                    } else if (fileInfo.name.endsWith(".gzip")) {
                        EventUtils.trackBookshelfEvent(IydNetDiskFileListActivity.class, "local.import", ".gzip", 1);
                    }
                    return;
                }
                // Entries already imported are requested again from their local path. Other
                // entries go to the per-disk click handler, which opens a folder or toggles a
                // file's selection.
                if (fileInfo.isImport) { //已经导入
                    mEvent.post(new ImportRequestEvent(IydNetDiskFileListActivity.class, downloadDir + fileInfo.name));
                    IydLog.i("ddqq", "dirPath + fileInfo.name==" + downloadDir + fileInfo.name);
                } else {
                    switch (diskIndex) {
                        case diskBaiduIndex:
                            onBaiduItemClick(view, position);
                            break;
                        case diskSinaIndex:
                            onSinaItemClick(view, position);
                            break;
                        case diskJinshanIndex:
                            onJinshanItemClick(view, position);
                            break;
                    }
                }
            }
        });

        backDirButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At the root, getParentPath returns null, and updateButtons has already disabled
                // this button there.
                String parentPath = getParentPath(currentPath);
                loadDirectory(parentPath);
                EventUtils.trackActivityClick(IydNetDiskFileListActivity.this, getItemTag(R.id.image_button_back_dir));
            }
        });

        importSelectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The import button is disabled before the download starts. downloadSelected
                // enables it again if there is no network.
                onSelectionChanged(0);
                downloadSelected();

                // When every row was selected, select-all and sort are turned off while the
                // download runs.
                if (fileAdapter.isAllSelected()) {
                    disableButton(selectAllButton);
                    disableButton(orderButton);
                }

                // After any download has finished, the rows are redrawn so the imported marks
                // appear.
                if (importPending) {
                    fileAdapter.notifyDataSetChanged();
                }
                EventUtils.trackActivityClick(IydNetDiskFileListActivity.this, getItemTag(R.id.disk_import_select));
            }
        });

        selectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's current text holds the state. If it shows the select-all text, the
                // click selects every row; otherwise the click clears them all.
                if (selectAllButton.getText().toString().equals(getResources().getString(R.string.str_net_disk_select_all))) {
                    selectAllButton.setText(getResources().getString(R.string.str_disk_cancel_all));
                    fileAdapter.selectAll();
                    enableButton(importSelectButton);
                } else {
                    selectAllButton.setText(getResources().getString(R.string.str_net_disk_select_all));
                    fileAdapter.cancelAll();
                    disableButton(importSelectButton);
                }
                EventUtils.trackActivityClick(IydNetDiskFileListActivity.this, getItemTag(R.id.disk_select_all));
            }
        });

        orderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new popup is built for each click, and the index it reports is passed to
                // sortBy.
                SortMenuPopup sortMenupop = new SortMenuPopup(IydNetDiskFileListActivity.this);
                sortMenupop.setListener(new SortMenuPopup.OnSortSelectedListener() {

                    @Override
                    public void onOrderSelected(int index) {
                        sortBy(index);
                    }
                });
                sortMenupop.show(orderButton, 0);
                EventUtils.trackActivityClick(IydNetDiskFileListActivity.this, getItemTag(R.id.disk_order));
            }
        });

        closeImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (downloaderService.getDownloadMap(diskIndex).size() > 1) {     //正在下载的文件大于1，则只能执行那个退出程序
                    // Cancel only closes the screen and leaves the downloads running; confirm
                    // stops this disk's downloads before closing.
                    new ExitConfirmPopup(IydNetDiskFileListActivity.this) {
                        @Override
                        public void onCancel() {
                            finish();
                        }

                        @Override
                        public void onConfirm() {
                            downloaderService.stopDownloads(diskIndex);
                            finish();
                        }
                    }.show(closeImageView, 0);
                } else {
                    finish();
                }
                EventUtils.trackActivityClick(IydNetDiskFileListActivity.this, getItemTag(R.id.disk_close_layout));
            }
        });
        //百度网盘使用帮助界面
        baiduHelpPromptView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(IydNetDiskFileListActivity.this, NetDiskUsinghelpActivity.class);
                startActivity(intent);
            }
        });

        rightImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new IydNetDiskMorePop(IydNetDiskFileListActivity.this) {

                }.showAsDropDown(rightImageView, 0, 0);
                EventUtils.trackActivityClick(IydNetDiskFileListActivity.this, getItemTag(R.id.netdisk_right));
            }
        });

        // Pulling the list down reloads the current folder through refreshList.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                refreshList();
            }
        });
    }

    /**
     * With network, it reloads the current folder and clears the selection; without, it shows a
     * toast. Both paths end the pull spinner after one second, not when the load returns.
     */
    public void refreshList() {
        if (NetworkUtils.isNetworkAvailable(IydNetDiskFileListActivity.this)) {
            loadDirectory(currentPath);
            fileAdapter.cancelAll();
            onSelectionChanged(0);
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.onRefreshComplete();
                }
            }, 1000L);
        } else {
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.onRefreshComplete();
                }
            }, 1000L);
            ToastUtils.show(getApplication(), getString(R.string.str_neterror_nonet));
        }
    }


    /**
     * 网盘文件列表加载完回调
     */
    private void onFileListLoaded() {
        // A null list keeps the previous entries, so a reply without files leaves the list as it
        // was.
        List<ImportFile> fsList2 = (List<ImportFile>) messageData.getSerializable("fileinfoList");
        if (fsList2 != null) {
            fileList.clear();
            fileList.addAll(fsList2);
        }
        int size = fileList.size();
        Map<String, ImportFile> netDiskMap = null;
        // Until the service connects there is no map to merge, and the entries keep the status the
        // loader gave them.
        if (downloaderService != null) {
            netDiskMap = downloaderService.getDownloadMap(diskIndex);
        }
        for (int i = 0; i < size; i++) {
            ImportFile importFile = fileList.get(i);
            // Only files whose remote path the service is tracking take its status and progress,
            // so reloading in the middle of a download still shows its progress.
            if (importFile != null && importFile.isFile && netDiskMap != null && netDiskMap.containsKey(importFile.path)) {
                importFile.downloadStatus = netDiskMap.get(importFile.path).downloadStatus;
                importFile.progress = netDiskMap.get(importFile.path).progress;
            }
        }
        // The path shown after a load comes from the loader's reply, not from the path that was
        // requested; a failed load, which carries no path, keeps the current one.
        currentPath = messageData.getString("filepath", currentPath);
        // Every load is sorted by name, whatever order was picked before it.
        sortByNameAsc();
        updateButtons();
        fileAdapter.setFileList(fileList);
        currentPathTextView.setText(currentPath);
        updateSelectAllText();
        dismissLoadingDialog();
    }

    /**
     * The list is hidden behind the help prompt when it is empty. Sort and select-all are enabled
     * only when some file is not yet imported. The import button is disabled in both branches, so
     * it stays off until something is selected.
     */
    private void updateButtons() {
        if (fileList.size() == 0) {     //为空时，显示提示view
            listView.setVisibility(View.GONE);
            helpPromptLayout.setVisibility(View.VISIBLE);
        } else {
            helpPromptLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
        int size = fileList.size();
        // Folders and null entries are skipped. A list of only folders, say two folders, therefore
        // counts as all imported, and all three buttons are disabled.
        boolean allImport = true;
        for (int i = 0; i < size; i++) {
            ImportFile importFile = fileList.get(i);
            if (importFile != null && importFile.isFile && !importFile.isImport) {
                allImport = false;
                break;
            }
        }
        if (fileList.size() != 0 && !allImport) {
            enableButton(orderButton);
            disableButton(importSelectButton);
            enableButton(selectAllButton);
        } else {
            disableButton(orderButton);
            disableButton(importSelectButton);
            disableButton(selectAllButton);
        }
        // isRootPath uses the same per-disk roots as getParentPath.
        if (isRootPath(currentPath)) {   // 返回上一层目录
            backDirButton.setEnabled(false);
        } else {
            backDirButton.setEnabled(true);
        }
    }

    /**
     * The adapter calls this with its selected count. This class also calls it with 0 or 1 to
     * force the import button off or on.
     */
    private void onSelectionChanged(int count) {
        if (count > 0) {
            enableButton(importSelectButton);
        } else {
            disableButton(importSelectButton);
        }
        updateSelectAllText();
    }

    private void updateSelectAllText() {
        // Skipped while the adapter has not been created yet.
        if (fileAdapter == null) return;
        if (fileAdapter.isAllSelected()) {
            selectAllButton.setText(getResources().getString(R.string.str_disk_cancel_all));
        } else {
            selectAllButton.setText(getResources().getString(R.string.str_net_disk_select_all));
        }
    }


    /**
     * Without network, it shows a toast and enables the import button its caller just disabled.
     * Otherwise each known disk sends its selection to the service.
     */
    private void downloadSelected() {
        boolean isAvailable = NetDiskNetwork.isNetworkAvailable(IydNetDiskFileListActivity.this);
        if (!isAvailable) {
            ToastUtils.show(getApplication(), getString(R.string.str_neterror_nonet));
            onSelectionChanged(1);      //重置一下按钮状态
            return;
        }
        switch (diskIndex) {
            case diskBaiduIndex:
                startDownloadService(diskBaiduIndex);
                break;
            case diskSinaIndex:
                startDownloadService(diskSinaIndex);
                break;
            case diskJinshanIndex:
                startDownloadService(diskJinshanIndex);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The service is unbound only if it ever connected, and stopped only when it tracks no
        // downloads for this disk. A started service whose connection never arrived is left running.
        if (downloaderService != null) {
            unbindService(serviceConnection);
            if (downloaderService.getDownloadMap(diskIndex).isEmpty()) {
                downloaderService.stopService(new Intent(this, NetDiskDownloaderService.class));
            }
        }
    }

    private void startDownloadService(int netDiskIndex) {
        // The adapter's selected map is sent as a Serializable extra together with the disk index.
        // startService delivers it to the service, and the bind reuses the same connection.
        Map<String, ImportFile> downloadList = fileAdapter.getSelectedMap();
        if (downloadList != null) {
            Intent intent = new Intent(this, NetDiskDownloaderService.class);
            intent.putExtra("downloadListData", (Serializable) downloadList);
            intent.putExtra("netDiskIndex", netDiskIndex);
            startService(intent);
            bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Opening a folder clears downloadMap and the selection, resets the buttons and loads that
     * folder. A file row only toggles its selection.
     */
    private void onBaiduItemClick(View view, int position) {

        ImportFile fileInfo = (ImportFile) fileAdapter.getItem(position);
        IydLog.i("ddqq", "你已经下载过我了，菜鸡++++fileInfo==" + fileInfo+"position==="+position);
        if (!fileInfo.isFile) {
            downloadMap.clear();
            fileAdapter.cancelAll();
            onSelectionChanged(0);
            NetDiskLoader.loadBaiduDirectory(getApplication(), fileInfo.path, uiHandler, downloadMap);
        } else {
            fileAdapter.toggleSelection(view, position);
        }
    }

    private void onSinaItemClick(View view, int position) {
        ImportFile fileInfo = (ImportFile) fileAdapter.getItem(position);
        if (!fileInfo.isFile) {
            downloadMap.clear();
        } else {
            fileAdapter.toggleSelection(view, position);
        }
    }

    /**
     * Unlike Baidu, opening a folder here keeps the current selection and button state.
     */
    private void onJinshanItemClick(View view, int position) {
        ImportFile fileInfo = (ImportFile) fileAdapter.getItem(position);
        if (!fileInfo.isFile) {
            downloadMap.clear();
            NetDiskLoader.loadJinshanDirectory(getApplication(), fileInfo.path, uiHandler, downloadMap);
        } else {
            fileAdapter.toggleSelection(view, position);
        }
    }


    /**
     * 获取上一级目录的路径
     */
    public String getParentPath(String path) {

        // A null result means there is no parent. For Baidu the root is "/apps/Belderix"; for
        // the others it is "/". Each root case also shows a toast.
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        if (diskIndex == diskBaiduIndex && path.equals("/apps/Belderix")) {
            ToastUtils.show(getApplication(), "已经是根目录了");
            return null;
        }
        if (diskIndex == diskSinaIndex && path.equals("/")) {
            ToastUtils.show(getApplication(), "已经是根目录了");
            return null;
        }
        if (path.equals("/")) {
            ToastUtils.show(getApplication(), "已经是根目录了");
            return null;
        }
        // The parent is cut at the last slash, so "/a/b" gives "/a". On Baidu the slash is always
        // dropped, so "/apps/Belderix/x" gives "/apps/Belderix". On other disks a top-level "/a"
        // has its slash at index 0 and gives "/".
        int index = path.lastIndexOf('/');
        if (diskIndex == diskBaiduIndex || index != 0) {
            return path.substring(0, index);
        }
        return path.substring(0, index + 1);
    }

    /**
     * True for "/" on every disk, and also for "/apps/Belderix" on Baidu.
     */
    private boolean isRootPath(String path) {
        if (diskIndex == diskBaiduIndex && "/apps/Belderix".equals(path)) return true;
        if (diskIndex == diskSinaIndex && "/".equals(path)) return true;
        return "/".equals(path);
    }


    /**
     * Index 0 puts the oldest first, 1 the newest first and 2 sorts by name; any other value
     * leaves the order alone. The button states are then rebuilt from the adapter's selected
     * count.
     */
    public void sortBy(int sortOrder) {
        switch (sortOrder) {
            case 0:
                sortByDateAsc();
                break;
            case 1:
                sortByDateDesc();
                break;
            case 2:
                IydLog.i("sortlog", "ORDER_NAME_RISE==2");
                sortByNameAsc();
                break;
        }
        onSelectionChanged(fileAdapter.getSelectedCount());
    }


    /**
     * Every sort passes through here. The system property asks java.util.Arrays for its legacy
     * merge sort before Collections.sort reorders fileList in place.
     */
    private void sort(Comparator<? super ImportFile> comparator) {
        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
        Collections.sort(fileList, comparator);
    }

    /**
     * A null or empty list returns early and does not touch the adapter.
     */
    private void sortByNameAsc() {
        if (fileList == null || fileList.isEmpty()) {
            return;
        }

        Comparator<? super ImportFile> comparator = new NameComparator();
        IydLog.i("sortlog", "orderByNameRise");
        sort(comparator);

        // Notify data set changed
        fileAdapter.setFileList(fileList);
    }

    private void sortByDateAsc() {
        if (fileList == null || fileList.isEmpty()) {
            return;
        }

        Comparator<? super ImportFile> comparator = new DateAscComparator();
        sort(comparator);

        // Notify data set changed
        fileAdapter.setFileList(fileList);
    }

    private void sortByDateDesc() {
        if (fileList == null || fileList.isEmpty()) {
            return;
        }

        Comparator<? super ImportFile> comparator = new DateDescComparator();
        sort(comparator);

        // Notify data set changed
        fileAdapter.setFileList(fileList);
    }

    /**
     * 按文件名排序
     */
    public class NameComparator implements Comparator {

        RuleBasedCollator collator = (RuleBasedCollator) Collator.getInstance(Locale.CHINA);

        @Override
        public int compare(Object lhs, Object rhs) {
            try {
                ImportFile first = (ImportFile) lhs;
                ImportFile second = (ImportFile) rhs;
                String name1 = pinyinHelper.toPinyin(first.name);
                String name2 = pinyinHelper.toPinyin(second.name);
                if (!first.isFile && !second.isFile) {
                    return name1.compareToIgnoreCase(name2);
                } else if (!first.isFile && second.isFile) {
                    return -1;
                } else if (!second.isFile && first.isFile) {
                    return 1;
                } else {
                    return name1.compareToIgnoreCase(name2);
                }
            } catch (Exception e) {
                // Any exception, such as one caused by a null entry, makes the pair compare as
                // equal.
                return 0;
            }
        }
    }

    /**
     * 按日期排序，最早的在前
     */
    public class DateAscComparator implements Comparator {

        @Override
        public int compare(Object lhs, Object rhs) {
            try {
                ImportFile first = (ImportFile) lhs;
                ImportFile second = (ImportFile) rhs;
                Long date1 = first.lastModifyDate;
                Long date2 = second.lastModifyDate;
                if (!first.isFile && !second.isFile) {
                    return first.name.compareToIgnoreCase(second.name);
                } else if (!first.isFile) {
                    return -1;
                } else if (!second.isFile) {
                    return 1;
                } else {
                    // Only the sign of the difference is used; a difference of zero keeps the pair
                    // equal.
                    if (date1 - date2 < 0) {
                        return -1;
                    } else if (date1 - date2 > 0) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            } catch (Exception e) {
                return 0;
            }
        }
    }

    /**
     * 按日期排序，最晚的在前
     */
    public class DateDescComparator implements Comparator {

        @Override
        public int compare(Object lhs, Object rhs) {
            try {
                ImportFile first = (ImportFile) lhs;
                ImportFile second = (ImportFile) rhs;
                Long date1 = first.lastModifyDate;
                Long date2 = second.lastModifyDate;
                if (!first.isFile && !second.isFile) {
                    return first.name.compareToIgnoreCase(second.name);
                } else if (!first.isFile) {
                    return -1;
                } else if (!second.isFile) {
                    return 1;
                } else {
                    if (date2 - date1 < 0) {
                        return -1;
                    } else if (date2 - date1 > 0) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            } catch (Exception e) {
                return 0;
            }
        }
    }

    /**
     * Enabled and disabled buttons also differ in text color, taken from theme colors.
     */
    private void enableButton(Button button) {
        button.setTextColor(getResources().getColor(R.color.theme_bg_pop));
        button.setEnabled(true);
    }

    private void disableButton(Button button) {
        button.setTextColor(getResources().getColor(R.color.theme_text_file_explorer_disable));
        button.setEnabled(false);
    }

    private void loadDirectory(String path) {
        // downloadMap is cleared before it is handed to the loader for the new folder. Only Baidu
        // and Jinshan have a loader call here.
        downloadMap.clear();
        switch (diskIndex) {
            case diskBaiduIndex:
                NetDiskLoader.loadBaiduDirectory(getApplication(), path, uiHandler, downloadMap);
                break;
            case diskJinshanIndex:
                NetDiskLoader.loadJinshanDirectory(getApplication(), path, uiHandler, downloadMap);
                break;
        }
    }


    public void onEventMainThread(DismissLoadingEvent event) {
        // Closes the loading dialog that uiHandler's code 789 opened.
        dismissLoadingDialog();
    }

    public void onEventMainThread(ImportResultEvent event) {
        // Failed results are ignored. Each imported book whose file path is a key in downloadMap
        // marks that entry imported, and then the list is rebuilt from the last loader message.
        if (!event.isSuccess()) return;

        List<Book> bookList = event.books;
        if (bookList != null) {
            int size = bookList.size();
            for (int i = 0; i < size; i++) {
                Book book = bookList.get(i);
                if (downloadMap.containsKey(book.getFilePath())) {
                    downloadMap.get(book.getFilePath()).isImport = true;
                }
            }
        }
        onFileListLoaded();
    }

    public void onEventMainThread(NetDiskDownloadEvent event) {
        // 根据不同网盘事件控制不同列表    根据事件类型刷新页面
        if (event.diskIndex != diskIndex) {
            // Events for another disk are dropped after any loading dialog is closed.
            dismissLoadingDialog();
            return;
        }
        // Local path key for this disk, for example ROOT_PATH + "baidu/" + name. An entry is
        // updated only when downloadMap holds a value equal to the event's file.
        String downloadDirPath = NetDiskConfig.ROOT_PATH + diskName + "/";
        // State 1001 carries progress. At 100 the entry is marked imported and importPending is
        // set, so the import button redraws the list.
        if (event.state == 1001) {
            ImportFile fileInfo = event.importFile;
            if (downloadMap != null && downloadMap.containsValue(fileInfo)) {
                downloadMap.get(downloadDirPath + fileInfo.name).progress = fileInfo.progress;
                downloadMap.get(downloadDirPath + fileInfo.name).downloadStatus = fileInfo.downloadStatus;
            }
            if (fileInfo.progress == 100) {
                if (downloadMap != null && downloadMap.containsValue(fileInfo)) {
                    downloadMap.get(downloadDirPath + fileInfo.name).isImport = true;
                }
                importPending = true;
            }
            fileAdapter.notifyDataSetChanged();
        } else if (event.state == 1002) {
            ToastUtils.show(getApplication(), event.importFile.name + "下载失败");
            ImportFile fileInfo = event.importFile;
            if (downloadMap != null && downloadMap.containsValue(fileInfo)) {
                downloadMap.get(downloadDirPath + fileInfo.name).downloadStatus = fileInfo.downloadStatus;
            }
            enableButton(importSelectButton);
            fileAdapter.notifyDataSetChanged();
        } else if (event.state == 1003) {
            ImportFile fileInfo = event.importFile;
            if (downloadMap != null && downloadMap.containsValue(fileInfo)) {
                downloadMap.get(downloadDirPath + fileInfo.name).downloadStatus = fileInfo.downloadStatus;
            }
            fileAdapter.notifyDataSetChanged();
        }
    }

    public void onEventMainThread(RefreshEvent event) {
        // A RefreshEvent reloads the list the same way a pull does.
        refreshList();
    }

}
