/*
 * Shows a share sheet over a book cover that lets the user send prepared content to one of five
 * social targets, then reports how it went. onCreate reads each target's payload, given as a JSON
 * string, plus metadata from the intent extras. It then builds the icon grid and registers a
 * receiver for WeChat result broadcasts. A grid tap stores the chosen target in mIndex, and
 * dispatchShare routes it to a per-target method that tags the spread URL and passes a web page,
 * image or text to ShareManager. Results from the share listeners and from the receiver all reach
 * onShareResult, which updates the wait dialog, posts a statistic and sets the activity result.
 */
package cn.velvinor.share;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belderix.iydtools.ToastUtils;
import com.belderix.iydtools.control.GrapeGridview;
import com.belderix.iydtools.net.NetCallback;
import com.belderix.iydtools.net.NetConfig;
import com.belderix.iydtools.net.NetworkUtils;
import com.belderix.iydtools.share.data.QQShareData;
import com.belderix.iydtools.share.data.QzoneShareData;
import com.belderix.iydtools.share.data.ShareData;
import com.belderix.iydtools.share.data.WeChatShareData;
import com.belderix.iydtools.share.data.SinaShareData;
import com.belderix.iydtools.share.sharemgr.ShareListener;
import com.belderix.iydtools.utils.ChannelUtils;
import com.belderix.iydtools.utils.EventUtils;
import com.belderix.iydtools.utils.IydLog;
import com.belderix.iydtools.utils.JsonUtils;
import com.share.ui.res.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

public class ShareReadActivity extends IydBaseShareActivity {

    /**
     * Created at the end of onCreate, after the receiver is registered; onDestroy treats a
     * non-null value as proof that registration happened.
     */
    protected ShareManager shareManager;
    protected GrapeGridview shareTypeGridView;
    private FrameLayout baseLayout;
    private ImageView closeButton;
    private ImageView bookCoverView;
    private TextView countTextView;
    private ShareItemAdapter shareItemAdapter;
    /**
     * The same list instance is handed to ShareItemAdapter, and initShareItems clears and refills
     * it.
     */
    private List<ShareItem> shareItems = new ArrayList<ShareItem>();

    private String bookCoverUrl;

    private String ref;

    private QzoneShareData qzoneShareData;
    private WeChatShareData weChatShareData;
    private WeChatShareData weChatFriendsShareData;
    private QQShareData qqShareData;
    private SinaShareData weiboShareData;

    /**
     * Set when a share starts and never cleared here; onResume reads it to close the activity once
     * the user comes back from the target app.
     */
    private boolean shareInProgress;
    private ShareHandler shareHandler;
    /**
     * Sent unchanged as action_id in the share statistic.
     */
    private String actionId;

    /**
     * These codes drive the grid items, mIndex, buildShareUrl and getPlatformName. They are not
     * the type numbers passed to ShareManager, which are 0 for TYPE_WECHAT, 1 for TYPE_WEIBO, 4
     * for TYPE_WECHAT_FRIENDS, 5 for TYPE_QQ and 6 for TYPE_QZONE; onShareResult receives those
     * numbers as shareType.
     */
    protected final int TYPE_WEIBO = 2;
    protected final int TYPE_WECHAT = 1;
    protected final int TYPE_WECHAT_FRIENDS = 0;
    protected final int TYPE_QQ = 4;
    protected final int TYPE_QZONE = 3;

    protected int mIndex = -1;//-1,0:微信朋友圈，1:微信好友,2:微博，3：QZone,4:QQ

    /**
     * An empty subject stops the statistic and skips setResult and finish in onShareResult.
     */
    private String subject = null;
    private String shareId = null;

    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private WeChatShareReceiver wechatReceiver = new WeChatShareReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        Bundle bundle = getIntent().getExtras();
        // The status bar stays hidden unless the extras carry isShowStatusBar set to true; a
        // missing bundle counts as false.
        boolean isShowStatusBar = bundle != null && bundle.getBoolean("isShowStatusBar");
        IydLog.i("OOCAAStatus", "ShareReadActivity  isStatusBarVisible=" + isShowStatusBar);
        if (!isShowStatusBar) {
            isFullScreen = true;
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);//不显示状态栏
        }
        if (bundle != null) {
            bookCoverUrl = bundle.getString("bookCoverUrl");
            String weiboData = bundle.getString("WeiBo");
            printLog("weiboData=" + weiboData);
            String weixinData = bundle.getString("WeChat");
            String weixinFriensds = bundle.getString("WechatFriends");
            String qqData = bundle.getString("QQ");
            String qzoneData = bundle.getString("Qzone");
            // Each target's payload arrives under its own extra key and is parsed into its data
            // class; the share methods later read title, message, spread URL and image from these
            // objects.
            weiboShareData = (SinaShareData) JsonUtils.fromJson(weiboData, SinaShareData.class);
            printLog("mWeiBoShareData=" + weiboShareData);
            weChatShareData = (WeChatShareData) JsonUtils.fromJson(weixinData, WeChatShareData.class);
            printLog("mWeChatShareData=" + weChatShareData);
            weChatFriendsShareData = (WeChatShareData) JsonUtils.fromJson(weixinFriensds, WeChatShareData.class);
            printLog("mWeChatFriendsData=" + weChatFriendsShareData);
            qqShareData = (QQShareData) JsonUtils.fromJson(qqData, QQShareData.class);
            printLog("mQQShareData=" + qqShareData);
            qzoneShareData = (QzoneShareData) JsonUtils.fromJson(qzoneData, QzoneShareData.class);
            printLog("mQzonShareData=" + qzoneShareData);

            actionId = bundle.getString("actionId");
            printLog("mActionId=" + actionId);

            ref = bundle.getString("ref");
            printLog("ref=" + ref);

            subject = bundle.getString("subject");
            printLog("mSubject=" + subject);

            // A missing id becomes an empty string, so it is logged and sent as book_id or kr_id
            // without a null.
            shareId = bundle.getString("id");
            if (shareId == null) {
                shareId = "";
            }
            printLog("mId=" + shareId);

        } else {
            // Without extras there is nothing to share, so the activity closes before the layout,
            // handler, manager or receiver are set up; onDestroy depends on this order.
            finish();
            return;
        }

        shareInProgress = false;
        shareHandler = new ShareHandler();
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.share_read_layout);

        baseLayout = (FrameLayout) findViewById(R.id.share_base_layout);
        shareTypeGridView = (GrapeGridview) findViewById(R.id.share_type_gridview);
        closeButton = (ImageView) findViewById(R.id.share_read_close);
        bookCoverView = (ImageView) findViewById(R.id.share_book_cover);
        countTextView = (TextView) findViewById(R.id.share_count_text);

        // The cover comes from the URL in the extras and is loaded through the application's
        // shared image loader and display options.
        mApp.imageLoader.displayImage(bookCoverUrl, bookCoverView, mApp.displayOptions);

        countTextView.setText(getString(R.string.str_share_read_tip));

        initShareItems();
        shareItemAdapter = new ShareItemAdapter(this, shareItems);
        shareTypeGridView.setAdapter(shareItemAdapter);

        shareTypeGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter item carries the target's type code; it must be stored in mIndex
                // first because dispatchShare and, later, getPlatformName read it from the field.
                ShareItem shareItem = (ShareItem) shareItemAdapter.getItem(position);
                mIndex = shareItem.type;
                dispatchShare();
            }
        });

        baseLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                finish();
                return true;
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShareReadActivity.this.finish();
                // The click is tracked under the tag that initShareItems registers for the close
                // button id.
                EventUtils.trackActivityClick(ShareReadActivity.this, getItemTag(R.id.share_read_close));
            }
        });

        shareManager = new ShareManager(this);

        IntentFilter wechatListenerFilter = new IntentFilter();
        wechatListenerFilter.addAction(ShareManager.ACTION_WECHAT_SHARE_RESULT);
        printLog("NewShareActivity onCreate");
        // From Android 13 a receiver registered at runtime must state whether it is exported;
        // RECEIVER_NOT_EXPORTED limits it to broadcasts sent from within this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(wechatReceiver, wechatListenerFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(wechatReceiver, wechatListenerFilter);
        }

    }

    /**
     * Builds the five grid entries in a fixed order: QQ, Qzone, Weibo, TYPE_WECHAT_FRIENDS,
     * TYPE_WECHAT. When isEN() is true the labels are empty, so only icons show. It also maps each
     * type code and the close button id to the event tags that EventUtils uses.
     */
    private void initShareItems() {
        shareItems.clear();
        if (isEN()) {
            shareItems.add(new ShareItem("", R.drawable.share_read_qq, TYPE_QQ, false).setSelected(false));
            shareItems.add(new ShareItem("", R.drawable.share_read_qq_zone, TYPE_QZONE, false).setSelected(false));
            shareItems.add(new ShareItem("", R.drawable.share_read_weibo, TYPE_WEIBO, false).setSelected(false));
            shareItems.add(new ShareItem("", R.drawable.share_read_wechat_friends, TYPE_WECHAT_FRIENDS, false).setSelected(false));
            shareItems.add(new ShareItem("", R.drawable.share_read_wechat, TYPE_WECHAT, false).setSelected(false));
        } else {
            shareItems.add(new ShareItem(getString(R.string.str_share_qq), R.drawable.share_read_qq, TYPE_QQ, false).setSelected(false));
            shareItems.add(new ShareItem(getString(R.string.str_share_qzone), R.drawable.share_read_qq_zone, TYPE_QZONE, false).setSelected(false));
            shareItems.add(new ShareItem(getString(R.string.str_share_weibo_short), R.drawable.share_read_weibo, TYPE_WEIBO, false).setSelected(false));
            shareItems.add(new ShareItem(getString(R.string.str_share_friends_short), R.drawable.share_read_wechat_friends, TYPE_WECHAT_FRIENDS, false).setSelected(false));
            shareItems.add(new ShareItem(getString(R.string.str_share_wechat), R.drawable.share_read_wechat, TYPE_WECHAT, false).setSelected(false));
        }

        putItemTag(TYPE_WECHAT_FRIENDS, "WECHAT_FRIENDS_ID");
        putItemTag(TYPE_WECHAT, "WECHAT_ID");
        putItemTag(TYPE_WEIBO, "WEIBO_ID");
        putItemTag(TYPE_QZONE, "QZONE_ID");
        putItemTag(TYPE_QQ, "QQ_ID");

        putItemTag(R.id.share_read_close, "share_read_close");
    }

    /**
     * Routes the share chosen in mIndex. For each target a channel name check may block the share
     * with a toast; otherwise shareInProgress is set and the per-target method runs. The WeChat
     * and Weibo paths also stop when there is no network, returning before click tracking, while
     * the QQ and Qzone paths skip that check. Every path that does not return early is tracked,
     * blocked ones included.
     */
    protected void dispatchShare() {

        switch (mIndex) {
            case TYPE_WECHAT_FRIENDS:
                if ("AnZhi".equals(IydLog.getChannelName())) {
                    ToastUtils.show(mApp, "暂不支持此类型分享");
                } else {
                    // The flag is set before the network test, so it stays true even when the
                    // share stops for lack of network, and a later onResume still closes the
                    // activity.
                    shareInProgress = true;
                    if (!NetworkUtils.isNetworkAvailable(this)) {
                        ToastUtils.show(getApplication(), getString(R.string.str_neterror_nonet));
                        return;
                    }
                    shareToWeChatFriends();
                }
                break;
            case TYPE_WECHAT:
                if ("AnZhi".equals(IydLog.getChannelName())) {
                    ToastUtils.show(mApp, "暂不支持此类型分享");
                } else {
                    shareInProgress = true;
                    if (!NetworkUtils.isNetworkAvailable(this)) {
                        ToastUtils.show(getApplication(), getString(R.string.str_neterror_nonet));
                        return;
                    }
                    shareToWeChat();
                }
                break;
            case TYPE_WEIBO:
                // Weibo is blocked for the AnZhi channel and for any channel name containing
                // readingjoykl or slogan.
                if ("AnZhi".equals(IydLog.getChannelName()) || IydLog.getChannelName().contains("readingjoykl") || IydLog.getChannelName().contains("slogan")) {//这些渠道暂不支持微博分享
                    ToastUtils.show(mApp, "暂不支持此类型分享");
                } else {
                    shareInProgress = true;
                    if (!NetworkUtils.isNetworkAvailable(this)) {
                        ToastUtils.show(getApplication(), getString(R.string.str_neterror_nonet));
                        return;
                    }
                    shareToWeibo();
                }
                break;
            case TYPE_QZONE:
                // QQ and Qzone are blocked only for names containing readingjoykl or slogan, not
                // for AnZhi.
                if (IydLog.getChannelName().contains("readingjoykl") || IydLog.getChannelName().contains("slogan")) {//这些渠道暂不支持qzone分享
                    ToastUtils.show(mApp, "暂不支持此类型分享");
                } else {
                    shareInProgress = true;
                    shareToQzone();
                }
                break;
            case TYPE_QQ:
                if (IydLog.getChannelName().contains("readingjoykl") || IydLog.getChannelName().contains("slogan")) {//这些渠道暂不支持qq分享
                    ToastUtils.show(mApp, "暂不支持此类型分享");
                } else {
                    shareInProgress = true;
                    shareToQQ();
                }
                break;

        }



        printLog("mIndex==" + mIndex);

        // 微信朋友圈
        if (mIndex == TYPE_WECHAT_FRIENDS) {
            // This literal is the same tag that initShareItems registers for TYPE_WECHAT_FRIENDS.
            EventUtils.trackActivityClick(this, "WECHAT_FRIENDS_ID");
        } else {
            EventUtils.trackActivityClick(this, getItemTag(mIndex));
        }

        printLog("getItemTag(mIndex)==" + getItemTag(mIndex));

    }

    /**
     * Each per-target method tags its own payload's spread URL and hands it to shareData with that
     * target's ShareManager type number, here 4.
     */
    protected void shareToWeChatFriends() {

        String spreadUrl = buildShareUrl(TYPE_WECHAT_FRIENDS, weChatFriendsShareData.getSpreadUrl());
        shareData(weChatFriendsShareData, spreadUrl, 4);

    }

    protected void shareToQQ() {

        // QQ uses type number 5.
        String spreadUrl = buildShareUrl(TYPE_QQ, qqShareData.getSpreadUrl());
        shareData(qqShareData, spreadUrl, 5);

    }

    protected void shareToQzone() {

        // Qzone uses type number 6.
        String spreadUrl = buildShareUrl(TYPE_QZONE, qzoneShareData.getSpreadUrl());
        shareData(qzoneShareData, spreadUrl, 6);

    }

    protected void shareToWeChat() {

        // WeChat uses type number 0.
        String url = buildShareUrl(TYPE_WECHAT, weChatShareData.getSpreadUrl());
        printLog("shareByWeiXin spreadUrl=" + url);
        shareData(weChatShareData, url, 0);
    }

    /**
     * Weibo shows the wait dialog first and uses type number 1. Without a spread URL it falls back
     * to an image when the image is a URL or an existing file, and to plain text otherwise, the
     * same choice shareData makes.
     */
    protected void shareToWeibo() {
        showLoadingDialog(getString(R.string.str_share_common_send_wait), false);
        String spreadUrl = buildShareUrl(TYPE_WEIBO, weiboShareData.getSpreadUrl());
        printLog("shareByWeibo title=" + weiboShareData.getTitle());
        printLog("shareByWeibo url=" + weiboShareData.getImgUrl());

        if (!TextUtils.isEmpty(spreadUrl)) {
            shareManager.shareWebPage(this, 1, weiboShareData.getTitle(), weiboShareData.getMsg(), spreadUrl, weiboShareData.getImgUrl(), new ShareListener() {

                @Override
                public void onResult(int resultCode, String message) {
                    onShareResult(resultCode, subject, shareId, 1);
                }
            });
        } else {
            if (!isUrlOrExistingFile(weiboShareData.getImgUrl())) {
                shareManager.shareText(this, weiboShareData.getTitle(), weiboShareData.getMsg(), 1, new ShareListener() {

                    @Override
                    public void onResult(int resultCode, String message) {
                        onShareResult(resultCode, subject, shareId, 1);
                    }
                });
            } else {
                shareManager.shareImage(this, 1, weiboShareData.getTitle(), weiboShareData.getMsg(), weiboShareData.getImgUrl(), new ShareListener() {

                    @Override
                    public void onResult(int resultCode, String message) {
                        onShareResult(resultCode, subject, shareId, 1);
                    }
                });
            }

        }

    }

    /**
     * Appends a sourceid for the target and the channel's app id, joining with ? or & depending on
     * whether a query already exists. For example, "p" with TYPE_QQ gives "p?sourceid=QQ&appid="
     * plus the app id, and "p?x=1" gives "p?x=1&sourceid=QQ&appid=" plus the app id. An empty URL
     * returns "", which the callers read as "no web page". A type outside the five codes returns
     * the URL unchanged.
     */
    protected String buildShareUrl(int type, String spreadUrl) {
        if (TextUtils.isEmpty(spreadUrl)) {
            return "";
        }

        String extend = "";

        switch (type) {
            case TYPE_WECHAT_FRIENDS://微信朋友圈
                extend = "sourceid=pengyou";
                break;
            case TYPE_WECHAT://微信好友
                extend = "sourceid=weixin";
                break;
            case TYPE_WEIBO://微博
                extend = "sourceid=sina";
                break;
            case TYPE_QZONE://qzone
                extend = "sourceid=QZone";
                break;
            case TYPE_QQ://qq
                extend = "sourceid=QQ";
                break;
            default:
                break;
        }

        // The conditional binds looser than +, so "&appid=" is added only in the branch where
        // extend is non-empty.
        return TextUtils.isEmpty(extend) ? spreadUrl : (spreadUrl.contains("?") ? spreadUrl + "&" + extend : spreadUrl + "?" + extend) + "&appid=" + ChannelUtils.getAppId(this);
    }

    protected boolean isUrlOrExistingFile(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        try {
            if (url.startsWith("http://") || url.startsWith("https://")) {
                return true;
            } else {
                File file = new File(url);
                if (file.exists()) {
                    return true;
                }
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Picks the share form from what the payload offers: a web page when spreadUrl is non-empty,
     * else an image when getImgUrl is a URL or existing file, else plain text. For example, an
     * empty spreadUrl with an image path that exists on disk leads to shareImage. Every listener
     * forwards to onShareResult with the same type number, subject and shareId.
     */
    private void shareData(ShareData data, String spreadUrl, final int type) {
        IydLog.e("----share data=" + data + " spreadUrl=" + spreadUrl + " type=" + type);
        IydLog.i("xxxll", "data.getImgUrl()==" + data.getImgUrl());
        if (!TextUtils.isEmpty(spreadUrl)) {
            shareManager.shareWebPage(this, type, data.getTitle(), data.getMsg(), spreadUrl, data.getImgUrl(), new ShareListener() {

                @Override
                public void onResult(int resultCode, String message) {
                    onShareResult(resultCode, subject, shareId, type);
                }
            });
        } else {
            if (isUrlOrExistingFile(data.getImgUrl())) {
                shareManager.shareImage(this, type, data.getTitle(), data.getMsg(), data.getImgUrl(), new ShareListener() {

                    @Override
                    public void onResult(int resultCode, String message) {
                        IydLog.i("xxxxx", "arg0==" + resultCode);
                        onShareResult(resultCode, subject, shareId, type);
                    }
                });
            } else {
                shareManager.shareText(this, data.getTitle(), data.getMsg(), type, new ShareListener() {

                    @Override
                    public void onResult(int resultCode, String message) {
                        onShareResult(resultCode, subject, shareId, type);
                    }
                });
            }

        }
    }

    @Override
    public void finish() {
        // Applies the fade on every close, including the finish calls made from listeners and the
        // handler.
        super.finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is forwarded whatever its requestCode, and super is not called.
        shareManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {

        // Returning while a share is in progress closes the activity 50 ms later through
        // ShareHandler, which also dismisses any wait dialog.
        if (shareInProgress) {
            shareHandler.sendEmptyMessageDelayed(0, 50);
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        printLog("onDestroy unregisterReceiver");
        // shareManager is non-null only if onCreate got past the registration, so this guard
        // avoids unregistering a receiver that was never registered, which would throw
        // IllegalArgumentException.
        if (shareManager != null) {
            unregisterReceiver(wechatReceiver);
        }
        super.onDestroy();
    }

    private void printLog(String msg) {
        IydLog.e("ShareReadActivity", msg);
    }

    /**
     * Created in onCreate, so it is bound to the main looper and its dialog and finish calls run
     * on the UI thread; only what 0 is handled.
     */
    class ShareHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                dismissLoadingDialog();
                finish();
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Turns a result code into UI changes and the returned result. 17 only dismisses the dialog
     * and 14 only shows it. 0 shows a success toast, reports success, returns shareResult true and
     * closes. 16, and any code not matched below, report failure, return false and close. Code 1
     * with shareType 1, which only the Weibo path passes, and code 2 for any type, show
     * ShareManager's message and return false but leave the activity open. In every branch that
     * has them, an empty subject skips setResult and finish.
     */
    protected void onShareResult(int resultCode, String subject, String id, int shareType) {

        IydLog.i("xxxxx", "arg011111==" + resultCode);
        if (resultCode == 17) {
            dismissLoadingDialog();
        } else if (resultCode == 14) {
            showLoadingDialog(getString(R.string.str_share_common_send_wait), false);
        } else if (resultCode == 0) {
            dismissLoadingDialog();
            ToastUtils.show(getApplication(), getString(R.string.str_share_common_share_prompt));
            if (TextUtils.isEmpty(subject)) {
                return;
            }
            // On success the statistic is sent only after the subject check, while the failure
            // branches report first; reportShareStatistic returns early on an empty subject
            // anyway, so both paths behave the same.
            reportShareStatistic(true);
            Intent resultIntent = new Intent();
            resultIntent.putExtra("shareResult", true);
            setResult(RESULT_OK, resultIntent);
            finish();
        } else if (resultCode == 16) {
            dismissLoadingDialog();
            reportShareStatistic(false);
            if (TextUtils.isEmpty(subject)) {
                return;
            }
            Intent resultIntent = new Intent();
            resultIntent.putExtra("shareResult", false);
            setResult(RESULT_OK, resultIntent);
            finish();
        } else if (1 == resultCode && 1 == shareType) {
            ToastUtils.show(getApplication(), com.belderix.iydtools.share.sharemgr.ShareManager.getMessage(1));
            dismissLoadingDialog();
            reportShareStatistic(false);
            if (TextUtils.isEmpty(subject)) {
                return;
            }
            Intent resultIntent = new Intent();
            resultIntent.putExtra("shareResult", false);
            setResult(RESULT_OK, resultIntent);
        } else if (2 == resultCode) {
            ToastUtils.show(getApplication(), com.belderix.iydtools.share.sharemgr.ShareManager.getMessage(2));
            dismissLoadingDialog();
            reportShareStatistic(false);
            if (TextUtils.isEmpty(subject)) {
                return;
            }
            Intent resultIntent = new Intent();
            resultIntent.putExtra("shareResult", false);
            setResult(RESULT_OK, resultIntent);
        } else {
            dismissLoadingDialog();
            reportShareStatistic(false);
            if (TextUtils.isEmpty(subject)) {
                return;
            }
            Intent resultIntent = new Intent();
            resultIntent.putExtra("shareResult", false);
            setResult(RESULT_OK, resultIntent);
            finish();
        }
    }

    /**
     * Posts one record for the current share. It sends the platform from mIndex, the type from
     * subject with "invite" mapped to ShareConstants.SUBJECT_INVITE, shareId as book_id or kr_id
     * for book or knowledge subjects, share_result as 1 or 0, and action_id. Nothing is sent when
     * mIndex has no platform name or subject is empty. The request is asynchronous, and both
     * callbacks only log.
     */
    private void reportShareStatistic(boolean isShareSuccess) {
        String url = NetConfig.SHARE_STATISTIC_URL;
        Map<String, String> params = new HashMap<String, String>();
        String platform = getPlatformName();
        printLog("paltform==" + platform);
        if (TextUtils.isEmpty(platform)) {
            return;
        }
        params.put("platform", platform);

        String type = subject;
        if (TextUtils.isEmpty(type)) {
            return;
        }
        if ("invite".equals(type)) {
            type = ShareConstants.SUBJECT_INVITE;
        }

        printLog("type==" + type);
        params.put("type", type);

        // Plain "book" and the four book subject constants carry the id as book_id; "knowledge"
        // and the knowledge detail constant carry kr_id; other subjects send no id.
        if ("book".equals(type) || ShareConstants.SUBJECT_BOOK_DETAIL.equals(type) || ShareConstants.SUBJECT_BOOK_CHAPTER.equals(type) || ShareConstants.SUBJECT_BOOK_NOTE.equals(type) || ShareConstants.SUBJECT_BOOK_QUOTE.equals(type)) {
            params.put("book_id", shareId);
        } else if ("knowledge".equals(type) || ShareConstants.SUBJECT_KNOWLEDGE_DETAIL.equals(type)) {
            params.put("kr_id", shareId);
        }

        params.put("share_result", isShareSuccess ? "1" : "0");
        params.put("action_id", actionId);


        IydLog.i("NewShareActivity", "shareStatistic url=" + url);
        IydLog.i("NewShareActivity", "shareStatistic map=" + params);

        mApp.getHttpClient().request(url, params, new NetCallback() {
            @Override
            public void onSuccess(int statusCode, Response response, String str) {
                printLog("shareStatistic  s=" + str);
            }

            @Override
            public void onFailure(int statusCode, String error, Throwable cause) {
                printLog("shareStatistic  statusCode=" + statusCode + " error=" + error);
            }
        });

        printLog("shareStatistic map=" + params);


    }

    /**
     * Maps the type code in mIndex to the name sent as platform; -1 or any other value gives "",
     * which makes reportShareStatistic skip the request.
     */
    private String getPlatformName() {
        String platform = "";
        switch (mIndex) {
            case TYPE_WECHAT_FRIENDS:
                platform = "wechat.moments";
                break;
            case TYPE_WECHAT:
                platform = "wechat";
                break;
            case TYPE_WEIBO:
                platform = "weibo";
                break;
            case TYPE_QZONE:
                platform = "qzone";
                break;
            case TYPE_QQ:
                platform = "qq";
                break;
        }

        return platform;
    }

    /**
     * Turns WeChat result broadcasts into onShareResult calls. Only bundles whose type extra is 2
     * are handled, so a missing type, which reads as 0, is ignored. errCode 0 becomes result 0, -2
     * becomes 2, and any other value becomes 1. shareType is always 0, so result 1 reaches the
     * final branch of onShareResult. With errCode -5 the activity reports failure, returns false
     * and closes; with errCode -2 it shows the message and stays open.
     */
    private class WeChatShareReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            printLog("WeChatListenerReceiver onReceive 1111");
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                printLog("WeChatListenerReceiver onReceive 2222");
                int type = bundle.getInt("type");
                int errCode = bundle.getInt("errCode");
                if (type == 2) {
                    printLog("WeChatListenerReceiver onReceive 333333");
                    int shareResult = 2;
                    switch (errCode) {
                        case -2:
                            printLog("WeChatListenerReceiver onReceive 555555");
                            shareResult = 2;
                            break;
                        case 0:
                            printLog("WeChatListenerReceiver onReceive 44444");
                            shareResult = 0;
                            break;
                        default:
                            printLog("WeChatListenerReceiver onReceive 6666666");
                            shareResult = 1;
                            break;
                    }
                    onShareResult(shareResult, subject, shareId, 0);
                }
            }
        }

    }

}
