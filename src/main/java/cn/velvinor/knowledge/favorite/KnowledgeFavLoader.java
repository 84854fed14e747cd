package cn.velvinor.knowledge.favorite;

import android.app.Activity;
import android.view.View;

import cn.velvinor.knowledge.KnowledgeController;

import com.belderix.iydcore.event.knowledge.data.KnowledgeSaveEvent;
import com.belderix.iydcore.event.knowledge.data.KnowledgePageEvent;
import com.belderix.iydtools.app.IydBaseActivity;
import com.belderix.iydtools.control.pull.PullToRefreshListView;

import de.greenrobot.event.EventBus;

/** The knowledge the user keeps; none shows tipNullLayout instead of the list. */
public class KnowledgeFavLoader extends KnowledgeController {

    private final View tipNullLayout;

    public KnowledgeFavLoader(EventBus eventBus, PullToRefreshListView listView, View tipNullLayout, Activity activity) {
        super(eventBus, listView, activity, "favorite");
        this.tipNullLayout = tipNullLayout;
    }

    @Override
    protected KnowledgePageEvent newLoadEvent() {
        return new KnowledgeSaveEvent();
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
