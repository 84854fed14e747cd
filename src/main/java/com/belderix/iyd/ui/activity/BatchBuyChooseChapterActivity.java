/*
 * Lists chapters passed in by the caller and, when one is tapped, posts a BatchBuyEvent naming it
 * and closes. The caller supplies bookId, className and eventName as string extras. It also passes
 * two parallel string lists, chaptersIdList and chaptersNameList, which buildChapters pairs by
 * index into CatalogEntry rows for ChapterAdapter. The close button finishes without posting
 * anything.
 */
package com.belderix.iyd.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garlanor.reader.mamabidu.R;
import com.belderix.iydcore.event.pay.BatchBuyEvent;
import com.belderix.iydreader.catalog.CatalogData.CatalogEntry;
import com.belderix.iydtools.BaseListAdapter;
import com.belderix.iydtools.app.IydBaseActivity;
import com.belderix.iydtools.utils.IydLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BatchBuyChooseChapterActivity extends IydBaseActivity {

    private ListView chapterList;
    private ChapterAdapter chapterAdapter;
    private ImageView closeButton;
    /**
     * Intent extras copied unchanged into the BatchBuyEvent on a row tap; each is null if the
     * caller left it out.
     */
    private String eventName;
    private String className;
    private String bookId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.batchbuy_choose_chapter_layout);
        bookId = getIntent().getStringExtra("bookId");
        className = getIntent().getStringExtra("className");
        eventName = getIntent().getStringExtra("eventName");
        initView();
    }

    private void initView() {
        closeButton = (ImageView) findViewById(R.id.batchbuy_close);
        chapterList = (ListView) findViewById(R.id.batchbuy_chapter_list);
        chapterAdapter = new ChapterAdapter(getApplication(), R.layout.chapter_list_item);
        chapterList.setAdapter(chapterAdapter);
        // Built after the adapter is attached; replaceData then refreshes the list.
        List<CatalogEntry> chaptersList = buildChapters(getIntent().getStringArrayListExtra("chaptersIdList"),
                getIntent().getStringArrayListExtra("chaptersNameList"));
        chapterAdapter.replaceData(chaptersList);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        chapterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes the adapter's rows directly, in the order buildChapters
                // produced them.
                CatalogEntry entry = (CatalogEntry) chapterAdapter.getItem(i);
                String chapterId = entry.chapterId;
                IydLog.d("BatchBuyingaAction", bookId + "," + chapterId + "," + eventName + "," + className);
                // Only chapterId comes from the tapped row; the other values come from the
                // launching intent.
                mEvent.post(new BatchBuyEvent(className, bookId, chapterId, eventName, false));
                finish();
            }
        });
    }

    private List<CatalogEntry> buildChapters(ArrayList<String> chapterIds, ArrayList<String> chapterNames) {
        // A missing list of either kind yields no rows rather than an error.
        if (null == chapterIds || null == chapterNames) {
            return Collections.emptyList();
        }
        List<CatalogEntry> result = new ArrayList<CatalogEntry>();
        // Loops over the id list, so the name list must be at least as long: ids [a, b] with names
        // [x] throws IndexOutOfBoundsException at i = 1, while extra names are ignored.
        for (int i = 0; i < chapterIds.size(); i++) {
            CatalogEntry entry = new CatalogEntry();
            entry.chapterId = chapterIds.get(i);
            // chapterCode gets the same value as chapterId.
            entry.chapterCode = chapterIds.get(i);
            entry.title = chapterNames.get(i);
            result.add(entry);
        }
        return result;
    }

    class ChapterAdapter extends BaseListAdapter<CatalogEntry> {
        public ChapterAdapter(Context context, int layoutId) {
            super(context, layoutId);
        }

        @Override
        public void replaceData(List<CatalogEntry> list) {
            // Clears before adding so a replace never mixes old and new rows; a null list leaves
            // the adapter empty.
            this.list.clear();
            if (null != list) {
                this.list.addAll(list);
            }
            notifyDataSetChanged();
        }

        @Override
        public void convert(ViewHolder holder, int pos, CatalogEntry catalogEntry) {
            // Each row shows only the chapter title, a divider in color_ececec and no free marker.
            TextView contentView = (TextView) holder.getView(R.id.item_content);
            holder.getView(R.id.item_devide).setBackgroundColor(getResources().getColor(R.color.color_ececec));
            contentView.setText(catalogEntry.title);
            holder.getView(R.id.item_free).setVisibility(View.GONE);
        }
    }
}
