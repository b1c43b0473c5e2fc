/*
 * Keeps weakly referenced audio listeners and sends start, data and end events to each of them
 * while holding the list's lock. Entries whose listener has been garbage-collected are skipped but
 * stay in the list. An exception from one listener is printed and does not stop delivery to the
 * rest.
 */
package com.evrovan.speech.longasr.audio;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class ListenerDispatcher implements RecordingController{
	
	/**
	 * Weak references do not keep listeners alive, so callers must hold their own reference for as
	 * long as they want events.
	 */
	private List<WeakReference<AudioListener>> listeners = new ArrayList<WeakReference<AudioListener>>();
	
	public final void addListener(AudioListener listener){
		synchronized (listeners) {
			// Duplicates are not checked, so a listener added twice is notified twice.
			listeners.add(new WeakReference<AudioListener>(listener));
		}
	}
	
	public final void removeListener(AudioListener listener){
		synchronized (listeners) {
			// Matches by identity and removes only the first match, so a second copy of a
			// duplicate stays registered.
			int index = -1;
			int n = listeners.size();
			for(int i = 0; i < n; i++) {
				if(listeners.get(i).get()==listener) {
					index = i;
					break;
				}
			}
			if(index >= 0) {
				listeners.remove(index);
			}
		}
	}
	
	protected final void notifyStart(){
		synchronized (listeners) {
			for(WeakReference<AudioListener> entry : listeners){
				AudioListener listener = (AudioListener)entry.get();
				if(listener != null){
					try{
						listener.onStart();
					}
					catch(Exception e){
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Runs on the calling thread, which is the recording loop, so a slow listener delays the next
	 * read.
	 */
	protected final void notifyData(Object data,int len){
		synchronized (listeners) {
			for(WeakReference<AudioListener> entry : listeners){
				AudioListener listener = (AudioListener)entry.get();
				if(listener != null){
					try{
						listener.onData(data,len);
					}
					catch(Exception e){
						e.printStackTrace();
					}
				}
			}
		}
	}
	protected final void notifyEnd(int status){
		synchronized (listeners) {
			for(WeakReference<AudioListener> entry : listeners){
				AudioListener listener = (AudioListener)entry.get();
				if(listener != null){
					try{
						listener.onStatus(status);
					}
					catch(Exception e){
						e.printStackTrace();
					}
				}
			}
		}
	}
}
