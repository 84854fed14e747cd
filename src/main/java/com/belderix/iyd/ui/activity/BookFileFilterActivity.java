/*
 * Receives a file opened from outside the app, resolves it to a local path and hands it to the
 * reader, then closes itself at once. handleIntent turns the intent's URI into a path through the
 * media store, falling back to the URI's own path, and picks a route by the file's kind. Documents
 * and archives go to the main screen by path. JSON book descriptors go by a book id read from the
 * file. Anything else, or a missing file, lands on the logo screen. readJsonField re-reads and
 * re-parses the whole file for each field it is asked for.
 */
package com.belderix.iyd.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.belderix.iydcore.dao.bookshelf.Book;
import com.belderix.iydtools.app.IydBaseActivity;
import com.belderix.iydtools.app.IydBaseApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class BookFileFilterActivity extends IydBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Any exception thrown while resolving or routing is swallowed, so the finish() call after
        // this block still runs and this screen never stays open.
        try {
            handleIntent(intent);
        } catch (Exception e) {

        }
        finish();
    }

    private void handleIntent(Intent intent) {
        Uri uri = intent.getData();
        String path = getPathFromUri(this, uri);
        File file;
        // When the media store lookup gives no existing path, the else branch takes the path
        // straight from the URI instead.
        if (new File(path).exists()) {
            file = new File(path);
        } else {
            path = uri.getPath();
            path.replace("file://", "");
            file = new File(path);
        }
        // Order matters here: the name checks for documents and archives run before the JSON
        // checks, so a .txt file holding JSON still opens as a document. The jidiBookId check
        // opens and parses the file, while the iyd check only looks at the name.
        if (file.exists()) {
            if (isDocumentFile(path)) {
                startMainActivity(path, null);
            } else if (isArchiveFile(path)) {
                startMainActivity(path, null);
            } else if (hasJidiBookId(path)) {
                saveBookInfo(path);
                openBookById(path);
            } else if (isBookFormat(path)) {
                saveBookInfo(path);
                openBookById(path);
            } else {
                startLogoActivity();
            }
        } else {
            startLogoActivity();
        }
    }

    //读取文件中的书籍信息
    private void saveBookInfo(String path) {
        String bookId = readJsonField(path, "bookId");
        String bookName = readJsonField(path, "bookName");
        String sendUserId = readJsonField(path, "sendUserId");
        Book book = new Book();
        book.setBookId(bookId);
        book.setBookName(bookName);
    }

    //直接打开书籍
    private void openBookById(String path) {
        String bookId = readJsonField(path, "bookId");
        String bookUrl = readJsonField(path, "bookUrl");
        String bookOrigin = readJsonField(path, "bookOrigin");
        startMainActivity(null, bookId);
    }

    //重新启动主Activity
    private void startMainActivity(String path, String bookId) {
        // In every call here exactly one of path and bookId is non-null, and the receiver tells
        // them apart through sendBookPath and sendBookId, with option fixed to BookFile.
        Intent viewIntent = new Intent("android.intent.action.MAIN");
        viewIntent.addCategory("android.intent.category.LAUNCHER");
        // With CLEAR_TOP and SINGLE_TOP, an instance of the target already in the task is brought
        // forward and given this intent, instead of a new one being stacked on top.
        viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle bundle = new Bundle();
        bundle.putString("option","BookFile");
        bundle.putString("sendBookId",bookId);
        bundle.putString("sendBookPath", path);
        // A running VenusActivity gets the request directly; otherwise the logo screen starts
        // first, carrying the same extras.
        if (IydBaseApplication.isActivityRunning(this, VenusActivity.class)) {
            viewIntent.setClass(this, VenusActivity.class);
        } else {
            viewIntent.setClass(this, IydLogoActivity.class);
        }
        viewIntent.putExtras(bundle);
        startActivity(viewIntent);
    }

    //判断是否是iyd类型文件
    private boolean isBookFormat(String path) {
        boolean flag = false;
        // Unlike the document check, this one is case-sensitive, untrimmed and has no dot, so a
        // name such as "bookiydt" also matches.
        if (path.endsWith("iydt")||path.endsWith("iyde")||path.endsWith("iyd2")) {
            flag = true;
        }
        return flag;
    }

    //判断是否是文档类型
    private boolean isDocumentFile(String path) {
        boolean flag = false;
        // Lower-casing and trimming first means "Report.PDF " counts as a document.
        if (path.toLowerCase().trim().endsWith(".pdf") || path.toLowerCase().trim().endsWith(".epub") || path.toLowerCase().trim().endsWith(".txt") || path.toLowerCase().trim().endsWith(".umd") || path.toLowerCase().trim().endsWith(".doc") || path.toLowerCase().trim().endsWith(".docx") || path.toLowerCase().trim().endsWith(".xls") || path.toLowerCase().trim().endsWith(".xlsx") || path.toLowerCase().trim().endsWith(".ppt") || path.toLowerCase().trim().endsWith(".pptx") || path.toLowerCase().trim().endsWith(".csv") || path.toLowerCase().trim().endsWith(".mobi")) {
            flag = true;
        }
        return flag;
    }

    //判断是否是压缩包
    private boolean isArchiveFile(String path) {
        boolean flag = false;
        // This check is case-sensitive, so "a.ZIP" does not match and falls through to the JSON
        // checks.
        if (path.endsWith(".zip") || path.endsWith(".rar") || path.endsWith(".7z") || path.endsWith(".gzip")) {
            flag = true;
        }
        return flag;
    }

    private void startLogoActivity() {
        Intent intent = new Intent();
        intent.setClass(this, IydLogoActivity.class);
        startActivity(intent);
    }

    /**
     * Joins all lines of the file into one string, with the line breaks dropped, and returns the
     * named field as a string. It returns null when the file does not exist. It returns an empty
     * string when reading or parsing fails, when the field is absent, or when the file is too
     * large to hold in memory.
     */
    private String readJsonField(String path, String field) {
        File dest = new File(path);
        if (!dest.exists()) {
            return null;
        }

        try {
            FileReader fileReader = new FileReader(dest);
            BufferedReader reader = new BufferedReader(fileReader);
            StringBuilder stringBuilder = new StringBuilder();
            String string;
            while ((string = reader.readLine()) != null) {
                stringBuilder.append(string);
            }
            JSONObject jsonObject = new JSONObject(stringBuilder.toString());
            return jsonObject.getString(field);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {

        }
        return "";
    }

    private boolean hasJidiBookId(String path) {
        String jidiBookId = readJsonField(path, "jidiBookId");
        // TextUtils.isEmpty covers both the null and the empty result of readJsonField, so
        // unreadable or non-JSON files count as having no id.
        if (TextUtils.isEmpty(jidiBookId)) {
            return false;
        }
        return true;
    }

    public String getPathFromUri(Context cont, Uri uri) {
        String fileName = "";
        Cursor cursor = null;
        try {
            // Asks the content resolver for the DATA column, which holds a file system path for
            // media-store URIs. For providers without that column, getColumnIndexOrThrow throws
            // and the catch yields an empty string.
            String[] proj = {MediaStore.Files.FileColumns.DATA};
            cursor = cont.getContentResolver().query(uri, proj, null, null, null);
            if (cursor != null) {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA);
                // With an empty cursor, getString throws and the catch below returns an empty
                // string.
                cursor.moveToFirst();
                fileName = cursor.getString(column_index);
            } else {
                fileName = "";
            }
        } catch (Exception e) {
            fileName = "";
        } finally {
            // The cursor is closed on every path, including after an exception.
            if (null != cursor) {
                cursor.close();
            }
        }
        return fileName;
    }
}
