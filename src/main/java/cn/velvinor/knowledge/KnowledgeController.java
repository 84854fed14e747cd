package cn.velvinor.knowledge;

import android.app.Activity;
import android.view.View;
import android.widget.ArrayAdapter;

import com.belderix.iydcore.event.knowledge.data.KnowledgeLoadEvent;
import com.belderix.iydcore.event.knowledge.data.KnowledgePageEvent;
import com.belderix.iydcore.event.knowledge.data.KnowledgeRefreshEvent;
import com.belderix.iydtools.app.IydBaseActivity;
import com.belderix.iydtools.app.IydBaseApplication;
import com.belderix.iydtools.control.pull.PullToRefreshBase;
import com.belderix.iydtools.control.pull.PullToRefreshListView;
import com.belderix.iydtools.net.NetCallback;
import com.belderix.iydtools.net.NetConfig;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One tab of the knowledge list: asks the server for its kind's pages (the first on load and
 * refresh, the next on load more), answers each as an event on the bus, and shows the pages the
 * fragment hands back.
 */
public abstract class KnowledgeController {

    /**
     * Both the page size asked for and the test for the last page, which is any page shorter than
     * this.
     */
    private static final int PAGE_SIZE = 10;

    protected final EventBus eventBus;
    protected final PullToRefreshListView listView;
    private final String kind;
    private final ArrayAdapter<String> adapter;
    /** The ids of the rows shown. */
    protected final List<String> ids = new ArrayList<String>();
    /** Shown in place of the list when there are no rows; null for a tab that always shows the list. */
    private final View tipNullLayout;
    /**
     * Number of the last page shown. loadMore asks for the one after it.
     */
    private int page;

    protected KnowledgeController(EventBus eventBus, PullToRefreshListView listView, Activity activity, String kind) {
        this(eventBus, listView, null, activity, kind);
    }

    /**
     * The adapter holds the titles and ids holds the ids, in the same order, so row i's id is
     * ids.get(i).
     */
    protected KnowledgeController(EventBus eventBus, PullToRefreshListView listView, View tipNullLayout, Activity activity, String kind) {
        this.eventBus = eventBus;
        this.listView = listView;
        this.tipNullLayout = tipNullLayout;
        this.kind = kind;
        adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
    }

    /** The event this tab's first page comes in. */
    protected abstract KnowledgePageEvent newLoadEvent();

    public void load(Activity activity) {
        // The first page comes back in the subclass's event, not a refresh event, so the pull
        // indicator is not closed for it.
        request(activity, 1, newLoadEvent());
    }

    public void refresh(IydBaseActivity activity) {
        request(activity, 1, new KnowledgeRefreshEvent());
    }

    public void loadMore(IydBaseActivity activity) {
        request(activity, page + 1, new KnowledgeLoadEvent());
    }

    /**
     * The page number is stored on the event before the request, so handleEvent knows whether to
     * replace or append. tag 1 means the list parsed; tag 2 means a failed request or a body
     * without a "list" array.
     */
    private void request(Activity activity, final int page, final KnowledgePageEvent event) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("kind", kind);
        params.put("page", String.valueOf(page));
        params.put("size", String.valueOf(PAGE_SIZE));
        event.page = page;
        ((IydBaseApplication) activity.getApplication()).getHttpClient().sendRequest(NetConfig.KNOWLEDGE_LIST_URL, getClass(), "knowledge_" + kind, params, false, new NetCallback() {
            @Override
            public void onSuccess(int statusCode, Response response, String body) {
                try {
                    event.list = new JSONObject(body).getJSONArray("list");
                    event.tag = 1;
                } catch (JSONException e) {
                    event.tag = 2;
                }
                eventBus.post(event);
            }

            @Override
            public void onFailure(int statusCode, String message, Throwable throwable) {
                event.tag = 2;
                eventBus.post(event);
            }
        });
    }

    /**
     * Shows a page that came in (tipNullLayout, if any, in place of a list without rows); a
     * refresh or load more that ended closes the list's indicator.
     */
    public void handleEvent(IydBaseActivity activity, Object event) {
        // The indicator closes even when the refresh or load more failed.
        if (event instanceof KnowledgeRefreshEvent || event instanceof KnowledgeLoadEvent) {
            listView.onRefreshComplete();
        }
        // An error leaves the rows, page and mode as they were, so a failed load more asks for the
        // same page next time.
        if (!(event instanceof KnowledgePageEvent) || ((KnowledgePageEvent) event).isError()) {
            return;
        }
        KnowledgePageEvent pageEvent = (KnowledgePageEvent) event;
        // Page 1, from a load or a refresh, replaces all rows; other pages are appended.
        if (pageEvent.page == 1) {
            adapter.clear();
            ids.clear();
        }
        for (int i = 0; i < pageEvent.list.length(); i++) {
            JSONObject item = pageEvent.list.optJSONObject(i);
            // ids and adapter are filled together so their indexes stay in step.
            ids.add(item.optString("id"));
            adapter.add(item.optString("title"));
        }
        page = pageEvent.page;
        // a short page is the last: only pulling down is left
        if (pageEvent.list.length() < PAGE_SIZE) {
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }
        // A tab without tipNullLayout shows the list even with no rows.
        if (tipNullLayout == null) {
            listView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(ids.isEmpty() ? View.GONE : View.VISIBLE);
            tipNullLayout.setVisibility(ids.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    /** Names the loader whose download a closed dialog cancels. */
    public String getCancelAction() {
        // The subclass's full class name, so each tab has its own name.
        return getClass().getName();
    }
}
