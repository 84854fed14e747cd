package com.belderix.iydfileimport;

import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import com.belderix.iydcore.model.ImportFile;

import java.io.File;
import java.util.Set;
import java.util.TreeSet;

/**
 * The folder page: walks the phone's folders from the storage root, or from the "outpath" folder
 * its arguments name (an unpacked archive), showing sub-folders and book files.
 */
public class MobileFileFragment extends ZNImportFileFragment {

    private File startDir;
    private File currentDir;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        String outPath = getArguments() == null ? null : getArguments().getString("outpath");
        // Without "outpath" it starts at the storage root. Otherwise that folder is the one where
        // back closes the screen.
        startDir = outPath == null ? Environment.getExternalStorageDirectory() : new File(outPath);
        // currentDir outlives a rebuilt view, so the page reopens where the user left it.
        open(currentDir == null ? startDir : currentDir);
    }

    private void open(File dir) {
        currentDir = dir;
        // A TreeSet keeps the paths sorted and free of duplicates.
        Set<String> paths = new TreeSet<String>();
        // An unreadable folder gives null and shows as empty.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File f : children) {
                // Hidden entries are skipped. Folders are always listed; files only when of a book
                // type.
                if (!f.getName().startsWith(".") && (f.isDirectory() || isBookFile(f, BOOK_TYPES))) {
                    paths.add(f.getAbsolutePath());
                }
            }
        }
        // With arguments the screen waits for this page's files before closing its dialog.
        if (getArguments() != null) {
            ((IydFileImportResultActivity) getActivity()).setFilesForTab(1, paths);
        } else {
            setFiles(paths);
            refreshList();
        }
    }

    @Override
    protected void onFileClick(ImportFile file) {
        if (file.isFile) {
            super.onFileClick(file);
        } else {
            open(new File(file.path));
        }
    }

    /** Back goes up one folder; from the first folder it closes the screen. */
    public void goBack() {
        // From the first folder back closes the screen.
        if (currentDir.equals(startDir)) {
            getActivity().finish();
        } else {
            // Folders are only entered downward from startDir, so going up never passes it.
            open(currentDir.getParentFile());
        }
    }
}
