/*
 * Supplies one page view per ad to a ViewPager. setAds copies the ads in, and instantiateItem
 * builds each page. It asks the BannerViewFactory first; when there is no factory or it returns
 * null, it inflates an ImageView, which AdHelper fills using the label and an id made of idPrefix
 * plus the ad index. The page view is itself the key handed to the pager, so isViewFromObject
 * compares identity and destroyItem removes that same object.
 */
package com.belderix.iydcore.ads;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belderix.iydcore.dao.ad.AdModel;
import com.belderix.iydcore.utils.AdHelper;
import com.belderix.iydtools.R;
import com.belderix.iydtools.app.IydBaseActivity;
import com.belderix.iydtools.utils.IydLog;

import java.util.ArrayList;
import java.util.List;

public class AdBannerAdapter extends PagerAdapter {

    private Context mContext;

    private String label;
    private List<AdModel> ads = new ArrayList();
    private String idPrefix;
    private BannerViewFactory viewFactory;


    public AdBannerAdapter(Context context) {
        mContext = context;
    }

    /**
     * Copies the entries into the adapter's own list, so later edits to the caller's list do not
     * reach the pager.
     */
    public void setAds(List<AdModel> ads) {
        if (this.ads == null) {
            this.ads = new ArrayList();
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

        // Maps the page position to a list index, so with 3 ads position 4 gives index 1.
        int newPosition = position % ads.size();
        AdModel ad = ads.get(newPosition);

        View view = null;

        if(viewFactory != null) {
            view = viewFactory.createView(mContext, ad);
        }

        if(view != null) {
            IydLog.e("BSTAM", "instantiateItem 1111111");
            container.addView(view);
            return view;
        }

        ImageView v = (ImageView) LayoutInflater.from(mContext).inflate(R.layout.view_banner, null);

        // mContext must be an IydBaseActivity on this path, because it is cast to one twice here.
        AdHelper.showAd(v, ((IydBaseActivity)mContext).getApp(), (IydBaseActivity)mContext, null, ad, label, idPrefix + newPosition, false);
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
