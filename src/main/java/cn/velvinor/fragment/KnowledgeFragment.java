/*
 * Hosts a four-tab knowledge list with pull-to-refresh. Each tab swaps in a different
 * KnowledgeController loader, and every event bus result is routed to whichever loader is current.
 * initViews binds the header, tabs and list, wires the tab clicks and pull callbacks, then selects
 * the first tab and starts a KnowledgeListLoader; it must run before any handler or callback
 * touches knowledgePresenter. The shared knowledgePresenter field is replaced on every tab click
 * and read by the pull callbacks, the event handlers and the download dialog. Most data handlers
 * drop error events and hide the loading layout before delegating, while download status events
 * drive a progress dialog whose cancel action comes from the current loader.
 */
package cn.velvinor.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velvinor.knowledge.KnowledgeController;
import cn.velvinor.knowledge.attention.KnowledgeAttentionLoader;
import cn.velvinor.knowledge.favorite.KnowledgeFavLoader;
import cn.velvinor.knowledge.hot.KnowledgeHotLoader;
import cn.velvinor.knowledge.latest.KnowledgeListLoader;

import com.belderix.webview.R;
import com.belderix.iydcore.event.knowledge.data.KnowledgeAttentionEvent;
import com.belderix.iydcore.event.knowledge.data.KnowledgeCollectEvent;
import com.belderix.iydcore.event.knowledge.data.KnowledgeCommentEvent;
import com.belderix.iydcore.event.knowledge.data.KnowledgeDataResultEvent;
import com.belderix.iydcore.event.knowledge.data.KnowledgeDeleteEvent;
import com.belderix.iydcore.event.knowledge.data.KnowledgeDownloadEvent;
import com.belderix.iydcore.event.knowledge.data.KnowledgeHotEvent;
import com.belderix.iydcore.event.knowledge.data.KnowledgeItemEvent;
import com.belderix.iydcore.event.knowledge.data.KnowledgeListEvent;
import com.belderix.iydcore.event.knowledge.data.KnowledgeListResultEvent;
import com.belderix.iydcore.event.knowledge.data.KnowledgeLoadEvent;
import com.belderix.iydcore.event.knowledge.data.KnowledgeNewEvent;
import com.belderix.iydcore.event.knowledge.data.KnowledgeRefreshEvent;
import com.belderix.iydcore.event.knowledge.data.KnowledgeReloadEvent;
import com.belderix.iydcore.event.knowledge.data.KnowledgeSaveEvent;
import com.belderix.iydcore.event.knowledge.data.KnowledgeStateEvent;
import com.belderix.iydcore.event.knowledge.data.KnowledgeTagEvent;
import com.belderix.iydcore.event.knowledge.data.KnowledgeUpdateEvent;
import com.belderix.iydcore.event.dialog.DialogCallback;
import com.belderix.iydtools.ToastUtils;
import com.belderix.iydtools.app.IydBaseFragment;
import com.belderix.iydtools.control.pull.PullToRefreshBase;
import com.belderix.iydtools.control.pull.PullToRefreshListView;
import com.belderix.iydtools.net.NetworkUtils;
import com.belderix.iydtools.utils.EventUtils;

public class KnowledgeFragment extends IydBaseFragment {

    private ImageView backButton, homeButton, searchButton;
    private TextView titleText;
    private Button firstTab, secondTab, thirdTab, fourthTab;
    private PullToRefreshListView listView;
    private RelativeLayout loadingLayout;
    /**
     * A new instance replaces this on each tab click. Handlers forward to whatever instance is
     * current, so a result arriving after a tab switch is handed to the newly installed loader.
     */
    private KnowledgeController knowledgePresenter;
    /**
     * The two empty-state texts and tipImageView are rewritten by the third and fourth tabs before
     * their loaders receive tipNullLayout; the first two tabs only hide that layout.
     */
    private TextView updateTipText, tipNullText1, tipNullText2;
    private ImageView tipImageView;
    private View tipNullLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.knowledge_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // All views, listeners and the first loader are set up here, once the layout exists; until
        // this call returns, knowledgePresenter is still null.
        initViews(view);
    }

    private void initViews(View view) {
        backButton = (ImageView) view.findViewById(R.id.iyd_custom_back_image_btn);
        // The header shows only the back button and title; home and search are hidden.
        backButton.setVisibility(View.VISIBLE);
        titleText = (TextView) view.findViewById(R.id.iyd_custom_title);
        titleText.setText(iydActivity.getString(R.string.str_iydwebview_knowledge));
        titleText.setVisibility(View.VISIBLE);
        homeButton = (ImageView) view.findViewById(R.id.iyd_home_btn);
        homeButton.setVisibility(View.GONE);
        searchButton = (ImageView) view.findViewById(R.id.search_btn);
        searchButton.setVisibility(View.GONE);
        firstTab = (Button) view.findViewById(R.id.btn_first);
        secondTab = (Button) view.findViewById(R.id.btn_second);
        thirdTab = (Button) view.findViewById(R.id.btn_third);
        fourthTab = (Button) view.findViewById(R.id.btn_fourth);
        listView = (PullToRefreshListView) view.findViewById(R.id.knowledge_list_view);
        loadingLayout = (RelativeLayout) view.findViewById(R.id.loading_layout);
        updateTipText = (TextView) view.findViewById(R.id.update_tip_text_view);
        tipNullLayout = view.findViewById(R.id.tip_null_layout);
        tipNullText1 = (TextView) view.findViewById(R.id.tip_null_text_view_1);
        tipNullText2 = (TextView) view.findViewById(R.id.tip_null_text_view_2);
        tipImageView = (ImageView) view.findViewById(R.id.tip_image_view);
        // BOTH enables pull-down and pull-up, so either callback of the refresh listener below can
        // fire. Each tab click and each online pull-down set it again.
        listView.setMode(PullToRefreshBase.Mode.BOTH);

        // Each view id is paired with a tracking tag. The click handlers look the tag up through
        // getItemTag(v.getId()) and pass it to trackFragmentClick.
        putItemTag(R.id.btn_first, "btn_zuixin");
        putItemTag(R.id.btn_second, "btn_jinghua");
        putItemTag(R.id.btn_third, "btn_guanzhu");
        putItemTag(R.id.btn_fourth, "btn_shoucang");
        putItemTag(R.id.iyd_custom_back_image_btn, "iyd_custom_back_image_btn");

        // Each tab click follows the same recipe: mark the tab, clear the old rows and any running
        // refresh, and show the loading layout while hiding the list and update tip. It then
        // installs and starts the tab's loader, restores both pull modes, posts a
        // KnowledgeReloadEvent and records the click.
        firstTab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectTab(firstTab);
                tipNullLayout.setVisibility(View.GONE);
                // Dropping the adapter keeps the previous tab's rows from showing while the new
                // loader fetches.
                listView.setAdapter(null);
                listView.onRefreshComplete();
                loadingLayout.setVisibility(View.VISIBLE);
                // Only this loader gets updateTipText. KnowledgeHotLoader gets neither tip view,
                // and KnowledgeAttentionLoader and KnowledgeFavLoader get tipNullLayout.
                knowledgePresenter = new KnowledgeListLoader(mEvent, listView, updateTipText, getActivity());
                knowledgePresenter.load(getActivity());
                updateTipText.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
                listView.Dv();
                listView.setMode(PullToRefreshBase.Mode.BOTH);
                // The reload event goes out only after the new loader is installed and its load
                // has been called.
                KnowledgeReloadEvent event = new KnowledgeReloadEvent();
                mEvent.post(event);
                EventUtils.trackFragmentClick(KnowledgeFragment.this, getItemTag(v.getId()));
                // The label sent is the tab's current text, which selectTab has just reset from
                // string resources, so it is the same on every click.
                EventUtils.postActivityEventDefault(getActivity(), "knowledge.library", "list", firstTab.getText().toString(), "");
            }
        });
        secondTab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                tipNullLayout.setVisibility(View.GONE);
                selectTab(secondTab);
                listView.setAdapter(null);
                listView.onRefreshComplete();
                loadingLayout.setVisibility(View.VISIBLE);
                knowledgePresenter = new KnowledgeHotLoader(mEvent, listView, getActivity());
                updateTipText.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
                knowledgePresenter.load(getActivity());
                listView.Dv();
                listView.setMode(PullToRefreshBase.Mode.BOTH);
                KnowledgeReloadEvent event = new KnowledgeReloadEvent();
                mEvent.post(event);
                EventUtils.trackFragmentClick(KnowledgeFragment.this, getItemTag(v.getId()));
                EventUtils.postActivityEventDefault(getActivity(), "knowledge.library", "list", secondTab.getText().toString(), "");
            }
        });
        thirdTab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                tipNullLayout.setVisibility(View.GONE);
                listView.onRefreshComplete();
                // Empty-state content is set before the loader is created, so tipNullLayout
                // already holds attention-specific text and image if the loader makes it visible.
                tipNullText1.setText(R.string.str_iydwebview_knowledge_attention_empty);
                tipNullText2.setText(R.string.str_iydwebview_knowledge_attention_empty_1);
                tipImageView.setImageResource(R.drawable.iydwebview_knowledge_attention_empty);
                selectTab(thirdTab);
                listView.setAdapter(null);
                loadingLayout.setVisibility(View.VISIBLE);
                updateTipText.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
                knowledgePresenter = new KnowledgeAttentionLoader(mEvent, listView, tipNullLayout, getActivity());
                knowledgePresenter.load(getActivity());
                listView.Dv();
                listView.setMode(PullToRefreshBase.Mode.BOTH);
                KnowledgeReloadEvent event = new KnowledgeReloadEvent();
                mEvent.post(event);
                EventUtils.trackFragmentClick(KnowledgeFragment.this, getItemTag(v.getId()));
                EventUtils.postActivityEventDefault(getActivity(), "knowledge.library", "list", thirdTab.getText().toString(), "");
            }
        });
        fourthTab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                tipNullLayout.setVisibility(View.GONE);
                // Same pattern as the third tab, with the favourite wording and image.
                tipNullText1.setText(R.string.str_iydwebview_knowledge_fav_empty);
                tipNullText2.setText(R.string.str_iydwebview_knowledge_fav_empty_1);
                tipImageView.setImageResource(R.drawable.iydwebview_knowledge_fav_empty);
                selectTab(fourthTab);
                listView.setAdapter(null);
                listView.onRefreshComplete();
                loadingLayout.setVisibility(View.VISIBLE);
                updateTipText.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
                knowledgePresenter = new KnowledgeFavLoader(mEvent, listView, tipNullLayout, getActivity());
                knowledgePresenter.load(getActivity());
                listView.Dv();
                listView.setMode(PullToRefreshBase.Mode.BOTH);
                KnowledgeReloadEvent event = new KnowledgeReloadEvent();
                mEvent.post(event);
                EventUtils.trackFragmentClick(KnowledgeFragment.this, getItemTag(v.getId()));
                EventUtils.postActivityEventDefault(getActivity(), "knowledge.library", "list", fourthTab.getText().toString(), "");
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EventUtils.trackFragmentClick(KnowledgeFragment.this, getItemTag(v.getId()));
                // Back finishes the host activity rather than removing only this fragment.
                iydActivity.finish();
            }
        });
        // Selecting the first tab here matches the KnowledgeListLoader created at the end of this
        // method, without running the click handler's reload and tracking steps.
        selectTab(firstTab);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down refreshes through the current loader only when a network is available.
                // Offline, it shows a toast and ends the refresh indicator after 1000 ms, so the
                // spinner stays visible for about a second.
                if (NetworkUtils.isNetworkAvailable(iydActivity)) {
                    listView.setMode(PullToRefreshBase.Mode.BOTH);
                    listView.Dv();
                    knowledgePresenter.refresh(iydActivity);
                } else {
                    listView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listView.onRefreshComplete();
                        }
                    }, 1000);
                    ToastUtils.show(iydActivity.getApplication(), iydActivity.getString(R.string.str_neterror_nonet));
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (NetworkUtils.isNetworkAvailable(iydActivity)) {
                    // Pull-up asks the current loader for more items. Unlike pull-down, it leaves
                    // the pull mode as it is.
                    knowledgePresenter.loadMore(iydActivity);
                } else {
                    listView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listView.onRefreshComplete();
                        }
                    }, 1000);
                    ToastUtils.show(iydActivity.getApplication(), iydActivity.getString(R.string.str_neterror_nonet));
                }
            }
        });
        // The first tab's loader is installed and started directly. No KnowledgeReloadEvent or
        // click tracking is sent for this first load.
        knowledgePresenter = new KnowledgeListLoader(mEvent, listView, updateTipText, getActivity());
        knowledgePresenter.load(iydActivity);
    }

    /**
     * Update, Load and Comment events are forwarded without an error check and leave the loading
     * layout as it is, so the loader also receives their error results.
     */
    public void onEventMainThread(KnowledgeUpdateEvent event) {
        knowledgePresenter.handleEvent(iydActivity, event);
    }

    public void onEventMainThread(KnowledgeRefreshEvent event) {
        // An error result returns before the loading layout is hidden and is never passed to the
        // loader. The loading layout stays until a successful result of one of these types
        // arrives.
        if (event.isError()) {
            return;
        }
        loadingLayout.setVisibility(View.GONE);
        knowledgePresenter.handleEvent(iydActivity, event);
    }

    public void onEventMainThread(KnowledgeSaveEvent event) {
        if (event.isError()) {
            return;
        }
        loadingLayout.setVisibility(View.GONE);
        knowledgePresenter.handleEvent(iydActivity, event);
    }

    public void onEventMainThread(KnowledgeLoadEvent event) {
        knowledgePresenter.handleEvent(iydActivity, event);
    }

    public void onEventMainThread(KnowledgeListEvent event) {
        if (event.isError()) {
            return;
        }
        loadingLayout.setVisibility(View.GONE);
        knowledgePresenter.handleEvent(iydActivity, event);
    }

    public void onEventMainThread(KnowledgeStateEvent event) {
        if (event.isError()) {
            return;
        }
        loadingLayout.setVisibility(View.GONE);
        knowledgePresenter.handleEvent(iydActivity, event);
    }

    public void onEventMainThread(KnowledgeCommentEvent event) {
        knowledgePresenter.handleEvent(iydActivity, event);
    }

    public void onEventMainThread(KnowledgeHotEvent event) {
        if (event.isError()) {
            return;
        }
        loadingLayout.setVisibility(View.GONE);
        knowledgePresenter.handleEvent(iydActivity, event);
    }

    public void onEventMainThread(KnowledgeAttentionEvent event) {
        if (event.isError()) {
            return;
        }
        loadingLayout.setVisibility(View.GONE);
        knowledgePresenter.handleEvent(iydActivity, event);
    }

    /**
     * Tag results are forwarded only when successful but never hide the loading layout. Collect
     * and Delete below work the same way.
     */
    public void onEventMainThread(KnowledgeTagEvent event) {
        if (event.isError()) {
            return;
        }
        knowledgePresenter.handleEvent(iydActivity, event);
    }

    public void onEventMainThread(KnowledgeNewEvent event) {
        if (event.isError()) {
            return;
        }
        loadingLayout.setVisibility(View.GONE);
        knowledgePresenter.handleEvent(iydActivity, event);
    }

    public void onEventMainThread(KnowledgeItemEvent event) {
        if (event.isError()) {
            return;
        }
        loadingLayout.setVisibility(View.GONE);
        knowledgePresenter.handleEvent(iydActivity, event);
    }

    public void onEventMainThread(KnowledgeDataResultEvent event) {
        if (event.isError()) {
            return;
        }
        loadingLayout.setVisibility(View.GONE);
        knowledgePresenter.handleEvent(iydActivity, event);
    }

    public void onEventMainThread(KnowledgeListResultEvent event) {
        if (event.isError()) {
            return;
        }
        loadingLayout.setVisibility(View.GONE);
        knowledgePresenter.handleEvent(iydActivity, event);
    }

    public void onEventMainThread(KnowledgeCollectEvent event) {
        if (event.isError()) {
            return;
        }
        knowledgePresenter.handleEvent(iydActivity, event);
    }

    public void onEventMainThread(KnowledgeDeleteEvent event) {
        if (event.isError()) {
            return;
        }
        knowledgePresenter.handleEvent(iydActivity, event);
    }

    /**
     * Resets all four tabs to enabled, transparent, the normal text colour and their default text,
     * then marks only the given one. Disabling the active tab means clicking it again fires no
     * click handler.
     */
    public void selectTab(Button button) {
        Resources res = getResources();
        firstTab.setEnabled(true);
        secondTab.setEnabled(true);
        thirdTab.setEnabled(true);
        fourthTab.setEnabled(true);
        firstTab.setBackgroundColor(res.getColor(R.color.transparent));
        secondTab.setBackgroundColor(res.getColor(R.color.transparent));
        thirdTab.setBackgroundColor(res.getColor(R.color.transparent));
        fourthTab.setBackgroundColor(res.getColor(R.color.transparent));
        firstTab.setTextColor(res.getColor(R.color.tab_btn_text));
        secondTab.setTextColor(res.getColor(R.color.tab_btn_text));
        thirdTab.setTextColor(res.getColor(R.color.tab_btn_text));
        fourthTab.setTextColor(res.getColor(R.color.tab_btn_text));
        // Texts are restored on every call, so after any selectTab each tab shows its resource
        // label.
        firstTab.setText(R.string.str_iydwebview_knowledge_new);
        secondTab.setText(R.string.str_iydwebview_knowledge_hot);
        thirdTab.setText(R.string.str_iydwebview_knowledge_care);
        fourthTab.setText(R.string.str_iydwebview_knowledge_save);
        button.setEnabled(false);
        // Loading the selected background drawable can run out of memory. The error is printed,
        // and the tab keeps its transparent background but is still disabled and recoloured.
        try {
            button.setBackgroundResource(R.drawable.btn_select_bg);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        button.setTextColor(getResources().getColor(R.color.theme_text_common_up));
    }

    /**
     * The status picks the dialog step. 0 opens the loading dialog without a progress value, 1
     * shows it with a percentage, 2 closes it, and 3 closes it and shows a download error toast;
     * any other value is ignored.
     */
    public void onEventMainThread(KnowledgeDownloadEvent event) {
        int status = event.getStatus();
        switch (status) {
            case 0:
                // The cancel action comes from the loader that is current when the event arrives.
                iydActivity.showLoadingDialog(iydActivity.getString(R.string.str_iydwebview_knowledge_downloading_wait), false, new DialogCallback(null, knowledgePresenter.getCancelAction()));
                break;
            case 1:
                // progress in percent, only when both sizes are known and consistent
                int count = 0;
                long sum = event.getDownloaded();
                long total = event.getTotal();
                if(total > 0 && sum > 0 && sum <= total) {
                    // Multiplying before dividing keeps whole percents, and using long avoids int
                    // overflow for large sizes. For example, sum 300 and total 1200 give 30000 /
                    // 1200 = 25. A total of 0, or a sum above the total, leaves count at 0 and
                    // never divides.
                    count = (int)((100 * sum) / total);
                }
                // Each progress event calls showLoadingDialog again, with the new percentage and a
                // fresh DialogCallback.
                iydActivity.showLoadingDialog(iydActivity.getString(R.string.str_iydwebview_knowledge_downloading_wait), count, "", "", new DialogCallback(null, knowledgePresenter.getCancelAction()));
                break;
            case 2:
                iydActivity.dismissLoadingDialog();
                break;
            case 3:
                iydActivity.dismissLoadingDialog();
                ToastUtils.show(iydActivity.getApplication(), iydActivity.getString(R.string.str_iydwebview_knowledge_download_error));
                break;
            default:
                break;
        }
    }
}
