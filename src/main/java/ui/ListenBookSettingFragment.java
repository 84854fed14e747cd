/*
 * Settings panel for listening to a book, shown over IydReaderActivity: the user picks one of five
 * speakers, changes the speech speed with a seek bar or faster/slower buttons, opens the sleep
 * timer or stops listening. Choices are stored through PrefUtils under LISTEN_BOOK_LANGUAGE and
 * LISTEN_BOOK_SPEED and passed to the activity's speech methods. Network availability decides what
 * works: offline, only the first two speakers can be chosen, the seek bar is reset to 5 and
 * dimmed, and the other controls show a toast instead. ListenBookEvent messages refresh the timer
 * label or close the panel, and onStart/onStop switch the activity's status bar and buttons in and
 * out of menu mode.
 */
package ui;

import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belderix.iydcore.event.listen.ListenBookEvent;
import com.belderix.iydreader.R;
import com.belderix.iydreader.listen.ListenTimer;
import com.belderix.iydtools.PrefUtils;
import com.belderix.iydtools.SPKey;
import com.belderix.iydtools.ToastUtils;
import com.belderix.iydtools.app.IydBaseFragment;
import com.belderix.iydtools.net.NetworkUtils;
import com.belderix.iydtools.utils.ActivityUtils;
import com.belderix.iydtools.utils.EventUtils;
import com.belderix.iydtools.utils.FastClickUtil;
import com.belderix.iydtools.utils.IydLog;

/**
 * 听书界面设置
 */
public class ListenBookSettingFragment extends IydBaseFragment {

    /**
     * Set in onCreate by casting the host activity, so the fragment can only be hosted by
     * IydReaderActivity; any other host throws ClassCastException there.
     */
    private IydReaderActivity activity;
    private RelativeLayout topLayout, exitLayout, timerLayout;
    private LinearLayout rootLayout;
    private TextView languageText0, languageText1, languageText2, languageText3, languageText4, timerText, speedUpText, speedDownText;
    private SeekBar speedSeekBar;
    private ImageView timerIcon;

    /**
     * Speed level shared by the seek bar and the faster/slower buttons; the buttons keep it
     * between 0 and 9.
     */
    private int speed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (IydReaderActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.listen_book_setting, container, false);
        // bindViews must run before setListeners, because the listeners are attached to the fields
        // it fills.
        bindViews(view);
        setListeners();
        return view;
    }

    private void bindViews(View view) {
        rootLayout = (LinearLayout) view
                .findViewById(R.id.listen_book_setting_layout);

        topLayout = (RelativeLayout) view.findViewById(R.id.top_layout);
        languageText0 = (TextView) view.findViewById(R.id.baidusheng);
        languageText1 = (TextView) view.findViewById(R.id.baidusheng1);
        languageText2 = (TextView) view.findViewById(R.id.baidusheng2);
        languageText3 = (TextView) view.findViewById(R.id.baidusheng3);
        languageText4 = (TextView) view.findViewById(R.id.baidusheng5);
        exitLayout = (RelativeLayout) view.findViewById(R.id.listen_book_exit);
        speedSeekBar = (SeekBar) view.findViewById(R.id.speed_seebar);
        timerLayout = (RelativeLayout) view.findViewById(R.id.listen_book_timer_layout);
        timerIcon = (ImageView) view.findViewById(R.id.btn_listen_book_timer);
        timerText = (TextView) view.findViewById(R.id.text_listen_book_timer);
        speedUpText = (TextView) view.findViewById(R.id.kuai);
        speedDownText = (TextView) view.findViewById(R.id.man);

        // When a timer is already counting down as the panel opens, the label and icon show the
        // remaining time at once instead of waiting for the next update event.
        if (ListenTimer.timerRemaining > 0) {
            String timerStr = ListenTimer.formatTime(ListenTimer.timerRemaining);
            timerText.setText(timerStr);
            timerIcon.setImageResource(R.drawable.reader_listen_book_timer_up);
        }

        // Highlights the stored speaker first; the offline recolouring just below then overrides
        // these colours.
        selectLanguageFromPrefs();

        // 拦截点击事件
        view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes touches that no child handles, so they stop at this
                // panel instead of reaching views behind it.
                return true;
            }
        });

        if (!NetworkUtils.isNetworkAvailable(app)) {
            updateLanguageColors();
        }


        // These tags are what getItemTag returns for click tracking; the timer layout's tag is
        // "listen_book_timer", not its id name.
        putItemTag(R.id.baidusheng, "baidusheng");
        putItemTag(R.id.baidusheng1, "baidusheng1");
        putItemTag(R.id.baidusheng2, "baidusheng2");
        putItemTag(R.id.baidusheng3, "baidusheng3");
        putItemTag(R.id.baidusheng5, "baidusheng5");
        putItemTag(R.id.listen_book_exit, "listen_book_exit");
        putItemTag(R.id.speed_seebar, "speed_seebar");
        putItemTag(R.id.listen_book_timer_layout, "listen_book_timer");
    }

    private void setListeners() {
        topLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Throttles repeated taps so the panel is not popped and speech resumed twice.
                if (!FastClickUtil.isClickAllowed()) return;
                popSelf();
                activity.resumeSpeaking();
            }
        });
        languageText0.setOnClickListener(languageClickListener);
        languageText1.setOnClickListener(languageClickListener);
        languageText2.setOnClickListener(languageClickListener);
        languageText3.setOnClickListener(languageClickListener);
        languageText4.setOnClickListener(languageClickListener);
        speedUpText.setOnClickListener(languageClickListener);
        speedDownText.setOnClickListener(languageClickListener);

        exitLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popSelf();
                IydLog.i("Zhangsan", "停止百度语音");
                activity.stopListening(true);
            }
        });

        // Falls back to level 5 when no speed has been saved.
        speed = PrefUtils.get(SPKey.LISTEN_BOOK_SPEED, 5);
        speedSeekBar.setProgress(speed);

        // Offline, the bar is shown at 5 with a flat colour; this and the call above run before
        // the change listener is attached, so they trigger no speed change or save.
        if (!NetworkUtils.isNetworkAvailable(app)) {
            speedSeekBar.setProgress(5);
            PaintDrawable seekBarDrawable = new PaintDrawable(getResources().getColor(R.color.reader_another_text_color));
            speedSeekBar.setProgressDrawable(seekBarDrawable);
        }

        speedSeekBar
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // The saved speed only changes while online; offline, releasing the thumb
                        // just shows a toast.
                        if (!NetworkUtils.isNetworkAvailable(app)) {
                            ToastUtils.show(app, getResources().getString(
                                    R.string.listen_book_no_network));
                            return;
                        }

                        speed = seekBar.getProgress();

                        IydLog.i("ListenBook", "listenBookSetting--->语速:" + speed);
                        activity.setSpeechSpeed(speed);
                        PrefUtils.put(SPKey.LISTEN_BOOK_SPEED, speed);
                        EventUtils.trackFragmentClick(ListenBookSettingFragment.this,
                                getItemTag(R.id.speed_seebar));

                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Since fromUser is not checked, the setProgress calls from the
                        // faster/slower buttons also run this branch, so the speed is applied,
                        // saved and tracked here as well as in the button handler.
                        if (ActivityUtils.isValid(activity)) {
                            if (!NetworkUtils.isNetworkAvailable(app)) {
                                ToastUtils.show(app, getResources().getString(
                                        R.string.listen_book_no_network));
                                return;
                            }
                            speed = progress;
                            activity.setSpeechSpeed(speed);
                            PrefUtils.put(SPKey.LISTEN_BOOK_SPEED, speed);
                            EventUtils.trackFragmentClick(ListenBookSettingFragment.this,
                                    getItemTag(R.id.speed_seebar));
                        } else {
                            // With the activity no longer valid and the device offline, the bar is
                            // pushed back to 5 without applying or saving anything.
                            if (!NetworkUtils.isNetworkAvailable(app)) {
                                speedSeekBar.setProgress(5);
                                return;
                            }
                        }
                    }
                });

        // 定时器
        timerLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The panel closes before the timer dialog opens, so the two are never shown
                // together.
                popSelf();
                activity.showListenTimer();
                EventUtils.trackFragmentClick(ListenBookSettingFragment.this,
                        getItemTag(R.id.listen_book_timer_layout));
            }
        });
    }

    //	根据存储的数据确定字体颜色
    private void selectLanguageFromPrefs() {
        // Values outside "0" to "4" leave every speaker in its layout colour.
        switch (PrefUtils.get(SPKey.LISTEN_BOOK_LANGUAGE, "0")) {
            case "0":
                languageText0.setTextColor(getResources().getColor(R.color.reader_text_selected_color));
                break;
            case "1":
                languageText1.setTextColor(getResources().getColor(R.color.reader_text_selected_color));
                break;
            case "2":
                languageText2.setTextColor(getResources().getColor(R.color.reader_text_selected_color));
                break;
            case "3":
                languageText3.setTextColor(getResources().getColor(R.color.reader_text_selected_color));
                break;
            case "4":
                languageText4.setTextColor(getResources().getColor(R.color.reader_text_selected_color));
                break;
            default:
                break;
        }
    }

    /**
     * Offline, speakers 0 and 1 get the normal colour and 2 to 4 are dimmed, then speaker 0 is
     * highlighted for a stored "0" or "4" and speaker 1 for anything else; e.g. a stored "3"
     * highlights speaker 1. Online, all five are reset to the normal colour and the caller
     * highlights the choice.
     */
    private void updateLanguageColors() {
        if (!NetworkUtils.isNetworkAvailable(app)) {
            languageText0.setTextColor(getResources().getColor(R.color.group_text_bg));
            languageText1.setTextColor(getResources().getColor(R.color.group_text_bg));
            languageText2.setTextColor(getResources().getColor(R.color.reader_another_text_color));
            languageText3.setTextColor(getResources().getColor(R.color.reader_another_text_color));
            languageText4.setTextColor(getResources().getColor(R.color.reader_another_text_color));
            String sPrefsLanguage = PrefUtils.get(SPKey.LISTEN_BOOK_LANGUAGE, "0");
            if (sPrefsLanguage.equals("0") || sPrefsLanguage.equals("4")) {
                languageText0.setTextColor(getResources().getColor(R.color.reader_text_selected_color));
            } else {
                languageText1.setTextColor(getResources().getColor(R.color.reader_text_selected_color));
            }
        } else {
            languageText0.setTextColor(getResources().getColor(R.color.group_text_bg));
            languageText1.setTextColor(getResources().getColor(R.color.group_text_bg));
            languageText2.setTextColor(getResources().getColor(R.color.group_text_bg));
            languageText3.setTextColor(getResources().getColor(R.color.group_text_bg));
            languageText4.setTextColor(getResources().getColor(R.color.group_text_bg));
        }
    }

    /**
     * 播音员与语速按钮的点击处理
     **/
    View.OnClickListener languageClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Speakers 0 and 1 are the only ones that can be chosen offline: each stops the
            // engine, stores its key, and calls switchSpeaker when offline or setSpeaker when
            // online.
            if (v.getId() == R.id.baidusheng) {
//              百度声
                activity.stopSpeechEngine();
                PrefUtils.put(SPKey.LISTEN_BOOK_LANGUAGE, "0");
                updateLanguageColors();
                // The highlight is set after updateLanguageColors, which would otherwise paint
                // over it.
                languageText0.setTextColor(getResources().getColor(R.color.reader_text_selected_color));
                if (!NetworkUtils.isNetworkAvailable(app)) {
                    activity.switchSpeaker("0");
                } else {
                    activity.setSpeaker("0");
                }
            } else if (v.getId() == R.id.baidusheng1) {
//              百度声1
                activity.stopSpeechEngine();
                PrefUtils.put(SPKey.LISTEN_BOOK_LANGUAGE, "1");
                updateLanguageColors();
                languageText1.setTextColor(getResources().getColor(R.color.reader_text_selected_color));
                if (!NetworkUtils.isNetworkAvailable(app)) {
                    activity.switchSpeaker("1");
                } else {
                    activity.setSpeaker("1");
                }
            }
            // Offline, every other control (speakers 2 to 4 and both speed buttons) stops here
            // with a toast and is made unclickable; nothing in this fragment makes it clickable
            // again.
            if (v.getId() != R.id.baidusheng && v.getId() != R.id.baidusheng1
                    && !NetworkUtils.isNetworkAvailable(app)) {
                v.setClickable(false);
                ToastUtils.show(app, getResources().getString(
                        R.string.listen_book_no_network));
                return;
            }

            if (v.getId() == R.id.baidusheng2) {
//              百度声2
                activity.stopSpeechEngine();
                updateLanguageColors();
                languageText2.setTextColor(getResources().getColor(R.color.reader_text_selected_color));
                activity.setSpeaker("2");
            } else if (v.getId() == R.id.baidusheng3) {
//              百度声3
                activity.stopSpeechEngine();
                updateLanguageColors();
                languageText3.setTextColor(getResources().getColor(R.color.reader_text_selected_color));
                activity.setSpeaker("3");
            } else if (v.getId() == R.id.baidusheng5) {
//              百度声5
                activity.stopSpeechEngine();
                updateLanguageColors();
                languageText4.setTextColor(getResources().getColor(R.color.reader_text_selected_color));
                // The view with id baidusheng5 uses languageText4 and speaker key "4".
                activity.setSpeaker("4");
            } else if (v.getId() == R.id.kuai) {
//              快
                if (speed >= 9) {
                    speed = 9;
                    return;
                }
                speed = speed + 1;
                IydLog.i("ListenBook", "listenBookSetting--->语速+:" + speed);
                speedSeekBar.setProgress(speed);
                activity.setSpeechSpeed(speed);
                PrefUtils.put(SPKey.LISTEN_BOOK_SPEED, speed);
            } else if (v.getId() == R.id.man) {
//              慢
                if (speed <= 0) {
                    speed = 0;
                    return;
                }
                speed = speed - 1;
                IydLog.i("ListenBook", "listenBookSetting--->语速-:" + speed);
                speedSeekBar.setProgress(speed);
                activity.setSpeechSpeed(speed);
                PrefUtils.put(SPKey.LISTEN_BOOK_SPEED, speed);
            }
            // Only clicks that reach this point are tracked, so the early returns above for capped
            // speed or offline use are not recorded.
            EventUtils.trackFragmentClick(ListenBookSettingFragment.this,
                    getItemTag(v.getId()));
        }
    };

    // 这里就是处理定时器，根据发送的事件作出相对 UI 改变的。
    public void onEventMainThread(ListenBookEvent event) {
        // Once the formatted remaining time reaches "00:00" the panel is popped, but the label is
        // still set to that value afterwards.
        if (event.action.equals("updatetimer")) {
            String timerStr = ListenTimer.formatTime(ListenTimer.timerRemaining);
            IydLog.i("ListenBook", "listenBookSetting--->Fragment更新ui");
            if (timerStr.equals("00:00")) {
                popSelf();
            }
            timerText.setText(timerStr);
        } else if (event.action.equals("listenover")) {
            IydLog.i("ListenBook", "listenBookSetting--->Close ListenBookFragment");
            popSelf();
        }

    }

    @Override
    public void onStart() {
        // Switches the status bar to menu mode and shows the activity's buttons for this panel
        // before the base start runs; onStop undoes both.
        activity.setStateBarMainMenu(true);
        activity.showButton(rootLayout);
        super.onStart();
    }

    @Override
    public void onStop() {
        activity.setStateBarMainMenu(false);
        activity.hideButtonUnlessMenu(true);
        super.onStop();
    }
}
