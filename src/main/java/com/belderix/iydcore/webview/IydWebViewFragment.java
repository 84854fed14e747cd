package com.belderix.iydcore.webview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belderix.iydtools.app.IydBaseApplication;
import com.belderix.iydtools.app.IydBaseFragment;
import com.belderix.iydtools.event.ResetTabEvent;
import com.garlanor.reader.mamabidu.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A web page as a fragment: the page of getBundle's "url" under its second menu (the male and
 * female channels) and, when asked, a search line and the page's title.
 */
public class IydWebViewFragment extends IydBaseFragment {

    public static final String IS_SHOW_HEADER = "is_show_header";
    public static final String IS_SHOW_SEARCH = "is_show_search";
    public static final String IS_SHOW_TITLE = "is_show_title";

    protected IydWebView webView;
    protected SecondMenuAdapter mSecondMenuAdapter;
    private Bundle bundle;
    private TextView searchView;
    private TabTagProvider tabTagProvider;
    private MaleCallback maleCallback;
    private FemaleCallback femaleCallback;
    private ReloadListener reloadListener;

    /** The page's settings; a subclass builds its own. */
    public Bundle getBundle(IydBaseApplication app) {
        // Never null. With no arguments every flag reads false and "url" reads null.
        return getArguments() == null ? new Bundle() : getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept so reloadWebView can load the same "url" again.
        bundle = getBundle(app);
        View root = inflater.inflate(R.layout.iyd_webview_fragment, container, false);
        TextView titleView = (TextView) root.findViewById(R.id.webview_fragment_title);
        // The title shows when either flag is set.
        titleView.setVisibility(bundle.getBoolean(IS_SHOW_HEADER) || bundle.getBoolean(IS_SHOW_TITLE) ? View.VISIBLE : View.GONE);
        searchView = (TextView) root.findViewById(R.id.webview_fragment_search);
        searchView.setVisibility(bundle.getBoolean(IS_SHOW_SEARCH) ? View.VISIBLE : View.GONE);
        TextView male = (TextView) root.findViewById(R.id.webview_fragment_male);
        TextView female = (TextView) root.findViewById(R.id.webview_fragment_female);
        mSecondMenuAdapter = new SecondMenuAdapter(male, female);
        male.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Channel 1 is male and 2 is female, here and in SecondMenuAdapter.
                selectTab(null, 1);
            }
        });
        female.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(null, 2);
            }
        });
        // Added last so it sits under the menus; height 0 with weight 1 gives it all the space
        // left. The root must be a LinearLayout for the cast to hold.
        webView = new IydWebView(getActivity());
        ((LinearLayout) root).addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        // Loaded as given; no common parameters are added here.
        webView.loadUrl(bundle.getString("url"));
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (tabTagProvider != null) {
            tabTagProvider.getTabTags(getThisClass().getSimpleName());
        }
    }

    /** The tags of the host's tabs for the page of class cls. */
    protected List<String> getTabTags(String cls) {
        // An empty list, never null, when no provider is set.
        return tabTagProvider == null ? new ArrayList<String>() : tabTagProvider.getTabTags(cls);
    }

    public void setTabTagProvider(TabTagProvider tabTagProvider) {
        this.tabTagProvider = tabTagProvider;
    }

    public void setMaleCallback(MaleCallback maleCallback) {
        this.maleCallback = maleCallback;
    }

    public void setFemaleCallback(FemaleCallback femaleCallback) {
        this.femaleCallback = femaleCallback;
    }

    public void setReloadListener(ReloadListener reloadListener) {
        this.reloadListener = reloadListener;
    }

    public String appendUrlParams(String url, IydBaseApplication app) {
        // app only serves as the Context for the parameters.
        return WebUrlHelper.addCommonParams(url, app);
    }

    /** Marks channel 1 (male) or 2 (female) in the second menu. */
    public void switchChannel(int channel) {
        // Only 1 and 2 are marked; any other value leaves both unmarked.
        mSecondMenuAdapter.select(channel);
    }

    /** Picks tab index of the page: its channel in the second menu, with that channel's page. */
    public void selectTab(String tab, int index) {
        // The menu is marked before the callback, so a callback already sees the new channel.
        switchChannel(index);
        // Indexes other than 1 and 2 call no callback.
        if (index == 1 && maleCallback != null) {
            maleCallback.onCallback();
        } else if (index == 2 && femaleCallback != null) {
            femaleCallback.onCallback();
        }
    }

    /** Loads the page's first URL again. */
    public void reloadWebView() {
        // Goes back to the first URL and drops where the user went; refreshWebView reloads the
        // current page instead.
        webView.loadUrl(bundle.getString("url"));
    }

    /** Refreshes the page shown. */
    public void refreshWebView() {
        // The listener hears first, before the page reloads.
        if (reloadListener != null) {
            reloadListener.reload();
        }
        webView.reload();
    }

    /** The page was asked for again: it goes back to its top. */
    public void handleTargetedEvent() {
        webView.scrollTo(0, 0);
    }

    /** Shows keyword in the search line. */
    public void updateSearch(String keyword, List<String> list) {
        searchView.setHint(keyword);
    }

    public IydWebView getIydWebView() {
        return webView;
    }

    public void refreshSecondMenuColor() {
        // Reads the skin's colours and repaints the channel already marked.
        mSecondMenuAdapter.setColors(getResources().getColor(R.color.skin_second_menu_on_color), getResources().getColor(R.color.skin_second_menu_off_color));
    }

    public void onEventMainThread(ResetTabEvent event) {
        refreshSecondMenuColor();
    }

    /** The second menu: the male and female channels, the selected one in its own colour. */
    public static class SecondMenuAdapter {
        private final TextView male;
        private final TextView female;
        /**
         * Used until setColors runs. Channel 1 is set here only in state; the views change at the
         * first select.
         */
        private int onColor = 0xFFE53935;
        private int offColor = 0xFF666666;
        private int channel = 1;

        SecondMenuAdapter(TextView male, TextView female) {
            this.male = male;
            this.female = female;
        }

        public void setColors(int onColor, int offColor) {
            this.onColor = onColor;
            this.offColor = offColor;
            // Repaints at once, so new colours don't wait for the next channel change.
            select(channel);
        }

        void select(int channel) {
            // Sets both the selected state and the text colour, so selectors and plain colours
            // agree.
            this.channel = channel;
            male.setSelected(channel == 1);
            female.setSelected(channel == 2);
            male.setTextColor(channel == 1 ? onColor : offColor);
            female.setTextColor(channel == 2 ? onColor : offColor);
        }
    }
}
