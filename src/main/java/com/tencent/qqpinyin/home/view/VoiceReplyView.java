/*
 * A LinearLayout that drives a voice reply panel: record, then play back, then publish. A record
 * tap or a held press starts capture through the magic voice provider. A 60-second CountDownTimer
 * counts whole elapsed seconds while an ObjectAnimator fills a progress bar. Finishing, or
 * reaching the limit, swaps to a playback panel with play, re-record and publish controls. The
 * timer callbacks, the touch handler and the public methods all share numRecordSeconds, voicePath,
 * longPressFired and the timers, and stopRecordingAndReset clears them. The child views are looked
 * up in onFinishInflate, so every method that touches them depends on that having run.
 */
package com.tencent.qqpinyin.home.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.account.api.AccountApi;
import com.tencent.qqpinyin.common.view.ViewUtils;
import com.tencent.qqpinyin.home.activity.HomeActivity;
import com.tencent.qqpinyin.home.module.VoicePlayerManager;
import com.tencent.qqpinyin.home.widge.GradientCircleDrawable;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutScaler;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.skinstore.widge.transformations.BorderTransformation;
import com.tencent.qqpinyin.util.ToastUtil;
import com.tencent.qqpinyin.voice.api.IMagicVoiceInterface;

public class VoiceReplyView extends LinearLayout implements View.OnTouchListener {
    /**
     * Application context, used for loading the rotate animation, for the Glide portrait load and
     * for toasts.
     */
    protected Context appContext;
    private LinearLayout recordingContainer;
    private LinearLayout finishRecordContainer;
    private TextView dialogTitle;
    private TextView dialogTitleTime;
    private TextView recordLimitText;
    private ImageView recordImage;
    private LinearLayout finishContainer;
    private ImageView finishImage;
    private ProgressBar recordingProgress;
    private ImageView rerecordImage;
    private FrameLayout playImageContainer;
    private ImageView playHeadImage;
    private TextView playTimeText;
    private ImageView playAnimImage;
    private AnimationDrawable playAnimationDrawable;
    private ImageView publishImage;
    private TextView publishText;
    private LinearLayout publishContainer;
    /**
     * Title states accepted by setDiffTitle; any other value leaves the title unchanged.
     */
    private final int titleStateGotoRecord = 1;
    private final int titleStateTime = 2;
    private final int titleStatePublish = 3;
    private final int titleStatePublishing = 4;
    private Animation loadingAnimation;
    /**
     * Hard cap on one recording; it is both the record timer's length and the progress animation's
     * duration.
     */
    public final long recordLimitMillis = 60 * 1000;
    public final int tickIntervalMillis = 1000;
    /**
     * ObjectAnimator resolves this name to ProgressBar.setProgress through its setter, so it must
     * match that property.
     */
    public final String progressPropertyName = "progress";
    private CountDownTimer recordTimer;
    private ObjectAnimator progressAnimator;
    /**
     * Whole seconds recorded so far, advanced by the record timer; it drives the title, the
     * playback label and getRecordTime.
     */
    private long numRecordSeconds = 0;
    /**
     * The system long-press delay; a touch held this long on the record button starts recording.
     */
    public int longPressTimeout = ViewConfiguration.getLongPressTimeout();
    // 长按逻辑
    private boolean longPressFired = false;
    private CountDownTimer longPressTimer = null;
    /**
     * Path of the clip last passed to playVoiceFile, so later resets and publishing can stop its
     * playback; it is cleared to "" by stopRecordingAndReset.
     */
    private String voicePath;
    /**
     * When set, a finished recording shows a hint in the publish label and a blank title instead
     * of the publish title.
     */
    private boolean hasFinishHint = false;

    public VoiceReplyView(Context context) {
        super(context);
        // Derived once per constructor; all three constructors follow the same two steps.
        appContext = context.getApplicationContext();
        init(context);
    }

    public VoiceReplyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        appContext = context.getApplicationContext();
        init(context);
    }

    public VoiceReplyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        appContext = context.getApplicationContext();
        init(context);
    }

    private void init(Context context) {
        // The layout is inflated straight into this view (attachToRoot true), so its children
        // become this layout's own children.
        LayoutInflater.from(context).inflate(R.layout.voice_reply_view, this, true);
        // Ticks every 100 ms over the 60 s limit so the second counter updates close to each
        // boundary.
        recordTimer = new CountDownTimer(recordLimitMillis, 100) {

            public void onTick(long millisUntilFinished) {
                // Elapsed whole seconds = (limit - remaining) / 1000; for example 57900 ms
                // remaining gives 2100 / 1000 = 2, so a counter at 1 steps to 2. It rises at most
                // one step per tick.
                if (((recordLimitMillis - millisUntilFinished) / 1000) > numRecordSeconds) {
                    numRecordSeconds++;
                    // At 3 seconds, the minimum finishRecording accepts, the finish icon is
                    // animated to show it is now active.
                    if (numRecordSeconds == 3) {
                        animateFinishIcon();
                    }
                    setDiffTitle(titleStateTime);

                }
            }

            public void onFinish() {
                // Forces the counter to the full 60 seconds, since the last tick may fall just
                // short of the final boundary.
                numRecordSeconds = 60;
                setDiffTitle(titleStateTime);
                showPlaybackState();
                // progressAnimator was created by startRecording before this timer started, so it
                // is not null here.
                progressAnimator.cancel();
                setDiffTitle(titleStatePublish);
            }
        };

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        recordingContainer = findViewById(R.id.ll_recording_container);
        finishRecordContainer = findViewById(R.id.ll_finish_record_container);
        dialogTitle = findViewById(R.id.tv_dialog_title);
        dialogTitleTime = findViewById(R.id.tv_dialog_title_time);
        recordLimitText = findViewById(R.id.tv_voice_record_limit);
        playTimeText = findViewById(R.id.tv_voice_play_time);
        recordImage = findViewById(R.id.iv_voice_record);
        finishContainer = findViewById(R.id.ll_voice_finish);
        finishImage = findViewById(R.id.iv_voice_finish);
        recordingProgress = findViewById(R.id.pb_voice_recording_time);
        rerecordImage = findViewById(R.id.iv_voice_rerecord);
        playImageContainer = findViewById(R.id.iv_voice_play_img);
        playHeadImage = findViewById(R.id.iv_voice_play_head);
        playAnimImage = findViewById(R.id.iv_voice_play_anim);
        publishImage = findViewById(R.id.iv_voice_publish);
        publishText = findViewById(R.id.tv_voice_publish);
        publishContainer = findViewById(R.id.ll_voice_publish);

        loadingAnimation = AnimationUtils.loadAnimation(appContext, R.anim.anim_rotate_refresh);
        applyStyles();
        // Starts in the idle record state without auto-starting; resetState also stops any
        // recording and zeroes the counter.
        resetState(false);
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        recordImage.setOnClickListener(listener);
        finishContainer.setOnClickListener(listener);
        rerecordImage.setOnClickListener(listener);
        playTimeText.setOnClickListener(listener);
        publishContainer.setOnClickListener(listener);
        playAnimImage.setOnClickListener(listener);
        recordImage.setOnTouchListener(this);
        playTimeText.setOnTouchListener(this);
        playAnimImage.setOnTouchListener(this);
        finishContainer.setOnTouchListener(this);
    }

    public void applyStyles() {
        // Normal and pressed gradient color pairs shared by the record circle and the publish
        // button.
        int[] circleGradientColor = new int[] {0xFF8168FF, 0xFF0084FF};
        int[] circleGradientColorPressed = new int[] {0xFF735DE5, 0xFF0076E5};
        float circleShadowRadius = AutoLayoutScaler.scaleWidth(9.0f);
        float circleShadowDy = AutoLayoutScaler.scaleWidth(3.0f);
        // Sizes are scaled from design units by AutoLayoutScaler; the 214-unit circle is the
        // record and finish button, and the 180-unit one is used for re-record and publish.
        int circleDiameter = AutoLayoutScaler.scaleWidth(214.0f);
        GradientCircleDrawable circleDrawable = new GradientCircleDrawable(circleGradientColor, 0, circleDiameter);
        circleDrawable.setShadow(circleShadowRadius, 0f, circleShadowDy, 0x4C0084FF);
        GradientCircleDrawable circleDrawablePressed =
                new GradientCircleDrawable(circleGradientColorPressed, 0, circleDiameter);
        circleDrawablePressed.setShadow(circleShadowRadius, 0f, circleShadowDy, 0x4C0084FF);
        // Only the unpressed circle is passed here; the same selector object backs both the finish
        // container and the record image.
        StateListDrawable recordSelector = HomeActivity.createSelectorDrawable(circleDrawable, null);
        finishContainer.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        ViewUtils.setBackground(finishContainer, recordSelector);
        ViewUtils.setBackground(recordImage, recordSelector);
        int finishButtonDiameter = AutoLayoutScaler.scaleWidth(180.0f);
        GradientDrawable reGradientPressed = DrawableFactory.createRoundedRectWithStroke(0,
                (float) finishButtonDiameter, 0xFF969CA6, 1);
        GradientDrawable reGradientSelected = DrawableFactory.createRoundedRectWithStroke(0x19000000,
                (float) finishButtonDiameter, 0xFF969CA6, 1);
        // The re-record button uses outlined rounded rects, with a translucent fill for its second
        // state.
        StateListDrawable rerecordSelector =
                DrawableFactory.createPressedSelectedCheckedSelector(reGradientPressed, reGradientSelected);
        ViewUtils.setBackground(rerecordImage, rerecordSelector);
        GradientCircleDrawable circleDrawablePublish = new GradientCircleDrawable(circleGradientColor, 0,
                finishButtonDiameter);
        circleDrawable.setShadow(circleShadowRadius, 0f, circleShadowDy, 0x4C0084FF);
        GradientCircleDrawable circleDrawablePublishPressed =
                new GradientCircleDrawable(circleGradientColorPressed, 0, finishButtonDiameter);
        circleDrawablePressed.setShadow(circleShadowRadius, 0f, circleShadowDy, 0x4C0084FF);
        StateListDrawable publishSelector =
                HomeActivity.createSelectorDrawable(circleDrawablePublish, circleDrawablePublishPressed);
        publishContainer.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        ViewUtils.setBackground(publishContainer, publishSelector);
        // The user's portrait is loaded into the play button head, with a light rounded rect
        // standing in while loading and on error.
        String portraitUrl = AccountApi.Holder.getInstance(appContext).getPortraitUrl();
        GradientDrawable rectDrawable = DrawableFactory.createRoundedRect(0xFFF0F3F5, (float) circleDiameter);
        Glide.with(appContext).load(portraitUrl).placeholder(rectDrawable).error(rectDrawable).transform(
                new BorderTransformation(3f, 0x3f000000)).into(playHeadImage);
        // The head starts dimmed; startPlayback and the touch handler swap this tint for playing
        // and pressed looks.
        playHeadImage.setColorFilter(0x4c000000);
    }

    public void enableFinishHint() {
        hasFinishHint = true;
    }

    public void showPlaybackState() {
        // Hides the recording panel and shows the playback panel, with the length labelled as
        // seconds plus a quote mark, for example 12 becomes 12".
        recordingContainer.setVisibility(GONE);
        finishRecordContainer.setVisibility(VISIBLE);
        playTimeText.setVisibility(VISIBLE);// show record time
        playTimeText.setText(Long.toString(numRecordSeconds) + "\"");
        playAnimImage.setVisibility(GONE);
        playHeadImage.setColorFilter(0x4c000000);
        recordLimitText.setVisibility(VISIBLE);
    }

    public void resetState(boolean autoRecod) {
        // If auto-recording, any clip still playing is stopped first.
        if (autoRecod && !TextUtils.isEmpty(voicePath)) {
            hasCachedVoice(voicePath);
        }
        // Passing true zeroes the counter, so the next recording counts from 0.
        stopRecordingAndReset(true);
        recordingContainer.setVisibility(VISIBLE);
        finishRecordContainer.setVisibility(GONE);
        recordImage.setVisibility(VISIBLE);
        finishContainer.setVisibility(GONE);
        setDiffTitle(titleStateGotoRecord);
        recordLimitText.setVisibility(GONE);
        recordingProgress.setVisibility(GONE);
        if (autoRecod) {
            // Fires the listener set by setOnClickListener on the record image, as if the user had
            // tapped it; nothing happens if no listener was set.
            recordImage.performClick();
        }
    }

    public void stopPlayback(String path) {
        // Restores the time label and the dimmed head whatever the path. The player and frame
        // animation are only stopped when a path is given; onPlayFinished passes null because
        // playback has already ended.
        playTimeText.setVisibility(VISIBLE);
        playTimeText.setText(Long.toString(numRecordSeconds) + "\"");
        playAnimImage.setVisibility(GONE);
        if (!TextUtils.isEmpty(path) && playAnimationDrawable != null) {
            hasCachedVoice(path);
            playAnimationDrawable.stop();
        }
        playHeadImage.setColorFilter(0x4c000000);
    }

    public void startPlayback(String pathname) {
        // An empty path is ignored before any view changes, so the idle look is kept.
        if (TextUtils.isEmpty(pathname)) {
            return;
        }
        playTimeText.setVisibility(GONE);// time info hide
        playHeadImage.setColorFilter(0xE50084FF);
        playAnimImage.setVisibility(VISIBLE);
        // Setting this animation resource must come first: playVoiceFile casts the image's
        // drawable to AnimationDrawable.
        playAnimImage.setImageResource(R.drawable.voice_reply_play_anim);
        playVoiceFile(pathname);
    }

    public void playVoiceFile(String pathname) {
        // If the player manager's stopPlaying returns true for this path, nothing new starts;
        // otherwise the path is remembered and played.
        if (hasCachedVoice(pathname)) {
            return;
        }
        voicePath = pathname;
        playAnimationDrawable = (AnimationDrawable) playAnimImage.getDrawable();
        playAnimationDrawable.start();
        // When the clip ends, the frame animation stops and the label and tint go back to idle.
        VoicePlayerManager.getInstance().play(pathname, new VoiceView.OnPlayFinishListener() {
            @Override
            public void onPlayFinished() {
                playAnimationDrawable.stop();
                stopPlayback(null);
            }
        });
    }

    public void startRecording() {
        // A call that arrives while the long-press flag is set consumes the flag and starts
        // nothing.
        if (longPressFired == true) {
            longPressFired = false;
            return;
        }
        IMagicVoiceInterface.MagicVoiceProvider2.getInstance(getContext()).startRecordOriginalVoice();
        // The title switches from the prompt to a running seconds counter that starts at 0".
        dialogTitleTime.setText(Long.toString(0) + "\"");
        startProgressAnimation();
        dialogTitle.setVisibility(GONE);
        dialogTitleTime.setVisibility(VISIBLE);
        recordImage.setVisibility(GONE);// 录音button not show
        finishContainer.setVisibility(VISIBLE);
        recordLimitText.setVisibility(VISIBLE);
        String hint = getResources().getString(R.string.voice_reply_dialog_limit_time) + "\"哟";
        recordLimitText.setText(hint);
        // mutate() gives this drawable its own state, so setting alpha 125 dims only this copy of
        // the finish icon and not others from the same resource.
        Drawable background = getResources().getDrawable(R.drawable.voice_reply_record_finish);
        background.mutate().setAlpha(125);
        finishImage.setImageDrawable(background);
        // Starts after the progress animation; both run over the same 60 s.
        recordTimer.start();
    }

    public void finishRecording() {
        // Under 3 seconds, a toast repeats the limit hint and recording simply goes on.
        if (numRecordSeconds < 3) {
            String stringHint = getResources().getString(R.string.voice_reply_dialog_limit_time) + "\"哟";
            showToast(stringHint);
        } else {
            // false keeps numRecordSeconds, so the playback panel shows the recorded length.
            stopRecordingAndReset(false);
            recordingProgress.setVisibility(GONE);
            showPlaybackState();
            if (hasFinishHint) {
                publishText.setText(R.string.voice_reply_dialog_finish_hint);
                dialogTitle.setText("");
                dialogTitle.setVisibility(VISIBLE);
                dialogTitleTime.setVisibility(GONE);
            } else {
                setDiffTitle(titleStatePublish);
            }
        }
    }

    public void showPublishing() { //显示发布进行中
        // Reset and clear before starting again so the spinner restarts from its first frame on
        // each call.
        loadingAnimation.reset();
        publishImage.clearAnimation();
        publishImage.setImageResource(R.drawable.voice_reply_loading_img);
        publishImage.startAnimation(loadingAnimation);
        setDiffTitle(titleStatePublishing);
        // Any clip still playing is stopped when publishing begins.
        if (!TextUtils.isEmpty(voicePath)) {
            hasCachedVoice(voicePath);
        }
    }

    public void showPublishReady() { //发布结束，恢复发布图标
        // Stops the spinner and puts back the static publish icon.
        loadingAnimation.reset();
        publishImage.clearAnimation();
        publishImage.setImageResource(R.drawable.voice_reply_publish_img);
    }

    public void setDiffTitle(int state) {
        switch (state) {
            case titleStateGotoRecord:
                dialogTitle.setText(R.string.voice_reply_dialog_goto_record);
                dialogTitle.setVisibility(VISIBLE);
                dialogTitleTime.setVisibility(GONE);
                break;
            // Only the text changes; startRecording is what makes the time view visible and hides
            // the title.
            case titleStateTime:
                dialogTitleTime.setText(Long.toString(numRecordSeconds) + "\"");
                break;
            case titleStatePublish:
                dialogTitle.setText(R.string.voice_reply_dialog_publish_title);
                dialogTitle.setVisibility(VISIBLE);
                dialogTitleTime.setVisibility(GONE);
                break;
            case titleStatePublishing:
                dialogTitle.setText(R.string.voice_reply_dialog_publishing);
                dialogTitle.setVisibility(VISIBLE);
                dialogTitleTime.setVisibility(GONE);
                break;
        }
    }

    /**
     * An empty path returns false without touching the player; otherwise the result is whatever
     * the player manager's stopPlaying reports for that path.
     */
    public boolean hasCachedVoice(String voicePath) {
        if (TextUtils.isEmpty(voicePath)) {
            return false;
        }
        return VoicePlayerManager.getInstance().stopPlaying(voicePath);
    }

    public void stopRecordingAndReset(boolean resetTime) {
        // Stops the provider's recording, then cancels every animator and timer this view may have
        // started; null checks cover calls before recording was ever started.
        IMagicVoiceInterface.MagicVoiceProvider2.getInstance(getContext()).stopRecordOriginalVoice();
        if (progressAnimator != null) {
            progressAnimator.cancel();
        }
        if (recordTimer != null) {
            recordTimer.cancel();
        }
        if (loadingAnimation != null) {
            loadingAnimation.cancel();
        }
        if (playAnimationDrawable != null) {
            playAnimationDrawable.stop();
        }
        if (loadingAnimation != null) {
            loadingAnimation.cancel();
        }
        if (longPressTimer != null) {
            longPressTimer.cancel();
        }
        // 长按状态重置
        longPressFired = false;
        hasCachedVoice(voicePath);
        // The path is cleared only after its playback has been stopped.
        voicePath = "";
        // finishRecording passes false so the counter survives for the playback label; resetState
        // passes true.
        if (resetTime) {
            numRecordSeconds = 0;
        }
    }

    public void showToast(String str) {
        // The toast uses a custom layout and is shown centered on screen.
        Toast toast = ToastUtil.makeToast(appContext, str, Toast.LENGTH_SHORT, R.layout.home_send_fail_layout);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public long getRecordTime() {
        // Whole-second precision; for example 12 seconds gives 12000 ms.
        return numRecordSeconds * 1000;
    }

    private void startProgressAnimation() {
        recordingProgress.setVisibility(VISIBLE);
        // Progress runs from 0 to 1000 linearly over 60000 ms, so it gains one unit about every 60
        // ms; 30 s in, it reads 500.
        recordingProgress.setMax(1000);
        recordingProgress.setProgress(0);
        progressAnimator = ObjectAnimator.ofInt(recordingProgress, progressPropertyName,
                recordingProgress.getMax()).setDuration(recordLimitMillis);
        progressAnimator.setInterpolator(new LinearInterpolator());
        progressAnimator.start();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int id = v.getId();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A press on the record button animates it and starts the long-press countdown.
                if (id == R.id.iv_voice_record) {
                    animatePress(recordImage);
                    scheduleLongPressTimer();
                } else if (id == R.id.ll_voice_finish) {
                    // The finish press animation plays only from 3 seconds on, matching what
                    // finishRecording accepts.
                    if (numRecordSeconds > 2) {
                        animatePress(finishContainer);
                    }
                } else if (id == R.id.tv_voice_play_time) {
                    animatePress(playImageContainer);
                    playHeadImage.setColorFilter(0x7f000000);
                } else if (id == R.id.iv_voice_play_anim) {
                    animatePress(playImageContainer);
                    playHeadImage.setColorFilter(0xE50076E5);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (id == R.id.iv_voice_record) {
                    // Releasing before the timeout cancels the pending long press, so a short tap
                    // ends as an ordinary click.
                    if (longPressTimer != null) {
                        longPressTimer.cancel();
                        longPressTimer = null;
                    }
                    // After a long press, lifting the finger finishes the recording. Returning
                    // true consumes the release so the button's own touch handling, and with it
                    // the click, does not run.
                    if (longPressFired == true) {
                        longPressFired = false;
                        finishRecording();
                        return true;
                    }
                }
                break;
        }
        // false lets each view go on with its normal press and click handling.
        return false;
    }

    public void animateFinishIcon() {
        if (finishImage == null) {
            return;
        }
        // The icon grows from 0.8 to 1.3 in 100 ms, and the end of the X animation then starts a
        // 100 ms shrink back to 1.0.
        ObjectAnimator scaleXUp = ObjectAnimator.ofFloat(finishImage, "scaleX", 0.8f, 1.3f);
        ObjectAnimator scaleYUp = ObjectAnimator.ofFloat(finishImage, "scaleY", 0.8f, 1.3f);
        ObjectAnimator scaleXDown = ObjectAnimator.ofFloat(finishImage, "scaleX", 1.3f, 1.0f);
        ObjectAnimator scaleYDown = ObjectAnimator.ofFloat(finishImage, "scaleY", 1.3f, 1.0f);
        scaleXUp.setDuration(100);
        scaleYUp.setDuration(100);
        scaleXDown.setDuration(100);
        scaleYDown.setDuration(100);
        scaleXUp.setInterpolator(new DecelerateInterpolator());
        scaleYUp.setInterpolator(new DecelerateInterpolator());
        scaleXDown.setInterpolator(new DecelerateInterpolator());
        scaleYDown.setInterpolator(new DecelerateInterpolator());
        scaleXUp.addListener(new AnimatorListenerAdapter() {
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }

            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                scaleXDown.start();
                scaleYDown.start();
            }
        });
        // Fades in over 200 ms. At its start the half-transparent icon set by startRecording is
        // replaced with a fully opaque mutated copy; at its end the limit text changes to the
        // finish message.
        ObjectAnimator alphaUp = ObjectAnimator.ofFloat(finishImage, "alpha", 0.5f, 1.0f);
        alphaUp.setDuration(200);
        alphaUp.addListener(new AnimatorListenerAdapter() {
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                Drawable background = getResources().getDrawable(R.drawable.voice_reply_record_finish);
                background.mutate().setAlpha(255);
                finishImage.setImageDrawable(background);
            }

            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                recordLimitText.setText(R.string.voice_reply_dialog_finish);
            }

        });
        alphaUp.start();
        scaleXUp.start();
        scaleYUp.start();
    }

    public void animatePress(View target) {
        if (target == null) {
            return;
        }
        // A short scale-up from 0.9 to 1.0; the record button takes 400 ms and other targets 200
        // ms.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(target, "scaleX", 0.9f, 1.0f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(target, "scaleY", 0.9f, 1.0f);
        if (target.getId() == R.id.iv_voice_record) {
            scaleX.setDuration(400);
            scaleY.setDuration(400);
        } else {
            scaleX.setDuration(200);
            scaleY.setDuration(200);
        }
        scaleX.setInterpolator(new DecelerateInterpolator());
        scaleY.setInterpolator(new DecelerateInterpolator());
        scaleX.addListener(new AnimatorListenerAdapter() {
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }

            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });
        scaleX.start();
        scaleY.start();
    }

    // 长按录音实现
    public void scheduleLongPressTimer() {
        // Clears the flag and drops any pending timer so an earlier press cannot fire.
        longPressFired = false;
        if (longPressTimer != null) {
            longPressTimer.cancel();
            longPressTimer = null;
            // A single interval as long as the system long-press timeout, so only onFinish
            // matters.
            longPressTimer = new CountDownTimer(longPressTimeout, longPressTimeout) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    // startRecording runs before the flag is set, since it returns early when the
                    // flag is already true. The flag then tells ACTION_UP to finish the recording.
                    startRecording();
                    longPressFired = true;
                }
            };
        } else {
            longPressTimer = new CountDownTimer(longPressTimeout, longPressTimeout) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    startRecording();
                    longPressFired = true;
                }
            };
        }
        // Both branches build the same timer, so each press starts a fresh countdown.
        longPressTimer.start();
    }
}
