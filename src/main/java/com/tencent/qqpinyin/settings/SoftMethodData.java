/*
 * Holds a soft-keyboard input method id and type, decoded from the packed int ConfigSetting keeps
 * for the last pinyin or English keyboard.
 */
package com.tencent.qqpinyin.settings;

public class SoftMethodData {
	
    private int methodId = 0;

    private int methodType = 0;
    
    public SoftMethodData(int methodId, int methodType)
    {
	this.methodId = methodId;
	this.methodType = methodType;
    }
    
    /**
     * Uses the last active keyboard type as the selector.
     */
    public static SoftMethodData getData(ConfigSetting configSetting) {
	return getData(configSetting, configSetting.getLastActivityKeyboardType());
    }
    
    public static SoftMethodData getData(ConfigSetting configSetting, int keyboardType) {
	
	int ret = 0;
	
	// Type 1 reads the pinyin entry and 2 the English one; any other type leaves ret at 0 and
	// falls back to the default.
	switch (keyboardType) {
	case 1:
	    ret = configSetting.getLastSoftKeyboardPinyinMethodIdAndType();
	    break;
	case 2:
	    ret = configSetting.getLastSoftKeyboardEnglishMethodIdAndType();
	    break;
	}

	int methodId = 0, methodType = 0;
	
	if(ret == 0) {
	    // A stored 0 means nothing has been saved, giving id 2 and type 1.
	    methodId = 2;
	    methodType = 1;
	}
	else {
	    // high byte holds the method id, low byte the method type
	    methodId = (ret & 0xFF00) >> 8;
	    // For example, ret 0x0305 gives id 3 and type 5; bits above the low 16 are dropped.
	    methodType = ret & 0xFF;		
	}
	
	return new SoftMethodData(methodId, methodType);
	
    }
    
    public int getMethodId() {
        return methodId;
    }
    public int getMethodType() {
        return methodType;
    }

    public void setMethodId(int methodId)
    {
	this.methodId = methodId;
    }
    
    public void setMethodType(int methodType)
    {
	this.methodType = methodType;
    }
    
    
    

}
