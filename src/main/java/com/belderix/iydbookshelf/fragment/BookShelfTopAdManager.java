/*
 * Drives the ad area above the bookshelf content in one of three modes: a grid of up to three
 * cover ads, an auto-playing banner pager, or a single image strip. Each of updateHeaderView,
 * updateBannerView, updateThirdBannerView and updateTextBanner hides the other modes' views and
 * resizes the ad containers. When the BOOKSHELF_AD_SHOW preference is true, each also posts a
 * delayed autoRefresh on the pull-to-refresh frame. Grid ads are kept in adModels, which the slot
 * click listeners and the header visibility listener read. Show statistics are limited by
 * adShownCount for grid ads and by lastShowTime for the banner.
 */
package com.belderix.iydbookshelf.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.belderix.iydbookshelf.R;
import com.belderix.iydbookshelf.ui.BookShelfAdTopLayout;
import com.belderix.iydbookshelf.ui.BookShelfContentLayout;
import com.belderix.iydbookshelf.ui.ptr.PtrFrameLayout;
import com.belderix.iydcore.ads.AdBannerAdapter;
import com.belderix.iydcore.ads.ProductBannerAdapter;
import com.belderix.iydcore.dao.ad.AdModel;
import com.belderix.iydcore.event.ad.AdClickEvent;
import com.belderix.iydcore.event.ad.AdStatisticsEvent;
import com.belderix.iydcore.utils.AdHelper;
import com.belderix.iydtools.PrefUtils;
import com.belderix.iydtools.SPKey;
import com.belderix.iydtools.adutils.AdInfo;
import com.belderix.iydtools.event.AnalyticsEvent;
import com.belderix.iydtools.app.IydBaseActivity;
import com.belderix.iydtools.app.IydBaseApplication;
import com.belderix.iydtools.control.AutoViewPage.AutoPlayScroller;
import com.belderix.iydtools.control.AutoViewPage.AutoPlayViewPager;
import com.belderix.iydtools.net.NetworkUtils;
import com.belderix.iydtools.utils.EventUtils;
import com.belderix.iydtools.utils.IydLog;
import com.belderix.iydtools.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class BookShelfTopAdManager {

    private IydBaseActivity activity;

    private IydBaseApplication app;

    private BookShelfContentLayout contentLayout;

    private RelativeLayout adTotalLayout;

    private BookShelfFragment fragment;

    private LinearLayout headerRootLayout;

    /**
     * Ads behind the three grid slots, in slot order; replaced only by updateHeaderView when it
     * gets a non-empty list, and read by the click and visibility listeners.
     */
    private List<AdModel> adModels;


    private LinearLayout adLayout;

    private View headerAd1;

    private View headerAd2;

    private View headerAd3;

    private View headerGridLine;

    private BookShelfAdTopLayout adTopLayout;

    private ImageView headerCover1;

    private ImageView headerCover2;

    private ImageView headerCover3;

    private DisplayImageOptions displayOptions;

    /**
     * True when the first grid ad's position starts with "spreadbook"; updateSpreadBookVisibility
     * uses it to show or hide the extra spread-book views.
     */
    private boolean isSpreadBook = false;

    // 记录广告显示的个数.
    private int adShownCount = 0;

    /**
     * Always true, so clicks on grid slots are never blocked by this flag.
     */
    private final boolean topAdEnabled = true; // 整体控制

    /**
     * Time in milliseconds of the last banner show event; statisticBannerShow sends no new event
     * within 3000 ms of it.
     */
    public long lastShowTime = 0L;

    private ImageView textAdBanner;

    private PtrFrameLayout ptrLayout;


    private RelativeLayout bannerLayout;

    private LinearLayout dotsLayout;

    private AutoPlayViewPager autoPlayViewPager;

    /**
     * Dot currently drawn as selected; it is reset to the plain dot before the next page's dot is
     * marked.
     */
    private ImageView currentDot;

    /**
     * Shadow and top views found inside the three grid slots, filled once in initViews.
     */
    private List<View> spreadBookViews;

    /**
     * Shows a banner pager for AdInfo items and sends one show statistic per ad; a null or empty
     * list returns before any view is changed.
     */
    public void updateThirdBannerView(final List<AdInfo> ads) {
        if (ads == null || ads.size() == 0) {
            return;
        }
        // The visibility is set before statisticBannerShow, because that method only posts an
        // event while the banner is VISIBLE; the event fires only when the banner was GONE before.
        if (bannerLayout.getVisibility() == View.GONE) {
            bannerLayout.setVisibility(View.VISIBLE);
            statisticBannerShow();
        }
        boolean showHeader = PrefUtils.getBoolean(SPKey.BOOKSHELF_AD_SHOW, true);
        IydLog.d("thirdBanner", "updateThirdBannerView=+showHeader=" + showHeader);
        if (showHeader) {
            // The runnable runs after this method returns, so autoRefresh acts after the layout
            // params below have been set.
            activity.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ptrLayout.autoRefresh(false);
                }
            }, 50);
        }
        contentLayout.setCanDoRefresh(true);
        headerRootLayout.setVisibility(View.GONE);
        headerGridLine.setVisibility(View.GONE);
        textAdBanner.setVisibility(View.GONE);
        RelativeLayout.LayoutParams adLayoutParams = (RelativeLayout.LayoutParams) adLayout.getLayoutParams();
        FrameLayout.LayoutParams adTotalLayoutParams = (FrameLayout.LayoutParams) adTotalLayout.getLayoutParams();

        // The banner mode uses a 90 dp height on both the inner ad layout and the outer container.
        adLayoutParams.height = ScreenUtils.dpToPx(activity, 90);
        adTotalLayoutParams.height = ScreenUtils.dpToPx(activity, 90);
        adLayout.setLayoutParams(adLayoutParams);
        adTotalLayout.setLayoutParams(adTotalLayoutParams);
        // Each page stays 20 seconds, and the scroller attached below makes each page change take
        // 400 ms.
        autoPlayViewPager.setShowTime(20 * 1000);
        AutoPlayScroller mAutoPlayScroller = new AutoPlayScroller(activity);
        mAutoPlayScroller.setScrollDuration(400);
        mAutoPlayScroller.attachTo(autoPlayViewPager);

        IydLog.d("lff112200", "mAutoPlayViewpager");

        autoPlayViewPager.setDirection(AutoPlayViewPager.Direction.LEFT);

        String label = "";
        // Dots are rebuilt on every call, one 12x12 px dot with 5 px side margins per ad, and only
        // when there are at least two ads.
        dotsLayout.removeAllViews();
        if (ads.size() > 1) {
            for (int i = 0; i < ads.size(); i++) {
                ImageView imageView = new ImageView(activity);
                LinearLayout.LayoutParams linearParam1 = new LinearLayout.LayoutParams(12, 12);
                linearParam1.setMargins(5, 0, 5, 0);
                imageView.setLayoutParams(linearParam1);
                imageView.setImageResource(R.drawable.icon_point);
                dotsLayout.addView(imageView);
            }
        }
        // One show event goes to the event bus and one activity event per ad; label ends up
        // holding the last ad's name, e.g. ads "a" then "b" give the adapter label and id prefix
        // "bookshelf_top_b".
        for (AdInfo ad : ads) {
            AdStatisticsEvent event = new AdStatisticsEvent(activity.getThisClass(), ad.showUrls, "show", "bookshelf_top_" + ad.adName, "1");
            activity.getEventBus().post(event);
            EventUtils.postActivityEvent(activity, "ad", "show", "bookshelf_top_" + ad.adName, "1");
            label = ad.adName;
        }
        ProductBannerAdapter mProductBannerAdapter = new ProductBannerAdapter(activity);
        mProductBannerAdapter.setLabel("bookshelf_top_" + label);
        mProductBannerAdapter.setIdPrefix("bookshelf_top_" + label);
        mProductBannerAdapter.setAds(ads);

        autoPlayViewPager.setAdapter(mProductBannerAdapter);
        // Auto play and swiping are turned on only when there is more than one page.
        if (ads.size() > 1) {
            autoPlayViewPager.start();
            autoPlayViewPager.setScroll(true);
        } else {
            autoPlayViewPager.setScroll(false);
        }

        // Each call adds a new page listener; it maps a pager position to a dot by taking it
        // modulo the ad count, e.g. with 3 ads position 7 selects dot 1.
        autoPlayViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                //set current page
                if (currentDot != null) {
                    currentDot.setImageResource(R.drawable.icon_point);
                }

                // With a single ad no dots exist, so the lookup is skipped to avoid reading a
                // missing child.
                if (ads.size() > 1) {
                    int index = position % (ads.size());
                    ImageView dot = (ImageView) dotsLayout.getChildAt(index);
                    dot.setImageResource(R.drawable.icon_point_pre);
                    currentDot = dot;
                }
            }

            @Override
            public void onPageScrolled(int state, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

        });

    }

    /**
     * Same flow as updateThirdBannerView but for AdModel items; it uses AdBannerAdapter with the
     * fixed label "bookshelf_top" and the prefix "bookshelf_top_ad_", and sends no per-ad show
     * events itself.
     */
    public void updateBannerView(final List<AdModel> ads) {
        IydLog.d("lff112200", "updateBannerView");
        if (ads == null || ads.size() == 0) {
            return;
        }
        if (bannerLayout.getVisibility() == View.GONE) {
            bannerLayout.setVisibility(View.VISIBLE);
            statisticBannerShow();
        }
        boolean showHeader = PrefUtils.getBoolean(SPKey.BOOKSHELF_AD_SHOW, true);
        IydLog.d("xxll", "updateBannerView=+showHeader=" + showHeader);
        if (showHeader) {
            activity.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ptrLayout.autoRefresh(false);
                }
            }, 50);
            IydLog.d("lff112200", "111");

        }
        contentLayout.setCanDoRefresh(true);
        headerRootLayout.setVisibility(View.GONE);
        headerGridLine.setVisibility(View.GONE);
        textAdBanner.setVisibility(View.GONE);
        RelativeLayout.LayoutParams adLayoutParams = (RelativeLayout.LayoutParams) adLayout.getLayoutParams();
        FrameLayout.LayoutParams adTotalLayoutParams = (FrameLayout.LayoutParams) adTotalLayout.getLayoutParams();

        adLayoutParams.height = ScreenUtils.dpToPx(activity, 90);
        adTotalLayoutParams.height = ScreenUtils.dpToPx(activity, 90);
        adLayout.setLayoutParams(adLayoutParams);
        adTotalLayout.setLayoutParams(adTotalLayoutParams);
        autoPlayViewPager.setShowTime(20 * 1000);
        AutoPlayScroller mAutoPlayScroller = new AutoPlayScroller(activity);
        mAutoPlayScroller.setScrollDuration(400);
        mAutoPlayScroller.attachTo(autoPlayViewPager);

        IydLog.d("lff112200", "mAutoPlayViewpager");

        autoPlayViewPager.setDirection(AutoPlayViewPager.Direction.LEFT);


        // Dots are recreated for the new list; with one ad the dot row stays empty.
        dotsLayout.removeAllViews();
        if (ads.size() > 1) {
            for (int i = 0; i < ads.size(); i++) {
                ImageView imageView = new ImageView(activity);
                LinearLayout.LayoutParams linearParam1 = new LinearLayout.LayoutParams(12, 12);
                linearParam1.setMargins(5, 0, 5, 0);
                imageView.setLayoutParams(linearParam1);
                imageView.setImageResource(R.drawable.icon_point);
                dotsLayout.addView(imageView);
            }
        }
        AdBannerAdapter mAdBannerAdapter = new AdBannerAdapter(activity);
        mAdBannerAdapter.setLabel("bookshelf_top");
        mAdBannerAdapter.setIdPrefix("bookshelf_top_ad_");
        mAdBannerAdapter.setAds(ads);

        autoPlayViewPager.setAdapter(mAdBannerAdapter);
        // Auto play runs only with at least two ads; a single ad is shown as a fixed page.
        if (ads.size() > 1) {
            autoPlayViewPager.start();
            autoPlayViewPager.setScroll(true);
        } else {
            autoPlayViewPager.setScroll(false);
        }
        IydLog.d("xxll", "currentItem==" + autoPlayViewPager.getCurrentItem());

        autoPlayViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                //set current page
                if (currentDot != null) {
                    currentDot.setImageResource(R.drawable.icon_point);
                }

                // Same modulo mapping from pager position to dot as in updateThirdBannerView.
                if (ads.size() > 1) {
                    int index = position % (ads.size());
                    ImageView dot = (ImageView) dotsLayout.getChildAt(index);
                    dot.setImageResource(R.drawable.icon_point_pre);
                    currentDot = dot;
                }
            }

            @Override
            public void onPageScrolled(int state, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

        });

    }

    /**
     * Shows only the first AdModel of the list as a single image strip; a null or empty list
     * returns before any view is changed.
     */
    public void updateTextBanner(final List<AdModel> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        boolean showHeader = PrefUtils.getBoolean(SPKey.BOOKSHELF_AD_SHOW, true);
        IydLog.d("xxll", "updateBannerView=+showHeader=" + showHeader);
        if (showHeader) {
            activity.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ptrLayout.autoRefresh(false);
                }
            }, 50);
        }
        contentLayout.setCanDoRefresh(true);
        headerRootLayout.setVisibility(View.GONE);
        headerGridLine.setVisibility(View.GONE);
        // The banner is hidden without a show statistic, and only the outer container is resized
        // to 70 dp; the inner ad layout keeps the height set by the last mode.
        bannerLayout.setVisibility(View.GONE);
        textAdBanner.setVisibility(View.VISIBLE);
        FrameLayout.LayoutParams adTotalLayoutParams = (FrameLayout.LayoutParams) adTotalLayout.getLayoutParams();
        adTotalLayoutParams.height = ScreenUtils.dpToPx(activity, 70);
        adTotalLayout.setLayoutParams(adTotalLayoutParams);
        AdModel mAdModel = list.get(0);
        IydLog.d("xxll", "list.get(0).getAdUrl()==" + list.get(0).getAdUrl());
        AdHelper.showAd(textAdBanner, activity.getApp(), activity, null, mAdModel, "shelf_top_mini", "shelf_top_mini");
        // The first ad's image is loaded into the strip with the image loader's default options,
        // not displayOptions.
        app.imageLoader.displayImage(list.get(0).getAdUrl(), textAdBanner);
    }


    /**
     * Stores the collaborators before initViews, which uses ptrLayout, fragment and adTopLayout;
     * setupListeners must come after initViews because it attaches to the views that method finds.
     */
    public BookShelfTopAdManager(IydBaseActivity activity, BookShelfFragment fragment, PtrFrameLayout ptrLayout, BookShelfContentLayout contentLayout, BookShelfAdTopLayout adLayout) {
        IydLog.d("lff112200", "BookShelfTopAdManager");

        this.activity = activity;
        adShownCount = 0;
        this.app = activity.getApp();
        this.fragment = fragment;
        this.ptrLayout = ptrLayout;
        this.contentLayout = contentLayout;

        this.adTopLayout = adLayout;

        adModels = new ArrayList<>();

        initViews();
        setupListeners();

    }

    /**
     * Looks up every managed view under adTopLayout; the three grid slots share one layout, so
     * each cover is found by the same id inside its own slot.
     */
    private void initViews() {
        IydLog.d("lff112200", "initHeaderView");
        spreadBookViews = new ArrayList<View>();
        View parent = adTopLayout;

        headerAd1 = parent.findViewById(R.id.shelf_header_ad1);
        headerAd2 = parent.findViewById(R.id.shelf_header_ad2);
        headerAd3 = parent.findViewById(R.id.shelf_header_ad3);

        headerCover1 = (ImageView) headerAd1.findViewById(R.id.header_item_cover);
        headerCover2 = (ImageView) headerAd2.findViewById(R.id.header_item_cover);
        headerCover3 = (ImageView) headerAd3.findViewById(R.id.header_item_cover);

        headerGridLine = parent.findViewById(R.id.book_header_grid_line);

        collectSpreadBookViews(spreadBookViews, headerAd1, headerAd2, headerAd3);

        // Grid covers are cached in memory and on disk, show a small default image while loading
        // or for an empty URI, and a shelf image on failure.
        displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).showImageOnLoading(R.drawable.default_image_small)
                .showImageForEmptyUri(R.drawable.default_image_small)
                .showImageOnFail(R.drawable.default_shlef_img).imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();

        // Each slot's view id is mapped to a tag, which HeaderAdClickListener reads back through
        // fragment.getItemTag for click tracking.
        fragment.putItemTag(headerAd1.getId(), "gridHeaderAd1Layout");
        fragment.putItemTag(headerAd2.getId(), "gridHeaderAd2Layout");
        fragment.putItemTag(headerAd3.getId(), "gridHeaderAd3Layout");
        headerRootLayout = (LinearLayout) adTopLayout.findViewById(R.id.shelf_header_root_layout);
        adLayout = (LinearLayout) adTopLayout.findViewById(R.id.shelf_ad_layout);
        adTotalLayout = (RelativeLayout) adTopLayout.findViewById(R.id.shelf_ad_total);
        textAdBanner = (ImageView) adTopLayout.findViewById(R.id.text_ad_banner);

        autoPlayViewPager = (AutoPlayViewPager) adTopLayout.findViewById(R.id.auto_play_viewpager);
        // The pager is given the pull-to-refresh frame as its parent.
        autoPlayViewPager.setParent(ptrLayout);
        IydLog.d("lff112200", "mIsOpenBannerAd111");
        bannerLayout = (RelativeLayout) adTopLayout.findViewById(R.id.banner_layout);
        dotsLayout = (LinearLayout) adTopLayout.findViewById(R.id.dots_layout);

    }


    /**
     * Slot listeners get indices 0, 1 and 2, matching adModels positions; the visibility listener
     * reports grid ads when the header comes into view.
     */
    private void setupListeners() {

        HeaderAdClickListener headerAdlistener1 = new HeaderAdClickListener(0);
        HeaderAdClickListener headerAdlistener2 = new HeaderAdClickListener(1);
        HeaderAdClickListener headerAdlistener3 = new HeaderAdClickListener(2);

        BookShelfAdTopLayout.OnHeaderViewListener headerlistener = new BookShelfAdTopLayout.OnHeaderViewListener() {
            @Override
            public void onHeaderVisibilityChanged(boolean visible) {
                // The loop calls statisticAdView for every ad, but that method stops posting once
                // adShownCount reaches the list size; e.g. with 3 ads and a count of 1, events go
                // out for positions 0 and 1 only.
                int adCount = adModels == null ? 0 : adModels.size();
                if (visible && adCount > 0 && adShownCount < adCount) {
                    for (int i = 0; i < adCount; i++) {
                        statisticAdView(i, adModels.get(i));
                    }
                }
            }
        };

        adTopLayout.setOnHeaderViewListener(headerlistener);
        headerAd1.setOnClickListener(headerAdlistener1);
        headerAd2.setOnClickListener(headerAdlistener2);
        headerAd3.setOnClickListener(headerAdlistener3);

    }


    /**
     * Turns a click on a grid slot into an AdClickEvent for the ad at that slot's index.
     */
    private class HeaderAdClickListener implements View.OnClickListener {

        int index = -1;

        HeaderAdClickListener(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            if (topAdEnabled) {
                // A slot whose index is past the end of adModels ignores clicks.
                if (adModels != null && index < adModels.size()) {
                    final AdModel adModel = adModels.get(index);
                    final String itemTag = fragment.getItemTag(v.getId());
                    EventUtils.trackFragmentClick(fragment, itemTag);
                    // Download ads on a mobile network first ask for confirmation; the positive
                    // button, labelled cancel, only dismisses, and the negative button, labelled
                    // OK, posts the click event.
                    if ("download".equals(adModel.getAction()) && NetworkUtils.isMobileNetwork(activity)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setMessage(activity.getString(R.string.str_core_mobile_network));
                        builder.setTitle(activity.getString(R.string.tip1));
                        builder.setPositiveButton(activity.getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                        builder.setNegativeButton(activity.getString(R.string.str_common_btn_ok),//确定
                                new android.content.DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        app.getEventBus().post(new AdClickEvent(adModel, activity.getThisClass(), itemTag));
                                    }

                                });
                        builder.create().show();
                    } else {
                        // Other ads, or downloads on a non-mobile network, post the click event at
                        // once.
                        app.getEventBus().post(new AdClickEvent(adModel, activity.getThisClass(), itemTag));
                    }
                }
            }
        }
    }

    /**
     * View.setBackground exists only from API 16, so older versions use setBackgroundDrawable.
     */
    void setGridLineBackground(Drawable drawable) {
        if (Build.VERSION.SDK_INT < 16) {
            headerGridLine.setBackgroundDrawable(drawable);
        } else {
            headerGridLine.setBackground(drawable);
        }
    }

    /**
     * Switches to grid mode; all three slots start INVISIBLE, so with fewer than three ads the
     * empty slots keep their space but show nothing.
     */
    void updateHeaderView(List<AdModel> list) {

        bannerLayout.setVisibility(View.GONE);
        textAdBanner.setVisibility(View.GONE);
        headerAd1.setVisibility(View.INVISIBLE);
        headerAd2.setVisibility(View.INVISIBLE);
        headerAd3.setVisibility(View.INVISIBLE);
        headerRootLayout.setVisibility(View.VISIBLE);
        headerGridLine.setVisibility(View.VISIBLE);

        RelativeLayout.LayoutParams adLayoutParams = (RelativeLayout.LayoutParams) adLayout.getLayoutParams();
        FrameLayout.LayoutParams adTotalLayoutParams = (FrameLayout.LayoutParams) adTotalLayout.getLayoutParams();

        // Grid mode uses 165 dp for both the inner ad layout and the outer container.
        adLayoutParams.height = ScreenUtils.dpToPx(activity, 165);
        adTotalLayoutParams.height = ScreenUtils.dpToPx(activity, 165);
        adLayout.setLayoutParams(adLayoutParams);
        adTotalLayout.setLayoutParams(adTotalLayoutParams);

        boolean hasAd = hasAds(list);
        // With no ads, pull refresh is turned off and the show counter is reset, while adModels
        // keeps its previous contents.
        if (!hasAd) {
            contentLayout.setCanDoRefresh(false);
            adShownCount = 0;
        } else {
            contentLayout.setCanDoRefresh(true);
            adModels.clear();
            adModels.addAll(list);

            // At most three ads are displayed, one per slot; extra ads stay in adModels but get no
            // slot.
            final int adCount = Math.min(adModels.size(), 3);

            AdModel ad0 = adModels.get(0);
            // Only the first ad's position decides the spread-book style for all slots.
            isSpreadBook = ad0.getPosition().startsWith(
                    "spreadbook");
            updateSpreadBookVisibility();

            boolean showHeader = PrefUtils.getBoolean(SPKey.BOOKSHELF_AD_SHOW, true);
            AdModel ad;
            for (int i = 0; i < adCount; i++) {
                ad = adModels.get(i);
                switch (i) {
                    case 0:
                        loadHeaderAd(ad, headerAd1, headerCover1);
                        break;
                    case 1:
                        loadHeaderAd(ad, headerAd2, headerCover2);
                        break;
                    case 2:
                        loadHeaderAd(ad, headerAd3, headerCover3);
                        break;
                }
                // Show statistics and the delayed autoRefresh happen only when the
                // BOOKSHELF_AD_SHOW preference is true.
                if (showHeader) {
                    statisticAdView(i, ad);
                }
            }

            if (showHeader) {
                activity.getMainHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ptrLayout.autoRefresh(false);
                    }
                }, 50);
            }
        }

    }


    /**
     * Posts one show event per call until adShownCount reaches the size of adModels; the counter
     * drops back to 0 only through updateHeaderView with no ads, so e.g. after 3 shows, a new list
     * of 3 ads posts nothing.
     */
    private void statisticAdView(int position, AdModel ad) {
        int adCount = adModels == null ? 0 : adModels.size();
        if (adShownCount < adCount) {
            app.getEventBus().post(new AnalyticsEvent("ad", "show", ad.getPosition() + ad.getAdId(), BookShelfFragment.class.getSimpleName(), "" + position, "", ""));
            IydLog.e("zeng", "statisticAdView " + ad.getPosition());
            adShownCount++;
        }
    }

    /**
     * Starts the cover image load and makes the slot visible.
     */
    private void loadHeaderAd(AdModel adModel, View ad, ImageView cover) {
        String url = adModel.getAdUrl();
        app.imageLoader.displayImage(url, cover, displayOptions);
        ad.setVisibility(View.VISIBLE);
    }

    /**
     * Collects the shadow and top views of each slot, skipping any a slot lacks; null arguments
     * leave the list unchanged.
     */
    private void collectSpreadBookViews(List<View> views, View... parents) {
        if (parents == null || views == null) {
            return;
        }
        View view = null;
        for (View item : parents) {
            view = item.findViewById(R.id.spread_book_shadow);
            if (view != null) {
                views.add(view);
            }

            view = item.findViewById(R.id.spread_book_top);
            if (view != null) {
                views.add(view);
            }
        }
    }

    /**
     * Shows the spread-book views when isSpreadBook is set and hides them (GONE) otherwise,
     * calling setVisibility only when the state differs.
     */
    private void updateSpreadBookVisibility() {
        if (spreadBookViews != null) {
            for (View view : spreadBookViews) {
                if (isSpreadBook && view.getVisibility() != View.VISIBLE) {
                    view.setVisibility(View.VISIBLE);
                } else if (!isSpreadBook
                        && view.getVisibility() != View.GONE) {
                    view.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * False for a null or empty list.
     */
    private boolean hasAds(List<AdModel> list) {
        if (list != null && list.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Posts at most one banner show event per 3000 ms and only while the banner is visible; e.g.
     * calls at 0 ms and 2000 ms after a post send nothing the second time, while one at 3500 ms
     * sends again.
     */
    public void statisticBannerShow() {
        long now = System.currentTimeMillis();
        if (bannerLayout.getVisibility() == View.VISIBLE && now - lastShowTime > 3000) {
            lastShowTime = now;
            EventUtils.postActivityEvent(activity, "ad", "show", "bookshelf_top", "1");
        }
    }
}
