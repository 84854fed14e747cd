package cn.velvinor.comment;

import com.belderix.iydtools.net.NetConfig;

/** The comment screen of a book or of one of its chapters: the comment goes to the app's server. */
public class BookCommentActivity extends CommentActivity {

    /**
     * Ignores the intent's comment_url and is_need_common_parameter.
     */
    @Override
    protected String getCommentUrl() {
        return NetConfig.COMMENT_URL;
    }
}
