/*
 * Reads the input method's stored settings from a SharedPreferences file whose name, like every
 * key, comes from string resources. Each getter returns the stored value or, when the key is
 * absent, a default taken from resources or a literal; this class writes nothing.
 */
package com.tencent.qqpinyin.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;

public final class UserPreferences
{
  private Context context;
  private SharedPreferences prefs;
  
  private UserPreferences() {}
  
  public UserPreferences(Context paramContext)
  {
    // A null context falls back to the QQPYInputMethodApplication context; otherwise the passed
    // context's application context is kept.
    if (paramContext == null) {
      this.context = QQPYInputMethodApplication.getContext();
    } else {
      this.context = paramContext.getApplicationContext();
    }
    // Mode 4 is Context.MODE_MULTI_PROCESS.
    this.prefs = this.context.getSharedPreferences(this.context.getResources().getString(R.string.qqinput_config_shared_pref), 4);
  }
  
  public final boolean isOneHandEnabled()
  {
    boolean enabled = false;
    // Returns false unless the hardware keyboard is hidden (hardKeyboardHidden 2,
    // HARDKEYBOARDHIDDEN_YES). In that case landscape (orientation 2) and portrait (orientation 1)
    // each read their own flag with a resource default, and any other orientation stays false.
    if ((this.context != null) && (this.context.getResources() != null) && (this.context.getResources().getConfiguration() != null))
    {
      int i = this.context.getResources().getConfiguration().hardKeyboardHidden;
      int j = this.context.getResources().getConfiguration().orientation;
      if ((i == 2) && (j == 2)) {
        enabled = this.prefs.getBoolean(this.context.getString(R.string.onehand_land_isopen), this.context.getResources().getBoolean(R.bool.isopen_onehand_land));
      } else if ((i == 2) && (j == 1)) {
        enabled = this.prefs.getBoolean(this.context.getString(R.string.onehand_port_isopen), this.context.getResources().getBoolean(R.bool.isopen_onehand_port));
      }
    }
    return enabled;
  }
  
  public final int getSkinSize()
  {
    return this.prefs.getInt(this.context.getString(R.string.skin_set_size_id), this.context.getResources().getInteger(R.integer.default_skin_size));
  }
  
  public final int getLastKeyboardMethod()
  {
    // Type 1 selects the stored pinyin entry and type 2 the English one.
    int i = this.prefs.getInt(this.context.getString(R.string.last_activity_keyboard_language_type), this.context.getResources().getInteger(R.integer.default_last_activity_keyboard_type));
    // Stays 0 for any type other than 1 or 2, which makes the method return 2. Otherwise a stored
    // 0x0305 returns 3, and a stored 0x0005 returns 0.
    int j = 0;
    switch (i)
    {
    case 1: 
      j = this.prefs.getInt(this.context.getString(R.string.last_soft_keyboard_activity_pinyin_method_id_and_type), this.context.getResources().getInteger(R.integer.default_last_soft_keyboard_activity_pinyin_method_id_and_type));
      break;
    case 2: 
      j = this.prefs.getInt(this.context.getString(R.string.last_soft_keyboard_activity_english_method_id_and_type), this.context.getResources().getInteger(R.integer.default_last_soft_keyboard_activity_english_method_id_and_type));
      break;
    default: 
      break;
    }
    // bits 8-15 of the stored id-and-type value
    return j != 0 ? (j & 0xFF00) >> 8 : 2;
  }
  
  public final float getAdjustWidthScale()
  {
    return this.prefs.getFloat(this.context.getString(R.string.adjust_width_resize), 1.0F);
  }
  
  public final float getOneHandPortWidth()
  {
    // One-hand size defaults are 0.75 by 0.75 in portrait and 0.5 wide by 1.0 high in landscape.
    return this.prefs.getFloat(this.context.getString(R.string.onehand_port_width_resize), 0.75F);
  }
  
  public final float getOneHandPortHeight()
  {
    return this.prefs.getFloat(this.context.getString(R.string.onehand_port_height_resize), 0.75F);
  }
  
  public final float getOneHandLandWidth()
  {
    return this.prefs.getFloat(this.context.getString(R.string.onehand_land_width_resize), 0.5F);
  }
  
  public final float getOneHandLandHeight()
  {
    return this.prefs.getFloat(this.context.getString(R.string.onehand_land_height_resize), 1.0F);
  }
  
  public final int getOneHandPortX()
  {
    // X defaults to Integer.MIN_VALUE rather than 0 like Y, so an unset X differs from a stored 0;
    // the landscape X works the same way.
    return this.prefs.getInt(this.context.getString(R.string.onehand_port_x), Integer.MIN_VALUE);
  }
  
  public final int getOneHandPortY()
  {
    return this.prefs.getInt(this.context.getString(R.string.onehand_port_y), 0);
  }
  
  public final int getOneHandLandX()
  {
    return this.prefs.getInt(this.context.getString(R.string.onehand_land_x), Integer.MIN_VALUE);
  }
  
  public final int getOneHandLandY()
  {
    return this.prefs.getInt(this.context.getString(R.string.onehand_land_y), 0);
  }
  
  public final int getAdjustLeft()
  {
    // Both adjust offsets default to 0.
    return this.prefs.getInt(this.context.getString(R.string.adjust_left), 0);
  }
  
  public final int getAdjustRight()
  {
    return this.prefs.getInt(this.context.getString(R.string.adjust_right), 0);
  }
}
