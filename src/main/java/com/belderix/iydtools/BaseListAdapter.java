package com.belderix.iydtools;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over one item layout; subclasses fill each row in convert.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected Context context;
    protected List<T> list = new ArrayList<T>();
    private final int layoutId;

    /**
     * context inflates rows; layoutId is the one layout every row uses.
     */
    public BaseListAdapter(Context context, int layoutId) {
        this.context = context;
        this.layoutId = layoutId;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, so an item's id changes when rows before it are added or
        // removed.
        return position;
    }

    /**
     * This is the adapter's own list: changes made through it show only after
     * notifyDataSetChanged.
     */
    public List<T> getDataList() {
        return list;
    }

    /**
     * The rows are copied into the adapter's list, so later changes to data don't show; null
     * empties the list.
     */
    public void replaceData(List<T> data) {
        list.clear();
        if (data != null) {
            list.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row already has its holder in its tag, so each row is inflated and its views
        // found only once.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        convert(holder, position, getItem(position));
        return convertView;
    }

    public abstract void convert(ViewHolder holder, int position, T item);

    public static class ViewHolder {
        private final View root;
        private final SparseArray<View> views = new SparseArray<View>();

        ViewHolder(View root) {
            this.root = root;
        }

        @SuppressWarnings("unchecked")
        public <V extends View> V getView(int id) {
            View view = views.get(id);
            // A view the row lacks is stored as null, so it is searched for again on every call.
            if (view == null) {
                view = root.findViewById(id);
                views.put(id, view);
            }
            return (V) view;
        }
    }
}
