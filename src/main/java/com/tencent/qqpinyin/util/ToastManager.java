/*
 * Shows toasts through one shared Toast, cancelling the previous one first so only the latest is
 * visible. show places the toast relative to the keyboard in portrait, using the IQSParam kept
 * from the first getInstance call. showCenter centers the toast vertically, and showNormalBottom
 * keeps the default position.
 */
package com.tencent.qqpinyin.util;

import android.content.Context;
import android.content.res.Configuration;
import android.view.Gravity;
import android.widget.Toast;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.client.OneHandManager;
import com.tencent.qqpinyin.settings.ConfigSetting;
import com.tencent.qqpinyin.skin.interfaces.IQSParam;
import com.tencent.qqpinyin.skin.qstypedef.QSPoint;

public class ToastManager {
    private static ToastManager mInstance = null;

    protected Context mContext;

    private static Toast mToast;

    private IQSParam mQSParam;

    private ToastManager(IQSParam param) {
        mContext = QQPYInputMethodApplication.getApplictionContext();
        mQSParam = param;
    }

    /**
     * Only the first call's param is stored; later calls return that instance and ignore their own
     * argument.
     */
    public static ToastManager getInstance(IQSParam param) {
        if (mInstance == null)
            mInstance = new ToastManager(param);
        return mInstance;
    }

    /**
     * Null, empty and whitespace-only strings all count as empty.
     */
    private static boolean isEmpty(String str) {
        return null == str || str.trim().length() == 0;
    }

    public void cancel() {
        if (mToast != null) {
            mToast.cancel();
        }
    }

    public void show(CharSequence text, int duration) {

        if (mToast != null) mToast.cancel();
        mToast = Toast.makeText(mContext, text, Toast.LENGTH_SHORT);

        //location
        int height = mQSParam == null ? 0 : mQSParam.getPlatform().getRealScreenHeight();
        int width = mQSParam == null ? 0 : mQSParam.getPlatform().getRealScreenWidth();

        // 只处理竖屏的情况
        boolean portraitOrientation = mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // In landscape, or with no param, the toast keeps its default position.
        if (portraitOrientation && mQSParam != null) {
            if (OneHandManager.isOpen) {
                if (mQSParam != null) {
                    QSPoint point = mQSParam.getOneHandManager().getKBLocation();
                    float y = (-(int) (mQSParam.getViewManager().getCandidateCtrl().getCandHeight() * 1));
                    // One-hand mode anchors from the top. x is the keyboard's x minus half of
                    // width times (1 - resize), and y is the keyboard's y plus its view height
                    // minus the candidate height.
                    float dx = -(width * (1 - ConfigSetting.getInstance().getOneHandWidthResize()) / 2);
                    float dy = y + point.y + mQSParam.getViewManager().getKeyboardView().getHeight();
                    mToast.setGravity(Gravity.TOP | Gravity.CENTER, (int) dx + point.x, (int) dy);
                }
            } else {
                // With width 1080 and resize 0.8, dx is -108 before the configured left offset is
                // added. dy lifts the toast 1.5 candidate heights off the bottom, or 1.2 when the
                // keyboard's method id is 34.
                float dx = -((float) width * (1 - ConfigSetting.getInstance().getAdjustWidthResize()) / (float) 2);
                float dy = (float) (int) mQSParam.getViewManager().getCandidateCtrl().getCandHeight() * 1.5f;
                if (mQSParam.getKeyboardMgr().getCurrentKeyboard().getMethodId() == (byte) 34) {
                    dy = (float) (int) mQSParam.getViewManager().getCandidateCtrl().getCandHeight() * 1.2f;
                }
                mToast.setGravity(Gravity.BOTTOM | Gravity.CENTER, (int) dx + ConfigSetting.getInstance().getAdjustLocationLeft(), (int) dy);
            }
        }

        mToast.show();
    }

    public void showCenter(CharSequence text, int duration) {
        if (mToast != null) mToast.cancel();
        mToast = Toast.makeText(mContext, text, 100);
        mToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        mToast.show();
    }

    /**
     * Blank text shows nothing; duration is handed to Toast as given.
     */
    public void showNormalBottom(String text, int duration) {
        if (isEmpty(text)) {
            return;
        }
        if (mToast != null) mToast.cancel();
        mToast = Toast.makeText(mContext, text, duration);
        mToast.show();
    }
}
