/*
 * Edits an existing custom keyboard skin. onCreate reads the skin id from the extras, copies its
 * stored alphas and text colour into the inherited seek bars and colour index, and shows the saved
 * preview image. onResume decodes the background, foreground and text bitmaps and sets up an
 * offscreen canvas that drawPreviewBitmap composes into; onStop recycles them. Saving, applying
 * and deleting run on worker threads or through SkinManager, and each reports back to a Handler
 * created on the UI thread (what 0 or 1) that dismisses dialogs, toasts errors or finishes the
 * activity.
 */
package com.tencent.qqpinyin.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.media.SkinCustomConfig;
import com.tencent.qqpinyin.media.SkinCustomException;
import com.tencent.qqpinyin.settings.ConfigSetting;
import com.tencent.qqpinyin.settings.IMSkin;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.widget.QAlertDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import com.tencent.qqpinyin.crash.ErrorLogger;

public class SkinCustomEditActivity extends AbstractSkinCustomActivity
{
  /**
   * Matches the extras key that onCreate reads for the skin being edited.
   */
  public static final String SKIN_ID_NAME = "skin_id";
  public static final String STATE_NAME = "skin_custom_state";
  /**
   * Zero means no skin id was supplied; applying, saving on key-up and resource loading are all
   * skipped in that case.
   */
  long mCurrentEditSkinId = 0L;
  Button mButtonDelete = null;
  Button mButtonUse = null;
  private ImageView mImageViewPreview = null;
  Context mContext = null;
  SkinManager mSkinManager = null;
  private Bitmap previewBitmap = null;
  private Bitmap bgBitmap = null;
  private Bitmap fgBgBitmap;
  private Bitmap fgTextBitmap;
  private Rect distRect;
  private RectF distRectF;
  /**
   * Gates error toasts and logging. It starts true, so errors raised before onCreate reads the
   * boolean resource are still reported.
   */
  boolean showErrorCode;
  /**
   * Draws into previewBitmap and is created only in loadSkinResource, so no preview can be drawn
   * until onResume has loaded the resources.
   */
  private Canvas mPreviewCanvas;
  private Rect srcRect;
  private View.OnClickListener mButtonClickListener;
  private BroadcastReceiver mBroadcastReceiver;

  public SkinCustomEditActivity()
  {
    showErrorCode = true;
    mButtonClickListener = new View.OnClickListener()
    {
      public void onClick(View v)
      {
        switch (v.getId())
        {
        // The button disables itself to block repeated taps while the apply thread runs.
        case R.id.custom_skin_preview_button_use:
          mButtonUse.setEnabled(false);
          if (mCurrentEditSkinId != 0L)
            applySkin(mCurrentEditSkinId);
          break;
        // Both buttons stay disabled while the confirmation is open; the negative button or
        // cancelling the dialog re-enables them.
        case R.id.ButtonDelete:
          mButtonDelete.setEnabled(false);
          mButtonUse.setEnabled(false);
          showDeleteAlert();
          break;
        default:
          break;
        }
      }
    };
    mBroadcastReceiver = new BroadcastReceiver()
    {
      // Registered in onResume for storage-eject broadcasts with a file scheme, so the editor
      // closes when that happens.
      public void onReceive(Context paramContext, Intent paramIntent)
      {
        SkinCustomEditActivity.this.finish();
      }
    };
  }

  /**
   * Shows a progress dialog, then on a new thread saves pending edits if isChanged and switches to
   * skinId. The handler is created on the calling UI thread; what 0 dismisses the dialog and
   * finishes, and what 1 carries the exception whose message is appended to the toast.
   */
  final void applySkin(final long skinId)
  {
    final ProgressDialog progressDialog = mSkinManager.createProgressDialog(null, getString(2131166362), 0, this, null, false);
    final Handler handler = new Handler()
    {
      public void handleMessage(Message msg)
      {
        if (msg.what == 0)
        {
          progressDialog.dismiss();
          SkinCustomEditActivity.this.finish();
        }
        else if ((msg.what == 1) && (SkinCustomEditActivity.this.showErrorCode))
        {
          Exception localException = (Exception)msg.obj;
          Toast.makeText(SkinCustomEditActivity.this, "编辑皮肤 生成自定义皮肤错误 错误编码" + localException.getMessage(), 0).show();
        }
      }
    };
    Runnable local3 = new Runnable()
    {
      public void run()
      {
        if (SkinCustomEditActivity.this.isChanged())
        {
          try
          {
            SkinCustomEditActivity.this.save();
          }
          catch (Exception localException)
          {
            handler.sendMessage(handler.obtainMessage(1, localException));
          }
        }
        SkinCustomEditActivity.this.mSkinManager.switchSkin(skinId, false);
        handler.sendEmptyMessage(0);
      }
    };
    progressDialog.show();
    new Thread(local3).start();
  }

  /**
   * paramLong1 is the skin to delete and paramLong2 the replacement. The delete, RESULT_OK (-1)
   * and finish happen only when changeSkinInBackground's handler receives what 1.
   */
  final void deleteUsedSkin(final long paramLong1, long paramLong2)
  {
    Handler localHandler = new Handler()
    {
      public void handleMessage(Message paramMessage)
      {
        if (paramMessage.what == 1)
        {
          SkinCustomEditActivity.this.mSkinManager.deleteSkin(paramLong1);
          SkinCustomEditActivity.this.setResult(-1);
          SkinCustomEditActivity.this.finish();
        }
      }
    };
    this.mSkinManager.changeSkinInBackground(this, localHandler, paramLong2, false, null, true);
  }

  /**
   * Recycles each decoded bitmap and nulls its field, so drawPreviewBitmap's null checks skip
   * drawing afterwards. onStop calls it and onResume reloads the bitmaps.
   */
  private void destroySkinPic()
  {
    if (this.bgBitmap != null)
    {
      this.bgBitmap.recycle();
      this.bgBitmap = null;
    }
    if (this.fgBgBitmap != null)
    {
      this.fgBgBitmap.recycle();
      this.fgBgBitmap = null;
    }
    if (this.fgTextBitmap != null)
    {
      this.fgTextBitmap.recycle();
      this.fgTextBitmap = null;
    }
    if (this.previewBitmap != null)
    {
      this.previewBitmap.recycle();
      this.previewBitmap = null;
    }
  }

  private void findViews()
  {
    this.mButtonDelete = ((Button)findViewById(R.id.ButtonDelete));
    this.mButtonDelete.setText(2131166366);
    this.mButtonDelete.setBackgroundResource(2130837516);
    this.mButtonDelete.setTextColor(getResources().getColor(R.color.black));
    this.mButtonDelete.setOnClickListener(this.mButtonClickListener);
    this.mButtonUse = ((Button)findViewById(R.id.custom_skin_preview_button_use));
    this.mButtonUse.setText(2131166391);
    this.mButtonUse.setOnClickListener(this.mButtonClickListener);
    this.mImageViewPreview = ((ImageView)findViewById(R.id.custom_skin_preview_image));
    // Layer type 1 is LAYER_TYPE_SOFTWARE, so on API 11 and later the preview view renders in
    // software.
    if (Build.VERSION.SDK_INT >= 11)
      this.mImageViewPreview.setLayerType(1, null);
  }

  /**
   * If query returns null for the id, the alphas, colour index and seek bars keep whatever values
   * they already had.
   */
  private void loadSkinData(long paramLong)
  {
    IMSkin localIMSkin = this.mSkinManager.query(paramLong);
    if (localIMSkin != null)
    {
      setButtonBgAlpha(localIMSkin.mSkinButtonAlpha);
      setKeyboardBgAlpha(localIMSkin.mSkinAlpha);
      setPickColorIndex(SkinCustomConfig.getSkinTextColorDataIndex(localIMSkin.mSkinTextColor));
      // seek bars run opposite to alpha: full bar means fully transparent
      int i = this.mButtonBgSeekBar.getMax() - (int)(getButtonBgAlpha() * 1.0D / 255.0D * this.mButtonBgSeekBar.getMax());
      this.mButtonBgSeekBar.setProgress(i);
      // Keyboard alpha is scaled against 153, not 255. With a max of 100 and an alpha of 91:
      // 91/153*100 = 59.47, truncated to 59, so progress = 100 - 59 = 41.
      int j = this.mKbBgSeekBar.getMax() - (int)(getKeyboardBgAlpha() * 1.0D / 153.0D * this.mKbBgSeekBar.getMax());
      this.mKbBgSeekBar.setProgress(j);
    }
  }

  /**
   * Decodes the skin's background image, the fixed foreground, and the text overlay for the
   * current colour index, then allocates an ARGB_8888 preview sized from integer resources.
   * Afterwards it recomputes both alphas from the seek bar positions. On any exception the error
   * is logged and toasted, and fields assigned after the failing step stay as they were.
   */
  private void loadSkinResource(long paramLong)
  {
    try {
          String skinPath= mSkinManager.getCustomSkinPath(paramLong);
          int width = getResources().getInteger(R.integer.preview_image_width);
          int height = getResources().getInteger(R.integer.preview_image_height);
          // The directory path is joined to the file name without a separator, so it is expected
          // to end with one.
          bgBitmap = BitmapFactory.decodeFile(skinPath + "background_src.jpg");
          fgBgBitmap = BitmapFactory.decodeResource(getResources(), 2130837758);
          int index = getPickColorIndex();
          fgTextBitmap = BitmapFactory.decodeResource(getResources(), SkinCustomConfig.SKIN_KB_TEXT_COLOR_RES_IDS[index]);
          previewBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
          mPreviewCanvas = new Canvas(previewBitmap);
          distRectF = new RectF(0.0F, 0.0F, width, height);
          distRect = new Rect(0, 0, width, height);
          // The same source rectangle is used for both the foreground and the text bitmap in
          // drawPreviewBitmap, which treats the two resources as having the same size.
          srcRect = new Rect(0, 0, fgBgBitmap.getWidth(), fgBgBitmap.getHeight());
          // Example with a max of 100 and progress 40: 153 - 153*40/100 = 91.8, truncated to 91.
          int keyboardBgAlpha = (int) (153D-153D * mKbBgSeekBar.getProgress()/mKbBgSeekBar.getMax());
          setKeyboardBgAlpha(keyboardBgAlpha);
          // Example with a max of 100 and progress 40: 255 - 102 = 153.
          int buttonBgAlpha = (int) (255D-255D * mButtonBgSeekBar.getProgress()/mButtonBgSeekBar.getMax());
          setButtonBgAlpha(buttonBgAlpha);
    } catch (Exception localException) {
          if (showErrorCode) {
            ErrorLogger.writeError(localException, "编辑皮肤 载入资源错误 错误编码403");
            Toast.makeText(this, "编辑皮肤 载入资源错误 错误编码403", 0).show();
          }
    }
  }

  /**
   * RGB_565 uses two bytes per pixel and has no alpha channel. Together with the purgeable
   * options, this keeps memory low for the static saved preview. A missing file throws
   * FileNotFoundException to the caller.
   */
  private Bitmap readBitmap(String path) throws FileNotFoundException {
    BitmapFactory.Options opt = new BitmapFactory.Options();
    opt.inPreferredConfig = Bitmap.Config.RGB_565;
    opt.inPurgeable = true;
    opt.inInputShareable = true;
    InputStream is = new FileInputStream(path);
    return BitmapFactory.decodeStream(is, null, opt);
  }

  /**
   * Flags the background-picture change in the global config, then writes the preview, background,
   * both alphas and the colour entries at the current pick index. An IOException is rethrown as
   * SkinCustomException with message "505", which the handlers append to their toast. Callers run
   * this off the UI thread.
   */
  final void save()
    throws SkinCustomException
  {
    try
    {
      ConfigSetting.getInstance().setIsChangeSkinBgPic(true);
      this.mSkinManager.updateCustomSkin(this.previewBitmap, this.bgBitmap, this.mCurrentEditSkinId, getKeyboardBgAlpha(), getButtonBgAlpha(), SkinCustomConfig.SKIN_KB_DATA_NAME[getPickColorIndex()], SkinCustomConfig.SKIN_TEXT_COLOR_DATA_IDS[getPickColorIndex()]);
      return;
    }
    catch (IOException localIOException)
    {
      throw new SkinCustomException("505");
    }
  }

  /**
   * Uses a non-cancelable progress dialog while a new thread saves. Handler message 0 clears the
   * changed flag, dismisses the dialog and finishes; message 1 logs and toasts the exception.
   */
  private void saveSkin(final long paramLong)
  {
    final ProgressDialog dialog = new ProgressDialog(this);
    dialog.setCanceledOnTouchOutside(false);
    dialog.setCancelable(false);
    dialog.setMessage(getString(2131166363));
    dialog.show();
    final Handler handler = new Handler()
    {
      public void handleMessage(Message msg)
      {
        if (msg.what == 0)
        {
          SkinCustomEditActivity.this.setChanged(false);
          dialog.dismiss();
          SkinCustomEditActivity.this.finish();
        }
        else if ((msg.what == 1) && (SkinCustomEditActivity.this.showErrorCode))
        {
          Exception err = (Exception)msg.obj;
          String msg1 = "编辑皮肤 生成自定义皮肤错误 错误编码" + err.getMessage();
          ErrorLogger.writeError(err, msg1);
          Toast.makeText(SkinCustomEditActivity.this, msg1, 0).show();
        }
      }
    };
    Runnable local2 = new Runnable()
    {
      public void run()
      {
        try
        {
          // The first skin id is read before save so it can be compared with the edited id
          // afterwards.
          long l = mSkinManager.getFirstSkinId();
          SkinCustomEditActivity.this.save();
          // reload the skin if the edited one is currently in use
          if ((paramLong != 0L) && (paramLong == l))
            SkinCustomEditActivity.this.mSkinManager.switchSkin(paramLong, false);
        }
        catch (Exception localException)
        {
          handler.sendMessage(handler.obtainMessage(1, localException));
          return;
        }
        finally
        {
          handler.sendEmptyMessage(0);
        }
      }
    };
    dialog.show();
    new Thread(local2).start();
  }

  /**
   * Replaces the view's image only when the preview path exists as a regular file; otherwise the
   * layout's image stays. Read errors only produce a toast.
   */
  private void showCustomSkinPriview(long paramLong)
  {
    try
    {
      String path = mSkinManager.getCustomSkinPriviewPath(paramLong);
      File localFile = new File(path);
      if ((localFile.exists()) && (!localFile.isDirectory()))
        mImageViewPreview.setImageBitmap(readBitmap(path));
      return;
    }
    catch (Exception localException)
    {
      if (showErrorCode)
        Toast.makeText(this, "显示默认预览图错误 错误编码402", 0).show();
    }
  }

  final void showDeleteAlert()
  {
    // Both buttons share one listener, which tells them apart by the standard values
    // BUTTON_POSITIVE (-1) and BUTTON_NEGATIVE (-2).
    final QAlertDialog localQAlertDialog = new QAlertDialog(this.mContext, this.mContext.getString(2131166403), this.mContext.getString(2131166404), 2);
    DialogInterface.OnClickListener localOnClickListener = new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface paramDialogInterface, int paramInt)
      {
        if (paramInt == -1)
        {
          long l2 = mSkinManager.getFirstSkinId();
          // A first id of -1 is also routed to the fallback branch rather than deleting directly.
          if ((mCurrentEditSkinId != l2) && (l2 != -1L))
          {
            mSkinManager.deleteSkin(mCurrentEditSkinId);
            SkinCustomEditActivity.this.setResult(-1);
            ((Activity)mContext).finish();
          }
          else
          {
            // the skin is in use: fall back to the first listed skin before removing it
            String[] skinIdArrays = SkinCustomEditActivity.this.getResources().getStringArray(2131230728);
            // Uses 1 when the array is empty. The first entry must parse as a long, otherwise
            // parseLong throws NumberFormatException.
            long SkinId = skinIdArrays != null && skinIdArrays.length > 0 ? Long.parseLong(skinIdArrays[0]) : 1L;
            SkinCustomEditActivity.this.deleteUsedSkin(mCurrentEditSkinId,SkinId);
          }
        }else if(paramInt == -2) {
            mButtonDelete.setEnabled(true);
            mButtonUse.setEnabled(true);
        }
      }
    };
    localQAlertDialog.setPositiveButton(this.mContext.getString(2131166151), localOnClickListener);
    localQAlertDialog.setNegativeButton(this.mContext.getString(2131166153), localOnClickListener);
    localQAlertDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
    {
      public void onCancel(DialogInterface paramDialogInterface)
      {
        mButtonDelete.setEnabled(true);
        mButtonUse.setEnabled(true);
      }
    });
    localQAlertDialog.show();
  }

  /**
   * Composes the preview in layers: the background at the origin, an opaque black (0xFF000000)
   * rectangle at alpha a1, the foreground scaled into the preview rectangle at alpha a2, and the
   * text overlay at full alpha. The result is then pushed to the image view. It draws nothing
   * while the canvas, background or foreground is null.
   */
  protected void drawPreviewBitmap(int a1, int a2, int a3)
  {
    try {
        Paint paint = new Paint();
        if ((mPreviewCanvas != null) && (bgBitmap != null) && (fgBgBitmap != null))
        {
          mPreviewCanvas.drawBitmap(bgBitmap, 0.0F, 0.0F, paint);
          paint.setColor(-16777216);
          paint.setAlpha(a1);
          mPreviewCanvas.drawRect(distRect,paint);
          paint.setAlpha(a2);
          mPreviewCanvas.drawBitmap(fgBgBitmap, srcRect, distRectF,paint);
          paint.setAlpha(255);
          mPreviewCanvas.drawBitmap(fgTextBitmap, srcRect, distRectF, paint);
          mImageViewPreview.setImageBitmap(previewBitmap);
        }
    }catch(Exception e){
        if(this.showErrorCode){
          ErrorLogger.writeError(e, "编辑皮肤 生成预览图错误 错误编码401");
          Toast.makeText(this,"编辑皮肤 生成预览图错误 错误编码401",0).show();
        }
    }
  }

  /**
   * findViews runs before loadSkinData and the preview load so the buttons and image view exist.
   * showErrorCode is read last, so errors during loading use the constructor default.
   */
  protected void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    this.mContext = this;
    this.mSkinManager = SkinManager.getInstance(this.mContext);
    Bundle localBundle = getIntent().getExtras();
    findViews();
    if (localBundle != null)
    {
      this.mCurrentEditSkinId = localBundle.getLong("skin_id");
      loadSkinData(this.mCurrentEditSkinId);
      showCustomSkinPriview(this.mCurrentEditSkinId);
    }
    this.showErrorCode = getResources().getBoolean(R.bool.show_skin_cust_exception_code);
  }

  protected void onDestroy()
  {
    super.onDestroy();
  }

  /**
   * Consumes Back (keycode 4) so only onKeyUp acts on it; other keys, including Home (3), go to
   * the superclass.
   */
  public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent)
  {
    switch (paramInt)
    {
    case 3:
    default:
      return super.onKeyDown(paramInt, paramKeyEvent);
    case 4:
    }
    return true;
  }

  public boolean onKeyUp(int paramInt, KeyEvent paramKeyEvent)
  {
    boolean bool = true;
    // With unsaved edits and a real skin id, Back or Home starts saveSkin, which finishes the
    // activity when done. An unchanged Back finishes at once.
    if ((paramInt == 4 || paramInt == 3) && (isChanged()) && (this.mCurrentEditSkinId != 0L))
      saveSkin(this.mCurrentEditSkinId);
    else if (paramInt == 4)
      finish();
    else
      bool = super.onKeyUp(paramInt, paramKeyEvent);
    return bool;
  }

  /**
   * Recycles the old text overlay before decoding the one for the picked colour index. It does not
   * redraw the preview itself.
   */
  protected void onPickColor(int paramInt)
  {
    if (this.fgTextBitmap != null)
    {
      this.fgTextBitmap.recycle();
      this.fgTextBitmap= null;
    }
    this.fgTextBitmap= BitmapFactory.decodeResource(getResources(), SkinCustomConfig.SKIN_KB_TEXT_COLOR_RES_IDS[paramInt]);
  }

  protected void onResume()
  {
    super.onResume();
    // Reloads the bitmaps that onStop released, so returning to the editor restores the preview
    // resources.
    if (this.mCurrentEditSkinId != 0L)
      loadSkinResource(this.mCurrentEditSkinId);
    IntentFilter localIntentFilter = new IntentFilter();
    localIntentFilter.addAction("android.intent.action.MEDIA_EJECT");
    localIntentFilter.addDataScheme("file");
    // Priority 1000 asks for this receiver to be ordered early among receivers of the eject
    // broadcast.
    localIntentFilter.setPriority(1000);
    registerReceiver(this.mBroadcastReceiver, localIntentFilter);
  }

  protected void onStop()
  {
    // Pairs with onResume: the bitmaps and the receiver registration are released on every stop
    // and recreated on every resume.
    destroySkinPic();
    unregisterReceiver(this.mBroadcastReceiver);
    super.onStop();
  }
}
