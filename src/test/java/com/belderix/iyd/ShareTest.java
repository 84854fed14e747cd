package com.belderix.iyd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.belderix.iyd.ui.activity.VenusActivity;
import com.belderix.iydtools.share.sharemgr.ShareListener;
import com.belderix.iydtools.share.sharemgr.ShareManager;
import com.belderix.iydtools.share.sharemgr.ShareSinaWBActivity;
import com.garlanor.reader.mamabidu.wxapi.WXEntryActivity;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    private final AppHost host = new AppHost();
    private final List<String> results = new ArrayList<String>();
    /**
     * Each result is kept as "code message", so the assertions compare the list's toString, e.g.
     * "[0 分享成功]" for one code-0 result.
     */
    private final ShareListener listener = new ShareListener() {
        @Override
        public void onResult(int code, String message) {
            results.add(code + " " + message);
        }
    };

    /**
     * The share calls take an Activity to start their screens from, so each test first launches
     * VenusActivity through the host.
     */
    private Activity screen() {
        return host.start(new Intent(host.app(), VenusActivity.class));
    }

    @Test
    public void weiboShareGoesThroughShareScreenAndReportsWeiboAnswer() throws Exception {
        Activity screen = screen();
        new ShareManager(screen).shareWebpageToSina(screen, 1, "书名", "简介", "http://book.example/1", null, listener);

        // The manager does not reach Weibo directly: it starts ShareSinaWBActivity, and
        // Robolectric only records that start. The test builds the screen itself from the captured
        // intent.
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(ShareSinaWBActivity.class.getName(), open.getComponent().getClassName());
        ActivityController<ShareSinaWBActivity> controller = Robolectric.buildActivity(ShareSinaWBActivity.class, open).setup();
        // The Weibo intent is started from the share screen after setup. It may come later on the
        // looper, so it is polled for rather than read once.
        Intent toWeibo = awaitStarted(WeiboShareSDK.ACTION_WEIBO_SHARE);
        assertEquals("简介", toWeibo.getStringExtra("_weibo_message_text"));
        assertEquals("书名", toWeibo.getStringExtra("_weibo_message_title"));
        assertEquals("http://book.example/1", toWeibo.getStringExtra("_weibo_message_url"));

        // Weibo's answer reaches the share screen as a new intent. Error code 0 must give one
        // success result and finish the screen.
        controller.newIntent(new Intent().putExtra("_weibo_resp_errcode", 0));
        assertEquals("[0 分享成功]", results.toString());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void sinaAuthorizationKeepsToken() {
        Activity screen = screen();
        ShareManager manager = new ShareManager(screen);
        manager.authorize(screen, 1, listener);
        ShadowActivity.IntentForResult sso = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals("YOUR_WEIBO_APP_KEY", sso.intent.getStringExtra("appKey"));

        // A RESULT_OK answer on the request code of the sign-in start, with an empty intent, is
        // enough to report success and leave the manager authorized for platform 1.
        manager.onActivityResult(sso.requestCode, Activity.RESULT_OK, new Intent());
        assertEquals("[0 分享成功]", results.toString());
        assertTrue(manager.isAuthorized(screen, 1));
    }

    @Test
    public void qqShareSendsLinkAndReportsQqError() {
        Activity screen = screen();
        ShareManager manager = new ShareManager(screen);
        manager.shareWebpageToQQ(screen, 5, "书名", "简介", "http://book.example/1", "", listener);
        ShadowActivity.IntentForResult qq = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Tencent.REQUEST_QQ_SHARE, qq.requestCode);
        assertEquals("http://book.example/1", qq.intent.getStringExtra("targetUrl"));
        assertEquals("书名", qq.intent.getStringExtra("title"));

        // QQ's error code -6 comes back through onActivityResult and is reported as code 1 with
        // the failure message.
        manager.onActivityResult(qq.requestCode, Activity.RESULT_OK, new Intent().putExtra("key_error_code", -6));
        assertEquals("[1 分享失败]", results.toString());
    }

    /** The intent WeChat opens this package's entry screen with, carrying its answer. */
    static Intent fromWeChat(com.tencent.mm.opensdk.modelbase.BaseResp resp) {
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        // Content, version and package go both into their extras and into the call that fills
        // _mmessage_checksum. Change each only through these variables so the two stay the same.
        String content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        int sdkVersion = 0x27000D41;
        return new Intent(org.robolectric.RuntimeEnvironment.getApplication(), WXEntryActivity.class).putExtras(bundle)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", sdkVersion)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdkVersion, "com.tencent.mm"));
    }

    /**
     * Polls up to 250 rounds of 20 ms, about 5 s of real time, idling the main looper each round
     * so posted work runs. Started intents of other actions are taken off the queue and dropped.
     */
    private Intent awaitStarted(String action) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(host.app()).getNextStartedActivity();
            if (next != null && action.equals(next.getAction())) {
                return next;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("nothing started for " + action);
    }
}
