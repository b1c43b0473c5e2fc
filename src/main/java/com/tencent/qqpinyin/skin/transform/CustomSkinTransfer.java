/*
 * Recolours a loaded skin for a custom skin by rewriting its styles and pool entries in place. A
 * constructor first fixes one palette, either from a single base colour or from a skin ini file.
 * transfer then walks a map of style keys to IQSStyle objects. For each entry it swaps round-rect
 * background image names for ".9.png" names, then picks a text colour by checking the key against
 * static key sets in a fixed order. The compose and balloon keys also get their gradient
 * background refilled. All lookups of renders, images and strings go through the pool manager
 * taken from the IQSParam.
 */
package com.tencent.qqpinyin.skin.transform;

import android.graphics.Color;

import com.tencent.qqpinyin.custom_skin.CustomSkinIniParams;
import com.tencent.qqpinyin.custom_skin.SkinIniHelper;
import com.tencent.qqpinyin.custom_skin.util.CustomerSkinUtil;
import com.tencent.qqpinyin.skin.ctrl.QSDualButtonStyle;
import com.tencent.qqpinyin.skin.ctrl.QSMultiButtonStyle;
import com.tencent.qqpinyin.skin.ctrl.QSSingleButtonStyle;
import com.tencent.qqpinyin.skin.ctrl.QSStaticTextStyle;
import com.tencent.qqpinyin.skin.interfaces.IQSParam;
import com.tencent.qqpinyin.skin.interfaces.IQSPoolMgr;
import com.tencent.qqpinyin.skin.interfaces.IQSRender;
import com.tencent.qqpinyin.skin.interfaces.IQSStyle;
import com.tencent.qqpinyin.skin.render.QSGradientBrush;
import com.tencent.qqpinyin.skin.render.QSImage;
import com.tencent.qqpinyin.skin.render.QSRoundRect;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

/**
 * Each instance holds one palette; the static key sets and icon map below are shared by every
 * instance and are filled once, when the class loads.
 */
public class CustomSkinTransfer
{

	/**
	 * Base key colour, written into styles whose key is in mColorCommonNormalSet.
	 */
	private int mColor;
	/**
	 * Colour for keys in mColorReplaceLightSet; the int constructor derives it from mColor, the
	 * file constructor reads it from the ini.
	 */
	private int mCandColor;
	/**
	 * The press and compose colours keep these initial values when the int constructor is used,
	 * since only the file constructor overwrites them.
	 */
	private int mKeyPressColor = 0xfff87351;
	private int mComposeBgColor = 0xffffffff;
	private int mFuncPressColor = 0xff56a2e3;

	/**
	 * Source of the render, image and string pools that every transfer step reads and mutates.
	 */
	private IQSPoolMgr m_pPoolMgr = null;
	
	private IQSParam m_pQSParam = null;

	/**
	 * Balloon colours are assigned only by the file constructor; the int constructor leaves them
	 * at the int default of 0.
	 */
	private int mBalloonBgColor;
	private int mBalloonFocusFontColor;
	private int mBalloonNormalFontColor;

	/**
	 * Builds a palette from one ARGB colour: key colour as given, candidate colour as a faded
	 * copy, and every other colour at its field initializer.
	 */
	public CustomSkinTransfer(int color, IQSParam qsParam)
	{
		mColor = color;
		// For example, 0xff336699 gives 0x99336699, as traced in getLightColor.
		mCandColor = getLightColor(color);
		
		// qsParam is dereferenced here, so it must not be null.
		m_pPoolMgr = qsParam.getPoolMgr();

		m_pQSParam = qsParam;
	}

	/**
	 * Reads every colour from the skin ini file. If reading throws IOException, the trace is
	 * printed and every colour field keeps its initial value. The pool manager and the parameter
	 * object are still taken from qsParam.
	 */
	public CustomSkinTransfer(File file, IQSParam qsParam)
	{
		m_pPoolMgr = qsParam.getPoolMgr();
		m_pQSParam = qsParam;
		try
		{
			// Everything below reads from skinIniParams, so if this call throws, none of the
			// colour assignments run.
			CustomSkinIniParams skinIniParams = SkinIniHelper
					.getSkinIniParams(file);

			mColor = skinIniParams.getmKeyNormalColor();
			mCandColor = skinIniParams.getmCandFontColor();
			mKeyPressColor = skinIniParams.getmKeyPressColor();
			mFuncPressColor = skinIniParams.getmFuncPressColor();
			mComposeBgColor = skinIniParams.getmComposeBackgroundColor();
			mBalloonBgColor = skinIniParams.getmBalloonBackgroundColor();
			mBalloonFocusFontColor = skinIniParams.getmBalloonFontFocusColor();
			mBalloonNormalFontColor = skinIniParams.getmBalloonFontNormalColor();

			// When the balloon background and its focus font are both close to white, the focus
			// font is passed through checkWhiteColor. The normal font is then rebuilt from that
			// result with changeColorAlpha at 0.6, so the two font colours stay tied together and
			// the ini's own normal font colour is dropped.
			if(CustomerSkinUtil.isCloseWhiteColor(mBalloonBgColor)
					&& CustomerSkinUtil.isCloseWhiteColor(mBalloonFocusFontColor))
			{
				mBalloonFocusFontColor = CustomerSkinUtil.checkWhiteColor(mBalloonFocusFontColor);
				mBalloonNormalFontColor = CustomerSkinUtil.changeColorAlpha(mBalloonFocusFontColor, 0.6f);
			}

			// The compose background is only adjusted when it and the key normal colour are both
			// close to white; if either is not, the ini value stands.
			if(CustomerSkinUtil.isCloseWhiteColor(mComposeBgColor))
			{
				if(CustomerSkinUtil.isCloseWhiteColor(mColor))
				{
					mComposeBgColor = CustomerSkinUtil.checkWhiteColor(mComposeBgColor);
				}
			}

		} catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the same RGB with alpha scaled to 60%, by splitting the hex text of the colour into
	 * four two-digit fields. For example, 0xff336699 gives "ff336699": alpha 0xff = 255, and 255 *
	 * 0.6 = 153.0, which becomes 153 = 0x99. Red 0x33, green 0x66 and blue 0x99 pass through, so
	 * the result is 0x99336699.
	 */
	private int getLightColor(int color)
	{
		int nAlpha;
		int nRed;
		int nGreen;
		int nBlue;
		
		// The substring offsets below expect exactly eight hex digits, which Integer.toHexString
		// yields only when the alpha byte is 0x10 or more, since it drops leading zeros.
		String str = Integer.toHexString(color);
		nAlpha = Integer.parseInt(str.substring(0, 2), 16) ;
		// The cast truncates toward zero, so alpha 0x01 to 0xff maps into 0 to 153.
		nAlpha = (int) (nAlpha * 0.6); 
		nRed = Integer.parseInt(str.substring(2, 4), 16);
		nGreen = Integer.parseInt(str.substring(4, 6), 16);
		nBlue = Integer.parseInt(str.substring(6, 8), 16);
		
		return Color.argb(nAlpha, nRed, nGreen, nBlue);
	}
	
	/**
	 * Follows the style's background id to its render. If that render is a QSRoundRect with an
	 * image, it resolves the image's name through the image pool and string pool. When
	 * mIconNameMap has that name, the image item's path is repointed to the mapped name. The
	 * QSImage and pool objects are changed in place, so every style sharing that image sees the
	 * new name.
	 */
	private void transferBGIcon(IQSStyle skinStyle) {
		int bgId = skinStyle.getBkgId();

		// 取渲染器
		IQSRender pDstRender = m_pPoolMgr.getRenderPool().getRenderById(bgId);
		if (pDstRender instanceof QSRoundRect) {// 如果是圆角填充的方式
			QSRoundRect pDstRoundRect = (QSRoundRect) pDstRender;

			if (pDstRoundRect.hasImageRender()) {
				int nImgId = pDstRoundRect.getImageId();

				// The render under nImgId must be a QSImage; any other render type fails this
				// cast.
				QSImage pImage = (QSImage) m_pPoolMgr.getRenderPool().getRenderById(nImgId);
				String strImageName = m_pPoolMgr.getStringPool().getStringPtr(m_pPoolMgr.getImagePool().getImageNameById(pImage.getImgId()));
				if (mIconNameMap.containsKey(strImageName)){
					String strName = (String) mIconNameMap.get(strImageName);
					// The new name is added to the string pool, and the id it returns is what the
					// image item stores as its path.
					int nNameId = m_pPoolMgr.getStringPool().addString(strName);

					//更新图片名
					m_pPoolMgr.getImagePool().getImageItem(pImage.getImgId()).setnPathId(nNameId);
				}
			}
		}
	}

	/**
	 * Turns the style's round-rect gradient into a flat fill: every colour stop is set to the
	 * given colour and the stop ratios are kept. For example, stops [a, b] at ratios [0, 1] become
	 * [c, c] at [0, 1]. Backgrounds that are not a QSRoundRect are left alone.
	 */
	private void transferRoundRectBG(IQSStyle skinStyle, int color)
	{
		int bgId = skinStyle.getBkgId();

		// 取渲染器
		IQSRender pDstRender = m_pPoolMgr.getRenderPool().getRenderById(bgId);
		if (pDstRender instanceof QSRoundRect)
		{// 如果是圆角填充的方式
			QSRoundRect pDstRoundRect = (QSRoundRect) pDstRender;

			int brushId = pDstRoundRect.getBrushId();

			// The round rect's brush must be a QSGradientBrush; any other brush type fails this
			// cast.
			QSGradientBrush grandBrush = (QSGradientBrush) m_pPoolMgr
					.getRenderPool().getRenderById(brushId);
			int[] colorArray = grandBrush.getColorInfor();
			float[] ratioArray = grandBrush.getRatioInfor();

			// Only the entries of the array returned by getColorInfor are overwritten; its length,
			// and so the number of stops, is unchanged.
			for(int i = 0; i < colorArray.length; i++)
				colorArray[i] = color;

			// The brush is rebuilt from the edited arrays so the new colours take effect.
			grandBrush.create(colorArray, ratioArray);

		}
	}

	/**
	 * Sets the text colour of the style according to its concrete type. A dual button gets both
	 * its left and right text, a multi button gets its whole colour array filled, and single
	 * buttons and static text get one colour. A style of any other type is returned unchanged,
	 * even when its key is in one of the colour sets.
	 */
	private void transferStyleColor(IQSStyle skinStyle, int color)
	{

		// 字体颜色
		// 确定样式，并转换
		try
		{
			if (skinStyle instanceof QSDualButtonStyle)
			{
				QSDualButtonStyle btnStyle = (QSDualButtonStyle) skinStyle;
				btnStyle.setLeftTextColor(color);
				btnStyle.setRightTextColor(color);

			} else if (skinStyle instanceof QSSingleButtonStyle)
			{

				QSSingleButtonStyle btnStyle = (QSSingleButtonStyle) skinStyle;
				btnStyle.setTextColor(color);
			} else if (skinStyle instanceof QSMultiButtonStyle)
			{

				QSMultiButtonStyle btnStyle = (QSMultiButtonStyle) skinStyle;
				btnStyle.fillColorArray(color);
			} else if (skinStyle instanceof QSStaticTextStyle)
			{

				QSStaticTextStyle textStyle = (QSStaticTextStyle) skinStyle;
				textStyle.setTextColor(color);

			}

		} catch (Exception e)
		{
			// Any exception from a setter is printed and swallowed, so one failing style does not
			// stop the loop in transfer.
			e.printStackTrace();
		}

	}

	/**
	 * Keys have the form "styleType#name#state#press", matching the keys of the map given to
	 * transfer. Entries here get mColor. Because these are hash sets, keys added more than once
	 * below are simply kept once.
	 */
	private static HashSet mColorCommonNormalSet = new HashSet();

	/**
	 * Keys that get mKeyPressColor; transfer checks this set before mColorFuncDownSet.
	 */
	private static HashSet mColorCommonDownSet = new HashSet();

	/**
	 * Keys that get mFuncPressColor, but only when the key is in none of the three sets checked
	 * before it.
	 */
	private static HashSet mColorFuncDownSet = new HashSet();

	/**
	 * Keys that get mCandColor; transfer checks this set second, after mColorCommonNormalSet.
	 */
	private static HashSet mColorReplaceLightSet = new HashSet();

	private static HashSet testset = new HashSet();

	/**
	 * Maps an image file name to the ".9.png" name that transferBGIcon puts in its place. Several
	 * plain names map to the same target, for example "space_normal.png" and "symbol_bg.png" both
	 * go to "input_normal.9.png".
	 */
	private static HashMap mIconNameMap = new HashMap();

	/**
	 * Runs once when the class loads, before any instance exists, so every transfer call sees the
	 * same fixed sets and map.
	 */
	static
	{
		mIconNameMap.put("cand_function_down.png", "cand_function_down.9.png");
		mIconNameMap.put("cand_input_down.png", "cand_input_down.9.png");
		mIconNameMap.put("function_down.png", "function_down.9.png");
		mIconNameMap.put("function_normal.png", "function_normal.9.png");
		mIconNameMap.put("input_down.png", "input_down.9.png");
		mIconNameMap.put("input_normal.png", "input_normal.9.png");
		mIconNameMap.put("return_down.png", "return_down.9.png");
		mIconNameMap.put("return_normal.png", "return_normal.9.png");
		// qwerty
		mIconNameMap.put("input_normal_qwerty.png", "input_normal.9.png");
		mIconNameMap.put("space_down.png", "input_down.9.png");
		mIconNameMap.put("space_normal.png", "input_normal.9.png");
		mIconNameMap.put("space_down_qwerty.png", "input_down.9.png");
		mIconNameMap.put("space_normal_qwerty.png", "input_normal.9.png");
		mIconNameMap.put("function_down_qwerty.png", "function_down.9.png");
		mIconNameMap.put("function_normal_qwerty.png", "function_normal.9.png");
		mIconNameMap.put("input_down_qwerty.png", "input_down.9.png");
		// This key was already put above with the same value, so this put leaves the map
		// unchanged.
		mIconNameMap.put("input_normal_qwerty.png", "input_normal.9.png");
		
		mIconNameMap.put("cand_input.png", "input_normal.9.png");

		mIconNameMap.put("symbol_bg.png", "input_normal.9.png");

		// The sets are freshly created and empty at this point, so clear() has no effect on their
		// contents.
		mColorCommonNormalSet.clear();
		mColorCommonNormalSet
				.add("singleTextBtnStyle#grid_candidate2_ex#normalState#up");
		mColorCommonNormalSet
				.add("singleTextBtnStyle#grid_candidate2_ex#focusState#up");
		mColorCommonNormalSet
				.add("singleTextBtnStyle#grid_candidate2#normalState#up");
		mColorCommonNormalSet
				.add("singleTextBtnStyle#grid_candidate2#focusState#up");
		mColorCommonNormalSet
				.add("singleTextBtnStyle#grid_symbol#normalState#up");
		mColorCommonNormalSet
				.add("singleTextBtnStyle#input_number#normalState#up");
		mColorCommonNormalSet
				.add("singleTextBtnStyle#input_qwerty_symbol#normalState#up");
		mColorCommonNormalSet
				.add("singleTextBtnStyle#input_stroke#normalState#up");
		mColorCommonNormalSet
				.add("singleTextBtnStyle#input_digit_symbol#normalState#up");
		mColorCommonNormalSet
				.add("singleTextBtnStyle#grid_handwrite_symbol#normalState#up");

		mColorCommonNormalSet
				.add("multiTextBtnStyle#function_switch_small#focusState#up");
		mColorCommonNormalSet
				.add("multiTextBtnStyle#function_switch#normalState#up");
		mColorCommonNormalSet
				.add("multiTextBtnStyle#function_switch#focusState#up");
		mColorCommonNormalSet
				.add("multiTextBtnStyle#function_switch_small#normalState#up");

		mColorCommonNormalSet.add("singleTextBtnStyle#toolbar#normalState#up");
		mColorCommonNormalSet.add("singleTextBtnStyle#toolbar#normalState#up");
		mColorCommonNormalSet
				.add("singleTextBtnStyle#grid_symbol_cate#focusState#up");
		mColorCommonNormalSet
				.add("singleTextBtnStyle#grid_symbol_cate#normalState#up");

		mColorCommonNormalSet
				.add("singleTextBtnStyle#function_stroke_split#normalState#up");
		mColorCommonNormalSet
				.add("singleTextBtnStyle#function_qwerty#normalState#up");
		mColorCommonNormalSet
				.add("singleTextBtnStyle#function_space#normalState#up");

		mColorCommonNormalSet
				.add("singleTextBtnStyle#function_123_qwerty#normalState#up");
		mColorCommonNormalSet
				.add("singleTextBtnStyle#function_123_qwerty#focusState#up");

		mColorCommonNormalSet
				.add("singleTextBtnStyle#function_123#focusState#up");
		mColorCommonNormalSet
				.add("singleTextBtnStyle#function_123#normalState#up");

		mColorCommonNormalSet
				.add("singleTextBtnStyle#function_123_digit#focusState#up");
		mColorCommonNormalSet
				.add("singleTextBtnStyle#function_number_symbol#normalState#up");

		mColorCommonNormalSet
				.add("singleTextBtnStyle#input_space_qwerty#normalState#up");
		mColorCommonNormalSet
				.add("singleTextBtnStyle#input_space_qwerty#normalState#up");
		mColorCommonNormalSet
				.add("singleTextBtnStyle#input_space#normalState#up");
		mColorCommonNormalSet
				.add("singleTextBtnStyle#input_space_digit#normalState#up");

		mColorCommonNormalSet
				.add("singleTextBtnStyle#function_return#normalState#up");

		mColorCommonNormalSet
				.add("singleTextBtnStyle#function_abc#normalState#up");

		mColorCommonNormalSet
				.add("singleTextBtnStyle#function_hwdelete#normalState#up");

		mColorCommonNormalSet.add("singleTextBtnStyle#function#normalState#up");
		mColorCommonNormalSet
				.add("singleTextBtnStyle#function_digit#normalState#up");
		mColorCommonNormalSet
				.add("singleTextBtnStyle#function_123_digit#normalState#up");

		mColorCommonNormalSet
				.add("singleTextBtnStyle#function_abc_special#normalState#up");

		mColorCommonNormalSet
				.add("dualTextBtnStyle#function_capslock_qwerty#normalState#up");
		mColorCommonNormalSet.add("dualTextBtnStyle#grid_symbol#normalState#up");
		mColorCommonNormalSet.add("dualTextBtnStyle#input_01#normalState#up");
		mColorCommonNormalSet
				.add("dualTextBtnStyle#input_qwerty#normalState#up");
		mColorCommonNormalSet.add("dualTextBtnStyle#input_abc#normalState#up");
		mColorCommonNormalSet
				.add("dualTextBtnStyle#grid_candidate1_ex#normalState#up");
		mColorCommonNormalSet
				.add("dualTextBtnStyle#function_space_special#normalState#up");
		mColorCommonNormalSet
				.add("dualTextBtnStyle#function_switch_special#focusState#up");
		mColorCommonNormalSet
				.add("dualTextBtnStyle#input_space_qwerty_special#normalState#up");
		mColorCommonNormalSet
				.add("dualTextBtnStyle#function_switch_small_special#focusState#up");
		mColorCommonNormalSet
				.add("dualTextBtnStyle#function_switch_small_special#normalState#up");
		mColorCommonNormalSet
				.add("dualTextBtnStyle#input_space_digit_special#normalState#up");
		mColorCommonNormalSet
				.add("dualTextBtnStyle#function_switch_special#normalState#up");
		mColorCommonNormalSet
				.add("dualTextBtnStyle#function_capslock_digit#normalState#up");

		mColorCommonNormalSet
				.add("dualTextBtnStyle#function_capslock#normalState#up");
		mColorCommonNormalSet
				.add("dualTextBtnStyle#grid_candidate1#focusState#up");

		mColorCommonNormalSet
				.add("multiTextBtnStyle#function_switch_small#focusState#up");
		mColorCommonNormalSet
				.add("multiTextBtnStyle#function_switch#normalState#up");
		mColorCommonNormalSet
				.add("multiTextBtnStyle#function_switch#focusState#up");
		mColorCommonNormalSet
				.add("multiTextBtnStyle#function_switch_small#normalState#up");

		// 静态文本样式
		mColorCommonNormalSet.add("staticTextStyle#compose#normalState#up");
		mColorCommonNormalSet
				.add("staticTextStyle#compose_focus#normalState#up");

		// 面板样式
		mColorCommonNormalSet
				.add("panelStyle#keyboard_landscape_candidate#normalState#up");
		mColorCommonNormalSet
				.add("panelStyle#keyboard_portrait_candidate#normalState#up");
		mColorCommonNormalSet.add("panelStyle#function_panel#normalState#up");
		mColorCommonNormalSet.add("panelStyle#keyboard_landscape#normalState#up");
		mColorCommonNormalSet
				.add("panelStyle#keyboard_portrait#normalState#up");
		mColorCommonNormalSet
				.add("panelStyle#keyboard_portrait#normalState#up");

		mColorCommonNormalSet.add("panelStyle#input_panel#normalState#up");
		mColorCommonNormalSet
				.add("panelStyle#toolbar_landscape#normalState#up");
		mColorCommonNormalSet.add("panelStyle#toolbar_portrait#normalState#up");
		mColorCommonNormalSet
				.add("panelStyle#input_symbol_panel#normalState#up");
		mColorCommonNormalSet.add("panelStyle#none#normalState#up");
		mColorCommonNormalSet
				.add("panelStyle#input_symbol_panel_fg#normalState#up");

		// 装饰线样式
		mColorCommonNormalSet
				.add("decorateLineStyle#candidate_horizontal_right#normalState#up");
		mColorCommonNormalSet
				.add("decorateLineStyle#candidate_grid_top#normalState#up");
		mColorCommonNormalSet
				.add("decorateLineStyle#candidate_vertical_hw_bottom#normalState#up");
		mColorCommonNormalSet
				.add("decorateLineStyle#candidate_vertical_top#normalState#up");
		mColorCommonNormalSet
				.add("decorateLineStyle#candidate_vertical_hw_top#normalState#up");
		mColorCommonNormalSet
				.add("decorateLineStyle#candidate_grid_left#normalState#up");
		mColorCommonNormalSet
				.add("decorateLineStyle#candidate_horizontal_left#normalState#up");
		mColorCommonNormalSet
				.add("decorateLineStyle#candidate_vertical_bottom#normalState#up");
		mColorCommonNormalSet
				.add("decorateLineStyle#candidate_vertical_bottom#normalState#up");
		mColorCommonNormalSet
				.add("decorateLineStyle#candidate_grid_bottom#normalState#up");
		mColorCommonNormalSet
				.add("decorateLineStyle#candidate_grid_right#normalState#up");

		// balloon
		mColorCommonNormalSet.add("panelStyle#balloon#normalState#up");
		// compose
		mColorCommonNormalSet.add("staticTextStyle#compose#normalState#up");
		mColorCommonNormalSet.add("staticTextStyle#compose_focus#normalState#up");

		// Although this is a "down" key, it sits in the normal set, and that set is checked first
		// in transfer, so this key gets mColor.
		mColorCommonNormalSet.add("dualTextBtnStyle#grid_candidate1#normalState#down");

		// Some keys here, such as the input_stroke, input_qwerty_symbol and input_digit_symbol
		// down keys, are also in mColorCommonDownSet. That set is checked first, so those keys get
		// mKeyPressColor rather than mFuncPressColor.
		mColorFuncDownSet.clear();
		mColorFuncDownSet
				.add("singleTextBtnStyle#input_qwerty_symbol#normalState#down");
		mColorFuncDownSet.add("singleTextBtnStyle#input_stroke#normalState#down");
		mColorFuncDownSet
				.add("singleTextBtnStyle#input_digit_symbol#normalState#down");

		mColorFuncDownSet
				.add("multiTextBtnStyle#function_switch_small#focusState#down");
		mColorFuncDownSet
				.add("multiTextBtnStyle#function_switch#normalState#down");
		mColorFuncDownSet
				.add("multiTextBtnStyle#function_switch#focusState#down");
		mColorFuncDownSet
				.add("multiTextBtnStyle#function_switch_small#normalState#down");

		mColorFuncDownSet
				.add("singleTextBtnStyle#grid_symbol_cate#focusState#down");
		mColorFuncDownSet
				.add("singleTextBtnStyle#grid_symbol_cate#normalState#down");
		mColorFuncDownSet
				.add("singleTextBtnStyle#function_stroke_split#normalState#down");
		mColorFuncDownSet
				.add("singleTextBtnStyle#function_qwerty#normalState#down");
		mColorFuncDownSet
				.add("singleTextBtnStyle#function_space#normalState#down");

		mColorFuncDownSet
				.add("singleTextBtnStyle#function_123_qwerty#normalState#down");
		mColorFuncDownSet
				.add("singleTextBtnStyle#function_123_qwerty#focusState#down");

		mColorFuncDownSet
				.add("singleTextBtnStyle#function_123#focusState#down");
		mColorFuncDownSet
				.add("singleTextBtnStyle#function_123#normalState#down");

		mColorFuncDownSet
				.add("singleTextBtnStyle#function_123_digit#focusState#down");
		mColorFuncDownSet
				.add("singleTextBtnStyle#function_number_symbol#normalState#down");

		mColorFuncDownSet
				.add("singleTextBtnStyle#input_space_qwerty#normalState#down");
		mColorFuncDownSet
				.add("singleTextBtnStyle#input_space_qwerty#normalState#down");
		mColorFuncDownSet
				.add("singleTextBtnStyle#input_space#normalState#down");
		mColorFuncDownSet
				.add("singleTextBtnStyle#input_space_digit#normalState#down");

		mColorFuncDownSet
				.add("singleTextBtnStyle#function_return#normalState#down");

		mColorFuncDownSet
				.add("singleTextBtnStyle#function_abc#normalState#down");

		mColorFuncDownSet
				.add("singleTextBtnStyle#function_hwdelete#normalState#down");

		mColorFuncDownSet.add("singleTextBtnStyle#function#normalState#down");
		mColorFuncDownSet
				.add("singleTextBtnStyle#function_digit#normalState#down");
		mColorFuncDownSet
				.add("singleTextBtnStyle#function_123_digit#normalState#down");

		mColorFuncDownSet
				.add("singleTextBtnStyle#function_abc_special#normalState#down");

		// Holds the pressed-state keys of ordinary input keys, candidates, compose text, panels
		// and decorate lines.
		mColorCommonDownSet.clear();
		mColorCommonDownSet
				.add("singleTextBtnStyle#input_number#normalState#down");
		mColorCommonDownSet
				.add("singleTextBtnStyle#grid_handwrite_symbol#normalState#down");

		mColorCommonDownSet
				.add("singleTextBtnStyle#grid_candidate2_ex#normalState#down");
		mColorCommonDownSet
				.add("singleTextBtnStyle#grid_candidate2_ex#focusState#down");
		mColorCommonDownSet
				.add("singleTextBtnStyle#grid_candidate2#normalState#down");
		mColorCommonDownSet
				.add("singleTextBtnStyle#grid_candidate2#focusState#down");

		mColorCommonDownSet.add("singleTextBtnStyle#grid_symbol#normalState#down");
		mColorCommonDownSet.add("singleTextBtnStyle#input_number#normalState#down");
		mColorCommonDownSet
				.add("singleTextBtnStyle#input_qwerty_symbol#normalState#down");
		mColorCommonDownSet.add("singleTextBtnStyle#input_stroke#normalState#down");
		mColorCommonDownSet
				.add("singleTextBtnStyle#input_digit_symbol#normalState#down");
		mColorCommonDownSet
				.add("singleTextBtnStyle#grid_handwrite_symbol#normalState#down");

		mColorCommonDownSet
				.add("dualTextBtnStyle#function_capslock_qwerty#normalState#down");
		mColorCommonDownSet.add("dualTextBtnStyle#grid_symbol#normalState#down");
		mColorCommonDownSet.add("dualTextBtnStyle#input_01#normalState#down");
		mColorCommonDownSet.add("dualTextBtnStyle#input_qwerty#normalState#down");
		mColorCommonDownSet.add("dualTextBtnStyle#input_abc#normalState#down");
		mColorCommonDownSet
				.add("dualTextBtnStyle#grid_candidate1_ex#normalState#down");

		mColorCommonDownSet
				.add("dualTextBtnStyle#function_space_special#normalState#down");
		mColorCommonDownSet
				.add("dualTextBtnStyle#function_switch_special#focusState#down");
		mColorCommonDownSet
				.add("dualTextBtnStyle#input_space_qwerty_special#normalState#down");
		mColorCommonDownSet
				.add("dualTextBtnStyle#function_switch_small_special#focusState#down");
		mColorCommonDownSet
				.add("dualTextBtnStyle#function_switch_small_special#normalState#down");
		mColorCommonDownSet
				.add("dualTextBtnStyle#input_space_digit_special#normalState#down");
		mColorCommonDownSet
				.add("dualTextBtnStyle#function_switch_special#normalState#down");
		mColorCommonDownSet
				.add("dualTextBtnStyle#function_capslock_digit#normalState#down");

		mColorCommonDownSet
				.add("dualTextBtnStyle#function_capslock#normalState#down");

		// 静态文本样式
		mColorCommonDownSet.add("staticTextStyle#compose#normalState#down");
		mColorCommonDownSet.add("staticTextStyle#compose_focus#normalState#down");

		// 面板样式
		mColorCommonDownSet
				.add("panelStyle#keyboard_landscape_candidate#normalState#down");
		mColorCommonDownSet
				.add("panelStyle#keyboard_portrait_candidate#normalState#down");
		mColorCommonDownSet.add("panelStyle#function_panel#normalState#down");
		mColorCommonDownSet.add("panelStyle#keyboard_landscape#normalState#down");
		mColorCommonDownSet
				.add("panelStyle#keyboard_portrait#normalState#down");
		mColorCommonDownSet
				.add("panelStyle#keyboard_portrait#normalState#down");

		mColorCommonDownSet.add("panelStyle#input_panel#normalState#down");
		mColorCommonDownSet.add("panelStyle#toolbar_landscape#normalState#down");
		mColorCommonDownSet.add("panelStyle#toolbar_portrait#normalState#down");
		mColorCommonDownSet.add("panelStyle#input_symbol_panel#normalState#down");
		mColorCommonDownSet.add("panelStyle#none#normalState#down");
		mColorCommonDownSet
				.add("panelStyle#input_symbol_panel_fg#normalState#down");

		// 装饰线样式
		mColorCommonDownSet
				.add("decorateLineStyle#candidate_horizontal_right#normalState#down");
		mColorCommonDownSet
				.add("decorateLineStyle#candidate_grid_top#normalState#down");
		mColorCommonDownSet
				.add("decorateLineStyle#candidate_vertical_hw_bottom#normalState#down");
		mColorCommonDownSet
				.add("decorateLineStyle#candidate_vertical_top#normalState#down");
		mColorCommonDownSet
				.add("decorateLineStyle#candidate_vertical_hw_top#normalState#down");
		mColorCommonDownSet
				.add("decorateLineStyle#candidate_grid_left#normalState#down");
		mColorCommonDownSet
				.add("decorateLineStyle#candidate_horizontal_left#normalState#down");
		mColorCommonDownSet
				.add("decorateLineStyle#candidate_vertical_bottom#normalState#down");
		mColorCommonDownSet
				.add("decorateLineStyle#candidate_vertical_bottom#normalState#down");
		mColorCommonDownSet
				.add("decorateLineStyle#candidate_grid_bottom#normalState#down");
		mColorCommonDownSet
				.add("decorateLineStyle#candidate_grid_right#normalState#down");

		// Besides the toolbar down key and the grid_candidate1 keys, this set holds the "disable"
		// press keys, so disabled function keys take the candidate colour.
		mColorReplaceLightSet.add("dualTextBtnStyle#grid_candidate1#normalState#up");

		mColorReplaceLightSet
				.add("singleTextBtnStyle#toolbar#normalState#down");// 按下颜色重替

		mColorReplaceLightSet
				.add("dualTextBtnStyle#function_switch_special#normalState#disable");
		mColorReplaceLightSet
				.add("singleTextBtnStyle#function_hwdelete#normalState#disable");
		mColorReplaceLightSet
				.add("multiTextBtnStyle#function_switch#normalState#disable");
		mColorReplaceLightSet
				.add("singleTextBtnStyle#function_qwerty#normalState#disable");
		mColorReplaceLightSet
				.add("singleTextBtnStyle#function_digit#normalState#disable");
		mColorReplaceLightSet
				.add("dualTextBtnStyle#grid_candidate1#focusState#down");

	}

	/**
	 * Applies the palette to every entry of styleMap in place. Keys must be Strings and values
	 * IQSStyle, or the casts below fail. Each entry first gets its background icon renamed, then
	 * one text colour chosen from the sets. After that, the compose and balloon keys get their
	 * special handling.
	 */
	public void transfer(Map styleMap)
	{
		Iterator iter = styleMap.entrySet().iterator();
		while (iter.hasNext())
		{ // 我们采用了Map.Entry接口的iterator
			Map.Entry entry = (Map.Entry) iter.next();
			String key = (String) entry.getKey();
			IQSStyle value = (IQSStyle) entry.getValue();
			
			// Runs for every entry, whatever its key, so background images are renamed even for
			// styles that get no colour.
			transferBGIcon(value);

			// The sets are checked in order and only the first match is used: normal, then
			// replace-light, then common down, then function down. For example,
			// "singleTextBtnStyle#input_stroke#normalState#down" is in both down sets and gets
			// mKeyPressColor.
			if (mColorCommonNormalSet.contains(key))
			{
				transferStyleColor(value, mColor);
			} else if (mColorReplaceLightSet.contains(key))
			{
				transferStyleColor(value, mCandColor);
			} else if (mColorCommonDownSet.contains(key))
			{
				transferStyleColor(value, mKeyPressColor);
			} else if (mColorFuncDownSet.contains(key))
			{
				transferStyleColor(value, mFuncPressColor);
			}
			
			
			// This key also matched mColorCommonNormalSet above, so the compose text takes mColor
			// and then its background is filled with mComposeBgColor.
			if ("staticTextStyle#compose#normalState#up".equals(key))
			{
				transferRoundRectBG(value,mComposeBgColor);
			}
			else if ("singleTextBtnStyle#balloon_short#normalState#up".equals(key))
			{
				// The balloon keys are in none of the colour sets, so only these branches colour
				// them: up states use the normal font colour, down states the focus font colour,
				// and all four use the balloon background.
				transferStyleColor(value, mBalloonNormalFontColor);
				transferRoundRectBG(value,mBalloonBgColor);
			}
			else if ("singleTextBtnStyle#balloon_long#normalState#up".equals(key))
			{
				transferStyleColor(value, mBalloonNormalFontColor);
				transferRoundRectBG(value,mBalloonBgColor);
			}
			else if ("singleTextBtnStyle#balloon_short#normalState#down".equals(key))
			{
				transferStyleColor(value, mBalloonFocusFontColor);
				transferRoundRectBG(value,mBalloonBgColor);
			}
			else if ("singleTextBtnStyle#balloon_long#normalState#down".equals(key))
			{
				transferStyleColor(value, mBalloonFocusFontColor);
				transferRoundRectBG(value,mBalloonBgColor);
			}

		}

	}
}
