/*
 * Turns JSON messages sent by page script in an IydWebView into native actions. Most actions post
 * an event object on the webview's mEvent bus; others change stored preferences, show dialogs or
 * Toasts, or call back into the page by loading a javascript: URL. handleJsCall parses the message
 * and branches first on apiName ("native_call", "viewTo", "view_to", "link_to", "load_finish"),
 * then on appFunc or screen. Recognised apiName values with an unknown sub-name, and unknown
 * apiName values, get a "notfound" reply through sendCallback, keyed by the message's handlerId.
 * Work that touches views or the activity is queued with webview.post so it runs on the UI thread
 * after the call returns. prereaderInfo is the only state kept between calls: setPrereaderInfo
 * fills it and the chapter_read branch reads it.
 */
package com.belderix.iydcore.webview;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.Toast;

import com.belderix.iydcore.R;
import com.belderix.iydcore.advideo.ShowAdVideoEvent;
import com.belderix.iydcore.dao.bookcity.knowledge.KnowledgeItem;
import com.belderix.iydcore.dao.share.CommentShareInfo;
import com.belderix.iydcore.dao.share.CustomShareInfo;
import com.belderix.iydcore.dao.share.ShareContent;
import com.belderix.iydcore.event.ad.AdStatisticsEvent;
import com.belderix.iydcore.event.amuse.OpenAmuseEvent;
import com.belderix.iydcore.event.download.LoadBookEvent;
import com.belderix.iydcore.event.bookinfo.OpenBookInfoEvent;
import com.belderix.iydcore.event.booklist.AddBookListEvent;
import com.belderix.iydcore.event.booklist.ChangeBookListCoverEvent;
import com.belderix.iydcore.event.booklist.CreateBookListEvent;
import com.belderix.iydcore.event.booklist.GetBookListEvent;
import com.belderix.iydcore.event.pay.BatchBuyEvent;
import com.belderix.iydcore.event.download.DownloadAllChaptersEvent;
import com.belderix.iydcore.event.download.OpenBookOrderEvent;
import com.belderix.iydcore.event.image.SavePictureEvent;
import com.belderix.iydcore.event.login.LoginEvent;
import com.belderix.iydcore.event.w.LoginResultEvent;
import com.belderix.iydcore.event.login.QuickLoginEvent;
import com.belderix.iydcore.event.pay.DirectPayEvent;
import com.belderix.iydcore.event.open.OpenNoteEvent;
import com.belderix.iydcore.event.personal.PostPayActionEvent;
import com.belderix.iydcore.event.reader.ChapterReadEvent;
import com.belderix.iydcore.event.h.ScoreCheckEvent;
import com.belderix.iydcore.event.recharge.OpenVouchersEvent;
import com.belderix.iydcore.event.recharge.ProductPurchaseEvent;
import com.belderix.iydcore.event.recharge.RechargeByVouchersEvent;
import com.belderix.iydcore.event.recharge.RechargeEvent;
import com.belderix.iydcore.event.recharge.SubscriptionPurchaseEvent;
import com.belderix.iydcore.event.share.AuthorizeEvent;
import com.belderix.iydcore.event.share.BindPlatformEvent;
import com.belderix.iydcore.event.share.CancelBindingEvent;
import com.belderix.iydcore.event.share.ShareEvent;
import com.belderix.iydcore.event.share.ShowShareEvent;
import com.belderix.iydcore.event.web.ChapterExistsEvent;
import com.belderix.iydcore.event.web.CmreadDownloadEvent;
import com.belderix.iydcore.event.bookcity.CollectBookEvent;
import com.belderix.iydcore.event.bookcity.CollectBookStatusEvent;
import com.belderix.iydcore.event.web.OpenAccountEvent;
import com.belderix.iydcore.event.web.OpenBookCityChapterEvent;
import com.belderix.iydcore.event.web.OpenPopWebviewEvent;
import com.belderix.iydcore.event.web.OpenPushSettingEvent;
import com.belderix.iydcore.event.web.OpenSettingEvent;
import com.belderix.iydcore.event.web.OpenUrlEvent;
import com.belderix.iydcore.event.web.PdfReadEvent;
import com.belderix.iydcore.event.web.RefreshWebviewEvent;
import com.belderix.iydcore.event.web.ReloadWebviewEvent;
import com.belderix.iydcore.event.web.RewardEvent;
import com.belderix.iydcore.event.sendbook.SendBookEvent;
import com.belderix.iydcore.event.web.UpdateUserLogoEvent;
import com.belderix.iydcore.event.web.knowledge.KnowledgeAttentionStateEvent;
import com.belderix.iydcore.event.knowledge.data.KnowledgeDataResultEvent;
import com.belderix.iydcore.event.knowledge.data.KnowledgeDownloadEvent;
import com.belderix.iydcore.event.knowledge.data.KnowledgeListResultEvent;
import com.belderix.iydcore.event.web.knowledge.KnowledgeRecommendStateEvent;
import com.belderix.iydcore.event.web.knowledge.RecommendKnowledgeEvent;
import com.belderix.iydcore.event.web.knowledge.ShowSoftwareEvent;
import com.belderix.iydcore.jfq.JFQData;
import com.belderix.iydcore.jfq.JFQHelper;
import com.belderix.iydcore.permission.PermissionHelper;
import com.belderix.iydcore.permission.PermissionUtils;
import com.belderix.iydcore.pop.ConfirmPopWindow;
import com.belderix.iydtools.PrefUtils;
import com.belderix.iydtools.SPKey;
import com.belderix.iydtools.ToastUtils;
import com.belderix.iydtools.aliyunos.AliyunStatisticsData;
import com.belderix.iydtools.app.AppHttpClient;
import com.belderix.iydtools.app.IydBaseActivity;
import com.belderix.iydtools.app.IydBaseApplication;
import com.belderix.iydtools.event.DownloadFileEvent;
import com.belderix.iydtools.net.FileDownloadCallback;
import com.belderix.iydtools.net.NetworkUtils;
import com.belderix.iydtools.bookdata.PrereaderInfo;
import com.belderix.iydtools.bookdata.PrereaderJson;
import com.belderix.iydtools.share.data.ExtendedShareData;
import com.belderix.iydtools.share.data.QQShareData;
import com.belderix.iydtools.share.data.QzoneShareData;
import com.belderix.iydtools.share.data.ShareWebPage;
import com.belderix.iydtools.share.data.SinaShareData;
import com.belderix.iydtools.share.data.WeChatShareData;
import com.belderix.iydtools.utils.ApkUtils;
import com.belderix.iydtools.utils.ChannelUtils;
import com.belderix.iydtools.utils.CommonParams;
import com.belderix.iydtools.utils.EventUtils;
import com.belderix.iydtools.utils.IydLog;
import com.belderix.iydtools.utils.JsonUtils;
import com.belderix.iydtools.utils.Md5Utils;
import com.belderix.iydtools.utils.ReadTimeUtils;
import com.belderix.iydtools.utils.ScreenUtils;
import com.belderix.iydtools.vouchers.model.CouponInfo;
import com.belderix.iydtools.vouchers.model.UseRange;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each call receives the target webview as an argument. Apart from prereaderInfo, nothing is kept
 * per webview, so one instance can serve whichever webview invokes it.
 */
class JsBridgeCallHandler implements JsCallHandler {

    /**
     * Pre-read book details recorded by setPrereaderInfo. It stays null until that method gets a
     * non-empty book id and URL. Every chapter_read call reads it, and writes it back to
     * preferences while it is set.
     */
    PrereaderInfo prereaderInfo;

    /**
     * The message is a JSON object with apiName, an optional params object and an optional
     * handlerId, for example
     * {"apiName":"native_call","handlerId":"h1","params":{"appFunc":"show_tips","data":{"msg":"hi"}}}.
     * An exception thrown on the calling thread, such as a required key missing under getString, a
     * bad cast or a failed number parse, is caught at the end and the method returns false.
     * Exceptions inside posted runnables happen later, outside that try block. Branches that only
     * post a "notfound" reply without returning fall through to the last return false.
     */
    @Override
    public boolean handleJsCall(final IydWebView webview, String json) {
        Log.i("JsCallLog", "CustomJsCall json=" + json);
        try {
            // Malformed JSON throws here, and so does a message without apiName; both end in the
            // outer catch with a false result.
            JSONObject jsonObj = new JSONObject(json);
            String apiName = jsonObj.getString("apiName");
            final JSONObject mParams = jsonObj.optJSONObject("params");
            // optString yields an empty string when handlerId is absent. The same id identifies
            // the page's pending callback for sendCallback and is handed to ChapterExistsEvent.
            final String handlerId = jsonObj.optString("handlerId");

            // This branch needs both the name and a non-null params object. A native_call message
            // without params matches none of the later apiName checks and ends in the final
            // "notfound" branch.
            if (apiName.contentEquals("native_call") && mParams != null) {
                final String appFunc = mParams.getString("appFunc");

                // data and extraParam may be null. Branches that call methods on mData without a
                // check need the page to send a data object. When such a call runs synchronously,
                // the NullPointerException reaches the outer catch and the method returns false.
                final JSONObject mData = mParams.optJSONObject("data");
                final JSONObject extraParam = mParams.optJSONObject("extraParam");
                final String ref = mParams.optString("ref");
                // Both function names close the hosting activity in the same way.
                if ("close_screen".equals(appFunc) || "close_popup_window_webview".equals(appFunc)) {//关闭当前界面
                    Log.i("JsBridge", "close_screen");
                    // The flag is read now, before posting, so the runnable captures a plain
                    // boolean. It defaults to false when the key is missing.
                    final boolean isRefreshParentScreen = mData.optBoolean("is_refresh_parent_screen", false);

                    webview.post(new Runnable() {
                        @Override
                        public void run() {
                            // setResult is called before finish so the isRefreshParentScreen extra
                            // is delivered to the activity that started this one. Both casts
                            // assume the webview's context is an IydBaseActivity.
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("isRefreshParentScreen", isRefreshParentScreen);
                            Intent intent = new Intent();
                            intent.putExtras(bundle);
                            ((IydBaseActivity) webview.getContext()).setResult(IydBaseActivity.RESULT_OK, intent);
                            ((IydBaseActivity) webview.getContext()).finish();
                        }
                    });


                    return true;
                } else if ("show_Tips".contentEquals(appFunc)) {
                    String message = mData.optString("msg");
                    if (!TextUtils.isEmpty(message)) {
                        Toast.makeText(webview.getContext().getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                    }
                    return true;

                } else if ("payentry".equals(appFunc)) {//插入计费通道
                    String ucRecharge = mData.optString("type");
                    // Only the type value "ucRecharge" posts a recharge event. Any other type
                    // still returns true, but nothing is posted.
                    if ("ucRecharge".equals(ucRecharge)) {


                        Class activityClass = webview.getActivityClass();
                        RechargeEvent event = new RechargeEvent(ref, activityClass, false);
                        Bundle bundle = new Bundle();
                        boolean isRefershCurrentWebview = mData.optBoolean("isRefershCurrentWebview", false);
                        boolean isClosePay = mData.optBoolean("isClosePay", false);
                        String webviewPosition = mData.optString("webviewPosition", "");

                        // Builds the post-pay instructions carried in the event bundle. Example:
                        // isRefershCurrentWebview true, webviewPosition "top", isClosePay false
                        // gives
                        // {"isRefreshCurrentWebview":true,"webviewPositon":"top","isPostAction":"true","eventName":"…PostPayActionEvent"}.
                        // The refresh keys need both the flag and a non-empty position.
                        // isPostAction is stored as the string "true", not a boolean. eventName is
                        // written in every case.
                        JSONObject jsonObject = new JSONObject();
                        if (isRefershCurrentWebview && !TextUtils.isEmpty(webviewPosition)) {
                            jsonObject.put("isRefreshCurrentWebview", isRefershCurrentWebview);
                            jsonObject.put("webviewPositon", webviewPosition);
                            jsonObject.put("isPostAction", "true");
                        }
                        if (isClosePay) {
                            jsonObject.put("isClosePay", isClosePay);
                            jsonObject.put("isPostAction", "true");
                        }
                        Class postClassName = PostPayActionEvent.class;
                        jsonObject.put("eventName", postClassName.getName());

                        // A fresh Bundle is assigned to event.bundle. It carries the post-action
                        // JSON under postFunctionData and sets the GetVouchersData flag.
                        event.bundle = new Bundle();
                        event.bundle.putString("postFunctionData", jsonObject.toString());
                        event.bundle.putBoolean("GetVouchersData", true);


                        webview.mEvent.post(event);
                    }


                    return true;
                } else if ("direct_pay".equals(appFunc) || "directpay".equals(appFunc)) {
                    // The whole data object is forwarded unchanged as its JSON text, together with
                    // the class of the hosting activity.
                    String cData = mData.toString();
                    Class activityClass = webview.getActivityClass();
                    DirectPayEvent event = new DirectPayEvent(cData, activityClass);
                    webview.mEvent.post(event);
                    return true;
                } else if ("purchase_subscription_period".equals(appFunc)) {

                    String type = mData.optString("type");//包月类型
                    String pcode = mData.optString("pcode");
                    // type and pcode become empty strings when the page omits them.
                    webview.mEvent.post(new SubscriptionPurchaseEvent(webview.getActivityClass(), type, pcode));
                    return true;

                } else if ("purchase_store_product".equals(appFunc)) {
                    mData.optJSONArray("pCodeDataArray");

                    String buyDataInfo = mData.optString("buyDataInfo");
                    String storeUrl = mData.optString("storeUrl");
                    String orderUrl = mData.optString("orderUrl");
                    //商品购买
                    JSONObject jsonObject2 = new JSONObject();
                    // The product payload renames buyDataInfo to pData and keeps storeUrl and
                    // orderUrl as they are. Missing values become empty strings.
                    jsonObject2.put("pData", buyDataInfo);
                    jsonObject2.put("storeUrl", storeUrl);
                    jsonObject2.put("orderUrl", orderUrl);
                    Class activityClass = webview.getActivityClass();
                    ProductPurchaseEvent productPurchaseEvent = new ProductPurchaseEvent(jsonObject2, activityClass);
                    webview.mEvent.post(productPurchaseEvent);
                    return true;
                } else if ("cmread_download_all_chapters".equals(appFunc)) {
                    //移动阅读批量下载
                    webview.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                String bookId = mData.optString("bookId");
                                String jidiBookId = mData.optString("jidiBookId");
                                // Only bookId and the activity class reach the event. It is built
                                // on the UI thread, and exceptions are caught inside the runnable.
                                CmreadDownloadEvent event = new CmreadDownloadEvent(bookId, webview.getActivityClass());
                                webview.mEvent.post(event);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    return true;
                } else if ("cmread_chapter_read".equals(appFunc)) {
                    //移动阅读 章节阅读
                    webview.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                String bookId = mData.optString("bookId");
                                String jidiBookId = mData.optString("jidiBookId");

                                String jidiChapterId = mData.optString("jidiChapterId");
                                String chapterId = mData.optString("chapterId");
                                String className = LoadBookEvent.class.getName();
                                String url = mData.optString("position");
                                // This branch posts the same kind of event as
                                // cmread_download_all_chapters, built from bookId alone.
                                CmreadDownloadEvent event = new CmreadDownloadEvent(bookId, webview.getActivityClass());
                                webview.mEvent.post(event);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    return true;
                } else if ("get_book_pre_download_info".equals(appFunc)) {
                    // The page is told "notfound". The branch has no return, so handleJsCall ends
                    // with false.
                    webview.post(new Runnable() {
                        @Override
                        public void run() {
                            webview.sendCallback(handlerId, "notfound", false);
                        }
                    });

                } else if ("chapter_read".equals(appFunc)) {
                    String bookid = mData.optString("bookid");
                    String chapterid = mData.optString("chapterid");
                    Class activityClass = webview.getActivityClass();
                    ChapterReadEvent event = new ChapterReadEvent(activityClass, bookid, chapterid, null);
                    //点进来的书是预读书,第一章.
                    if (TextUtils.isEmpty(chapterid) && prereaderInfo != null && !TextUtils.isEmpty(prereaderInfo.url) && !TextUtils.isEmpty(prereaderInfo.bookId) && bookid.equals(prereaderInfo.bookId)) {
                        event.preDownloadUrl = prereaderInfo.url;
                    }
                    // The stored pre-read info is written back on every chapter_read while it is
                    // set, whether or not it matched this book.
                    if (prereaderInfo != null) {
                        PrefUtils.put(SPKey.PREDOWNLOAD_INFO, PrereaderJson.toJson(prereaderInfo));
                    }
                    webview.mEvent.post(event);
                    // After the read event is posted, the page still receives a "notfound" reply,
                    // and the method falls through to return false.
                    webview.post(new Runnable() {
                        @Override
                        public void run() {
                            webview.sendCallback(handlerId, "notfound", false);
                        }
                    });
                } else if ("batch_buying".equals(appFunc)) {
                    // 批量下载到第几章
                    String bookid = mData.optString("bookid");
                    String chapterid = mData.optString("chapterid");
                    // The batch-buy event names LoadBookEvent as its follow-up event. As with
                    // chapter_read, the page then gets "notfound" and the method ends with false.
                    webview.mEvent.post(new BatchBuyEvent(webview.getActivityClass(), bookid, chapterid, LoadBookEvent.class.getName(), true));
                    webview.post(new Runnable() {
                        @Override
                        public void run() {
                            webview.sendCallback(handlerId, "notfound", false);
                        }
                    });
                } else if ("go_bookorder".equals(appFunc)) {//选章
                    String bookId = mData.optString("bookId");
                    String onChapterId = mData.optString("onChapterId");
                    // preRef is the hosting activity class name. Both postRef and the target event
                    // are LoadBookEvent. The position tag reads
                    // "JsBridgeCallHandler_go_bookorder".
                    String preRef = webview.getActivityClass().getName();
                    String postRef = LoadBookEvent.class.getName();
                    OpenBookOrderEvent event = new OpenBookOrderEvent(bookId, onChapterId, preRef, postRef);
                    event.setTargetEvent(LoadBookEvent.class.getName());
                    event.setPosition(JsBridgeCallHandler.class.getSimpleName() + "_go_bookorder");
                    webview.mEvent.post(event);
                    return true;
                } else if ("check_is_login".equals(appFunc)) {
                    final String jsFunc = mData.optString("jsFunc");
                    webview.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!TextUtils.isEmpty(jsFunc)) {
                                if (PrefUtils.get(SPKey.IS_LOGIN_USER, false)) {
                                    // The answer goes back as a javascript: URL. Example: jsFunc
                                    // "cb" while logged in loads javascript:cb("true"); the value
                                    // is a quoted string. An empty jsFunc sends nothing.
                                    webview.loadUrl("javascript:" + jsFunc + "(\"true\")");
                                } else {
                                    webview.loadUrl("javascript:" + jsFunc + "(\"false\")");
                                }
                            }
                        }
                    });
                    return true;
                } else if ("updateUserLogo".equals(appFunc)) {//修改头像
                    // The runnable re-posts onto the webview. Event creation therefore runs from
                    // the webview's queue, whether the runnable is started by the permission
                    // helper or by runOnUiThread.
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            webview.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        JSONObject jsonObject = new JSONObject();
                                        jsonObject.put("url", webview.getUrl());
                                        UpdateUserLogoEvent event = new UpdateUserLogoEvent(webview.getActivityClass(), jsonObject.toString());
                                        webview.mEvent.post(event);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    };
                    // Only a CustomWebviewActivity host is handled; any other host returns true
                    // with no action. The granted action is registered before the request, and the
                    // denied action is set to null so a refusal does nothing.
                    IydBaseActivity activity = (IydBaseActivity) webview.getContext();
                    if (activity instanceof CustomWebviewActivity) {
                        PermissionHelper helper = ((CustomWebviewActivity) activity).permissionHelper;
                        helper.setGrantedAction(runnable);
                        helper.setDeniedAction(null);
                        // When the camera permission needs no request, the action runs at once on
                        // the UI thread. Otherwise it waits for the helper's grant.
                        if (!PermissionUtils.needRequest("android.permission.CAMERA", activity.getApp())) {
                            activity.runOnUiThread(runnable);
                        } else {
                            List<String> pers = new ArrayList<>();
                            pers.add("android.permission.CAMERA");
                            helper.requestPermissions(pers);
                        }
                    }
                    return true;
                } else if ("change_booklist_covers".equals(appFunc)) {
                    // Both values come from params, not from data. Only the literal string "false"
                    // stops the branch; a missing key yields "" and the cover change goes ahead.
                    final String bookListId = mParams.optString("bookListId");
                    String isMyBookList = mParams.optString("isMyBookList");
                    if (isMyBookList.equals("false")) {
                        return true;
                    }
                    webview.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("url", webview.getUrl());
                                ChangeBookListCoverEvent event = new ChangeBookListCoverEvent(webview.getActivityClass(), jsonObject.toString());
                                event.bookListId = bookListId;
                                webview.mEvent.post(event);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    return true;
                } else if ("set_user_birthday".equals(appFunc)) {

                    // getString makes jsFunc required. When it is missing, the exception is thrown
                    // before any dialog opens and the method returns false.
                    final String jsFunc = mData.getString("jsFunc");

                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                    Calendar calendar = Calendar.getInstance();
                    // alreadySet belongs to this listener instance, so it guards only the dialog
                    // created below.
                    final DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
                        boolean alreadySet = false;

                        /**
                         * 只处理第一次回调
                         **/
                        @Override
                        public void onDateSet(final DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                            // Only the first onDateSet call for this dialog is forwarded. Later
                            // invocations on the same listener return at once.
                            if (alreadySet) {
                                return;
                            }
                            alreadySet = true;
                            // Clearing focus first lets a value still being typed into the
                            // picker's fields be committed before it is read back.
                            datePicker.clearFocus();
                            webview.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The values are read from the picker, not from the callback
                                    // arguments. The month is shifted by one because DatePicker
                                    // months are zero-based. Example: picking 5 March 1990 loads
                                    // javascript:cb(1990,3,5).
                                    webview.loadUrl("javascript:" + jsFunc + "(" + datePicker.getYear() + "," + (datePicker.getMonth() + 1) + "," + datePicker.getDayOfMonth() + ")");
                                }
                            });

                        }
                    };
                    Context context = webview.getContext();
                    // The dialog opens on today's date from the default Calendar.
                    int year = calendar.get(Calendar.YEAR);
                    int monthOfYear = calendar.get(Calendar.MONTH);
                    int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
                    DatePickerDialog datePickerDialog = new DatePickerDialog(context, dateSetListener, year, monthOfYear, dayOfMonth);
                    datePickerDialog.show();
                    return true;
                } else if ("switch_user".equals(appFunc)) {//切换用户
                    // userId is required; when it is missing, the outer catch returns false before
                    // anything is logged.
                    String id = mData.getString("userId");
                    // The statistics event is sent before the id is validated, so empty ids are
                    // logged too.
                    EventUtils.postActivityEvent((IydBaseActivity) webview.getContext(), "user", "get.id", id, null);
                    // An empty id posts a LoginEvent with an empty string and ends with false,
                    // leaving stored preferences untouched.
                    if (TextUtils.isEmpty(id)) {
                        webview.mEvent.post(new LoginEvent(""));
                        return false;
                    }
                    String oldId = PrefUtils.get(SPKey.USER_ID, null);
                    // A stored id of null counts as different, so the first login always posts
                    // LoginResultEvent. IS_LOGIN_USER is set to true on both paths.
                    if (!id.equals(oldId)) {
                        PrefUtils.put(SPKey.USER_ID, id);
                        PrefUtils.put(SPKey.IS_LOGIN_USER, true);
                        LoginResultEvent loginResultEvent = new LoginResultEvent(id, true);
                        webview.mEvent.post(loginResultEvent);
                    } else {
                        PrefUtils.put(SPKey.IS_LOGIN_USER, true);
                    }
                    // LoginEvent with the id is posted whether or not the id changed.
                    webview.mEvent.post(new LoginEvent(id));
                    return true;
                } else if ("taobao_login".equals(appFunc)) {
                    //淘宝登陆
                    webview.mEvent.post(new LoginEvent(webview.getActivityClass(), 103));
                    IydLog.i("JsBridge", "taobao");
                    // Each of the four login branches posts a LoginEvent with its own numeric code
                    // (103, 100, 102, 101) and logs a "connect" statistic named after the branch.
                    EventUtils.postActivityEvent((IydBaseActivity) webview.getContext(), "user", "connect", "taobao", null);
                    return true;

                } else if ("qq_login".equals(appFunc)) {
                    //QQ登陆
                    webview.mEvent.post(new LoginEvent(webview.getActivityClass(), 100));
                    IydLog.i("JsBridge", "qq");
                    EventUtils.postActivityEvent((IydBaseActivity) webview.getContext(), "user", "connect", "qq", null);
                    return true;

                } else if ("weibo_login".equals(appFunc)) {
                    // For this one channel value the login is replaced by a Toast. The log line
                    // and the statistics event below still run on both paths.
                    if ("AnZhi".equals(IydLog.getChannel())) {
                        Toast.makeText(webview.getContext(), "暂不支持此类型登录", 0).show();
                    } else {
                        //微博登陆
                        webview.mEvent.post(new LoginEvent(webview.getActivityClass(), 102));
                    }
                    IydLog.i("JsBridge", "share_weibo");
                    EventUtils.postActivityEvent((IydBaseActivity) webview.getContext(), "user", "connect", "share_weibo", null);
                    return true;

                } else if ("wechat_login".equals(appFunc)) {
                    //微信登陆
                    if ("AnZhi".equals(IydLog.getChannel())) {
                        // Same channel rule as weibo_login: a Toast instead of the LoginEvent,
                        // with statistics still recorded.
                        Toast.makeText(webview.getContext(), "暂不支持此类型登录", 0).show();
                    } else {
                        webview.mEvent.post(new LoginEvent(webview.getActivityClass(), 101));
                    }
                    IydLog.i("JsBridge", "share_wechat");
                    EventUtils.postActivityEvent((IydBaseActivity) webview.getContext(), "user", "connect", "share_wechat", null);
                    return true;
                } else if ("show_waitting_dialog".equals(appFunc)) {
                    // The loading dialog is shown on the UI thread with the optional msg text; an
                    // absent msg becomes "".
                    webview.post(new Runnable() {
                        @Override
                        public void run() {
                            String msg = mData.optString("msg");
                            ((IydBaseActivity) webview.getContext()).showLoadingDialog(msg, false);
                        }
                    });
                    return true;

                } else if ("dismiss_waitting_dialog".equals(appFunc)) {
                    // Dismissal is queued the same way as showing, so a show and a dismiss sent in
                    // that order run in that order on the UI thread.
                    webview.post(new Runnable() {
                        @Override
                        public void run() {
                            String msg = mData.optString("msg");
                            ((IydBaseActivity) webview.getContext()).dismissLoadingDialog();
                        }
                    });
                    return true;
                } else if ("show_tips".equals(appFunc)) {
                    // Unlike show_Tips, the message goes to ToastUtils even when it is empty.
                    String msg = mData.optString("msg");
                    ToastUtils.show((Application) webview.getContext().getApplicationContext(), msg);
                    return true;
                } else if ("download_all_chapters".equals(appFunc)) {//下载全部
                    webview.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                String bookId = mData.optString("bookId");
                                // preRef here is the runtime class of the webview's context, while
                                // most other branches use getActivityClass.
                                String preRef = webview.getContext().getClass().getName();
                                String postRef = LoadBookEvent.class.getName();
                                // Payload example before merging: {"openWeb":true,"url":"<current
                                // page>","ref":"r"}. extraParam pairs are merged afterwards and
                                // replace keys with the same name, so extraParam {"ref":"x"} turns
                                // ref into "x".
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.putOpt("openWeb", true);
                                jsonObject.putOpt("url", webview.getUrl());
                                jsonObject.putOpt("ref", ref);
                                if (extraParam != null) {
                                    jsonObject = mergeParams(extraParam, jsonObject);
                                    Log.i("JsBridge9", "123keyrec_by=" + extraParam.toString());
                                }
                                DownloadAllChaptersEvent event = new DownloadAllChaptersEvent(bookId, preRef, postRef, jsonObject.toString());
                                webview.mEvent.post(event);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });
                    return true;

                } else if ("set_collect_status".equals(appFunc)) {
                    //批量收藏参数
                    webview.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Reads the lower-case keys book_id and jsfunc and adds the
                                // current page URL. Any Throwable from building or posting the
                                // event is caught inside the runnable.
                                final CollectBookStatusEvent event = new CollectBookStatusEvent();
                                event.setUrl(webview.getUrl());
                                event.setBookId(mData.optString("book_id"));
                                event.setJsFunc(mData.optString("jsfunc"));
                                webview.mEvent.post(event);
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    return true;
                } else if ("chapter_is_exists".equals(appFunc)) {
                    webview.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // bookid is read from params, not data. handlerId, the same id
                                // sendCallback uses, is handed to the event with the current URL.
                                String bookId = mParams.optString("bookid");
                                ChapterExistsEvent event = new ChapterExistsEvent(webview.getActivityClass(), webview.getUrl(), bookId, handlerId, null);
                                webview.mEvent.post(event);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });


                    return true;
                } else if ("check_is_support_app_share".equals(appFunc)) {
                    webview.post(new Runnable() {
                        @Override
                        public void run() {
                            // Both capability checks reply "true" whenever a jsFunc is given, and
                            // reply nothing otherwise.
                            final String jsFunc = mData.optString("jsFunc");
                            if (!TextUtils.isEmpty(jsFunc)) {
                                webview.loadUrl("javascript:" + jsFunc + "(\"true\")");
                            }
                        }
                    });
                    return true;
                } else if ("check_is_support_app_comment".equals(appFunc)) {
                    webview.post(new Runnable() {
                        @Override
                        public void run() {
                            final String jsFunc = mData.optString("jsFunc");
                            if (!TextUtils.isEmpty(jsFunc)) {
                                webview.loadUrl("javascript:" + jsFunc + "(\"true\")");
                            }
                        }
                    });
                    return true;
                } else if ("collect_book".equals(appFunc) || "cmread_collect_book".equals(appFunc)) {

                    webview.post(new Runnable() {
                        @Override
                        public void run() {
                            CollectBookEvent event = new CollectBookEvent();
                            // book_id is preferred; bookId is the fallback when book_id is empty.
                            // is_finish defaults to 0 through optInt.
                            String bookId = mData.optString("book_id");
                            if (TextUtils.isEmpty(bookId)) {
                                bookId = mData.optString("bookId");
                            }
                            event.setBookId(bookId);
                            event.setJidiBookId(mData.optString("jidiBookId"));
                            event.source = mData.optString("source");
                            event.resourceType = mData.optString("resource_type");
                            event.extInt = mData.optInt("is_finish");
                            webview.mEvent.post(event);
                        }
                    });
                    return true;
                } else if ("check_software_update".equals(appFunc)) {

                    // The score-check event is posted with its boolean flag set to true.
                    webview.mEvent.post(new ScoreCheckEvent(webview.getActivityClass(), true));
                    return true;
                } else if ("bind_mobile".equals(appFunc)) {
                    // The broadcast action "bind.mobile.success" is limited to this app's own
                    // package by setPackage.
                    Intent intent = new Intent("bind.mobile.success");
                    intent.setPackage(webview.getContext().getPackageName());
                    webview.getContext().sendBroadcast(intent);
                    return true;
                } else if ("is_authorize".equals(appFunc)) {
                    webview.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // is_authorize and cancel_binding read the key jsFunction, while
                                // binding_platform reads jsFunc. Each builds {"url":<current
                                // page>,"jsFunc":<name>} and tags its event with type "TYPE_SINA".
                                String jsFunction = mData.getString("jsFunction");
                                String url = webview.getUrl();
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("url", url);
                                jsonObject.put("jsFunc", jsFunction);
                                AuthorizeEvent event = new AuthorizeEvent(webview.getActivityClass());
                                event.setType("TYPE_SINA");
                                event.setExtraData(jsonObject.toString());
                                webview.mEvent.post(event);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });

                    return true;
                } else if ("binding_platform".equals(appFunc)) {
                    webview.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                String jsFunction = mData.getString("jsFunc");
                                String url = webview.getUrl();
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("url", url);
                                jsonObject.put("jsFunc", jsFunction);
                                BindPlatformEvent event = new BindPlatformEvent(webview.getActivityClass());
                                event.setType("TYPE_SINA");
                                event.setExtraData(jsonObject.toString());
                                webview.mEvent.post(event);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });
                    return true;
                } else if ("cancel_binding".equals(appFunc)) {
                    webview.post(new Runnable() {
                        @Override
                        public void run() {
                            // The confirmation text joins three string resources and ends with
                            // "?". The event is posted only from onConfirm; onCancel does nothing.
                            new ConfirmPopWindow(webview.getContext(), webview, webview.getContext().getString(R.string.str_share_iydsetting_cancel_binding), webview.getContext().getString(R.string.str_share_iydsetting_cancel_binding_prompt) + webview.getContext().getString(R.string.str_share_weibo) + "?", false, false, "") {

                                @Override
                                public void onConfirm(View view, boolean paramBoolean) {
                                    try {
                                        String jsFunction = mData.getString("jsFunction");
                                        String url = webview.getUrl();
                                        JSONObject jsonObject = new JSONObject();
                                        jsonObject.put("url", url);
                                        jsonObject.put("jsFunc", jsFunction);
                                        CancelBindingEvent event = new CancelBindingEvent(webview.getActivityClass());
                                        event.setType("TYPE_SINA");
                                        event.setExtraData(jsonObject.toString());
                                        webview.mEvent.post(event);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onCancel(View view, boolean paramBoolean) {

                                }
                            }.show(0);
                        }
                    });
                    return true;
                } else if ("send_book".equals(appFunc)) {//赠送
                    // The gift event carries bookId and the appFunc name "send_book", and this
                    // branch returns false.
                    webview.mEvent.post(new SendBookEvent(mData.optString("bookId"), appFunc));
                    return false;

                } else if ("pdf_read".equals(appFunc)) {
                    // PDF阅读
                    webview.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // bookid and option are required. When either is missing,
                                // getString throws inside the runnable, the local catch prints it,
                                // and no event is posted.
                                String bookid = mData.getString("bookid");
                                String option = mData.getString("option");
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("url", webview.getUrl());
                                String refData = jsonObject.toString();

                                PdfReadEvent event = new PdfReadEvent(webview.getActivityClass(), bookid, option, refData);
                                webview.mEvent.post(event);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });

                    return true;
                } else if ("get_knowledge_recommend_state".equals(appFunc)) {
                    //原生返回web该知识点是否被推荐
                    webview.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // js_func and id are required; a missing one stops the event
                                // inside the runnable. The attention-state branch below follows
                                // the same rule.
                                String jsFunc = mData.getString("js_func");
                                String success_id = mData.getString("id");
                                String url = webview.getUrl();
                                KnowledgeRecommendStateEvent event = new KnowledgeRecommendStateEvent(jsFunc, success_id, url);
                                webview.mEvent.post(event);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                        }
                    });

                    return true;
                } else if ("get_knowledge_attention_state".equals(appFunc)) {
                    //原生返回web该知识点是否被关注
                    webview.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                String jsFunc = mData.getString("js_func");
                                String success_id = mData.getString("id");
                                String url = webview.getUrl();
                                KnowledgeAttentionStateEvent event = new KnowledgeAttentionStateEvent(jsFunc, success_id, url);
                                webview.mEvent.post(event);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                        }
                    });

                    return true;
                } else if ("collection_knowledge".equals(appFunc)) {
                    //知识点收藏页面 到 发布知识点
                    String collectionKnowledge = mData.toString();
                    // The whole data object is passed on as JSON text.
                    KnowledgeListResultEvent event = new KnowledgeListResultEvent(collectionKnowledge);
                    webview.mEvent.post(event);
                    return true;
                } else if ("del_knowledge".equals(appFunc)) {
                    //APP删除知识点传参到web端
                    String delId = mData.optString("id");
                    // The deletion result is tagged "webview_del" and carries the id, which
                    // defaults to "" when absent.
                    KnowledgeDataResultEvent event = new KnowledgeDataResultEvent(delId, "webview_del");
                    webview.mEvent.post(event);
                    return true;
                } else if ("check_is_support_knowledge_app_share".equals(appFunc)) {
                    // 判断原生是否支持知识点分享，如果有此jsFunc传入，代表支持
                    final String jsFunc = mData.optString("jsFunc");
                    if (!TextUtils.isEmpty(jsFunc)) {
                        webview.post(new Runnable() {
                            @Override
                            public void run() {
                                webview.loadUrl("javascript:" + jsFunc + "(\"true\")");
                            }
                        });

                    }
                    return true;
                } else if ("check_is_support_knowledge_app_comment".equals(appFunc)) {
                    // 判断原生是否支持知识点评论，如果有此jsFunc传入，代表支持
                    final String jsFunc = mData.optString("jsFunc");
                    if (!TextUtils.isEmpty(jsFunc)) {
                        webview.post(new Runnable() {
                            @Override
                            public void run() {
                                webview.loadUrl("javascript:" + jsFunc + "(\"true\")");
                            }
                        });
                    }
                    return true;
                } else if ("recommend_knowledge_item".equals(appFunc)) {
                    //客户端推荐知识点（前端传给原生url参数）
                    String url = mData.getString("url");
                    // url is required. A statistics event then records the recommendation with the
                    // stored user id, which defaults to "".
                    RecommendKnowledgeEvent event = new RecommendKnowledgeEvent(url);
                    webview.mEvent.post(event);
                    EventUtils.postActivityEvent((IydBaseActivity) webview.getContext(), "knowledge.library", "recommend", PrefUtils.get(SPKey.USER_ID, ""), null);
                    return true;
                } else if ("get_knowledge_data_item".equals(appFunc)) {
                    //前端输入epub下载地址和id,原生下载该知识点
                    final String epubUrl = mData.getString("epubUrl");
                    // epubUrl and id are required. The download event is built with index 0, the
                    // tag "download_latest_knowledge_item" and the activity as context.
                    Log.i("JsCallLog", "抓到数据：；epubUrl；；" + epubUrl);
                    final String newId = mData.getString("id");
                    KnowledgeItem bean = new KnowledgeItem();
                    bean.setId(newId);
                    bean.setEpubUrl(epubUrl);
                    Class activityClass = webview.getActivityClass();
                    IydBaseActivity context = (IydBaseActivity) webview.getContext();
                    KnowledgeDownloadEvent event = new KnowledgeDownloadEvent(bean, 0, activityClass, "download_latest_knowledge_item", context);
                    webview.mEvent.post(event);
                    return true;
                } else if ("fill_identifying_code".equals(appFunc)) {
                    // This function is accepted and answered with true without any action.
                    return true;
                } else if ("set_jifenqiang_software_status".equals(appFunc)) {
                    //原生设置积分抢应用运营KEY对应的应用的安装状态
                    final JSONArray softwareArray = mData.optJSONArray("software_array");
                    // Results are stored in the private preferences file "packageNamesAndappId": a
                    // length key plus appId_<i> and packageName_<i> for each entry. Entries from
                    // an earlier, longer list above the new length are not removed; length holds
                    // the count from the latest call.
                    SharedPreferences.Editor editor = webview.getContext().getSharedPreferences("packageNamesAndappId", Context.MODE_PRIVATE).edit();
                    JSONArray jsonArray = new JSONArray();
                    JSONObject item;
                    String jsFunc = mData.optString("jsFunc");
                    editor.putInt("length", softwareArray.length());
                    for (int i = 0; softwareArray != null && i < softwareArray.length(); i++) {
                        item = softwareArray.getJSONObject(i);
                        JFQData softwareItem = new JFQData();
                        softwareItem.appId = item.optString("app_id");
                        softwareItem.url = item.optString("url");
                        softwareItem.packageName = item.optString("package_name");

                        String status = null;

                        Context context = webview.getContext();
                        JFQHelper jfqHelper = new JFQHelper(softwareItem, context);

                        // Status is chosen by priority: installed first, then downloaded, else
                        // no_download. An app that is both installed and downloaded reports
                        // already_installed.
                        if (jfqHelper.isInstalled()) {
                            status = "already_installed";
                        } else if (jfqHelper.isDownloaded()) {
                            status = "downloaded";

                        } else {
                            status = "no_download";
                        }
                        JSONObject jsonStatus = new JSONObject();
                        jsonStatus.put("app_id", softwareItem.appId);
                        jsonStatus.put("status", status);
                        jsonArray.put(jsonStatus);
                        editor.remove("appId_" + i);
                        editor.putString("appId_" + i, softwareItem.appId);
                        editor.remove("packageName_" + i);
                        editor.putString("packageName_" + i, softwareItem.packageName);
                    }
                    // commit writes synchronously, so the preferences are saved before the reply
                    // to the page is queued.
                    editor.commit();

                    if (jsonArray.length() != 0) {
                        webview.post(new Runnable() {
                            @Override
                            public void run() {
                                // The array is written as a JavaScript literal. Example:
                                // javascript:cb([{"app_id":"7","status":"downloaded"}]). No call
                                // is made when the list was empty.
                                webview.loadUrl("javascript:" + jsFunc + "(" + jsonArray + ")");
                            }
                        });
                    }
                    return true;
                } else if ("click_jifenqiang_software".equals(appFunc)) {// 积分抢应用点击
                    // jsFunc, jsFailFunc and dl_token are required. The app fields are optional,
                    // and userId is null when no user id is stored.
                    String jsFunc = mData.getString("jsFunc");
                    final String jsFailFunc = mData.getString("jsFailFunc");
                    final String dlToken = mData.getString("dl_token");
                    JFQData item = new JFQData();


                    item.appId = mData.optString("app_id");
                    item.url = mData.optString("url");
                    item.packageName = mData.optString("package_name");
                    item.name = mData.optString("name");
                    item.userId = PrefUtils.get(SPKey.USER_ID, null);
                    final IydBaseActivity activity = (IydBaseActivity) webview.getContext();
                    JFQHelper jfqHelper = new JFQHelper(item, activity);

                    final IydBaseApplication app = (IydBaseApplication) activity.getApplication();
                    // The APK path is the external storage root plus the MD5 of the download URL
                    // plus ".apk", so a given URL maps to the same file each time. The path serves
                    // both as the download target and as the file installed once downloaded.
                    String apkPath = Environment.getExternalStorageDirectory().getPath() + File.separator + Md5Utils.md5OfString(item.url) + ".apk";

                    // Already installed opens the app; already downloaded starts installation and
                    // logs an app_install statistic; otherwise a download starts. Only the started
                    // download returns true; the other two cases, and an exception while starting,
                    // fall through to return false.
                    if (jfqHelper.isInstalled()) {
                        jfqHelper.openApp();
                    } else if (jfqHelper.isDownloaded()) {

                        jfqHelper.installApk(apkPath);
                        EventUtils.postActivityEvent((IydBaseActivity) webview.getContext(), "app_market", "app_install", item.appId, null);
                    } else {
                        ToastUtils.show((Application) webview.getContext().getApplicationContext(), "软件已开始下载，请到后台查看");
                        AppHttpClient client = app.getHttpClient();
                        final String downurl = item.url;
                        Class pageClass = webview.getContext().getClass();
                        final String id = item.appId;
                        final String name = item.name;
                        try {
                            // The callback downloads to apkPath, with true and the app name passed
                            // to FileDownloadCallback.
                            FileDownloadCallback callback = new FileDownloadCallback(apkPath, true, name) {

                                // The latest progress values. A runnable posted from onProgress
                                // reads these fields when it runs, so it can report a later count
                                // than the one current when it was posted.
                                private long downloadedBytes;
                                private long totalBytes;

                                @Override
                                public void onFailure(int httpStatusCode, String msg, Throwable throwable) {
                                    Log.e("download", "onFailure :" + "失败" + httpStatusCode);
                                    webview.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // On failure the page's fail function gets the token,
                                            // for example javascript:fail("t1"), and a Toast is
                                            // shown.
                                            webview.loadUrl("javascript:" + jsFailFunc + "(\"" + dlToken + "\")");
                                            ToastUtils.show((Application) webview.getContext().getApplicationContext(), "对不起，下载失败，请稍后重试！");
                                        }
                                    });


                                }

                                @Override
                                public void onProgress(long done, long total) {
                                    super.onProgress(done, total);

                                    this.downloadedBytes = done;
                                    this.totalBytes = total;
                                    webview.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Progress example: 512 of 2048 bytes loads
                                            // javascript:cb("t1",512,2048).
                                            webview.loadUrl("javascript:" + jsFunc + "(\"" + dlToken + "\"," + downloadedBytes + "," + totalBytes + ")");
                                            Log.e("download", "Progress (进度,因为不是实时的，所以100%的要在onSuccess方法里写):" + downloadedBytes * 100 / totalBytes);
                                        }
                                    });

                                }

                                @Override
                                public void onSuccess(int httpStatusCode, Response response, File file) {
                                    webview.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Completion is reported as 100 of 100 here, because
                                            // progress callbacks are not guaranteed to arrive at
                                            // the final total, as the log text above notes.
                                            webview.loadUrl("javascript:" + jsFunc + "(\"" + dlToken + "\",100,100)");
                                        }
                                    });
                                    Log.e("download", "onSuccess:File :" + file.getPath());
                                    // After a successful download, an install intent is built and
                                    // installation is watched by a new JFQHelper. A notification
                                    // at 100 uses appId.hashCode() as its id, so one app keeps one
                                    // notification slot.
                                    Intent intent = ApkUtils.getInstallIntent(file, app);
                                    JFQHelper jfqHelper = new JFQHelper(item, activity);
                                    jfqHelper.watchInstall(app);
                                    app.getHttpClient().showNotification(item.appId.hashCode(), item.name, 100, intent);

                                }


                            };
                            // The download is registered with the HTTP client under the page class
                            // and app id; the return true below follows a successful start.
                            client.download(downurl, pageClass, id, callback);
                            return true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    return false;
                } else if ("refresh_webview".equals(appFunc)) {
                    // 通过事件的方式让相应的activity来刷新
                    String jsonFunc = mData.getString("jsonFunc");
                    // jsonFunc and msg are required. The refresh is aimed at the parent page URL
                    // that getmParentUrl returns.
                    String msgString = mData.getString("msg");
                    // 获取刷新的url
                    String url = webview.getmParentUrl();

                    // Builds a call string. Example: jsonFunc "onRefresh" and msg "ok" give
                    // onRefresh("ok"); msg is inserted between quotes without escaping.
                    jsonFunc += "(" + "\"" + msgString + "\"" + ")";
                    RefreshWebviewEvent refreshWebViewEvent = new RefreshWebviewEvent(url, jsonFunc);//内部通讯,刷新web页面事件类
                    webview.mEvent.post(refreshWebViewEvent);

                    return true;
                } else if ("reload_specified_webview".equals(appFunc)) {
                    // 通过事件的方式让相应的activity来刷新
                    JSONArray jsonArray = mData.getJSONArray("urlArray");
                    // getJSONArray makes urlArray required; a missing array throws before this
                    // call and the method returns false.
                    reloadSpecifiedWebviews(jsonArray, webview);

                    return true;
                } else if ("download_file".equals(appFunc)) {
                    final String url = mData.optString("url");
                    final String packageName = mData.optString("package_name");

                    final String openSoftwareUrl = mData.optString("openSoftwareUrl");
                    // An empty url skips the download and still returns true.
                    if (!url.equals("") && url.length() > 0) {
                        // On a mobile network the user is asked first. Only the negative button's
                        // handler posts DownloadFileEvent; the positive button just dismisses. On
                        // other networks the event is posted directly.
                        boolean mobileNetwork = NetworkUtils.isMobileNetwork(webview.getContext());
                        if (mobileNetwork) {
                            Context context = webview.getContext();
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            String text = webview.getResources().getString(R.string.str_core_mobile_network);
                            builder.setMessage(text);
                            builder.setTitle(webview.getResources().getString(R.string.tip1));
                            builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();

                                }
                            });
                            builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    DownloadFileEvent event = new DownloadFileEvent(url, packageName);
                                    webview.mEvent.post(event);

                                }
                            });
                            builder.create().show();
                        } else {
                            DownloadFileEvent event = new DownloadFileEvent(url, packageName);
                            webview.mEvent.post(event);
                        }
                    }


                    return true;
                } else if ("go_back".equals(appFunc)) {
                    // 后退
                    webview.post(new Runnable() {
                        @Override
                        public void run() {
                            // goBack is called only when the webview has history to return to.
                            if (webview != null && webview.canGoBack()) {
                                webview.goBack();
                            }
                        }
                    });

                    return true;
                } else if ("reward".equals(appFunc)) {

                    String url = mData.optString("url");
                    // This branch reads webviewPositon, and isRefreshCurrentWebview with default
                    // false, then forwards them with url and ref.
                    String webviewPosition = mData.optString("webviewPositon");
                    boolean isRefreshCurrentWebview = mData.optBoolean("isRefreshCurrentWebview");
                    Class activityClass = webview.getActivityClass();
                    RewardEvent event = new RewardEvent(isRefreshCurrentWebview, url, webviewPosition, activityClass, ref);
                    webview.mEvent.post(event);
                    return true;
                } else if ("set_bookinfo".equals(appFunc)) {


                    String bookInfoJson = mData.toString();
                    // The data object is stored as JSON text. The view_to web_bookcategory branch
                    // reads its id and name back to label the chapter list.
                    PrefUtils.put(SPKey.BOOK_CITY_BOOKINFO, bookInfoJson);

                    return true;
                } else if ("set_view_status".equals(appFunc)) {


                    final String viewType = mData.optString("type");
                    final String jsFunc = mData.optString("jsFunc");
                    // setViewStatus runs on the UI thread because it loads a javascript: URL into
                    // the webview.
                    webview.post(new Runnable() {
                        @Override
                        public void run() {
                            setViewStatus(viewType, jsFunc, webview);
                        }
                    });

                    return true;
                } else if ("ad_callback_url".equals(appFunc)) {

                    // A missing urls array gives an empty list. Elements are read with getString,
                    // so a non-string element is converted or throws into the outer catch.
                    JSONArray urlJsonArray = mData.optJSONArray("urls");
                    String label = mData.optString("label");
                    String action = mData.optString("action");
                    String connectType = mData.optString("connectType");
                    List<String> urls = new ArrayList<>();
                    for (int i = 0; urlJsonArray != null && i < urlJsonArray.length(); i++) {
                        urls.add(urlJsonArray.getString(i));

                    }
                    Class activityClass = webview.getActivityClass();

                    // The event carries the activity class, the URL list, action, label and the
                    // fixed argument "1"; connectType is set afterwards.
                    AdStatisticsEvent event = new AdStatisticsEvent(activityClass, urls, action, label, "1");
                    event.setConnectType(connectType);
                    webview.mEvent.post(event);
                    return true;
                } else {
                    // Unknown native_call functions get a "notfound" reply, and the method falls
                    // through to return false.
                    webview.post(new Runnable() {
                        @Override
                        public void run() {
                            webview.sendCallback(handlerId, "notfound", false);
                        }
                    });
                }
            } else if (apiName.contentEquals("viewTo") && mParams != null) {
                //web端传的参数类型为对象类型
                String screenId = mParams.getString("screenId");
                String url;
                boolean showTitleButton;
                if (screenId.contentEquals("normal")) {
                    String screenType = mParams.optString("screenType");
                    final String ref = mParams.optString("ref");
                    final JSONObject extraParam = mParams.optJSONObject("extraParam");
                    if ("tab".equals(screenType)) {
                        JSONArray tabs = mParams.getJSONArray("tabs");
                        int tabFocus = mParams.optInt("tabFocus");
                        // tabs is required. A negative or missing tabFocus selects the first tab;
                        // for example -1 gives index 0. An index past the end throws and the
                        // method returns false.
                        final JSONObject focusTab = tabs.getJSONObject(tabFocus < 0 ? 0 : tabFocus);
                        url = focusTab.optString("url");
                        // The title button is shown only when the chosen tab, or the params in the
                        // non-tab case, has a non-empty title.
                        showTitleButton = !TextUtils.isEmpty(focusTab.optString("title"));
                    } else {
                        url = mParams.getString("url");
                        final String title = mParams.optString("title");
                        showTitleButton = !TextUtils.isEmpty(title);
                        // Two fixed title values send user statistics (activate.cellphone and
                        // modify.password); the page still opens afterwards.
                        if ("绑定手机号".equals(title)) {
                            Log.i("JsBridge", "绑定手机号");
                            EventUtils.postActivityEvent((IydBaseActivity) webview.getContext(), "user", "activate.cellphone", PrefUtils.get(SPKey.USER_ID, null), null);
                        } else if ("修改密码".equals(title)) {
                            Log.i("JsBridge", "修改密码");
                            EventUtils.postActivityEvent((IydBaseActivity) webview.getContext(), "user", "modify.password", PrefUtils.get(SPKey.USER_ID, null), null);

                        }
                    }
                    // A URL ending in the account-settings path opens the native account screen
                    // (OpenAccountEvent with 1) instead of a web page.
                    if (url.endsWith("/mobile/reader/bs/account/info/setting")) {
                        webview.mEvent.post(new OpenAccountEvent(webview.getActivityClass(), 1));
                        return true;
                    }
                    Log.i("JsBridge9", "url5=" + url);
                    OpenUrlEvent openUrlEvent = new OpenUrlEvent(webview.getActivityClass(), url, ref);
                    openUrlEvent.setShowTitleButton(showTitleButton);
                    // The search button is hidden only when the channel check passes and the URL
                    // contains the bookstore search-result path.
                    if (ChannelUtils.isAnJian(webview.getContext()) && url.contains("mobile/reader/bs/search/bookstore/result?v=2")) {
                        Log.i("KeyBoard", "网页跳搜索，去掉head搜索按钮:" + url);
                        openUrlEvent.setShowSearchButton(false);
                    }
                    Bundle bundle = new Bundle();
                    // Records whether the hosting activity is a login screen, so the event's
                    // receiver can see it.
                    bundle.putBoolean("is_login_screen", ((IydBaseActivity) webview.getContext()).isLoginScreen());
                    openUrlEvent.bundle = bundle;

                    webview.mEvent.post(openUrlEvent);
                    return true;
                } else {
                    // Non-"normal" screenIds get "notfound" and end with false.
                    webview.post(new Runnable() {
                        @Override
                        public void run() {
                            webview.sendCallback(handlerId, "notfound", false);
                        }
                    });
                }
            } else if (apiName.contentEquals("view_to") && mParams != null) {
                String screen = mParams.getString("screen");
                String url;
                // screen is required by getString; ref defaults to "" and extraParam may be null.
                final String ref = mParams.optString("ref", "");
                final JSONObject extraParam = mParams.optJSONObject("extraParam");
                Log.i("JsBridge9", "extraParam44=" + extraParam);
                if (screen.contentEquals("web_bookbrief")) {

                    // With native book info enabled, bookid and bookname are required and the
                    // native screen opens. Otherwise the web page opens and a statistics broadcast
                    // is sent.
                    if (IydLog.useNativeBookInfo()) {
                        webview.mEvent.post(new OpenBookInfoEvent(webview.getActivityClass(), mParams.getString("bookid")));
                        EventUtils.logBookEvent(webview.getActivityClass(), "info", mParams.getString("bookname"), mParams.getString("bookid"), null);
                    } else {
                        url = mParams.optString("url", "");//获取原生API 的URl,然后打开界面

                        // extraParam pairs are appended to the book page URL before it is opened.
                        if (extraParam != null) {
                            url = appendParams(extraParam, url);
                        }
                        Log.i("JsBridge9", "url3=" + url);
                        OpenUrlEvent openUrlEvent = new OpenUrlEvent(webview.getActivityClass(), url, ref);
                        webview.mEvent.post(openUrlEvent);


                        String bookId = mParams.getString("bookid");
                        // Statistics payload: args {"book_id":<id>,"is_recom":0}, with data
                        // {"ref":<ref>} plus any extraParam pairs. It is serialized under the
                        // bundle key aLiYunData and sent as a broadcast with the action string
                        // below.
                        AliyunStatisticsData aliyunEvent = new AliyunStatisticsData();
                        JSONObject bookinfo = new JSONObject();
                        bookinfo.put("book_id", bookId);
                        bookinfo.put("is_recom", 0);

                        aliyunEvent.setArgs(bookinfo.toString());
                        aliyunEvent.setPageName("Page_Choice_button-click");//页面名称
                        aliyunEvent.setEventId("2101");//点击事件
                        aliyunEvent.setEventType("click");//事件类型

                        aliyunEvent.setTarget("com.belderix.yunos.bookInfo");
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("ref", ref);
                        if (extraParam != null) {
                            jsonObject = mergeParams(extraParam, jsonObject);
                        }

                        aliyunEvent.setData(jsonObject.toString());

                        Bundle aliBundle = new Bundle();
                        aliBundle.putString("aLiYunData", JsonUtils.toJson(aliyunEvent));
                        Intent mIntent = new Intent();
                        mIntent.setAction("cn.velvinor.aliyunos.statistics.aliyun.action");
                        Log.i("isActive", "Bundle=aLiYunData=" + aliBundle.getString("aLiYunData"));
                        mIntent.putExtras(aliBundle);
                        webview.getContext().sendBroadcast(mIntent);//发送跟阿里云通讯的信息


                        // The book-info log entry is written after the broadcast and needs
                        // bookname as well as bookid.
                        EventUtils.logBookEvent(webview.getActivityClass(), "info", mParams.getString("bookname"), mParams.getString("bookid"), null);
                    }
                    return true;
                } else if (screen.contentEquals("web_bookcategory")) {

                    final String bookId = mParams.optString("bookid");
                    String bookName = "";
                    final int isFinish = mParams.optInt("is_finish");
                    IydLog.i("BookCityChapter", "web_bookcategory isFinish=" + isFinish);
                    // An empty bookid returns true without posting anything.
                    if (TextUtils.isEmpty(bookId)) {
                        return true;
                    }
                    try {
                        // The book name comes from the JSON saved by set_bookinfo, and only when
                        // its id equals this bookid; otherwise it stays "". A parse failure is
                        // caught here and also leaves "".
                        String bookInfo = PrefUtils.get(SPKey.BOOK_CITY_BOOKINFO, "");
                        if (!TextUtils.isEmpty(bookInfo)) {
                            JSONObject object = new JSONObject(bookInfo);
                            if (bookId.equals(object.optString("id"))) {
                                bookName = object.optString("name");

                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    Bundle bundle = new Bundle();

                    // isFinish is true only when is_finish is exactly 1; absent or other values
                    // give false.
                    if (isFinish == 1) {
                        bundle.putBoolean("isFinish", true);
                    } else {
                        bundle.putBoolean("isFinish", false);
                    }
                    OpenBookCityChapterEvent event = new OpenBookCityChapterEvent(webview.getActivityClass(), bookId, bookName, bundle);
                    IydLog.i("BookCityChapter", "OpenBookCityChapterEvent event=" + event);
                    webview.mEvent.post(event);


                    return true;
                } else if (screen.contentEquals("software_setting")) {
                    int defaultTab = mParams.optInt("default_tab");
                    String from = mParams.optString("from");
                    String position = mParams.optString("position");
                    // default_tab 0, which includes a missing key, opens the account screen and
                    // logs get.info. Other tabs open settings with the JSON payload.
                    if (defaultTab == 0) {
                        webview.mEvent.post(new OpenAccountEvent(
                                webview.getActivityClass(), 1));
                        Log.i("JsBridge", "跳个人信息界面");
                        EventUtils.postActivityEvent((IydBaseActivity) webview.getContext(), "user", "get.info", PrefUtils.get(SPKey.USER_ID, null), null);
                    } else {
                        JSONObject settingInfo = new JSONObject();
                        settingInfo.put("defaultTab", defaultTab);
                        settingInfo.put("from", from);
                        settingInfo.put("position", position);
                        settingInfo.put("ref", ref);
                        if (extraParam != null) {
                            settingInfo = mergeParams(extraParam, settingInfo);
                        }
                        // sd is written after the merge, so extraParam can replace defaultTab,
                        // from, position or ref but not sd.
                        settingInfo.put("sd", false);
                        webview.mEvent.post(new OpenSettingEvent(webview.getActivityClass(), settingInfo.toString()));
                        return true;
                    }
                    return true;
                } else if (screen.contentEquals("save_data_setting")) {
                    int defaultTab = mParams.optInt("default_tab");
                    String from = mParams.optString("from");
                    String position = mParams.optString("position");

                    JSONObject settingInfo = new JSONObject();
                    settingInfo.put("defaultTab", defaultTab);
                    settingInfo.put("from", from);
                    settingInfo.put("position", position);
                    settingInfo.put("ref", ref);
                    if (extraParam != null) {
                        settingInfo = mergeParams(extraParam, settingInfo);
                    }
                    // Same payload as software_setting but with sd true and no special case for
                    // tab 0.
                    settingInfo.put("sd", true);
                    webview.mEvent.post(new OpenSettingEvent(webview.getActivityClass(), settingInfo.toString()));
                    return true;
                } else if (screen.contentEquals("push_setting") && !IydLog.getChannel().equals("ClosePush")) {
                    webview.mEvent.post(new OpenPushSettingEvent(webview.getActivityClass()));
                    return false;
                } else if (screen.contentEquals("my_note")) {
                    webview.mEvent.post(new OpenNoteEvent(webview.getActivityClass()));
                    return false;
                } else if (screen.contentEquals("entry_vouchers")) {
                    webview.mEvent.post(new OpenVouchersEvent(webview.getActivityClass()));
                    return true;
                } else if (screen.contentEquals("entry_recharge_by_vouchers")) {
                    // Coupon fields are read straight from params by parseCoupon.
                    CouponInfo coupon = parseCoupon(mParams);
                    webview.mEvent.post(new RechargeByVouchersEvent(coupon, webview.getActivityClass(), ref));
                    return true;
                } else if (screen.contentEquals("popup_window_webview")) {
                    //弹出框WebView
                    webview.post(new Runnable() {
                        @Override
                        public void run() {
                            String url = mParams.optString("url");
                            String postData = mParams.optString("postData");
                            if (extraParam != null) {
                                url = appendParams(extraParam, url);
                            }
                            Log.i("JsBridge9", "url6=" + url);
                            // The popup receives the target URL with extraParam appended, the
                            // current page URL, the raw postData string and ref.
                            OpenPopWebviewEvent event = new OpenPopWebviewEvent(webview.getActivityClass(), url, webview.getUrl(), postData, ref);
                            webview.mEvent.post(event);
                        }
                    });

                    return true;

                } else if ("share_screen".equals(screen)) {
                    //栏目分享
                    String msg = "";
                    String icon = "";
                    String subject = "";
                    String id = "";
                    String spreadUrl = "";
                    String actionId = "";
                    String title = "";
                    String summary = "";
                    String extendWords = "";


                    IydLog.i("ShareLog1", "screenTo=" + screen);//截取API传下来的screen参数
                    msg = mParams.optString("msg");//截取编写的推荐语
                    IydLog.i("ShareLog2", msg);

                    icon = mParams.optString("icon");//截取分享图标
                    IydLog.i("ShareLog3", icon);


                    subject = mParams.optString("subject");//截取内容类型
                    IydLog.i("ShareLog4", subject);


                    id = mParams.optString("id");//截取id号
                    IydLog.i("ShareLog5", id);


                    spreadUrl = mParams.optString("spread_url");//截取url地址
                    IydLog.i("ShareLog6", spreadUrl);


                    actionId = mParams.optString("action_id");//截取栏目分享
                    IydLog.i("ShareLog7", actionId);

                    title = mParams.optString("title");//截取分享大标题
                    summary = mParams.optString("summary");
                    IydLog.d("ShareSummary", "summary==" + summary);

                    IydLog.d("ShareLog8", title);

                    extendWords = mParams.optString("extendWords", "");
                    IydLog.d("ShareLog9", extendWords);

                    // An empty title falls back to the app_name string resource.
                    if (TextUtils.isEmpty(title)) {
                        title = webview.getContext().getString(R.string.app_name);
                    }

                    String statistics_action = mParams.optString("statistics_action");//截取统计动作


                    ShareContent shareContent = new ShareContent();
                    shareContent.setId(id);//截取id号
                    shareContent.setSubject(subject);//截取内容类型
                    shareContent.setActionId(actionId);//截取栏目类型
                    shareContent.setStatisticsAction(statistics_action);
                    shareContent.setImageResId(R.drawable.default_image_small);

                    // An empty msg falls back to summary.
                    if (TextUtils.isEmpty(msg)) {
                        msg = summary;
                    }
                    // Text for the QQ friend share. Example: title "T", msg "M" give "T\nM". One
                    // fixed raw title value makes it just msg; that check reads the raw param, not
                    // the defaulted title.
                    String msgOpen = title + "\n" + msg;
                    if (mParams.optString("title").equals("书香阁")) {
                        msgOpen = msg;
                    }

                    String webPageMsg = msg;
                    String webPageTitle = title;
                    // For subject "book" the site message becomes "#T#M" followed by a fixed
                    // suffix, and its title is set to "".
                    if (subject != null && subject.equals("book")) {
                        webPageMsg = "#" + title + "#" + msg + "@书香阁";
                        webPageTitle = "";
                    }

                    QQShareData qqShareData = new QQShareData(icon, msg, spreadUrl, msgOpen);//QQ好友分享
                    QzoneShareData qzoneShareData = new QzoneShareData(icon, msg, spreadUrl, title);//QQ空间分享
                    try {

                        // The extended share uses a fixed path and fixed texts; only spreadUrl
                        // varies per call.
                        ExtendedShareData extendedShareData = new ExtendedShareData("/pages/newIndex/newIndex?channelId=fenxiang&version=893000029", "", "你看书我买单，小说免费看！", spreadUrl, "你看书我买单，小说免费看！");//扩展分享，（微信小程序）
                        // extendWords, "" by default, is appended to the site message only.
                        ShareWebPage shareWebPage = new ShareWebPage(icon, (webPageMsg + extendWords), spreadUrl, webPageTitle, "");//站内信息分享
                        WeChatShareData weChatShareData = new WeChatShareData(icon, msg, spreadUrl, title);//微信分享
                        SinaShareData sinaShareData = new SinaShareData(icon, msg, spreadUrl, title);//新浪微博分享

                        // Six share targets are added in this order before the ShowShareEvent is
                        // posted. Any exception while building them returns false and posts
                        // nothing.
                        shareContent.add(shareWebPage);
                        shareContent.add(qzoneShareData);
                        shareContent.add(extendedShareData);
                        shareContent.add(qqShareData);
                        shareContent.add(sinaShareData);
                        shareContent.add(weChatShareData);
                        ShowShareEvent showShareEvent = new ShowShareEvent(webview.getActivityClass(), shareContent);
                        webview.mEvent.post(showShareEvent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return false;
                    }

                    return true;
                } else if ("write_comment".equals(screen)) {
                    Log.e("CommentLog", "CustomJsCall:write_comment");
                    String msg = "";
                    String icon = "";
                    String subject = "";
                    String id = "";
                    String spreadUrl = "";
                    String bookName = "";
                    JSONArray refreshIds = null;
                    String title = "";
                    String[] ids = null;

                    msg = mParams.optString("msg");
                    icon = mParams.optString("icon");
                    subject = mParams.optString("subject");
                    id = mParams.optString("id");
                    spreadUrl = mParams.optString("spread_url");
                    bookName = mParams.optString("book_name");
                    refreshIds = mParams.optJSONArray("refresh_urls");
                    title = mParams.optString("title");
                    // refresh_urls must hold objects with a url key. Example:
                    // [{"url":"a"},{"url":"b"}] gives ids ["a","b"]. An absent or empty array
                    // gives an empty array; a non-object element throws and the method returns
                    // false.
                    if (refreshIds != null && refreshIds.length() != 0) {
                        ids = new String[refreshIds.length()];
                        for (int i = 0; i < refreshIds.length(); i++) {
                            JSONObject obj = (JSONObject) refreshIds.get(i);
                            ids[i] = obj.getString("url");
                        }
                    } else {
                        ids = new String[0];
                    }
                    CommentShareInfo shareInfo = new CommentShareInfo();
                    // Book comments always request a refresh and use the comment type
                    // "bookComment".
                    shareInfo.setNeedRefresh(true);
                    shareInfo.setIcon(icon);
                    shareInfo.setId(id);
                    shareInfo.setSpreadUrl(spreadUrl);
                    shareInfo.setBookName(bookName);
                    shareInfo.setTitle(title);
                    shareInfo.setSubject(subject);
                    shareInfo.setRefreshUrls(ids);
                    shareInfo.setMsg(msg);
                    shareInfo.setCommentType("bookComment");
                    ShareEvent shareevent = new ShareEvent(webview.getActivityClass(), shareInfo);
                    webview.mEvent.post(shareevent);

                    return true;
                } else if ("chapter_write_comment".equals(screen)) {
                    Log.e("JsBridge", "CustomJsCall:chapter_write_comment");
                    String msg = "";
                    String icon = "";
                    String subject = "";
                    String id = "";
                    String spreadUrl = "";
                    String bookName = "";
                    JSONArray refreshIds = null;
                    String chapterId = "";
                    String title = "";
                    String[] ids = null;

                    msg = mParams.optString("msg");
                    icon = mParams.optString("icon");
                    subject = mParams.optString("subject");
                    id = mParams.optString("id");
                    spreadUrl = mParams.optString("spread_url");
                    bookName = mParams.optString("book_name");
                    // Same as write_comment plus chapter_id. The ShareEvent also receives
                    // "chapterComment" as a third argument.
                    chapterId = mParams.optString("chapter_id");
                    refreshIds = mParams.optJSONArray("refresh_urls");
                    title = mParams.optString("title");
                    if (refreshIds != null && refreshIds.length() != 0) {
                        ids = new String[refreshIds.length()];
                        for (int i = 0; i < refreshIds.length(); i++) {
                            JSONObject obj = (JSONObject) refreshIds.get(i);
                            ids[i] = obj.getString("url");
                        }
                    } else {
                        ids = new String[0];
                    }

                    CommentShareInfo shareInfo = new CommentShareInfo();
                    shareInfo.setNeedRefresh(true);
                    shareInfo.setIcon(icon);
                    shareInfo.setId(id);
                    shareInfo.setSpreadUrl(spreadUrl);
                    shareInfo.setBookName(bookName);
                    shareInfo.setChapterId(chapterId);
                    shareInfo.setTitle(title);
                    shareInfo.setSubject(subject);
                    shareInfo.setRefreshUrls(ids);
                    shareInfo.setMsg(msg);
                    shareInfo.setCommentType("chapterComment");
                    ShareEvent shareevent = new ShareEvent(webview.getActivityClass(), shareInfo, "chapterComment");
                    webview.mEvent.post(shareevent);

                    return true;
                } else if ("custom_write_comment".equals(screen)) {
                    Log.e("CommentLog", "CustomJsCall:custom_write_comment");
                    String msg = "";
                    String icon = "";
                    String subject = "";
                    String id = "";
                    String spreadUrl = "";
                    String successAction = "";
                    String title = "";
                    String jumpUrl = "";
                    String commentUrl = "";
                    boolean isNeed;
                    msg = mParams.optString("msg");
                    icon = mParams.optString("icon");
                    subject = mParams.optString("subject");
                    id = mParams.optString("id");
                    spreadUrl = mParams.optString("spread_url");
                    successAction = mParams.optString("comment_success_action");
                    title = mParams.optString("title");
                    commentUrl = mParams.optString("comment_url");
                    jumpUrl = mParams.optString("jump_url");
                    // is_need_common_parameter defaults to true when absent.
                    isNeed = mParams.optBoolean("is_need_common_parameter", true);
                    // An empty title falls back to app_name, as in share_screen.
                    if (TextUtils.isEmpty(title)) {
                        title = webview.getContext().getString(R.string.app_name);
                    }
                    CustomShareInfo customShare = new CustomShareInfo();
                    customShare.setIcon(icon);
                    customShare.setId(id);
                    customShare.setSpreadUrl(spreadUrl);
                    customShare.setTitle(title);
                    customShare.setSubject(subject);
                    customShare.setMsg(msg);
                    customShare.setSuccessAction(successAction);
                    customShare.setCommentUrl(commentUrl);
                    customShare.setJumpUrl(jumpUrl);
                    customShare.setNeedCommonParameter(isNeed);
                    ShareEvent shareevent = new ShareEvent(webview.getActivityClass(), customShare);
                    webview.mEvent.post(shareevent);

                    return true;
                } else if (screen.contentEquals("quick_login")) {
                    Class activityClass = webview.getActivityClass();
                    // Opens quick login and logs a user login statistic with the stored user id,
                    // or null.
                    QuickLoginEvent event = new QuickLoginEvent(activityClass);
                    webview.mEvent.post(event);
                    EventUtils.postActivityEvent((IydBaseActivity) webview.getContext(), "user", "login", PrefUtils.get(SPKey.USER_ID, null), null);
                    return true;
                } else if (screen.contentEquals("live_online")) {
                    // API levels 15 and 16 get an "unsupported" Toast. Both paths return true, and
                    // no other action is taken.
                    if (Build.VERSION.SDK_INT != 15 && Build.VERSION.SDK_INT != 16) {
                    } else {
                        ToastUtils.show((Application) webview.getContext().getApplicationContext(), "本机系统版本暂不支持该功能");
                        return true;
                    }

                    return true;
                } else if (screen.contentEquals("login_open")) {
                    JSONObject jumpInfo = mParams.optJSONObject("jumpInfo");
                    // Without jumpInfo nothing happens. Its ref is required by getString, while
                    // jumpUrl defaults to "".
                    if (jumpInfo == null)
                        return true;
                    String jumpUrl = jumpInfo.optString("jumpUrl");
                    String jumpRef = jumpInfo.getString("ref");
                    // A logged-in user opens jumpUrl directly. Otherwise quick login is started
                    // with jumpUrl attached.
                    if (PrefUtils.get(SPKey.IS_LOGIN_USER, false)) {
                        OpenUrlEvent event = new OpenUrlEvent(webview.getActivityClass(), jumpUrl, jumpRef);
                        webview.mEvent.post(event);
                    } else {
                        QuickLoginEvent event = new QuickLoginEvent(webview.getActivityClass());
                        event.jumpUrl = jumpUrl;
                        webview.mEvent.post(event);
                        EventUtils.postActivityEvent((IydBaseActivity) webview.getContext(), "user", "login", PrefUtils.get(SPKey.USER_ID, null), null);

                    }
                    return true;
                } else if ("entry_knowledge".equals(screen)) {
                    ShowSoftwareEvent showSoftwareEvent = new ShowSoftwareEvent(webview.getActivityClass());
                    webview.mEvent.post(showSoftwareEvent);
                    return true;
                } else if ("show_advideo".equals(screen)) {
                    //推荐视频
                    webview.isAdVideoShowing = true;
                    // isAdVideoShowing is set before the event is posted. The video size is
                    // square, 60dp converted to pixels for both width and height.
                    int advideoWidth = ScreenUtils.dpToPx(webview.getContext(), 60.0f);

                    webview.mEvent.post(new ShowAdVideoEvent(2, advideoWidth, advideoWidth));
                    return false;

                } else if ("entry_amuse".equals(screen)) {

                    // The amuse screen opens only when isLocalImportBlocked returns true;
                    // otherwise a Toast is shown. Both paths return false.
                    if (ChannelUtils.isLocalImportBlocked(webview.getContext())) {
                        String tabCount = mParams.optString("tab_count");
                        int idx = -1;
                        if (tabCount != null && tabCount.trim().length() > 0) {
                            idx = Integer.parseInt(tabCount);
                        }
                        webview.mEvent.post(new OpenAmuseEvent(webview.getActivityClass()));
                    } else {
                        Toast.makeText(webview.getContext(), "暂不支持该功能", Toast.LENGTH_SHORT).show();
                    }
                    return false;

                } else if (screen.contentEquals("clipboard_copy")) {
                    String copyString = mParams.optString("copyText");
                    // From HONEYCOMB on, the content clipboard API is used with the label "SXG";
                    // older releases use the text clipboard.
                    if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) webview.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("SXG", copyString);
                        clipboard.setPrimaryClip(clip);
                    } else {
                        android.text.ClipboardManager clipboard = (android.text.ClipboardManager) webview.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                        clipboard.setText(copyString);
                    }
                    try {
                        Intent LaunchIntent;
                        // Installed packages are scanned for one fixed package name. The first
                        // match launches its launcher activity and returns true.
                        PackageManager pManager = webview.getContext().getPackageManager();
                        List<PackageInfo> packinfos = pManager.getInstalledPackages(0);
                        if (packinfos != null) {
                            for (int i = 0; i < packinfos.size(); i++) {
                                if (packinfos.get(i).packageName.equals("com.tencent.mm")) {
                                    ComponentName cn = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                                    LaunchIntent = new Intent();
                                    LaunchIntent.setAction(Intent.ACTION_MAIN);
                                    LaunchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                                    // FLAG_ACTIVITY_NEW_TASK starts the other app in its own task.
                                    LaunchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    LaunchIntent.setComponent(cn);
                                    webview.getContext().startActivity(LaunchIntent);
                                    return true;
                                }
                            }
                            // When the package is not found, an install prompt Toast is shown.
                            // That case and any exception, which is only logged, return false.
                            ToastUtils.show((Application) webview.getContext().getApplicationContext(), webview.getContext().getString(R.string.str_install_weixin));
                        }
                    } catch (Exception e) {
                        IydLog.e("--Exception", e.toString());
                    }

                    return false;

                } else if (screen.contentEquals("create_book_list")) {
                    // The book-list creation event is tagged "booklistground".
                    CreateBookListEvent event = new CreateBookListEvent(webview.getActivityClass(), "booklistground");
                    webview.mEvent.post(event);
                    return false;

                } else if (screen.contentEquals("add_book_list")) {
                    String bookid = mParams.optString("bookId");
                    // The single bookId is wrapped in a one-element array, the form
                    // AddBookListEvent takes.
                    String[] bookIds = {bookid};
                    AddBookListEvent event = new AddBookListEvent((IydBaseActivity) webview.getContext(), bookIds);
                    webview.mEvent.post(event);
                    return false;
                } else if (screen.contentEquals("get_books_list")) {
                    // A bookListId that is missing or not numeric throws here, and the method
                    // returns false.
                    int bookListId = Integer.valueOf(mParams.optString("bookListId"));
                    String isMyBookList = mParams.optString("isMyBookList");
                    GetBookListEvent getBooks = new GetBookListEvent(webview.getActivityClass(), bookListId, isMyBookList);
                    webview.mEvent.post(getBooks);
                    return false;

                } else if (screen.contentEquals("userinfo_append")) {
                    webview.mEvent.post(new OpenAccountEvent(webview.getActivityClass(), 2));
                    return false;

                } else if (screen.contentEquals("save_picture")) //保存图片
                {
                    // The image URL and context are handed to SavePictureEvent, and the branch
                    // returns false.
                    String imageUrl = mParams.optString("imgUrl");
                    Context context = webview.getContext();
                    SavePictureEvent event = new SavePictureEvent(imageUrl, context);
                    webview.mEvent.post(event);

                    return false;
                } else if ("chapter_screen".equals(screen)) //去章评
                {


                    String aBookId = mParams.optString("bookId");
                    String bookTitle = mParams.optString("bookName");


                    return false;
                } else {
                    // Unknown view_to screens get "notfound" and end with false.
                    webview.post(new Runnable() {
                        @Override
                        public void run() {
                            webview.sendCallback(handlerId, "notfound", false);
                        }
                    });
                }
            } else if ("link_to".equals(apiName)) {
                // ref defaults to "" and extraParam may be null. The link itself is read later
                // inside the runnable.
                final String ref = mParams.optString("ref", "");

                final JSONObject extraParam = mParams.optJSONObject("extraParam");
                Log.i("JsBridge9", "rec_by1extraParam=" + extraParam);
                webview.post(new Runnable() {
                    @Override
                    public void run() {
                        String href = mParams.optString("href");
                        // clean_history defaults to false.
                        boolean cleanHistory = mParams.optBoolean("clean_history", false);
                        if (!TextUtils.isEmpty(href)) {
                            // javascript: links are loaded as they are, without ref or common
                            // parameters.
                            if (href.startsWith("javascript:")) {
                                webview.loadUrl(href);
                            } else {
                                // Parameters are added in a fixed order: ref, then extraParam
                                // pairs, then the common parameters from WebUrlHelper. The page is
                                // loaded afterwards.
                                href = CommonParams.appendParam(href, ref, "ref");
                                if (extraParam != null) {
                                    href = appendParams(extraParam, href);
                                }
                                Log.i("JsBridge9", "href1=" + href);
                                href = WebUrlHelper.addCommonParams(href, webview.getContext().getApplicationContext());
                                webview.loadUrl(href);
                                // History is cleared one second after the load is issued, not at
                                // once. The clear therefore acts on the history as it stands once
                                // the new navigation has started.
                                webview.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            if (cleanHistory) {
                                                webview.clearHistory();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }, 1000);
                            }
                        }
                    }
                });
                return true;
            } else if ("load_finish".equals(apiName)) {
                // onLoadFinished runs on the UI thread, and this call returns false.
                webview.post(new Runnable() {
                    @Override
                    public void run() {
                        webview.onLoadFinished();
                    }
                });
                return false;
            } else {
                // Unknown apiName values get "notfound" and return false.
                webview.post(new Runnable() {
                    @Override
                    public void run() {
                        webview.sendCallback(handlerId, "notfound", false);
                    }
                });
                return false;
            }
        } catch (Exception e) {
            // Catches any exception from the synchronous parsing and dispatch above, including
            // missing required keys, and reports false.
            e.printStackTrace();
            return false;
        }
        // Reached by branches that post a reply without returning: pre-download info,
        // chapter_read, batch_buying and unknown function or screen names.
        return false;
    }

    /**
     * Copies each extraParam pair into mObject and returns the same mutated object. Values are
     * read with getString, so numbers become strings, and existing keys are replaced. Example:
     * {"rec_by":5} into {"ref":"a"} gives {"ref":"a","rec_by":"5"}. A JSONException stops the
     * loop, and pairs copied so far remain.
     */
    private JSONObject mergeParams(JSONObject extraParam, JSONObject mObject) {
        try {
            Iterator<String> keys = extraParam.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String param = extraParam.getString(key);
                Log.i("JsBridge9", "key= " + key + " value= " + param);
                mObject.putOpt(key, param);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mObject;
    }


    private String appendParams(JSONObject extraParam, String href) {
        try {
            Iterator<String> keys = extraParam.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String param = extraParam.getString(key);
                Log.i("JsBridge9", "key= " + key + " value= " + param);
                // Each pair is appended with CommonParams.appendParam(href, value, key), the same
                // order used when ref is added in link_to. Pairs are added in extraParam's key
                // iteration order.
                href = CommonParams.appendParam(href, param, key);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return href;
    }

    /**
     * 让指定的Webview刷新页面
     */
    private void reloadSpecifiedWebviews(JSONArray jsonArray, IydWebView webview) {
        // A null array does nothing.
        if (jsonArray == null) {
            return;
        }

        try {
            // Each element must be an object with a url key and produces one ReloadWebviewEvent. A
            // failing element stops the loop, and events already posted stay posted.
            for (int i = 0; i < jsonArray.length(); i++) {
                String url = ((JSONObject) jsonArray.get(i)).getString("url");
                ReloadWebviewEvent event = new ReloadWebviewEvent(url);
                webview.mEvent.post(event);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the page's coupon JSON onto CouponInfo. summary goes to remark; the other keys are read
     * under the names they carry. Missing strings become "", and missing numbers become 0.
     */
    public CouponInfo parseCoupon(JSONObject data) {
        CouponInfo couponInfo = new CouponInfo();
        couponInfo.couponId = data.optString("coupon_id");
        couponInfo.userId = data.optString("user_id");
        couponInfo.name = data.optString("name");
        couponInfo.status = data.optInt("status");
        couponInfo.remark = data.optString("summary");
        couponInfo.giveUserTime = data.optString("give_user_time");
        couponInfo.expiredTime = data.optString("copon_expired_time");
        couponInfo.useTime = data.optString("user_use_time");
        couponInfo.couponType = data.optString("coupon_type");
        // Each use_range element contributes type_name and type_name_alias as one UseRange, in
        // array order.
        JSONArray array = data.optJSONArray("use_range");
        couponInfo.useRanges = new ArrayList<>();
        for (int i = 0; i < array.length(); ++i) {
            JSONObject object = array.optJSONObject(i);
            UseRange useRange = new UseRange();
            useRange.typeName = object.optString("type_name");
            useRange.typeNameAlias = object.optString("type_name_alias");
            couponInfo.useRanges.add(useRange);
        }

        // Discount and condition fields come from the nested coupon_info object. When it or either
        // inner object is missing, those fields keep their defaults.
        JSONObject couponInfo2 = data.optJSONObject("coupon_info");
        JSONObject discountInfo = null;
        JSONObject codition = null;
        if (couponInfo2 != null) {
            discountInfo = couponInfo2.optJSONObject("discount_info");
            codition = couponInfo2.optJSONObject("codition_info");
        }

        if (discountInfo != null) {
            couponInfo.discountPrice = discountInfo.optString("discount_price");
            couponInfo.discountDisc = discountInfo.optString("discount_disc");
        }

        if (codition != null) {
            couponInfo.priceCondition = codition.optString("price_codition");
            couponInfo.timeCondition = codition.optString("time_codition");
        }

        // now_time is read as a long and defaults to 0.
        couponInfo.giveSource = data.optString("coupon_give_scoure");
        couponInfo.nowTime = data.optLong("now_time");
        return couponInfo;
    }

    /**
     * No synchronous results are provided; every URL gets null.
     */
    @Override
    public String getSyncResult(String url) {
        return null;
    }

    /**
     * An empty bookId or url leaves the earlier prereaderInfo in place. Otherwise a new
     * PrereaderInfo replaces it and is saved as JSON under PREDOWNLOAD_INFO, so chapter_read can
     * match it later.
     */
    @Override
    public void setPrereaderInfo(String bookId, String url, String bookName, String auth, String imgUrl, String typeName, String desc, String startReading, String keyword) {
        if (TextUtils.isEmpty(bookId) || TextUtils.isEmpty(url)) {
            return;
        }
        prereaderInfo = new PrereaderInfo();
        prereaderInfo.bookId = bookId;
        prereaderInfo.url = url;
        prereaderInfo.bookName = bookName;
        prereaderInfo.bookAuthor = auth;
        prereaderInfo.previewUrl = imgUrl;
        prereaderInfo.summary = desc;
        prereaderInfo.incipit = startReading;
        PrefUtils.put(SPKey.PREDOWNLOAD_INFO, PrereaderJson.toJson(prereaderInfo));
    }


    /**
     * Answers a page query by loading a javascript: URL. Empty type or jsFunc does nothing, and
     * unknown types are ignored. Example: type "chapterNum" with a stored count of 12 loads
     * javascript:cb(12); the count defaults to 0.
     */
    private void setViewStatus(String type, String jsFunc, IydWebView webview) {
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(jsFunc)) {
            return;
        }
        switch (type) {
            case "chapterNum":
                webview.loadUrl("javascript:" + jsFunc + "(" + PrefUtils.get(SPKey.READ_CHAPTER_COUNT, 0L) + ")");
                break;
            // readTime passes ReadTimeUtils.getReadTime() straight into the call, in the same form
            // as chapterNum.
            case "readTime":
                webview.loadUrl("javascript:" + jsFunc + "(" + ReadTimeUtils.getReadTime() + ")");
                break;
        }
    }
}
