package com.tencent.qqpinyin.custom_skin.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/*
 * 通知 RecyclingBitmapDrawable 其显示状态，以便及时回收位图
 */
public class RecyclingImageView extends ImageView
{
	public RecyclingImageView(Context context)
	{
		super(context);
	}

	public RecyclingImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@TargetApi(21)
	public RecyclingImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public RecyclingImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	/**
	 * @see android.widget.ImageView#onDetachedFromWindow()
	 */
	@Override
	protected void onDetachedFromWindow()
	{
		// This has been detached from Window, so clear the drawable
		setImageDrawable(null);

		// Clearing the drawable before detaching lowers this view's count on a
		// RecyclingBitmapDrawable, so its bitmap can be recycled once no other view shows it.
		super.onDetachedFromWindow();
	}

	/**
	 * @see android.widget.ImageView#setImageDrawable(android.graphics.drawable.Drawable)
	 */
	@Override
	public void setImageDrawable(Drawable drawable)
	{
		// Keep hold of previous Drawable
		final Drawable previousDrawable = getDrawable();

		// Call super to set new Drawable
		super.setImageDrawable(drawable);

		// Notify new Drawable that it is being displayed
		setRecycleFlag(drawable, true);

		// Notify old Drawable so it is no longer being displayed
		setRecycleFlag(previousDrawable, false);
	}

	/**
	 * @param d
	 */
	private static void setRecycleFlag(Drawable d, boolean isDisplayed)
	{
		// Null and other drawable types fall through and are ignored. The new drawable is flagged
		// before the old one, so setting the same drawable again raises its count before lowering
		// it. It never reaches zero while shown.
		if (d instanceof RecyclingBitmapDrawable)
		{
			((RecyclingBitmapDrawable) d).setDisplayed(isDisplayed);
		}
		else if (d instanceof LayerDrawable)
		{
			// Layers are visited recursively, so recycling bitmaps nested in LayerDrawables at any
			// depth are counted too.
			LayerDrawable ld = (LayerDrawable) d;
			int layerCount = ld.getNumberOfLayers();
			for (int i = 0; i < layerCount; i++)
			{
				setRecycleFlag(ld.getDrawable(i), isDisplayed);
			}
		}
	}
}
