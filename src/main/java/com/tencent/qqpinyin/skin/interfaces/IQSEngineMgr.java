/*
 * Declares engine lookup by keyboard and input method, plus the current engine, and fixes ten
 * engine ids.
 */
package com.tencent.qqpinyin.skin.interfaces;

/**
 * 引擎管理器
 *
 */
public interface IQSEngineMgr {
    /**
     * Ids come in pairs per prefix, even for DIGIT and odd for QWERTY; for example QS_EN_ID_QWERTY
     * is 2 times 2 plus 1, which is 5.
     */
    public static final int QS_PY_ID_DIGIT = 0;
    public static final int QS_PY_ID_QWERTY = 1;
    public static final int QS_FS_ID_DIGIT = 2;
    public static final int QS_FS_ID_QWERTY = 3;
    public static final int QS_EN_ID_DIGIT = 4;
    public static final int QS_EN_ID_QWERTY = 5;
    public static final int QS_WB_ID_DIGIT = 6;
    public static final int QS_WB_ID_QWERTY = 7;
    public static final int QS_HW_ID_DIGIT = 8;
    public static final int QS_HW_ID_QWERTY = 9;
    /**
     * One past the highest id, 9, so it equals the number of ids.
     */
    public static final int QS_ENGINE_TOTAL = 10;

	public abstract IQSEngine getEngine(int eKeyboard, int eInputMethod);

	public IQSEngine getCurrentEngine();
}
