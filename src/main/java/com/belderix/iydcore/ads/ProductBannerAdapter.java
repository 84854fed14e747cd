/*
 * Pager adapter that turns a list of AdInfo entries into banner pages. Each page is an ImageView
 * inflated from view_banner and filled by AdHelper.showAdInfo with the current label and id
 * prefix. It has no custom view factory, and every page gets the same idPrefix with no index
 * appended. The returned view doubles as the pager key: isViewFromObject matches it by identity
 * and destroyItem removes it.
 */
package com.belderix.iydcore.ads;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belderix.iydcore.utils.AdHelper;
import com.belderix.iydtools.R;
import com.belderix.iydtools.adutils.AdInfo;
import com.belderix.iydtools.app.IydBaseActivity;
import com.belderix.iydtools.utils.IydLog;

import java.util.ArrayList;
import java.util.List;

public class ProductBannerAdapter extends PagerAdapter {

    private Context mContext;

    private String label;

    private List<AdInfo> ads = new ArrayList<>();

    private String idPrefix;

    public ProductBannerAdapter(Context context) {
        mContext = context;
    }

    /**
     * Replaces the contents with a copy of the given entries, so the caller's list is not shared.
     */
    public void setAds(List<AdInfo> ads) {
        if(this.ads == null) {
            this.ads = new ArrayList<>();
        }
        this.ads.clear();
        this.ads.addAll(ads);
    }

    @Override
    public int getCount() {
        return ads == null ? 0 : ads.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Position is reduced modulo the list size, so with 2 entries position 3 shows index 1.
        int newPosition = position % ads.size();
        AdInfo ad = ads.get(newPosition);
        ImageView v = (ImageView) LayoutInflater.from(mContext).inflate(R.layout.view_banner, null);
        // mContext must be an IydBaseActivity, since it is cast to one here.
        AdHelper.showAdInfo(v, ((IydBaseActivity)mContext).getApp(), (IydBaseActivity)mContext, null, ad, label, idPrefix , false);
        IydLog.e("AdApter", "container height==" + container.getHeight());
        container.addView(v);
        return v;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setIdPrefix(String idPrefix) {
        this.idPrefix = idPrefix;
    }
}
