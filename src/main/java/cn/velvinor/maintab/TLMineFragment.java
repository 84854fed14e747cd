package cn.velvinor.maintab;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velvinor.block.core.Block;
import cn.velvinor.block.core.BlockParser;

import com.belderix.iydtools.app.IydBaseFragment;
import com.belderix.iydtools.net.NetCallback;
import com.belderix.iydtools.net.NetConfig;
import com.garlanor.reader.mamabidu.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The "Mine" tab: its rows are the blocks of the config the server gives, in their order. The
 * member and integral rows hand their side text and dot to this fragment.
 */
public class TLMineFragment extends IydBaseFragment {

    /**
     * Set by the member and integral blocks through the fragment passed to addViews.
     */
    public TextView memberSubText;
    public TextView integralText;
    public ImageView memberDot;
    public ImageView integralDot;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tl_mine_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final LinearLayout blocksLayout = (LinearLayout) view.findViewById(R.id.mine_blocks);
        app.getHttpClient().get(NetConfig.MINE_CONFIG_URL, TLMineFragment.class, "mine_config", new NetCallback() {
            @Override
            public void onSuccess(int statusCode, Response response, String body) {
                // An answer arriving after the fragment left its activity is dropped.
                if (getActivity() == null) {
                    return;
                }
                try {
                    JSONArray array = new JSONArray(body);
                    List<Block> blocks = new ArrayList<Block>();
                    for (int i = 0; i < array.length(); i++) {
                        blocks.add(BlockParser.parse(array.getJSONObject(i)));
                    }
                    // Rows follow Block's own ordering, not the order of the server's array.
                    Collections.sort(blocks);
                    // Old rows are removed only after every block parsed. A malformed answer
                    // throws before this, so the earlier rows stay.
                    blocksLayout.removeAllViews();
                    for (Block block : blocks) {
                        // The fragment is passed so the member and integral rows can fill its
                        // public fields.
                        block.addViews(iydActivity, blocksLayout, null, TLMineFragment.this);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // A failed request leaves the layout as it was.
            @Override
            public void onFailure(int statusCode, String message, Throwable throwable) {
            }
        });
    }
}
