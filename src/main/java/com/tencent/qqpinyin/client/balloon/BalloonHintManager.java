/*
 * Connects keyboard touch events to a BalloonHint popup and builds that popup's look from the
 * current skin. updateBalloonStyle (called by init) stores the IQSParam that the other methods
 * use, then rebuilds the style from the skin's style, render and shadow pools. Before each press,
 * prepareData looks up balloon data for the pressed button's commit string and arms the manager.
 * down, move and up forward touches only while armed and enabled. up finishes the hint only when
 * the released control equals the pressed one; otherwise it records that the balloon is not up and
 * leaves the hint armed.
 */
package com.tencent.qqpinyin.client.balloon;

import com.tencent.qqpinyin.skin.ctrl.QSCtrl;
import android.content.Context;
import android.graphics.Point;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skin.common.QSStylePool$StyleSet;
import com.tencent.qqpinyin.skin.ctrl.QSButtonCtrl;
import com.tencent.qqpinyin.skin.ctrl.QSPanelCtrl;
import com.tencent.qqpinyin.skin.ctrl.QSPanelStyle;
import com.tencent.qqpinyin.skin.ctrl.QSSingleButtonCtrl;
import com.tencent.qqpinyin.skin.ctrl.QSSingleButtonStyle;
import com.tencent.qqpinyin.skin.interfaces.IQSAssemblyCtrlMgr;
import com.tencent.qqpinyin.skin.interfaces.IQSBalloonHintManager;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.IQSParam;
import com.tencent.qqpinyin.skin.interfaces.IQSRender;
import com.tencent.qqpinyin.skin.interfaces.IQSRenderPool;
import com.tencent.qqpinyin.skin.interfaces.IQSStyle;
import com.tencent.qqpinyin.skin.interfaces.IQSStylePool;
import com.tencent.qqpinyin.skin.platform.QSInputMgr;
import com.tencent.qqpinyin.skin.qstypedef.QSPoint;
import com.tencent.qqpinyin.skin.render.QSGradientBrush;
import com.tencent.qqpinyin.skin.render.QSPen;
import com.tencent.qqpinyin.skin.render.QSRoundRect;
import com.tencent.qqpinyin.skin.render.QSShadow;
import com.tencent.qqpinyin.skin.transform.IniFileParserMgr;
import com.tencent.qqpinyin.skin.transform.SkinIniItem;
import com.tencent.qqpinyin.util.ColorUtil;
import com.tencent.qqpinyin.crash.DebugLogger;

/**
 * Holds no style of its own: each rebuilt BalloonHintStyle is handed to mBalloonHint, and touch
 * state is kept here only to decide when to forward calls.
 */
public class BalloonHintManager implements IQSBalloonHintManager {
	
	private static final String TAG = "balloon";
	/**
	 * Assembly ids of the long-press and short-press balloon panels, looked up in
	 * updateBalloonHintStyle.
	 */
	public static final String BALLOONHINT_LP_ID = "all_all_lp_tips";
	public static final String BALLOONHINT_SP_ID = "all_all_sp_tips";
	
	/**
	 * Child button names searched inside those panels to find the balloon's foreground, text and
	 * focus styles.
	 */
	public static final String BALLOON_BTN_LP_ID = "balloon_lp";
	public static final String BALLOON_BTN_SP_ID = "balloon_sp";
	
	/**
	 * Obtained once in the constructor through BalloonHint.getInstance and used by every method
	 * without re-fetching.
	 */
	private BalloonHint mBalloonHint;
	private IQSParam mParam;
	private int keyboardMethodId;
	/**
	 * Low 8 bits of the keyboard state passed to prepareData; a state of 0x1234 gives 0x34.
	 */
	private int keyboardCategory;

	private DebugLogger mQLog;

	/**
	 * Armed flag: cleared at the start of prepareData and set only when balloon data, a commit
	 * string and a view were all found; cleared again by an up on the same control.
	 */
	private boolean isPrepareData = false;

	/**
	 * When false, touch calls reset or hide the hint instead of forwarding, and prepareData
	 * returns at once.
	 */
	private boolean isEnable = true;
	
	/**
	 * Control from the last down and the last armed up; up compares them to decide whether the
	 * press ended where it began.
	 */
	private QSCtrl mDownIQSCtrl = null;
	private QSCtrl mUpIQSCtrl = null;
	/**
	 * Set to false when an armed press is released over a different control, true otherwise.
	 */
	private boolean isBalloonUp = true;

	public BalloonHintManager() {
		mBalloonHint = BalloonHint.getInstance();
	}

	/**
	 * Bits are tested in the order 0x10, 0x20, 0x80, so only the first set bit counts: for
	 * statecode 0x30 only the "s_lower" control is checked. Returns true only if the matching
	 * shift control is touched right now, and false when none of the three bits is set.
	 */
	private boolean getShiftState(int statecode) {
		boolean bVal = true;
		if (0 != (statecode & 0x10)) {
			//小写状态—— shift-press
			if (mParam.getMouseManager().isCtrlTouchDown(
					mParam.getPoolMgr().getStringPool().addString("s_lower"))) {
				return true;
			} else {
				return false;
			}
		} else if (0 != (statecode & 0x20)) {
			//临时大写状态-- shiftdown-press
			if (mParam.getMouseManager().isCtrlTouchDown(
					mParam.getPoolMgr().getStringPool().addString("s_capsTemp"))) {
				return bVal;
			} else {
				return false;
			}
		} else if (0 != (statecode & 0x80)) {
			//大写状态——shift-double-press
			if (mParam.getMouseManager().isCtrlTouchDown(
					mParam.getPoolMgr().getStringPool().addString("s_capsLock"))) {
				return bVal;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Reads the popup background image and two colors from the INI skin folder named by the
	 * skin_path resource. Because it runs after the pool values are read, these override the
	 * short-press font and foreground colors; the foreground gets the same color twice, so both
	 * gradient entries match.
	 */
	private void getSogouSkinInfo(BalloonHintStyle style){
		
		String skinPath = QQPYInputMethodApplication.getApplictionContext().getString(R.string.skin_path);
		IniFileParserMgr parser = new IniFileParserMgr();
		parser.setEnableSkinFolder(skinPath);
		
		SkinIniItem skinIniItem = parser.parser("BgPopup_Rect", null, "normal", null);
		
		if(skinIniItem != null && skinIniItem.imageIniValue != null){
			style.setSogouBG(skinIniItem.imageIniValue.imageFileValue);			
		}
		
		int textColor = ColorUtil.parserHex(getSogouSkinTextColor(parser, "TextStyle_Popup", "text_color"));
		style.setShortPressFontColor(textColor);
		
		int bgColor = ColorUtil.parserHex(getSogouSkinTextColor(parser, "General", "POPUP_BG_COLOR"));
		style.setShortPressFGColor(new int[]{bgColor, bgColor});
	}
	
	/**
	 * Returns the colorValue of the INI item matching the section and name, or null when the
	 * parser finds no item.
	 */
	private String getSogouSkinTextColor(IniFileParserMgr parser, String keyValue, String nameValue){
		
		SkinIniItem skinIniItem = parser.parser(null, keyValue, null, nameValue);
				
		if(skinIniItem == null){
			return null;
		} else {
			return skinIniItem.colorValue;
		}
	}
	
	/**
	 * A null on either side counts as different, so an up with no control never matches the down.
	 */
	private boolean isSameIQSCtrl(QSCtrl downCtrl, QSCtrl upCtrl) {
		if (downCtrl == null || upCtrl == null) {
			return false;
		}
		return downCtrl.equals(upCtrl);
	}
	
	@Override
	public void cancelLongPress() {
		if (mBalloonHint != null && isEnable) {
			mBalloonHint.cancelLongPress();
		}
	}

	@Override
	public void down(QSPoint point, QSCtrl ctrl,
			boolean isfirstdown, boolean islognpress) {

		// Finger count is passed on before the armed check, so BalloonHint sees it even when it is
		// only being reset.
		mBalloonHint.setFingerNum(mParam.getMouseManager().getMouseCount());

		if (!isPrepareData || !isEnable) {
			mBalloonHint.reset();
		} else {

			// Remembered so up can compare it with the release control; the overload without a
			// control stores null here.
			mDownIQSCtrl = ctrl;
			mBalloonHint.down(new Point(point.x, point.y), isfirstdown, islognpress, mDownIQSCtrl);
			
		}
	}

	/**
	 * Passes a null control and isfirstdown true. Because isSameIQSCtrl treats null as different,
	 * a later armed up then sets isBalloonUp to false rather than finishing the hint.
	 */
	@Override
	public void down(QSPoint point, boolean islongpress) {
		down(point, null, true, islongpress);
	}

	@Override
	public void updateSetting() {
		
	}

	/**
	 * Uses the first entry of the short-press foreground colors; returns 0 when there is no style,
	 * no array or an empty array.
	 */
	@Override
	public int getBalloonBgColor() {
		BalloonHintStyle mStyle = getBalloonHintStyle();

		if (mStyle == null || mStyle.getShortPressFGColor() == null
				|| mStyle.getShortPressFGColor().length <= 0) {
			return 0;
		}
		return mStyle.getShortPressFGColor()[0];
	}

	@Override
	public BalloonHintStyle getBalloonHintStyle() {
		return mBalloonHint.getBalloonHintStyle();
	}

	@Override
	public void hideBalloonHint() {
		if (mBalloonHint != null) {
			mBalloonHint.hideBalloonHintWin();
		}

	}

	/**
	 * Returns false for a null param; otherwise the result of updateBalloonStyle, which is true
	 * for any non-null param.
	 */
	public boolean init(IQSParam pParam, Context context) {
		boolean bRet = false;

		if (pParam != null) {
			bRet = true;
			mBalloonHint.init(context, pParam);
			bRet = updateBalloonStyle(pParam);
		}

		return bRet;
	}

	@Override
	public boolean isBalloonHintShow() {
		return mBalloonHint.isBalloonHintShow();
	}

	@Override
	public boolean isBalloonUp() {
		return isBalloonUp;
	}

	@Override
	public boolean isLongPress() {
		if (mBalloonHint != null && isEnable) {
			return mBalloonHint.isLongPress();
		} else {
			return false;
		}
	}

	@Override
	public void move(QSPoint point) {

		if (isPrepareData && isEnable) {
			mBalloonHint.move(new Point(point.x, point.y));
		}

	}

	@Override
	public void prepareData(int keyboardMethodId, int keyboardState,
			QSCtrl applyCtrl, boolean bFirstDown) {
		// When disabled, the previous armed flag is left untouched.
		if (!isEnable) {
			return;
		}
		// Disarm first, so any failed lookup below leaves the hint disarmed rather than using
		// stale data.
		isPrepareData = false;
		
		this.keyboardMethodId = keyboardMethodId;
		keyboardCategory = keyboardState & 0xff;
		
		// Only button controls can show a balloon; commit string index 1 is the text used to find
		// the balloon data.
		if (applyCtrl != null && applyCtrl instanceof QSButtonCtrl) {

			int commitStrID = applyCtrl.getCommitString(1);
			String commitStr = mParam.getPoolMgr().getStringPool()
					.getStringPtr(commitStrID);
			BalloonHintUtils.BalloonHintData balloonData = BalloonHintUtils.getBalloonHintData(
					keyboardMethodId, keyboardState & 0xff,
					commitStr);

			if (balloonData != null && commitStr != null) {
				isPrepareData = true;

				// A drawable view is required; without one the data lookup succeeded but the hint
				// stays disarmed.
				if (applyCtrl != null && applyCtrl.getCanvas() != null
						&& applyCtrl.getCanvas().getView() != null) {
					mBalloonHint.prepareData(balloonData,
							applyCtrl.getScreenRect(),
							applyCtrl.getCanvas().getView(),
							this.keyboardMethodId, keyboardState);

					// The bFirstDown argument is passed on as the lower-case shift state of the
					// hint.
					mBalloonHint.setShiftStateLower(bFirstDown);

				} else {
					isPrepareData = false;

				}
			}

		}
	}

	@Override
	public void resize(float widthRatio, float heightRatio) {
		mBalloonHint.resize(widthRatio, heightRatio);
	}

	@Override
	public void setOnBalloonHintDismissListener(
			BalloonHint.PressListener listener) {
		if (mBalloonHint != null) {
			mBalloonHint.setPressListener(listener);
		}
	}

	@Override
	public void up(QSPoint point, QSCtrl upCtrl) {

		// Not armed or disabled: the window is always hidden and any pending long press cancelled,
		// whatever control was released.
		if (!isPrepareData || !isEnable) {
			isBalloonUp = true;
			mBalloonHint.hideBalloonHintWin();
		
			cancelLongPress();
		} else {

			mUpIQSCtrl = upCtrl;
			
			// Released on another control: the hint is neither finished nor disarmed, so further
			// move and up calls still reach it.
			if (!isSameIQSCtrl(mDownIQSCtrl, mUpIQSCtrl)) {
				isBalloonUp = false;
			} else {
				isBalloonUp = true;
				mBalloonHint.up();
				isPrepareData = false;
				cancelLongPress();
			}
		}
	}

	/**
	 * Builds a fresh style on every call; any lookup that fails leaves the matching field at its
	 * BalloonHintStyle default. Both blocks follow the same chain: panel style set, the style id
	 * at pArray[0][1], its background render, the round rect's gradient brush, then the child
	 * button's state styles for foreground, stroke, shadow and text.
	 */
	public void updateBalloonHintStyle() {
		
		if(mParam == null || mBalloonHint == null || mParam.getAssemblyCtrlMgr() == null)
			return;
		
		BalloonHintStyle mStyle = new BalloonHintStyle();
		IQSAssemblyCtrlMgr mAssemblyMgr = mParam.getAssemblyCtrlMgr();

		//生成短按气泡的样式
		{
			// Short-press panel: its background fills the ShortPressBG fields, and the balloon_sp
			// button's state 33554432 style fills the ShortPress foreground, stroke, shadow and
			// font fields.
			QSPanelCtrl balloonHint = (QSPanelCtrl) mAssemblyMgr.getAssemblyCtrlItem(BALLOONHINT_SP_ID);

			if (balloonHint != null) {
				int styleid = balloonHint.getStyleId();

				IQSRenderPool mRenderPool = mParam.getPoolMgr().getRenderPool();
				IQSStylePool mStylePool = mParam.getPoolMgr().getStylePool();

				QSStylePool$StyleSet mStyleSet = mParam.getPoolMgr().getStylePool()
						.getStyleSetById(styleid);
				if (mStyleSet != null) {
					IQSStyle tempStyle = mStylePool
							.getStyleById(mStyleSet.pArray[0][1]);

					if (tempStyle != null && tempStyle instanceof QSPanelStyle) {

						int bkgid = ((QSPanelStyle) tempStyle).getBkgId();
						IQSRender tempRender = mRenderPool.getRenderById(bkgid);
						if (tempRender != null
								&& tempRender instanceof QSRoundRect) {

							int bursh = ((QSRoundRect) tempRender).getBrushId();

							QSGradientBrush tempRender2 = (QSGradientBrush) mRenderPool
									.getRenderById(bursh);		

							if (tempRender2 != null) {
								mStyle.setShortPressBGColor(tempRender2.getColorInfor());
								mStyle.setShortPressBGColorRatio(tempRender2.getRatioInfor());
							}
						}
					}
				}

				QSCtrl temCtrl = balloonHint.findChildByName(BALLOON_BTN_SP_ID);

				if (temCtrl != null && temCtrl instanceof QSSingleButtonCtrl) {
					QSSingleButtonCtrl pApplyCtrl = (QSSingleButtonCtrl) temCtrl;
					QSStylePool$StyleSet tempStyleSet = mParam.getPoolMgr().getStylePool()
							.getStyleSetById(pApplyCtrl.getStyleSetId());

					if (tempStyleSet != null) {//sp_panel中balloon的shortpress
						//前景色
						IQSStyle poolStyle = mStylePool
								.getStyleById(tempStyleSet
										.getStyleIdByState(33554432));
						// Only the style stored for state 33554432 is read here.
						if (poolStyle != null
								&& poolStyle instanceof QSSingleButtonStyle) {

							int bkgid = ((QSSingleButtonStyle) poolStyle)
									.getBkgId();
							IQSRender tempRender = mRenderPool.getRenderById(bkgid);
							
							if (tempRender != null&& tempRender instanceof QSRoundRect) {
								int brushID = ((QSRoundRect) tempRender).getBrushId();
								QSGradientBrush tmpBrush = (QSGradientBrush) mRenderPool
										.getRenderById(brushID);

								if (tmpBrush != null) {
									mStyle.setShortPressFGColor(tmpBrush.getColorInfor());    
									mStyle.setShortPressFGColorRatio(tmpBrush.getRatioInfor());
									
									// 描边
									if (tmpBrush.getPenColorInfor() != null) {
										mStyle.setPenColorInfor(tmpBrush.getPenColorInfor());
									}
									if (tmpBrush.getPenRatioInfor() != null) {
										mStyle.setPenRatioInfor(tmpBrush.getPenRatioInfor());
									}

									if (tmpBrush.getInnerShadowColorInfor() != null) {
										mStyle.setInnerShadowColorInfor(tmpBrush
												.getInnerShadowColorInfor());
									}
									if (tmpBrush.getInnerShadowRatioInfor() != null) {
										mStyle.setInnerShadowRatioInfor(tmpBrush
												.getInnerShadowRatioInfor());
									}
								}

								// Pen and shadow are read from the round rect even when its brush
								// was not found.
								int penId = ((QSRoundRect) tempRender).getPenId();
								QSPen tmpPen = (QSPen) mRenderPool.getRenderById(penId);
								if (tmpPen != null) {
									mStyle.setShortBalloonStorkWidth(tmpPen.getStrokeWidth());
									mStyle.setShortPenColor(tmpPen.getColor());
								}

								int shadowId = ((QSRoundRect) tempRender).getShadowId();
								QSShadow tmpShadow = (QSShadow) mParam.getPoolMgr()
										.getShadowPool()
										.getShadowById((short) shadowId);
								if (tmpShadow != null) {
									mStyle.setShortPressFGShadow(tmpShadow);
								}
							}

							// The text color is taken from the button style even when its
							// background is not a round rect.
							mStyle.setShortPressFontColor(((QSSingleButtonStyle) poolStyle).getTextColor());
						}

					}

				}

			}

		}

		//生成长按气泡的样式
		{
			// Long-press panel: its background sets Bg colors and corner radii; the balloon_lp
			// button fills the Fg, stroke and font fields from state 33554432 and the DataFocus
			// fields from state 16777216.
			QSPanelCtrl balloonHint = (QSPanelCtrl) mAssemblyMgr.getAssemblyCtrlItem(BALLOONHINT_LP_ID);

			if (balloonHint != null) {
				int styleid = balloonHint.getStyleId();

				IQSRenderPool mRenderPool = mParam.getPoolMgr().getRenderPool();
				IQSStylePool mStylePool = mParam.getPoolMgr().getStylePool();

				QSStylePool$StyleSet mStyleSet = mParam.getPoolMgr().getStylePool()
						.getStyleSetById(styleid);
				if (mStyleSet != null) {
					IQSStyle tempStyle = mStylePool
							.getStyleById(mStyleSet.pArray[0][1]);

					if (tempStyle != null && tempStyle instanceof QSPanelStyle) {

						int bkgid = ((QSPanelStyle) tempStyle).getBkgId();
						IQSRender tempRender = mRenderPool.getRenderById(bkgid);
						if (tempRender != null
								&& tempRender instanceof QSRoundRect) {

							int bursh = ((QSRoundRect) tempRender).getBrushId();

							QSGradientBrush tempRender2 = (QSGradientBrush) mRenderPool
									.getRenderById(bursh);

							if (tempRender2 != null) {
								mStyle.setBgColor(tempRender2.getColorInfor());
								mStyle.setBgColorRatio(tempRender2.getRatioInfor());
							}
							
							// 圆角矩形
							float RoundWidth = ((QSRoundRect) tempRender).getRoundWidth();
							float RoundHeight = ((QSRoundRect) tempRender).getRoundHeight();
							
							// Corner radii are truncated to int, so a round width of 6.8 becomes
							// 6.
							mStyle.setEllipse(new QSPoint((int)RoundWidth, (int)RoundHeight));
							
						}
					}
				}
				
				
				QSCtrl temCtrl = balloonHint.findChildByName(BALLOON_BTN_LP_ID);

				if (temCtrl != null && temCtrl instanceof QSSingleButtonCtrl) {
					QSSingleButtonCtrl pApplyCtrl = (QSSingleButtonCtrl) temCtrl;
					QSStylePool$StyleSet tempStyleSet = mParam.getPoolMgr().getStylePool()
							.getStyleSetById(pApplyCtrl.getStyleSetId());

					// Both sub-blocks below read from the same button style set, one state each.
					if (tempStyleSet != null) {
					{//lp_panel中balloon的Long
						//前景色
						IQSStyle poolStyle = mStylePool
								.getStyleById(tempStyleSet
										.getStyleIdByState(33554432));
						if (poolStyle != null
								&& poolStyle instanceof QSSingleButtonStyle) {

							int bkgid = ((QSSingleButtonStyle) poolStyle)
									.getBkgId();
							IQSRender tempRender = mRenderPool.getRenderById(bkgid);
							
							if (tempRender != null&& tempRender instanceof QSRoundRect) {
								int brushID = ((QSRoundRect) tempRender).getBrushId();
								QSGradientBrush tmpBrush = (QSGradientBrush) mRenderPool
										.getRenderById(brushID);

								if (tmpBrush != null) {
									mStyle.setFgColor(tmpBrush.getColorInfor());
									mStyle.setFgColorRatio(tmpBrush.getRatioInfor());
									// Pen and inner-shadow setters are shared with the short-press
									// block, so when both skins supply them the long-press values,
									// set later, win.
									if (tmpBrush.getPenColorInfor() != null) {
										mStyle.setPenColorInfor(tmpBrush.getPenColorInfor());
									}
									if (tmpBrush.getPenRatioInfor() != null) {
										mStyle.setPenRatioInfor(tmpBrush.getPenRatioInfor());
									}

									if (tmpBrush.getInnerShadowColorInfor() != null) {
										mStyle.setInnerShadowColorInfor(tmpBrush
												.getInnerShadowColorInfor());
									}
									if (tmpBrush.getInnerShadowRatioInfor() != null) {
										mStyle.setInnerShadowRatioInfor(tmpBrush
												.getInnerShadowRatioInfor());
									}
								}

								int penId = ((QSRoundRect) tempRender).getPenId();
								QSPen tmpPen = (QSPen) mRenderPool.getRenderById(penId);
								if (tmpPen != null) {
									mStyle.setLongBalloonStorkWidth(tmpPen.getStrokeWidth());
									mStyle.setPenColor(tmpPen.getColor());
								}

								int shadowId = ((QSRoundRect) tempRender).getShadowId();
								QSShadow tmpShadow = (QSShadow) mParam.getPoolMgr()
										.getShadowPool()
										.getShadowById((short) shadowId);
								if (tmpShadow != null) {
									mStyle.setBgShadow(tmpShadow);
								}
							}

							mStyle.setFontColor(((QSSingleButtonStyle) poolStyle).getTextColor());
						}
					}

					{//lp_panel中balloon的缩放层
						//前景色
						IQSStyle poolStyle = mStylePool
								.getStyleById(tempStyleSet
										.getStyleIdByState(16777216));
						// The focus layer takes only brush colors, shadow and text color; no pen
						// is read for it.
						if (poolStyle != null
								&& poolStyle instanceof QSSingleButtonStyle) {

							int bkgid = ((QSSingleButtonStyle) poolStyle)
									.getBkgId();
							IQSRender tempRender = mRenderPool.getRenderById(bkgid);
							
							if (tempRender != null&& tempRender instanceof QSRoundRect) {
								int brushID = ((QSRoundRect) tempRender).getBrushId();
								QSGradientBrush tmpBrush = (QSGradientBrush) mRenderPool
										.getRenderById(brushID);

								if (tmpBrush != null) {
									mStyle.setDataFocusbgColor(tmpBrush.getColorInfor());
									mStyle.setDataFocusbgColorRatio(tmpBrush.getRatioInfor());
								}

								int shadowId = ((QSRoundRect) tempRender).getShadowId();
								QSShadow tmpShadow = (QSShadow) mParam.getPoolMgr()
										.getShadowPool()
										.getShadowById((short) shadowId);
								if (tmpShadow != null) {
									mStyle.setDataFocusShadow(tmpShadow);
								}
							}

							mStyle.setFontFocusColor(((QSSingleButtonStyle) poolStyle).getTextColor());
						}
					}
					}

					
				}

			}

		}

		// Applied last so the INI values replace what was read from the pools.
		if (SkinManager.isSogouSkin) {
			getSogouSkinInfo(mStyle);
		}
		
		
		
		// The finished style replaces the one held by BalloonHint.
		mBalloonHint.setBalloonHintStyle(mStyle);

	}

	@Override
	public void updateBalloonHintWin() {
		mBalloonHint.updateBalloonHintWin();
	}

	@Override
	public void updateBalloonHintWinWidth() {
		mBalloonHint.updateBalloonHintWinWidth();
	}

	/**
	 * Must run before any touch method, since they all reach the skin and mouse manager through
	 * mParam; returns false and changes nothing for a null param.
	 */
	public boolean updateBalloonStyle(IQSParam pParam) {
		boolean bRet = false;
		if(pParam != null){
			bRet = true;
			mParam = pParam;

			updateBalloonHintStyle();

			// use the smaller of the two scale factors
			float factor = QSInputMgr.mAbsFactorY > QSInputMgr.mAbsFactorX ? QSInputMgr.mAbsFactorX
					: QSInputMgr.mAbsFactorY;
			// With mAbsFactorX 1.5 and mAbsFactorY 1.2 the factor is 1.2, so the move distance
			// becomes 1.2 times DEFAULT_MOVE_DIS.
			mBalloonHint.set(factor * BalloonHint.DEFAULT_MOVE_DIS);			
		}
		return bRet;
	}
	
}
