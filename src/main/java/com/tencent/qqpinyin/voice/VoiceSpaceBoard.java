/*
 * Builds the voice-input board shown over the keyboard and keeps its texts and volume animation in
 * step with recognition. createView inflates the layout, sizes and colours it from the toolboard
 * skin, and fills in one of two text layouts chosen by state.recognizeMode; release() later
 * refills the same texts. handleVoiceMessage starts or stops the VolumeView wave for numbered
 * voice messages. Clicks on the board, button, hint text or close icon are posted on EventBus as
 * message 23 carrying the clicked view's id.
 */
package com.tencent.qqpinyin.voice;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.event.MessageEvent;
import com.tencent.qqpinyin.screenstyle.QQShadowRelativeLayout;
import com.tencent.qqpinyin.screenstyle.ScreenScaler;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skinstore.helper.DeprecatedViewHelper;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.toolboard.theme.ToolboardSkin;
import com.tencent.qqpinyin.util.BitmapHelper;
import com.tencent.qqpinyin.util.ColorBlendUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VoiceSpaceBoard implements View.OnClickListener, IVoiceView {

    Context context;
    VolumeView volumeView;
    TextView topText;
    TextView bottomText;
    TextView bottomButton;
    ImageView closeButton;
    private View rootView;
    /**
     * Shared voice state, read for recognizeMode, offlineOnly and networkMode when choosing texts.
     */
    VoiceInputManager.VoiceState state;
    SkinComponents host;
    protected ToolboardSkin settings;
    /**
     * Distance in design units between the board and the bottom, chosen by keyboard type in
     * createView.
     */
    private int bottomOffset;


    /**
     * The view is built once here, so its layout reflects the state and skin at construction time.
     */
    VoiceSpaceBoard(VoiceInputManager.VoiceState state,SkinComponents host) {
        this.context = host.getContext();
        this.host=host;
        this.state=state;
        settings = SkinManager.getInstance().getToolboardConfig();
        rootView =createView();
    }
    @Override
    public View getRootView() {
        return rootView;
    }
    @Override
    public void handleVoiceMessage(Message msg) {
        // Animations are touched only once the VolumeView has a width, that is, after layout.
        switch (msg.what){
            case 4:{
                if (volumeView != null&&volumeView.getWidth()>0) {
                    volumeView.cancelAnimations();
                    // Code 4 restarts the wave from scratch; codes 1 and 2 only stop it.
                    volumeView.startWaveLoop();

                }
                break;
            }
            case 1:{
                if (volumeView != null&&volumeView.getWidth()>0) {
                    volumeView.cancelAnimations();
                }
                break;
            }
            // Code 9 relabels the top text only in offline-only mode and is otherwise ignored.
            case 9:
                if(state.offlineOnly){
                    topText.setText("正在识别（离线语音）");
                }
                break;
            case 2:{
                if (volumeView != null&&volumeView.getWidth()>0) {
                    volumeView.cancelAnimations();
                }
                break;
            }
        }


    }
    @Override
    public void show() {
    }

    @Override
    public void hide() {
        // hide() unregisters from EventBus and dismiss() registers; the isRegistered checks keep
        // repeated calls from throwing.
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void dismiss() {
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Refills the texts for the current mode without rebuilding drawables. Like createView, each
     * call advances the shared tip index or the stored language tip counter.
     */
    @Override
    public void release() {
        if(state.recognizeMode==2){
            bottomButton.setOnClickListener(this);
            bottomButton.setVisibility(View.VISIBLE);
            bottomText.setVisibility(View.GONE);
            String tip = nextTip();
            closeButton.setVisibility(View.VISIBLE);
            topText.setTextColor(settings.getPrimaryTextColor());
            topText.setText(tip);
        }else{
            bottomButton.setVisibility(View.GONE);
            bottomText.setVisibility(View.VISIBLE);
            topText.setTextColor(settings.getPrimaryTextColor());
            String[] languageName = null;
            String[] languageValue = null;
            int lan = SettingsManager.getInstance().getVoiceLanguage();
            languageName = context.getResources().getStringArray(R.array.language_option_name_array);
            languageValue = context.getResources().getStringArray(R.array.language_option_value_array);
            if(!state.offlineOnly){
                for(int i=0; i<languageValue.length; i++){
                    // The stored language number is compared as text with each value entry, and
                    // the name at the same index is shown. If no entry matches, the top text keeps
                    // its previous content.
                    if (languageValue[i].equals("" + lan)) {
                        topText.setText(languageName[i]);
                        break;
                    }
                }
            }else{
                // Offline-only mode shows the first language name whatever the setting says.
                topText.setText(languageName[0]);
            }
            String bottomText2;
            int switchLangTimes=SettingsManager.getInstance().getLanguageTipCount();
            // Offline hints appear only for counts 0, 2 and 4, and only when networkMode is 1 or
            // 2; every other case shows the language-switch hint.
            boolean showLangTips=switchLangTimes<6&&switchLangTimes%2==0;
            if(showLangTips&&state.networkMode==1){
                bottomText2="长按上滑下载离线语音";
            }else if(showLangTips&&state.networkMode==2){
                bottomText2="长按上滑升级离线语音";
            }else{
                bottomText2="长按上滑切换语种";
            }
            // The counter grows while it is at most 6, so it stops at 7: a stored 6 shows the
            // plain hint and becomes 7, and after that it no longer changes.
            if(switchLangTimes<=6){
                SettingsManager.getInstance().setLanguageTipCount(++switchLangTimes);
            }
            bottomText.setText(bottomText2);
        }
    }




    /**
     * Delivered on the main thread only while this board is registered; events without a Message
     * are dropped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVoiceEvent(MessageEvent messageEvent){
        if(messageEvent.message == null ){
            return;
        }
        int what = messageEvent.message.what;
    }
    private View createView() {
        View root = LayoutInflater.from(context).inflate(R.layout.voice_board_space_large_layout, null);
        View view = root.findViewById(R.id.grad_view);
        QQShadowRelativeLayout bgView = (QQShadowRelativeLayout)root.findViewById(R.id.shadow_bg);
        View boardView=root.findViewById(R.id.board_bg);
        volumeView = (VolumeView) root.findViewById(R.id.volume_container);
        topText = (TextView) root.findViewById(R.id.top_text);
        bottomText = (TextView) root.findViewById(R.id.bottom_text);
        bottomButton = (TextView)root.findViewById(R.id.bottom_btn);
        closeButton=root.findViewById(R.id.close_btn);

        // One click listener serves all four views, and onClick tells them apart by id.
        bottomText.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        boardView.setOnClickListener(this);

        float scale= ScreenScaler.getMinScale();
        int rotation = host.getContext().getResources().getConfiguration().orientation;
        boolean isPortrait = rotation == Configuration.ORIENTATION_PORTRAIT;
        int viewStyle = host.getThemeLoader().getCurrentPanel().getKeyboardType();

        // Keyboard type 34 uses 119 in portrait and 104 in landscape, and also sets grad_view's
        // height to 230 or 190 px. Type 30 uses 104, and every other type uses 117.
        if(viewStyle== 34) {
            if (isPortrait)
                bottomOffset = 119;
            else
                bottomOffset = 104;
            ViewGroup.LayoutParams params1 = root.findViewById(R.id.grad_view).getLayoutParams();
            ((RelativeLayout.LayoutParams) params1).height = isPortrait ? 230 : 190;
            root.findViewById(R.id.grad_view).setLayoutParams(params1);
        } else if(viewStyle== 30) {
            bottomOffset = 104;
        } else {
            bottomOffset = 117;
        }
        int padding2=(int) (2*scale);
        bgView.setShadow(0x4D000000,20*scale,0,padding2);
        ViewGroup.LayoutParams layoutParams = bgView.getLayoutParams();
        // Example: bottomOffset 117, a fullscreen padding of 60 px and scale 2.0 give a bottom
        // margin of 117 - 22 + 30 = 125.
        int fullscreenPadding = host.getAnimator().getInputView().getFullscreenPadding();
        ((RelativeLayout.LayoutParams)layoutParams).bottomMargin = bottomOffset-22+((int)(fullscreenPadding / scale));
        bgView.setLayoutParams(layoutParams);
        volumeView.setColor(settings.getVolumeColor());
        topText.setTextColor(settings.getPrimaryTextColor());
        bottomText.setTextColor(settings.getSecondaryTextColor());
        // Mode 2 shows the outlined button, the close icon and a rotating tip; other modes show
        // the language name and a hint line.
        if(state.recognizeMode==2){
            bottomButton.setOnClickListener(this);
            bottomButton.setVisibility(View.VISIBLE);
            bottomText.setVisibility(View.GONE);
            String tip = nextTip();
            int[] colors = settings.getButtonColors();
            float p7=6*scale;
            // Both states share a transparent fill, a 6-unit radius and a 2-unit stroke and differ
            // only in stroke colour; the text colour list uses the same two colours.
            GradientDrawable normalBg= DrawableFactory.createRoundedRectWithStroke(Color.TRANSPARENT, p7,colors[0],padding2);
            GradientDrawable pressedBg= DrawableFactory.createRoundedRectWithStroke(Color.TRANSPARENT, p7,colors[1],padding2);
            Drawable sl= DrawableFactory.createPressedSelector(normalBg,pressedBg);
            DeprecatedViewHelper.setBackground(bottomButton,sl);
            bottomButton.setTextColor(ColorBlendUtils.createPressedColorStateList(colors[0],colors[1]));
            //关闭
            closeButton.setImageDrawable(BitmapHelper.createResourceDrawable(context,R.drawable.ic_skin_detail_close,settings.getSecondaryTextColor()));
            closeButton.setVisibility(View.VISIBLE);
            topText.setText(tip);
        }else {
            bottomButton.setVisibility(View.GONE);
            bottomText.setVisibility(View.VISIBLE);
            String[] languageName = null;
            String[] languageValue = null;
            int lan = SettingsManager.getInstance().getVoiceLanguage();
            languageName = context.getResources().getStringArray(R.array.language_option_name_array);
            languageValue = context.getResources().getStringArray(R.array.language_option_value_array);
            if(!state.offlineOnly){
                for(int i=0; i<languageValue.length; i++){
                    if (languageValue[i].equals("" + lan)) {
                        topText.setText(languageName[i]);
                        break;
                    }
                }
            }else{
                topText.setText(languageName[0]);
            }
            String bottomText2;
            int switchLangTimes=SettingsManager.getInstance().getLanguageTipCount();
            boolean showLangTips=switchLangTimes<6&&switchLangTimes%2==0;
            if(showLangTips&&state.networkMode==1){
                bottomText2="长按上滑下载离线语音";
            }else if(showLangTips&&state.networkMode==2){
                bottomText2="长按上滑升级离线语音";
            }else{
                bottomText2="长按上滑切换语种";
            }
            if(switchLangTimes<=6){
                SettingsManager.getInstance().setLanguageTipCount(++switchLangTimes);
            }
            bottomText.setText(bottomText2);
        }
        // The board background is a rounded rectangle with a 10-unit radius in the skin's board
        // colour.
        DeprecatedViewHelper.setBackground(boardView, DrawableFactory.createRoundedRect(settings.getBoardBackgroundColor(),10*scale));
        return root;
    }
    /**
     * Tips that nextTip shows in turn at the top of the board in mode 2.
     */
    final static String[] tips={
            "尝试说：把...改为...",
                    "尝试说：删除...",
                    "尝试说：是...不是...",
                    "尝试说：清空",
                    "尝试说：把...替换为...",
                    "尝试说：重说",
                    "尝试说：在句尾加上...",
    };
    /**
     * Static, so all boards share one rotation position for the life of the process.
     */
    private static int tipIndex=0;
    /**
     * Returns the current tip and then advances; e.g. at index 6 it returns the last tip and wraps
     * the index to 0.
     */
    private String nextTip(){
        int i=tipIndex++;
        if(tipIndex>=tips.length){
            tipIndex=0;
        }
        return tips[i];
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Clicks on these four ids become message 23 with the view id in arg1; clicks on any other
        // id are ignored.
        if(id == R.id.board_bg||id==R.id.bottom_btn||id==R.id.bottom_text||id==R.id.close_btn) {
            Message msg = new Message();
            msg.what = 23;
            msg.arg1 = view.getId();
            EventBus.getDefault().post(new MessageEvent(msg));
            return;
        }
    }

    @Override
    public View findView(int id) {
        return rootView.findViewById(id);
    }

    @Override
    public void updateProgress(int value, int isFinalResult) {

    }
}
