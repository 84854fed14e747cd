package cn.velvinor.share;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.share.ui.res.R;

import java.util.List;

/**
 * The share panel's channels: icon above label.
 */
public class ShareItemAdapter extends BaseAdapter {

    private Context context;
    private List<ShareItem> items;

    /**
     * Holds the caller's list itself, so later changes show only after notifyDataSetChanged.
     */
    public ShareItemAdapter(Context context, List<ShareItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position; items have no id of their own.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled view. It is inflated with parent for layout params but not attached.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.share_read_item, parent, false);
        }
        // Icon and name are set on every call, because a reused view still shows its old item.
        ShareItem item = items.get(position);
        ((ImageView) convertView.findViewById(R.id.share_item_icon)).setImageResource(item.iconRes);
        ((TextView) convertView.findViewById(R.id.share_item_name)).setText(item.name);
        return convertView;
    }
}
