/*
 * Chooses, once per process, which vibrator helper the app uses. createVibratorHelper returns a
 * shared plain DefaultVibratorHelper until the privacy agreement check passes, then lazily builds
 * and caches the device helper under a class lock. create probes the helpers in a fixed order and
 * keeps the first that reports support.
 */
package com.tencent.qqpinyin.util.linearmotor;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.util.PrivacyStateUtils;

public class LinearmotorFactory {

	private static AbstractVibratorHelper sInstance;
	private static final AbstractVibratorHelper DEFAULT_HELPER = new DefaultVibratorHelper();
	/** 
	 * 通用接口 
	 */
	public static AbstractVibratorHelper createVibratorHelper(){
		// DEFAULT_HELPER is not stored in sInstance, so once the agreement check passes a later
		// call still probes and caches the device helper.
		if(!PrivacyStateUtils.checkAndReportAgreement(QQPYInputMethodApplication.getApplictionContext())){
			return DEFAULT_HELPER;
		}
		if(sInstance == null){
			synchronized (LinearmotorFactory.class) {
				if(sInstance == null){
					sInstance = create();					
				}				
			}
		}
		return sInstance;
	}
	
	private static AbstractVibratorHelper create(){
		try {
			// The first successful probe wins, so OPPO_R_VibratorHelper is tried before
			// OPPOVibratorHelper. Probing itself instantiates helpers, and the three singleton
			// getters keep those instances.
			if(MeizuVibratorHelper.hasFlymeFeature()){
					sInstance = new MeizuVibratorHelper();   
			}else if(OPPO_R_VibratorHelper.isSupportOPPO_R_Linearmotor()){
					sInstance = new OPPO_R_VibratorHelper();  
			}else if(OPPOVibratorHelper.isSupoortOPPOLinearmotor()){
					sInstance = new OPPOVibratorHelper();
			}else if(XIAOMIVibratorHelper.isSupportXiaoMiLinearmotor()){
					sInstance = XIAOMIVibratorHelper.getInstance();				
			}else if(VIVOVibratorHelper.isSupportVivoLinearmotor()){
					sInstance = VIVOVibratorHelper.getInstance();				
			}else if(HuaweiVibratorHelper.isSupportXiaoMiLinearmotor()){
					sInstance = HuaweiVibratorHelper.getInstance();				
			}else{
					sInstance = new DefaultVibratorHelper();				
			}
		} catch (Exception e) {		
			if(sInstance == null){
				sInstance = new DefaultVibratorHelper();		
			}
		} catch(Error e){
			if(sInstance == null){
				sInstance = new DefaultVibratorHelper();	
			}
		}finally{
			// Any Exception or Error from a probe, such as a missing vendor class, ends in a
			// DefaultVibratorHelper, so the result is never null.
			if(sInstance == null){				
				sInstance = new DefaultVibratorHelper();				
			}
		}
		return sInstance;		
	}
	
}
