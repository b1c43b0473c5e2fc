/*
 * Bundles the per-session input state: two candidate lists, the composition, the commit text and
 * the info context. Each is created in the constructor and can be replaced through its setter.
 */
package com.tencent.qqpinyin.server;

public class IMContext {
	private IMCand		mIMCand1;
	private IMCand		mIMCand2;
	private IMComp		mIMComp;
	private IMCommit	mIMCommit;
	private IMInfoContext	mIMInfoContext;
	
	public IMContext(){
		mIMCand1  = new IMCand();
		mIMCand2  = new IMCand();
		mIMComp   = new IMComp();
		mIMCommit = new IMCommit();
		mIMInfoContext   = new IMInfoContext();
	}

	public IMCand GetCand1(){
		return mIMCand1;
	}

	public void SetCand1(IMCand cand1){
		mIMCand1 = cand1;
	}


	public IMCand GetCand2(){
		return mIMCand2;
	}

	public void SetCand2(IMCand cand2){
		mIMCand2 = cand2;
	}

	public IMComp GetComp(){
		return mIMComp;
	}

	public void SetComp(IMComp comp){
		mIMComp = comp;
	}

	public IMCommit GetCommit(){
		return mIMCommit;
	}

	public void SetCommit(IMCommit commit){
		mIMCommit = commit;
	}

	public IMInfoContext GetInfoContext() {
	    return mIMInfoContext;
	}

    public void SetInfoContext(IMInfoContext infoContext) {
        mIMInfoContext = infoContext;
    }
	
	/**
	 * Resets both candidate lists, the composition and the commit but not the info context, and
	 * always returns true. It acts on whatever objects the setters last installed, so a null set
	 * earlier makes it throw NullPointerException.
	 */
	public boolean Clear(){
		mIMCand1.Clear();
		mIMCand2.Clear();
		mIMComp.Clear();
		mIMCommit.Clear();
		return true;
	}
}
