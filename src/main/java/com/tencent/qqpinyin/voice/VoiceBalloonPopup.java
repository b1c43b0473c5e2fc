/*
 * Shows a balloon popup with a horizontal list above a pressed key once a press outlasts the
 * system long-press timeout, then lets a horizontal slide pick an item. startPress records the
 * touch-down point and anchor and starts the timer, whose expiry calls show() to place the popup
 * and reset the selection. onTouchMove maps the finger's offset to an item index, and onTouchUp
 * stops the timer and reports the final choice. Selection changes go to the one SelectionListener,
 * with isFinal true only on release while the popup is showing.
 */
package com.tencent.qqpinyin.voice;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.client.FloatingKeyboardController;
import com.tencent.qqpinyin.screenstyle.QQShadowRelativeLayout;
import com.tencent.qqpinyin.screenstyle.ScreenScaler;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skin.geometry.PixelPoint;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skinstore.helper.DeprecatedViewHelper;
import com.tencent.qqpinyin.skinstore.widge.horizontal.HListView;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.toolboard.theme.ToolboardSkin;
import com.tencent.qqpinyin.util.WindowUtil;

public class VoiceBalloonPopup {



    SkinComponents skinManager;
    private View parentView;
    BaseAdapter adapter;
    float density;
    private View targetView;
    /**
     * Set by show() and cleared by cancelLongPress(); while false, onTouchMove ignores every move.
     */
    private boolean active=false;
    /**
     * Adapter index of the highlighted item; reset to 0 by each show().
     */
    private int selectedIndex=0;
    PixelPoint downPos;
    boolean autoShow=true;

    
    
    /**
     * Long-press timer whose duration and interval are both the system long-press timeout; onTick
     * is empty, so only onFinish matters.
     */
    private CountDownTimer longPressTimer=new CountDownTimer(ViewConfiguration.getLongPressTimeout(),ViewConfiguration.getLongPressTimeout()) {
        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            // With autoShow false the timer still runs out, but the popup stays hidden.
            if(autoShow) {
                show();
            }
        }
    };
    float screenHeight;
    float screenWidth;
    private Context context;
    private PopupWindow popup;
    private View contentView;
    LayoutInflater inflater;
    HListView listView;
    private int popupHeight;
    ToolboardSkin settings;


    /**
     * Builds and configures the PopupWindow once; later presses only move and reshow it through
     * show().
     */
    VoiceBalloonPopup(Context context, SkinComponents skinManager,View parentView, BaseAdapter adapter) {
        this.context = context;
        this.skinManager=skinManager;
        this.parentView=parentView;
        this.adapter = adapter;
        skinManager.getComponentRegistry();
        settings = SkinManager.getInstance().getToolboardConfig();
        density=ScreenScaler.getMinScale();


        //初始化弹出框
        int rotation = skinManager.getContext().getResources().getConfiguration().orientation;
        boolean isPortrait = rotation == Configuration.ORIENTATION_PORTRAIT;
        boolean isLargeMode=FloatingKeyboardController.isFloatingEnabled();
        PointF screenScale = ScreenScaler.getScreenScale();

        // In landscape on a docked keyboard, the x and y scale factors are swapped.
        if(isPortrait||isLargeMode) {
            screenWidth = screenScale.x;
            screenHeight = screenScale.y;
        } else {
            screenWidth = screenScale.y;
            screenHeight = screenScale.x;
        }
            // Non-focusable, with no input method and clipping off, so the popup does not take
            // focus from the keyboard and may extend past the parent window.
            popup=new PopupWindow(this.context);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(false);
        popup.setFocusable(false);
        popup.setClippingEnabled(false);
        popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        inflater = LayoutInflater.from(this.context);
        contentView = inflater.inflate(R.layout.voice_balloon_layout, null);
        listView=contentView.findViewById(R.id.list);
        QQShadowRelativeLayout view1 = (QQShadowRelativeLayout)contentView.findViewById(R.id.shadow_bg);

        // Corner radius of 10 units at the minimum scale; for example, density 2.0 gives 20 px,
        // with a 1 px border.
        int radius=(int) (10*density);
        GradientDrawable gradientDrawable = DrawableFactory.createRoundedRectWithStroke(settings.getBalloonBackgroundColor(), radius, settings.getBalloonBorderColor(), 1);
        DeprecatedViewHelper.setBackground(listView, gradientDrawable);
        int idx=4;
        view1.setShadow(0x4D3C4048,(int)(8*density),0,(int)(idx*density));
        listView.setAdapter(adapter);

        // Example: screenHeight 1.5 gives 207 px and screenWidth 2.0 gives 968 px. show() also
        // uses popupHeight to lift the popup above the anchor.
        popupHeight = (int) (138 * screenHeight);
        popup.setHeight(popupHeight);
        int popupWidth = (int) (484 * screenWidth);
        popup.setWidth(popupWidth);
        popup.setContentView(contentView);
    }
    public void setAutoShow(boolean autoShow) {
        this.autoShow = autoShow;
    }
    
    private SelectionListener listener;
    PixelPoint anchorPos;
    View anchorView;
    public void setSelectionListener(SelectionListener listener) {
        this.listener = listener;
    }
    private void show() {
        active=true;
        targetView=anchorView;
        int[] parentAnchorLoc = new int[2];
        int[] anchorLoc = new int[2];
        // Selection restarts at the first item, and the listener hears this as a non-final change
        // before the popup appears.
        selectedIndex=0;
        if(listener!=null)
            listener.onSelectionChanged(selectedIndex,false);
        parentView.getLocationInWindow(parentAnchorLoc);
        targetView.getLocationInWindow(anchorLoc);
        // Adds the parent's and anchor's window coordinates, then subtracts popupHeight so the
        // balloon's bottom meets the anchor's top; e.g. parent (0,900), anchor (120,30) and height
        // 207 give (120,723).
        anchorPos = new PixelPoint(parentAnchorLoc[0]+anchorLoc[0], parentAnchorLoc[1]+anchorLoc[1]-popupHeight);
        if(showCallback!=null){
            showCallback.run();
        }
        popup.showAtLocation(parentView, android.view.Gravity.TOP | android.view.Gravity.LEFT,(int) (anchorPos.x), (int) (anchorPos.y));

    }
    Runnable showCallback;
    public void setShowCallback(Runnable r){
        this.showCallback=r;
    }


    public boolean isShowing() {
        return popup.isShowing();
    }
    /**
     * Only hides the window; the long-press timer and the active flag are left as they are.
     */
    public void dismiss(){
            WindowUtil.dismissPopupSafely(popup);
    }
    /**
     * A popup still visible from an earlier press is hidden before the timer restarts.
     */
    public void startPress(PixelPoint pos,View anchorView){
        this.downPos=pos;
        this.anchorView=anchorView;
        if (popup.isShowing()) {
            popup.dismiss();
        }
        longPressTimer.start();
    }
    public void onTouchMove(PixelPoint pos){
        if(!active) return;
        if(contentView==null||contentView.getWidth()==0) return;
        if(!popup.isShowing()){
            return;
        }
        int offsetX= (int) (pos.x-downPos.x);
        float w = listView.getWidth();
        int count = adapter.getCount();
        // Stops a divide by zero before layout or when the adapter is empty.
        if(w==0f||count==0) return;
        float itemW = w/count;
        // Example: width 400 with 4 items gives itemW 100, so an offset of 250 selects index 2.
        // Offsets at or left of the down point, or at or past the width, keep the selection.
        if(offsetX>0&&offsetX<w){
            int i= (int) (offsetX/itemW);
            if(selectedIndex!=i){
                selectedIndex=i;
                if(listener!=null)
                    listener.onSelectionChanged(selectedIndex,false);
            }
        }
    }

    /**
     * Cancelling first means a release before the timeout keeps the popup from ever showing; the
     * popup itself is not dismissed here.
     */
    public void onTouchUp() {
        cancelLongPress();
        // A final selection is reported only if the popup was shown.
        if(popup.isShowing()) {
            if(listener!=null)
                listener.onSelectionChanged(selectedIndex, true);
        }
    }
    
    
    private void cancelLongPress(){
        active= false;
        longPressTimer.cancel();
    }



    /**
     * isFinal separates the updates sent while sliding from the choice made on release.
     */
    interface SelectionListener{
        /**
         *
         * @param index
         * @param isFinal true when the touch has been released
         */
        void onSelectionChanged(int index,boolean isFinal);
    }
}
