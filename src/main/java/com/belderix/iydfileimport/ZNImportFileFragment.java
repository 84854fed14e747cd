package com.belderix.iydfileimport;

import android.os.Bundle;
import android.os.Environment;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.belderix.iyd.application.IydVenusApp;
import com.belderix.iydcore.dao.bookshelf.BookDao;
import com.belderix.iydcore.event.fileimport.LoadingDismissEvent;
import com.belderix.iydcore.event.fileimport.NoBookFoundEvent;
import com.belderix.iydcore.model.ImportFile;
import com.belderix.iydcore.utils.BookUtils;
import com.belderix.iyddata.data.DataType;
import com.belderix.iyddata.data.IydBaseData;
import com.belderix.iydtools.PrefUtils;
import com.belderix.iydtools.SPKey;
import com.belderix.iydtools.app.IydBaseActivity;
import com.belderix.iydtools.app.IydBaseFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * The smart import page: scans the phone's storage for book files of the "search_type" types
 * (the usual book and office types when none are given), lists them, and imports the chosen ones
 * onto the shelf.
 */
public class ZNImportFileFragment extends IydBaseFragment {

    /**
     * Lower-case extensions; isBookFile lower-cases names, so "A.TXT" matches "txt".
     */
    static final List<String> BOOK_TYPES = Arrays.asList("txt", "pdf", "epub", "mobi", "umd", "doc",
            "docx", "xls", "xlsx", "ppt", "pptx", "csv");

    protected final List<ImportFile> files = new ArrayList<ImportFile>();
    protected BaseAdapter adapter;
    protected View rootView;
    /**
     * Guards the first scan, so a rebuilt view does not walk the storage again.
     */
    private boolean scanned;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.file_import_list, container, false);
        ListView listView = (ListView) rootView.findViewById(R.id.import_list);
        adapter = new FileAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes files, which setFiles and changeOrder sort in place.
                onFileClick(files.get(position));
            }
        });
        rootView.findViewById(R.id.import_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                importSelected();
            }
        });
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!scanned) {
            scanned = true;
            scan(null);
        }
    }

    /** Looks for book files, whose name contains keyword when one is given, off the main thread. */
    protected void scan(final String keyword) {
        // A given "search_type" list replaces the defaults. Its entries must be lower-case to
        // match, since names are compared lower-cased.
        ArrayList<String> types = getArguments() == null ? null : getArguments().getStringArrayList("search_type");
        final List<String> searchTypes = types == null ? BOOK_TYPES : types;
        // Walks the whole storage, so it runs off the main thread.
        new Thread() {
            public void run() {
                // Sorted and free of duplicates, like the folder page's paths.
                final Set<String> paths = new TreeSet<String>();
                collect(Environment.getExternalStorageDirectory(), searchTypes, keyword, paths);
                // The fragment may leave its screen during the walk, so this is checked here and
                // again once on the main thread.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            if (getActivity() != null) {
                                onScanned(paths);
                            }
                        }
                    });
                }
            }
        }.start();
    }

    private static void collect(File dir, List<String> types, String keyword, Set<String> out) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File f : children) {
            // Hidden files are skipped, and hidden folders are never entered.
            if (f.getName().startsWith(".")) {
                continue;
            }
            if (f.isDirectory()) {
                // Recurses once per folder level, so the depth follows the folder tree.
                collect(f, types, keyword, out);
            } else if (isBookFile(f, types) && (keyword == null || f.getName().contains(keyword))) {
                out.add(f.getAbsolutePath());
            }
        }
    }

    static boolean isBookFile(File f, List<String> types) {
        String name = f.getName().toLowerCase();
        // The text after the last dot, e.g. "notes.TXT" gives "txt" and "a.tar.gz" gives "gz"; a
        // name with no dot is compared whole.
        return types.contains(name.substring(name.lastIndexOf('.') + 1));
    }

    protected void onScanned(Set<String> paths) {
        // With nothing found only NoBookFoundEvent goes out; the loading dialog is not dismissed
        // here.
        if (paths.isEmpty()) {
            mEvent.post(new NoBookFoundEvent());
            return;
        }
        ((IydFileImportResultActivity) getActivity()).setFilesForTab(0, paths);
        ((IydBaseActivity) getActivity()).dismissLoadingDialog();
    }

    public void setFiles(Set<String> paths) {
        files.clear();
        for (String path : paths) {
            File f = new File(path);
            ImportFile file = new ImportFile();
            file.name = f.getName();
            file.path = path;
            file.size = f.length();
            file.lastModifyDate = f.lastModified();
            file.isFile = f.isFile();
            // Folders are never marked imported. Each file costs one shelf query on the calling
            // thread.
            file.isImport = file.isFile && isOnShelf(path);
            files.add(file);
        }
        // With no saved order the list is newest first (2).
        changeOrder(PrefUtils.getInt(SPKey.LOCAL_BOOK, 2));
    }

    /** Orders the list: 0 largest first, 1 by name, 2 newest first; folders come before files. */
    public void changeOrder(final int order) {
        Collections.sort(files, new Comparator<ImportFile>() {
            @Override
            public int compare(ImportFile a, ImportFile b) {
                // Folders come before files whatever the order.
                if (a.isFile != b.isFile) {
                    return a.isFile ? 1 : -1;
                }
                if (order == 0) {
                    return Long.compare(b.size, a.size);
                } else if (order == 1) {
                    return a.name.compareToIgnoreCase(b.name);
                }
                // Any order other than 0 or 1 sorts newest first.
                return Long.compare(b.lastModifyDate, a.lastModifyDate);
            }
        });
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    protected void onFileClick(ImportFile file) {
        // Folders and files already on the shelf can't be chosen; MobileFileFragment opens folders
        // instead.
        if (file.isFile && !file.isImport) {
            file.isSelected = !file.isSelected;
            adapter.notifyDataSetChanged();
        }
    }

    private IydBaseData bookData() {
        return ((IydVenusApp) getActivity().getApplication()).getDataManager().getData(DataType.BOOK);
    }

    private boolean isOnShelf(String path) {
        return bookData().querySingleData(BookDao.Properties.FilePath.eq(path)) != null;
    }

    /** Puts the chosen files onto the shelf; LoadingDismissEvent tells how many went on. */
    private void importSelected() {
        final List<ImportFile> chosen = new ArrayList<ImportFile>();
        for (ImportFile file : files) {
            if (file.isSelected) {
                chosen.add(file);
            }
        }
        ((IydBaseActivity) getActivity()).showLoadingDialog("正在导入，请稍候。。。", false);
        final IydBaseData data = bookData();
        new Thread() {
            public void run() {
                int imported = 0;
                for (ImportFile file : chosen) {
                    // Checked again at import time, so a file already on the shelf is skipped and
                    // counted as not imported.
                    if (data.querySingleData(BookDao.Properties.FilePath.eq(file.path)) == null) {
                        // Only the first book made from the file is inserted.
                        data.insertData(BookUtils.createBooksFromImports(file)[0]);
                        imported++;
                    }
                }
                // E.g. 5 chosen with 2 already on the shelf: imported 3, notImported 2.
                final int notImported = chosen.size() - imported;
                // List changes happen on the main thread. Every chosen file is marked imported,
                // skipped ones included.
                rootView.post(new Runnable() {
                    public void run() {
                        for (ImportFile file : chosen) {
                            file.isSelected = false;
                            file.isImport = true;
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
                // Posted from the worker thread, and it may arrive before the list change above
                // has run.
                mEvent.post(new LoadingDismissEvent(imported, notImported));
            }
        }.start();
    }

    public void refreshList() {
        adapter.notifyDataSetChanged();
    }

    private class FileAdapter extends BaseAdapter {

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
            // The position serves as the id, so ids change whenever the list is re-sorted.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.file_import_item, parent, false);
            }
            ImportFile file = files.get(position);
            ((TextView) convertView.findViewById(R.id.import_item_name)).setText(file.name);
            // A folder shows the folder text, a file on the shelf the imported text, and any other
            // file its size.
            String info = !file.isFile ? getString(R.string.str_import_folder_item)
                    : file.isImport ? getString(R.string.str_import_imported)
                    : Formatter.formatFileSize(parent.getContext(), file.size);
            ((TextView) convertView.findViewById(R.id.import_item_info)).setText(info);
            CheckBox check = (CheckBox) convertView.findViewById(R.id.import_item_check);
            // INVISIBLE rather than GONE keeps every row laid out alike.
            check.setVisibility(file.isFile && !file.isImport ? View.VISIBLE : View.INVISIBLE);
            // Set on every call, since rows are reused for other files.
            check.setChecked(file.isSelected);
            return convertView;
        }
    }
}
