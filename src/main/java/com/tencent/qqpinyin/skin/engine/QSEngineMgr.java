/*
 * Owns a single QSEngine, selects its active input method and input scheme on request, and pushes
 * user settings into the engine's option block. getEngine activates a method, rewrites mIMScheme
 * through a getOption/setOption round trip, and keeps the engine as current only when activation
 * returns 0; otherwise it resets the engine and returns null. updateSetting maps each
 * ConfigSetting value onto bits of mFlag and mFlagEx or onto whole fields, then writes the result
 * back through setOption, which applies its own forced bits last. restartEngine terminates and
 * reinitialises the same engine object.
 */
package com.tencent.qqpinyin.skin.engine;

import android.content.Context;

import com.tencent.qqpinyin.server.IMOption;
import com.tencent.qqpinyin.settings.ConfigSetting;
import com.tencent.qqpinyin.skin.interfaces.IQSEngine;
import com.tencent.qqpinyin.skin.interfaces.IQSEngineMgr;
import com.tencent.qqpinyin.skin.interfaces.IQSNotify;

public class QSEngineMgr implements IQSEngineMgr {

    private Context mContext;
    private IQSNotify mNotify;
    /**
     * Static, so each new manager replaces the engine seen by all instances; each constructor also
     * builds a new QSEngine, which throws if native init fails.
     */
    private static IQSEngine mEngine = null;
    private IQSEngine mCurEngine = null;

    public QSEngineMgr(IQSNotify notify, Context context) {
        mContext = context;
        mNotify = notify;
        mEngine = new QSEngine();
        mCurEngine = mEngine;
    }

    private int getSchemeByTypeId(int typeId) {
        // Only the low 16 bits of typeId choose the scheme: for example, 0x10004 masks to 4 and
        // gives 196611. Any value not listed keeps this default.
        int value = 1572871;
        switch (typeId & 0xffff) {
            case 2:
                value = 2621448;
                break;
            case 4:
                value = 196611;
                break;
            case 8:
                value = 327685;
                break;
            case 16:
                value = 2621449;
                break;
            default:
                break;
        }
        return value;
    }

    @Override
    public IQSEngine getCurrentEngine() {
        return mCurEngine;
    }

    @Override
    public IQSEngine getEngine(int engineId, int typeId) {
        int ret;
        // For typeId 8 the scheme is always 327686 whichever engineId is given; getSchemeByTypeId
        // is not consulted on this path.
        if (typeId == 8) {
            if (engineId == 5) {
                ret = mEngine.setActiveInputMethod(5);
                IMOption imop = mEngine.getOption();
                imop.mIMScheme = 327686L;
                mEngine.setOption(imop);
            } else {
                mEngine.getActiveInputMethod();
                ret = mEngine.setActiveInputMethod(engineId);
                IMOption imop = mEngine.getOption();
                imop.mIMScheme = 327686L;
                mEngine.setOption(imop);
            }
        } else {
            // The scheme is written even when activation fails; only ret decides whether the
            // engine is kept.
            ret = mEngine.setActiveInputMethod(engineId);
            IMOption imop = mEngine.getOption();
            imop.mIMScheme = getSchemeByTypeId(typeId);
            mEngine.setOption(imop);
        }
        // A non-zero result resets the shared context and leaves no current engine, so
        // getCurrentEngine returns null until a later call succeeds.
        if (ret == 0) {
            mCurEngine = mEngine;
        } else {
            mEngine.reset();
            mCurEngine = null;
        }
        return mCurEngine;
    }

    public void restartEngine(int type) {
        if (mEngine != null) {
            mEngine.terminate();
            // init already terminates the proxy on failure, and terminate then runs once more
            // here.
            if (!mEngine.init()) {
                mEngine.terminate();
            }
        }
    }

    public void updateSetting() {
        IMOption Option = new IMOption();
        Option = mEngine.getOption();
        if (Option != null) {
            ConfigSetting setting = ConfigSetting.getInstance();
            if (setting.getChineseAssn()) {
                Option.mFlag |= 1L;
            } else {
                Option.mFlag &= ~1L;
            }
            int val = setting.getTradSimpConf();
            // A value of 1 sets 0x20000000 and clears 0x800, 2 does the reverse, and 3 sets both;
            // any other value leaves both bits as they were.
            if (val == 1) {
                Option.mFlag |= 0x20000000L;
                Option.mFlag &= ~0x800L;
            } else if (val == 2) {
                Option.mFlag &= ~0x20000000L;
                Option.mFlag |= 0x800L;
            } else if (val == 3) {
                Option.mFlag |= 0x20000000L;
                Option.mFlag |= 0x800L;
            }
            Option.mFlag |= (1 << 16);
            if (setting.getPinyinMixInput()) {
                Option.mFlag |= 0x40000000L;
            } else {
                Option.mFlag &= ~0x40000000L;
            }
            Option.mFuzzy = setting.getFuzzy();
            if (setting.getWubiAdjustFreqOn()) {
                Option.mFlagEx |= 1L;
            } else {
                Option.mFlagEx &= ~1L;
            }
            if (setting.getPinyinCorrection()) {
                Option.mFlagEx |= 0x20L;
            } else {
                Option.mFlagEx &= ~0x20L;
            }
            if (setting.getWubiPinyinMixedInput()) {
                Option.mFlag |= 0x80000L;
            } else {
                Option.mFlag &= ~0x80000L;
            }
            if (setting.getWubiFourCodeOnScreen()) {
                Option.mFlag |= 0x20000L;
            } else {
                Option.mFlag &= ~0x20000L;
            }
            if (setting.getWubiFiveCodeOnScreen()) {
                Option.mFlag |= 0x40000L;
            } else {
                Option.mFlag &= ~0x40000L;
            }
            if (setting.getWubiEnableExtendOn()) {
                Option.mFlag |= 0x4000000L;
            } else {
                Option.mFlag &= ~0x4000000L;
            }
            if (setting.getSpecCand()) {
                Option.mFlag |= 0x800000L;
            } else {
                Option.mFlag &= ~0x800000L;
            }
            Option.mRecoRange = setting.getRecoRange();
            // Narrowing to short keeps only the low 16 bits of the speed value.
            Option.mRecoSpeed = (short)setting.getRecoSpeed();
            Option.mFlag |= 0x200000L;
            Option.mFlag |= 4L;
            // Keeps only the low 31 bits, clearing bit 31 and above; setOption then ORs bits 31 to
            // 63 back in, so those bits end up set anyway.
            Option.mFlag &= 0x7fffffffL;
            // Maps the setting index to the engine's type, so mp 3 gives 5; 0, negative values and
            // values above 6 leave mSPInputType unchanged.
            int SPInputType[] = {
                0, 2, 3, 5, 6, 7, 8
            };
            int mp = setting.getShuangpinMethod();
            if (mp > 0 && mp < 7) {
                Option.mSPInputType = SPInputType[mp];
            }
            mEngine.setOption(Option);
        }
    }
}
