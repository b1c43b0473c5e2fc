/*
 * Keeps the keyboard skin's images as a list of ImageItem entries, whose position is the image id
 * and which point to names in the string pool, plus two LRU caches keyed by file name: one for
 * decoded Bitmaps and one for wrapped Drawables. initialize or loadFromBuf must run first, since
 * they create the list that the add methods append to. Lookups by name resolve the name against
 * QSInputMgr.skinPath, decode the file when the cache misses, and store the result. getDrawble
 * also scales plain bitmaps to the target rect and builds a nine-patch chunk from the item's
 * parameters. terminate evicts both caches and releases the string pool.
 */
package com.tencent.qqpinyin.skin.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Environment;
import android.text.TextUtils;

import com.tencent.qqpinyin.client.OneHandManager;
import com.tencent.qqpinyin.skin.interfaces.IQSImagePool;
import com.tencent.qqpinyin.skin.interfaces.IQSPoolMgr;
import com.tencent.qqpinyin.skin.interfaces.IQSStringPool;
import com.tencent.qqpinyin.skin.platform.QSInputMgr;
import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.skin.transform.NinePatchChunk;
import com.tencent.qqpinyin.util.LruCache;
import com.tencent.qqpinyin.util.QFile;
import com.tencent.qqpinyin.util.TranslateFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class QSImagePool implements IQSImagePool{
	private static final String TAG = "QSImagePool";
	/**
	 * 15 * 1024 * 1024 = 15728640, the capacity of both caches, counted in whatever units each
	 * cache's sizeOf returns.
	 */
	public static final int MAX_SIZE = 15 * 1024 * 1024;//缓存最大为15M
	/**当前存放的图片的个数**/
	protected int m_nImageCount;
	/**存放当前使用的图片**/
	protected List m_pImageItem;
	/**字符串池（存放图片路径等字符串）**/
	protected IQSStringPool m_pResPool;
	
	protected IQSPoolMgr mPoolMgr;
	protected Context context;
	
	/**Bitmap缓存**/
	private LruCache<String, Bitmap> mImageLruCache;
	/**Drawable缓存**/
	private LruCache<String, QSDrawable> mDrawbleLruCache;
	
	
	public QSImagePool(IQSPoolMgr pPoolMgr, Context context){
		this.mPoolMgr = pPoolMgr;
		this.m_pResPool = mPoolMgr.getStringPool();
		this.context = context;
		
		// When an entry leaves this cache, the render map is told the key and the old bitmap is
		// recycled, so a Bitmap taken from this cache must not be drawn afterwards.
		mImageLruCache = new LruCache<String, Bitmap>(MAX_SIZE){

			@Override
			protected void entryRemoved(boolean evicted, String key,
					Bitmap oldValue, Bitmap newValue) {
				mPoolMgr.getCtrlRenderMap().OnImageRecycled(key);
				if(oldValue != null){
					oldValue.recycle();
				}
			}
			
			/**
			 * 返回图片所占内存大小
			 */
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// A 100x50 ARGB_8888 bitmap has 400 row bytes, so it counts 20000 toward MAX_SIZE.
				return value != null? getBitmapByteCount(value) : 0;
			}
			
		};
		
		// Removal does nothing here, so drawables dropped from this cache are not recycled.
		mDrawbleLruCache = new LruCache<String, QSDrawable>(MAX_SIZE){

			@Override
			protected void entryRemoved(boolean evicted, String key,
					QSDrawable oldValue, QSDrawable newValue) {
			}
			
			/**
			 * 返回图片所占内存大小
			 */
			@Override
			protected int sizeOf(String key, QSDrawable value) {
				return value != null? getDrawableByteCount(value) : 0;
			}
		};
	}
	
	/**
	 * getDrawble reads the scaled rect and the parameter count from each entry to build a
	 * nine-patch.
	 */
	public static class ImageItem{
		public static int NINEPATCH_STRETCHING = 0;
		
		public static int NINEPATCH_TILE = 1;
		
		public static int NINEPATCH_FIX = 2;
		
		private Rect scaledRect;
		
		private int type = 0;
		
		private int verticalType = 0;
		
		private int horizontalType = 0;
		
		/**
		 * getDrawble branches on this: 7 means the rect holds insets from the edges and forces
		 * uniform scaling; 5 means the rect holds absolute stretch positions; any other value
		 * means fixed 30-pixel margins.
		 */
		public int paramsLength = 0;
		public int getHorizontalType() {
			return horizontalType;
		}
		public int getParamsLength() {
			return paramsLength;
		}
		public Rect getScaledRect() {
			return scaledRect;
		}
		public int getType() {
			return type;
		}
		public int getVerticalType() {
			return verticalType;
		}
		public int getnPathId() {
			return nPathId;
		}
		public Bitmap getpImage() {
			return pImage;
		}
		public void setHorizontalType(int horizontalType) {
			this.horizontalType = horizontalType;
		}

		public void setParamsLength(int paramsLength) {
			this.paramsLength = paramsLength;
		}
		public void setScaledRect(Rect scaledRect) {
			this.scaledRect = scaledRect;
		}
		public void setType(int type) {
			this.type = type;
		}
		public void setVerticalType(int verticalType) {
			this.verticalType = verticalType;
		}
		public void setnPathId(int nPathId) {
			this.nPathId = nPathId;
		}
		public void setpImage(Bitmap pImage) {
			this.pImage = pImage;
		}
		int nPathId;
		Bitmap pImage;
	};
	
	/**
	 * One int for the count plus one per image, matching what loadFromBuf reads; with 4-byte ints
	 * and 3 images this is 4 + 12 = 16.
	 */
	public int calcSize(){
		return TranslateFactory.getIntOrBoolLen() + m_nImageCount*TranslateFactory.getIntOrBoolLen();
	}
	/**
	 * Only the bitmap cache is emptied, and each bitmap is recycled through entryRemoved; the
	 * drawable cache and the item list are kept.
	 */
	public void clear(){
		if(mImageLruCache != null && mImageLruCache.size() > 0){
			mImageLruCache.evictAll();
		}
	}
	public int getImageNameById(int nIndex){
		int nNameId = -1;
		if(m_pImageItem != null){
			if(nIndex != -1 && nIndex < m_pImageItem.size()){
				nNameId = ((ImageItem)m_pImageItem.get(nIndex)).getnPathId();
			}
		}
		return nNameId;
	}
	/**
	 * The count starts at 1 while the list is empty.
	 */
	public boolean initialize(){
		m_nImageCount = 1;
		m_pImageItem = new ArrayList<ImageItem>();
		context.getResources();
		return true;
	}
	/**
	 * Returns true only when a bitmap is given and the path id resolves in the string pool.
	 */
	private boolean loadImage(int nPathID ,Bitmap pImage){
		if((m_pResPool != null)){
			if((pImage != null) && (m_pResPool.getStringPtr(nPathID) != null) && (pImage != null)){
				return true;
			}
		}
		return false;
	}
	/**
	 * Expects an int count at nOffset followed by one int path id per image, and returns the bytes
	 * consumed, for example 12 for two images with 4-byte ints; the extra capacity of 40 leaves
	 * room for later adds.
	 */
	public int loadFromBuf(byte[] buf, int buflen, int nOffset){
		m_nImageCount = TranslateFactory.byteArrayToInt(buf, nOffset);
		int nBytesRead = TranslateFactory.getIntOrBoolLen();
		int nBufferOffset = nOffset + nBytesRead;
		int nCharRead;

		if (m_nImageCount == 0){
			m_pImageItem = new ArrayList<ImageItem>(40);
		}
		else{
			ImageItem pImgItem;
			// Create a new list
			m_pImageItem = new ArrayList<ImageItem>(m_nImageCount + 40);

			// Load the data from buffer one by one.
			for (int i=0; i < m_nImageCount; i++){
				pImgItem = new ImageItem();

				pImgItem.nPathId = TranslateFactory.byteArrayToInt(buf, nBufferOffset);
				// Load bitmap data
				if (!loadImage(pImgItem.nPathId, pImgItem.pImage)){
					pImgItem.pImage = null;
				}
				// Push a new item
				m_pImageItem.add(pImgItem);
				nCharRead = TranslateFactory.getIntOrBoolLen();
				nBufferOffset += nCharRead;
				nBytesRead += nCharRead;
			}
		}
		return nBytesRead;
	}
	/**
	 * An empty name returns -1 and stores nothing. The item's pImage stays unset, so getImageById
	 * returns null for it and the bitmap is reached through getImageByName.
	 */
	public int addBitmap(String imgName, Bitmap bm) {
		if(TextUtils.isEmpty(imgName))
			return -1;
		mImageLruCache.put(imgName, bm);
		ImageItem item = new ImageItem();
		item.nPathId = m_pResPool.addString(imgName);
		m_pImageItem.add(item);
		int nPosition = m_pImageItem.size()-1;
		return nPosition;
	}
	public int addDrawable(String imgName, Drawable drawable) {
		if(TextUtils.isEmpty(imgName))
			return -1;
		// Width and height of 0 give this entry size 0 in the cache, and getDrableFromCache
		// rejects it for any rect wider than 20, since width > 0 + 20.
		QSDrawable d = new QSDrawable(this, drawable, 0, 0);
		mDrawbleLruCache.put(imgName, d);
		ImageItem item = new ImageItem();
		item.nPathId = m_pResPool.addString(imgName);
		m_pImageItem.add(item);
		int nPosition = m_pImageItem.size()-1;
		return nPosition;
	}
	
	/**
	 * 添加图片项
	 * @param item
	 * @return
	 */
	public int addImageItem(ImageItem item){
		m_pImageItem.add(item);
		return m_pImageItem.size() -1;
	}
	public ImageItem getImageItem(int nIndex){
		if(m_pImageItem != null){
			if(nIndex >= 0 && nIndex < m_pImageItem.size()){
				return ((ImageItem)m_pImageItem.get(nIndex));
			}
		}
		return null;
	}
	/**
	 * Returns only a bitmap stored through setpImage, not one held in the caches.
	 */
	public Bitmap getImageById(int nIndex){
		if(m_pImageItem != null){
			if(nIndex != -1 && nIndex < m_pImageItem.size())
				return ((ImageItem)m_pImageItem.get(nIndex)).getpImage();
		}
		return null;
	}
	/**
	 * 从skinPath文件中加载图片
	 */
	public Bitmap getImageByName(String str){
		// Only successful decodes are cached; a missing or undecodable file returns null and is
		// retried on the next call.
		Bitmap bm = (Bitmap) mImageLruCache.get(str);
		if(bm != null){
			return bm;
		}
		
		File file = new File(QSInputMgr.skinPath + str);
		if(file.exists()){
			bm = BitmapFactory.decodeFile(QSInputMgr.skinPath + str);
			if(bm != null){
				mImageLruCache.put(str, bm);
			}
		}
		return bm;
	}
	
	/**
	 * A cache hit is returned without the size check that getDrawble applies.
	 */
	public Drawable getDrawbleByName(String str){
		Drawable drawable = null;
		if(str == null || str.length() == 0){
			return drawable;
		}
		if((QSDrawable)mDrawbleLruCache.get(str) != null){
			return ((QSDrawable) mDrawbleLruCache.get(str)).getDrawable();
		}
		
		if(!QFile.exists(QSInputMgr.skinPath + str)){
			return drawable;
		}
		Drawable fileDrawable = Drawable.createFromPath(QSInputMgr.skinPath + str);
		// A failed decode yields null, which also fails instanceof, so the method returns null.
		if(!(fileDrawable instanceof BitmapDrawable)){
			return drawable;
		}
		BitmapDrawable bitmapDrawble = (BitmapDrawable) fileDrawable;
		
		Bitmap bitmap = bitmapDrawble.getBitmap();
		byte[] chunk = bitmap.getNinePatchChunk();
		if(NinePatch.isNinePatchChunk(chunk)){
			drawable = new NinePatchDrawable(context.getResources(), 
	        		bitmap, chunk, 
	        		new Rect(), null);
		}else{
			drawable = bitmapDrawble;
		}
		if(drawable != null){
			QSDrawable d = new QSDrawable(this, drawable, bitmap.getHeight(), bitmap.getWidth());
			if(isTransparent){
				d.setAlpha(mTransparent);
			}
			mDrawbleLruCache.put(str, d);
		}
		
		return drawable;
		
	}
	/**
	 * 销毁加载的图片等资源
	 * 释放内存
	 */
	public void terminate(){
		m_pImageItem = null;
		if(m_pResPool != null){
			m_pResPool.terminate();
			m_pResPool = null;
		}
		if(mImageLruCache != null && mImageLruCache.size() > 0){
			mImageLruCache.evictAll();
		}
		
		if(mDrawbleLruCache != null && mDrawbleLruCache.size() > 0){
			mDrawbleLruCache.evictAll();
		}
		
	}
	/**
	 * Drops only the list; the caches and the string pool are kept.
	 */
	public boolean uninitialize(){
		if(m_pImageItem != null){
			m_pImageItem = null;
		}
		return true;
	}
	
	/**
	 * 将drawable转换为Bitmap，并保存为图片目录下的png文件
	 * @param drawable
	 * @param imgName
	 * @return
	 * @throws IOException 
	 */
	public static Bitmap drawableToBitmap(Drawable drawable, String imgName) throws IOException{
		Bitmap bitmap = null;
		if(drawable instanceof BitmapDrawable){
			if(((BitmapDrawable)drawable).getBitmap() != null){
				return ((BitmapDrawable)drawable).getBitmap();
			}
		}
		if(drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0){
			bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);	
		}else{
			bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), 
					Bitmap.Config.ARGB_8888);			
		}
		
		Canvas canvas = new Canvas(bitmap);
		// Without these bounds a drawable keeps its default empty bounds and draws nothing.
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
        
	    final String path = Environment.getExternalStoragePublicDirectory(
	            Environment.DIRECTORY_PICTURES).toString();
	    File file = new File(path, imgName + ".png");
	    
	    OutputStream stream = new FileOutputStream(file);
	    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
	    stream.flush();
	    stream.close();
	    
		return bitmap;
	}
	//用于生成图片缓存的Drawble
	static class QSDrawable{
		private Drawable drawable;
		private int height;
		private int width;
		
		final QSImagePool pool;
		
		public QSDrawable(QSImagePool pool, Drawable d, int h, int w){
			this.pool = pool;
			drawable = d;
			height = h;
			width = w;
		}

		/**
		 * @return the drawable
		 */
		public Drawable getDrawable() {
			return drawable;
		}

		/**
		 * @return the height
		 */
		public int getHeight() {
			return height;
		}

		/**
		 * @return the width
		 */
		public int getWidth() {
			return width;
		}
		
		/**
		 * Alters the shared drawable in place, so callers already holding it see the new alpha.
		 */
		public void setAlpha(int alpha){
			drawable.setAlpha(alpha);
		}
	}
	final int getBitmapByteCount(Bitmap bitmap){
		int bmByte = 0;
		if(bitmap != null){
			bmByte = bitmap.getRowBytes() * bitmap.getHeight();
		}
		return bmByte;
	}
	/**
	 * Counts pixels, not bytes, so a 100x50 drawable weighs 5000 here against 20000 in the bitmap
	 * cache.
	 */
	final int getDrawableByteCount(QSDrawable drawable){
		int drawByte = 0;
		if(drawable != null){
			drawByte = drawable.getHeight() * drawable.getWidth();
		}
		return drawByte;
	}
	@Override
	public Drawable getDrawble(ImageItem item, FloatRect rect) {
		
		Drawable drawable = null;
		String filename = mPoolMgr.getStringPool().getStringPtr(item.getnPathId());
		if(TextUtils.isEmpty(filename)){			
			return drawable;
		}
		QSDrawable QSDrawable = getDrableFromCache(filename, rect);
		if(QSDrawable != null){
			return QSDrawable.getDrawable();
		}
		if(!QFile.exists(QSInputMgr.skinPath + filename)){			
			return drawable;
		}
		drawable = Drawable.createFromPath(QSInputMgr.skinPath + filename);
		if(!(drawable instanceof BitmapDrawable)){
			return null;
		}
		Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
		byte[] chunk = bitmap.getNinePatchChunk();
        if (NinePatch.isNinePatchChunk(chunk)){
            drawable = new NinePatchDrawable(context.getResources(), 
            		bitmap, chunk, 
            		new Rect(), null);
        } else {
        	Matrix m = new Matrix();
        	// A rect 90 wide and a bitmap 120 wide give 0.75; a rect 200 wide gives 2, clamped to
        	// 1.
        	float scaleW = rect.width /bitmap.getWidth();
        	if(scaleW>1){
        		scaleW = 1f;
        	}
        	float scaleH = rect.height /bitmap.getHeight();
        	if(scaleH>1){
        		scaleH = 1f;
        	}
        	// The height factor is used for both axes, which keeps the aspect ratio.
        	if(item.getParamsLength() == 7){
        		scaleW = scaleH;
        	}
        	
        	// 单手模式关闭时不缩放
        	if(!OneHandManager.getIsOpen()){
        		scaleH = 1;
        		scaleW = 1;
        	}
        	
        	m.postScale(scaleW, scaleH);
        	bitmap = Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(),m,true);
        	Rect rectObj = item.getScaledRect();
    		int[] horizontalChunk;
    		int[] verticalChunk;
    		
    		// Here the rect holds insets: with a scaled width of 100, left 10, right 12 and scale
    		// 1, the stretch span is [10, 88].
    		if(item.getParamsLength() == 7){
    			horizontalChunk = new int[2];
    			horizontalChunk[0] = (int)(rectObj.left*scaleW + 0.5f);
    			horizontalChunk[1] = bitmap.getWidth() - (int)(rectObj.right*scaleW + 0.5f);        			
    			verticalChunk = new int[2];
    			verticalChunk[0] = (int)(rectObj.top*scaleH + 0.5);
    			verticalChunk[1] = bitmap.getHeight() - (int)(rectObj.bottom*scaleH + 0.5);
    		}else if(item.getParamsLength() == 5){
    			horizontalChunk = new int[2];
    			horizontalChunk[0] = (int)(rectObj.left*scaleW + 0.5);
    			horizontalChunk[1] = (int)(rectObj.right*scaleW + 0.5);

    			verticalChunk = new int[2];
    			verticalChunk[0] = (int)(rectObj.top*scaleH + 0.5);
    			verticalChunk[1] = (int)(rectObj.bottom*scaleH + 0.5);
    			
    		}else{
    			horizontalChunk = new int[2];
    			horizontalChunk[0] = (int) (30 * scaleW);
    			horizontalChunk[1] = (int) (bitmap.getWidth() - 30 * scaleW);        			
    			verticalChunk = new int[2];
    			verticalChunk[0] = (int) (30 * scaleH);
    			verticalChunk[1] = (int) (bitmap.getHeight() - 30 * scaleH);
    		}        		
            chunk = NinePatchChunk.getNinePatchChunk(horizontalChunk, verticalChunk);
            // If the chunk is invalid, drawable stays the unscaled BitmapDrawable decoded from the
            // file.
            if(NinePatch.isNinePatchChunk(chunk)){
            	drawable = new NinePatchDrawable(context.getResources(), 
            		bitmap, chunk, 
            		new Rect(0,0,0,0), null);
            }
        }
		
		if(drawable != null){
			// The recorded size is the final bitmap's, which the next getDrableFromCache compares
			// against the rect.
			QSDrawable d = new QSDrawable(this, drawable, bitmap.getHeight(), bitmap.getWidth());
			if(isTransparent){
				d.setAlpha(mTransparent);
			}
			mDrawbleLruCache.put(filename, d);			
		}
		
		return drawable;
	}
	
	/**
	 * For a cached 90x40 entry, rect widths from 89 to 110 reuse it, while 88 (since 89 < 90) or
	 * 111 (since 111 > 110) force a reload; height has only the lower bound.
	 */
	private QSDrawable getDrableFromCache(String filename, FloatRect rect){
		
		QSDrawable drawble = (QSDrawable)mDrawbleLruCache.get(filename);
		if(drawble == null){
			return null;
		}
		// 缓存尺寸与目标区域不匹配时需要重新加载
		if(rect.width+1 < drawble.getWidth() || rect.height +1 < drawble.getHeight()
				|| rect.width > drawble.getWidth() + 20){
			return null;
		}
		return drawble;
		
	}
	
	/**
	 * While true, new drawables and those already cached get mTransparent as their alpha.
	 */
	private boolean isTransparent = false;
	private int mTransparent = 255;
	@Override
	public void setDrawableAlpha(boolean isTransparent) {
		if(this.isTransparent == isTransparent){
			return;
		}
		this.isTransparent = isTransparent;
		for(QSDrawable d : mDrawbleLruCache.getValues()){
			if(isTransparent){
				d.setAlpha(mTransparent);
			}else{
				d.setAlpha(255);
			}
		}
	}
	
	@Override
	public void setTransparent(int transparent){
		this.mTransparent = transparent;
	}

}
