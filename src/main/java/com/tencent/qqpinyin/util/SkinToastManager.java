/*
 * Shows toasts positioned relative to the input method's candidate bar and keyboard, using
 * geometry from a SkinHost and offsets from SettingsManager. All methods share one static Toast,
 * so a show through one method replaces or reuses the toast left by another, and cancel() hides
 * whichever is current. The instance is a lazily created singleton that keeps the SkinHost passed
 * when it was first created.
 */
package com.tencent.qqpinyin.util;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.client.FloatingKeyboardController;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skin.event.IntPoint;
import com.tencent.qqpinyin.skin.interfaces.SkinHost;

public final class SkinToastManager
{
  private static Toast currentToast;
  private static SkinToastManager instance = null;
  protected Context context = QQPYInputMethodApplication.getContext();
  private SkinHost skinTheme;

  private SkinToastManager(SkinHost paramSkinHost)
  {
    this.context = QQPYInputMethodApplication.getContext();
    this.skinTheme = paramSkinHost;
  }

  public static SkinToastManager getInstance(SkinHost paramSkinHost)
  {
    // Later calls return the first instance, and their SkinHost argument is ignored.
    if (instance == null)
      instance = new SkinToastManager(paramSkinHost);
    return instance;
  }

  public final void showToast(CharSequence paramCharSequence, int paramInt)
  {
    // If any skin component is missing, a plain unpositioned toast with the caller's duration is
    // shown instead.
    if ((this.skinTheme == null) || (this.skinTheme.getViewManager() == null) || (this.skinTheme.getViewManager().getCandidateView() == null) || (this.skinTheme.getViewManager().getKeyboardView() == null) || (this.skinTheme.getLayoutManager() == null) || (this.skinTheme.getLayoutManager().getLayout() == null))
    {
      Toast.makeText(this.context, paramCharSequence, paramInt).show();
      return;
    }
    if (currentToast != null)
      currentToast.cancel();
    // Duration 0 is Toast.LENGTH_SHORT; paramInt is not used on this path.
    currentToast = Toast.makeText(this.context, paramCharSequence, 0);
    int i = this.skinTheme.getRenderContext().getHeight();
    int m = 1;
    // Configuration orientation 1 is portrait, so m is 1 in portrait and 0 otherwise.
    if (this.context.getResources().getConfiguration().orientation != 1)
      m = 0;
    if (FloatingKeyboardController.isFloatingEnabled())
    {
      if (this.skinTheme != null)
      {
        IntPoint localIntPoint = this.skinTheme.getCandidateDisplay().getCandidatePosition();
        // Floating mode anchors at top-center (gravity 49). The y offset is the candidate y plus
        // the keyboard height, minus one candidate text height.
        int j = -(int)(this.skinTheme.getViewManager().getCandidateView().getTextHeight() * 1.0F);
        if (m != 0)
        {
          // Portrait shifts x left by half the width left unused by the one-hand width fraction,
          // measured on i, the render-context height. Landscape shifts by half the candidate panel
          // width instead.
          float f2 = i * (1.0F - SettingsManager.getInstance().getOneHandPortWidth()) / 2.0F;
          float f3 = localIntPoint.y + this.skinTheme.getViewManager().getKeyboardView().getHeight();
          currentToast.setGravity(49, (int)-f2 + localIntPoint.x, j + (int)f3);
        }
        else
        {
          float f2 = this.skinTheme.getCandidateDisplay().getPanelWidth() / 2;
          float f3 = localIntPoint.y + this.skinTheme.getViewManager().getKeyboardView().getHeight();
          currentToast.setGravity(49, (int)-f2 + localIntPoint.x, j + (int)f3);
        }
      }
    }
    else
    {
      // Docked mode anchors at bottom-center (gravity 81). With i = 1000 and resize 0.8 the shift
      // is 100, so an adjust-left of 20 gives an x offset of -80. The toast sits 1.2 text heights
      // up for layout type 34 and 1.5 otherwise.
      float f1 = (1.0F - SettingsManager.getInstance().getAdjustWidthResize()) * i / 2.0F;
      int k = (int)this.skinTheme.getViewManager().getCandidateView().getTextHeight();
      float f4 = this.skinTheme.getLayoutManager().getLayout().getType() == 34 ? k * 1.2F : k * 1.5F;
      currentToast.setGravity(81, (int)-f1 + SettingsManager.getInstance().getAdjustLeft(), (int)f4);
    }
    currentToast.show();
  }

  public final void showCenterToast(CharSequence paramCharSequence)
  {
    // Reuses the current toast, keeping its previous duration, and centers it vertically with
    // gravity 16.
    if (currentToast == null)
      currentToast = Toast.makeText(this.context, paramCharSequence, 0);
    currentToast.setText(paramCharSequence);
    currentToast.setGravity(16, 0, 0);
    currentToast.show();
  }

  public final void showPositionedToast(CharSequence paramCharSequence, int paramInt1, int paramInt2)
  {
    float f = 0.0F;
    if (currentToast == null)
    {
      currentToast = Toast.makeText(this.context, paramCharSequence, paramInt2);
    }
    else
    {
      currentToast.setText(paramCharSequence);
      currentToast.setDuration(paramInt2);
    }
    // Expects the toast's view to hold a TextView with id android.R.id.message, whose text is
    // centered with gravity 17.
    TextView localTextView = (TextView)currentToast.getView().findViewById(android.R.id.message);
    localTextView.setGravity(17);
    localTextView.setText(paramCharSequence);
    // Without a SkinHost both render dimensions become 0.
    int i = this.skinTheme == null ? 0 : this.skinTheme.getRenderContext().getWidth();
    int j = this.skinTheme == null ? 0 : this.skinTheme.getRenderContext().getHeight();
    float f1;
    if (this.context.getResources().getConfiguration().orientation == 1)
    {
      if (!FloatingKeyboardController.isFloatingEnabled())
      {
        // Docked portrait: x is adjust-left minus half the width removed by the resize fraction,
        // measured on j, the render-context height.
        f = SettingsManager.getInstance().getAdjustLeft() - (1.0F - SettingsManager.getInstance().getAdjustWidthResize()) * j / 2.0F;
        f1 = 0.0F;
      }
      else if (this.skinTheme != null)
      {
        IntPoint localIntPoint = this.skinTheme.getCandidateDisplay().getCandidatePosition();
        f = localIntPoint.x - (1.0F - SettingsManager.getInstance().getOneHandPortWidth()) * j / 2.0F;
        float f2 = this.skinTheme.getViewManager().getCandidateView().getTextHeight() + this.skinTheme.getViewManager().getKeyboardView().getHeight();
        // Floating portrait: y is the distance from the bottom of the keyboard under the candidate
        // point to i, the render-context width.
        f1 = i - (localIntPoint.y + f2);
      }
      else
      {
        f1 = 0.0F;
      }
    }
    else
    {
      f1 = 0.0F;
    }
    // With bottom-center gravity, a larger y offset lifts the toast; paramInt1 is added to it in
    // every case. Landscape and the no-skin case use offsets of 0 otherwise.
    currentToast.setGravity(81, (int)f, (int)f1 + paramInt1);
    currentToast.show();
  }

  public final void showMessage(String paramString, int paramInt)
  {
    // Null, empty or whitespace-only text shows nothing and leaves the current toast alone.
    if ((paramString != null) && (paramString.trim().length() != 0))
    {
      if (currentToast != null)
        currentToast.cancel();
      currentToast = Toast.makeText(this.context, paramString, paramInt);
      currentToast.show();
    }
  }

  public static void cancel()
  {
    // The reference survives cancel, so showCenterToast and showPositionedToast go on to reuse the
    // cancelled toast.
    if (currentToast != null)
      currentToast.cancel();
  }
}
