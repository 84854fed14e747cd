/*
 * Presents a panel with two ways to export a book's notes: to a local file or to another app.
 * Without intent extras it closes at once. Otherwise it reads the ids and the status-bar choice,
 * sets the window mode, and wires the buttons. The local button shows
 * NoteImportLocalConfirmFragment with the note id and then removes the panel. The other button
 * posts ImportNoteOtherEvent; on success its reply opens a plain-text share chooser. Every close
 * goes through the overridden finish(), so it plays the same exit slide.
 */
package com.belderix.iydreader.menu;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.belderix.iydcore.event.note.ImportNoteOtherEvent;
import com.belderix.iydreader.R;
import com.belderix.iydtools.PrefUtils;
import com.belderix.iydtools.SPKey;
import com.belderix.iydtools.app.IydBaseActivity;
import com.belderix.iydtools.utils.EventUtils;

public class NoteImpotSelActivity extends IydBaseActivity {

    private FrameLayout rootLayout;
    private LinearLayout selectLayout;
    private Button localImportButton;
    private Button otherImportButton;

    private String bookId;
    private String cmBookId;
    private long noteId;

    /**
     * Defaults to true. The bundle lookup below also falls back to true when the key is absent.
     */
    private boolean showStatusBar = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();

        // This early exit happens before setContentView, so none of the view fields are set.
        if (bundle == null) {
            finish();
            return;
        }

        bookId = bundle.getString("bookId");
        cmBookId = bundle.getString("cmBookId");
        noteId = bundle.getLong("id");

        showStatusBar = bundle.getBoolean("isShowStatusBar", true);

        // The stored reader layout status flag is cleared every time this screen opens, before the
        // window mode is chosen.
        PrefUtils.putBoolean(SPKey.READER_LAYOUT_STATUS, false);

        if (showStatusBar) {
            // Force-not-fullscreen under the fullscreen mask, which clears fullscreen mode
            getWindow().setFlags(0x00000800, 0x00000400);
            getWindow().clearFlags(512);
        } else {
            // When the caller asks to hide the status bar, the window is made fullscreen instead.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        setContentView(R.layout.note_import_sel);

        rootLayout = (FrameLayout) findViewById(R.id.note_sel_root_layout);
        selectLayout = (LinearLayout) findViewById(R.id.note_sel_layout);
        localImportButton = (Button) findViewById(R.id.note_import_local_btn);
        otherImportButton = (Button) findViewById(R.id.note_import_other_btn);

        putItemTag(R.id.note_import_local_btn, "note_import_local_btn");
        putItemTag(R.id.note_import_other_btn, "note_import_other_btn");

        // Tapping anywhere outside the panel closes the screen.
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Consumes clicks so they don't reach the root layout, which closes the screen
        selectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        localImportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("NoteImport", "NoteImpotSelActivity mNoteImportLocalBtn 11111");

                EventUtils.trackActivityClick(NoteImpotSelActivity.this, getItemTag(v.getId()));

                Bundle bundle = new Bundle();
                // The "id" key is the one NoteImportLocalConfirmFragment reads from its arguments.
                bundle.putLong("id", noteId);
                showIydFragment(NoteImportLocalConfirmFragment.class,
                        NoteImportLocalConfirmFragment.class.getName(), true,
                        bundle, R.anim.reader_menu_in, R.anim.reader_menu_out);

                // The panel is removed 200 ms after the fragment is requested, not immediately, so
                // the fragment becomes the remaining visible content.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        selectLayout.setVisibility(View.GONE);
                    }
                }, 200);
            }
        });

        otherImportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventUtils.trackActivityClick(NoteImpotSelActivity.this, getItemTag(v.getId()));
                // Only the note id is sent. The share text comes back in event.content and is
                // handled in onEventMainThread.
                ImportNoteOtherEvent event = new ImportNoteOtherEvent(noteId);
                mEvent.post(event);
            }
        });

        // Enter slide for the panel. Exit animations are set in finish().
        overridePendingTransition(R.anim.slide_bottom_in,
                R.anim.slide_top_out);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public void onEventMainThread(ImportNoteOtherEvent event) {

        if (event.shouldIgnore()) {
            return;
        }

        // On success, the returned text is offered to any app that accepts plain text, through the
        // system chooser.
        if (event.isSuccess()) {

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, event.content);

            startActivity(Intent.createChooser(intent, "更多方式"));

        }

        // The screen also closes on failure, without showing any message.
        finish();
    }

    @Override
    public void finish() {

        super.finish();
        overridePendingTransition(R.anim.slide_top_in,
                R.anim.slide_bottom_out);

    }
}
