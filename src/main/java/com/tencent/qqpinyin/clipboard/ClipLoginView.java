/*
 * Builds the half-screen cloud clipboard view that is shown when the user is not logged in. The
 * constructor inflates the layout, wires the login button and then colours it, in that order.
 * Colours and the placeholder image come from fixed, night-mode-tinted values when the default
 * skin is active, and from the toolboard skin config otherwise. Tapping the button hides the view,
 * closes the board, popups and keyboard, then opens the full-screen clipboard activity and asks it
 * to log in. Callers get the inflated view from getRootView to place it.
 */
package com.tencent.qqpinyin.clipboard;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.expression.ExpressionInputController;
import com.tencent.qqpinyin.night.NightModeFilter;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skinstore.helper.DensityUtils;
import com.tencent.qqpinyin.skinstore.helper.DeprecatedViewHelper;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.screenstyle.ScreenScaler;
import com.tencent.qqpinyin.toolboard.BoardSwitches;
import com.tencent.qqpinyin.toolboard.ToolboardManager;
import com.tencent.qqpinyin.toolboard.theme.ToolboardSkin;
import com.tencent.qqpinyin.util.BitmapHelper;
import com.tencent.qqpinyin.util.ColorBlendUtils;

/**
 * 半屏云剪贴板未登录界面
 * 
 */
public class ClipLoginView {

    private Context context;
    private View rootView;
    private Button loginButton;
    private SkinComponents skin;

    public ClipLoginView(Context context, SkinComponents skin) {
        this.context = context;
        this.skin = skin;
        LayoutInflater mInflater = LayoutInflater.from(context);
        // Inflated with a null parent, so the root's layout params take effect only once the
        // caller adds the view to a container.
        rootView = mInflater.inflate(R.layout.clip_halfscreen_login_dialog, null);
        // bindLoginButton must run before applyStyles, because applyStyles reads loginButton and
        // would throw a NullPointerException if the field were still unset.
        bindLoginButton();
        applyStyles();
    }
    private void applyStyles() {
        int buttonCornerRadiusDp = 3;
        // The corner radius is fixed at 3 dp and converted to pixels so that it looks the same on
        // every screen density.
        int buttonCornerRadiusPx = DensityUtils.dpToPx(context, buttonCornerRadiusDp);
        ImageView loginView = (ImageView) rootView.findViewById(R.id.half_screen_clip_login);
        TextView loginTextView = (TextView) rootView.findViewById(R.id.tv_clip_login_desc);
        int buttonTextColor, normalColor, disabledColor;
        // May be null. It is only read in the non-default-skin branch, which has its own fallback
        // colours.
        ToolboardSkin toolboardConfig = SkinManager.getInstance().getToolboardConfig();
        if(BoardSwitches.defaultSkinActive) {
            // With the default skin, every colour is a constant passed through
            // NightModeFilter.tintColor so it follows night mode. disabledColor ends up as the
            // button's text colour at the end of the method.
            normalColor =  NightModeFilter.tintColor(0xFF3399FF);
            disabledColor = NightModeFilter.tintColor(0xFFFFFFFF);
            buttonTextColor = NightModeFilter.tintColor(0x99969CA6);
            loginTextView.setTextColor(NightModeFilter.tintColor(0xFF969CA6));
        } else {
            if(toolboardConfig != null) {
                normalColor = toolboardConfig.getAccentColor();
                disabledColor = toolboardConfig.getButtonTextColor();
                buttonTextColor = toolboardConfig.getAccentColor();
            } else {
                // Fallback when no toolboard config exists: a white button background, white
                // button text and a grey description and image tint.
                normalColor = 0xffffffff;
                disabledColor = 0xffffffff;
                buttonTextColor = 0xff969ca6;
            }
            // With a custom skin, the description text uses the same colour that tints the image
            // below.
            loginTextView.setTextColor(buttonTextColor);
        }
        Drawable loginDrawable;
        // The image is sized from a 267 x 124 base, scaled by the screen's minimum scale factor.
        float scale = ScreenScaler.getMinScale();
        int width = 267;
        int height = 124;
        if(BoardSwitches.defaultSkinActive) {
            loginDrawable = BitmapHelper.decodeResourceDrawable(context,R.drawable.ic_cloud_clip_no_data,
                    scale, width, height);
            loginDrawable.setAlpha(153);// 60% 透明度
        } else {
            // With a custom skin, the image is tinted with buttonTextColor (the accent colour or
            // the grey fallback) instead of being faded with alpha.
            loginDrawable = BitmapHelper.createScaledResourceDrawable(context,
                    R.drawable.ic_cloud_clip_no_data, buttonTextColor, scale, width, height);
        }
        loginView.setImageDrawable(loginDrawable);
        // Both selector drawables are rounded rects with the same radius. The second uses
        // normalColor with its alpha multiplied by 0.5, so the button shows a faded version of its
        // colour in the states that the selector maps to it.
        StateListDrawable loginBtnDraw = DrawableFactory.createPressedSelectedCheckedSelector(
                DrawableFactory.createRoundedRect(normalColor, buttonCornerRadiusPx),
                DrawableFactory.createRoundedRect(ColorBlendUtils.multiplyAlpha(normalColor, 0.5f), buttonCornerRadiusPx));
        DeprecatedViewHelper.setBackground(loginButton, loginBtnDraw);
        loginButton.setTextColor(disabledColor);
    }

    /**
     * 登录
     */
    private void bindLoginButton() {
        loginButton = (Button) rootView.findViewById(R.id.half_screen_clip_loginbtn);
        loginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onLoginClicked();
            }
        });
    }

    private void onLoginClicked() {
        // The view is hidden, the board and popups dismissed and the keyboard hidden before
        // the full-screen activity starts.
        rootView.setVisibility(View.INVISIBLE);
        ToolboardManager.dismissBoard();
        skin.getAnimator().dismissPopup();
        skin.getInputController().hideInputView();
        Intent intent = new Intent();
        intent.setClass(context, FullScreenClipActivity.class);
        // These extras tell the activity that login is needed and request the "cloud" action.
        intent.putExtra(FullScreenClipActivity.NEED_LOGIN_KEY, true);
        intent.putExtra(FullScreenClipActivity.ACTION_KEY, "cloud");
        // NEW_TASK is required because the context may not be an Activity. CLEAR_TOP reuses an
        // existing instance of the activity and removes any activities above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
        ExpressionInputController.placeholder();
    }

    public View getRootView() {
        return rootView;
    }
}
