package cn.velvinor.knowledge.favorite;

import android.app.Activity;
import android.view.View;

import cn.velvinor.knowledge.KnowledgeController;

import com.belderix.iydcore.event.knowledge.data.KnowledgeSaveEvent;
import com.belderix.iydcore.event.knowledge.data.KnowledgePageEvent;
import com.belderix.iydtools.control.pull.PullToRefreshListView;

import de.greenrobot.event.EventBus;

/** The knowledge the user keeps; none shows tipNullLayout instead of the list. */
public class KnowledgeFavLoader extends KnowledgeController {

    /**
     * Asks the server for kind "favorite".
     */
    public KnowledgeFavLoader(EventBus eventBus, PullToRefreshListView listView, View tipNullLayout, Activity activity) {
        super(eventBus, listView, tipNullLayout, activity, "favorite");
    }

    @Override
    protected KnowledgePageEvent newLoadEvent() {
        return new KnowledgeSaveEvent();
    }
}
