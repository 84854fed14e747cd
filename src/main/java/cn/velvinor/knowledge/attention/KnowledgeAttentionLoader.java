package cn.velvinor.knowledge.attention;

import android.app.Activity;
import android.view.View;

import cn.velvinor.knowledge.KnowledgeController;

import com.belderix.iydcore.event.knowledge.data.KnowledgeAttentionEvent;
import com.belderix.iydcore.event.knowledge.data.KnowledgePageEvent;
import com.belderix.iydtools.control.pull.PullToRefreshListView;

import de.greenrobot.event.EventBus;

/** The knowledge the user follows; none shows tipNullLayout instead of the list. */
public class KnowledgeAttentionLoader extends KnowledgeController {

    /**
     * Asks the server for kind "attention".
     */
    public KnowledgeAttentionLoader(EventBus eventBus, PullToRefreshListView listView, View tipNullLayout, Activity activity) {
        super(eventBus, listView, tipNullLayout, activity, "attention");
    }

    @Override
    protected KnowledgePageEvent newLoadEvent() {
        return new KnowledgeAttentionEvent();
    }
}
