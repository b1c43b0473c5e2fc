package com.tencent.qqpinyin.settings;

/**
 *
 * @Classname SettingsContext
 *
 * @Function: 配置模块上下文类
 */
public class SettingsContext {

	/**
	 * Plain public holder with no logic. Fields default to zero, false or empty until assigned.
	 * Nothing here checks ranges or saves them.
	 */
	public boolean mHWOpen = false;					// 手写状态
	public String mSymbolString = "";				// 自定义后的标点符号
	public boolean mSmoothFont = false;				// 平滑字体
	public int mFontStyle = 0;						// 字体类型
	
	public boolean mChineseImage = false;			// 中文图像
	public short mSkinTotal = 0;						// 皮肤类型总数
	public boolean mAutoAddSpace = false;			// 自动加空格
	public int mSkinStyle = 0;						// 皮肤风格
	public boolean mDebugHelpOn = false;			// 调试帮助开关
	public int mStrokeColor = 0;					// 笔画颜色
	public boolean mStrokeHint = false;				// 笔画提示
	public int mRecoRange = 0;						// 识别范围
	
	public boolean mQwertyOpen = false;				// 全键盘状态
	public boolean mValidPyToEn = false;			// 无效拼音转英文
	public boolean mDigitalOpen = false;			// 数字键盘开关
	public boolean mSoundHint = false;				// 按键声音
	public boolean mVibrateHint = false;			// 按键震动
	public boolean mBallonHint = false;				// 气泡显示状态
	public boolean mTradCnInput = false;			// 繁体输入状态 
	public boolean mSymbolLockOn = false;			// 符号锁定
	public int mFontSize = 0;						// 字体大小
	public int mStrokeWidth = 0;					// 笔画宽度
	public long mFuzzy = 0;							// 模糊音
	public int mWaitingTime = 0;					// 等待时间
	public int mRecoSpeed = 0;                      // 识别速度
	
}
