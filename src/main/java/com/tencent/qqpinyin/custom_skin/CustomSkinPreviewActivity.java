/*
 * An Activity that takes the user through three steps of editing a custom keyboard skin (keys,
 * font, others) against a live KeyBoardView preview. onCreate makes the preview the listener of
 * each tab container and loads the background image from the launching Intent, finishing if none
 * could be set. The radio group and the cancel/save buttons move between steps. Save on the last
 * step gathers the preview's settings on a worker thread and stores them through SkinManager, then
 * reports to a main-thread Handler, which applies the saved skin and finishes.
 */
package com.tencent.qqpinyin.custom_skin;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.Toast;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.custom_skin.util.SkinColorUtils;
import com.tencent.qqpinyin.report.sogou.SettingProcessBroadcastReceiver;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.settings.SkinSaveResult;
import com.tencent.qqpinyin.skinstore.activity.base.BaseActivity;
import com.tencent.qqpinyin.util.FileUtil;
import com.tencent.qqpinyin.util.FileUtils;
import com.tencent.qqpinyin.crash.ErrorLogger;

public class CustomSkinPreviewActivity extends BaseActivity
    implements OnClickListener, OnCheckedChangeListener,
    SkinChangeListener {
    KeyTabContainer keyTabContainer;
    private FontTabContainer fontTabContainer;
    private OthersTabContainer othersTabContainer;
    private RadioGroup modeGroup;
    private int checkedModeId;
    private View keyContent, otherContent;
    private Button cancelButton;
    Button saveButton;
    KeyBoardView keyboardView;
    
    /**
     * Message codes the save worker sends to the main-thread handler.
     */
    private final int saveSuccessMsg = 242;
    private final int saveFailMsg = 243;
    
    /**
     * Written on the worker thread before the success message is sent, then read by the success
     * handler when it applies the skin.
     */
    long savedSkinId; // 存储修改后的皮肤id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_skin_preview_layout);

        modeGroup = (RadioGroup) findViewById(R.id.rg_custom_skin_preview);
        modeGroup.setOnCheckedChangeListener(this);
        keyContent = findViewById(R.id.include_key_content);
        otherContent = findViewById(R.id.include_other_content);

        keyboardView = (KeyBoardView) findViewById(R.id.keyboard_preview);

        keyTabContainer = (KeyTabContainer) findViewById(R.id.key_tab);
        // The preview is registered as the listener of every tab, so edits on any step redraw it
        // directly.
        keyTabContainer.setOnStyleChangeListener(keyboardView);
        keyTabContainer.setOnSkinChangedListener(this);
        
        fontTabContainer = (FontTabContainer) findViewById(R.id.include_font_content);
        fontTabContainer.setOnFontChangeListener(keyboardView);
        fontTabContainer.resetColor();

        othersTabContainer = (OthersTabContainer) findViewById(R.id.others_tab);
        othersTabContainer.setOnBackgroundChangeListener(keyboardView);

        cancelButton = (Button) findViewById(R.id.cancel);
        saveButton = (Button) findViewById(R.id.save);
        cancelButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        // Tracks the current step. It starts on the key step, and updateButtonLabels and
        // getModeView switch on it.
        checkedModeId = R.id.rb_custom_skin_key;

        Intent intent = getIntent();
        // Sources are tried in this order: a "data" bitmap extra, the action string parsed as a
        // URI, the intent data URI, the "image_uri" extra, then a "data" parcelable in the extras
        // bundle. The two file URIs are deleted after loading. If the preview accepts none of
        // them, the activity finishes; a null intent skips all of this.
        if (intent != null) {
            boolean hasActivy = false;
            Uri uri1 = (Uri) intent
                    .getParcelableExtra("image_uri");
            if (intent.hasExtra("data")) {
                Bitmap bitmap = (Bitmap) intent.getParcelableExtra("data");
                hasActivy = keyboardView.setBackgroundBitmap(bitmap);
            } else if (intent.getAction() != null) {
                Uri uri = Uri.parse(intent.getAction());
                hasActivy = keyboardView.setBackgroundUri(uri);
            } else if (intent.getData() != null) {
                Uri uri = intent.getData();
                hasActivy = keyboardView.setBackgroundUri(uri);
                
                // 清空剪裁转存的图片
                FileUtils.deleteFile(intent.getData().getPath());
            } else if (uri1 != null ){
                hasActivy = keyboardView.setBackgroundUri(uri1);
              //清空剪裁转存的图片
                FileUtils.deleteFile(uri1.getPath());
            } else {
                Bundle e = intent.getExtras();
                if (e != null) {
                    Bitmap bitmap = (Bitmap) e.getParcelable("data");
                    hasActivy = keyboardView.setBackgroundBitmap(bitmap);
                }
            }
            if (!hasActivy){
                finish();//没有合适的方案 就退出
            }
        }
        
        updateButtonLabels();
    }
    
    private void updateButtonLabels() {
        // The key step offers cancel and next, the font step back and next, and the last step back
        // and finish.
        switch (this.checkedModeId) {
            case R.id.rb_custom_skin_key:
                cancelButton.setText(R.string.custom_skin_footer_cancel);
                saveButton.setText(R.string.skin_next);
                break;
            case R.id.rb_custom_skin_font:
                cancelButton.setText(R.string.skin_last);
                saveButton.setText(R.string.skin_next);
                break;
            case R.id.rb_custom_skin_others:
                cancelButton.setText(R.string.skin_last);
                saveButton.setText(R.string.skin_over);
                break;
        }
    }
    
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Reselecting the current step is ignored. Otherwise the old step's view is hidden and the
        // new one is shown, then the labels follow.
        if (checkedId != this.checkedModeId) {
            View checkedView = getModeView(checkedModeId);
            View newCheckedView = getModeView(checkedId);
            if(checkedView != null) {
                checkedView.setVisibility(View.GONE);
            }
            if(newCheckedView != null) {
                newCheckedView.setVisibility(View.VISIBLE);
            }
            checkedModeId = checkedId;
            updateButtonLabels();
        }
    }
    
    @Override
    public void onBackPressed() {
        // Back behaves like the cancel button: it steps back one step, or exits from the first
        // step.
        cancelEdit();
    }

    private View getModeView(int modeId) {
        View modeView = null;
        switch (modeId) {
            case R.id.rb_custom_skin_key:
                modeView = keyContent;
                break;
            case R.id.rb_custom_skin_font:
                modeView = fontTabContainer;
                break;
            case R.id.rb_custom_skin_others:
                modeView = otherContent;
                break;
        }
        return modeView;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.save:
                // On the first two steps, save only checks the next radio button, which moves the
                // step through onCheckedChanged.
                switch (this.checkedModeId) {
                    case R.id.rb_custom_skin_key:
                        modeGroup.check(R.id.rb_custom_skin_font);
                        break;
                    case R.id.rb_custom_skin_font:
                        modeGroup.check(R.id.rb_custom_skin_others);
                        break;
                    case R.id.rb_custom_skin_others:
                	       SettingProcessBroadcastReceiver.sendSettingBroadcast(this, 19);	
                	       // Save is disabled while a save runs so repeated taps are ignored. Only
                	       // the failure path enables it again.
                	       if(saveButton.isEnabled()){
                	           saveButton.setEnabled(false);
                	           
                		         final ProgressDialog dialog = ProgressDialog.show(this, "", "正在保存...", true,false);

                		         // Created on the UI thread in onClick, so it handles the worker's
                		         // messages on the main thread.
                		         Handler handler = new Handler() {
                			     @SuppressLint("HandlerLeak")
				     @Override
                			     public final void handleMessage(Message msg) {
                			         if (msg.what == saveSuccessMsg)
                			         {
                			        	 try {
                			        	 if (dialog != null && dialog.isShowing()) {
                			        		 dialog.dismiss();
                			             }
                			        	 // Receives the result of changeSkinInBackground: 1 sets
                			        	 // RESULT_FIRST_USER and finishes, and 2 just finishes.
                			        	 Handler handler = new Handler() {
                			        	     @Override
                			        	     public final void handleMessage(Message msg) {
                			        	         if (msg.what == 1) {
                			        	             setResult(RESULT_FIRST_USER);
                			        	             finish();
                			        	         }
                			        	         else if(msg.what==2){
                			        	        	 finish();
                			        	         }
                			        	     }
                			        	 };
                			            
                			        	 SettingsManager.getInstance().hasPendingWrites(0x11);
                	 
                			        	 SkinManager.getInstance().changeSkinInBackground(CustomSkinPreviewActivity.this,
                                                     handler, savedSkinId, false, null, true);
                			         } catch (IllegalArgumentException ex) {
                                     } catch (Exception e) {
                                         e.printStackTrace();
                                     }
                			         } else if (msg.what == saveFailMsg)
                			         {
                			        	// The worker passes the exception in msg.obj. Its message
                			        	// is logged, shown in a long toast, and save is enabled
                			        	// again.
                			        	Exception e = (Exception) msg.obj;
                 		             	String errorMsg = "保存自定义皮肤错误 错误编码"+e.getMessage();
                 				        ErrorLogger.writeError((Exception)e,errorMsg);
                 				        
                			        	try{
		                			        if (dialog != null && dialog.isShowing()) 
		                			        {
		           		                       	dialog.dismiss();
		           		                    }
	                			        } catch (IllegalArgumentException ex) {
	                                    } catch (Exception e1) {
	                                    	e1.printStackTrace();
	                                    }
   		             	        
				      		    	Toast.makeText(CustomSkinPreviewActivity.this, errorMsg, Toast.LENGTH_LONG).show();
                			        	saveButton.setEnabled(true);
                		             
                			         }
                			     }
                			 };
                			 
                			 
                			 //取出设置　进行保存
                			 Runnable runnable = new Runnable() {
                			     // Reads the images, paths, colors and style indexes from the
                			     // preview and key tab. saveCustomSkin returns the skin id and
                			     // line transparency, and setSkinSetting stores the remaining
                			     // values. Any exception is sent as saveFailMsg; otherwise
                			     // saveSuccessMsg follows.
                			     public final void run() {
                			         try {
                			             SkinManager skinManager = SkinManager.getInstance();
                		                 Bitmap bg = keyboardView.getBuffer();
                		                 int backgroundTransparency = keyboardView.getCurrentAlpha();
                		                 Bitmap keyColor = keyboardView.getSkinBitmap();
                		                 String fontPath = keyboardView.getFontPath();
                		                 int fontColor = keyboardView.getTextColor();
                		                 String normalPath = keyboardView.getNormalPath();
                		                 String linePath = keyboardView.getLinePath();
                		                 keyboardView.getOverlayLevel();
                		                 String boxPath = keyboardView.getBoxPath();
                		                 int backColor = keyboardView.getAltKeyColor();
                		                 int hitSelectColor = keyboardView.getTextColorOrDefault();
                		                 int disableColor = keyboardView.getHintColor();
                		                 int pressSelectColor = keyboardView.getToolColor();
                		                 
                		                 int keybackShape = keyTabContainer.getShapeIndex();
                		                 int letterKeyBackStyle = keyTabContainer.getStyleIndex();
                		                 
                		                 int indexSkinType = keyboardView.getTypeIndex();
                		                 int menuTransparency = keyboardView.getFallbackColor();
                		                 int keyboardTransparency = keyboardView.getKeyColor();
                		                 int input_bg_index = keyboardView.getFunColor();
                		                 
                		                 
                		                 SkinSaveResult reault = skinManager.saveCustomSkin(bg, backgroundTransparency, keyColor,
                 		                         fontPath, fontColor, normalPath,linePath,boxPath);
                		                 
                		                 //保存自定义设置
                                         savedSkinId = reault.id;
                                         
                	       			     int disabledTextKeyInt = keyboardView.getTextColor();
                	       				 int disabledKeyInt = keyboardView.getDefaultKeyColor();
                	       				 int borderKeyboardInt= keyboardView.getTextColor();
                	       				 int moreBlueInt=keyboardView.getFunTextColor();
                	       				 int showFontAlphaInt= SkinColorUtils.withAlpha(keyboardView.getTextColor(),0.6f);
                	       				 
                	       				 int contentUpdateScopeInt = 6;
                	       				 
                	       				int backgroundTranInt = backgroundTransparency;
                		           			 
                		        	       int lineTran = reault.lineTransparency;
                		        	       
                            		       int expressKay = backColor;
                            		       int charKey = hitSelectColor;
                            		       int letterKay = disableColor;
                            		       int otherKay =pressSelectColor;
                           	       
                            		       int mixUp = menuTransparency;
                		           			
                		           			
                		           			int skinRowType = indexSkinType;
                		           			int keyboardPress = keyboardTransparency; 
                		           			int keyboardBoth = input_bg_index;
                		           			
                		           			int isSkinChange = 1;
                		           			
                		           			int safeColor = keybackShape;
                		           			int keyShape = letterKeyBackStyle;
                		           			
                		           			
                		           			int imeShowWidth = 0;
                		           			int fontType = 0;
                                                
                                         // Every argument is a positional int, so the order of the
                                         // locals here decides which setting each value is stored
                                         // as.
                                         SkinManager.setSkinSetting(disabledTextKeyInt, disabledKeyInt, borderKeyboardInt, moreBlueInt, showFontAlphaInt,
                                        		 contentUpdateScopeInt, backgroundTranInt, lineTran,
                                                      
                                                 expressKay, charKey, letterKay, otherKay, mixUp,
                                  		          skinRowType, keyboardPress, keyboardBoth,isSkinChange,safeColor,
                                  		          keyShape,imeShowWidth,fontType);
                                         
		                                
                			             handler.sendEmptyMessage(saveSuccessMsg);
                			         } catch (Exception e) {
                			        	 Message msg = handler.obtainMessage(saveFailMsg);
           					             msg.obj = e;
            					         handler.sendMessage(msg);
                			         }
                			     }
                			 };
                			        
                			 // The save runs off the UI thread; its only results reach the
                			 // activity through the handler messages.
                			 new Thread( runnable ).start();
                	       }
                	       break;
                default:
                	       break;
                }
                break;
            case R.id.cancel:
                cancelEdit();
                break;
        }
    }
    
    private void cancelEdit() {
        // On the key step this sends the broadcast, sets RESULT_CANCELED and finishes. On the
        // later steps it only moves back one step.
        switch (this.checkedModeId) {
            case R.id.rb_custom_skin_key:
                // setResult后立即调用finish
                SettingProcessBroadcastReceiver.sendSettingBroadcast(this, 67);	
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.rb_custom_skin_font:
                modeGroup.check(R.id.rb_custom_skin_key);
                break;
            case R.id.rb_custom_skin_others:
                modeGroup.check(R.id.rb_custom_skin_font);
                break;
        }
    }

    @Override
    public final void onSkinChanged() {
        Resources res = getResources();
        int progress = res.getInteger(R.integer.custom_skin_key_transparent_progress);
        this.keyboardView.onTransparencyChanged(progress);
        othersTabContainer.setTransparency(progress);
    }
 
}
