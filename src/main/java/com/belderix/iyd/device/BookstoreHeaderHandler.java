/*
 * Adds a fixed native header to the bookstore tab, on top of the web-tab loading inherited from
 * WebPageHandler. After the base class has placed and loaded webLayout, any tab URL containing the
 * book city address gets a header with the store title and two buttons. The left button reloads
 * the page; the right button posts an OpenUrlEvent for the header URL. The title taken from the
 * web content is then switched off.
 */
package com.belderix.iyd.device;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlanor.reader.mamabidu.R;
import com.belderix.iydcore.event.main.tab.MainTabEvent;
import com.belderix.iydcore.event.web.OpenUrlEvent;
import com.belderix.iydtools.app.IydBaseApplication;
import com.belderix.iydtools.net.NetConfig;

import de.greenrobot.event.EventBus;

public class BookstoreHeaderHandler extends WebPageHandler {
    public BookstoreHeaderHandler(IydBaseApplication iydApp) {
        super(iydApp);
    }

    @Override
    public void loadTabUrl(MainTabEvent event) {
        // Runs first so that webLayout refers to the layout the base class just chose. The header
        // is rebuilt on every bookstore call, including when that layout was reused.
        super.loadTabUrl(event);
        if(!event.mUrl.contains(NetConfig.bookCityUrl)){
            return;
        }

        ViewGroup headerView = (ViewGroup) LayoutInflater.from(event.contentView.getContext()).inflate(
                R.layout.layout_bookstore_header, null);
        final ImageView back = (ImageView) headerView.findViewById(R.id.left_image_view);
        final ImageView refresh = (ImageView) headerView.findViewById(R.id.right_image_view);
        ((TextView) headerView.findViewById(R.id.tv_head_title)).setText(event.contentView.getContext().getString(R.string.str_tab_store));
        // Both listeners read the webLayout field at click time, so they act on whichever layout
        // the latest call installed.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webLayout.getUrl();
                webLayout.reload();
                postBookstoreEvent(mIydApp, mEvent, NetConfig.bookCityUrl);
            }
        });
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OpenUrlEvent openUrlEvent = new OpenUrlEvent(
                        (Class) webLayout.getContext().getClass(),
                        NetConfig.bookstoreHeaderUrl,
                        getClass().getName());
                // The page opens without the loading indicator, and the event goes out on the
                // application's bus held in mEvent.
                openUrlEvent.setShowLoading(false);
                mEvent.post(openUrlEvent);
            }
        });

        webLayout.setHeadView(headerView);
        webLayout.setTitleFromWeb(false);
    }

    public static void postBookstoreEvent(Context ctx, EventBus eventBus, String url) {
        // Intentionally does nothing.
    }
}
