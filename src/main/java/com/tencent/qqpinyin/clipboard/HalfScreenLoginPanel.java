/*
 * Login prompt shown inside the cloud clipboard page. Its button hides the prompt, closes the
 * board, popups and keyboard, then opens ClipLoginActivity with the action from_half_screen.
 * Night-mode filters and text colour are applied once at construction.
 */
package com.tencent.qqpinyin.clipboard;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.night.NightMode;
import com.tencent.qqpinyin.skin.interfaces.SkinHost;
import com.tencent.qqpinyin.toolboard.BoardManager;

public final class HalfScreenLoginPanel {
  private View rootView;
  private Button loginButton;
  private Context context;
  private SkinHost skinManager;

  public HalfScreenLoginPanel(final Context context, SkinHost skinHost) {
    this.context = context;
    this.skinManager = skinHost;
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    rootView = inflater.inflate(R.layout.clip_halfscreen_login_dialog, null);
    loginButton = (Button) rootView.findViewById(R.id.half_screen_clip_loginbtn);
    loginButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View arg0) {
        // INVISIBLE keeps the panel's layout space; the page's showState later sets it GONE or
        // VISIBLE, so showState(12) brings it back.
        rootView.setVisibility(View.INVISIBLE);
        BoardManager.dismissBoard();
        skinManager.getViewManager().dismissPopups();
        skinManager.getRenderContext().hideKeyboard();
        Intent intent = new Intent();
        intent.setClass(context, ClipLoginActivity.class);
        intent.setAction("from_half_screen");
        // NEW_TASK allows the launch from the application context; CLEAR_TOP reuses an existing
        // login activity instead of stacking another.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
      }
    });
    ImageView loginText = (ImageView) rootView.findViewById(R.id.half_screen_clip_login);
    loginText.setColorFilter(NightMode.getColorFilter());
    loginButton.getBackground().setColorFilter(NightMode.getColorFilter());
    loginButton.setTextColor(NightMode.applyToColor(0xffffffff));
  }

  public View getRootView() {
    return rootView;
  }

}
