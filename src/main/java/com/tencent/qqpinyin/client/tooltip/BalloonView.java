/*
 * Base popup view that shows an enlarged copy of a pressed element. A subclass's Prepare stores
 * the element rectangle and sizes m_PaintRect through SetPaintRect. GetBalloonWindow turns both
 * into a screen rectangle, and onDraw stretches the skin background and then calls DrawContent.
 * Update must run before drawing so the background bitmap and colours are loaded. m_nIndex records
 * the element shown so a repeated Prepare for it can be skipped, and Reset puts it back to -1.
 */
package com.tencent.qqpinyin.client.tooltip;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.client.RPool;
import com.tencent.qqpinyin.data.RKeyboard;

public abstract class BalloonView extends View 
{
	// 气泡图的缩放比例
	protected static final float ENLARGE_RATIO_ALPHA_KB = 1.8f;
	protected static final float ENLARGE_RATIO_DIGIT_KB = 1.3f;
	protected static final float ENLARGE_RATIO_CAND1 = 1.4f;
	// 气泡图偏移的像素
	protected static final int m_sShallowOffset = 2;
	
	protected Context m_Context;
	protected Paint m_Painter;
	// 在屏幕上绘出的位置，提供给parent View计算之用
	protected Rect m_PaintRect;	
	/**
	 * Scratch rectangles reused by DrawBkImage for every slice, so no Rect is allocated per draw.
	 */
	protected Rect m_rcSrc;
	protected Rect m_rcDst;
	// 气泡图的放大或缩小比例
	protected float m_fEnlargeRatio;
	/**
	 * Element rectangle in parent coordinates, set by SetPaintRect; GetBalloonWindow dereferences
	 * it, so a successful Prepare must come first.
	 */
	protected Rect m_srcRect;

	// 气泡图信息
	// 当前气泡对应元素的逻辑编号
	protected int m_nIndex;
	/**
	 * Keyboard data and image pool are assigned by callers; subclasses read them while preparing,
	 * placing and drawing.
	 */
	public RKeyboard m_rKeyboard;
	public RPool m_rPool;
	
	// 气泡图显示属性
	protected int m_skinId;
	protected ResourceManager m_ResMgr;	
	protected Bitmap m_BgImage;	
	protected int m_FontColor;
	
	protected int m_FontFocusColor;
	protected int m_FontUnFocusColor;
	protected int m_BackFocusColor;
	protected int m_BackUnFocusColor;
	
	public BalloonView( Context context )throws Exception
	{
		super(context);
		
		m_Context = context;

		m_Painter = new Paint();
		m_Painter.setColor(0);
		m_Painter.setAntiAlias( true );
		m_Painter.setFakeBoldText( true );
		// Text is centred on the x passed to drawText, which the subclasses set to the middle of
		// m_PaintRect.
		m_Painter.setTextAlign( Paint.Align.CENTER );

		m_PaintRect = new Rect();
		m_rcSrc = new Rect();
		m_rcDst = new Rect();

		setClickable( false );
		
		m_fEnlargeRatio = ENLARGE_RATIO_DIGIT_KB;
		// -1 marks that no element is shown yet, so the first Prepare with any real index is not
		// treated as a repeat.
		m_nIndex = -1;

		m_srcRect = null;
		
		m_ResMgr = ResourceManager.GetInstance(context);
	}
	
	/**
	 * Returns the view to its post-construction state so it can be reused for another element;
	 * subclasses extend it to restore their own ratio and text.
	 */
	public void Reset()
	{
		m_fEnlargeRatio = ENLARGE_RATIO_DIGIT_KB;
		m_nIndex = -1;

		m_srcRect = null;
	}	
	
	// 判断目标元素是否可以由所指定位置触发气泡框
	public boolean IsValidAction( View parent, Point pt )
	{
		// Accepts every position; neither the parent nor the point is examined here.
		return true;
	}
	
	// 得到在屏幕上绘制的位置
	public abstract Rect GetBalloonWindow( View parent );
	// 设置界面布局的位置
	protected abstract void SetPaintRect( Rect rcSrc );
	
	@Override
	protected void onMeasure(int wMeasureSpec, int hMeasureSpec)
	{
		if( m_PaintRect != null )
		{
			// m_PaintRect is anchored at the origin by SetPaintRect, so right and bottom serve as
			// width and height.
			setMeasuredDimension( m_PaintRect.right, m_PaintRect.bottom );
		}
		else
		{
			super.onMeasure(wMeasureSpec, hMeasureSpec);
		}
	}	
	
	@Override
	protected void onDraw(Canvas canvas) 
	{
		super.onDraw(canvas);
		
		// The paint's alpha also applies to the drawBitmap calls in DrawBkImage; DrawContent sets
		// its own text colour afterwards.
		m_Painter.setColor(0xfa000000);
		DrawBkImage( canvas );		
		
		// 画内容
		DrawContent( canvas );
	}
	
	/**
	 * Stretches the background as three slices: each side piece keeps its width and is stretched
	 * only vertically, and a single middle column fills the gap. For a 21-pixel-wide image
	 * nMiddleLen is 10, so columns 0-9 and 11-20 are the ends and column 10 is stretched across
	 * the rest. When the paint rect is narrower than twice nMiddleLen the end pieces overlap and
	 * the fill is empty. Nothing is drawn until Update has loaded a bitmap.
	 */
	protected void DrawBkImage( Canvas canvas )
	{
		if( m_BgImage != null )
		{
			int nImgWidth = m_BgImage.getWidth();
			int nImgHeight = m_BgImage.getHeight();
			int nHeight = m_PaintRect.height();
			int nWidth = m_PaintRect.width();
			int nMiddleLen;
			
			// Both branches floor half the width; for an odd width the exact centre column belongs
			// to neither half.
			if( nImgWidth % 2 == 0 )
			{
				nMiddleLen = nImgWidth >> 1;
			}
			else
			{
				nMiddleLen = ((nImgWidth - 1) >> 1);
			}
			// 左半部分
			m_rcSrc.set( 0, 0, nMiddleLen, nImgHeight );
			m_rcDst.set( 0, 0, nMiddleLen, nHeight );
			canvas.drawBitmap( m_BgImage, m_rcSrc, m_rcDst, m_Painter );
			
			// 右半部分
			m_rcSrc.set( nImgWidth - nMiddleLen, 0, nImgWidth, nImgHeight );
			m_rcDst.set( nWidth - nMiddleLen, 0, nWidth, nHeight );
			canvas.drawBitmap( m_BgImage, m_rcSrc, m_rcDst, m_Painter );
			
			// 起到一个color fill的作用
			m_rcSrc.set( nMiddleLen, 0, nMiddleLen + 1, nImgHeight );
			m_rcDst.set( nMiddleLen, 0, nWidth - nMiddleLen, nHeight );
			canvas.drawBitmap( m_BgImage, m_rcSrc, m_rcDst, m_Painter );			
		}
	}
	
	// 绘制内容
	protected abstract void DrawContent( Canvas canvas );
	
	// 准备要显示的内容等
	public abstract boolean Prepare( View parent, int x, int y, TooltipData data );
	
	// 按键没有变化的情况下，即保持了按下状态
	public boolean IsBalloonChanged( int x, int y, int nIndex )
	{
		// Only the element index is compared; x and y do not affect the result.
		return m_nIndex != nIndex;
	}
	
	public boolean ProcessUp( View parent )
	{
		// The base balloon does nothing on release and reports false.
		return false;
	}
	
	// 在各种参数变更后，如皮肤更换，在此更新绘图参数
	public void Update( int nSkinId )				
	{
		m_skinId = nSkinId;
		
		Resources r = m_Context.getResources();

		// Skin id 1 selects the black colour set and every other id the white set; in both
		// branches the background bitmap is looked up by the same id.
		if( nSkinId == 1 )
		{
			m_BgImage = m_ResMgr.LookupPicture(nSkinId);
			m_FontColor = r.getColor( R.color.tooltip_black_font );			
			
			m_FontFocusColor = r.getColor( R.color.tooltip_black_font_focus );
			m_FontUnFocusColor = r.getColor( R.color.tooltip_black_font_unfocus );
			m_BackFocusColor = r.getColor( R.color.tooltip_black_back_focus );
			m_BackUnFocusColor = r.getColor( R.color.tooltip_black_back_unfocus );			
		}
		else
		{
			m_BgImage = m_ResMgr.LookupPicture(nSkinId);
			m_FontColor = r.getColor( R.color.tooltip_white_font );		
			
			m_FontFocusColor = r.getColor( R.color.tooltip_white_font_focus );
			m_FontUnFocusColor = r.getColor( R.color.tooltip_white_font_unfocus );
			m_BackFocusColor = r.getColor( R.color.tooltip_white_back_focus );
			m_BackUnFocusColor = r.getColor( R.color.tooltip_white_back_unfocus );	
		}
	}
}
