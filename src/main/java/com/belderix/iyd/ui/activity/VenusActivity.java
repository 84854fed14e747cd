package com.belderix.iyd.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;


import cn.velvinor.fragment.KnowledgeFragment;
import cn.velvinor.maintab.NewOriginalFragment;
import cn.velvinor.maintab.TLMineFragment;

import com.belderix.iyd.device.BookshelfEntryHelper;
import com.belderix.iyd.device.BookstoreHeaderHandler;
import com.belderix.iydbookshelf.fragment.BookShelfFragment;
import com.belderix.iydcore.dao.ad.AdModel;
import com.belderix.iydcore.event.download.LoadBookEvent;
import com.belderix.iydcore.event.fileimport.GoHomeEvent;
import com.belderix.iydcore.event.main.tab.MainTabEvent;
import com.belderix.iydcore.event.reader.OpenBookEvent;
import com.belderix.iydcore.event.shelf.AddBookEvent;
import com.belderix.iydcore.utils.AdHelper;
import com.belderix.iydtools.adutils.AdUtils;
import com.belderix.iydtools.net.NetConfig;
import com.belderix.iydtools.app.IydBaseActivity;
import com.belderix.iydtools.utils.JsonUtils;
import com.belderix.iydtools.utils.PathUtils;
import com.garlanor.reader.mamabidu.R;

import java.util.Arrays;
import java.util.List;

/**
 * The main screen: its tabs, the one the launch asked for selected.
 */
public class VenusActivity extends IydBaseActivity {

    private String[] tabNames;
    private LinearLayout tabLayout;
    private TextView pageTagView;
    private FrameLayout tabContent;
    private BookstoreHeaderHandler bookstoreHandler;
    private boolean isNewUser;
    /** The web page of each tab that is one (book city, category, find). */
    private final String[] tabUrls = {null, NetConfig.bookCityUrl, null, NetConfig.categoryUrl, null, null};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.venus_layout);
        tabLayout = (LinearLayout) findViewById(R.id.main_tabs);
        pageTagView = (TextView) findViewById(R.id.main_page_tag);
        tabContent = (FrameLayout) findViewById(R.id.main_tab_content);
        bookstoreHandler = new BookstoreHeaderHandler(mApp);
        tabNames = getResources().getStringArray(R.array.main_tab_names);
        // One tab view per name, in order. A tab's index is its child index, which selectTab
        // relies on to mark the selected one.
        for (int i = 0; i < tabNames.length; i++) {
            TextView tab = (TextView) getLayoutInflater().inflate(R.layout.venus_tab, tabLayout, false);
            tab.setText(tabNames[i]);
            final int index = i;
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(index);
                }
            });
            tabLayout.addView(tab);
        }
        findViewById(R.id.main_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(VenusActivity.this, SettingActivity.class), 0);
            }
        });
        // the shelf, unless the settings start on the book city
        selectTab(BookshelfEntryHelper.isBookshelfEnabled(getApplication(), false) ? 0 : 1);
        // Read after the default tab is chosen, so a tab the launch asks for overrides it.
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Kept so later getIntent calls see the newest launch.
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume. The source is cleared at once, so a clicked ad opens only once.
        openClickedAd();
    }

    /**
     * A splash ad clicked before this screen came: the page its source saved opens over it (the
     * zhike ad's as its action says, the others' in the app's web screen), and the source is cleared.
     */
    private void openClickedAd() {
        String source = AdUtils.clickedAdSource;
        // Cleared before use, so an ad that fails to open is not retried. The ref tells the
        // sources apart, for example "tuia_kaiping".
        AdUtils.clickedAdSource = "";
        String ref = source + "_kaiping";
        if ("zhike".equals(source)) {
            // With no saved zhike ad, nothing opens.
            AdModel ad = (AdModel) JsonUtils.fromJson(AdUtils.getString(mApp, "ZHIKE", null), PathUtils.getAdCacheDir());
            if (ad != null) {
                AdHelper.handleAdAction(this, VenusActivity.class, ad.getAction(), ad.getDownload_url(), ad.getTarget_url(), ref);
            }
            return;
        }
        // Each source saves its page under its own key: adview al_url, inmobi inmobiUrl, tuia url.
        // An unknown source opens nothing.
        String key = "adview".equals(source) ? "al_url" : "inmobi".equals(source) ? "inmobiUrl" : "tuia".equals(source) ? "url" : null;
        if (key != null) {
            AdHelper.handleAdAction(this, VenusActivity.class, "in_app", "", AdUtils.getString(mApp, key, ""), ref);
        }
    }

    private void handleIntent(Intent intent) {
        // Read again on every launch, and false when the extra is missing.
        isNewUser = intent.getBooleanExtra(IydLogoActivity.userIdNullKey, false);
        if ("software".equals(intent.getStringExtra("option"))) {
            // A tab number out of range is ignored by selectTab, and the current tab stays.
            selectTab(intent.getIntExtra("tab", 0));
        } else if ("open_book".equals(intent.getStringExtra("option"))) {
            openBook(intent.getLongExtra("id", -1L));
        } else if ("BookFile".equals(intent.getStringExtra("option")) && intent.getStringExtra("sendBookPath") != null) {
            // a book file opened from outside the app goes onto the shelf, then opens
            mEvent.post(new AddBookEvent(intent.getStringExtra("sendBookPath"), VenusActivity.class));
        } else if ("BookFile".equals(intent.getStringExtra("option")) && intent.getStringExtra("sendBookId") != null) {
            // a book's .iydt/.iyde/.iyd2 file: the book of that id opens
            mEvent.post(new OpenBookEvent(intent.getStringExtra("sendBookId")));
        }
    }

    private void openBook(long id) {
        startActivity(new Intent(this, ui.IydReaderActivity.class).putExtra("id", id));
    }

    public void onEventMainThread(AddBookEvent event) {
        // Only books this screen added are opened, once the add succeeds.
        if (event.isSuccess() && event.senderClass == VenusActivity.class) {
            openBook(event.id);
        }
    }

    private void selectTab(int index) {
        // An index out of range leaves the current tab as it was.
        if (index < 0 || index >= tabNames.length) {
            return;
        }
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            tabLayout.getChildAt(i).setSelected(i == index);
        }
        setPageTag(tabNames[index]);
        // Hidden on every switch, so a fragment tab never shows the last web page under it.
        tabContent.setVisibility(View.GONE);
        // the tab numbers are the splash's: 0 shelf, 1 book city, 2 original, 4 mine, 5 knowledge
        boolean fragmentTab = tabUrls[index] == null;
        findViewById(R.id.main_tab_fragment).setVisibility(fragmentTab ? View.VISIBLE : View.GONE);
        pageTagView.setVisibility(fragmentTab ? View.GONE : View.VISIBLE);
        // Index 5, and any index but 0, 2 or 4, gets the knowledge fragment.
        // commitAllowingStateLoss lets a switch from an event or a new intent go through after the
        // state is saved.
        if (!fragmentTab) {
            // the book city and category tabs are web pages
            bookstoreHandler.loadTabUrl(new MainTabEvent(tabUrls[index], tabContent, pageTagView, (FrameLayout) findViewById(R.id.main_tab_loading)));
        } else {
            // the shelf, original (male/female book city), mine and knowledge tabs are fragments
            getSupportFragmentManager().beginTransaction().replace(R.id.main_tab_fragment, index == 0 ? new BookShelfFragment() :
                    index == 2 ? new NewOriginalFragment() : index == 4 ? new TLMineFragment() : new KnowledgeFragment()).commitAllowingStateLoss();
        }
    }

    /** An import screen's home button: the main screen shows the tab it names. */
    public void onEventMainThread(GoHomeEvent event) {
        selectTab(event.index);
    }

    /** The book-city page's book loads (download_all_chapters, batch buying), shown as RecommendBookActivity shows them. */
    public void onEventMainThread(LoadBookEvent event) {
        showLoadBook(event);
    }

    public void setPageTag(String tag) {
        pageTagView.setText(tag);
    }

    public List<String> getTabTagList(String cls) {
        return Arrays.asList(tabNames);
    }

    public boolean isNewUser() {
        return isNewUser;
    }
}
