package cn.velvinor.knowledge.attention;

import android.app.Activity;
import android.view.View;

import cn.velvinor.knowledge.KnowledgeController;

import com.belderix.iydcore.event.knowledge.data.KnowledgeAttentionEvent;
import com.belderix.iydcore.event.knowledge.data.KnowledgePageEvent;
import com.belderix.iydtools.app.IydBaseActivity;
import com.belderix.iydtools.control.pull.PullToRefreshListView;

import de.greenrobot.event.EventBus;

/** The knowledge the user follows; none shows tipNullLayout instead of the list. */
public class KnowledgeAttentionLoader extends KnowledgeController {

    private final View tipNullLayout;

    public KnowledgeAttentionLoader(EventBus eventBus, PullToRefreshListView listView, View tipNullLayout, Activity activity) {
        super(eventBus, listView, activity, "attention");
        this.tipNullLayout = tipNullLayout;
    }

    @Override
    protected KnowledgePageEvent newLoadEvent() {
        return new KnowledgeAttentionEvent();
    }

    @Override
    public void handleEvent(IydBaseActivity activity, Object event) {
        super.handleEvent(activity, event);
        if (event instanceof KnowledgePageEvent && !((KnowledgePageEvent) event).isError()) {
            listView.setVisibility(ids.isEmpty() ? View.GONE : View.VISIBLE);
            tipNullLayout.setVisibility(ids.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }
}
