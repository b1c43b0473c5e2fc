/*
 * Checks Android runtime and special permissions against a Context. Ordinary permissions go
 * through ContextCompat, and below Android M every permission counts as held.
 * checkSpecialPermission confirms that each requested name is declared in the app's manifest and
 * then maps a single special name to a small integer code. Overlay access is read from Settings on
 * Android M and above.
 */
package com.evrovan.base.permission;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;

import com.evrovan.qmethod.pandoraex.monitor.InstalledAppListMonitor;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

public class PermissionUtils {
  private static PermissionUtils instance;

  private PermissionUtils() {

  }

  /**
   * Creates the instance on first call, checking again under the class lock so that racing threads
   * build only one.
   */
  public static PermissionUtils getInstance() {
    if (instance == null) {
      synchronized (PermissionUtils.class) {
        if (instance == null) {
          instance = new PermissionUtils();
        }
      }
    }
    return instance;
  }

  public static boolean hasPermission(Context ctx, String permission) {
    // Below Android M permissions are granted at install, so true is returned before the context
    // is looked at, even when it is null.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
      return true;
    }

    if (ctx == null) {
      throw new IllegalArgumentException("Can't check permissions for null context");
    }

    return ContextCompat.checkSelfPermission(ctx, permission) != PackageManager.PERMISSION_DENIED;
  }

  /**
   * Returns 1 when the array holds only SYSTEM_ALERT_WINDOW, 2 when it holds only the other named
   * string, and otherwise 0; for example {SYSTEM_ALERT_WINDOW, CAMERA} gives 0 once both pass the
   * manifest check. Throws for a null or empty array, a null entry or any name not in the
   * manifest.
   */
  public int checkSpecialPermission(Context ctx, String[] permission) {
    if (permission == null) {
      throw new NullPointerException("permissions is null");
    } else if (permission.length == 0) {
      throw new IllegalArgumentException("Please enter at least one permission.");
    } else {
      List<String> manifestList = getManifestPermissions(ctx);
      String[] permissions = permission;
      int count = permission.length;

      //校验特殊权限
      for (int index = 0; index < count; ++index) {
        String name = permissions[index];
        if (name == null) {
          throw new NullPointerException("permissions is null");
        }

        if (!manifestList.contains(name)) {
          throw new IllegalStateException(String.format("The permission %1$s is not registered in manifest.xml", name));
        }
        // A code is returned inside the loop only for a one-element array, so with several names
        // every entry is validated first.
        if(permission.length == 1) {
          if (Manifest.permission.SYSTEM_ALERT_WINDOW.equals(name)) {
            return 1;
          } else if ("android.pemission.setting_permission".equals(name)) {
            return 2;
          }
        }

      }
    }
    return 0;
  }

  /**
   * Reads the app's own requested permissions; an empty list throws, and a missing own package
   * becomes an AssertionError.
   */
  private static List<String> getManifestPermissions(Context ctx) {
    try {
      String[] requested = InstalledAppListMonitor.getPackageInfo(ctx.getPackageManager(), ctx.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
      if (requested != null && requested.length != 0) {
        return Arrays.asList(requested);
      } else {
        throw new IllegalStateException("You did not register any permissions in the manifest.xml.");
      }
    } catch (PackageManager.NameNotFoundException notFound) {
      throw new AssertionError("Package name cannot be found.");
    }
  }

  /**
   * Checks whether the app may draw overlays.
   *
   * @param context current context
   * @return false for a null context, true below Android M, otherwise the overlay setting.
   */
  public static boolean canDrawOverlays(Context context) {
    if (context == null) {
      return false;
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        return Settings.canDrawOverlays(context);
      } else {
        return checkAppOp("OP_SYSTEM_ALERT_WINDOW", context);
      }
    } else {
      return true;
    }
  }

  /**
   * Reads the named AppOpsManager constant and calls checkOpNoThrow by reflection for this app's
   * uid and package; MODE_ALLOWED, 4 or 5 count as granted, and any failure is swallowed and
   * reported as granted.
   */
  private static boolean checkAppOp(String opName, Context context) {
    int uid = context.getApplicationInfo().uid;
    try {
      Class<?> appOpsManagerClz = AppOpsManager.class;
      Method checkOpNoThrowMethod = appOpsManagerClz.getMethod("checkOpNoThrow",
          new Class[]{int.class, int.class, String.class});
      Field opField = appOpsManagerClz.getDeclaredField(opName);
      int opValue = (Integer) opField.get(Integer.class);
      Object result = checkOpNoThrowMethod.invoke(getAppOpsManager(context),
          new Object[]{opValue, uid, getPackageName(context)});
      int value = (Integer) result;
      boolean isAllow = value == AppOpsManager.MODE_ALLOWED
          || value == 4
          || value == 5;
      return isAllow;
    } catch (Throwable ignored) {
    }
    return true;
  }

  private static String getPackageName(Context c) {
    return c != null ? c.getPackageName() : null;
  }

  private static AppOpsManager getAppOpsManager(Context c) {
    return c != null ? (AppOpsManager) c.getSystemService("appops") : null;
  }
}
