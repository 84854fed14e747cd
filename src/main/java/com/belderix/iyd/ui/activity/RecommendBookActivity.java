/*
 * Shows a paged carousel of recommended books. After creation it posts a ConfigLoadedEvent through
 * mEvent; when a ConfigLoadedEvent comes back on the main thread, it splits event.bookList into
 * pages of six, one RecommendBookFragment each, behind a ViewPager with a row of indicator dots. A
 * null or empty list shows the error view instead, and tapping that view posts the event again.
 * The fragments list, currentDot and the dot row are rebuilt on each handled event and shared with
 * the pager adapter and page listener. The bottom bar closes the screen, and opening and closing
 * use mirrored slide animations.
 */
package com.belderix.iyd.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.garlanor.reader.mamabidu.R;
import com.belderix.iyd.ui.fragment.RecommendBookFragment;
import com.belderix.iydcore.event.online.ConfigLoadedEvent;
import com.belderix.iydcore.event.ad.AdShowEvent;
import com.belderix.iydcore.event.download.LoadBookEvent;
import com.belderix.iydtools.SPKey;
import com.belderix.iydtools.bookdata.BookBrief;
import com.belderix.iydtools.app.IydBaseActivity;
import com.belderix.iydtools.app.IydBaseFragment;
import com.belderix.iydtools.PrefUtils;
import com.belderix.iydtools.utils.ScreenUtils;
import com.belderix.iydtools.utils.EventUtils;

import java.util.ArrayList;
import java.util.List;

public class RecommendBookActivity extends IydBaseActivity {

    private ViewPager viewPager;

    private LinearLayout dotsLayout;

    /**
     * The dot currently drawn as selected; the page listener resets it before highlighting the
     * next one.
     */
    private ImageView currentDot;

    private FrameLayout bottomCloseLayout;

    private LinearLayout errorLayout;

    private RelativeLayout bodyLayout;

    private FragmentPagerAdapter pagerAdapter;

    /**
     * Pages built by the last handled config event; the adapter and page listener read this list
     * directly.
     */
    List<IydBaseFragment> fragments = new ArrayList<IydBaseFragment>();

    private boolean initialized = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turned off here so the view-hit tracking at the end of the config handler runs on the
        // first successful load and is then switched on.
        setAutoRef(false);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        setContentView(R.layout.recommend_book_layout);

        viewPager = (ViewPager) findViewById(R.id.recommend_viewpager);

        dotsLayout = (LinearLayout) findViewById(R.id.dots_layout);

        bottomCloseLayout = (FrameLayout) findViewById(R.id.bottom_close_layout);

        bottomCloseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventUtils.trackActivityClick(RecommendBookActivity.this, getItemTag(view.getId()));
                finish();
            }
        });

        errorLayout = (LinearLayout) findViewById(R.id.iydwebview_error_layout);

        bodyLayout = (RelativeLayout) findViewById(R.id.body_layout);

        // Tapping the error view retries: it shows the loading dialog, passes a new
        // ConfigLoadedEvent to mEvent.post and hides itself.
        errorLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showLoadingDialog("正在加载...", false);
                ConfigLoadedEvent configLoadedEvent = new ConfigLoadedEvent();
                mEvent.post(configLoadedEvent);
                errorLayout.setVisibility(View.GONE);

            }
        });

        // Posts the first config request 20 ms after creation rather than inline, and shows the
        // loading dialog that the config handler later dismisses.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                ConfigLoadedEvent configLoadedEvent = new ConfigLoadedEvent();
                mEvent.post(configLoadedEvent);
                showLoadingDialog("正在加载...", false);
            }
        }, 20);

        // Registers the tracking name that getItemTag looks up in the close click handler.
        putItemTag(R.id.bottom_close_layout, "bottom_close_layout");
    }

    /**
     * An event marked to be ignored leaves the screen untouched, including the open loading
     * dialog.
     */
    public void onEventMainThread(ConfigLoadedEvent event) {
        if (event.shouldIgnore()) {
            return;
        }
        dismissLoadingDialog();
        if (event.bookList == null || event.bookList.size() == 0) {
            errorLayout.setVisibility(View.VISIBLE);
            return;
        }
        errorLayout.setVisibility(View.GONE);

        // The page count is bookCount divided by six, rounded up: 14 books give 14 / 6 = 2 with
        // remainder 2, so 3 pages holding books 0–5, 6–11 and 12–13.
        int bookCount = event.bookList.size();
        int pageSize = 6;
        int totalPage = bookCount / pageSize;
        if (bookCount % pageSize != 0) {
            totalPage++;
        }
        fragments.clear();
        // Tag keys start at 1000 and keep counting across pages, one per book, so 14 books use
        // keys 1000 to 1013; each name holds the page index and the bookId.
        int index = 1000;
        for (int i = 0; i < totalPage; i++) {
            RecommendBookFragment fragment = new RecommendBookFragment();
            int start = i * pageSize;
            int to = start + pageSize;
            if (to > bookCount) {
                to = bookCount;
            }
            // subList is a view of event.bookList, so its items are copied into a fresh list for
            // each fragment.
            List<BookBrief> recommendBooks = new ArrayList<BookBrief>();
            recommendBooks.addAll(event.bookList.subList(start, to));
            fragment.setBooks(recommendBooks);
            fragments.add(fragment);

            for (int z = 0; z < recommendBooks.size(); z++) {
                putItemTag(index, "recommendBook_" + i + "_" + recommendBooks.get(z).bookId);
                index++;
            }
        }
        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int i) {
                // A position past the end falls back to the first page instead of throwing.
                if (i >= fragments.size()) {
                    return fragments.get(0);
                }
                return fragments.get(i);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        };

        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {

                // Resets the old dot, then highlights the dot at the selected position; with one
                // page there are no dots, so nothing is highlighted.
                if (currentDot != null) {
                    currentDot.setImageResource(R.drawable.recommend_no_sel);
                }
                if(fragments.size() > 1) {
                    int pagerIndex = arg0 % fragments.size();
                    ImageView dot = (ImageView) dotsLayout.getChildAt(pagerIndex);
                    dot.setImageResource(R.drawable.recommend_sel);
                    currentDot = dot;
                }
            }

            @Override
            public void onPageScrollStateChanged(int z) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }
        });

        // Old dots are removed so a reload does not add a second row. Dots are drawn only for two
        // or more pages, with 5 dp side margins and the first one selected.
        dotsLayout.removeAllViews();

        int marginSize = ScreenUtils.dpToPx(this, 5.0F);
        if (totalPage > 1) {
            for (int i = 0; i < totalPage; i++) {
                ImageView dotImage = new ImageView(this);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(marginSize, 0, marginSize, 0);
                dotImage.setLayoutParams(params);
                if (i == 0) {
                    currentDot = dotImage;
                    currentDot.setImageResource(R.drawable.recommend_sel);
                } else {
                    dotImage.setImageResource(R.drawable.recommend_no_sel);
                }
                dotsLayout.addView(dotImage);
            }
        }

        // Once books are shown, the stored NEW_RECOMMEND_CODE is saved under SAVE_RECOMMEND_CODE;
        // if none is stored, "" is saved.
        PrefUtils.putString(SPKey.SAVE_RECOMMEND_CODE, PrefUtils.getString(SPKey.NEW_RECOMMEND_CODE, ""));
        mEvent.post(new AdShowEvent(RecommendBookActivity.class));

        if (!isAutoRef()) {
            EventUtils.trackActivityViewHit(this, getItemMap());
            setAutoRef(true);
        }
    }

    /**
     * Hands book-load events to showLoadBook.
     */
    public void onEventMainThread(LoadBookEvent loadBookEvent) {
        showLoadBook(loadBookEvent);
    }

    @Override
    public void finish() {
        super.finish();
        // Plays the reverse of the opening slide on every exit, whatever path calls finish.
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }
}
