package com.evrovan.base.permission;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;

import com.evrovan.base.permission.action.ActionListener;

/**
 * 用于实现具体的权限请求
 */
public abstract class PermissionHandler {
  /**
   * The permission this handler requests and its rationale text; both stay null until assigned.
   */
  public String permission;
  public String rationale;

  /**
   *
   * @param activity 上下文
   * @param listener 状态回调（允许/拒绝）
   */
  public abstract void requestFromActivity(Activity activity, ActionListener listener);

  /**
   *
   * @param context 上下文
   * @param windowToken 悬浮窗token
   * @param listener 状态回调
   *
   */
  public abstract void requestFromWindow(Context context, IBinder windowToken, ActionListener listener);
}
