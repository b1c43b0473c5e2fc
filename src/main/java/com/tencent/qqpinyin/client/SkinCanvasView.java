/*
 * Hosts a skin control in a plain Android View. It sizes itself to the control, forwards touches
 * to it as numeric event codes with view-relative points, and has the control draw through a
 * QSCanvas wrapper around each frame's Canvas. setSkin must supply the control before measuring,
 * input or drawing have any effect. startSkin and stopSkin pass the view's lifecycle on to the
 * control.
 */
package com.tencent.qqpinyin.client;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.qqpinyin.skin.event.IntPoint;
import com.tencent.qqpinyin.skin.interfaces.BaseCtrl;
import com.tencent.qqpinyin.skin.interfaces.IQSCanvas;
import com.tencent.qqpinyin.skin.platform.QSCanvas;
import com.tencent.qqpinyin.tips.TipManager;

public final class SkinCanvasView extends View {
  private BaseCtrl skinHost;
  private IQSCanvas canvas;
  private int touchX = 0;
  private int touchY = 0;

  public SkinCanvasView(Context c) {
    super(c);
    canvas = new QSCanvas();
  }

  /**
   * Null models are ignored, so once a control is set it stays set.
   */
  public final void setSkin(BaseCtrl model) {
    if (model != null) {
      skinHost = model;
    }
  }

  public final void refresh() {
    canvas.reset();
  }

  @Override
  protected final void onMeasure(int w, int h) {
    // Without a control the view measures 0 by 0; the parent's measure specs are ignored in both
    // cases.
    if (skinHost != null) {
      setMeasuredDimension(
          (int) skinHost.getSize().width,
          (int) skinHost.getSize().height);
    } else {
      setMeasuredDimension(0, 0);
    }
  }

  @Override
  public final boolean onTouchEvent(MotionEvent event) {
    // Every touch first dismisses the tip overlay, even when no control is set.
    TipManager
        .getInstance(null)
        .dismissOverlay(false);

    // DOWN, MOVE and UP reach the control as codes 1, 2 and 3; other actions such as CANCEL are
    // not forwarded, yet the method still returns true and keeps receiving the event stream.
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        if (skinHost != null) {
          skinHost.handleEvent(
              skinHost.getPanelId(),
              1,
              0,
              new IntPoint((int) event.getX(), (int) event.getY()));
        }
        break;
      case MotionEvent.ACTION_UP:
        if (skinHost != null) {
          skinHost.handleEvent(
              skinHost.getPanelId(),
              3,
              0,
              new IntPoint((int) event.getX(), (int) event.getY()));
        }
        break;
      case MotionEvent.ACTION_MOVE:
        if (skinHost != null) {
          skinHost.handleEvent(
              skinHost.getPanelId(),
              2,
              0,
              new IntPoint((int) event.getX(), (int) event.getY()));
        }
        break;
    }

    return true;
  }

  @Override
  protected final void onDraw(Canvas c) {
    // The wrapper is bound to the new Canvas on every frame before anything is drawn through it.
    canvas.attachCanvas(c);
    canvas.drawView(this);
    if (skinHost != null) {
      skinHost.drawItem(null, skinHost.getSize(), canvas);
    }
  }

  public final void startSkin() {
    if (skinHost != null) skinHost.onCreate();
  }

  public final boolean isSkinReady() {
    return (skinHost == null ? false : skinHost.isActive());
  }

  public final void stopSkin() {
    if (skinHost != null) skinHost.onDestroyed();
  }

  /**
   * setSkin must have received a control first, since its size is read directly.
   */
  public final int getSkinHeight() {
    return (int) skinHost.getSize().height;
  }
}
