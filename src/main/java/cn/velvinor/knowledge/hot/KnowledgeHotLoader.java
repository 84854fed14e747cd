package cn.velvinor.knowledge.hot;

import android.app.Activity;

import cn.velvinor.knowledge.KnowledgeController;

import com.belderix.iydcore.event.knowledge.data.KnowledgeHotEvent;
import com.belderix.iydcore.event.knowledge.data.KnowledgePageEvent;
import com.belderix.iydtools.control.pull.PullToRefreshListView;

import de.greenrobot.event.EventBus;

/** The hot knowledge. */
public class KnowledgeHotLoader extends KnowledgeController {

    /**
     * Asks for kind "hot". With no tipNullLayout, the list shows even when empty.
     */
    public KnowledgeHotLoader(EventBus eventBus, PullToRefreshListView listView, Activity activity) {
        super(eventBus, listView, activity, "hot");
    }

    @Override
    protected KnowledgePageEvent newLoadEvent() {
        return new KnowledgeHotEvent();
    }
}
