package com.belderix.iydnetdisk;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.belderix.iydtools.app.IydBaseApplication;

/** The net-disk screen's "more" menu: refresh the listing, or open the usage help. */
public class IydNetDiskMorePop extends PopupWindow {

    public IydNetDiskMorePop(final Context context) {
        // The last argument makes the popup focusable, so it takes the back key and a touch
        // outside closes it.
        super(View.inflate(context, R.layout.netdisk_more_pop, null), LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
        // A PopupWindow needs a background for a touch outside to dismiss it; the theme colour
        // also keeps the menu readable.
        setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.theme_bg_pop)));
        getContentView().findViewById(R.id.netdisk_more_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((IydBaseApplication) context.getApplicationContext()).getEventBus().post(new RefreshEvent());
                dismiss();
            }
        });
        getContentView().findViewById(R.id.netdisk_more_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, NetDiskUsinghelpActivity.class));
                dismiss();
            }
        });
    }
}
