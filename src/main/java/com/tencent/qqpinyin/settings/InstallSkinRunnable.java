/*
 * Installs a skin file off the UI thread and reports the outcome to a handler. It sends what=1
 * with skin_id, width and height for a compatible skin, 2 on failure, and 3 when the skin
 * installed but is incompatible. SetEnabledHandler branches on these codes and reads the skin_id
 * key.
 */
package com.tencent.qqpinyin.settings;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

class InstallSkinRunnable implements Runnable {
	InstallSkinRunnable(SkinManager skinManager, String paramString, int paramInt, Handler paramHandler)
	{
		super();
		this.skinManager = skinManager;
		this.skinPath = paramString;
		this.storeType = paramInt;
		this.localHandler = paramHandler;
	}
		
	public void run()
	{       
		IMSkin localIMSkin = null;

		Message localMessage = new Message();

        // The parser manager is reset before every attempt, even when the path matches no
        // supported extension.
        skinManager.mIniFileParserMgr.reset();
        
		// Only ".qis" paths are installed; any other path, ".ssf" included, leaves localIMSkin
		// null and is reported as 2.
		if (this.skinPath.endsWith(".qis"))
		{
			localIMSkin = skinManager.installSkin(this.skinPath, this.storeType);
		}
		else if (this.skinPath.endsWith(".ssf"))
		{

		}

		if (null != localIMSkin)
		{
			localMessage.what = 1;
		}
		else
        {
			localMessage.what = 2;
        }

		if (null != localIMSkin) {
		    if (localIMSkin.mCompatible) {
		        Bundle localBundle = new Bundle();
	            
	            localBundle.putLong("skin_id", localIMSkin.mId);
	            localBundle.putInt("width", localIMSkin.mWidth);
	            localBundle.putInt("height", localIMSkin.mHeight);
	            
	            localMessage.setData(localBundle);	            

		    }
		}

		// An incompatible skin overwrites the earlier 1 with 3 and carries no bundle, since the
		// bundle is attached only for compatible skins.
		if (null != localIMSkin) {
	            if (!localIMSkin.mCompatible) {
	                localMessage.what = 3;
	            }
		}
		
		this.localHandler.sendMessage(localMessage);
	}

	private final String skinPath;
	private final int storeType;
	private final Handler localHandler;
	final SkinManager skinManager;

	}
