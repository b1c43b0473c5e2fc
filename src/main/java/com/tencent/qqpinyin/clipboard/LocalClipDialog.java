/*
 * Builds a small action view for a local clip with upload, stick and delete buttons and forwards
 * each press to a ClipDialogListener. A tap on any button, or on the root outside them, sets busy
 * before notifying, and later taps are ignored until the owner calls setBusy(false), so one action
 * is reported per reset. Button captions come from setButtonText, and the backgrounds are built in
 * code as one rounded strip, with a translucent layer drawn over the base for the pressed or
 * selected look.
 */
package com.tencent.qqpinyin.clipboard;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.night.NightModeFilter;
import com.tencent.qqpinyin.skinstore.helper.DeprecatedViewHelper;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;

public class LocalClipDialog {
    /**
     * Root view holding the actions for a clip.
     */
    private View rootView;

    /**
     * A clip listener to notify for clip actions.
     */
    private ClipDialogListener listener;
    /**
     * Upload button
     */
    private TextView uploadButton;
    /**
     * Stick button
     */
    private TextView stickButton;
    /**
     * Delete button
     */
    private TextView deleteButton;
    /**
     * Blocks further clicks until it is reset
     */
    private boolean busy = false;

    /**
     * At most one of these is called per busy reset; the dialog neither hides itself nor resets
     * busy after a call.
     */
    public interface ClipDialogListener {
        /**
         * Handle upload action
         */
        void onUpload();

        /**
         * Handle stick action
         */
        void onStick();

        /**
         * Handle delete action
         */
        void onDelete();

        /**
         * Dismiss current dialog
         */
        void onDismiss();
    }

    /**
     * Inflated with a null parent, so the layout's root parameters apply only once the owner adds
     * rootView to a container.
     */
    public LocalClipDialog(Context context) {
        rootView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.local_clip_halfscreen_dialog, null);
        setupListeners();
    }

    private void setupListeners() {
        uploadButton = (TextView) rootView.findViewById(R.id.local_clip_upload);
        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // busy is checked and set before calling out, so a second tap is dropped even when
                // no listener is set yet.
                if (busy) {
                    return;
                }
                busy = true;
                if (listener != null) {
                    listener.onUpload();
                }
            }
        });
        stickButton = (TextView) rootView.findViewById(R.id.local_clip_stick);
        stickButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (busy) {
                    return;
                }
                busy = true;
                if (listener != null) {
                    listener.onStick();
                }
            }
        });
        deleteButton = (TextView) rootView.findViewById(R.id.local_clip_delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (busy) {
                    return;
                }
                busy = true;
                if (listener != null) {
                    listener.onDelete();
                }
            }
        });
        // A tap on the root outside the buttons counts as a dismiss and also consumes the busy
        // flag.
        this.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (busy) {
                    return;
                }
                busy = true;
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });

        StateListDrawable stateListDrawableTop, stateListDrawableMiddle, stateListDrawableBottom;
        GradientDrawable gradientDrawableNormal, gradientDrawableSelected;

        // The strip behind the buttons is a rounded rect in the tinted blue; the radius is a raw
        // 6, not scaled by screen size.
        View actionsLayout = rootView.findViewById(R.id.inner_layout);
        int normalColor = NightModeFilter.tintColor(0xFF3399FF);
        int selectedColor = NightModeFilter.tintColor(0x19000000);
        float cornerRadius = 6;
        DeprecatedViewHelper.setBackground(actionsLayout, DrawableFactory.createRoundedRect(normalColor,cornerRadius));


        // -1 is 0xFFFFFFFF, opaque white, passed through the night-mode tint.
        uploadButton.setTextColor(NightModeFilter.tintColor(-1));
        stickButton.setTextColor(NightModeFilter.tintColor(-1));
        deleteButton.setTextColor(NightModeFilter.tintColor(-1));

        // Radii come in x,y pairs per corner; if passed on as GradientDrawable corner radii
        // (top-left, top-right, bottom-right, bottom-left), this array rounds only the left
        // corners. Normal and selected bases share one color, so the visible difference comes only
        // from the overlay.
        gradientDrawableNormal = DrawableFactory.createRoundedRectRadii(normalColor,
                new float[]{cornerRadius, cornerRadius, 0, 0, 0, 0, cornerRadius, cornerRadius});
        gradientDrawableSelected = DrawableFactory.createRoundedRectRadii(normalColor,
                new float[]{cornerRadius, cornerRadius, 0, 0, 0, 0, cornerRadius, cornerRadius});

        GradientDrawable gradientDrawableSelectedOver = DrawableFactory.createRoundedRectRadii(selectedColor,
                new float[]{cornerRadius, cornerRadius, 0, 0, 0, 0, cornerRadius, cornerRadius});

        // The selected look draws the translucent selectedColor shape over the base shape,
        // darkening it slightly.
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{
                gradientDrawableSelected, gradientDrawableSelectedOver});
        stateListDrawableTop = DrawableFactory.createPressedSelectedCheckedSelector(gradientDrawableNormal, layerDrawable);
        DeprecatedViewHelper.setBackground(uploadButton, stateListDrawableTop);

        // The middle button has square corners on every side.
        gradientDrawableNormal = DrawableFactory.createRoundedRect(normalColor,0);
        gradientDrawableSelected = DrawableFactory.createRoundedRect(normalColor,0);
        gradientDrawableSelectedOver = DrawableFactory.createRoundedRect(selectedColor,0);
        LayerDrawable stickBtnSelectedLayer =
                new LayerDrawable(new Drawable[]{gradientDrawableSelected, gradientDrawableSelectedOver});
        stateListDrawableMiddle = DrawableFactory.createPressedSelectedCheckedSelector(gradientDrawableNormal,
                stickBtnSelectedLayer);
        DeprecatedViewHelper.setBackground(stickButton, stateListDrawableMiddle);

        // Mirror of the first array: only the top-right and bottom-right corners are rounded.
        gradientDrawableNormal =
                DrawableFactory.createRoundedRectRadii(normalColor, new float[]{0, 0, cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0,
                        0});
        gradientDrawableSelected =
                DrawableFactory.createRoundedRectRadii(normalColor, new float[]{0, 0, cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0,
                        0});
        gradientDrawableSelectedOver =
                DrawableFactory.createRoundedRectRadii(selectedColor, new float[]{0, 0, cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0,
                        0});
        stickBtnSelectedLayer =
                new LayerDrawable(new Drawable[]
                        {gradientDrawableSelected,
                                gradientDrawableSelectedOver});
        stateListDrawableBottom = DrawableFactory.createPressedSelectedCheckedSelector(gradientDrawableNormal,
                stickBtnSelectedLayer);
        DeprecatedViewHelper.setBackground(deleteButton, stateListDrawableBottom);
    }

    public View getRootView() {
        return this.rootView;
    }

    /**
     * May be set or replaced at any time; taps made before a listener is set still mark busy.
     */
    public void setListener(ClipDialogListener _listener) {
        this.listener = _listener;
    }

    // 0: upload, 1: stick, 2: delete
    public void setButtonText(String text, int type) {
        // Values other than 0, 1 and 2 change nothing.
        switch (type) {
            case 0:
                if (uploadButton != null) {
                    uploadButton.setText(text);
                }
                break;
            case 1:
                if (stickButton != null) {
                    stickButton.setText(text);
                }
                break;
            case 2:
                if (deleteButton != null) {
                    deleteButton.setText(text);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Must be called with false after an action finishes or is cancelled; otherwise every button
     * and the root stay inert.
     */
    public void setBusy(boolean isBusy) {
        busy = isBusy;
    }
}
