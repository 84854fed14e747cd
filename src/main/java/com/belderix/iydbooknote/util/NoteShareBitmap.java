/*
 * Renders a reading note as a shareable image and delivers it over the activity's event bus. The
 * constructor inflates one of ten card layouts chosen by position. bindData then takes one of two
 * paths. If the book or the note is missing, it posts a NoteShareEvent with no image. Otherwise
 * init fills the card's text views, sizes a decorative icon for positions 1 and 2, applies font
 * files by position, draws the view into a bitmap and posts a NoteShareEvent carrying it; the
 * result arrives only as an event, never as a return value.
 */
package com.belderix.iydbooknote.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belderix.iydbooknote.R;
import com.belderix.iydcore.dao.bookshelf.Book;
import com.belderix.iydcore.dao.bookshelf.BookMark;
import com.belderix.iydcore.event.note.NoteShareEvent;
import com.belderix.iydtools.PrefUtils;
import com.belderix.iydtools.SPKey;
import com.belderix.iydtools.app.IydBaseActivity;
import com.belderix.iydtools.utils.DateUtils;
import com.belderix.iydtools.utils.IydLog;
import com.belderix.iydtools.utils.PathUtils;
import com.belderix.iydtools.utils.ScreenUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class NoteShareBitmap {
    private Book book;
    private BookMark noteInfo;
    /**
     * Style index 0 to 9: besides choosing the layout, it decides whether the decor icon is
     * resized (1 and 2) and which font rules applyFonts uses.
     */
    private int position;
    private View view;
    private IydBaseActivity activity;

    /**
     * Inflating with a null parent drops the root's layout attributes, so the later measure in
     * createBitmapFromView alone sets the size. A null activity or a position outside 0 to 9
     * leaves view null, and init then returns without posting any event.
     */
    public NoteShareBitmap(IydBaseActivity activity, int position) {

        this.activity = activity;
        this.position = position;

        if (activity != null) {
            IydLog.i("xxxlll", "NoteShareBitmapUtil+position" + position);

            switch (position) {
                case 0:
                    view = LayoutInflater.from(activity).inflate(R.layout.style1_booknnote, null);
                    break;
                case 1:
                    view = LayoutInflater.from(activity).inflate(R.layout.style2_booknote, null);
                    break;
                case 2:
                    view = LayoutInflater.from(activity).inflate(R.layout.style3_booknote, null);
                    break;
                case 3:
                    view = LayoutInflater.from(activity).inflate(R.layout.style4_booknote, null);
                    break;
                case 4:
                    view = LayoutInflater.from(activity).inflate(R.layout.style5_booknote, null);
                    break;
                case 5:
                    view = LayoutInflater.from(activity).inflate(R.layout.style6_booknote, null);
                    break;
                case 6:
                    view = LayoutInflater.from(activity).inflate(R.layout.style7_booknote, null);
                    break;
                case 7:
                    view = LayoutInflater.from(activity).inflate(R.layout.style8_booknote, null);
                    break;
                case 8:
                    view = LayoutInflater.from(activity).inflate(R.layout.style9_booknote, null);
                    break;
                case 9:
                    view = LayoutInflater.from(activity).inflate(R.layout.style10_booknote, null);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * A missing book or note still produces a reply: the two-argument NoteShareEvent is posted
     * with no bitmap, so listeners still receive an event.
     */
    public void bindData(Book book, BookMark noteInfo) {
        this.book = book;
        this.noteInfo = noteInfo;
        if (this.noteInfo == null || this.book == null)
            this.activity.getEventBus().post(new NoteShareEvent(this.book, this.noteInfo));
        else
            this.init();
    }

    /**
     * The bitmap is a snapshot of the view as it stands, so this must run after every text, size
     * and font change; a failed render posts the event with a null bitmap.
     */
    private void postShareEvent() {
        Bitmap bitmap = createBitmapFromView(view);
        activity.getEventBus().post(new NoteShareEvent(book, noteInfo, bitmap));
    }

    /**
     * Reached only from bindData with book and noteInfo both non-null, so the getters below are
     * called without null checks.
     */
    private void init() {
        if (view == null)
            return;
        TextView useridView = (TextView) view.findViewById(R.id.user);
        TextView timeView = (TextView) view.findViewById(R.id.time);
        TextView bookNameView = (TextView) view.findViewById(R.id.title);
        TextView authorView = (TextView) view.findViewById(R.id.author);
        TextView chapterView = (TextView) view.findViewById(R.id.chapter);
        TextView content_view = (TextView) view.findViewById(R.id.content);
        TextView booknote_view = (TextView) view.findViewById(R.id.booknote);

        // For the HaiWai channel the user line shows a fixed label instead of account data.
        if ("HaiWai".equals(IydLog.getChannel())) {  // 海外版：隐藏分享布局和第二个用户名
            TextView userName2 = (TextView) view.findViewById(R.id.share_userName2);
            LinearLayout share_layout =  (LinearLayout)view.findViewById(R.id.share_layout);
            useridView.setText(" My Notes");

            share_layout.setVisibility(View.GONE);
            userName2.setVisibility(View.GONE);

        } else {
            // Prefers the stored nickname; an empty one falls back to the stored user ID, which
            // itself defaults to 书友.
            String nickName = PrefUtils.getString(SPKey.USER_NICK_NAME, "");

            if (!"".equals(nickName)) {
                useridView.setText(nickName);
            } else {
                String userId = PrefUtils.getString(SPKey.USER_ID, "书友");
                useridView.setText(userId);
            }
        }

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String date = format.format(new Date(System.currentTimeMillis()));

        String bookName = book.getBookName();
        timeView.setText(DateUtils.formatDate(date));
        bookNameView.setText(bookName);

        String bookAuthor = book.getAuthor();
        // A null or empty author is shown as 佚名.
        if (TextUtils.isEmpty(bookAuthor)) {
            bookAuthor = "佚名";
        }
        // Caps the excerpt and note widths at the screen width in pixels, while the bitmap itself
        // is later measured at exactly 300dp wide.
        content_view.setMaxWidth(ScreenUtils.getScreenWidth(activity));
        booknote_view.setMaxWidth(ScreenUtils.getScreenWidth(activity));
        authorView.setText(bookAuthor);
        chapterView.setText(this.noteInfo.getChapterName());

        String content = this.noteInfo.getContent();
        String booknote = this.noteInfo.getNote();

        if (TextUtils.isEmpty(content)) {
            content_view.setText("");
        } else {
            content_view.setText(content);
        }
        // When the note is empty, the note view keeps the layout's own visibility; it is forced
        // visible only when there is text.
        if (!TextUtils.isEmpty(booknote)) {
            booknote_view.setVisibility(View.VISIBLE);
            booknote_view.setText(booknote);
        }
        // -----适配图标(position==1，第二种风格;position==2,第三种风格)
        // 需运行时取标题TextView的尺寸
        if (position == 1 || position == 2) {
            // The title is measured after its text is set but before applyFonts changes its
            // typeface, so the size reflects the layout's default font.
            ImageView imageView = (ImageView) view.findViewById(R.id.zhuangshi);
            int textHeight = measureViewSize(bookNameView, position);
            adjustDecorSize(textHeight, imageView, position);
        }

        applyFonts(bookNameView, authorView, chapterView, content_view, booknote_view, useridView, timeView, position);

        postShareEvent();
    }
    // 设置装饰图标的具体高度或者宽度
    private void adjustDecorSize(int index, ImageView iv, int position) {
        // Style 1 widens the icon to the title width plus 10 px, e.g. a 120 px title gives 130 px.
        // Position 2, the only other caller, sets the icon height to the title height minus 2,
        // e.g. 40 px gives 38 px.
        if (position == 1) {
            ViewGroup.LayoutParams layoutParams = iv.getLayoutParams();
            layoutParams.width = index + 2 * 5;
            iv.setLayoutParams(layoutParams);
        } else {
            ViewGroup.LayoutParams layoutParams = iv.getLayoutParams();
            layoutParams.height = index - 1 * 2;
            iv.setLayoutParams(layoutParams);
        }
    }
    // 按样式设置字体
    private void applyFonts(TextView bookNameView, TextView authorView, TextView chapterView, TextView content_view,TextView booknote_view,TextView useridView, TextView timeView, int position) {
        File song = new File(PathUtils.getFontPath() + "fzxss.ttf");
        File hei = new File(PathUtils.getFontPath() + "fzlth.ttf");
        final int TITLE_STYLE1=2, TITLE_STYLETIMES=1, CONTENT_STYLE2=0, CONTENT_STYLE3=5;

      switch (position) {
            //混搭，章节和正文宋体，其余黑体

          case TITLE_STYLE1:
              if (hei.exists()) {
                  Typeface hei_tf = Typeface.createFromFile(hei);
                  bookNameView.setTypeface(hei_tf);
                  authorView.setTypeface(hei_tf);
                  booknote_view.setTypeface(hei_tf);
                  timeView.setTypeface(hei_tf);
                  useridView.setTypeface(hei_tf);
              }
              if (song.exists()) {
                  Typeface song_tf = Typeface.createFromFile(song);
                  chapterView.setTypeface(song_tf);
                  content_view.setTypeface(song_tf);
              }
              break;
            //标题宋体
          case TITLE_STYLETIMES:
          case CONTENT_STYLE2:
              if (song.exists()) {
                  Typeface song_tf = Typeface.createFromFile(song);
                  bookNameView.setTypeface(song_tf);
              }
              break;
            //标题黑体
          case CONTENT_STYLE3:
              if (hei.exists()) {
                  Typeface hei_tf = Typeface.createFromFile(hei);
                  bookNameView.setTypeface(hei_tf);
              }
              break;
          default:
              break;
      }
    }

    // 测量方式：UNSPECIFIED
    private int measureViewSize(TextView bookName, int position) {
        // UNSPECIFIED in both dimensions lets the title report its natural, unwrapped size;
        // position 1 uses the width and the other caller uses the height.
        if (position == 1) {
            int mWidth = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            bookName.measure(mWidth, mWidth);
            return bookName.getMeasuredWidth();
        }
        int mWidth = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        bookName.measure(mWidth, mWidth);
        return bookName.getMeasuredHeight();
    }

   /**
    * The width is fixed at exactly 300dp and the height left unspecified, so the card grows to fit
    * all its text before being laid out at the origin. ARGB_8888 takes 4 bytes per pixel, e.g. 900
    * by 2000 px is 7.2 MB; an OutOfMemoryError returns null instead of propagating.
    */
   private Bitmap createBitmapFromView(View v) {
        if (v == null) {
            return null;
        }
        v.invalidate();
        v.setDrawingCacheEnabled(true);
        int mWidth = ScreenUtils.dpToPx(activity, 300.0F);
        v.measure(View.MeasureSpec.makeMeasureSpec(mWidth,View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        try {
            Bitmap bitmap = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            v.draw(canvas);
            return bitmap;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

}
