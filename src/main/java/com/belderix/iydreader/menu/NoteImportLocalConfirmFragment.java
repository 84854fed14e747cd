/*
 * Confirms exporting one book's notes to a local text file. When the view is created, it reads the
 * "id" argument and posts a book lookup tagged with this class. When the matching reply arrives,
 * the target path built from the book name is shown. OK posts an ImportNoteLocalEvent for the same
 * id. Its reply shows a success or failure toast and closes the host activity. Cancel also closes
 * the host activity. Replies reach this fragment through the onEventMainThread handlers.
 */
package com.belderix.iydreader.menu;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.belderix.iydcore.event.book.GetBookByIdEvent;
import com.belderix.iydcore.event.note.ImportNoteLocalEvent;
import com.belderix.iydreader.R;
import com.belderix.iydtools.ToastUtils;
import com.belderix.iydtools.app.IydBaseFragment;
import com.belderix.iydtools.utils.EventUtils;
import com.belderix.iydtools.utils.IydLog;
import com.belderix.iydtools.utils.PathUtils;

import java.io.File;

public class NoteImportLocalConfirmFragment extends IydBaseFragment {

    private Button cancelButton;
    private Button okButton;

    private TextView tipTextView;

    /**
     * The book id from the arguments. It is used both for the name lookup and for the import
     * request.
     */
    private long noteId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.import_note_local_cofirm, container, false);

        tipTextView = (TextView) v.findViewById(R.id.import_confirm_tip2);

        cancelButton = (Button) v.findViewById(R.id.note_import_local_cancel_btn);
        okButton = (Button) v.findViewById(R.id.note_import_local_ok_btn);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventUtils.trackFragmentClassClick(NoteImportLocalConfirmFragment.class, getItemTag(v.getId()));

                // noteId is already set when a click arrives, because the assignment below runs
                // before the view is returned.
                ImportNoteLocalEvent localEvent = new ImportNoteLocalEvent("", "", noteId);
                mEvent.post(localEvent);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventUtils.trackFragmentClassClick(NoteImportLocalConfirmFragment.class, getItemTag(v.getId()));
                // Cancel ends the whole host activity, not just this fragment.
                NoteImportLocalConfirmFragment.this.iydActivity.finish();
            }
        });

        // These tags let getItemTag in the click handlers return a name for click tracking.
        putItemTag(R.id.note_import_local_cancel_btn, "note_import_local_cancel_btn");
        putItemTag(R.id.note_import_local_ok_btn, "note_import_local_ok_btn");

        // getArguments() must be non-null here, or this throws. A missing "id" key yields 0.
        noteId = getArguments().getLong("id");

        // Tagging the request with this class lets the reply handler skip lookups that other
        // screens started.
        GetBookByIdEvent actionEvent = new GetBookByIdEvent(noteId, NoteImportLocalConfirmFragment.class);
        mEvent.post(actionEvent);

        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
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

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    public void onEventMainThread(GetBookByIdEvent event) {

        // Both conditions must hold. Otherwise the tip keeps the text from the layout.
        if (event.isSuccess() && event.requesterClass == NoteImportLocalConfirmFragment.class) {

            String bookName = event.book.getBookName();
            // Pieces are concatenated directly onto getRootPath(), so any separator before
            // "notebook" must come from it. For example, a book named Dune gives root + "notebook"
            // + separator + "《Dune》" + the note-list string + ".txt". The path is only displayed;
            // it is not passed to the import event.
            String importPath = PathUtils.getRootPath() + "notebook" + File.separator +
                    "《" + bookName + "》" + getResources().getString(R.string.str_booknote_list_note)
                    + ".txt";

            tipTextView.setText(importPath);


        } else {
            return;
        }
    }

    public void onEventMainThread(ImportNoteLocalEvent event) {
        // Whether an event is ignored is decided by the event class. An ignored event leaves the
        // fragment open with no toast.
        if (event.shouldIgnore()) {
            return;
        }

        pirntLog("onEventMainThread ImportNoteLocalEvent event.isSuccess()=" + event.isSuccess());



        if (event.isSuccess()) {
            // The application context is used because the activity is finished immediately
            // afterward.
            ToastUtils.show(iydActivity.getApplication(), getString(R.string.str_reader_str_note_import_local_success));
        } else {
            ToastUtils.show(iydActivity.getApplication(), getString(R.string.str_reader_str_note_import_local_fail));
        }

        // The host activity closes on both success and failure.
        iydActivity.finish();
    }

    private void pirntLog(String s) {
        IydLog.i("NILCF", s);
    }
}
