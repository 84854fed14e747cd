package cn.velvinor.comment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belderix.iydcore.webview.WebUrlHelper;
import com.belderix.iydtools.ToastUtils;
import com.belderix.iydtools.app.IydBaseActivity;
import com.garlanor.reader.mamabidu.R;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

/**
 * A page's comment screen: the comment written is sent to the page's comment_url (with the
 * common parameters when is_need_common_parameter), then the screen closes.
 */
public class CommentActivity extends IydBaseActivity {

    private EditText input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comment_layout);
        ((TextView) findViewById(R.id.comment_title)).setText(getIntent().getStringExtra("title"));
        input = (EditText) findViewById(R.id.comment_input);
        findViewById(R.id.comment_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input sends nothing and shows no message.
                if (!TextUtils.isEmpty(input.getText())) {
                    send(input.getText().toString());
                }
            }
        });
    }

    /**
     * Common parameters are added only when the intent asks for them. Without a comment_url extra,
     * the url is null.
     */
    protected String getCommentUrl() {
        String url = getIntent().getStringExtra("comment_url");
        return getIntent().getBooleanExtra("is_need_common_parameter", false) ? WebUrlHelper.addCommonParams(url, this) : url;
    }

    private void send(String content) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", getIntent().getStringExtra("id"));
        // chapterId is sent only when the intent carries one, so a whole-book comment posts just
        // id and content.
        if (getIntent().getStringExtra("chapterId") != null) {
            params.put("chapterId", getIntent().getStringExtra("chapterId"));
        }
        params.put("content", content);
        // The request is tagged with this screen's class and "comment".
        mApp.getHttpClient().post(getCommentUrl(), getClass(), "comment", params, new com.belderix.iydtools.net.NetCallback() {
            @Override
            public void onSuccess(int statusCode, Response response, String body) {
                ToastUtils.show(getApplication(), getString(R.string.str_comment_done));
                // The screen closes only on success. On failure it stays open with the text kept,
                // so the user can send again.
                finish();
            }

            @Override
            public void onFailure(int statusCode, String message, Throwable throwable) {
                ToastUtils.show(getApplication(), getString(R.string.str_share_comment_fail_tip));
            }
        });
    }
}
