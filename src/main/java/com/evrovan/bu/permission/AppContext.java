/*
 * Process-wide static holder for the application context and, optionally, an input method service.
 * getActiveContext prefers the service when one is set.
 */
package com.evrovan.bu.permission;

import android.content.Context;
import android.inputmethodservice.InputMethodService;

public class AppContext {
	private static Context appContext;
	private static InputMethodService inputMethodService;

	public static void setAppContext(Context context){
		appContext = context;
	}
	
	public static Context getAppContext(){
		return appContext;
	}

	/**
	 * Returns the input method service whenever one is set, else the application context; returns
	 * null if neither setter has run.
	 */
	public static Context getActiveContext(){
		if(inputMethodService !=null){
			return inputMethodService;
		}
		return appContext;
	}

	public static void setInputMethodService(InputMethodService imeService){
		inputMethodService = imeService;
	}
}
