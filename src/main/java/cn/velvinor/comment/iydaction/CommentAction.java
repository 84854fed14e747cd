/*
 * Turns a page's share request into a comment request, and then a comment request into a screen
 * launch, all through the event bus that BaseAction supplies. The ShareEvent handler copies
 * whichever info object the page supplied into a CommentEvent payload and posts it: ShareData for
 * book and chapter comments, CommentData for custom ones. The CommentEvent handler ignores errors,
 * packs the payload into Intent extras, targets BookCommentActivity or CommentActivity, and posts
 * a StartActivityEvent rather than starting the screen itself. A book or chapter payload that
 * reports failure gives a toast instead. The refTag taken from the page's activity class is
 * carried through both steps.
 */
package cn.velvinor.comment.iydaction;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.velvinor.comment.BookCommentActivity;
import cn.velvinor.comment.CommentActivity;

import com.share.comment.res.R;
import com.belderix.iydcore.dao.share.CommentShareInfo;
import com.belderix.iydcore.dao.share.CustomShareInfo;
import com.belderix.iydcore.event.comment.CommentEvent;
import com.belderix.iydcore.event.share.ShareEvent;
import com.belderix.iydtools.ToastUtils;
import com.belderix.iydtools.app.BaseAction;
import com.belderix.iydtools.event.StartActivityEvent;

public class CommentAction extends BaseAction {

	/**
	 * mIydApp is handed to BaseAction. Both mIydApp and mEventBus are inherited, not declared
	 * here. The handlers use mIydApp as the Context for Intent targets, resource strings and
	 * toasts.
	 */
	public CommentAction(Context mIydApp) {
		super(mIydApp);
	}

	/**
	 * A page's comment call (write_comment, chapter_write_comment, custom_write_comment) asks for
	 * the comment screen over the page's screen.
	 */
	public void onEventMainThread(ShareEvent event) {
		// The originating activity's class name travels on the CommentEvent and later on the
		// StartActivityEvent, so the launch request stays tied to the screen that asked for it.
		String refTag = event.activityClass.getName();
		// commentShareInfo wins when both infos are set. When neither is set, nothing is posted
		// and the request is dropped without any message.
		if (event.commentShareInfo != null) {
			CommentShareInfo info = event.commentShareInfo;
			CommentEvent.ShareData book = new CommentEvent.ShareData();
			book.tag = 1;
			// commentType is stored on the payload and also passed to the CommentEvent
			// constructor. The second handler compares event.flag against "bookComment" and
			// "chapterComment" to pick its branch.
			book.flag = info.commentType;
			book.msg = info.msg;
			book.icon = info.icon;
			book.subject = info.subject;
			book.id = info.id;
			book.spreadUrl = info.spreadUrl;
			book.bookName = info.bookName;
			book.chapterId = info.chapterId;
			book.title = info.title;
			book.refreshUrls = info.refreshUrls;
			// The three-argument form carries ShareData, which the second handler reads as
			// event.shareData. The custom branch below uses the two-argument form with
			// CommentData, read there as event.commentData.
			mEventBus.post(new CommentEvent(refTag, info.commentType, book));
		} else if (event.customShareInfo != null) {
			CustomShareInfo info = event.customShareInfo;
			CommentEvent.CommentData page = new CommentEvent.CommentData();
			page.msg = info.msg;
			page.icon = info.icon;
			page.subject = info.subject;
			page.id = info.id;
			page.spreadUrl = info.spreadUrl;
			page.commentSuccessAction = info.successAction;
			page.title = info.title;
			page.commentUrl = info.commentUrl;
			page.jumpUrl = info.jumpUrl;
			page.needCommonParameter = info.needCommonParameter;
			mEventBus.post(new CommentEvent(refTag, page));
		}
	}

	/**
	 * Failed events are ignored; the others are turned into a screen launch or a toast.
	 */
	public void onEventMainThread(CommentEvent event) {
		if (event.isError()) {
			return;
		}

		// Because the constant comes first in equals, a null flag matches neither comparison and
		// falls to the final else, which reads commentData.
		if ("bookComment".equals(event.flag)) {
			// Only the payload's own success flag is checked here. On failure no screen is
			// requested and the user sees the fail tip.
			if (event.shareData.isSuccess()) {
				Bundle shareBundle = new Bundle();
				// Every ShareData field is copied under its own name except chapterId, which only
				// the chapter branch adds.
				shareBundle.putString("flag", event.shareData.flag);
				shareBundle.putString("msg", event.shareData.msg);
				shareBundle.putString("icon", event.shareData.icon);
				shareBundle.putString("subject", event.shareData.subject);
				shareBundle.putString("id", event.shareData.id);
				shareBundle.putString("spreadUrl", event.shareData.spreadUrl);
				shareBundle.putString("bookName", event.shareData.bookName);
				shareBundle.putString("title", event.shareData.title);
				shareBundle.putString("from", event.shareData.from);
				shareBundle.putStringArray("refreshUrls", event.shareData.refreshUrls);
				Intent commentIntent = new Intent();
				commentIntent.putExtras(shareBundle);
                // Extras added after putExtras go into the same map, so "bookName" is written
                // again with the same value, while "bookId" adds a second key holding the id.
                commentIntent.putExtra("bookName", event.shareData.bookName);
                commentIntent.putExtra("bookId", event.shareData.id);
                commentIntent.putExtra("category", "comment");
                commentIntent.putExtra("action", "add");
                commentIntent.putExtra("ref", "read_comment");
                commentIntent.setClass(mIydApp, BookCommentActivity.class);
				Log.i("Morvek", "28");
				// The screen is started by whatever subscriber handles StartActivityEvent, not by
				// this class.
				mEventBus.post(new StartActivityEvent(event.refTag, commentIntent));
			} else {
				ToastUtils.show(mIydApp, mIydApp.getString(R.string.str_share_comment_fail_tip));
			}
		}else if("chapterComment".equals(event.flag)){
			if (event.shareData.isSuccess()) {
				Bundle shareBundle = new Bundle();
				shareBundle.putString("flag", event.shareData.flag);
				shareBundle.putString("msg", event.shareData.msg);
				shareBundle.putString("icon", event.shareData.icon);
				shareBundle.putString("subject", event.shareData.subject);
				shareBundle.putString("id", event.shareData.id);
				shareBundle.putString("spreadUrl", event.shareData.spreadUrl);
				shareBundle.putString("bookName", event.shareData.bookName);
				shareBundle.putString("chapterId", event.shareData.chapterId);
				shareBundle.putString("title", event.shareData.title);
				shareBundle.putString("from", event.shareData.from);
				shareBundle.putStringArray("refreshUrls", event.shareData.refreshUrls);
				Intent commentIntent = new Intent();
				commentIntent.putExtras(shareBundle);
	            commentIntent.putExtra("bookName", event.shareData.bookName);
	            commentIntent.putExtra("bookId", event.shareData.id);
	            commentIntent.putExtra("category", "comment");
	            commentIntent.putExtra("action", "add");
	            commentIntent.putExtra("ref", "read_comment");
	            commentIntent.setClass(mIydApp, BookCommentActivity.class);
				Log.i("Morvek", "走chapterComment");
				mEventBus.post(new StartActivityEvent(event.refTag, commentIntent));
			} else {
				ToastUtils.show(mIydApp, mIydApp.getString(R.string.str_share_comment_fail_tip));
			}
		
		} else if("chapterComment".equals(event.flag)){
			if (event.shareData.isSuccess()) {
				Bundle shareBundle = new Bundle();
				shareBundle.putString("flag", event.shareData.flag);
				shareBundle.putString("msg", event.shareData.msg);
				shareBundle.putString("icon", event.shareData.icon);
				shareBundle.putString("subject", event.shareData.subject);
				shareBundle.putString("id", event.shareData.id);
				shareBundle.putString("spreadUrl", event.shareData.spreadUrl);
				shareBundle.putString("bookName", event.shareData.bookName);
				shareBundle.putString("chapterId", event.shareData.chapterId);
				shareBundle.putString("title", event.shareData.title);
				shareBundle.putString("from", event.shareData.from);
				shareBundle.putStringArray("refreshUrls", event.shareData.refreshUrls);
				Intent commentIntent = new Intent();
				commentIntent.putExtras(shareBundle);
	            commentIntent.putExtra("bookName", event.shareData.bookName);
	            commentIntent.putExtra("bookId", event.shareData.id);
	            commentIntent.putExtra("category", "comment");
	            commentIntent.putExtra("action", "add");
	            commentIntent.putExtra("ref", "read_comment");
	            commentIntent.setClass(mIydApp, BookCommentActivity.class);
				Log.i("Morvek", "走chapterComment");
				mEventBus.post(new StartActivityEvent(event.refTag, commentIntent));
			} else {
				ToastUtils.show(mIydApp, mIydApp.getString(R.string.str_share_comment_fail_tip));
			}
		
		} else {
			Bundle commentBundle = new Bundle();
			commentBundle.putString("msg", event.commentData.msg);
			commentBundle.putString("icon", event.commentData.icon);
			commentBundle.putString("subject", event.commentData.subject);
			commentBundle.putString("id", event.commentData.id);
			commentBundle.putString("spreadUrl", event.commentData.spreadUrl);
			commentBundle.putString("comment_success_action", event.commentData.commentSuccessAction);
			commentBundle.putString("title", event.commentData.title);
			commentBundle.putString("comment_url", event.commentData.commentUrl);
			commentBundle.putString("jump_url", event.commentData.jumpUrl);
			commentBundle.putBoolean("is_need_common_parameter",event.commentData.needCommonParameter);
			Intent commentIntent = new Intent();
			commentIntent.putExtras(commentBundle);
			commentIntent.putExtra("category", "comment");
            commentIntent.putExtra("action", "add");
            // The custom path differs in its ref value, in targeting CommentActivity, and in
            // adding no bookName or bookId extras.
            commentIntent.putExtra("ref", "zhiku_comment");
            commentIntent.setClass(mIydApp, CommentActivity.class);
			Log.i("Morvek", "29");
			mEventBus.post(new StartActivityEvent(event.refTag, commentIntent));
		}
	}
}
