/*
 * Shows the about screen: a header skinned through the app's SkinManager, a line with the
 * installed app version, and four rows that each open a detail fragment with slide animations.
 * onCreate must obtain the skin manager before initView, because initView ends by calling
 * applySkin. bindClickListeners then relies on the views that initView found. Each click listener
 * reports the click through EventUtils.trackActivityClick, using the tag that initView registered
 * for the clicked view's id.
 */
package com.belderix.iyd.ui.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlanor.reader.mamabidu.R;
import com.belderix.iyd.ui.fragment.SoftwareContactFragment;
import com.belderix.iyd.ui.fragment.SoftwareSpecialFragment;
import com.belderix.iyd.ui.fragment.SoftwareUseFragment;
import com.belderix.iyd.ui.fragment.SoftwareVersionFragment;
import com.belderix.iydcore.newsearch.NewSearchActivity;
import com.belderix.iydtools.app.IydBaseActivity;
import com.belderix.iydtools.event.ResetTabEvent;
import com.belderix.iydtools.event.PayCloseEvent;
import com.belderix.iydtools.SkinManager;
import com.belderix.iydtools.utils.EventUtils;

public class AboutSoftwareActivity extends IydBaseActivity {

    private LinearLayout specialLayout;

    private RelativeLayout introduceLayout;

    private LinearLayout useLayout;

    private LinearLayout contactLayout;

    private TextView buildNumView;

    private TextView titleView;

    private ImageView backButton;
    private ImageView homeButton;
    private ImageView searchButton;

    private RelativeLayout headerLayout;

    /**
     * Set in onCreate before initView; applySkin reads its colors and drawables through it.
     */
    private SkinManager skinResources;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.about_software_layout);
        skinResources = getApp().getSkinManager();
        // Clears the fullscreen window flag so the status bar shows above the header.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Applies the slide_right_in and slide_left_out pair as the transition for opening this
        // screen.
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        // Views must be found before listeners are bound, or the setOnClickListener calls would
        // hit null fields.
        initView();
        bindClickListeners();
    }

    public void initView() {
        headerLayout = (RelativeLayout) findViewById(R.id.header);
        titleView = (TextView) findViewById(R.id.tv_tilte);
        specialLayout = (LinearLayout) findViewById(R.id.software_special_layout);
        introduceLayout = (RelativeLayout) findViewById(R.id.software_introduce_layout);
        useLayout = (LinearLayout) findViewById(R.id.software_use_layout);
        contactLayout = (LinearLayout) findViewById(R.id.software_contact_layout);
        backButton = (ImageView) findViewById(R.id.about_software_back);
        homeButton = (ImageView) findViewById(R.id.about_software_home_btn);
        searchButton = (ImageView) findViewById(R.id.about_software_search);
        buildNumView = (TextView) findViewById(R.id.software_build_num);
        // These tags are what getItemTag returns in the click listeners, giving each tracked click
        // its name; each of the seven clickable views gets one.
        this.putItemTag(R.id.about_software_back, "about_software_back");
        this.putItemTag(R.id.about_software_home_btn, "about_software_home_btn");
        this.putItemTag(R.id.about_software_search, "about_software_search");
        this.putItemTag(R.id.software_special_layout, "software_special_layout");
        this.putItemTag(R.id.software_introduce_layout, "software_introduce_layout");
        this.putItemTag(R.id.software_use_layout, "software_use_layout");
        this.putItemTag(R.id.software_contact_layout, "software_contact_layout");
        // Fallback text, shown only if the package manager cannot find this app's own package;
        // otherwise it is replaced by the installed versionName.
        String version = "5.9.0.1";
        try {
            PackageInfo packageInfo = getPackageManager()
                    .getPackageInfo(this.getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        // The build-number template from resources receives the version as its format argument.
        String buildNum = String.format(getString(R.string.str_about_software_build_num), version);
        buildNumView.setText(buildNum);
        // Needs the views found above and skinResources set in onCreate.
        applySkin();
    }

    public void onEventMainThread(ResetTabEvent event) {
    }

    public void bindClickListeners() {
        // The four rows follow one pattern: show the fragment class, using its class name as the
        // tag, with slide_right_in and slide_right_out, then track the click.
        specialLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showIydFragment(SoftwareSpecialFragment.class,
                        SoftwareSpecialFragment.class.getName(), true, null,
                        R.anim.slide_right_in, R.anim.slide_right_out);
                EventUtils.trackActivityClick(AboutSoftwareActivity.this, getItemTag(v.getId()));
            }
        });
        introduceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showIydFragment(SoftwareVersionFragment.class,
                        SoftwareVersionFragment.class.getName(), true, null,
                        R.anim.slide_right_in, R.anim.slide_right_out);
                EventUtils.trackActivityClick(AboutSoftwareActivity.this, getItemTag(v.getId()));
            }
        });
        useLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showIydFragment(SoftwareUseFragment.class,
                        SoftwareUseFragment.class.getName(), true, null,
                        R.anim.slide_right_in, R.anim.slide_right_out);
                EventUtils.trackActivityClick(AboutSoftwareActivity.this, getItemTag(v.getId()));
            }
        });
        contactLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showIydFragment(SoftwareContactFragment.class,
                        SoftwareContactFragment.class.getName(), true, null,
                        R.anim.slide_right_in, R.anim.slide_right_out);
                EventUtils.trackActivityClick(AboutSoftwareActivity.this, getItemTag(v.getId()));
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish comes first, then overridePendingTransition replaces the default
                // animation for this close.
                finish();
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                EventUtils.trackActivityClick(AboutSoftwareActivity.this, getItemTag(v.getId()));
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Search opens NewSearchActivity on top and leaves this screen in the back stack.
                startActivity(new Intent(AboutSoftwareActivity.this, NewSearchActivity.class));
                EventUtils.trackActivityClick(AboutSoftwareActivity.this, getItemTag(v.getId()));
            }
        });
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Home posts PayCloseEvent on the activity's event bus before closing, so its
                // listeners are told; back closes without posting it.
                mEvent.post(new PayCloseEvent());
                finish();
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                EventUtils.trackActivityClick(AboutSoftwareActivity.this, getItemTag(v.getId()));
            }
        });
    }

    public void applySkin() {
        // Each lookup passes a skin resource name together with a bundled resource id.
        titleView.setTextColor(skinResources.getColor("skin_webview_header_title_color", R.color.skin_webview_header_title_color));
        headerLayout.setBackgroundDrawable(skinResources.getDrawable("skin_webview_header_bg1", R.drawable.skin_webview_header_bg1));
        backButton.setImageDrawable(skinResources.getDrawable("skin_shelf_back_select", R.drawable.skin_shelf_back_select));
        homeButton.setImageDrawable(skinResources.getDrawable("skin_go_home", R.drawable.skin_go_home));
        // The search icon's skin name and its bundled resource id differ; the other lookups use
        // matching names.
        searchButton.setImageDrawable(skinResources.getDrawable("skin_webview_search_select", R.drawable.skin_bookshelf_search_select));
    }
}
