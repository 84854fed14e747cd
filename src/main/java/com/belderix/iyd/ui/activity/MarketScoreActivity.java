/*
 * Asks the user to rate the app in an app market and records the outcome in preferences. The rate
 * button clears IS_MARKET_SCORE, zeroes both check timestamps and opens the market listing for
 * this package. It also sets waitingForMarketReturn, so the next onResume opens the score web page
 * and closes this screen. The back and close buttons instead set IS_MARKET_SCORE, store the
 * current time and zero the two-minute counter before finishing. The hardware back key is
 * consumed, so only these buttons leave the screen.
 */
package com.belderix.iyd.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.garlanor.reader.mamabidu.R;
import com.belderix.iydcore.webview.CustomWebviewActivity;
import com.belderix.iydtools.PrefUtils;
import com.belderix.iydtools.SPKey;
import com.belderix.iydtools.ToastUtils;
import com.belderix.iydtools.app.IydBaseActivity;
import com.belderix.iydtools.net.NetConfig;
import com.belderix.iydtools.utils.EventUtils;
import com.belderix.iydtools.utils.IydLog;

public class MarketScoreActivity extends IydBaseActivity {
    private ImageView closeButton;
    private ImageView appButton;
    private ImageView backButton;

    /**
     * Set just before the market launch and cleared in onResume, so the web page opens only on the
     * return from that launch and not on the first resume after onCreate.
     */
    private boolean waitingForMarketReturn = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IydLog.e("lff001122", "MarketScoreActivity onCreate11111");
        setContentView(R.layout.market_score_layout);
        initView();
        setupClickListeners();
    }

    private void initView() {
        appButton = (ImageView) findViewById(R.id.score_app);
        backButton = (ImageView) findViewById(R.id.score_back);
        closeButton = (ImageView) findViewById(R.id.score_title_close);
        // These tags are what trackActivityClick logs for each button through getItemTag.
        putItemTag(R.id.score_back, "market_finish");
        putItemTag(R.id.score_title_close, "market_close");
        putItemTag(R.id.score_app, "market_app_enter");
    }

    private void setupClickListeners() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventUtils.trackActivityClick(MarketScoreActivity.this, getItemTag(v.getId()));
                if (v.getId() == R.id.score_app) {
                    // The flag goes up before startActivity, because this activity pauses as the
                    // market comes up and onResume checks the flag when the user returns.
                    waitingForMarketReturn = true;
                    IydLog.e("lff0011223", "MarketScoreActivity try111:"+waitingForMarketReturn);
                    try {
                        PrefUtils.putBoolean(SPKey.IS_MARKET_SCORE, false);
                        PrefUtils.putLong(SPKey.MARKET_SCORE_CHECK_TIME, (long) 0);
                        PrefUtils.putLong(SPKey.MARKET_SCORE_CHECK_TWO_MINUTES, (long) 0);
                        // The market: scheme is handled by installed store apps; when none is
                        // present, startActivity throws and the catch branch runs.
                        Uri uri = Uri.parse("market://details?id=" + getPackageName());
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        IydLog.e("lff001122", "MarketScoreActivity try111:");
                    } catch (Exception e) {
                        // On failure, the prefs get the same values the back and close buttons
                        // write. The flag is lowered so the resume after finish() does not open
                        // the web page.
                        PrefUtils.putBoolean(SPKey.IS_MARKET_SCORE, true);
                        PrefUtils.putLong(SPKey.MARKET_SCORE_CHECK_TIME, System.currentTimeMillis());
                        PrefUtils.putLong(SPKey.MARKET_SCORE_CHECK_TWO_MINUTES, (long) 0);
                        waitingForMarketReturn = false;
                        IydLog.e("lff001122", "MarketScoreActivity catch:"+e);
                        ToastUtils.show(mApp, "暂无可用的应用市场");
                        finish();
                        e.printStackTrace();
                    }
                    // Runs after either branch, whether the market opened or not.
                    IydLog.e("lff001122", "MarketScoreActivity update_app" + " 44445565");
                } else if (v.getId() == R.id.score_back) {
                    IydLog.e("lff001122", "MarketScoreActivity update_back:");
                    PrefUtils.putBoolean(SPKey.IS_MARKET_SCORE, true);
                    PrefUtils.putLong(SPKey.MARKET_SCORE_CHECK_TIME, System.currentTimeMillis());
                    PrefUtils.putLong(SPKey.MARKET_SCORE_CHECK_TWO_MINUTES, (long) 0);
                    finish();
                } else if (v.getId() == R.id.score_title_close) {
                    IydLog.e("lff001122", "MarketScoreActivity update_title_close:");
                    PrefUtils.putBoolean(SPKey.IS_MARKET_SCORE, true);
                    PrefUtils.putLong(SPKey.MARKET_SCORE_CHECK_TIME, System.currentTimeMillis());
                    PrefUtils.putLong(SPKey.MARKET_SCORE_CHECK_TWO_MINUTES, (long) 0);
                    finish();
                }
            }
        };
        closeButton.setOnClickListener(listener);
        appButton.setOnClickListener(listener);
        backButton.setOnClickListener(listener);
    }

    @Override
    public void onResume() {
        super.onResume();
        IydLog.e("lff001122", "MarketScoreActivity onResume333:" + waitingForMarketReturn);
        // The flag is cleared first so a later resume cannot open the page a second time.
        if (waitingForMarketReturn) {
            waitingForMarketReturn = false;
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("url", NetConfig.MARKET_SCORE_URL);
            // "ref" passes this activity's class name on to the web page screen.
            bundle.putString("ref", MarketScoreActivity.class.getName());
            intent.putExtras(bundle);
            intent.setClass(this, CustomWebviewActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so it neither finishes the activity nor reaches
        // the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
