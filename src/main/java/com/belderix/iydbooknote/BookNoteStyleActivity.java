/*
 * Lets the user pick one of ten visual templates for sharing a bookmarked excerpt and its note,
 * then hands the pick to the share screen. onCreate reads id and bookMarkId from the intent, shows
 * a loading dialog and posts a BookNoteEvent request. onEventMainThread takes the loaded Book and
 * BookMark, then runs initView, setupListeners and dismissLoadingDialog in that order. A ViewPager
 * of pre-inflated style pages and a horizontal thumbnail strip stay in step: page changes recolor
 * and scroll the thumbnails, and thumbnail taps move the pager. Share forwards id, bookMarkId and
 * selectedPosition to BookNoteShareActivity.
 */
package com.belderix.iydbooknote;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belderix.iydcore.dao.bookshelf.Book;
import com.belderix.iydcore.dao.bookshelf.BookMark;
import com.belderix.iydcore.event.booknote.BookNoteEvent;
import com.belderix.iydcore.model.MyHorizontalScrollView;
import com.belderix.iydcore.model.PageTransformer;
import com.belderix.iydcore.model.ThumbnailAdapter;
import com.belderix.iydtools.SPKey;
import com.belderix.iydtools.app.IydBaseActivity;
import com.belderix.iydtools.ToastUtils;
import com.belderix.iydtools.PrefUtils;
import com.belderix.iydtools.utils.IydLog;
import com.belderix.iydtools.utils.DateUtils;
import com.belderix.iydtools.utils.ScreenUtils;
import com.belderix.iydtools.utils.PathUtils;
import com.belderix.iydtools.utils.EventUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class BookNoteStyleActivity extends IydBaseActivity {

    private View styleView1;

    private View styleView2;

    private View styleView3;

    private View styleView4;

    private View styleView5;

    private View styleView6;

    private View styleView7;

    private View styleView8;

    private View styleView9;

    private View styleView10;

    /**
     * Holds the ten pre-inflated style pages in order, so an index here is the pager position, the
     * thumbnailIds index and the styleTags index; the adapter reuses these same view objects
     * rather than inflating per page.
     */
    private List<View> styleViews = new ArrayList<View>() ;

    private ViewPager viewPager;

    private RelativeLayout pagerLayout;

    private StylePagerAdapter pagerAdapter;

    private MyHorizontalScrollView scrollView;

    private ThumbnailAdapter thumbnailAdapter;

    private LinearLayout thumbnailContainer;

    private Button cancelButton;

    private Button shareButton;

    private RelativeLayout banshiLayout;

    private LinearLayout buttonLayout;

    /** 记录选中的是第几个 */
    private int selectedPosition;

    private LayoutInflater layoutInflater;

    /**
     * Must stay in the same order and length as styleViews; its size bounds the loop in
     * onPageSelected, which indexes thumbnailContainer children by the same positions.
     */
    private List<Integer> thumbnailIds = new ArrayList<Integer>(Arrays.asList(R.drawable.booknote_style01_thumbnails,
            R.drawable.booknote_style02_thumbnails, R.drawable.booknote_style03_thumbnails,
            R.drawable.booknote_style04_thumbnails, R.drawable.booknote_style05_thumbnails,
            R.drawable.booknote_style06_thumbnails, R.drawable.booknote_style07_thumbnails,
            R.drawable.booknote_style08_thumbnails, R.drawable.booknote_style09_thumbnails,
             R.drawable.booknote_style10_thumbnails));

    /**
     * Read from the extras in onCreate (getLong yields 0 for an absent key), sent in the
     * BookNoteEvent request and forwarded unchanged to the share screen.
     */
    private Long id;
    private Long bookMarkId;

    Bundle bundle;
    Book book;
    BookMark bookMark;
    String remark;

    /**
     * Extra key under which the share screen receives selectedPosition, a 0-based style index.
     */
    public final String styleKey = "booknote_style";
    /**
     * User-event values indexed by selectedPosition; the tags count from 1 while positions count
     * from 0, so position 0 reports "booknote_style.1".
     */
    String[] styleTags = {"booknote_style.1","booknote_style.2","booknote_style.3","booknote_style.4","booknote_style.5",
            "booknote_style.6","booknote_style.7","booknote_style.8","booknote_style.9","booknote_style.10"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, so this must
        // stay ahead of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.booknote_style);

        bundle = getIntent().getExtras();
        if (bundle!=null) {
            id = bundle.getLong("id");
            bookMarkId = bundle.getLong("bookMarkId");
        }

        // The dialog stays up until onEventMainThread calls dismissLoadingDialog on success; on
        // failure the activity finishes instead.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                String msg = BookNoteStyleActivity.this.getResources().getString(R.string.str_share_shudan_loading);
                BookNoteStyleActivity.this.showLoadingDialog(msg, false);
            }
        });

        // The pages read book and bookMark, which only onEventMainThread fills in, so it builds the
        // pages and closes the loading dialog once the load started here reports back.
        mEvent.post(new BookNoteEvent(id, bookMarkId));

        // Screen width in pixels, read by the thumbnail click handler to tell when a tapped
        // thumbnail sits near the right edge.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels;

    }

    int width;

    /**
     * Last positionOffsetPixels seen; starting at -1 means a first drag callback with offset 0
     * counts as rightward (-1 < 0).
     */
    private int lastOffset = -1;

    /**
     * Direction flags are only recomputed while a drag is in progress and are read by
     * onPageSelected to choose how to scroll the thumbnail strip.
     */
    private boolean scrollingLeft = false;
    private boolean scrollingRight = false;
    private boolean pageScrolling = false;

    /**
     * Dereferences views that initView looks up, so it must run after initView, as
     * onEventMainThread does.
     */
    private void setupListeners() {
        // 添加viewpager切换事件监听器
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(final int position, float positionOffset, int positionOffsetPixels) {
                // 拖动时根据偏移量的变化判断滑动方向
                if (pageScrolling) {
                    logDebug("positionOffsetPixels===" + positionOffsetPixels);
                    // Offset shrinking, e.g. 300 then 250, sets scrollingLeft; growing sets
                    // scrollingRight; an unchanged offset clears both.
                    if (lastOffset > positionOffsetPixels) {
                        scrollingLeft = true;
                        scrollingRight = false;
                    } else if (lastOffset < positionOffsetPixels) {
                        scrollingLeft = false;
                        scrollingRight = true;
                    } else if (lastOffset == positionOffsetPixels) {
                        scrollingRight = scrollingLeft = false;
                    }
                }
                // Updated even outside a drag, so the next drag compares against the latest
                // offset.
                lastOffset = positionOffsetPixels;
                // 重绘页面容器
                if (pagerLayout != null) {
                    pagerLayout.invalidate();
                }
            }

            @Override
            public void onPageSelected(int position) {

                // 改变缩略图背景，代表选中的位置
                for (int i = 0; i < thumbnailIds.size(); i++) {
                    if (i == position) {
                        IydLog.i("xxxll", "position===" +position);

                        // Dragging left scrolls the strip so the selected thumbnail sits one
                        // thumbnail width in, e.g. left 400 and width 100 give scrollTo(300);
                        // dragging right aligns its left edge with the strip start; with neither
                        // flag set the strip is left where it is.
                        if (scrollingLeft) {
                            scrollView.scrollTo(thumbnailContainer.getChildAt(i).getLeft() - thumbnailContainer.getChildAt(i).getWidth(), 0);
                        } else if (scrollingRight) {
                            scrollView.scrollTo(thumbnailContainer.getChildAt(i).getLeft(), 0);
                        }
                        // The else branch resets every other child to white, so after each page
                        // change only the selected thumbnail is green.
                        thumbnailContainer.getChildAt(position).setBackgroundColor(Color.parseColor("#3ba924"));

                    } else {
                        thumbnailContainer.getChildAt(i).setBackgroundColor(Color.WHITE);
                    }
                }
                // This is the index the share button sends and uses to pick the styleTags entry.
                selectedPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

                // State 1 is ViewPager.SCROLL_STATE_DRAGGING; settling and idle both clear the
                // flag, so direction tracking stops once the finger lifts.
                if (state == 1) { // ViewPager开始拖动页面
                    pageScrolling = true;
                } else {
                    pageScrolling = false;
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                ToastUtils.showToast(mApp,getString(R.string.str_booknote_common_share_cancel));
                EventUtils.trackActivityClick(BookNoteStyleActivity.this,getItemTag(R.id.cancle_button));
            }
        });


        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // This local bundle shadows the field of the same name; id and bookMarkId are
                // unboxed from Long here.
                Intent intent = new Intent(BookNoteStyleActivity.this, BookNoteShareActivity.class);
                Bundle bundle = new Bundle();
                bundle.putLong("id", id);
                bundle.putLong("bookMarkId",bookMarkId);
                bundle.putInt(styleKey,selectedPosition);// 样式
                intent.putExtras(bundle);
                startActivity(intent);// 跳转至分享的页面

                // Finishing after starting the share screen means going back from it does not
                // return to this picker.
                finish(); // 关闭样式页
                EventUtils.trackActivityClick(BookNoteStyleActivity.this,getItemTag(R.id.share_button));
                    EventUtils.postUserEvent(BookNoteStyleActivity.this,"template.preference",styleTags[selectedPosition],"1",null);

            }
        });


        if (scrollView != null) {
            // Moving the pager fires onPageSelected, which also recolors the other thumbnails
            // white.
            scrollView.setCurrentImageChangeListener(new MyHorizontalScrollView.OnCurrentImageChangeListener() {
                @Override
                public void onCurrentImageChange(int position, View view) {

                    viewPager.setCurrentItem(position);
                    logDebug("position2222==" +position);
                    view.setBackgroundColor(Color.parseColor("#3ba924"));
                }
            });

            // 缩略图的点击监听
            scrollView.setOnItemClickListener(new MyHorizontalScrollView.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int pos) {
                    logDebug("pos==" +pos);
                    // getX below needs API 11, so the edge-scroll adjustment is skipped on older
                    // devices and only the pager moves.
                    viewPager.setCurrentItem(pos, true);
                    if (Build.VERSION.SDK_INT >= 11) {
                        IydLog.d("xxxxll", "getX()===" + thumbnailContainer.getChildAt(pos).getX());
                        IydLog.d("xxxxll", "getWidth()===" + thumbnailContainer.getChildAt(pos).getWidth());
                        // getX is relative to the thumbnail container while width is the screen
                        // width. A thumbnail closer to the left than its own width (x 50, width
                        // 120) is aligned to the strip start; one whose gap to the right edge is
                        // under its width (screen 1080, x 1000, width 120, gap 80) scrolls to left
                        // - 30, i.e. 970.
                        if (thumbnailContainer.getChildAt(pos).getX() < (thumbnailContainer.getChildAt(pos).getWidth())) {
                            scrollView.scrollTo(thumbnailContainer.getChildAt(pos).getLeft(), 0);
                        } else if ((thumbnailContainer.getChildAt(pos).getX() > thumbnailContainer.getChildAt(pos).getWidth()
                                && (width - (thumbnailContainer.getChildAt(pos).getX()) < thumbnailContainer.getChildAt(pos).getWidth()))) {
                            scrollView.scrollTo(thumbnailContainer.getChildAt(pos).getLeft()-30,0);
                        }
                    }
                    view.setBackgroundColor(Color.parseColor("#3ba924"));
                }
            });
        }

        // 设置触屏事件，使得整个区域都可以滑动
        pagerLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent event) {
                // Returns whatever the pager reports, so the layout consumes the gesture exactly
                // when the pager does.
                return viewPager.dispatchTouchEvent(event);
            }
        });
    }


    // 初始化控件
    private void initView() {
        // Any exception is only printed, leaving the remaining fields unset from the failing step
        // onward.
        try {
            viewPager = (ViewPager) findViewById(R.id.booknote_style_vp);
            pagerLayout = (RelativeLayout) findViewById(R.id.pager_layout);
            pagerLayout.setVisibility(View.VISIBLE);
            cancelButton = (Button) findViewById(R.id.cancle_button);
            shareButton = (Button) findViewById(R.id.share_button);
            banshiLayout = (RelativeLayout) findViewById(R.id.banshi_rl);


            buttonLayout = (LinearLayout)findViewById(R.id.booknote_style_button);
            // In landscape the pager drops to 200dp with a 10dp top margin, the style strip to
            // 70dp and the button bar to 35dp; the casts depend on each view's parent type in the
            // layout.
            if (isLandscape()) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)viewPager.getLayoutParams();
                layoutParams.height = ScreenUtils.dpToPx(this, 200.0F);
                layoutParams.topMargin = ScreenUtils.dpToPx(this, 10.0F);
                viewPager.setLayoutParams(layoutParams);

                RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams)banshiLayout.getLayoutParams();
                layoutParams1.height = ScreenUtils.dpToPx(this, 70.0F);
                banshiLayout.setLayoutParams(layoutParams1);

                RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams)buttonLayout.getLayoutParams();
                layoutParams2.height = ScreenUtils.dpToPx(this,35.0F);
                buttonLayout.setLayoutParams(layoutParams2);

            }

            // These tags are read back through getItemTag when the button clicks are tracked.
            putItemTag(R.id.share_button,"shareBtn");
            putItemTag(R.id.cancle_button,"cancelBtn");


            layoutInflater = getLayoutInflater();

            // Inflated without a parent, so each page gets its layout params only when the adapter
            // adds it to the pager.
            styleView1 = layoutInflater.inflate(R.layout.style1_booknnote, null);
            styleView2 = layoutInflater.inflate(R.layout.style2_booknote, null);
            styleView3 = layoutInflater.inflate(R.layout.style3_booknote, null);
            styleView4 = layoutInflater.inflate(R.layout.style4_booknote, null);
            styleView5 = layoutInflater.inflate(R.layout.style5_booknote, null);
            styleView6 = layoutInflater.inflate(R.layout.style6_booknote, null);
            styleView7 = layoutInflater.inflate(R.layout.style7_booknote, null);
            styleView8 = layoutInflater.inflate(R.layout.style8_booknote, null);
            styleView9 = layoutInflater.inflate(R.layout.style9_booknote, null);
            styleView10 = layoutInflater.inflate(R.layout.style10_booknote, null);

            styleViews.add(styleView1);
            styleViews.add(styleView2);
            styleViews.add(styleView3);
            styleViews.add(styleView4);
            styleViews.add(styleView5);
            styleViews.add(styleView6);
            styleViews.add(styleView7);
            styleViews.add(styleView8);
            styleViews.add(styleView9);
            styleViews.add(styleView10);

            pagerAdapter = new StylePagerAdapter();
            viewPager.setAdapter(pagerAdapter);

            viewPager.setCurrentItem(0);

            // Keeps up to three pages on each side alive, so fewer pages go through destroyItem
            // and instantiateItem, which refills all text each time.
            viewPager.setOffscreenPageLimit(3);


            // 设置Viewpager的margin
            viewPager.setPageMargin(25);

            // 设置ViewPager的动画
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // setPageTransformer exists only from API 11; true draws pages in reverse order.
                viewPager.setPageTransformer(true, new PageTransformer());
            }

            scrollView = (MyHorizontalScrollView) findViewById(R.id.booknote_style_hsv);
            thumbnailAdapter = new ThumbnailAdapter(this, thumbnailIds);
            scrollView.setThumbnailAdapter(thumbnailAdapter);
            thumbnailContainer = (LinearLayout) findViewById(R.id.booknote_style_ll);
            // onPageSelected does not fire for the initial page, so the first thumbnail is
            // highlighted by hand to match setCurrentItem(0).
            thumbnailContainer.getChildAt(0).setBackgroundColor(Color.parseColor("#3ba924"));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void logDebug(String msg) {
        IydLog.i("xxxll", msg);
    }

    /**
     * Serves the pre-built views in styleViews; the page view itself is the key object returned
     * from instantiateItem.
     */
    public class StylePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return styleViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view from the pager; it stays in styleViews and is added back by a
            // later instantiateItem.
            container.removeView(styleViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            try {
                TextView title = (TextView) styleViews.get(position).findViewById(R.id.title);//标题
                TextView author =  (TextView) styleViews.get(position).findViewById(R.id.author);//作者


                TextView chapter = (TextView) styleViews.get(position).findViewById(R.id.chapter);//章名
                TextView content = (TextView) styleViews.get(position).findViewById(R.id.content);//原文
                TextView booknote = (TextView) styleViews.get(position).findViewById(R.id.booknote);//书评
                TextView user = (TextView) styleViews.get(position).findViewById(R.id.user);//昵称
                TextView time = (TextView) styleViews.get(position).findViewById(R.id.time);//时间

                // 设置昵称
                String nickName = PrefUtils.getString(SPKey.USER_NICK_NAME, "");
                if (!"".equals(nickName)) {
                    user.setText(nickName);
                } else {
                    String userId = PrefUtils.getString(SPKey.USER_ID, "书友");
                    user.setText(userId);
                }

                // Today's date as yyyy-MM-dd is passed through DateUtils.formatDate before
                // display.
                String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis()));
                String dateChangeString = new DateUtils().formatDate(today);
                time.setText(dateChangeString);

                title.setText(book.getBookName());
                String authorNameStr = book.getAuthor();
                // A null or empty author is shown as "佚名".
                author.setText(TextUtils.isEmpty(authorNameStr)?"佚名":authorNameStr);
                chapter.setText("摘自 " + bookMark.getChapterName());
                String markStr = bookMark.getContent();
                String remarkStr = bookMark.getRemark();
                if (TextUtils.isEmpty(markStr)) {
                    content.setText("");
                } else {
                    content.setText(markStr);
                }
                // The note view is only made visible when a remark exists; otherwise it keeps the
                // visibility set in its layout.
                if(!TextUtils.isEmpty(remarkStr)) {
                    booknote.setVisibility(View.VISIBLE);
                    booknote.setText(remarkStr);
                }


                // Positions 1 and 2 carry a decoration image sized from the title: position 1
                // sizes by the title's width, position 2 by its height.
                if (position == 1 || position == 2) {
                    ImageView zhuangshi = (ImageView) styleViews.get(position).findViewById(R.id.zhuangshi);
                    int height = measureTextView(title,position);
                    resizeImage(height, zhuangshi, position);
                }

                // 根据当前样式设置字体
                applyFonts(title,author,chapter,content,booknote,user,time,position);

                // If anything above throws, the page is not attached, but the view is still
                // returned as the key.
                container.addView(styleViews.get(position));// 将view添加到容器中去形成viewpager
            } catch (Exception e) {
                e.printStackTrace();
            }

            return styleViews.get(position);
        }
    }


    /**
     * Loads font files from PathUtils.getFontPath; only positions 0, 1, 2 and 5 change fonts,
     * others keep their layout fonts, and a missing file just skips that change.
     */
    private void applyFonts(TextView title, TextView author, TextView chapter, TextView content, TextView booknote, TextView user, TextView time, int position) {

        File fontXS= new File(PathUtils.getFontPath() +  "fzxss.ttf");
        File fontLTH= new File(PathUtils.getFontPath() +  "fzlth.ttf");
        switch (position) {
            case 0:
                if (fontXS.exists()) {
                    title.setTypeface(Typeface.createFromFile(fontXS));// 设置字体
                }
                break;
            case 1:
                if (fontXS.exists()) {
                    title.setTypeface(Typeface.createFromFile(fontXS));// 设置字体
                }
                break;
            case 2:
                // Position 2 uses one font for title, author, note, user and time, and the other
                // for chapter and content.
                if (fontLTH.exists()) {
                    Typeface tf = Typeface.createFromFile(fontLTH);// 设置字体
                    title.setTypeface(tf);
                    author.setTypeface(tf);
                    booknote.setTypeface(tf);
                    time.setTypeface(tf);
                    user.setTypeface(tf);
                }
                if (fontXS.exists()) {
                    Typeface tf = Typeface.createFromFile(fontXS);// 设置字体
                    chapter.setTypeface(tf);
                    content.setTypeface(tf);
                }
                break;
            case 5:
                if (fontLTH.exists()) {
                    title.setTypeface(Typeface.createFromFile(fontLTH));// 设置字体
                }
                break;
        }
    }

    /**
     * 根据标题的尺寸调整装饰图片：样式标志为1时调整宽度，否则调整高度。
     *
     * @param height 标题测量出的尺寸
     * @param v      装饰图片
     * @param flag   样式标志
     */
    private void resizeImage(int height, ImageView v, int flag) {

        // Flag 1 sets width to the measurement plus 10 (title 180 gives 190); any other flag sets
        // height to the measurement minus 5 (60 gives 55).
        if (flag == 1) {
            ViewGroup.LayoutParams p = v.getLayoutParams();
            p.width = height + 10;
            v.setLayoutParams(p);
        } else {
            ViewGroup.LayoutParams p = v.getLayoutParams();
            p.height = (height - 5);
            v.setLayoutParams(p);
        }

    }

    /**
     * 测量标题：样式标志为1时返回宽度，否则返回高度。
     *
     * @param v    需要测量的标题
     * @param flag 样式标志
     * @return 测量出的宽度或高度
     */
    private int measureTextView(TextView v, int flag) {
        // An UNSPECIFIED spec with size 0 lets the title take its natural size; the same spec is
        // passed for both dimensions.
        if (flag == 1) {
            int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            v.measure(widthSpec, widthSpec);
            return v.getMeasuredWidth();
        }

        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        v.measure(heightSpec, heightSpec);
        return v.getMeasuredHeight();
    }

    // 接收书签数据的加载结果
    public void onEventMainThread(BookNoteEvent event) {
        if(event.isRequest()){
            return;
        }
        // A failed load or a missing book or bookmark shows the event's message and closes the
        // picker.
        if(event.isFailed() || event.getBook() == null || event.getBookMark() == null){
            ToastUtils.showToast(getApplication(),event.getMsg());
            finish();
            return;
        }

        this.book = event.getBook();
        this.bookMark = event.getBookMark();
        remark = bookMark.getRemark();
        logDebug("book==" + book.getBookName());
        logDebug("bookmark==" + bookMark);
        logDebug("remark==" + remark);
        // Pages read book and bookMark, so the views are built only after both are assigned,
        // listeners are attached after the views exist, and the dialog closes last.
        initView();
        setupListeners();
        dismissLoadingDialog();
    }


    /**
     * Any orientation other than landscape, including undefined, counts as not landscape.
     */
    public boolean isLandscape() {
        switch (getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                return true;
            case Configuration.ORIENTATION_PORTRAIT:
                return false;
            default:
                return false;
        }
    }

}
