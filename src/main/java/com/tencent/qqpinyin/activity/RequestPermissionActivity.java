/*
 * Asks for runtime permissions for a caller that passes a bundle under key_bundle, in one of two
 * modes. Given a permission array and tip texts, it shows a multi-permission dialog. Given a
 * single permission name, it first checks that the permission is still missing, then picks the
 * dialog texts by permission and request code. onRequestPermissionsResult reports the outcome and
 * finishes; in multi mode it sends permanently denied permissions to the app settings page. The
 * activity also finishes in onStop, so it lives only while in the foreground.
 */
package com.tencent.qqpinyin.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.text.TextUtils;
import android.view.Window;
import android.widget.Toast;

import com.evrovan.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.server.IMProxy;
import com.tencent.qqpinyin.util.StorageUtil;
import com.tencent.qqpinyin.widget.RequestPermissionDialog;

public class RequestPermissionActivity extends Activity
{
       private String permissionName;
       /**
        * Non-null only in multi-permission mode; onRequestPermissionsResult checks this field, not
        * its same-named parameter, to tell the modes apart.
        */
       private String permissions[] = null;
       private int requestCode;
       private String tipTitle;
       private String tipContent;
        
        /**
         * Created by either show method and released in onStop; the result handling null-checks
         * it.
         */
        private RequestPermissionDialog dialog = null;
        
         @Override
         protected void onCreate(Bundle savedInstanceState)
         {
             super.onCreate(savedInstanceState);      
             requestWindowFeature(Window.FEATURE_NO_TITLE);
             Intent intent = getIntent();
             Bundle bundle = intent.getBundleExtra("key_bundle");
             // Before Android M there are no runtime permissions, so the activity closes at once;
             // it also closes when no bundle was passed.
             if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && intent != null && bundle != null)
             {
                 permissions = bundle.getStringArray("request_permission_array");
                 tipTitle = bundle.getString("request_permission_array_tip_title");
                 tipContent = bundle.getString("request_permission_array_tip_content");
                 permissionName = bundle.getString("request_permission");
                 requestCode = bundle.getInt("permission_code");
                 
                 // Array mode wins when all three array values are present. getInt gives 0 for a
                 // missing code, so single mode starts whenever a permission name is present,
                 // unless the caller passed a negative code.
                 if (permissions != null && tipTitle != null && tipContent != null)
                 {
                       showPermissionsDialog();
                 }     
                 else if (permissionName != null && requestCode >= 0)
                 {
                       showSinglePermissionDialog();
                 }
                 else
                 {
                       finish();
                 }
             }
             else
             {
                 finish();
             }
         }
        
         @Override
         protected void onResume()
         {
             super.onResume();
         }
        
         private void showPermissionsDialog()
         {
              try
              {
                   dialog = new RequestPermissionDialog(this, permissions, requestCode, tipTitle, tipContent);
                   dialog.showWarningDialog();
              }
              catch (Exception exception)
              {
              }
         }
        
         private void showSinglePermissionDialog()
         {
              try
              {
                   // A permission that is already granted needs no dialog, so the activity just
                   // closes.
                   if (PermissionChecker.checkSelfPermission(this, permissionName)  != PackageManager.PERMISSION_GRANTED)
                   {
                       //需要询问
                       if (permissionName.equals(Manifest.permission.RECORD_AUDIO))
                       {
                             // Texts are chosen in this order: the microphone permission first,
                             // whatever the code, then codes 226, 206 and 210, and otherwise the
                             // default storage texts. RECORD_AUDIO sent with code 226 therefore
                             // still gets the recording texts.
                             dialog = new RequestPermissionDialog(this, permissionName, requestCode, R.string.request_permission_title_record_explain, R.string.request_permission_deny_record_explain);
                       }
                        else if (requestCode == 226)
                        {
                               dialog = new RequestPermissionDialog(this, permissionName, requestCode, R.string.magic_voice_permission_title2, R.string.magic_voice_permission_tip4);
                        }
                       else if (requestCode == 206)
                       {
                             dialog = new RequestPermissionDialog(this, permissionName, requestCode, R.string.request_permission_title_storage_explain, R.string.request_permission_deny_storage_explain_exp);
                       }
                        else if (requestCode == 210)
                        {
                               dialog = new RequestPermissionDialog(this, permissionName, requestCode, R.string.request_permission_title_storage_explain, R.string.request_permission_deny_storage_explain_bubble);
                        }
                       else
                       {
                             dialog = new RequestPermissionDialog(this, permissionName, requestCode, R.string.request_permission_title_storage_explain, R.string.request_permission_deny_storage_explain_skin_diy);
                       }                              
                       dialog.showWarningDialog();
                   }
                   else
                   {
                         finish();
                   }
              }
             catch(Exception exception)
             {
             }
         }
        
         @Override
         protected void onPause()
         {
             super.onPause();
         }
        
         @Override
         protected void onStop()
         {
             super.onStop();
             // The dialog is closed before finishing. Because onStop finishes, any screen that
             // covers this one, such as app settings, ends this activity.
             if (dialog != null)
             {
                 dialog.closePermissionDialog();
                 dialog = null;
             }
             finish();
         }
        
         @Override
         public void onBackPressed()
         {
             super.onBackPressed();
         }
        
         @Override
         protected void onDestroy()
         {
             super.onDestroy();
         }
        
         @Override
         public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
         {
             // A cancelled request can deliver empty arrays; nothing is reported then.
             if(grantResults == null || grantResults.length == 0 || permissions == null ||permissions.length == 0)
             {
                   finish();
                   return;
             }
             if (dialog != null)
             {
                   // Clears the dialog's requesting state before any outcome is shown.
                   dialog.setRequesting(false);   
             }    
             
             // Multi mode: a permission that was denied and whose rationale can no longer be shown
             // counts as permanently denied. Names come from the system's parameter array and are
             // joined with 、. For example, storage and microphone both denied that way give
             // 存储权限、录音权限, followed by a toast and the settings page.
             if (this.permissions != null)
             {
                    String permission = "";
                    for (int count = 0; count < grantResults.length; count++)
                    {
                        if (grantResults[count] == PackageManager.PERMISSION_DENIED && !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[count]))
                        {
                             if (!permission.isEmpty())
                             {
                                   permission += "、";
                             }
                             if (permissions[count].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                             {
                                    permission += "存储权限";
                             }
                             else if (permissions[count].equals(Manifest.permission.RECORD_AUDIO))
                             {
                                    permission += "录音权限";
                             }
                        }
                    }
                    if (!permission.isEmpty())
                    {
                         Toast.makeText(this, "需要手动开启:" + permission, Toast.LENGTH_SHORT).show();
                         openAppSettings(this);
                    }
                    finish();
                    return;
             }
            
             // Single mode looks only at the first result and also rechecks the live permission
             // state, so either a denied result or a still-missing permission counts as denial.
             String permission = permissions[0];
             if (grantResults[0] == PackageManager.PERMISSION_DENIED || PermissionChecker.checkSelfPermission(this, permission)  == PackageManager.PERMISSION_DENIED)
             {
                    // Denial toasts exist only for storage, contacts and microphone; other
                    // permissions close with no toast.
                    if (dialog != null)
                    {
                           if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                           {
                                dialog.popupPermissiontoast(true, R.string.request_permission_deny_storage_toast);
                           }     
                           else if (permission.equals(Manifest.permission.READ_CONTACTS))
                           {
                                dialog.popupPermissiontoast(true, R.string.request_permission_deny_contact_toast);
                           }
                           else if (permission.equals(Manifest.permission.RECORD_AUDIO))
                           {
                                    dialog.popupPermissiontoast(true, R.string.request_permission_deny_record_toast);
                           }
                    }
             }
             else
             {
                    if (dialog != null)
                    {
                        dialog.popupPermissiontoast(false, 0);
                    }
                    // A storage grant calls postIMEParamsToNative only when a storage root is
                    // available.
                    if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && !TextUtils.isEmpty(StorageUtil.getStorageRoot()))
                    {
                        IMProxy.GetInstance().postIMEParamsToNative();
                    }                       
             }
            finish();
         }
        
         /**
          * Opens this app's details page in system settings using the platform's
          * application-details action and a package: URI.
          */
         private void openAppSettings(Activity activity)
         {
             Intent intent = new Intent();
             intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
             intent.setData(Uri.parse("package:" + activity.getPackageName()));
             activity.startActivityForResult(intent, 200);
         }

    @Override
    public void onUserInteraction() {
        // Reports each user interaction to the monitor before normal handling.
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }
}
