/*
 * Binds ImportFile entries to rows of a file browser and tracks which files the user has ticked
 * for download. getView fills a recycled row through bindIcon, bindStatus and bindSize. bindStatus
 * picks a progress readout, a waiting label or bindImportStatus, which hides the checkbox for
 * imported files and for archives already on disk under baiduDownloadDir. Selection is kept in two
 * places that must agree: each ImportFile's isSelected flag, which draws the checkbox, and the
 * selectedFiles map keyed by path, which gives the counts. toggleSelection, selectAll and
 * cancelAll update both; clearSelection empties only the map.
 */
package com.belderix.iydnetdisk;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belderix.iydcore.model.ImportFile;
import com.belderix.iydnetdisk.util.NetDiskConfig;
import com.belderix.iydtools.utils.IydLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class NetDiskFileAdapter extends BaseAdapter {

    private Context mContext;

    /**
     * Adapter-owned list; the constructor and setFileList copy elements into it, so later adds or
     * removes on the caller's list do not change the rows.
     */
    private List<ImportFile> files = null;
    /**
     * Selected files keyed by ImportFile.path; a second put with the same path replaces the entry
     * instead of counting twice.
     */
    private Map<String, ImportFile> selectedFiles = new TreeMap<String, ImportFile>();

    /**
     * Local folder that bindImportStatus checks to see whether an archive is already downloaded;
     * NetDiskLoader uses the same prefix for its clouddatas keys.
     */
    public String baiduDownloadDir = NetDiskConfig.ROOT_PATH+"baidu/";

    /**
     * Holds a row's child views in the row's tag so recycled rows skip the findViewById lookups.
     */
    class ViewHolder {
        private FrameLayout checkBoxLayout;
        private ImageView logoView;
        private TextView nameView;
        private TextView downloadTextView;
        private TextView sizeView;
        private TextView importLabel;
        private CheckBox checkBox;
        private LinearLayout downloadProgressLayout;
    }

    /**
     * A null list gives an empty adapter rather than a failure in getCount.
     */
    public NetDiskFileAdapter(Context context, List<ImportFile> list) {
        this.mContext = context;
        files = new ArrayList<ImportFile>();
        if (list != null) {
            this.files.addAll(list);
        }
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public Object getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the row slot, not the file, across
        // setFileList calls.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;
        // Only a freshly inflated row looks up its children; a recycled convertView already
        // carries its ViewHolder in the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.netdisk_file_list_adapter_item, null);
            mViewHolder = new ViewHolder();

            mViewHolder.downloadProgressLayout = (LinearLayout) convertView.findViewById(R.id.disk_download_progress_layout);
            mViewHolder.checkBoxLayout = (FrameLayout) convertView.findViewById(R.id.disk_checkBox_layout);
            mViewHolder.logoView = (ImageView) convertView.findViewById(R.id.listitem_disklogo);
            mViewHolder.nameView = (TextView) convertView.findViewById(R.id.listitem_diskname);
            mViewHolder.downloadTextView = (TextView) convertView.findViewById(R.id.disk_download_textview);
            mViewHolder.sizeView = (TextView) convertView.findViewById(R.id.listitem_disksize);
            mViewHolder.importLabel = (TextView) convertView.findViewById(R.id.isImportTextView);
            mViewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.disk_checkBox);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        ImportFile it = files.get(position);

        mViewHolder.nameView.setText(it.name);
        bindIcon(mViewHolder, it);
        // Every branch of bindStatus sets the checkbox, progress layout and label visibility,
        // because a recycled row keeps whatever the previous item left.
        bindStatus(mViewHolder, it, position);
        bindSize(mViewHolder, it);

        // Folders get no checkbox area at all; for files the tick comes from isSelected, while
        // bindStatus has already decided whether the checkbox itself shows.
        if (!it.isFile) {
            mViewHolder.checkBoxLayout.setVisibility(View.GONE);
        } else {
            mViewHolder.checkBoxLayout.setVisibility(View.VISIBLE);
            mViewHolder.checkBox.setChecked(it.isSelected);
        }

        return convertView;
    }

    /**
     * Folders show no size; files show unitSize, the preformatted text set when the listing was
     * loaded.
     */
    private void bindSize(ViewHolder mViewHolder, ImportFile it) {
        if (!it.isFile) {
            mViewHolder.sizeView.setVisibility(View.GONE);
        } else {
            mViewHolder.sizeView.setVisibility(View.VISIBLE);
            mViewHolder.sizeView.setText(it.unitSize);
        }
    }

    /**
     * Chooses the icon by the lower-cased, trimmed name suffix, first match wins; for example
     * "Book.EPUB " matches .epub. Folders get the folder icon.
     */
    private void bindIcon(ViewHolder mViewHolder, ImportFile it) {
        if (!it.isFile) {//文件夹
            mViewHolder.logoView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.util_file_folder));
        } else {//文件
            if (it.name.toLowerCase().trim().endsWith(".txt")) {
                mViewHolder.logoView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.disk_book_txt));
            } else if (it.name.toLowerCase().trim().endsWith(".pdf")) {
                mViewHolder.logoView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.disk_book_pdf));
            } else if (it.name.toLowerCase().trim().endsWith(".mobi")) {
                mViewHolder.logoView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.disk_book_mobi));
            } else if (it.name.toLowerCase().trim().endsWith(".epub")) {
                mViewHolder.logoView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.disk_book_epub));
            } else if (it.name.toLowerCase().trim().endsWith(".umd")) {
                mViewHolder.logoView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.disk_book_umd));
            } else if (it.name.toLowerCase().trim().endsWith(".rar") || it.name.toLowerCase().trim().endsWith(".zip")||it.name.toLowerCase().trim().endsWith(".7z")||it.name.toLowerCase().trim().endsWith(".gzip")) {
                mViewHolder.logoView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.rarzip));
            }
        }
    }

    /**
     * downloadStatus 1 shows the row as downloading, 0 shows the waiting label, and any other
     * value goes to bindImportStatus. For example status 1 with progress 42 shows "42%" and hides
     * both checkbox and label.
     */
    private void bindStatus(ViewHolder mViewHolder, ImportFile it, int position) {
        switch (it.downloadStatus) {
            case 1:
                mViewHolder.importLabel.setVisibility(View.GONE);
                mViewHolder.checkBox.setVisibility(View.GONE);
                mViewHolder.downloadProgressLayout.setVisibility(View.VISIBLE);
                mViewHolder.downloadTextView.setText(it.progress + "%");
                break;
            case 0:
                mViewHolder.checkBox.setVisibility(View.GONE);
                mViewHolder.downloadProgressLayout.setVisibility(View.GONE);
                mViewHolder.importLabel.setVisibility(View.VISIBLE);
                mViewHolder.importLabel.setText(mContext.getString(R.string.str_netdisk_wait));
                break;
            default:
                bindImportStatus(mViewHolder, it);
                break;
        }
    }

    /**
     * Archives count as done when a file of the same name exists in baiduDownloadDir; other files
     * use the isImport flag. A finished item shows a label in place of the checkbox, an unfinished
     * one shows the checkbox.
     */
    private void bindImportStatus(ViewHolder mViewHolder, ImportFile it) {
        mViewHolder.importLabel.setVisibility(View.GONE);

        if(it.name.toLowerCase().endsWith(".rar")||it.name.toLowerCase().endsWith(".zip")||it.name.toLowerCase().endsWith(".7z")||it.name.toLowerCase().endsWith(".gzip")){
            // Checks the disk on every bind; for example "a.zip" looks for baiduDownloadDir +
            // "a.zip".
            if(new File(baiduDownloadDir+it.name).exists()){
                mViewHolder.checkBox.setVisibility(View.GONE);
                mViewHolder.downloadProgressLayout.setVisibility(View.GONE);
                mViewHolder.importLabel.setVisibility(View.VISIBLE);
                mViewHolder.importLabel.setText(mContext.getString(R.string.down3));
            }else{
                mViewHolder.checkBox.setVisibility(View.VISIBLE);
                mViewHolder.downloadProgressLayout.setVisibility(View.GONE);
                mViewHolder.importLabel.setVisibility(View.GONE);
            }
        }else{
            if (it.isImport) {
                mViewHolder.checkBox.setVisibility(View.GONE);
                mViewHolder.downloadProgressLayout.setVisibility(View.GONE);
                mViewHolder.importLabel.setVisibility(View.VISIBLE);
                mViewHolder.importLabel.setText(mContext.getString(R.string.str_netdisk_imported));
            } else {
                mViewHolder.checkBox.setVisibility(View.VISIBLE);
                mViewHolder.downloadProgressLayout.setVisibility(View.GONE);
                mViewHolder.importLabel.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Replaces the rows and redraws. Entries in selectedFiles are kept even if their paths are
     * gone from the new list; a null list throws from addAll after the old rows are cleared.
     */
    public void setFileList(List<ImportFile> files) {
        this.files.clear();
        this.files.addAll(files);
        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        return selectedFiles.size();
    }

    /**
     * Counts files that are not imported and compares that with the map size. For example five
     * files with two imported gives 3, so exactly three selections return true. An empty or
     * folder-only list gives 0 and returns false. Only sizes are compared, not which paths are in
     * the map.
     */
    public boolean isAllSelected() {
        boolean isAllSelected = false;

        int tempCount = 0;

        for (ImportFile it : files) {
            if (it != null && it.isFile) {
                if (it.isFile && it.isImport) {
                    // already imported files are not selectable
                } else {
                    tempCount++;
                }
            }
        }

        if (tempCount != 0 && tempCount == selectedFiles.size()) {
            return true;
        }

        return isAllSelected;
    }

    /**
     * Empty hook that toggleSelection calls with the new count; a subclass can override it to
     * update its own UI.
     */
    public void onSelectedCountChanged(int count) {

    }

    /**
     * Flips one row's selection, but only when the file is not imported and its downloadStatus is
     * -1; any other tap is logged and ignored. view must be the row shown for pos, since its
     * checkbox is updated directly without a redraw.
     */
    public void toggleSelection(View view, int pos) {
        if (view == null) {
            return;
        }
        ImportFile fileinfo = (ImportFile) getItem(pos);
        if (!fileinfo.isImport && fileinfo.downloadStatus == -1) {
            IydLog.i("ddqq", "fileinfo.isImport1212==" + fileinfo.isImport + "fileinfo.downloadStatus1212==" + fileinfo.downloadStatus);
        } else {
            IydLog.i("ddqq", "fileinfo.isImport==" + fileinfo.isImport + "fileinfo.downloadStatus==" + fileinfo.downloadStatus);
            return;
        }
        // Flag and map change together so the drawn tick and getSelectedCount agree.
        fileinfo.isSelected = !fileinfo.isSelected;

        CheckBox cbox = (CheckBox) view.findViewById(R.id.disk_checkBox);
        cbox.setChecked(fileinfo.isSelected);

        if (fileinfo.isSelected) {// 选中
            selectedFiles.put(fileinfo.path, fileinfo);
        } else {
            selectedFiles.remove(fileinfo.path);
        }
        onSelectedCountChanged(getSelectedCount());

        Log.e("devtag", fileinfo.id + "///" + selectedFiles.size());
    }

    public Map<String, ImportFile> getSelectedMap() {
        return selectedFiles;
    }

    /**
     * Empties only the map; rows keep their isSelected flags and nothing is redrawn here.
     */
    public void clearSelection() {
        if (selectedFiles != null) {
            selectedFiles.clear();
        }
    }

    /**
     * Rebuilds the selection from scratch: every file that is not imported is flagged and put in
     * the map, and folders and imported files are skipped.
     */
    public void selectAll() {
        selectedFiles.clear();
        for (ImportFile it : files) {
            if (it != null && it.isFile) {
                if (it.isFile && it.isImport) {
                    continue;
                }
                it.isSelected = true;
                selectedFiles.put(it.path, it);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Unflags every file, imported ones included, empties the map and redraws.
     */
    public void cancelAll() {
        selectedFiles.clear();
        for (ImportFile it : files) {
            if (it != null && it.isFile) {
                it.isSelected = false;
            }
        }
        notifyDataSetChanged();
    }

}
