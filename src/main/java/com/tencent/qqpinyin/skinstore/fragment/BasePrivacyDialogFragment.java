/*
 * Base dialog that closes itself when the keyboard reports a privacy-state change, and reports
 * that close to the host activity as a cancel. The host must implement PrivacyListener. The
 * listener captured in onAttach is shared with subclasses, and the receiver created in onCreate
 * lives until onDestroy.
 */
package com.tencent.qqpinyin.skinstore.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.tencent.qqpinyin.skinstore.callback.PrivacyListener;
import com.tencent.qqpinyin.skinstore.fragment.base.BaseDialogFragment;

public class BasePrivacyDialogFragment extends BaseDialogFragment {
   private BroadcastReceiver mReiceiver;
   protected PrivacyListener mOnPrivacyListener;

   @Override
   public void onAttach(Activity activity) {
      super.onAttach(activity);
      // The cast throws ClassCastException at attach time if the host activity does not implement
      // PrivacyListener.
      mOnPrivacyListener = (PrivacyListener) activity;
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      mReiceiver = new BroadcastReceiver() {
         @Override
         public void onReceive(Context context, Intent intent) {
            if ("com.tencent.qqpinyin.privacy_state_changed".equalsIgnoreCase(intent.getAction())) {
               // Broadcasts without the keyboard flag are ignored, since the extra defaults to
               // false.
               if (intent.getBooleanExtra("is_from_keyboard", false)) {
                  dismissAllowingStateLoss();
                  if (mOnPrivacyListener != null) {
                     mOnPrivacyListener.onPrivacyCancelClick();
                  }
               }
            }
         }
      };
      getActivity().registerReceiver(mReiceiver, new IntentFilter("com.tencent.qqpinyin.privacy_state_changed"));
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      if (mReiceiver != null && getActivity() != null)
         getActivity().unregisterReceiver(mReiceiver);
   }
}
