package com.velvinor.amusement.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belderix.iydtools.app.IydBaseFragment;
import com.velvinor.amusement.R;

import java.util.List;

/**
 * One tab of the amusement center: the apps of its type (argument tagName) with their states.
 */
public class AmusementFragment extends IydBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.amusement_fragment, container, false);
        LinearLayout listView = (LinearLayout) view.findViewById(R.id.amusement_app_list);
        // The host must be AmusementCenterActivity and the fragment needs a tagName argument. A
        // type with no list gives an empty tab.
        List<AppItemInfo> apps = ((AmusementCenterActivity) getActivity()).appsByType.get(getArguments().getString("tagName"));
        if (apps == null) {
            return view;
        }
        for (AppItemInfo item : apps) {
            View row = inflater.inflate(R.layout.amusement_app_item, listView, false);
            ((TextView) row.findViewById(R.id.amusement_app_name)).setText(item.appName);
            ((TextView) row.findViewById(R.id.amusement_app_state)).setText(stateText(item));
            listView.addView(row);
        }
        return view;
    }

    private String stateText(AppItemInfo item) {
        // 5 is installed, the state AmusementManager.refresh sets. 3 is downloaded, and 1 is
        // downloading, shown with its percent. Any other state shows as none.
        switch (item.state) {
            case 5:
                return getString(R.string.amusement_state_installed);
            case 3:
                return getString(R.string.amusement_state_downloaded);
            case 1:
                return getString(R.string.amusement_state_downloading, item.percent);
            default:
                return getString(R.string.amusement_state_none);
        }
    }
}
