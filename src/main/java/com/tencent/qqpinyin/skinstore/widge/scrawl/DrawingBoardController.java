/*
 * Thin front for a DrawingBoardView: the constructors hand it the images, and every other call
 * forwards to the view and returns its result.
 */
package com.tencent.qqpinyin.skinstore.widge.scrawl;

import android.content.Context;
import android.graphics.Bitmap;

public class DrawingBoardController {
	private DrawingBoardView view;

	public DrawingBoardController(Context context, DrawingBoardView view, Bitmap source, int backgroundColor){
		this.view = view;
		view.setBitmap(source, backgroundColor);
	}


	/**
	 * Unlike the other constructor, takes the preview overlay directly instead of letting the view
	 * load one from assets.
	 */
	public DrawingBoardController(Context context, DrawingBoardView view, Bitmap source, Bitmap original, int backgroundColor){
		this.view = view;
		view.setBitmaps(source, original, backgroundColor);
	}

	public void draw(DrawAttribute.DrawStatus drawStatus, int size, int color) {
		this.view.startDrawing(drawStatus, size, color);
	}

	public Bitmap getCoverBitmap() {
		return view.getCoverBitmap();
	}

	public void setCoverPath(String fileUrl) {
		view.setCoverPath(fileUrl);
	}

	public void setDrawingBoardListener(DrawingBoardListener listener) {
		view.setDrawingBoardListener(listener);
	}

	public boolean canUndo() {
		return view.canUndo();
	}

	public boolean canRedo() {
		return view.canRedo();
	}

	/**
	 * Returns whether a further redo remains, not whether this one succeeded; undo works the same
	 * way.
	 */
	public boolean redo() {
		return view.redo();
	}

	public boolean undo() {
		return view.undo();
	}
}
