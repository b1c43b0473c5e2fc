/*
 * Lets the user replace the current skin's portrait and landscape keyboard backgrounds with a
 * picture from the gallery or the camera. onCreate builds two map entries, index 0 for portrait
 * and index 1 for landscape, each holding a preview bitmap under "photo", a target size and a
 * "change" flag, and refreshPreviews shows them. Picked pictures arrive in onActivityResult under
 * request codes 1/2 (gallery) or 3/4 (camera) and go to the system crop activity, through
 * cropImage or an inline copy of its sizing. The crop comes back as code 5/6, where it is scaled
 * to the keyboard-plus-candidate size and stored in the matching entry. Odd codes are portrait and
 * even codes landscape, and onDestroy recycles every stored bitmap.
 */
package com.tencent.qqpinyin.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.settings.ConfigSetting;
import com.tencent.qqpinyin.settings.SkinInfo;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skin.common.QSSkinHeadInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SkinChangeBackgroundActivity extends BaseActivity {
	Button	changePortraitButton;
	Button	changeLandscapeButton;
	ImageView portraitImage;
	ImageView landscapeImage;
	private TextView titleText;
	private Button finishButton;
	private Button recoverButton;
	/**
	 * Two maps built in onCreate, index 0 portrait and index 1 landscape, with keys "photo"
	 * (Bitmap), "title", "change" (true once a new picture is stored), "width", "height" and
	 * "port"; it is null when a required skin background file is missing, and then the activity
	 * finishes.
	 */
	List backgroundItems;
	private Bitmap portraitBitmap;
	private Bitmap landscapeBitmap;
	Context context;
	SkinManager skinManager; 
	/**
	 * 0 means not read yet; cropImage, onActivityResult and onCreate fetch the current skin id
	 * when they find 0.
	 */
	long skinId = 0;
	/**
	 * Intent extra key for a boolean that onCreate passes to setExitOnBack.
	 */
	static public String exitExtraKey = "system_exit";
	
	/**
	 * Re-reads the current skin id, then shows the skin name and both stored preview bitmaps; it
	 * must only run while backgroundItems is non-null. The recover button is enabled only for a
	 * transparent or animated skin, the same flags onCreate uses to load a skin file background
	 * instead of a default drawable.
	 */
	private void refreshPreviews(){
		skinId = skinManager.getCurrentSkinId();
		
		SkinInfo skinItem = skinManager.getSkinById(skinId);
		if(!skinItem.isTransparent && !skinItem.isAnimated){
			recoverButton.setEnabled(false);
		}else{
			recoverButton.setEnabled(true);
		}
		
		titleText.setText(skinItem.skinName);
		// A null photo leaves the ImageView showing whatever it already had.
		portraitBitmap = (Bitmap) ((Map)backgroundItems.get(0)).get("photo");
		if(portraitBitmap!=null){
			portraitImage.setImageBitmap(portraitBitmap);
		}
		landscapeBitmap = (Bitmap) ((Map)backgroundItems.get(1)).get("photo");
		if(landscapeBitmap!=null){
			landscapeImage.setImageBitmap(landscapeBitmap);
		}
	}
	
	/**
	 * Decodes the picked image only to learn its size, then launches the crop activity with the
	 * target aspect and an output no larger than the target; a null uri does nothing. Running out
	 * of memory while decoding shows a toast and skips the crop, and any other exception shows a
	 * crop failure toast. Request code 5 or 6 routes the result back to onActivityResult.
	 */
	private void cropImage(Uri uri,boolean isPortrait){
		if(uri!=null){
        	try{
        		ContentResolver resolver = context.getContentResolver();
            	Bitmap bitmap = null;
        		try{
        			bitmap = BitmapFactory.decodeStream(resolver.openInputStream(uri));
        		}catch(OutOfMemoryError error){
        			Toast.makeText(context, "图片过大，剪切图片失败", Toast.LENGTH_LONG).show();
        			error.printStackTrace();
        		}
            	if(bitmap!=null){
        
            		if (skinId == 0)
        	    		skinId = skinManager.getCurrentSkinId();
        
                	// The skin header gives the keyboard and candidate bar sizes in pixels for
                	// each orientation.
                	QSSkinHeadInfo skinLayout = QSSkinHeadInfo.getSkinHeadInfoFromSkinData(SkinManager.getInstance(this).getSkinById(skinId).skinPath);
                	
                	// The target is the keyboard area: its width, and its height plus the candidate
                	// bar's height, as the skin file's header gives them for that orientation.
                	int spx = isPortrait ? skinLayout.m_dataHead.nPSKeyboardWidth : skinLayout.m_dataHead.nLSKeyboardWidth;
                	int spy = isPortrait ? skinLayout.m_dataHead.nPSKeyboardHeight + skinLayout.m_dataHead.nPSCandidateHeight : skinLayout.m_dataHead.nLSKeyboardHeight + skinLayout.m_dataHead.nLSCandidateHeight;
        	
    	        	float originCropWidth = bitmap.getWidth();
    	            float originCropHeight = bitmap.getHeight();
    	            		
    	            float targetX = spx;
    	            float targetY = spy;
    	            
    	            Display d = this.getWindowManager().getDefaultDisplay(); 
    	        	int screenW = d.getWidth();
    	        	int screenH = d.getHeight();
    	        	
    	        	float cropOutX = 0;
    	        	float cropOutY = 0;
    	        	
    	        	// Fit the output to the target aspect ratio without exceeding the target size
    	        	float ratio = (float)targetX / (float)targetY;
    	        	// First take the largest area of the target aspect that fits the source, then
    	        	// cap it at the target size. Example: target 480×320 (ratio 1.5) and a
    	        	// 1000×1000 image: 1.5×1000 > 1000, so this branch gives 1000×666.7, and since
    	        	// 1000 > 480 the cap makes it 480×320. A 300×400 image gives 300×200 and no
    	        	// cap applies.
    	        	if(ratio * originCropHeight > originCropWidth)
    	        	{
    	        		cropOutY = originCropWidth / ratio;
    	        		cropOutX = originCropWidth;
    	        	}
    	        	else
    	        	{
    	        		cropOutX = ratio * originCropHeight;
    	        		cropOutY = originCropHeight;
    	        	}
    	        	if(cropOutX > targetX )
    	        	{
    	        		cropOutX = targetX;
    	        		cropOutY = cropOutX / ratio;
    	        	}
    	        	if(cropOutY > targetY )
    	        	{
    	        		cropOutY = targetY;
    	        		cropOutX = ratio * cropOutY;
    	        	}
    	            // aspectX/aspectY carry the raw target sizes, which the crop activity treats
    	            // as a ratio; with return-data false, onActivityResult accepts either a "data"
    	            // bitmap extra or a URI in the reply.
    	            Intent intent = new Intent("com.android.camera.action.CROP");
    	            intent.setDataAndType(uri, "image/*");
    	            intent.putExtra("crop", "true");
    	            intent.putExtra("aspectX", (int)targetX );
    	            intent.putExtra("aspectY", (int)targetY );
    	            intent.putExtra("outputX", (int)cropOutX);
    	            intent.putExtra("outputY", (int)cropOutY);
    	            intent.putExtra("noFaceDetection", true);
    	            intent.putExtra("return-data", false);
    	            
    	            startActivityForResult(intent,isPortrait ? 5 : 6);
            	}
        	}catch(Exception e){
            	e.printStackTrace();
    			Toast.makeText(context, "图片剪切失败", Toast.LENGTH_LONG).show();
            }
        }
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results and a null intent are ignored, and super is only called on this path.
		if (resultCode == RESULT_OK && data != null) {
			try
			{
				// 拍照
				if(requestCode == 3|| requestCode == 4){
					if(data.hasExtra("data")){
						//使用手机摄像头拍照 
						Bitmap src = (Bitmap) data.getParcelableExtra("data");
		
						boolean isPortrait = requestCode == 3 ? true : false;  
							 
						if (src != null)
						{
							try
							{
								if (skinId == 0)
					    		{
				    				skinId = skinManager.getCurrentSkinId();
					    		}
	
								QSSkinHeadInfo skinLayout = QSSkinHeadInfo.getSkinHeadInfoFromSkinData(SkinManager.getInstance(this).getSkinById(skinId).skinPath);
	
								float originCropWidth = src.getWidth();
	
						        float originCropHeight = src.getHeight();
	
						        float cropOutX = 0;
	
						        float cropOutY = 0;
	
						        int x = isPortrait ? skinLayout.m_dataHead.nPSKeyboardWidth : skinLayout.m_dataHead.nLSKeyboardWidth;
	
						        int y = isPortrait ? skinLayout.m_dataHead.nPSKeyboardHeight + skinLayout.m_dataHead.nPSCandidateHeight : skinLayout.m_dataHead.nLSKeyboardHeight + skinLayout.m_dataHead.nLSCandidateHeight;
	
						        // Same fit-then-cap sizing as cropImage, here based on the camera
						        // bitmap's own size.
						        float ratio = (float)x / (float)y;
	
						        if(ratio * originCropHeight > originCropWidth)
						        {
						        	cropOutY = originCropWidth / ratio;
	
						        	cropOutX = originCropWidth;
						        }
						        else
						        {
						        	cropOutX = ratio * originCropHeight;
	
						        	cropOutY = originCropHeight;
						        }
						        
						        if(cropOutX > x )
						        {
						        	cropOutX = x;
	
						        	cropOutY = cropOutX / ratio;
						        }
						        if(cropOutY > y )
						        {
						        	cropOutY = y;
						        	cropOutX = ratio * cropOutY;
						        }	
	  
						        Intent intent = new Intent("com.android.camera.action.CROP");
	
						        // The bitmap travels as an extra instead of a URI, so only the
						        // type is set and no data.
						        intent.putExtra("data", src);
						        intent.setType("image/*");
	
						        intent.putExtra("crop", "true");
	
						        intent.putExtra("aspectX", x);
	
						        intent.putExtra("aspectY", y);
	
						        intent.putExtra("outputX", (int)cropOutX);
	
						        intent.putExtra("outputY", (int)cropOutY);
	
						        // 是否返回bitmap对象
						        intent.putExtra("return-data", false);
	
						        startActivityForResult(intent, isPortrait ? 5 : 6);  
							}
							catch(Exception e){
								e.printStackTrace();
					        	Toast.makeText(context, "图片剪切失败",Toast.LENGTH_LONG).show();
							}
						}
					}else{
						ContentResolver resolver = context.getContentResolver(); 
						try{
			    			if(data.getAction() != null){
			    				Uri originalUri = Uri.parse(data.getAction());
			    				cropImage(originalUri,requestCode == 3 ? true : false);
								
			    			}else if(data.getData() != null){
			    				Uri originalUri = data.getData();
			    				cropImage(originalUri,requestCode == 3 ? true : false);
	
			    			}
						}catch (Exception e) {
							e.printStackTrace();
			            }
						}
				}
				
				// 从相册里面取相片
				if (requestCode == 1|| requestCode == 2){
					// Request code 1 is portrait and 2 is landscape; the chosen URI goes straight
					// to cropImage.
					cropImage(data.getData(),requestCode == 1 ? true : false);
				}
				
				// Crop results, 5 portrait into entry 0 and 6 landscape into entry 1; the picture
				// is read from the "data" extra, or else decoded from the action string or the
				// data URI.
				if (requestCode == 5 || requestCode == 6)
				{
					Bitmap bitmap = null;
					try{
						if(data.hasExtra("data")){
							bitmap = (Bitmap) data.getParcelableExtra("data");
						}else{
							ContentResolver resolver = context.getContentResolver(); 
				    		if(data.getAction() != null){
				    			Uri originalUri = Uri.parse(data.getAction());
				    			bitmap = BitmapFactory.decodeStream(resolver.openInputStream(originalUri));
				    		}else if(data.getData() != null){
				    			Uri originalUri = data.getData();
				    			bitmap = BitmapFactory.decodeStream(resolver.openInputStream(originalUri));
				    		}
						}
						
						if(bitmap!=null){
				    		ByteArrayOutputStream baos = new ByteArrayOutputStream();
							bitmap.compress(Bitmap.CompressFormat.JPEG, 0, baos);
							((Map)backgroundItems.get(requestCode == 5 ? 0 : 1)).get("photo");
	
							if (skinId == 0)
					    		skinId = skinManager.getCurrentSkinId();
		
					    	QSSkinHeadInfo skinLayout = QSSkinHeadInfo.getSkinHeadInfoFromSkinData(SkinManager.getInstance(this).getSkinById(skinId).skinPath);
			   
					    	// Scales to exactly the keyboard width and keyboard-plus-candidate
					    	// height, so a smaller crop is stretched up; for example, a 300×200
					    	// crop for a 480×320 target becomes 480×320.
					    	Bitmap bitmap2 = Bitmap.createScaledBitmap(bitmap, requestCode == 5 ? skinLayout.m_dataHead.nPSKeyboardWidth : skinLayout.m_dataHead.nLSKeyboardWidth, requestCode == 5 ? skinLayout.m_dataHead.nPSKeyboardHeight + skinLayout.m_dataHead.nPSCandidateHeight : skinLayout.m_dataHead.nLSKeyboardHeight + skinLayout.m_dataHead.nLSCandidateHeight, true);
					    	
							((Map)backgroundItems.get(requestCode == 5 ? 0 : 1)).put("photo", bitmap2);
				    		((Map)backgroundItems.get(requestCode == 5 ? 0 : 1)).put("change",  true);
			    			
						    refreshPreviews();
							finishButton.setEnabled(true);
						}else{
							// A null bitmap means nothing could be read from the reply, and it is
							// reported the same way as a too-large image.
							Toast.makeText(context, "图片过大，剪切图片失败", Toast.LENGTH_LONG).show();
						}
					}catch(OutOfMemoryError error){
						Toast.makeText(context, "图片过大，剪切图片失败", Toast.LENGTH_LONG).show();
		    			error.printStackTrace();
		    		}catch(Exception e){
		    			e.printStackTrace();
		    		}
				}
				
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Builds the two background entries from the current skin, then wires the four buttons to
	 * listener objects that each receive this activity.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.skin_change_background);
		
		context = this;
		skinManager = SkinManager.getInstance(this);
		
		try
		{
			Intent i = getIntent();
			if(i != null){
				boolean from_sys = i.getBooleanExtra(exitExtraKey, false);
				setExitOnBack(from_sys);
			}
		}
		catch (Exception e) { }
		
		portraitImage = (ImageView)findViewById(R.id.skin_change_background_list_item_img);
        landscapeImage = (ImageView)findViewById(R.id.skin_change_background_list_item_img1);
        changePortraitButton = (Button)findViewById(R.id.skin_change_background_list_item_btn_change);
        changeLandscapeButton = (Button)findViewById(R.id.skin_change_background_list_item_btn_change1);
        
        titleText = (TextView)findViewById(R.id.skin_change_background_title);
        finishButton = (Button)findViewById(R.id.skin_change_background_finish);
        recoverButton = (Button)findViewById(R.id.skin_change_background_recover);
        
		// The do loop runs once, so that a missing skin file can leave it with skinData null: the
		// break inside the for only ends that loop, and the break after the for then ends the do.
		List skinData = new ArrayList();
		do{
			for (int j = 0; j < 2; j++) {
				Map data = new HashMap();
				
				Bitmap bitmap;
					
				if (skinId == 0)
		    		skinId = skinManager.getCurrentSkinId();
			
				SkinInfo skinInfo = skinManager.getSkinById(skinId);
	
					// Backgrounds live beside the skin file, in its path up to and including the
					// last separator, as skinDir also computes.
					String pathName = skinInfo.skinPath.substring(0, skinInfo.skinPath.lastIndexOf(File.separator)) + File.separator;
					String fileName =   pathName + (j == 0 ? "p_kb_bkg.jpg" : "l_kb_bkg.jpg");
					
					BitmapFactory.Options opts = new BitmapFactory.Options();    
					// Decodes previews at half width and half height to save memory.
					opts.inSampleSize = 2;    

					if(j == 0)
					{

						// Portrait uses the skin's own p_kb_bkg.jpg only when the skin is
						// transparent, and landscape uses l_kb_bkg.jpg only when it is animated;
						// otherwise a bundled default drawable is used. A required file that is
						// missing shows a damaged-skin toast and aborts the build.
						if (skinInfo.isTransparent)
						{
							File fImg = new File(fileName);
							if(!fImg.exists())
							{
								Toast.makeText(this,
										R.string.skin_file_damage,
										Toast.LENGTH_LONG).show();
								skinData = null;
								break;
							}
	
							bitmap = BitmapFactory.decodeFile(fileName,opts);    
						}
						else
						{
							bitmap = BitmapFactory.decodeResource(context.getResources(),  R.drawable.def_port_bkg, opts);
						}
					}
					else
					{
						if (skinInfo.isAnimated)
						{
							File fImg = new File(fileName);
							if(!fImg.exists())
							{
								Toast.makeText(this,
										R.string.skin_file_damage,
										Toast.LENGTH_LONG).show();
								skinData = null;
								break;
							}
	
							bitmap = BitmapFactory.decodeFile(fileName,opts);    
						}
						else
						{
							bitmap = BitmapFactory.decodeResource(context.getResources(),  R.drawable.def_land_bkg, opts);
						}
					}
					
				data.put("photo",bitmap);
				data.put("title", j == 0 ? "竖屏" : "横屏");
				
				data.put("change",  false);
				// width and height hold the target background size for the orientation: the
				// keyboard width, and the keyboard height plus the candidate bar height.
				QSSkinHeadInfo skinLayout = QSSkinHeadInfo.getSkinHeadInfoFromSkinData(skinInfo.skinPath);
				if(j == 0){
					data.put("width", skinLayout.m_dataHead.nPSKeyboardWidth);
					data.put("height", skinLayout.m_dataHead.nPSKeyboardHeight + skinLayout.m_dataHead.nPSCandidateHeight);
				}else{
					data.put("width", skinLayout.m_dataHead.nLSKeyboardWidth);
					data.put("height",  skinLayout.m_dataHead.nLSKeyboardHeight + skinLayout.m_dataHead.nLSCandidateHeight);
				}
				

				data.put("port", j == 0);
				skinData.add(data);
			}
			
			break;
		}while(true);
		
		
        backgroundItems = skinData;
        
        
        // A missing background file ends the activity; otherwise nothing has changed yet, so
        // finish starts disabled.
        if(backgroundItems==null){
        	this.finish();
        }else{
        	finishButton.setEnabled(false);
        	refreshPreviews();
        }
        

        finishButton.setOnClickListener(new FinishClickListener(this));
        recoverButton.setOnClickListener(new RecoverClickListener(this));
        changePortraitButton.setOnClickListener(new ChangePortraitClickListener(this));
        changeLandscapeButton.setOnClickListener(new ChangeLandscapeClickListener(this));
        
    }
	
	/** The folder of the skin's file, ending in a separator: its own backgrounds are kept there. */
	static String skinDir(SkinInfo skinInfo) {
		// A path with no separator makes lastIndexOf return -1, and substring then throws.
		return skinInfo.skinPath.substring(0, skinInfo.skinPath.lastIndexOf(File.separator)) + File.separator;
	}

	/** Stores the skin's background flags and tells the keyboard that its background changed. */
	void saveBackgroundChange(SkinInfo skinInfo) {
		// Saves the skin record first, then sets both config flags before a single writeBack call.
		skinManager.saveOrUpdateSkin(skinInfo);
		ConfigSetting config = ConfigSetting.getInstance();
		config.setIsChangeSkinBgPic(true);
		config.setIsChanged(true);
		config.writeBack();
	}

	@Override
	public void onDestroy() {
		
		// Recycles every preview and cropped bitmap the entries hold, skipping any already
		// recycled, then empties the list.
		if(backgroundItems!=null){
			for(int i=0;i<backgroundItems.size();++i){
				Bitmap bitmap = (Bitmap) ((Map)backgroundItems.get(i)).get("photo");
				if(bitmap != null && !bitmap.isRecycled()){
					bitmap.recycle();
				}
			}
			backgroundItems.clear();
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		// Config settings are written out each time the activity leaves the foreground.
		ConfigSetting.getInstance().writeBack();
		super.onPause();
	}
	
	

	@Override
	public void onResume() {
		super.onResume();
	}
    
}
