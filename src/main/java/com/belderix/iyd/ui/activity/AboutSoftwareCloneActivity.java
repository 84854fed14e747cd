/*
 * Shows a reduced about screen with only the skinned header and its back, home and search buttons.
 * It uses the same view ids and skin names as AboutSoftwareActivity. onCreate loads the layout and
 * skin manager, then finds views, binds listeners and applies the skin. applySkin runs at the end
 * of initView and again at the end of onCreate.
 */
package com.belderix.iyd.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlanor.reader.mamabidu.R;
import com.belderix.iydcore.newsearch.NewSearchActivity;
import com.belderix.iydtools.app.IydBaseActivity;
import com.belderix.iydtools.event.ResetTabEvent;
import com.belderix.iydtools.event.PayCloseEvent;
import com.belderix.iydtools.SkinManager;
import com.belderix.iydtools.utils.EventUtils;

public class AboutSoftwareCloneActivity extends IydBaseActivity {

    private TextView titleView;
    private ImageView backButton;
    private ImageView homeButton;
    private ImageView searchButton;

    private RelativeLayout headerLayout;

    private SkinManager skinResources;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.about_software_clone_layout);
        // Must be set before initView, which calls applySkin.
        skinResources = getApp().getSkinManager();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        initView();
        bindClickListeners();
        applySkin();
    }

    public void initView() {
        titleView = (TextView) findViewById(R.id.tv_tilte);
        headerLayout = (RelativeLayout) findViewById(R.id.header);
        backButton = (ImageView) findViewById(R.id.about_software_back);
        homeButton = (ImageView) findViewById(R.id.about_software_home_btn);
        searchButton = (ImageView) findViewById(R.id.about_software_search);
        // Only the back button gets a tracking tag here.
        this.putItemTag(R.id.about_software_back, "about_software_back");
        applySkin();
    }

    public void onEventMainThread(ResetTabEvent event) {
    }

    public void bindClickListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back closes without overriding the exit animation, unlike home below.
                finish();
                EventUtils.trackActivityClick(AboutSoftwareCloneActivity.this, getItemTag(v.getId()));
            }
        });
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Notifies PayCloseEvent listeners, then closes with the slide_right_in and
                // slide_right_out pair.
                mEvent.post(new PayCloseEvent());
                finish();
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                EventUtils.trackActivityClick(AboutSoftwareCloneActivity.this, getItemTag(v.getId()));
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Search opens NewSearchActivity on top and keeps this screen open.
                startActivity(new Intent(AboutSoftwareCloneActivity.this, NewSearchActivity.class));
                EventUtils.trackActivityClick(AboutSoftwareCloneActivity.this, getItemTag(v.getId()));
            }
        });
    }

    public void applySkin() {
        // Only the title, header background and back icon are skinned; the home and search icons
        // are not set here.
        titleView.setTextColor(skinResources.getColor("skin_webview_header_title_color", R.color.skin_webview_header_title_color));
        headerLayout.setBackgroundDrawable(skinResources.getDrawable("skin_webview_header_bg1", R.drawable.skin_webview_header_bg1));
        backButton.setImageDrawable(skinResources.getDrawable("skin_shelf_back_select", R.drawable.skin_shelf_back_select));
    }
}
