/*
 * Draws a skin resource entry into a target rect, either scaled whole or from a cropped source
 * region. load or bindEntry set entryIndex and region. drawItem then resolves the entry through
 * the ResourceProvider passed as obj, finds its path in the host's path table and picks scaling or
 * cropping from the region size. setPriority sets the alpha for each draw, and iconId is both the
 * bounds-table key and the item height.
 */
package com.tencent.qqpinyin.skin.render;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skin.core.DrawableManager;
import com.tencent.qqpinyin.skin.core.DrawableManager.DrawableInfo;
import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.skin.interfaces.RenderItem;
import com.tencent.qqpinyin.skin.interfaces.IQSCanvas;
import com.tencent.qqpinyin.skin.interfaces.KeyMapper;
import com.tencent.qqpinyin.skin.interfaces.ResourceProvider;
import com.tencent.qqpinyin.skin.interfaces.SkinHost;
import com.tencent.qqpinyin.skin.interfaces.Bounds;
import com.tencent.qqpinyin.skin.layout.grid.SkinTextStyle;
import com.tencent.qqpinyin.util.AppUtils;

public final class ImageRender implements RenderItem {
	protected int iconId;
	private int alpha;
	private FloatRect region;
	protected int entryIndex;
	protected boolean ready;
	protected int flags;
	protected int spacing;
	protected int mode;
	protected SkinHost host;
	protected int type;

	public ImageRender(SkinHost host) {
		alpha = 255;
		this.host = host;
		type = 6;
	}

	/**
	 * Points at an entry by index with a new FloatRect region and clears ready, whereas load sets
	 * it.
	 */
	public final void bindEntry(int entryIndex) {
		region = new FloatRect();
		this.entryIndex = entryIndex;
		ready = false;
	}
	
	public final void setRegion( FloatRect r )
	{
		region = r;
	}

	@Override
	public final void setPosition(float x, float y) {
	}

	@Override
	public final int getItemHeight() {
		return iconId;
	}

	@Override
	public final int getPriority() {
		return 6;
	}

	@Override
	public final void setPriority(int i) {
		alpha = i;
	}

	/**
	 * The crop region comes from the style's color; the entry index is the layout manager's index
	 * for the DrawableInfo built from the style.
	 */
	public final void load(SkinTextStyle style) {
		flags = 0;
		region = style.getColor();
		DrawableManager.DrawableInfo info = convertToPanelConfig(style, host.getCtrlManager().getPathTable());
		entryIndex = host.getCtrlManager().getLayoutManager().indexOfItem(info);
		ready = true;
		iconId = -1;
	}

	/**
	 * alpha, region, flags and iconId are left out of the comparison.
	 */
	public final boolean equals(Object obj) {
		if (this != obj) {
			if (!(obj instanceof ImageRender))
				return false;
			ImageRender other = (ImageRender) obj;
			if (ready != other.ready
					|| entryIndex != other.entryIndex
					|| mode != other.mode
					|| spacing != other.spacing
					|| type != other.type)
				return false;
		}
		return true;
	}

	@Override
	public final boolean drawItem(IQSCanvas canvas, FloatRect frect,
			Object obj) {
		boolean flag;
		ResourceProvider provider;
		flag = false;
		if (frect == null)
			return false;
		// iconId is narrowed to short for the key, so the -1 set by load looks up key -1; bounds
		// found there are applied to the canvas before drawing.
		Bounds bounds = host.getCtrlManager().getBoundsTable().get((short) iconId);
		if (bounds != null)
			canvas.applyBounds(bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight());
		// obj must be a ResourceProvider, or this cast throws ClassCastException.
		provider = (ResourceProvider) obj;
		DrawableManager.DrawableInfo info = provider.getResourceById(entryIndex);
		String path = host.getCtrlManager().getPathTable().getPath(info.getId());
		if (path == null)
			return false;
		
		// A region with zero width and height means the whole image is scaled into frect; any
		// other size selects a cropped source region.
		boolean scaleEntire = region.width == 0 && region.height == 0;
		if( scaleEntire ) {
			//Use Drawable API
			Drawable d = provider.getDrawable(info, frect);
			if( d != null ) {
				d.setAlpha(alpha);
				canvas.drawDrawableRect(frect.x, frect.y, frect.width, frect.height, d);
				flag = true;
			} else {
				Bitmap bmp = provider.getBitmap(path);
				if( bmp != null )
					flag = canvas.drawBitmapRectAlpha(frect.x, frect.y, frect.width, frect.height, bmp, alpha);
			}
		} else { 
			Bitmap bitmap = provider.getBitmap(path);
			if (bitmap != null) {
	            if (path.endsWith(".png")||path.endsWith(".jpg")) {
					// Only for a custom skin that is not a Qis skin are the crops recomputed from
					// the screen size for the four named background and toolbar images.
					if(!SkinManager.isQisSkin && SkinManager.isCustomSkin)
					{	
						int screen_width = host.getRenderContext().getScreenWidth();
						int screen_height = host.getRenderContext().getScreenHeight();
						if(path.equals("background_portrait.png"))
						{
							region.x = 0;
							region.y = AppUtils.scaleBy96(screen_width, screen_height);
							region.width = AppUtils.minOf(screen_width, screen_height);
							region.height = AppUtils.scaleBy486(screen_width, screen_height);
							// The crop is clamped to the bitmap: a computed width of 1200 on a
							// 1080-pixel bitmap becomes 1080, and the height is capped at the
							// bitmap height minus region.y.
							region.width = (region.width > bitmap.getWidth())?bitmap.getWidth():region.width;
							region.height = (region.height>(bitmap.getHeight() - region.y))?(bitmap.getHeight() - region.y):region.height;
						}
						else if(path.equals("toolbar_portrait.png"))
						{
							region.x = 0;
							region.y = 0;
							region.width = AppUtils.minOf(screen_width, screen_height);
							region.height = AppUtils.scaleBy96(screen_width, screen_height);
						}
						else if(path.equals("background_landscape.png"))
						{
							region.x = 0;
							region.y = AppUtils.scaleBy96Alt(screen_width, screen_height);
							region.width = AppUtils.maxOf(screen_width, screen_height);
							region.height = AppUtils.scaleBy360(screen_width, screen_height);
							region.width = (region.width > bitmap.getWidth())?bitmap.getWidth():region.width;
							region.height = (region.height>(bitmap.getHeight() - region.y))?(bitmap.getHeight() - region.y):region.height;
						}
						else if(path.equals("toolbar_landscape.png"))
						{
							region.x = 0;
							region.y = 0;
							region.width = AppUtils.maxOf(screen_width, screen_height);
							region.height = AppUtils.scaleBy96Alt(screen_width, screen_height);
						}
						// Whichever branch ran, the crop width is then reset to the full bitmap
						// width for every png or jpg in this custom-skin case.
						region.width = bitmap.getWidth();
					} 
					flag = canvas.drawBitmapRegion((int) frect.x, (int) frect.y,
                          (int) frect.width, (int) frect.height,
                          bitmap, (int) region.x, (int) region.y, (int) region.width, (int) region.height, flags, alpha);
				} else
					flag = canvas.drawBitmapRegion(frect.x - 0.49f, frect.y - 0.49f, (int) region.width, (int) region.height,
                                bitmap, (int) region.x,
                                (int) region.y,
                                (int) region.width,
                                (int) region.height, flags, alpha);
			}
		}
		return flag;
	}

    /**
     * Copies the style's bounds, size, padding and alpha into a new DrawableInfo and maps the
     * style's face through indexTranslator for its id; a null style gives null.
     */
    public static DrawableInfo convertToPanelConfig(final SkinTextStyle panelStyle, KeyMapper indexTranslator) {
        if (panelStyle == null) {
            return null;
        }

        DrawableInfo panelConfig = new DrawableInfo();
        Rect textBounds = panelStyle.getBounds();
        panelConfig.setPadding(textBounds);
        panelConfig.setType(panelStyle.getSize());
        panelConfig.setId(indexTranslator.indexOfKey(panelStyle.getFace()));
        panelConfig.setMargin(panelStyle.getPadding());
        panelConfig.setAlpha(panelStyle.getAlpha());

        return panelConfig;
    }

    public static Rect computeMarginRect(DrawableInfo panelConfig, Bitmap background) {
        Rect marginRect = new Rect();

        Rect paddings = panelConfig.getPadding();
        int widthOfBmpWithMargin = background.getWidth();
        int heightOfBmpWithMargin = background.getHeight();
        // For type 7, right and bottom are measured in from the bitmap's far edges: width 100 with
        // right padding 10 gives 90. Type 5 copies the paddings unchanged, and any other type
        // returns an all-zero Rect.
        if (panelConfig.getType() == 7) {
            marginRect.left = paddings.left;
            marginRect.top = paddings.top;
            marginRect.right = widthOfBmpWithMargin - paddings.right;
            marginRect.bottom = heightOfBmpWithMargin - paddings.bottom;
        } else if (panelConfig.getType() == 5) {
            marginRect.left = paddings.left;
            marginRect.top = paddings.top;
            marginRect.right = paddings.right;
            marginRect.bottom = paddings.bottom;
        }

        return marginRect;
    }
}
