/*
 * Shows a screen that either offers to recommend a book or explains that none can be offered,
 * depending on two fragment arguments. onCreateView reads the book as JSON through
 * RecommendBookJson, along with a boolean flag. It sets the texts and the visible controls from
 * the flag, then wires the buttons. A click on either button is tracked under its item tag and
 * calls popSelf. Confirming an offer also posts two delayed events on the activity's main handler.
 */
package com.belderix.iydcore.CmRecommend;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belderix.iydcore.R;
import com.belderix.iydcore.event.recommend.CMRecommendHttpEvent;
import com.belderix.iydtools.app.IydBaseFragment;
import com.belderix.iydtools.event.GetNetBookShelfFragmentEvent;
import com.belderix.iydtools.utils.IydLog;
import com.belderix.iydtools.utils.EventUtils;

public class CMRecommendFragment extends IydBaseFragment {

    private TextView contentText;
    private TextView secondaryText;
    private Button confirmButton;
    private ImageButton closeButton;

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.recommend_fragment_layout, container, false);
        contentText = (TextView) rootView.findViewById(R.id.content_textView);
        secondaryText = (TextView) rootView.findViewById(R.id.content_textView_1);
        confirmButton = (Button) rootView.findViewById(R.id.confirm_btn);
        closeButton = (ImageButton) rootView.findViewById(R.id.close_btn);


        // getArguments must be non-null and carry the "RecommentBookStr" JSON and the
        // "IsHaveRecommentBook" flag. fromJson returns null for an empty or unparsable string.
        Bundle bundle = getArguments();
        String recommendBookStr = bundle.getString("RecommentBookStr");
        final boolean isHaveRecommentBook = bundle.getBoolean("IsHaveRecommentBook");

        final RecommendBook recommendBook = RecommendBookJson.fromJson(recommendBookStr);

        IydLog.i("CMYUEWEN", "CMRecommendFragment  onCreateView　 recommendBook= " + recommendBook);
        IydLog.i("CMYUEWEN", "CMRecommendFragment  onCreateView　 isHaveRecommentBook= " + isHaveRecommentBook);

        // Tags are looked up by view id in the click handlers for tracking. The close button only
        // gets its tag when it is shown.
        putItemTag(R.id.confirm_btn, "confirm_btn");

        if (isHaveRecommentBook) {
            //可以推荐
            contentText.setText(R.string.str_cm_recommend_support);
            confirmButton.setText(R.string.str_cm_recommend_confirm);
            closeButton.setVisibility(View.VISIBLE);
            putItemTag(R.id.close_btn, "close_btn");
            secondaryText.setVisibility(View.GONE);
        }else{
            //不能推荐
            contentText.setText(R.string.str_cm_recommend_refuse);
            confirmButton.setText(R.string.str_cm_recommend_tip);
            closeButton.setVisibility(View.GONE);
            secondaryText.setVisibility(View.VISIBLE);
        }

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventUtils.trackActivityClick(iydActivity, getItemTag(v.getId()));
                IydLog.i("CMYUEWEN", "CMRecommendFragment  mCloseBtn.setOnClickListener");
                popSelf();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventUtils.trackActivityClick(iydActivity, getItemTag(v.getId()));
                if(isHaveRecommentBook){
                    IydLog.i("CMYUEWEN", "CMRecommendFragment  mConfirmBtn　 11111111");
                    popSelf();
                    // Both tasks are queued after popSelf returns: the shelf event runs at 200 ms
                    // and the recommend request at 400 ms, which keeps that order.
                    iydActivity.getMainHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            GetNetBookShelfFragmentEvent getNetBookShelfFragmentEvent = new GetNetBookShelfFragmentEvent();
                            mEvent.post(getNetBookShelfFragmentEvent);
                        }
                    }, 200);
                    iydActivity.getMainHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // recommendBook is read here without a check, so the JSON argument
                            // must have parsed whenever the flag is true.
                            CMRecommendHttpEvent cmRecommendHttpEvent = new CMRecommendHttpEvent(recommendBook.bookId);
                            mEvent.post(cmRecommendHttpEvent);
                        }
                    }, 400);


                }else{
                    IydLog.i("CMYUEWEN", "CMRecommendFragment  mConfirmBtn　 22222");
                    popSelf();
                }

            }
        });
        // An empty listener makes the root clickable, so taps on the blank area are consumed by
        // this view instead of passing to views underneath.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        return rootView;
    }

}
