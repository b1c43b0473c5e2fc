/*
 * Shows a bitmap in a popup directly above the candidate view while the active skin has store type
 * 4, and regenerates the candidate-bar images that bitmap comes from. reset turns the mode on or
 * off for each skin. updateCandidateBg renders four PNGs into the skin directory, and
 * AbnormityView loads the matching abnormity PNG back from there. openOrUpdateWin draws only once
 * the candidate view is attached to a window and, on a soft keyboard, the input view is shown;
 * until then it polls every 100 ms. One-hand mode uses a separate view returned by
 * getAbnormityView instead of the popup, and hideWin is the only place the popup is dismissed.
 */
package com.tencent.qqpinyin.skin.transform;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import com.tencent.qqpinyin.client.OneHandManager;
import com.tencent.qqpinyin.settings.ConfigSetting;
import com.tencent.qqpinyin.settings.IMSkin;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skin.interfaces.IQSParam;
import com.tencent.qqpinyin.skin.platform.QSInputMgr;

import java.io.File;

public class AbnormityManager {
    @SuppressWarnings("unused")
    private static final String TAG = "AbnormityManager";
    Context mContext;
    IQSParam mParams;

    /**
     * Set by reset when the skin's store type is 4 and cleared by reset for any other skin;
     * openOrUpdateWin, screenChange, switchHardKeyboard and the polling timer all do nothing while
     * it is false.
     */
    private boolean isAbnormity = false;
    /**
     * Pixel height of the abnormity image. updateCandidateBg sets it from the generated portrait
     * image, and initOneHandAbnormity then overwrites it with the loaded view's height, or with 0
     * when the skin is not abnormity.
     */
    private int abnormityHeight = 0;
    /**
     * Content view of mWin; both are created together in updateNormalWin and nulled together in
     * hideWin.
     */
    private AbnormityView mView;
    /**
     * View used in one-hand mode; it is never placed in mWin and is handed out through
     * getAbnormityView.
     */
    private AbnormityView mOneHandAbnormityView = null;
    private PopupWindow mWin;
    /**
     * The polling round started most recently by showWindowWithTimer.
     */
    CountDownTimer mTimer;

    public AbnormityManager(Context context, IQSParam params) {
        mContext = context;
        mParams = params;
    }

    private void setIsAbormity(){
        isAbnormity = true;
    }

    public int getAbnormityHeight(){
        return abnormityHeight;
    }

    public View getAbnormityView() {
        return mOneHandAbnormityView;
    }

    /**
     * Acts only while the popup is showing. Dismissing it, recycling the view's bitmap and nulling
     * both makes the next updateNormalWin build a fresh popup instead of updating a dismissed one.
     */
    public void hideWin() {
        if (mWin != null && mWin.isShowing()) {
            mWin.dismiss();
            mWin = null;
            mView.release();
            mView = null;
        }
    }

    /**
     * Regenerates the skin images first, so the new view loads the freshly written abnormity PNG.
     * The old view's bitmap is recycled before the replacement is built, and abnormityHeight ends
     * as the loaded bitmap's height, which is 0 if loading failed.
     */
    public void initOneHandAbnormity() {
        if (isAbnormity()) {
            updateCandidateBg();
            if (mOneHandAbnormityView != null) {
                mOneHandAbnormityView.release();
            }
            mOneHandAbnormityView = new AbnormityView(mContext, mParams);
            mOneHandAbnormityView.update(true);
            abnormityHeight = (int) mOneHandAbnormityView.getViewHeight();
        } else {
            abnormityHeight = 0;
        }
    }

    public boolean isAbnormity(){
        return isAbnormity;
    }

    /**
     * Returns at once in one-hand mode, where the popup is not used.
     */
    public void openOrUpdateWin() {
        if (!isAbnormity() || OneHandManager.getIsOpen()) {
            return;
        }
        // The popup is positioned from the candidate view's location in its window, so that view
        // must be shown and have a window token; otherwise the timer path waits for it.
        boolean iswaitShow = false;
        if (mParams.getViewManager().getCandidateView().isShown()
                && mParams.getViewManager().getCandidateView().getWindowToken() != null) {
            iswaitShow = false;
        } else {
            iswaitShow = true;
        }

        // With a soft keyboard the input view must also be visible; with a hardware keyboard only
        // the candidate view is checked.
        if (mContext.getResources().getConfiguration().hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {
            if (iswaitShow == false && mParams.getPlatform().isInputViewShown()) {
                iswaitShow = false;
            } else {
                iswaitShow = true;
            }
        }

        if (iswaitShow) {
            showWindowWithTimer();
        } else {
            updateWin();
        }
    }

    /**
     * Any previous one-hand view's bitmap is recycled on every skin change, whether or not the new
     * skin is abnormity.
     */
    public void reset(IMSkin skin) {
        if (mOneHandAbnormityView != null) {
            mOneHandAbnormityView.release();
            mOneHandAbnormityView = null;
        }
        // A null skin or any store type other than 4 turns the mode off and takes the popup down.
        if (skin != null && skin.mStoreType == 4) {
            setIsAbormity();
        } else {
            isAbnormity = false;
            hideWin();
        }
    }

    public void screenChange() {
        if (isAbnormity() && mContext.getResources().getConfiguration().hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {
            hideWin();
        }
    }

    /**
     * Dismisses the popup once a hardware keyboard is present, the opposite keyboard state from
     * screenChange.
     */
    public void switchHardKeyboard() {
        if (isAbnormity() && mContext.getResources().getConfiguration().hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
            hideWin();
        }
    }

    /**
     * Re-evaluates the popup only when SkinManager reports landscape; in portrait the call does
     * nothing.
     */
    public void switchkb() {
        if (!SkinManager.isPortrait(mContext)) {// 横屏有可能
            openOrUpdateWin();
        }
    }

    /**
     * Each round is a single 100 ms countdown whose onFinish either shows the popup or starts
     * another round. It therefore retries every 100 ms until the views are ready or the mode is
     * turned off; onTick does nothing.
     */
    final void showWindowWithTimer() {
        mTimer = new CountDownTimer(100, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

            }
            public void onFinish() {
                if (!isAbnormity()) {
                    return;
                }
                // Same readiness rule as openOrUpdateWin, plus a null check on the candidate view.
                boolean isOK = false;
                if (mParams.getViewManager().getCandidateView() != null && mParams.getViewManager().getCandidateView().isShown()
                        && mParams.getViewManager().getCandidateView().getWindowToken() != null) {
                    isOK = true;
                } else {
                    isOK = false;
                }
                if (mContext.getResources().getConfiguration().hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {
                    if (isOK == true) {
                        if (mParams.getPlatform().isInputViewShown()) {
                            isOK = true;
                        } else {
                            isOK = false;// 定时器结束,有可能隐藏
                        }
                    }
                }

                if (isOK) {
                    updateWin();
                } else {
                    // The finished timer is dropped before the next round is created, so mTimer
                    // always refers to the active round.
                    if (mTimer != null) {
                        mTimer.cancel();
                        mTimer = null;
                    }
                    showWindowWithTimer();
                }
            }
        };
        mTimer.start();
    }

    /**
     * If one-hand mode was enabled after the popup went up, the popup is removed here rather than
     * repositioned.
     */
    final void updateWin() {
        if (OneHandManager.getIsOpen()) {
            hideWin();
        } else {
            updateNormalWin();
        }
    }

    private void updateNormalWin() {
        if (mWin != null && mWin.isShowing()) {
            // update(true) forces a reload from disk, so a regenerated PNG takes effect; if the
            // load fails, the popup is hidden.
            if(mView.update(true) == false) {
                hideWin();
            } else {
                int[] winpos = new int[2];
                mParams.getViewManager().getCandidateView().getLocationInWindow(winpos);
                // Keeps the popup's bottom edge on the candidate view's top edge: with the
                // candidate view at y 800 and a 40-pixel image, the popup moves to y 760.
                mWin.update(winpos[0], (winpos[1] - (int)mView.getViewHeight()), 
                        mView.getWidth(), (int)mView.getViewHeight());
            }
        } else {
            mView = new AbnormityView(mContext, mParams);
            // update(false) loads the new view's bitmap; false means no abnormity PNG could be
            // decoded, so the view is released and no popup is created.
            if (mView.update(false) == false) {
                mView.release();
                mView = null;
            } else {
                mWin = new PopupWindow(mView);
                // The popup receives no touch events and only displays the image.
                mWin.setTouchable(false);
                mWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                    }
                });

                int[] winpos = new int[2];
                mParams.getViewManager().getCandidateView().getLocationInWindow(winpos);
                mWin.showAtLocation(mParams.getViewManager().getCandidateView(), Gravity.LEFT | Gravity.TOP,
                        winpos[0], (winpos[1] - (int)mView.getViewHeight()));
                if (mParams.getViewManager().isFullHWWinShow()) {
                    mParams.getViewManager().hideFullHWWin();
                    mParams.getViewManager().fullHWWinInit();
                }
            }
        }
    }

    /**
     * Builds the candidate-bar background and abnormity images for both orientations from the
     * skin's candidateview image. It writes them as PNGs into the directory named by string
     * resource 2131165524, the same directory AbnormityView reads from. Nothing is written if the
     * source image cannot be decoded.
     */
    public void updateCandidateBg() {

        String inipath = mContext.getString(2131165524);

        IniFileParserMgr inimgr = new IniFileParserMgr();
        inimgr.setEnableSkinFolder(mContext.getString(2131165524));
        // The parsed item supplies the source image's file name and its inset rectangle.
        SkinIniItem item = inimgr.parser("candidateview", null, "normal", "text_color");

        String imagename = item.imageIniValue.imageFileValue;

        Bitmap mBitmap = BitmapFactory
                .decodeFile(mContext.getString(2131165524) + File.separator + imagename);
        if (mBitmap == null) {
            return;
        }
        Rect ttr = item.imageIniValue.imageRectValue;
        // The item's rect is read as insets from each edge. A 100x50 bitmap with insets 10,5,10,5
        // gives the area (10,5)-(90,45), used as both the scale and the content area.
        Rect scaleRect = new Rect(ttr.left, ttr.top, mBitmap.getWidth() - ttr.right, mBitmap.getHeight() - ttr.bottom);
        Rect contextRect = scaleRect;

        SogouSkinResource sres = new SogouSkinResource();
        sres.setBitmap(mBitmap);
        sres.setScaleRect(scaleRect);
        sres.setContextRect(contextRect);

        int widthPortraitCandidateBg, heightPortraitCandidateBg;

        int widthLandScapeCandidateBg, heightLandScapeCandidateBg;

        // Landscape width is the full real screen width; portrait width is that width times the
        // one-hand or adjusted width factor.
        widthLandScapeCandidateBg = mParams.getPlatform().getRealScreenWidth();
        heightLandScapeCandidateBg = mParams.getPlatform().getRealScreenHeight();

        // Nine skin-size factors indexed by setting - 1, so the skin-size setting must be 1 to 9;
        // setting 5 selects the unscaled 1.0.
        float resize[] = { (float) 1.2, (float) 1.15, (float) 1.1, (float) 1.05, (float) 1.0, (float) 0.95,
                (float) 0.9, (float) 0.85, (float) 0.8 };
        int setting = ConfigSetting.getInstance().getSkinSize();
        // Bar heights are 96 scaled by this ratio and a size factor: with rate 1.0 and setting 1,
        // the bar is (int)(96 * 1.2) = 115 pixels.
        float rate = QSInputMgr.mPortKeyboardStandHeight / QSInputMgr.mPortKeyboardSkinHeight;

        if (OneHandManager.getIsOpen()) {
            widthPortraitCandidateBg = (int) (widthLandScapeCandidateBg * ConfigSetting
                    .getInstance().getOneHandWidthResize());
            heightPortraitCandidateBg = (int) (96 * rate * ConfigSetting.getInstance().getOneHandHeightResize());
        } else {
            widthPortraitCandidateBg = (int) (widthLandScapeCandidateBg * ConfigSetting
                    .getInstance().getAdjustWidthResize());
            heightPortraitCandidateBg = (int) (96 * rate * resize[setting - 1]);
        }
        // This replaces the real screen height read above and always uses the skin-size factor,
        // even in one-hand mode.
        heightLandScapeCandidateBg = (int) (96 * rate * resize[setting - 1]);

        Bitmap bmpBKPortrait = sres.createCandidateBackground(widthPortraitCandidateBg, heightPortraitCandidateBg);
        if (null != bmpBKPortrait) {
            Bitmap whiteBmp = sres.getWhiteBgBitmap(bmpBKPortrait);
            if (null != whiteBmp) {
                sres.saveBitmapToFile(whiteBmp, inipath + File.separator + "toolbar_portrait_bg.png", true);
                whiteBmp.recycle();
            }
            bmpBKPortrait.recycle();
        }

        // Abnormity PNGs are produced only for abnormity skins; AbnormityView.update returns false
        // when it cannot read such a file.
        if (isAbnormity()) {
            Bitmap portAbnormitySrc = sres.createCandidateSrcBackground(widthPortraitCandidateBg,
                    heightPortraitCandidateBg);
            if (null != portAbnormitySrc) {
                Bitmap dest = sres.getAbnormityBitmap(portAbnormitySrc, widthPortraitCandidateBg,
                        heightPortraitCandidateBg);
                if (dest != null) {
                    // abnormityHeight is taken from the portrait image only.
                    abnormityHeight = dest.getHeight();
                    sres.saveBitmapToFile(dest, inipath + File.separator + "toolbar_portrait_abnormity.png", true);
                }
                portAbnormitySrc.recycle();
            }
        }

        Bitmap bmpBKLandScape = sres
                .createCandidateBackground(widthLandScapeCandidateBg, heightLandScapeCandidateBg);
        if (null != bmpBKLandScape) {
            Bitmap whiteBmp = sres.getWhiteBgBitmap(bmpBKLandScape);
            if (null != whiteBmp) {
                sres.saveBitmapToFile(whiteBmp, inipath + File.separator + "toolbar_landscape_bg.png", true);
                whiteBmp.recycle();
            }
            bmpBKLandScape.recycle();
        }

        if (isAbnormity()) {
            Bitmap landAbnormitySrc = sres.createCandidateSrcBackground(widthLandScapeCandidateBg,
                    heightLandScapeCandidateBg);
            if (null != landAbnormitySrc) {
                Bitmap dest = sres.getAbnormityBitmap(landAbnormitySrc, widthLandScapeCandidateBg,
                        heightLandScapeCandidateBg);
                if (dest != null) {
                    sres.saveBitmapToFile(dest, inipath + File.separator + "toolbar_landscape_abnormity.png", true);
                    dest.recycle();
                }
                landAbnormitySrc.recycle();
            }
        }
    }
}
