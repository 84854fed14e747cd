package com.belderix.iydcore.model;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

/**
 * One thumbnail image per drawable id, for MyHorizontalScrollView.
 */
public class ThumbnailAdapter extends BaseAdapter {

    private Context context;
    private List<Integer> imageIds;

    public ThumbnailAdapter(Context context, List<Integer> imageIds) {
        this.context = context;
        this.imageIds = imageIds;
    }

    @Override
    public int getCount() {
        return imageIds.size();
    }

    @Override
    public Object getItem(int position) {
        return imageIds.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id does not follow its image if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is never reused; MyHorizontalScrollView always passes null anyway.
        ImageView imageView = new ImageView(context);
        // 3 dp of padding turned into pixels, e.g. 9 px at density 3.0.
        int padding = (int) (3 * context.getResources().getDisplayMetrics().density);
        imageView.setPadding(padding, padding, padding, padding);
        imageView.setImageResource(imageIds.get(position));
        return imageView;
    }
}
