/*
 * Builds a volume menu from an inflated layout: a radio group picks which sound the main seek bar
 * controls, and a second seek bar sets a separate volume on its own. Volumes are stored in the
 * shared InnerPreferences object as fractions of a bar's maximum. Checking a radio posts a message
 * to progressHandler, which moves the bar to that stored fraction, while moving a bar writes its
 * new fraction back. The inflated layout is not added to this LinearLayout, so callers show
 * getView(). They must also set a DismissListener before either link is tapped, because both
 * clicks call it directly.
 */
package com.valsaro.inputmethod.setting.view.sound;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valsaro.inputmethod.service.assist.external.impl.AssistClient;
import com.valsaro.inputmethod.service.ipc.InnerPreferences;
import com.valsaro.inputmethod.session.InputState;
import com.valsaro.inputmethod.session.volume.VolumeUtil;
import com.valsaro.inputx.R;

/**
 * Menu for set keyboard voice
 */
public final class SoundAdjustView extends LinearLayout {
    protected Context context;
    protected View view;

    private AssistClient assistant;

    private InputState settings;
    // button set
    private RadioGroup radioGroup;
    private RadioButton musicRadio;
    private RadioButton skinRadio;
    private RadioButton defaultRadio;
    private SeekBar seekBar;
    private SeekBar defaultSeekBar;
    private TextView otherSettings;
    private DismissListener dismissListener;
    private ImageView smallVoice;
    private ImageView defaultSmallVoice;
    private TextView defaultSettingId;
    private TextView noSoundTip;

    /**
     * Source and destination of every volume shown here; each value is a float fraction that is
     * multiplied by a bar's max to give its progress.
     */
    private InnerPreferences soundConfig;
    /**
     * Nothing in this class sets this to true, so the music radio is always hidden.
     */
    private boolean showMusicOption = false;

    private int level;
    /**
     * 用户人为调整过
     */
    private boolean userAdjusted = false;

    /**
     * 待同步状态
     */
    private boolean pendingSync = true;

    /**
     * Built with the default constructor, so it is bound to the looper of the thread that creates
     * the view. A message with what 1 carries the new progress in arg1.
     */
    private Handler progressHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 处理调整声音的音量SeekBar
                case 1:
                    // Setting the progress the bar already has does not call its listener, so the
                    // icon is updated here as well: 0 shows the closed icon.
                    seekBar.setProgress(msg.arg1);
                    if (msg.arg1 == 0) {
                        smallVoice.setImageResource(R.drawable.voice_closed_ic);
                    } else {
                        smallVoice.setImageResource(R.drawable.voice_small_ic);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Constructor
     * 
     * @param context
     *            the context
     */
    public SoundAdjustView(Context context, InputState setting,
            InnerPreferences soundConfig, AssistClient assistant) {
        super(context);
        this.settings = setting;
        this.context = context;

        showMusicOption = false;

        level = soundConfig.currentMusicType;
        this.soundConfig = soundConfig;

        view = LayoutInflater.from(this.context).inflate(
                R.layout.sound_adjust_layout, null);

        radioGroup = (RadioGroup) view.findViewById(R.id.radioGroup);
        defaultRadio = (RadioButton) view
                .findViewById(R.id.setting_select_default_sound);
        musicRadio = (RadioButton) view
                .findViewById(R.id.setting_select_music_keyboard);
        skinRadio = (RadioButton) view
                .findViewById(R.id.setting_select_skin_sound);
        noSoundTip = (TextView) view.findViewById(R.id.setting_no_sound_tip);
        smallVoice = (ImageView) view.findViewById(R.id.smallVoice);
        defaultSmallVoice = (ImageView) view
                .findViewById(R.id.default_caidan_adjust_smallVoice);
        defaultSettingId = (TextView) view.findViewById(R.id.default_caidan_adjust_setting_id);
        radioGroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // Each branch turns a stored fraction into a bar position by truncating
                        // it: with max 100 and a skin volume of 0.37, the bar goes to 37.
                        int max = seekBar.getMax();
                        Message msg;
                        if (checkedId == musicRadio.getId()) {
                            msg = Message.obtain();
                            msg.what = 1;
                            msg.arg1 =
                                    (int) (max * SoundAdjustView.this.soundConfig.musicKeyboardVolume);
                        } else if (checkedId == skinRadio.getId()) {
                            msg = Message.obtain();
                            msg.what = 1;
                            msg.arg1 =
                                    (int) (max * SoundAdjustView.this.soundConfig.musicSkinVolume);
                        } else {
                            msg = Message.obtain();
                            msg.what = 1;
                            msg.arg1 =
                                    (int) (max * SoundAdjustView.this.soundConfig.defaultSkinVolume);
                        }
                        // The move is posted rather than applied here, so it runs after this
                        // callback has returned.
                        progressHandler.sendMessage(msg);

                        // Checking a sound clears both flags. The posted progress change that
                        // follows can still set userAdjusted again if it moves the bar.
                        pendingSync = false;
                        userAdjusted = false;
                    }
                });

        otherSettings = (TextView) view.findViewById(R.id.setting_sound_other);
        otherSettings.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissListener.onDismiss();
            }
        });

        seekBar = (SeekBar) view.findViewById(R.id.sound_adjust_layout_seekbar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onProgressChanged(SeekBar bar, int progress,
                    boolean fromUser) {
                // The icon follows the bar: closed at 0, small otherwise.
                if (progress == 0) {
                    smallVoice.setImageResource(R.drawable.voice_closed_ic);
                } else {
                    smallVoice.setImageResource(R.drawable.voice_small_ic);
                }
                int max = bar.getMax();
                // With max 100, a progress of 40 gives a fraction of 0.4.
                float level = (float) progress / max;
                int type = SoundAdjustView.this.level;
                // A progress that only shows the stored volume is not written back over it. The
                // bar sets the volume of the checked sound.
                if (skinRadio.isChecked()) {
                    // With max 100 and a stored 0.456, the shown progress 45 equals (int) 45.6, so
                    // 0.456 is kept; dragging to 46 stores 0.46.
                    if (progress != (int) (max * SoundAdjustView.this.soundConfig.musicSkinVolume)) {
                        SoundAdjustView.this.soundConfig.setMusicSkinVolume(level);
                    }
                } else if (progress != (int) (max * SoundAdjustView.this.soundConfig.defaultSkinVolume)) {
                    SoundAdjustView.this.soundConfig.setDefaultSkinVolume(level);
                }
                // This is set on every progress change, programmatic ones included.
                SoundAdjustView.this.userAdjusted = true;
            }
        });

        defaultSeekBar = (SeekBar)view.findViewById(R.id.default_caidan_adjust_layout_seekbar);
        defaultSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {


            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (progress == 0) {
                    defaultSmallVoice.setImageResource(R.drawable.voice_closed_ic);
                } else {
                    defaultSmallVoice.setImageResource(R.drawable.voice_small_ic);
                }
                int max = seekBar.getMax();
                float level = (float) progress / max;
                // This uses the same guard as the main bar, applied to defaultCaidanVolume; this
                // bar does not depend on the radio group.
                if (progress != (int) (max * SoundAdjustView.this.soundConfig.defaultCaidanVolume)) {
                    SoundAdjustView.this.soundConfig.setDefaultCaidanVolume(level);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        defaultSettingId.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissListener.onDismiss();
            }
        });

        // The flags are reset before the programmatic updates below, which can change userAdjusted
        // again.
        userAdjusted = false;
        pendingSync = true;

        if (showMusicOption) {
            musicRadio.setVisibility(VISIBLE);
        } else {
            musicRadio.setVisibility(GONE);
        }

        // The silent check runs once, at construction; the tip is not updated afterwards.
        if (VolumeUtil.isSilent(context)) {
            noSoundTip.setVisibility(View.VISIBLE);
        } else {
            noSoundTip.setVisibility(View.GONE);
        }

        int max = seekBar.getMax();
        // The icon is set ahead of time for the default volume, because the default radio is
        // checked next. If setProgress leaves the bar where it is, the listener does not run and
        // would not set the icon.
        if (this.soundConfig.defaultSkinVolume == 0) {
            smallVoice.setImageResource(R.drawable.voice_closed_ic);
        } else {
            smallVoice.setImageResource(R.drawable.voice_small_ic);
        }

        // If this changes the progress, onProgressChanged runs and sets userAdjusted; the stored
        // volume is kept, as the progress only shows it.
        seekBar.setProgress((int) (max * soundConfig.defaultSkinVolume));
        // If this changes the check state, the radio listener runs: it posts a move to the default
        // skin volume and clears both flags.
        defaultRadio.setChecked(true);

        int defaultMax = defaultSeekBar.getMax();
        // The second bar is set up the same way; its listener guard keeps the stored fraction from
        // being overwritten by a truncated one.
        defaultSeekBar.setProgress((int) (defaultMax * soundConfig.defaultCaidanVolume));

        this.assistant = assistant;
    }

    /**
     * Get sound view
     * 
     * @return the view
     */
    public View getView() {
        return view;
    }

    public void setOnDialogDismissListener(DismissListener listener) {
        this.dismissListener = listener;
    }
}
