package com.belderix.iyd.iydaction.booknote;

import android.content.Context;
import android.graphics.Bitmap;

import com.belderix.iydcore.event.image.NoteShareImgFileEvent;
import com.belderix.iydcore.event.note.NoteShareEvent;
import com.belderix.iydtools.app.BaseAction;
import com.belderix.iydtools.utils.FileUtils;
import com.belderix.iydtools.utils.PathUtils;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves the image drawn for a note (NoteShareEvent) as a PNG under the image folder and answers
 * with its path; without an image, or when it can't be written, the answer is a failure.
 */
public class NoteShareAction extends BaseAction {

    public NoteShareAction(Context iydApp) {
        super(iydApp);
    }

    public void onEventBackgroundThread(NoteShareEvent event) {
        String path = null;
        if (event.bitmap != null && event.bookMark != null) {
            // Named by the note's id, so a later image of the same note replaces the earlier one.
            String file = PathUtils.getImageDir() + "note_" + event.bookMark.getId() + ".png";
            FileUtils.ensureParentDirs(file);
            try (FileOutputStream out = new FileOutputStream(file)) {
                // Quality is ignored for PNG. When compress fails, path stays null.
                if (event.bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                    path = file;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Always answered; a null path is the failure.
        mEventBus.post(new NoteShareImgFileEvent(path, event.book, event.bookMark));
    }
}
