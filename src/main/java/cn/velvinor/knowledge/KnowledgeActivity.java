package cn.velvinor.knowledge;

import android.os.Bundle;

import cn.velvinor.fragment.KnowledgeFragment;

import com.belderix.iydtools.app.IydBaseActivity;
import com.belderix.webview.R;

/** The knowledge library's screen: the knowledge list over the whole screen. */
public class KnowledgeActivity extends IydBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.knowledge_activity);
        // Only on first creation. After recreation the fragment manager restores the fragment, and
        // adding it again would stack a second list.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.knowledge_fragment, new KnowledgeFragment()).commit();
        }
    }
}
