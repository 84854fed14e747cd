/*
 * Adds, renames or deletes a shelf classification and queues the matching SyncSortEntry for later
 * upload. The event's action picks the branch. Add and rename first reject a name already in use
 * by posting EditShelfSortEvent with tag 2 and returning. A change to a classification with a
 * non-zero extIntA queues an "update" or "del" entry; otherwise a pending entry with null or zero
 * extIntA under the old name is removed, and a rename also queues a fresh "add". Every path that
 * does not return early ends by posting a tag-1 EditShelfSortEvent and a ShowMessageEvent.
 */
package com.belderix.iyd.iydaction.iydbookshelf.classificationaction;

import android.content.Context;
import android.text.TextUtils;

import com.belderix.iyd.application.IydVenusApp;
import com.belderix.iydcore.dao.ShelfAction;
import com.belderix.iydcore.dao.bookshelf.BookClassification;
import com.belderix.iydcore.dao.bookshelf.BookClassificationDao;
import com.belderix.iydcore.dao.sync.SyncSortDao;
import com.belderix.iydcore.dao.sync.SyncSortEntry;
import com.belderix.iydcore.event.bookshelf.EditShelfSortEvent;
import com.belderix.iydcore.event.sync.CloudSyncParams;
import com.belderix.iydcore.event.sync.ShowMessageEvent;
import com.belderix.iyddata.data.DataType;
import com.belderix.iyddata.data.IydBaseData;
import com.belderix.iydtools.app.BaseAction;

import java.util.Date;

public class EditShelfSortAction extends BaseAction {

    public EditShelfSortAction(Context context) {
        super(context);
    }

    public void onEventBackgroundThread(EditShelfSortEvent event) {

        if (event.tag != 0)
            return;
        IydBaseData classificationData = ((IydVenusApp) mIydApp).getDataManager().getData(DataType.CLASSIFICATION);

        IydBaseData syncSortData = ((IydVenusApp) mIydApp).getDataManager().getData(DataType.SYNC_SORT);

        int action = event.getAction();
        BookClassification classification;
        String newName;
        if (action == ShelfAction.ADD) {
            classification = new BookClassification();

            newName = event.getName();

            // The name must match exactly through the DAO equality query; a hit aborts the add
            // with only the tag-2 reply and no message.
            BookClassification item = (BookClassification) classificationData.querySingleData(BookClassificationDao.Properties.Name.eq(newName));
            if (item != null) {

                EditShelfSortEvent ese = new EditShelfSortEvent(2, action);
                mEventBus.post(ese);
                return;
            }
            classification.setName(newName);
            classification.setCreateTime(new Date(System.currentTimeMillis()));
            // Every new classification gets "A" as its first letter, whatever its name.
            classification.setFirstLetter("A");
            classificationData.insertData(classification);

            SyncSortEntry syncShelfEntry = new SyncSortEntry();
            syncShelfEntry.setAction("add");
            syncShelfEntry.setName(newName);
            syncSortData.insertData(syncShelfEntry);
        } else if (action == ShelfAction.UPDATE) {
            classification = event.getClassification();
            newName = event.getNewName();
            // A missing classification or an empty new name returns silently, with no reply of
            // either tag.
            if (classification == null || TextUtils.isEmpty(newName))
                return;

            // Renaming to the current name matches the classification itself, e.g. "Novels" to
            // "Novels" posts the tag-2 reply and changes nothing.
            BookClassification item = (BookClassification) classificationData.querySingleData(BookClassificationDao.Properties.Name.eq(newName));
            if (item != null) {
                EditShelfSortEvent ese = new EditShelfSortEvent(2, action);
                mEventBus.post(ese);
                return;
            }
            String oldName = classification.getName();
            classification.setName(newName);
            classificationData.updateData(classification);
            // Both null and 0 count as no extIntA, here and in the delete branch.
            if (classification.getExtIntA() != null && classification.getExtIntA() != 0) {
                SyncSortEntry syncShelfEntry = new SyncSortEntry();
                syncShelfEntry.setName(classification.getName());
                syncShelfEntry.setExtIntA(classification.getExtIntA());
                syncShelfEntry.setAction("update");
                syncSortData.insertData(syncShelfEntry);
            } else {
                // Otherwise the server has never seen it: a pending unsynced "add" under the old
                // name is dropped and a fresh "add" is queued, so only one add reaches the server.
                SyncSortEntry entry = (SyncSortEntry) syncSortData.querySingleData(SyncSortDao.Properties.Name.eq(oldName));
                if (entry != null) {
                    Integer extIntA = entry.getExtIntA();
                    if (extIntA == null || extIntA == 0) {
                        // Only the first matching entry is examined; an entry under that name with
                        // a non-zero extIntA is left in place.
                        syncSortData.deleteData(entry);
                    }
                }
                entry = new SyncSortEntry();
                entry.setName(classification.getName());
                entry.setAction("add");
                syncSortData.insertData(entry);
            }
        } else if (action == ShelfAction.DELETE) {

            // When no classification has this id, nothing is deleted, but the tag-1 reply and the
            // message are still posted.
            BookClassification item = (BookClassification) classificationData.querySingleData(BookClassificationDao.Properties.Id.eq(event.getId()));
            if (item != null) {
                classificationData.deleteData(item);
                if (item.getExtIntA() != null && item.getExtIntA() != 0) {
                    SyncSortEntry syncSortEntry = new SyncSortEntry();
                    syncSortEntry.setName(item.getName());
                    syncSortEntry.setExtIntA(item.getExtIntA());
                    syncSortEntry.setAction("del");
                    syncSortData.insertData(syncSortEntry);

                } else {
                    // No "del" entry is queued in this case; dropping the pending entry is the
                    // only sync change.
                    SyncSortEntry entry = (SyncSortEntry) syncSortData.querySingleData(SyncSortDao.Properties.Name.eq(item.getName()));
                    if (entry != null) {
                        Integer extIntA = entry.getExtIntA();
                        if (extIntA == null || extIntA == 0) {
                            syncSortData.deleteData(entry);
                        }
                    }
                }
            }

        }
        // Reached after a successful add, rename or delete, after a delete of an unknown id, and
        // for any action value that matches none of the three branches.
        EditShelfSortEvent ese = new EditShelfSortEvent(1, action);
        // Id, clsName and extra are echoed from the request so listeners can match the reply to
        // it.
        ese.setId(event.getId());
        ese.setClsName(event.getClsName());
        ese.setExtra(event.getExtra());
        mEventBus.post(ese);

        mEventBus.post(new ShowMessageEvent(new CloudSyncParams(177)));
    }

}
