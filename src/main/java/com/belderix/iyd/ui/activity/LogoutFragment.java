/*
 * Shows a logout confirmation over the current screen. Cancel, or a tap on the root area outside
 * the body, pops the fragment. Confirm posts a LogoutEvent through mEvent. The fragment closes
 * only once onEventMainThread receives a LogoutEvent whose isRequest() is false.
 */
package com.belderix.iyd.ui.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlanor.reader.mamabidu.R;
import com.belderix.iydcore.event.user.LogoutEvent;
import com.belderix.iydtools.app.IydBaseFragment;
import com.belderix.iydtools.utils.EventUtils;

public class LogoutFragment extends IydBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.user_logout, container, false);
        FrameLayout rootLayout = (FrameLayout) rootView.findViewById(R.id.root_layout);
        TextView cancelBtn = (TextView) rootView.findViewById(R.id.cancel_btn);
        TextView ensureBtn = (TextView) rootView.findViewById(R.id.ensure_btn);
        LinearLayout bodyLayout = (LinearLayout) rootView.findViewById(R.id.body_layout);

        // These tags map view ids to the names that the click handlers pass to trackFragmentClick
        // through getItemTag.
        putItemTag(R.id.cancel_btn, "cancel_btn");
        putItemTag(R.id.ensure_btn, "ensure_btn");

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventUtils.trackFragmentClick(LogoutFragment.this, getItemTag(v.getId()));
                popSelf();
            }
        });
        ensureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventUtils.trackFragmentClick(LogoutFragment.this, getItemTag(v.getId()));
                LogoutEvent event = new LogoutEvent();
                mEvent.post(event);
            }
        });
        // A tap outside the body closes the dialog without any click being tracked.
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popSelf();
            }
        });
        // swallow clicks so they don't reach the root layout
        bodyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        return rootView;
    }

    /**
     * Request-type events are ignored here; any other LogoutEvent closes the dialog.
     */
    public void onEventMainThread(LogoutEvent event) {
        if (event.isRequest()) {

        } else {
            popSelf();
        }
    }
}
