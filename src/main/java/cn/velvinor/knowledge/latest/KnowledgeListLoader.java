package cn.velvinor.knowledge.latest;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import cn.velvinor.knowledge.KnowledgeController;

import com.belderix.iydcore.event.knowledge.data.KnowledgeListEvent;
import com.belderix.iydcore.event.knowledge.data.KnowledgePageEvent;
import com.belderix.iydcore.event.knowledge.data.KnowledgeRefreshEvent;
import com.belderix.iydtools.app.IydBaseActivity;
import com.belderix.iydtools.control.pull.PullToRefreshListView;
import com.belderix.webview.R;

import de.greenrobot.event.EventBus;

/** The latest knowledge; a refresh tells in updateTipText how many items are new. */
public class KnowledgeListLoader extends KnowledgeController {

    private final TextView updateTipText;

    public KnowledgeListLoader(EventBus eventBus, PullToRefreshListView listView, TextView updateTipText, Activity activity) {
        super(eventBus, listView, activity, "latest");
        this.updateTipText = updateTipText;
    }

    @Override
    protected KnowledgePageEvent newLoadEvent() {
        return new KnowledgeListEvent();
    }

    @Override
    public void handleEvent(IydBaseActivity activity, Object event) {
        // Counted before super runs, while ids still holds the old rows; super clears them for
        // page 1. Ids a, b, c and a refresh bringing d, a, b give 1. Only loaded rows count, so an
        // item on a page not yet loaded counts as new.
        if (event instanceof KnowledgeRefreshEvent && !((KnowledgeRefreshEvent) event).isError()) {
            KnowledgeRefreshEvent refreshEvent = (KnowledgeRefreshEvent) event;
            int fresh = 0;
            for (int i = 0; i < refreshEvent.list.length(); i++) {
                if (!ids.contains(refreshEvent.list.optJSONObject(i).optString("id"))) {
                    fresh++;
                }
            }
            // Shown after every successful refresh, including a count of 0.
            updateTipText.setText(activity.getString(R.string.str_knowledge_update_tip, fresh));
            updateTipText.setVisibility(View.VISIBLE);
        }
        super.handleEvent(activity, event);
    }
}
