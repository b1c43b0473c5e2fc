/*
 * Lays out button cells inside a panel using one of five layout rules, and keeps their text sized
 * to fit. It grows or shrinks the visible rectangle in page steps, draws the cells with optional
 * separator lines, and moves a keyboard focus among them. loadFromBuf reads the skin block, clones
 * the button fonts and then calls afterLoadSkin, which derives the cell size, page size and
 * margins; calcGridBorder turns these into the borders that every layout method reads. Callers
 * drive the grid through message ids in ctrlProc and msgProc. Adding an item runs addGrid,
 * setUnitProp, countSurfaceSize, layoutTheLastUnit and then setUnitRect, all working on the cell
 * at index m_nGridNum.
 */
package com.tencent.qqpinyin.skin.ctrl;

import com.tencent.qqpinyin.skin.common.QSStylePool$StyleSet;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.tencent.qqpinyin.client.HorizontalScrollGridView;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skin.common.QSStylePool;
import com.tencent.qqpinyin.skin.common.QSUtility;
import com.tencent.qqpinyin.skin.interfaces.IQSCanvas;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.IQSFont;
import com.tencent.qqpinyin.skin.interfaces.IQSFontPool;
import com.tencent.qqpinyin.skin.interfaces.IQSParam;
import com.tencent.qqpinyin.skin.interfaces.IQSRender;
import com.tencent.qqpinyin.skin.interfaces.IQSStyle;
import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.skin.qstypedef.QSSize;
import com.tencent.qqpinyin.util.TranslateFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import com.tencent.qqpinyin.crash.DebugLogger;

public class QSGridCtrl extends QSPanelCtrl
{
	/********************** Const define ******************************************/
	public static final int QS_GRID_NUM_INTERVAL = 5;			//动态增减格子数时最大格子数的增减值
	/**
	 * Value assigned to m_nGridArraySize at construction and again on the full clear (message
	 * 1028).
	 */
	public static final int QS_GRID_NUM_INIT = 10;			//初始实例化的格子数
	/**
	 * Used by the 8421 layout: a row counts as full once the last cell's right edge passes
	 * m_nLineWidth minus this value.
	 */
	public static final int QS_GRID_UNIT_ACCURACY_TOLERENT = 5;	//判断格子是否排满一行时的宽度容差
	/**
	 * Returned by getFocusCtrlIndex and setUnitFocusState when cells are laid out but none of
	 * them, among the first m_nGridNum, is the focus.
	 */
	public static final int QS_GRID_FOCUS_NOFOCUS_UNIT = -1;//表明当前有格子，但无一个格子是获得焦点的
	/**
	 * Returned when m_nGridNum is zero, checked before any search for the focus.
	 */
	public static final int QS_GRID_FOCUS_NO_UNIT = -2;			//表明当前整个表格中无一个有效格子
	
	/********************** Enum define *******************************************/
	public static final int QS_AUTO_GRID = 0;				//自动布局
	public static final int QS_8421_GRID = 1;				//8421布局
	public static final int QS_STATIC_HOR_GRID = 2;			//固定大小格子，水平布局
	public static final int QS_STATIC_VER_GRID = 3;			//固定大小格子，垂直布局
	public static final int QS_WIDTH_GRID = 4;				//宽度与有效区域相同的格子布局
	
	public static final int QS_TYPE_COUNT = 5;

	/**
	 * Mirror of m_rcAbsolute, refreshed at the end of adjustScreenRect, scaled by resize and set
	 * to null by terminate; stays null until adjustScreenRect first runs.
	 */
	FloatRect mGridViewBounds;
	/********************** Member Var define *******************************************/
	protected FloatRect m_rcGridMargin = new FloatRect();			//4个方向上的margin
	/**
	 * Overwritten by loadFromBuf or setLayoutType; the 8421 value only holds until then.
	 */
	protected int m_eGridLayoutType = QS_8421_GRID;				//皮肤文件中记录的布局类型
	/**
	 * Id of the style set shared by every cell; each row of that set holds a button style id in
	 * column 1.
	 */
	protected int m_nUnitStyleId = -1;
	/**
	 * Rectangle handed to each cell through setFkgRect; read from the skin and scaled by resize.
	 */
	protected FloatRect m_rcFkg;
	protected QSSize m_szUnit;						//每个格子的大小
	protected QSSize	m_szUnitInterval;		//每个格子需要预留的margin值
	protected QSSize m_szMargin = new QSSize();		//有效布局区域与格子的间隔
	protected QSSize m_szTxtInterval;			//文字与格子边框的间隔
	/**
	 * Set by afterLoadSkin to the usable width minus both m_szMargin.cx margins; the auto and 8421
	 * layouts measure rows against it.
	 */
	protected int m_nLineWidth;					//对于多行的格子及文本可用来测试的宽度
	/**
	 * Set by afterLoadSkin to columns × (cell width + interval); expandPage and messages 1027 and
	 * 1029 move the rectangle edges in steps of this value.
	 */
	private float m_fPageWidth = 0.0f;				//一页的宽度
	private float m_fPageHeight = 0.0f;
	private float scrollStartX = 0.0f;
	private float scrollStartY = 0.0f;
	/**
	 * -1 after a clear; the first auto layout then stores how far the first cell overflows
	 * m_nLineWidth, or 0.
	 */
	private int mScrollLocation = -1;
	/**
	 * Layout limits from calcGridBorder, expressed in the grid's own coordinates rather than
	 * screen coordinates.
	 */
	private float m_fBorderX;		//格子布局的边界
	private float m_fBorderY;
	private float m_fBorderRight;
	private float m_fBorderBottom;
	protected QSCtrl m_pFocusCtrl;					//当前焦点
	
	
	protected IQSStyle m_pBtnStyle = null;
	protected IQSFont m_pBtnFont = null;
	protected Typeface m_nFace = null;
	
	/**
	 * Cells in m_pGridArray are never released by a plain clear: m_nGridNum counts cells laid out
	 * now, and m_nDataNum counts cells created so far, so indexes from m_nGridNum up to m_nDataNum
	 * - 1 are spares for reuse.
	 */
	protected int		m_nGridArraySize;
	protected List	 m_pGridArray;					//存储格子的列表
	protected int		m_nGridNum;
	protected int		m_nDataNum;					//记住上次总共初始化或申请的格子数
	
	/**
	 * Width ratio stored by the last resize call.
	 */
	private float mXFactor = 1;
	/**
	 * Last scale applied by setFontScale; a repeated call with the same value does nothing.
	 */
	private float mPrevSceal = 1;
	/**
	 * Dividing a page count by 0.99 before truncating keeps a count just under a whole number from
	 * dropping: 1.995 / 0.99 = 2.015, which truncates to 2 instead of 1.
	 */
	private final float ROUND_FACTOR = 0.99f;
	
	/**
	 * Optional separator lines drawn along each shown cell in draw; set through
	 * setDecorateLineCtr.
	 */
	QSLineCtrl mLeftDecorateLineCtrl=null;
	QSLineCtrl mRightDecorateLineCtrl = null;
	QSLineCtrl mTopDecorateLineCtrl = null;
	QSLineCtrl mBottomDecorateLineCtrl = null;
	/**
	 * Running widths used only by the D-pad focus moves in setUnitFocusState to decide when to
	 * scroll the candidate view.
	 */
	private float mGridWidthSum = 0;
	private float mGridScrollPos = 0;
	public boolean isUseCustomFont = false;
	/**
	 * Reused for every separator line drawn, so draw allocates nothing per cell.
	 */
	FloatRect mDecorateRect = new FloatRect();
	
	/****	construct and interface	***/
	public QSGridCtrl (QSCtrl parentCtrl, IQSParam pParam)
	{
		super (parentCtrl, pParam);
		// The parent constructor runs first, and the type id is then replaced with the grid type.
		m_nTypeId = IQSCtrl.QSCtrlType.QS_CTRL_GRID.value;
		
		m_nGridArraySize = (int) QS_GRID_NUM_INIT;
		
		m_pGridArray = new ArrayList();
		m_nGridNum	= 0;
		m_nDataNum = 0;
	}

	public void create (FloatRect pWindowRect)
	{
	}

	/********************** public func ******************************************/
	public int createNewFont (int nFontId, float fontScale)
	{
		// Clones the pool font, sets the clone's height to the original height times fontScale (a
		// height of 20 at scale 1.5 gives 30), and adds it to the pool; returns -1 when nFontId is
		// not in the pool.
		int newFontId = -1;
		IQSFontPool fontPool = m_pQSParam.getPoolMgr().getFontPool();
		IQSFont font = fontPool.getFontById(nFontId);
		if (font != null)
		{
			IQSFont newFont = font.clone();
			newFont.setHeight(newFont.getOrigialHeight() * fontScale);
			newFontId = fontPool.addFont(newFont, true);
		}
		
		return newFontId;
	}

	public void createScaleFont ()
	{
		// Gives every button style in the unit style set a fresh clone of its font at scale 1, so
		// that setFontScale later resizes these clones and not the fonts the clones came from.
		QSStylePool$StyleSet Style = m_stylePool.getStyleSetById(m_nUnitStyleId);
		if (Style != null)
		{
			HashMap scaledFontCache = new HashMap();
			int aarray[][] = Style.getpArray();
			for (int i = 0; i < aarray.length; i++)
			{
				int btnFontId = getBtnFontId(aarray[i][1]);
				// scaledFontCache maps a source font id to its clone id, so styles sharing one
				// source font end up sharing one clone and the pool grows by one font per distinct
				// source.
				Object scaledFontId = scaledFontCache.get(btnFontId);
				if (scaledFontId == null)
				{
					int newBtnFontId = createNewFont(btnFontId, 1);
					if (newBtnFontId != -1)
					{
						setBtnFontId(aarray[i][1], newBtnFontId);
						scaledFontCache.put(btnFontId, newBtnFontId);
					}
				}
				else
				{
					setBtnFontId(aarray[i][1], (Integer)scaledFontId);
				}
			}
		}
		
		// Style font ids have just changed, so the cached button font and typeface are loaded
		// again.
		setCurBtnFont();
	}

	public int getBtnFontId (int nStyleId)
	{
		// Returns the text font of a single-text style (type 528) or the left text font of a dual
		// style (type 544), and -1 for a missing style or any other type.
		int nFontId = -1;
		
		// Side effect: m_pBtnStyle is overwritten on every call; callers such as createScaleFont
		// finish with setCurBtnFont, which sets it again from the first style of the set.
		m_pBtnStyle = m_stylePool.getStyleById(nStyleId);
		
		if (m_pBtnStyle != null)
		{
			if (m_pBtnStyle.getType() == 528)
			{
				nFontId = ((QSSingleButtonStyle)m_pBtnStyle).getTextFontId();
			}
			else if (m_pBtnStyle.getType() == 544)
			{
				nFontId = ((QSDualButtonStyle)m_pBtnStyle).getLeftTextFont();
			}
		}
		
		return nFontId;
	}

	public void setBtnFontId (int nStyleId, int newFont)
	{
		// Writes the font id back into the same two style types that getBtnFontId reads; styles of
		// any other type are left unchanged.
		m_pBtnStyle = m_stylePool.getStyleById(nStyleId);
		
		if(m_pBtnStyle != null)
		{
			if (m_pBtnStyle.getType() == 528)
			{
				((QSSingleButtonStyle)m_pBtnStyle).setTextFont(newFont);
			}
			else if (m_pBtnStyle.getType() == 544)
			{
				((QSDualButtonStyle)m_pBtnStyle).setLeftTextFont(newFont);
			}
		}
	}

	public void setCurBtnFont ()
	{
		// Loads the font and typeface that countSurfaceSize uses to measure text. Only the style
		// in the first row of the unit set is read, and only when it has type 0x0210 (the same
		// value as 528 above); otherwise m_pBtnFont and m_nFace keep their earlier values.
		QSStylePool$StyleSet set = m_stylePool.getStyleSetById(this.m_nUnitStyleId);
		if (set != null)
		{
			int styleId = set.getpArray()[0][1];
			this.m_pBtnStyle = m_stylePool.getStyleById(styleId);
			if (m_pBtnStyle != null && m_pBtnStyle.getType() == 0x0210)
			{
				if (m_pBtnStyle != null)
				{
					IQSFontPool fontPool = m_pQSParam.getPoolMgr().getFontPool();
					this.m_pBtnFont = fontPool.getFontById(((QSSingleButtonStyle)m_pBtnStyle).getTextFontId());
					if (this.m_pBtnFont != null)
					{
						this.m_nFace = fontPool.getTypeface(m_pBtnFont.getTypefaceName());
					}
				}
			}
		}
	}

	public void setDecorateLineCtr(QSCtrl leftLineCtrl, QSCtrl rightLineCtrl,
	        QSCtrl topLineCtrl, QSCtrl bottomLineCtrl)
	{
		// Each argument is stored only if it is a QSLineCtrl; any other value, including null,
		// leaves the previous line as it was.
		if (leftLineCtrl instanceof QSLineCtrl)
		{
			mLeftDecorateLineCtrl = (QSLineCtrl)leftLineCtrl;
		}
		if (rightLineCtrl instanceof QSLineCtrl)
		{
			mRightDecorateLineCtrl = (QSLineCtrl)rightLineCtrl;
		}
		if (topLineCtrl instanceof QSLineCtrl)
		{
			mTopDecorateLineCtrl = (QSLineCtrl)topLineCtrl;
		}
		if (bottomLineCtrl instanceof QSLineCtrl)
		{
			mBottomDecorateLineCtrl = (QSLineCtrl)bottomLineCtrl;
		}
	}

	public void reLayoutGrid (int nRefIndex)
	{
	}

	public void setFontScale (float scale)
	{
		// Resizes the button fonts in place. Because each height is taken from the font's original
		// height times scale, repeated calls do not compound; the map only stops a font shared by
		// several styles from being handled twice.
		if (mPrevSceal != scale)
		{
			mPrevSceal = scale;
			QSStylePool$StyleSet Style = m_stylePool.getStyleSetById(m_nUnitStyleId);
			IQSFontPool fontPool = m_pQSParam.getPoolMgr().getFontPool();
			if (Style != null)
			{
				int aarray[][] = Style.getpArray();
				HashMap map = new HashMap();
				for (int i = 0; i < aarray.length; i++)
				{
					int btnFontId = getBtnFontId(aarray[i][1]);
					if (map.get(btnFontId) == null)
					{
						IQSFont font = fontPool.getFontById(btnFontId);
						if (font != null)
						{
							font.setHeight(font.getOrigialHeight() * scale);
						}
					}
					map.put(btnFontId, 1);
				}
			}
			setCurBtnFont();
		}
	}

	public QSCtrl getFocusCtrl ()
	{
		// A focus cell is returned only while at least one cell is laid out; after a clear
		// m_nGridNum is 0 and this returns null.
		if (m_nGridNum > 0)
		{
			if (m_pFocusCtrl != null)
			{
				return m_pFocusCtrl;
			}
		}
		return null;
	}

	public int getFocusCtrlIndex ()
	{
		// Compares object identity over the laid-out cells only, so a focus cell sitting in the
		// spare part of m_pGridArray yields QS_GRID_FOCUS_NOFOCUS_UNIT.
		if (m_nGridNum <= 0)
		{
			return QS_GRID_FOCUS_NO_UNIT;
		}
		if (m_pFocusCtrl != null)
		{
			for (int i = 0; i < m_nGridNum; i++)
			{
				if (m_pFocusCtrl == (QSCtrl)m_pGridArray.get(i))
				{
					return i;
				}
			}
		}
		return QS_GRID_FOCUS_NOFOCUS_UNIT;
	}
	
	/**
	 * return the grid view bounds<br>
	 * m_rcAbs/m_rcShow are all coordinates on current screen<br>
	 * @return
	 */
	public FloatRect getGridViewBounds()
	{
		return mGridViewBounds;
	}

	public FloatRect getLastButtonRect ()
	{
		FloatRect rect = null;
		// Returns the screen rectangle of the last laid-out cell, or null when no cell is laid
		// out.
		if (m_pGridArray != null && m_nGridNum > 0)
		{
			if (m_pGridArray.size() >= m_nGridNum)
			{
				QSCtrl lastCtrl = (QSCtrl)m_pGridArray.get(m_nGridNum - 1);
				rect = lastCtrl.getScreenRect();
			}
		}
		return rect;
	}

	public float getPageHeight ()
	{
		return m_fPageHeight;
	}

	public float getPageWidth ()
	{
		return m_fPageWidth;
	}

	public int getScrollLocation ()
	{
		return mScrollLocation;
	}

	//格子高度加上格子间隔
	public int getUnitHeight ()
	{
		// Row pitch: with a 40-pixel cell and a 4-pixel interval, rows start 44 pixels apart.
		return m_szUnit.cy + m_szUnitInterval.cy;
	}

	public int getUnitStyleId ()
	{
		return m_nUnitStyleId;
	}

	public int getUnitTipId (int nIndex)
	{
		// Always returns 0.
		return 0;
	}

	/**
	 * 获取格子宽度加上格子间隔<br>
	 * @return
	 */
	public int getUnitWidth ()
	{
		return m_szUnit.cx + m_szUnitInterval.cx;
	}

	public int getUnitaAtualHeight()
	{
		return m_szUnit.cy;
	}

	public float getXFactor()
	{
		return mXFactor;
	}

	public boolean layoutTheLastUnit (QSSize pSize, boolean bCustomSize)
	{
		boolean rtn = false;
		// Places the cell at index m_nGridNum by the current layout rule and returns false when it
		// does not fit; bCustomSize reaches only the auto layout.
		switch (m_eGridLayoutType)
		{
			case QSGridCtrl.QS_AUTO_GRID :
				rtn = layoutUnitByAuto(pSize, bCustomSize);
				break;
			case QSGridCtrl.QS_8421_GRID :
				rtn = layoutUnitBy8421(pSize);
				break;
			case QSGridCtrl.QS_STATIC_HOR_GRID :
				rtn = layoutUnitByHorStatic(pSize);
				break;
			case QSGridCtrl.QS_STATIC_VER_GRID :
				rtn = layoutUnitByVerStatic(pSize);
				break;
			case QSGridCtrl.QS_WIDTH_GRID :
				rtn = layoutUnitByWidth(pSize);
				break;
			default :
				rtn = layoutUnitByHorStatic(pSize);
				break;
		}
		
		return rtn;
	}

	/**
	 * 添加一个布局按钮，布局成功时返回true<br>
	 * @param pUnitItem
	 * @return
	 */
	public boolean addGrid (boolean bCustomSize, Object pUnitItem)
	{
		boolean rtn = true;
		QSCtrl ctrl = null;
		// No spare cell is left, so a new button is created, appended and registered as a child.
		// Otherwise the cell created earlier at index m_nGridNum is reused, which relies on
		// m_nDataNum matching the list size.
		if (m_nDataNum <= m_nGridNum)
		{
			QSSingleButtonCtrl button = new QSSingleButtonCtrl(this,m_pQSParam);
			button.setPadding(0, 0);
			m_pGridArray.add(button);
			ctrl = (QSCtrl)(m_pGridArray.get(m_nGridNum));
			this.addCtrl(ctrl);
			ctrl.setStyle(m_nUnitStyleId);
			ctrl.setObserver(this);

			// Counted as created even if the layout below fails, so the next addGrid reuses this
			// cell instead of creating another.
			m_nDataNum++;
		}
		else
		{
			ctrl = (QSCtrl)m_pGridArray.get(m_nGridNum);
		}

		// Must run before the layout: setUnitProp and setUnitRect both act on the cell at
		// m_nGridNum, which only becomes the last laid-out cell once m_nGridNum is incremented on
		// success.
		setUnitProp(pUnitItem);

		//布局格子内容，包括对是否有自定义长度的判断等
		QSSize Size = countSurfaceSize(pUnitItem);
		// layoutTheLastUnit is called with true whatever bCustomSize was. On failure the cell
		// stays hidden and uncounted, and the caller can expand a page and retry.
		if (!layoutTheLastUnit(Size, true))
		{
			rtn = false;
		}
		else
		{
			ctrl.setShow(true);
			m_nGridNum++;
			rtn = true;
		}
		return rtn;
	}

	protected boolean addBlankGrid (int width, boolean bCustomSize)
	{
		// Same reuse rule as addGrid, but the cell is given a fixed width and the unit height and
		// carries no text: on success its observer is removed and its text id is set to -1.
		boolean bRet = true;
		QSCtrl ctrl = null;
		int m_nCustomedGridNum = bCustomSize ? m_nGridNum : m_nGridNum;
		if (m_nDataNum <= m_nGridNum)
		{
			QSSingleButtonCtrl button = new QSSingleButtonCtrl(this,m_pQSParam);
			button.setPadding(0, 0);
			m_pGridArray.add(button);
			ctrl = (QSCtrl)m_pGridArray.get(m_nGridNum);
			this.addCtrl(ctrl);
			ctrl.setStyle(m_nUnitStyleId);
			ctrl.setObserver(this);
			m_nDataNum++;
		}
		else
		{
			ctrl = (QSCtrl)m_pGridArray.get(m_nGridNum);
		}

		QSSize Size = new QSSize(width, m_szUnit.cy);
		if (!layoutTheLastUnit(Size, true))
		{
			bRet = false;
		}
		else
		{
			ctrl.setObserver(null);
			clearUnitContent(ctrl);
			ctrl.setShow(true);
			m_nGridNum++;
			bRet = true;
		}

		return bRet;
	}

	public void ResetScreenRect ()
	{
		// Puts the grid back at its own origin with its loaded size, moves every child
		// accordingly, and recomputes the layout borders from the restored width and height.
		m_rcAbsolute.width = m_rcBounds.width;
		m_rcAbsolute.height = m_rcBounds.height;
		m_rcBounds.x	= 0;
		m_rcBounds.y	= 0;
		m_rcAbsolute.x = 0;
		m_rcAbsolute.y = 0;

		for (int i = 0; i < m_nCtrlTotal; i++)
		{
			QSCtrl ctrl = (QSCtrl)m_pCtrlList.get(i);
			ctrl.adjustScreenRect();
		}
		calcGridBorder();
	}

	public void adjustGridScreenRect ()
	{
		// m_rcAbsolute is created from m_rcShow on first use; after that only its origin is reset
		// and its size is kept.
		if (m_rcAbsolute == null)
		{
			m_rcAbsolute = new FloatRect(m_rcShow);
		}
		else
		{
			m_rcAbsolute.x = 0;
			m_rcAbsolute.y = 0;
		}
		m_rcBounds.x	= 0;
		m_rcBounds.y	= 0;

		for (int i = 0; i < m_nCtrlTotal; i++)
		{
			QSCtrl ctrl = (QSCtrl)m_pCtrlList.get(i);
			ctrl.adjustScreenRect();
		}
	}

	/**
	 * 根据父控件调整坐标，并移除超出右边界的格子<br>
	 * 由于移除会改变格子列表，m_nDataNum同步为剩余的格子数<br>
	 */
	public void adjustPanelScreenRect ()
	{
		// Places the grid at its show rectangle offset by the parent's position, then drops cells
		// from the end of m_pGridArray whose right edge lies past the grid's right edge, stopping
		// at the first cell that fits.
		FloatRect.copy (m_rcAbsolute, m_rcShow);
		QSCtrl parent = m_pParentCtrl;
		if (parent != null && parent.getScreenRect() != null)
		{
			m_rcAbsolute.x += (parent.getScreenRect().x);
			m_rcAbsolute.y += (parent.getScreenRect().y);
		}
		FloatRect.copy (m_rcBounds, m_rcShow);

		for (int i = m_pGridArray.size() - 1; i >= 0; i--)
		{
			FloatRect rect = ((QSCtrl)(m_pGridArray.get(i))).getScreenRect();
			if (rect.x + rect.width <= m_rcAbsolute.x + m_rcAbsolute.width)
			{
				break;
			}
			m_pGridArray.remove(i);
		}
		// Cells are dropped from m_pGridArray only; the child list filled by addCtrl and
		// m_nGridNum are left as they are.
		m_nDataNum = m_pGridArray.size();
	}

	/**
	 * 调整当前显示框的大小和位置，根据父框的实际位置（坐标地址）和实际大小（尺寸大小）<br>
	 * 修改调整策略：对于绝对矩形，坐标至于粘滞边界处，宽高在不大于父控件的前提下进行居中调整<br>
	 */
	@Override
	public void adjustScreenRect() {
		FloatRect.copy(m_rcAbsolute, m_rcShow);
		QSCtrl parent = m_pParentCtrl;
		if (parent != null && parent.getScreenRect() != null) {
			FloatRect parentRect = parent.getScreenRect();
			m_rcAbsolute.x += (parentRect.x);
			m_rcAbsolute.y += (parentRect.y);
			// ratio may be caused by scale the panel
			// so the difference should be check
			// the absolute rect should be set to align with parent's
			// just like Gravity.CENTER
			int wDiff = (int)parentRect.width - (int)m_rcAbsolute.width;
			// Wider than or as wide as the parent: the grid snaps to the parent's x and width.
			if (wDiff <= 0)
			{
				m_rcAbsolute.x = parentRect.x;
				m_rcAbsolute.width = parentRect.width;
			}
			else  // check if the parent's difference is matched
			{
				// Example with a parent 300 wide: a grid 296 wide gives wDiff 4 (even) and moves
				// right by half a pixel; a grid 297 wide gives wDiff 3 (odd), moves right by 1 and
				// loses 1 pixel of width.
				if (wDiff % 2 == 0)
				{
					m_rcAbsolute.x += 0.5f;
				}
				else
				{
					m_rcAbsolute.x += 1;
					m_rcAbsolute.width -= 1;
				}
			}

			int hDiff = (int)parentRect.height - (int)m_rcAbsolute.height;
			// Height is only clamped to the parent; no centering offset is applied vertically.
			if (hDiff <= 0)
			{
				m_rcAbsolute.y = parentRect.y;
				m_rcAbsolute.height = parentRect.height;
			}
		}
		FloatRect.copy(m_rcBounds, m_rcShow);

		// Same trimming of overflowing cells as adjustPanelScreenRect, using the rectangle
		// adjusted above.
		for (int i = m_pGridArray.size() - 1; i >= 0; i--) {
			FloatRect rect = ((QSCtrl) (m_pGridArray.get(i))).getScreenRect();
			if (rect.x + rect.width <= m_rcAbsolute.x + m_rcAbsolute.width)
			{
				break;
			}
			m_pGridArray.remove(i);
		}
		m_nDataNum = m_pGridArray.size();
		
		//同步mGridViewBounds为当前的绝对矩形
		if (this.mGridViewBounds == null)
		{
			// Created on the first call and copied in place afterwards, so a reference held by a
			// caller keeps seeing the updated bounds.
			this.mGridViewBounds = new FloatRect(this.m_rcAbsolute);
		}
		else
		{
			FloatRect.copy(this.mGridViewBounds, this.m_rcAbsolute);
		}
	}

	@Override
	public FloatRect getScreenRect() {
		// May be wider or taller than the client rectangle after pages have been expanded.
		return m_rcAbsolute;
	}

	@Override
	public FloatRect getClientRect() {
		return m_rcBounds;
	}
	
	public IQSRender getBackgroundRender()
	{
		// Looks up the background render of the panel's own style set (first row only); returns
		// null when the set is missing or its style is not a panel style.
		QSStylePool$StyleSet set = m_stylePool.getStyleSetById(m_nStyleId);
        if (null != set)
        {
            int styleID = set.getpArray()[0][1];
            IQSStyle iQSStyle = this.m_stylePool.getStyleById(styleID);
            if (iQSStyle instanceof QSPanelStyle)
            {
                QSPanelStyle panelStyle = (QSPanelStyle) iQSStyle;
                if (null != panelStyle)
                {
                    return m_pQSParam.getPoolMgr().getRenderPool().getRenderById(
                            panelStyle.getBkgId());
                }
            }
        }
        return null;
	}
	
	public boolean layoutUnitByAuto (QSSize pSize, boolean bCustomSize)
	{
		FloatRect sameLineLastButton;
		FloatRect thisUnit;

		// Both branches give the same value: text width plus the text interval on each side.
		int nGridWidth = bCustomSize ? pSize.cx + m_szTxtInterval.cx + m_szTxtInterval.cx:pSize.cx+m_szTxtInterval.cx+m_szTxtInterval.cx;
		int nNewRect = 0;
		
		// Custom size: the cell is at least one unit wide and otherwise exactly as wide as its
		// text.
		if(bCustomSize)
		{
			if(nGridWidth<m_szUnit.cx)
			{
				nNewRect=  m_szUnit.cx;
			}
			else
			{
				nNewRect = nGridWidth;
			}
		}
		else
		{
			// Otherwise the width is rounded up to whole units, gaps included. With a unit of 60,
			// an interval of 4 and a grid width of 130: nScale is 2, giving 3 × 60 + 2 × 4 = 188.
			// An exact multiple such as 120 also gives 188.
			int nScale = nGridWidth /m_szUnit.cx;
			nNewRect = m_szUnit.cx *(nScale+1) + nScale*m_szUnitInterval.cx;
		}
		
		//首次布局时，若格子宽于有效行宽，则记录超出的宽度并扩展显示框
		if (mScrollLocation < 0)
		{
			if (nNewRect > m_nLineWidth)
			{
				mScrollLocation = nNewRect - m_nLineWidth;
				m_rcAbsolute.width += mScrollLocation;
			}
			else
			{
				mScrollLocation = 0;
			}
		}
		
		// The previous cell is the anchor; for the first cell a zero-width anchor at the top-left
		// border stands in for it.
		if (m_nGridNum > 0)
		{
			sameLineLastButton = ((QSCtrl)m_pGridArray.get(m_nGridNum - 1)).getClientRect();
		}
		else
		{
			sameLineLastButton = new FloatRect(m_fBorderX, m_fBorderY, 0, m_szUnit.cy);
		}

		thisUnit = new FloatRect(0, 0, nNewRect, m_szUnit.cy);
		
		// Space left on the row after placing this cell at the anchor's right edge. With a border
		// right of 500, a cell 100 wide and an anchor ending at 380, the gap is 20, so the cell
		// stays on this row.
		float lastUnitGap = m_fBorderRight - nNewRect - (sameLineLastButton.x + sameLineLastButton.width);//这里没有计算gap为m_szUnitInterval.cx的情况
		
		// The first cell starts exactly at the border, with no interval in front of it.
		if (m_nGridNum == 0)
		{
			thisUnit.x = sameLineLastButton.x + sameLineLastButton.width;
			thisUnit.y = sameLineLastButton.y;
		}
		else if (lastUnitGap >= 0)
		{
			thisUnit.x = sameLineLastButton.x + sameLineLastButton.width + m_szUnitInterval.cx;
			thisUnit.y = sameLineLastButton.y;
		}
		else//不能把当前格子加入到上一行
		{
			//第一步：判断下方格子是否还能再放下，放不下，跳出返回false
			float vBottomUnitGap = m_fBorderBottom - (sameLineLastButton.y + sameLineLastButton.height);
			// A new row is opened only when at least half a cell height remains below the last
			// row; otherwise false is returned so the caller can expand a page.
			if (vBottomUnitGap < m_szUnit.cy / 2)
			{
				return false;
			}
			
			//第二步，将当前格子放到新的下一行
			thisUnit.x = m_rcGridMargin.x + m_szMargin.cx;
			thisUnit.y = sameLineLastButton.y + sameLineLastButton.height + m_szUnitInterval.cy;
		}

		setUnitRect(thisUnit, pSize);

		return true;
	}

	public boolean layoutUnitByAuto (int nIndex, QSSize pSize, boolean bCustomSize)
	{
		FloatRect sameLineLastButton;
		FloatRect thisUnit;

		// Same sizing and wrapping as the method above, but it places the cell at nIndex, anchors
		// on the cell before it, and leaves mScrollLocation untouched.
		int nGridWidth = pSize.cx + m_szTxtInterval.cx + m_szTxtInterval.cx;
		int nNewRect = 0;
		
		if(bCustomSize)
		{
			if(nGridWidth<m_szUnit.cx)
			{
				nNewRect=  m_szUnit.cx;
			}
			else
			{
				nNewRect = nGridWidth;
			}
		}
		else
		{
			int nScale = nGridWidth /m_szUnit.cx;
			nNewRect = m_szUnit.cx *(nScale+1) + nScale*m_szUnitInterval.cx;
		}
		
		if (nIndex > 0)
		{
			sameLineLastButton = ((QSCtrl)m_pGridArray.get(nIndex - 1)).getClientRect();
		}
		else
		{
			sameLineLastButton = new FloatRect(m_fBorderX, m_fBorderY, 0, m_szUnit.cy);
		}

		thisUnit = new FloatRect(0, 0, nNewRect, m_szUnit.cy);
		
		float lastUnitGap = m_fBorderRight - nNewRect - (sameLineLastButton.x + sameLineLastButton.width);
		
		if (nIndex == 0)
		{
			thisUnit.x = sameLineLastButton.x + sameLineLastButton.width;
			thisUnit.y = sameLineLastButton.y;
		}
		else if (lastUnitGap >= 0)
		{
			thisUnit.x = sameLineLastButton.x + sameLineLastButton.width + m_szUnitInterval.cx;
			thisUnit.y = sameLineLastButton.y;
		}
		else//不能把当前格子加入到上一行
		{
			float vBottomUnitGap = m_fBorderBottom - (sameLineLastButton.y + sameLineLastButton.height);
			if (vBottomUnitGap < m_szUnit.cy / 2)
			{
				return false;
			}
			
			thisUnit.x = m_rcGridMargin.x + m_szMargin.cx;
			thisUnit.y = sameLineLastButton.y + sameLineLastButton.height + m_szUnitInterval.cy;
		}

		setUnitRect(nIndex, thisUnit, pSize);

		return true;
	}

	// 8421布局：新行的格子数取1、2、4或8，同一行的后续格子与前一格子等宽
	public boolean layoutUnitBy8421 (QSSize pSize)
	{
		FloatRect sameLineLastButton;
		FloatRect thisUnit;
		boolean bNewLine = false;
		
		if (m_nGridNum > 0)
		{
			// The last row is treated as full once the last cell reaches within the tolerance of
			// m_nLineWidth; the right border value is not consulted here.
			sameLineLastButton = ((QSCtrl)m_pGridArray.get(m_nGridNum - 1)).getClientRect();
			if (sameLineLastButton.x + sameLineLastButton.width > m_nLineWidth - QS_GRID_UNIT_ACCURACY_TOLERENT)
			{
				bNewLine = true;
			}
			else
			{
				bNewLine = false;
			}
		}
		else
		{
			sameLineLastButton = new FloatRect(m_fBorderX, m_fBorderY, 0, m_szUnit.cy);
			bNewLine = true;
		}

		int nLayoutTimes = 1;
		int nGridWidth = pSize.cx + m_szTxtInterval.cx+m_szTxtInterval.cx;
		// The measured width is raised to at least one unit before counting how many cells fit.
		if (nGridWidth <= m_szUnit.cx)
		{
			nGridWidth = m_szUnit.cx;
		}

		if (bNewLine)
		{
			if (m_fBorderBottom - (sameLineLastButton.y + sameLineLastButton.height) < m_szUnit.cy / 2)
			{
				return false;
			}
			
			//算出布局次数，一行应有的区域，则次数为1。一行有两个，则次数为2。。。。
			int nRowUnitNum = m_nLineWidth / nGridWidth;
			if (nRowUnitNum < 2)
			{
				nLayoutTimes = 1;
			}
			else if (nRowUnitNum < 4)
			{
				nLayoutTimes = 2;
			}
			else if (nRowUnitNum < 8)
			{
				nLayoutTimes = 4;
			}
			else
			{
				nLayoutTimes = 8;
			}
			
			nGridWidth = (m_nLineWidth - (nLayoutTimes - 1) * m_szUnitInterval.cx) / nLayoutTimes;
		}
		else
		{
			// Later cells on the row copy the width of the first one, so each row holds equal
			// cells whatever their text.
			nGridWidth = (int) sameLineLastButton.width;
		}
		
		thisUnit = new FloatRect(0, 0, nGridWidth, m_szUnit.cy);
		if (bNewLine)
		{
			thisUnit.x = m_fBorderX;
			// The first row sits one interval below the top border; each later row sits one cell
			// height plus one interval below the row before.
			thisUnit.y = sameLineLastButton.y + (m_nGridNum == 0 ? 0 : sameLineLastButton.height)
				+ m_szUnitInterval.cy;
		}
		else
		{
			thisUnit.x = sameLineLastButton.x + sameLineLastButton.width + m_szUnitInterval.cx;
			thisUnit.y = sameLineLastButton.y;
		}
		
		setUnitRect(thisUnit, pSize);
		
		return true;
	}

	/**
	 * Index-based form of layoutUnitBy8421: the cell before nIndex plays the part of the last
	 * cell, and the result is written to the cell at nIndex.
	 */
	public boolean layoutUnitBy8421 (int nIndex, QSSize pSize)
	{
		FloatRect sameLineLastButton;
		FloatRect thisUnit;
		boolean bNewLine = false;
		
		if (nIndex > 0)
		{
			sameLineLastButton = ((QSCtrl)m_pGridArray.get(nIndex - 1)).getClientRect();
			if (sameLineLastButton.x + sameLineLastButton.width > m_nLineWidth - QS_GRID_UNIT_ACCURACY_TOLERENT)
			{
				bNewLine = true;
			}
			else
			{
				bNewLine = false;
			}
		}
		else
		{
			sameLineLastButton = new FloatRect(m_fBorderX, m_fBorderY, 0, m_szUnit.cy);
			bNewLine = true;
		}

		int nLayoutTimes = 1;
		int nGridWidth = pSize.cx + m_szTxtInterval.cx+m_szTxtInterval.cx;
		if (nGridWidth <= m_szUnit.cx)
		{
			nGridWidth = m_szUnit.cx;
		}

		if (bNewLine)
		{
			if (m_fBorderBottom - (sameLineLastButton.y + sameLineLastButton.height) < m_szUnit.cy / 2)
			{
				return false;
			}
			
			int nRowUnitNum = m_nLineWidth / nGridWidth;
			if (nRowUnitNum < 2)
			{
				nLayoutTimes = 1;
			}
			else if (nRowUnitNum < 4)
			{
				nLayoutTimes = 2;
			}
			else if (nRowUnitNum < 8)
			{
				nLayoutTimes = 4;
			}
			else
			{
				nLayoutTimes = 8;
			}
			
			nGridWidth = (m_nLineWidth - (nLayoutTimes - 1) * m_szUnitInterval.cx) / nLayoutTimes;
		}
		else
		{
			nGridWidth = (int) sameLineLastButton.width;
		}
		
		thisUnit = new FloatRect(0, 0, nGridWidth, m_szUnit.cy);
		if (bNewLine)
		{
			thisUnit.x = m_fBorderX;
			thisUnit.y = sameLineLastButton.y + (m_nGridNum == 0 ? 0 : sameLineLastButton.height)
				+ m_szUnitInterval.cy;
		}
		else
		{
			thisUnit.x = sameLineLastButton.x + sameLineLastButton.width + m_szUnitInterval.cx;
			thisUnit.y = sameLineLastButton.y;
		}
		
		setUnitRect(nIndex, thisUnit, pSize);
		
		return true;
	}

	//格子的宽度等于m_szUnit的宽度
	public boolean layoutUnitByWidth(QSSize pSize)
	{
		FloatRect sameLineLastButton;
		FloatRect thisUnit;
		
		// Each cell is one unit wide, cut down to m_nLineWidth; rows wrap by the same gap and
		// half-height rules as the auto layout.
		int nGridWidth = m_szUnit.cx > m_nLineWidth ? m_nLineWidth : m_szUnit.cx;
		if (m_nGridNum > 0)
		{
			sameLineLastButton = ((QSCtrl)m_pGridArray.get(m_nGridNum - 1)).getClientRect();
		}
		else
		{
			sameLineLastButton = new FloatRect(m_fBorderX, m_fBorderY, 0, m_szUnit.cy);
		}
		
		thisUnit = new FloatRect(0, 0, nGridWidth, m_szUnit.cy);
		
		float lastUnitGap = m_fBorderRight - nGridWidth - (sameLineLastButton.x + sameLineLastButton.width);
		
		if (m_nGridNum == 0)
		{
			thisUnit.x = sameLineLastButton.x + sameLineLastButton.width;
			thisUnit.y = sameLineLastButton.y;
		}
		else if (lastUnitGap >= 0)
		{
			thisUnit.x = sameLineLastButton.x + sameLineLastButton.width + m_szUnitInterval.cx;
			thisUnit.y = sameLineLastButton.y;
		}
		else//不能把当前格子加入到上一行
		{
			//第一步：判断下方格子是否还能再放下，放不下，跳出返回false
			float vBottomUnitGap = m_fBorderBottom - (sameLineLastButton.y + sameLineLastButton.height);
			if (vBottomUnitGap < m_szUnit.cy / 2)
			{
				return false;
			}
			
			//第二步，将当前格子放到新的下一行
			thisUnit.x = m_rcGridMargin.x + m_szMargin.cx;
			thisUnit.y = sameLineLastButton.y + sameLineLastButton.height + m_szUnitInterval.cy;
		}

		setUnitRect(thisUnit, pSize);
		
		return true;
	}

	//静态布局规则 1 2 3 4
	//				5 6 7 8	
	public boolean layoutUnitByHorStatic (QSSize pSize)
	{
		FloatRect sameLineLastButton;
		FloatRect thisUnit;
		// Every cell has the fixed unit size, whatever its text width.
		thisUnit = new FloatRect(0, 0, m_szUnit.cx, m_szUnit.cy);
		if (m_nGridNum > 0)
		{
			sameLineLastButton = ((QSCtrl)m_pGridArray.get(m_nGridNum - 1)).getClientRect();
		}
		else
		{
			// The seed sits one interval left of the border, so adding the interval puts the first
			// cell exactly on m_fBorderX.
			sameLineLastButton = new FloatRect(m_fBorderX - m_szUnitInterval.cx, m_fBorderY, 0, 0);
		}
		// Room for one more cell as wide as the previous one; for the first cell the seed width is
		// 0, so the full row width is available.
		float lastUnitGap = m_fBorderRight - (sameLineLastButton.x + sameLineLastButton.width) - sameLineLastButton.width;
		if (lastUnitGap >= 0)
		{
			thisUnit.x = sameLineLastButton.x + sameLineLastButton.width + m_szUnitInterval.cx;
			thisUnit.y = sameLineLastButton.y;
		}
		else
		{
			float vBottomUnitGap = m_fBorderBottom - (sameLineLastButton.y + sameLineLastButton.height);
			// Wrapping to the next row needs at least half a unit height below the current row;
			// otherwise false.
			if (vBottomUnitGap < m_szUnit.cy / 2)
			{
				return false;
			}
			thisUnit.x = m_fBorderX;
			thisUnit.y = sameLineLastButton.y + sameLineLastButton.height + m_szUnitInterval.cy;
		}
		setUnitRect(thisUnit, pSize);
		return true;
	}
	
	//静态布局规则 1 3 5 7
	//				2 4 6 8	
	public boolean layoutUnitByVerStatic (QSSize pSize)
	{
		FloatRect sameLineLastButton;
		FloatRect thisUnit;
		// Column-first form of the static layout: cells fill downward, and the seed sits one
		// interval above the border so the first cell lands on m_fBorderY.
		thisUnit = new FloatRect(0, 0, m_szUnit.cx, m_szUnit.cy);
		if (m_nGridNum > 0)
		{
			sameLineLastButton = ((QSCtrl)m_pGridArray.get(m_nGridNum - 1)).getClientRect();
		}
		else
		{
			sameLineLastButton = new FloatRect(m_fBorderX, m_fBorderY - m_szUnitInterval.cy, 0, 0);
		}
		// Room below for one more cell as tall as the previous one; when there is none, a new
		// column is started.
		float lastUnitGap = m_fBorderBottom - (sameLineLastButton.y + sameLineLastButton.height)
				- sameLineLastButton.height;
		if (lastUnitGap >= 0)
		{
			thisUnit.y = sameLineLastButton.y + sameLineLastButton.height + m_szUnitInterval.cy;
			thisUnit.x = sameLineLastButton.x;
		}
		else
		{
			// A new column needs at least half a unit width left at the right; it starts back at
			// the top border.
			float vRightUnitGap = m_fBorderRight - (sameLineLastButton.x + sameLineLastButton.width);
			if (vRightUnitGap < m_szUnit.cx / 2)
			{
				return false;
			}
			thisUnit.x = sameLineLastButton.x + sameLineLastButton.width + m_szUnitInterval.cx;
			thisUnit.y = m_fBorderY;
		}
		setUnitRect(thisUnit, pSize);
		return true;
	}

	@Override
	public List getAllChildCtrl() {
		return super.getAllChildCtrl();
	}

	@Override
	public void draw(Object pParam, FloatRect pRect, IQSCanvas pQSCanvas) {
		// Nothing is drawn without a target rectangle and a canvas; the canvas is kept for
		// countSurfaceSize.
		if(pRect==null||pQSCanvas==null)return;
		
		m_pQSCanvas = pQSCanvas;
		// A style id of 0 is replaced with -1 before the style set lookup, and the replacement is
		// kept in the field.
		if(m_nStyleId==0)m_nStyleId=-1;

		if (pParentRect == null) {
			pParentRect = new Rect();
		}
		setParentRect(pRect);
		QSStylePool$StyleSet styleSet = m_stylePool.getStyleSetById(m_nStyleId);
		if (styleSet != null) {
			int styleID = styleSet.getpArray()[0][1];// 得到该状态的背景ID
			IQSStyle style = this.m_stylePool.getStyleById(styleID);
			if (style instanceof QSPanelStyle) {
				QSPanelStyle panelStyle = (QSPanelStyle) style;
				if (null != panelStyle) {
					int backgroundID = panelStyle.getBkgId();
					 drawBackgroud(pRect, m_pQSCanvas, backgroundID);
				}
			} else {
				DebugLogger.debug("QSPanel.draw", "类型转换错误");
			}

		}

		// Each child's screen rectangle is clipped against the target; only shown children that
		// overlap it are drawn, and nested grids are skipped.
		int nCount = m_pCtrlList.size();
		for (int i = 0; i < nCount; i++) {
			QSCtrl ctrl = (QSCtrl) m_pCtrlList.get(i);
			FloatRect scr = ctrl.getScreenRect();
			if (scr != null) {
				if (pChildRect == null) {
					pChildRect = new Rect();
				}
				if (pOutRect == null) {
					pOutRect = new Rect();
				}
				setChildRect(scr);
				if (QSUtility.intersectRect(pChildRect, pParentRect, pOutRect)
						&& ctrl.getShow()) {
					if(pDrawRect==null){
						pDrawRect = new FloatRect();
					}
					setDrawQSRect(pOutRect);
					if (!(ctrl instanceof QSGridCtrl))
					{
						ctrl.draw(null, pDrawRect,m_pQSCanvas);
						if (mTopDecorateLineCtrl != null)
						{
							// The separator lines use zero-height or zero-width rectangles on each
							// cell: the top and bottom lines go along the cell's lower edge (at
							// y+height and y+height+1), and the left and right lines go along its
							// right edge (at x+width and x+width+1).
							mDecorateRect.x = pDrawRect.x;
							mDecorateRect.y = pDrawRect.y + pDrawRect.height;
							mDecorateRect.width = pDrawRect.width;
							mDecorateRect.height = 0;
							mTopDecorateLineCtrl.draw(null, mDecorateRect, m_pQSCanvas);
						}
						if (mBottomDecorateLineCtrl != null)
						{
							mDecorateRect.x = pDrawRect.x;
							mDecorateRect.y = pDrawRect.y + pDrawRect.height + 1;
							mDecorateRect.width = pDrawRect.width;
							mDecorateRect.height = 0;
							mBottomDecorateLineCtrl.draw(null, mDecorateRect, m_pQSCanvas);
						}
						if (mLeftDecorateLineCtrl != null)
						{
							mDecorateRect.x = pDrawRect.x + pDrawRect.width;
							mDecorateRect.y = pDrawRect.y;
							mDecorateRect.width = 0;
							mDecorateRect.height = pDrawRect.height;
							mLeftDecorateLineCtrl.draw(null, mDecorateRect,
							        m_pQSCanvas);
						}
						if (mRightDecorateLineCtrl != null)
						{
							mDecorateRect.x = pDrawRect.x + pDrawRect.width + 1;
							mDecorateRect.y = pDrawRect.y;
							mDecorateRect.width = 0;
							mDecorateRect.height = pDrawRect.height;
							mRightDecorateLineCtrl.draw(null, mDecorateRect,
							        m_pQSCanvas);
						}
					}
				}
				// Hidden children are not drawn, but they still receive the current canvas.
				if(!ctrl.getShow()){
					ctrl.setCanvas(m_pQSCanvas);
				} 
			}
		}

	}
	
	/**
	 * 设置当前控件要扩展的页数：<br>
	 * 对于QSGridCtrl来说：<br>
	 * nSide:0(左)表示向左扩展,1(上) 表示向上扩展,2(右)表示向右扩展,3(下)表示向下扩展<br>
	 * nNum表示扩展的页数<br>
	 * @param nSide
	 * @param nNum
	 */
	public void expandPage(int nSide,int nNum){
		// Counts the whole pages already added beyond the loaded size, then sets the size to that
		// count plus nNum pages. With a bounds width of 360, a page of 360 and an absolute width
		// of 720, one extra page is found, and nNum 1 gives 360 + 2 × 360 = 1080.
		int addPageNum;
		switch(nSide){
		case 0:
			addPageNum = (int)((m_rcAbsolute.width-m_rcBounds.width)/this.m_fPageWidth/ROUND_FACTOR);
			m_rcAbsolute.width = m_rcBounds.width+(addPageNum+nNum)*m_fPageWidth;
			// Growing to the left moves x back by the full extra width, so the right edge stays
			// where the loaded bounds end.
			m_rcAbsolute.x = m_rcBounds.x -(m_rcAbsolute.width-m_rcBounds.width);
			break;
		case 1:
			addPageNum = (int)((m_rcAbsolute.height-m_rcBounds.height)/this.m_fPageHeight/ROUND_FACTOR);
			m_rcAbsolute.height = m_rcBounds.height+(addPageNum+nNum)*m_fPageHeight;
			m_rcAbsolute.y = m_rcBounds.y -(m_rcAbsolute.height-m_rcBounds.height);
			break;	
		case 2:
			addPageNum = (int)((m_rcAbsolute.width-m_rcBounds.width)/this.m_fPageWidth/ROUND_FACTOR);
			m_rcAbsolute.width =m_rcBounds.width + (addPageNum+nNum)*m_fPageWidth+0;
			break;
		case 3:
			addPageNum = (int)((m_rcAbsolute.height-m_rcBounds.height)/this.m_fPageHeight/ROUND_FACTOR);
			m_rcAbsolute.height =m_rcBounds.height + (addPageNum+nNum)*m_fPageHeight+0;
			break;
		default:
			// An unknown side returns before the borders are recalculated, so nothing changes.
			return;
		}
		calcGridBorder();
	}
	
	/**
	 * 根据最后一个格子的位置调整当前显示框的位置和宽高<br>
	 * @param nSide 0:左，1:上，2:右，3:下
	 */
	public void fitAbsRect(int nSide){
		// Trims the rectangle on the given side to end right after the last laid-out cell; without
		// cells it does nothing.
		if(m_nGridNum==0)
			return;
		FloatRect lastUnit = ((QSCtrl) m_pGridArray.get(m_nGridNum - 1)).getScreenRect();
		switch(nSide){
		case 0:
			float lwGap = m_rcAbsolute.x + m_rcAbsolute.width - m_fBorderX;
			float arry = lwGap - (lastUnit.x + lastUnit.width);
			m_rcAbsolute.x += arry;
			m_rcAbsolute.width -= arry;
			break;	
		case 1:
			lwGap = m_rcAbsolute.y + m_rcAbsolute.height - m_fBorderY;
			arry = lwGap - (lastUnit.y + lastUnit.height);
			m_rcAbsolute.y += arry;
			m_rcAbsolute.height -= arry;
			break;	
		case 2:
			lwGap = (m_rcAbsolute.x + m_rcAbsolute.width);
			// Right side: the excess past the last cell's right edge and the margins is cut off.
			// With an absolute right edge of 1080, a last cell ending at 700 and a margin of 10,
			// 370 is removed, leaving a width of 710.
			arry = lwGap - (lastUnit.x + lastUnit.width)-m_szMargin.cx-m_rcGridMargin.width;
			m_rcAbsolute.width -= arry;

			break;
		case 3:
			lwGap = (m_rcAbsolute.y + m_rcAbsolute.height);
			arry = lwGap - (lastUnit.y + lastUnit.height)-m_szMargin.cy-m_rcGridMargin.height;
			m_rcAbsolute.height -= arry;
		default:
			break;
		}
	}
	
	/**
	 * fit the rect for use the gap between the borders<br>
	 */
	protected void  calcGridBorder(){
		// Borders are in the grid's own coordinates. The right and bottom borders also subtract
		// one interval, so a cell plus its trailing gap must fit: a width of 360 with a 6-pixel
		// margin and a 4-pixel interval gives 350. Rerun this after any change to the absolute
		// size.
		m_fBorderX = m_rcGridMargin.x + m_szMargin.cx;
		m_fBorderY = m_rcGridMargin.y + m_szMargin.cy;
		m_fBorderRight = m_rcAbsolute.width - m_szMargin.cx-m_rcGridMargin.width-m_szUnitInterval.cx;
		m_fBorderBottom = m_rcAbsolute.height - m_szMargin.cy-m_rcGridMargin.height-m_szUnitInterval.cy;
	}

	@Override
	public int msgProc(int nMsgId, Object wParam, Object lParam) {
		// Only message 1025 is handled here: it moves or sets the focus and returns the new focus
		// index.
		int rtn = 0;
		switch (nMsgId)
		{
			// 设置焦点格子
			case 1025 :
				rtn = setUnitFocusState(wParam, lParam);
				break;
			default :
				rtn = super.msgProc(nMsgId, wParam, lParam);
				break;
		}
		return rtn;
	}

	@Override
	public int ctrlProc(int nCtrlId, int msgId, int wParam, Object lParam) {
		int rtn = 0;
		switch (msgId)
		{
			// 添加格子
			case 1020 :
				// Returns 1 only when the item fitted on the current pages.
				if (addGrid(false, lParam)) 
				{
					rtn = 1;
				}
				break;
			// 清空格子
			case 1021 :
				// Clearing hides and empties every created cell but keeps them in m_pGridArray and
				// m_nDataNum for reuse. The size goes back to the loaded bounds, and
				// mScrollLocation is reset so the next auto layout measures overflow again.
				for (int i = 0; i < m_pGridArray.size(); i++)
				{
					((QSCtrl) m_pGridArray.get(i)).setShow(false);
					((QSCtrl) m_pGridArray.get(i)).clear();
				}
				mScrollLocation = -1;
				m_rcAbsolute.width = m_rcBounds.width;
				m_rcAbsolute.height = m_rcBounds.height;
				m_nGridNum = 0;
				
				if(m_pFocusCtrl!=null)
				{
					m_pFocusCtrl.setState(8388608);
					m_pFocusCtrl = null;
				}
				
				calcGridBorder();
				rtn = 1;
				break;
			// 重绘
			case 1022 :
				invalidateRect(null);
				rtn = 1;
				break;
			// 所有格子去焦点
			case 1042 :
				// Every created cell is set to the unfocused state, but m_pFocusCtrl keeps its
				// reference.
				for (int i = 0; i < m_pGridArray.size(); ++i)
				{
					((QSCtrl)m_pGridArray.get(i)).setState(8388608);
				}
				rtn = 1;
				break;
			// 按索引设置焦点格子
			case 1025 :
				// wParam is checked against the created cells, not just the laid-out ones; an
				// index out of range clears the focus without changing any cell's state. The D-pad
				// scroll sums restart from the new cell's width.
				if (wParam < m_pGridArray.size() && wParam >= 0)
				{
					//当前焦点格子去焦点
					if (m_pFocusCtrl != null)
					{
						m_pFocusCtrl.setState(8388608);
					}
					//设置新的焦点格子
					m_pFocusCtrl = (QSCtrl) m_pGridArray.get(wParam);
					m_pFocusCtrl.setState(8454144);
					mGridWidthSum = m_pFocusCtrl.getClientRect().getWidth();
					mGridScrollPos = m_pFocusCtrl.getClientRect().getWidth();
				}
				else
				{
					m_pFocusCtrl = null;
				}

				rtn = 1;
				break;
			// 扩展页
			case 1026:
				// lParam is the side (0 to 3, as in expandPage) and wParam the number of pages.
				this.expandPage((Integer)lParam, wParam);
				rtn = 1;
				break;
			// 按页收缩显示框
			case 1027:
				// Shrinks by wParam whole pages on side lParam. With a page of 360 and wParam 1,
				// side 0 moves x right by 360 and cuts the width by 360.
				switch((Integer)lParam){
				case 0:
					m_rcAbsolute.x += m_fPageWidth*wParam;
					m_rcAbsolute.width -= m_fPageWidth*wParam;
					break;
				case 1:
					m_rcAbsolute.y += m_fPageHeight*wParam;
					m_rcAbsolute.height -= m_fPageHeight*wParam;
					break;
				case 2:
					m_rcAbsolute.width -= m_fPageWidth*wParam;
					break;
				case 3:
					m_rcAbsolute.height -= m_fPageHeight*wParam;
					break;
				default:
					return rtn;
				}
				calcGridBorder();
				rtn=1;
				break;
			// 按半页扩大显示框
			case 1029:
				// Same sides as above, growing by wParam half pages: a page of 360 and wParam 1
				// adds 180.
				switch((Integer)lParam){
				case 0:
					m_rcAbsolute.x -= m_fPageWidth/2f*wParam;
					m_rcAbsolute.width += m_fPageWidth/2f*wParam;
					break;
				case 1:
					m_rcAbsolute.y -= m_fPageHeight/2f*wParam;
					m_rcAbsolute.height += m_fPageHeight/2f*wParam;
					break;
				case 2:
					m_rcAbsolute.width += m_fPageWidth/2f*wParam;
					break;
				case 3:
					m_rcAbsolute.height += m_fPageHeight/2f*wParam;
					break;
				default:
					return rtn;
				}
				calcGridBorder();
				rtn=1;
				break;
			// 按最后一个格子适配显示框
			case 1033:
				fitAbsRect(wParam);
				calcGridBorder();
				rtn=1;
				break;
			// Only side 3 changes the size (by one pixel of height); sides 0 to 2 only recalculate
			// the borders, and any other value returns 0.
			case 1030:
				switch ((Integer)lParam)
				{
					case 0:
						break;
					case 1:
						break;
					case 2:
						break;
					case 3:
						m_rcAbsolute.height += 1;
						break;
					default:
						return rtn;
				}
				calcGridBorder();
				rtn=1;
				break;
			// 扩展一页后添加格子，放不下时再扩展一页，最后适配显示框
			case 1031:
				// wParam is the side and lParam the item. If the item does not fit after one more
				// page, a second page is added and the item is added again, whether or not that
				// fits; the rectangle is then trimmed to the last cell.
				expandPage(wParam, 1);
				if (!addGrid(false, lParam))
				{
					expandPage(wParam, 1);
					addGrid(false, lParam);
				}
				fitAbsRect(wParam);
				calcGridBorder();
				rtn = 1;
				break;
			// 清除所有格子及子控件
			case 1028:
				// Full reset: every child is terminated and the lists and counts are emptied, so
				// later adds create fresh cells. adjustScreenRect then rebuilds the rectangles and
				// mGridViewBounds.
				if (m_pCtrlList != null)
				{
					for (int i = 0; i < m_nCtrlTotal; ++i)
					{
						((QSCtrl)m_pCtrlList.get(i)).terminate();
					}
					m_pCtrlList.clear();
					m_nDataTotal = 0;
					m_nCtrlTotal = 0;
				}
				if(m_pGridArray!=null){
					m_pGridArray.clear();
				}
				this.m_nGridArraySize = (int)QS_GRID_NUM_INIT;
				m_nGridNum			= 0;
				m_nDataNum = 0;
				if(m_pFocusCtrl!=null){
					m_pFocusCtrl = null;
				}
				adjustScreenRect();
				calcGridBorder();
				rtn=1;
				
				break;
			case 1046:
				// The number of unit widths removed from the right is returned as the result.
				rtn = removeBlankUnit(((Integer)lParam).intValue());
				break;
			// 用空白格子填满剩余区域
			case 1023:
				if (this.fillBlank())
					rtn = 1;
				break;
			case 1024:
				// Returns hideUnit's result directly: 1 if a cell was hidden, otherwise 0.
				return hideUnit(wParam);
			case 1032:
				// lParam must be a String holding a float; any other type or text throws.
				setFontScale(Float.valueOf((String) lParam).floatValue());
				rtn = 1;
				break;
			default :
				rtn = super.ctrlProc(nCtrlId, msgId, wParam, lParam);
				break;
		}
		return rtn;
	}
	
	private int hideUnit(int wParam)
	{
		// -1 hides the last laid-out cell. A hidden cell still counts in m_nGridNum, so later
		// layouts still anchor on it.
		if (wParam == -1)//隐藏最后一个格子
		{
			if (m_pGridArray.size() > 0 && m_nGridNum > 0)
			{
				((QSCtrl) m_pGridArray.get(m_nGridNum - 1)).setShow(false);
				return 1;
			}
		}
		else if (wParam >= 0 && wParam <= m_nGridNum && wParam < m_pGridArray.size())
		{
			((QSCtrl) m_pGridArray.get(wParam)).setShow(false);
			return 1;
		}
		
		return 0;
	}
	
	/**
	 * 剔除由于数量不足，而导出的空白格子，当前只处理向右的情况<br>
	 * @param nSide
	 */
	private int removeBlankUnit(int nSide)
	{
		// Only side 2 acts: the rectangle keeps as many unit widths as there are laid-out cells.
		// With a width of 1080, a unit width of 64 and 10 cells: 1080 / 64 = 16, so 6 units (384
		// pixels) are cut and 6 is returned.
		int rtn = 0;
		int removeNum = 0;
		int unitWidth = getUnitWidth();
		switch(nSide){
		case 0:
				break;
		case 1:
			break;	
		case 2:
			removeNum = (int) m_rcAbsolute.width / getUnitWidth() - m_nGridNum;
			m_rcAbsolute.width -= removeNum * unitWidth;
			rtn = removeNum;
			break;
		case 3:
			break;
		default:
			break;
		}
		return rtn;
	}
	
	/**
	 * 清空表格项中的显示信息<br>
	 * @param ctrl
	 */
	protected void clearUnitContent(QSCtrl ctrl)
	{
		((QSSingleButtonCtrl)ctrl).setTextId(-1);
	}
	/**
	 * 在未实例化到内存之前，预先计算其文字大小，已获得决定是否自定义字数
	 * @param lParam
	 * 		当前参数为表格项信息
	 * @return
	 * 		获得文字长宽信息
	 */
	protected QSSize countSurfaceSize(Object lParam)
	{
		// Applies the button font to the canvas before measuring, so m_pQSCanvas must already be
		// set (draw assigns it). lParam must be a QSCtrl$QSGridUnitInfo, and its display text id
		// selects the string to measure.
		if(m_pBtnFont!=null)
		{
			m_pQSCanvas.setFont (m_pBtnFont, this.m_nFace);
		}
		QSCtrl$QSGridUnitInfo unitInfor = (QSCtrl$QSGridUnitInfo)lParam;
		String name  =  this.m_pQSParam.getPoolMgr()
						 .getStringPool().getStringPtr(unitInfor.nDisplayTxtId);
		QSSize size = m_pQSCanvas.getTextExtent(name,m_pBtnFont);
		return size;
	}

	protected void setUnitRect(FloatRect unitRect, QSSize pSize){
		// Acts on the cell at index m_nGridNum, the cell addGrid or addBlankGrid is placing.
		QSSingleButtonCtrl lastCtrl = (QSSingleButtonCtrl)(m_pGridArray.get(m_nGridNum));
		lastCtrl.setClientRect(unitRect);
		float panding = unitRect.width - m_szTxtInterval.cx -m_szTxtInterval.cx;
		float offX = (unitRect.width-pSize.cx)/2;
		// offY uses integer division on the sizes: a 40-pixel cell with 25-pixel text gives 7.
		float offY = (m_szUnit.cy-pSize.cy)/2;
		// Text wider than the cell is shrunk to fit between the two text intervals. A cell of 100
		// with an interval of 8 leaves 84; text 120 wide gives offX -10 and a scale of 0.7, placed
		// at x 8 with width 84. Otherwise the text is centered at scale 1.
		if(offX<0)
		{
			float scale = panding/pSize.cx;
			lastCtrl.setTextScale(scale);
			lastCtrl.setTextRect(m_szTxtInterval.cx, offY, panding, pSize.cy);
		}
		else
		{
			lastCtrl.setTextScale(1);
			lastCtrl.setTextRect(offX, offY, pSize.cx, pSize.cy);
		}
	}

	protected void setUnitRect(int nLineNum, FloatRect unitRect, QSSize pSize){
		// Same text fitting as the method above, applied to the cell at nLineNum.
		QSSingleButtonCtrl lastCtrl = (QSSingleButtonCtrl)(m_pGridArray.get(nLineNum));
		lastCtrl.setClientRect(unitRect);
		float panding = unitRect.width - m_szTxtInterval.cx -m_szTxtInterval.cx;
		float offX = (unitRect.width-pSize.cx)/2;
		float offY = (m_szUnit.cy-pSize.cy)/2;
		
		if(offX<0)
		{
			float scale = panding/pSize.cx;
			lastCtrl.setTextScale(scale);
			lastCtrl.setTextRect(m_szTxtInterval.cx, offY, panding, pSize.cy);
		}
		else
		{
			lastCtrl.setTextScale(1);
			lastCtrl.setTextRect(offX, offY, pSize.cx, pSize.cy);
		}
	}
	
	protected void setUnitProp(Object unitProp){
		// Fills the cell at m_nGridNum, which must already exist in m_pGridArray; addGrid ensures
		// this before calling.
		QSCtrl$QSGridUnitInfo unitInfor = (QSCtrl$QSGridUnitInfo)unitProp;
		QSSingleButtonCtrl lastCtrl = (QSSingleButtonCtrl)(m_pGridArray.get(m_nGridNum));
		lastCtrl.setFkgRect(m_rcFkg);
		lastCtrl.setTextId(unitInfor.nDisplayTxtId);
		lastCtrl.setKeyInfor(unitInfor.pStringItemArray,unitInfor.nStringItemNum);
		lastCtrl.setObserver(this);
	}

	public void setUnitProp(int nRefIndex,Object unitProp){
		// Indexes above m_nGridNum are ignored. An index past the created cells appends the item
		// through addGrid, which lays it out at position m_nGridNum; otherwise the existing cell
		// is refilled without a new layout.
		if(nRefIndex<0||nRefIndex>m_nGridNum){
			return;
		}
		if ( nRefIndex> m_pGridArray.size()-1)
		{
			this.addGrid(true, unitProp);
		}
		else
		{
			QSCtrl$QSGridUnitInfo unitInfor = (QSCtrl$QSGridUnitInfo)unitProp;
			QSSingleButtonCtrl lastCtrl = (QSSingleButtonCtrl)(m_pGridArray.get(nRefIndex));
			lastCtrl.setFkgRect(m_rcFkg);
			lastCtrl.setTextId(unitInfor.nDisplayTxtId);
			lastCtrl.setKeyInfor(unitInfor.pStringItemArray,unitInfor.nStringItemNum);
			lastCtrl.setObserver(this);
		}
	}
	
	/**
	 * 设置格子所使用的样式ID <br>
	 * @param styleId 目标样式ID <br>
	 */
	public void setUnitStyleId(int styleId){
		m_nUnitStyleId = styleId;
	}
	
	public void setUnitTipId(int nRefIndex, int id){
		
	}
	
	@Override
	public int calcSize()
	{
		// Reports a fixed size of two rectangles, three sizes and four ints.
		int rtn = 0;
		rtn += TranslateFactory.getQSRectLen() * 2;
		rtn += TranslateFactory.getQSSizeLen()*3;
		rtn += TranslateFactory.getIntOrBoolLen()*4;
		return rtn;
	}

	/**
	 * Function name: LoadFromBuf<br>
	 * description: 回调
	 * @param buf 数据流
	 * @param nLen buf的长度
	 * @param nOffset 偏移地址
	 */
	@Override
	public int loadFromBuf(byte[] buf, int nLen, int nOffset) {
		int nLen1 = 0;
		// Header read in this order: short type id, short name id, int style id, int properties,
		// then the show rectangle; nLen1 counts the header bytes.
		this.m_nTypeId = TranslateFactory.byteArrayToShort(buf, nOffset);
		nOffset	+= TranslateFactory.getShortLen();
		nLen1	+= TranslateFactory.getShortLen();
		
		this.m_nNameStrId = TranslateFactory.byteArrayToShort(buf, nOffset);
		nOffset	+= TranslateFactory.getShortLen();
		nLen1	+= TranslateFactory.getShortLen();
		m_nStyleId = TranslateFactory.byteArrayToInt(buf, nOffset);
		nOffset += TranslateFactory.getIntOrBoolLen();
		nLen1 += TranslateFactory.getIntOrBoolLen();
		

		m_nProp = TranslateFactory.byteArrayToInt(buf, nOffset);
		nOffset += TranslateFactory.getIntOrBoolLen();
		nLen1 += TranslateFactory.getIntOrBoolLen();
		
		this.m_rcShow = TranslateFactory.byteArrayToQSRect (buf, nOffset);
		
		// The show rectangle shrinks by the skin padding on every side. Padding 2 turns a 300 × 50
		// rectangle at (0,0) into 296 × 46 at (2,2).
		int padding = SkinManager.updateSkinPadding();
		this.m_rcShow.width -=padding *2;
		this.m_rcShow.height -=padding *2;
		this.m_rcShow.x +=padding;
		this.m_rcShow.y +=padding;

		nOffset += TranslateFactory.getQSRectLen();
		nLen1 += TranslateFactory.getQSRectLen();
		
		// 真正开始读为扩展信息分配的空间
		m_szUnit = TranslateFactory.byteArrayToQSSize(buf, nOffset);
		nOffset += TranslateFactory.getQSSizeLen();
		
		m_szUnitInterval = TranslateFactory.byteArrayToQSSize(buf, nOffset);
		nOffset += TranslateFactory.getQSSizeLen();
		
		this.m_rcGridMargin = TranslateFactory.byteArrayToQSRect(buf, nOffset);
		nOffset += TranslateFactory.getQSRectLen();
		
		m_szTxtInterval = TranslateFactory.byteArrayToQSSize(buf, nOffset);
		nOffset += TranslateFactory.getQSSizeLen();
		
		m_rcFkg= TranslateFactory.byteArrayToQSRect(buf, nOffset);
		nOffset += TranslateFactory.getQSRectLen();
		
		//读布局类型
		this.m_eGridLayoutType =  TranslateFactory.byteArrayToInt(buf, nOffset);
		nOffset += TranslateFactory.getIntOrBoolLen();
		
		m_nUnitStyleId = TranslateFactory.byteArrayToInt(buf, nOffset);
		nOffset += TranslateFactory.getIntOrBoolLen();
		
		
		// Order matters: the font is read once the style id is known, the absolute and bounds
		// rectangles are copied from the padded show rectangle, and only then can afterLoadSkin
		// derive sizes from m_rcBounds.
		setCurBtnFont();
		FloatRect.copy (m_rcAbsolute, m_rcShow);
		FloatRect.copy (m_rcBounds, m_rcShow);		
		createScaleFont ();
		afterLoadSkin();
		
		// The header bytes counted in nLen1 are added to a fixed length for the extension block.
		return TranslateFactory.getQSSizeLen() * 4 + TranslateFactory.getQSRectLen() * 2
				+ TranslateFactory.getIntOrBoolLen() + nLen1;
	}
	
	/**
	 * 皮肤数据加载完成后，重新计算格子大小、页宽页高、边距及有效边界
	 */
	public void afterLoadSkin(){
		// Usable area inside the grid margins; the cell size is first clamped to the bounds and
		// kept at least 10 pixels on each side.
		float boundsWidth = m_rcBounds.width-(m_rcGridMargin.x+m_rcGridMargin.width);
		float boundsHeight = m_rcBounds.height-(m_rcGridMargin.y+m_rcGridMargin.height);
		if (m_szUnit.cx+m_szUnitInterval.cx > m_rcBounds.width)
		{
			m_szUnit.cx = (int) (boundsWidth - m_szUnitInterval.cx);
		}
		if (m_szUnit.cy + m_szUnitInterval.cy > m_rcBounds.height)
		{
			m_szUnit.cy = (int) (boundsHeight - m_szUnitInterval.cy);
		}
		if (m_szUnit.cx < 10)
		{
			m_szUnit.cx = 10;
		}
		if (m_szUnit.cy < 10)
		{
			m_szUnit.cy = 10;
		}
		// 按能容纳的整行数重新计算格子高度，使各行在区域内均分
		int tempRow = (int) (m_rcBounds.height / m_szUnit.cy);
		m_szUnit.cy = (int) ((m_rcBounds.height - (tempRow- 1) * m_szUnitInterval.cy - m_szMargin.cy * 2) / tempRow);
		m_fPageHeight = tempRow * (m_szUnit.cy + m_szUnitInterval.cy);
		if (m_rcBounds.height > m_fPageHeight)
		{
			scrollStartY = (m_rcBounds.height - m_fPageHeight) / 2f;
		}
		// 按能容纳的整列数重新计算格子宽度
		int tempColumns = (int) (m_rcBounds.width / m_szUnit.cx);
		m_szUnit.cx = (int) ((m_rcBounds.width - (tempColumns - 1) * m_szUnitInterval.cx - m_szMargin.cx * 2) / tempColumns);
		m_fPageWidth = tempColumns * (m_szUnit.cx + m_szUnitInterval.cx);
		if (m_rcBounds.width > m_fPageWidth)
		{
			scrollStartX = (m_rcBounds.width - m_fPageWidth) / 2f;
		}
		// Leftover width after the columns and their gaps, split equally between left and right;
		// the same is done for the height below.
		m_szMargin.cx = (int) boundsWidth - m_szUnit.cx * tempColumns
			- ((tempColumns - 1) * m_szUnitInterval.cx);
		m_szMargin.cx = (int) ((m_szMargin.cx) / 2);
		m_szMargin.cy = (int) (boundsHeight - m_szUnit.cy * tempRow
			- ((tempRow - 1) * m_szUnitInterval.cy));
		m_szMargin.cy = (int) ((m_szMargin.cy) / 2f);
		
		m_nLineWidth = (int) (boundsWidth - m_szMargin.cx - m_szMargin.cx);
		calcGridBorder ();
	}

	@Override
	public void resize(float wratio, float hratio)
	{
		// The show rectangle, children, unit size (kept at least 1), text intervals, fkg rectangle
		// and view bounds are scaled. Compound assignment truncates the int sizes: a cell of 45 at
		// ratio 0.5 becomes 22.
		resizeRect(m_rcShow, wratio, hratio);
		for(int j = 0; j< m_nCtrlTotal;j++){
			QSCtrl ctrl = (QSCtrl)m_pCtrlList.get(j);
			ctrl.resize(wratio, hratio);
		}
		m_szUnit.cx *= wratio;
		m_szUnit.cy *= hratio;
		m_szUnit.cx = m_szUnit.cx > 0 ? m_szUnit.cx : 1;
		m_szUnit.cy = m_szUnit.cy > 0 ? m_szUnit.cy : 1;
		m_szTxtInterval.cx *= wratio;
		m_szTxtInterval.cy *= hratio;
		resizeRect(m_rcFkg,wratio,hratio);
		
		resizeRect(mGridViewBounds, wratio, hratio);
		
		mXFactor = wratio;
		
		adjustScreenRect();
		// Runs after adjustScreenRect has copied the resized show rectangle into m_rcBounds, which
		// afterLoadSkin reads.
		afterLoadSkin();
	}
	
	public void moveGrid(int nOffsetx)
	{
	}

	public void setLayoutType (int type)
	{
		this.m_eGridLayoutType = type;
	}
	
	public int getGridCount()
	{
		return m_nGridNum;
	}

	//第一页在显示区域内居中时的起始偏移
	public float getFirstPageStartX()
	{
		return scrollStartX;
	}

	public float getFirstPageStartY()
	{
		return scrollStartY;
	}

	public int getCurShowUnitCount()
	{
		// Same count as getGridCount; it includes cells hidden by hideUnit.
		return m_nGridNum;
	}
	
	/**
	 * Get the first unit of this grid, or null if the grid has no unit.
	 * @return
	 */
	public QSCtrl getFirstUnit (){
		// Returns null when no cell is laid out, even if spare cells exist.
		if (m_pGridArray != null && m_nGridNum > 0)
		{
			return ((QSCtrl) m_pGridArray.get(0));
		}
		else
		{
			return null;
		}
	}

	/**
	 * 设置格子焦点：wParam为Integer时向后(1040)或向前(1041)移动焦点，
	 * 为IQSCtrl时设置该格子为焦点，为null时按lParam给出的索引设置焦点(无索引时为第一个格子)
	 * @param wParam
	 * @param lParam
	 * @return 返回当前焦点的格子索引值,如果没有当前格子焦点，则返回-1，没有格子时返回-2
	 */
	private int setUnitFocusState(Object wParam, Object lParam)
	{
		// Starts as QS_GRID_FOCUS_NOFOCUS_UNIT, so branches that move nothing return -1.
		int resultFocus = QS_GRID_FOCUS_NOFOCUS_UNIT;
		if (wParam instanceof Integer)
		{
			switch ((Integer)wParam)
			{
				// 焦点移到下一个格子
				case 1040:
					// Next: with no focus the first cell takes it; at the last cell nothing
					// changes and -1 is returned; otherwise the focus moves one cell forward.
					int nCurFocus = getFocusCtrlIndex();
					if (nCurFocus == QS_GRID_FOCUS_NO_UNIT)
					{
						resultFocus = QS_GRID_FOCUS_NO_UNIT;
					}
					else if (nCurFocus == QS_GRID_FOCUS_NOFOCUS_UNIT)
					{
						if (m_pFocusCtrl != null)
						{
							m_pFocusCtrl.setState(8388608);
						}
						m_pFocusCtrl = (QSCtrl) m_pGridArray.get(0);
						m_pFocusCtrl.setState(8454144);
						mGridWidthSum = m_pFocusCtrl.getClientRect().getWidth();
						mGridScrollPos = m_pFocusCtrl.getClientRect().getWidth();
						resultFocus = 0;
					}
					else
					{
						if (nCurFocus == m_nGridNum - 1)
						{
							// 已是最后一个格子，焦点保持不变
						}
						else
						{
							resultFocus = nCurFocus + 1;
							
							QSCtrl ctrl = (QSCtrl) m_pGridArray.get(resultFocus);
							if (m_pFocusCtrl != null)
							{
								m_pFocusCtrl.setState(8388608);
							}
							m_pFocusCtrl = ctrl;
							m_pFocusCtrl.setState(8454144);
							
							Configuration config = this.m_pQSParam.getPlatform().getService()
								.getResources().getConfiguration();
							// 硬键盘未展开时滚动候选视图
							if (config.hardKeyboardHidden != Configuration.HARDKEYBOARDHIDDEN_NO)
							{
								//scroll code
								float curGridWidth = ctrl.getClientRect().getWidth();
								// Both sums grow by the new cell's width. The view scrolls when
								// the new cell is the last one, or when the sum plus 1.2 cell
								// widths passes the candidate view's width. With a view of 480, a
								// sum of 460 and a cell of 60: 460 + 72 = 532, so it scrolls, and
								// the sum then drops by the previous cell's width.
								mGridWidthSum += curGridWidth;
								mGridScrollPos += curGridWidth;
								
								HorizontalScrollGridView swipeCandView = m_pQSParam.
									getViewManager().getHorizontalScrollGridView();
								//check the current grid is the end focus
								if ((resultFocus + 1) == m_nGridNum)
								{
									// Reaching the last cell also asks the swipe view for the next
									// candidates.
									swipeCandView.getNextCand();
								}
								if (
										//current end is focus
										(resultFocus + 1) == m_nGridNum
										//current end is move out of view
										|| 
										(mGridWidthSum + curGridWidth * 1.2 >
										m_pQSParam.getViewManager().getCandidateView().getWidth())
										)
								{
									//invoke scroll code for swipeCandView move
									swipeCandView.scrollByDPAD(mGridScrollPos, mGridWidthSum,
											(int)((QSCtrl) m_pGridArray.get(nCurFocus)).getClientRect()
											.getWidth(), resultFocus + 1 == m_nGridNum);
									
									mGridWidthSum -= ((QSCtrl) m_pGridArray.get(nCurFocus)).getClientRect()
										.getWidth();
								}
							}
						}
					}
					break;
				// 焦点移到上一个格子
				case 1041:
					// Previous: with no focus the first cell takes it; at the first cell only the
					// scroll sums are reset and -1 is returned; otherwise the focus moves back one
					// cell.
					int aCurFocus = getFocusCtrlIndex();
					if (aCurFocus == QS_GRID_FOCUS_NO_UNIT)
					{
						resultFocus = QS_GRID_FOCUS_NO_UNIT;
					}
					else if (aCurFocus == QS_GRID_FOCUS_NOFOCUS_UNIT)
					{
						if (m_pFocusCtrl != null)
						{
							m_pFocusCtrl.setState(8388608);
						}
						m_pFocusCtrl = (QSCtrl) m_pGridArray.get(0);
						m_pFocusCtrl.setState(8454144);
						mGridWidthSum = m_pFocusCtrl.getClientRect().getWidth();
						mGridScrollPos = m_pFocusCtrl.getClientRect().getWidth();
						resultFocus = 0;
					}
					else
					{
						if (aCurFocus == 0)
						{
							// 已是第一个格子，重置滚动记录
							mGridWidthSum = m_pFocusCtrl.getClientRect().getWidth();
							mGridScrollPos = m_pFocusCtrl.getClientRect().getWidth();
						}
						else
						{
							resultFocus = aCurFocus - 1 ;
							
							QSCtrl ctrl = (QSCtrl) m_pGridArray.get(resultFocus);
							if (m_pFocusCtrl != null)
							{
								m_pFocusCtrl.setState(8388608);
							}
							
							Configuration config = this.m_pQSParam.getPlatform().getService()
								.getResources().getConfiguration();
							// 硬键盘未展开时滚动候选视图
							if (config.hardKeyboardHidden != Configuration.HARDKEYBOARDHIDDEN_NO)
							{
								HorizontalScrollGridView swipeCandView = m_pQSParam.
									getViewManager().getHorizontalScrollGridView();
								//scroll code
								float lastGridWidth = ((QSCtrl) m_pGridArray.get(aCurFocus)).getClientRect()
									.getWidth();
								float cutGridWidth = ctrl.getClientRect().getWidth();
								
								// Both sums lose the width of the cell being left. When the
								// remaining sum drops below 1.2 times the new cell's width, the
								// view scrolls back by that width and the sum grows by it again.
								mGridScrollPos -= lastGridWidth;
								
								mGridWidthSum -= lastGridWidth;
								if (mGridWidthSum < (cutGridWidth * 1.2))
								{
									//invoke scroll code for swipeCandView move
									swipeCandView.scrollByDPAD(mGridScrollPos, mGridWidthSum,
											(int)-cutGridWidth, false);
									mGridWidthSum += cutGridWidth;
								}
							}
							m_pFocusCtrl = ctrl;
							m_pFocusCtrl.setState(8454144);
							
						}
					}
					break;
				default:
					break;
			}
		}//设置指定对象为当前焦点格子，该对象必须是已经加至m_pGridArray中的对象
		else if (wParam instanceof QSCtrl)
		{
			//当前焦点格子去焦点
			if (m_pFocusCtrl != null)
			{
				// The given control becomes the focus even if it is not a laid-out cell; in that
				// case the returned index is -1.
				m_pFocusCtrl.setState(8388608);
			}
			//设置新的焦点格子
			m_pFocusCtrl = (QSCtrl) wParam;
			
			m_pFocusCtrl.setState(8454144);
			//若获取当前索引值
			resultFocus = getFocusCtrlIndex();
		}//取消当前焦点按钮，若有同时设置指定按钮为当前焦点
		else if (wParam == null)
		{
			//当前焦点格子去焦点
			if (m_pFocusCtrl != null)
			{
				// Without an index the first cell takes the focus. An Integer index out of range
				// leaves m_pFocusCtrl pointing at the old cell, which gets the focused state back,
				// and -1 is returned.
				m_pFocusCtrl.setState(8388608);
			}

			if (m_nGridNum > 0)
			{
				if (lParam instanceof Integer)
				{
					int newFocusCtrlIndex = ((Integer) lParam).intValue();
					if (newFocusCtrlIndex >= 0 && newFocusCtrlIndex < m_nGridNum)
					{
						m_pFocusCtrl = (QSCtrl) m_pGridArray.get(newFocusCtrlIndex);
						resultFocus = newFocusCtrlIndex;
					}
				}
				else
				{
					m_pFocusCtrl = (QSCtrl) m_pGridArray.get(0);
					resultFocus = 0;
				}
				if (m_pFocusCtrl != null)
				{
					m_pFocusCtrl.setState(8454144);
				}
			}
		}
		return resultFocus;
	}
	
	/**
	 * 用空白格子填满剩余区域
	 */
	private boolean fillBlank()
	{
		// Fills the rest of the last row, then the following rows, with blank cells; returns false
		// only when no cell is laid out.
		boolean rtn = false;
		if (m_nGridNum != 0)
		{
			int rowIndex;
			// Walks back to the first cell of the last row, the one that starts at the left
			// border; if none is found, counting starts at index 0.
			for (rowIndex = m_nGridNum - 1; rowIndex >= 0; --rowIndex)
			{
				FloatRect r = ((QSCtrl) m_pGridArray.get(rowIndex)).getClientRect();
				if (r.x <= m_szMargin.cx + m_rcGridMargin.x)
				{
					break;
				}
			}
			if (rowIndex < 0)
			{
				rowIndex = 0;
			}
			
			float gridGap;
			do 
			{
				FloatRect backR= ((QSCtrl) m_pGridArray.get(m_nGridNum - 1)).getClientRect();
				// Space left on the last row. With a width of 360, a last cell ending at 250, an
				// interval of 4 and a margin of 6, the gap is 100. A gap under one unit stops the
				// loop, and a gap wider than the last cell is cut to that cell's width.
				gridGap = m_rcAbsolute.width - (backR.x+backR.width + m_szUnitInterval.cx+m_szMargin.cx+m_rcGridMargin.width);
				if (gridGap < m_szUnit.cx)
				{
					break;
				}
				if (gridGap > backR.width) 
				{
					gridGap = backR.width;
				}
			}
			while (addBlankGrid((int) (gridGap - m_szTxtInterval.cx-m_szTxtInterval.cx), false));
			
			// 计算被影响的格子数
			int unitNum = m_nGridNum - rowIndex;
			
			float gaps[] = new float[unitNum];
			for (int index = 0; index < unitNum; ++index)
			{
				FloatRect r = ((QSCtrl) m_pGridArray.get(rowIndex + index)).getClientRect();
				// Records the inner width of each of these cells so the next rows repeat the same
				// cell pattern.
				gaps[index] = r.width - m_szTxtInterval.cx - m_szTxtInterval.cx;
			}
			
			boolean bCustom = true;
			// Cycles through the recorded widths, adding blank rows until addBlankGrid fails
			// because no row fits below.
			while (bCustom)
			{
				for (int j=0; j<unitNum; ++j)
				{
					bCustom = addBlankGrid((int) gaps[j], false);
					if (!bCustom)
					{
						break;
					}
				}
			}
			rtn = true;
		}
		
		return rtn;
	}

	@Override
	public void terminate()
	{
		super.terminate();
		// The view bounds are dropped after the parent's teardown; a later adjustScreenRect
		// creates them again.
		mGridViewBounds = null;
	}
}
