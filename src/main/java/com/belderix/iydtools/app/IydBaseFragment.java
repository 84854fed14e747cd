package com.belderix.iydtools.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.EventBusException;

import java.util.HashMap;
import java.util.Map;

/**
 * Fragment base: on the app's bus while it lives, with click tags for statistics.
 */
public class IydBaseFragment extends Fragment {

    protected IydBaseApplication app;
    protected EventBus mEvent;
    protected IydBaseActivity iydActivity;
    private boolean autoRef = true;
    private final Map<Integer, String> itemTags = new HashMap<Integer, String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity is non-null in onCreate. The cast fails unless the application is an
        // IydBaseApplication.
        app = (IydBaseApplication) getActivity().getApplication();
        // This is null when the host is another activity, so check it before use.
        iydActivity = getActivity() instanceof IydBaseActivity ? (IydBaseActivity) getActivity() : null;
        mEvent = app.getEventBus();
        // The guard avoids registering twice, which the bus rejects with EventBusException.
        if (!mEvent.isRegistered(this)) {
            try {
                mEvent.register(this);
            } catch (EventBusException e) {
                // a fragment without onEvent methods has nothing to hear
            }
        }
    }

    @Override
    public void onDestroy() {
        // The bus must not keep a destroyed fragment. The guard covers a fragment whose register
        // was refused.
        if (mEvent.isRegistered(this)) {
            mEvent.unregister(this);
        }
        super.onDestroy();
    }

    /** Takes this fragment off its screen. */
    public void popSelf() {
        // getFragmentManager is null once the fragment is detached, and then nothing happens.
        if (getFragmentManager() != null) {
            // This still works after the state is saved. The removal can be lost if the activity
            // is restored.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    public void putItemTag(int id, String tag) {
        itemTags.put(id, tag);
    }

    public String getItemTag(int id) {
        return itemTags.get(id);
    }

    public Map<Integer, String> getItemMap() {
        return itemTags;
    }

    public String getItemTag(String name, int id) {
        // An id with no tag gives "name_null".
        return name + "_" + getItemTag(id);
    }

    public Class<? extends Fragment> getThisClass() {
        return getClass();
    }

    /** Whether this fragment's page is counted on its own when shown. */
    public void setAutoRef(boolean autoRef) {
        this.autoRef = autoRef;
    }
}
