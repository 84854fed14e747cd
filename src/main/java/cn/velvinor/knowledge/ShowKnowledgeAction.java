package cn.velvinor.knowledge;

import android.content.Context;
import android.content.Intent;

import com.belderix.iydcore.event.web.knowledge.ShowSoftwareEvent;
import com.belderix.iydtools.app.BaseAction;
import com.belderix.iydtools.event.StartActivityEvent;

/** Opens the knowledge library over the screen a page asked from ("entry_knowledge"). */
public class ShowKnowledgeAction extends BaseAction {

    public ShowKnowledgeAction(Context context) {
        super(context);
    }

    /**
     * Opens the knowledge screen over the asking class. The intent is built on the application
     * context.
     */
    public void onEventMainThread(ShowSoftwareEvent event) {
        mEventBus.post(new StartActivityEvent(event.activityClass.getName(), new Intent(mIydApp, KnowledgeActivity.class)));
    }
}
