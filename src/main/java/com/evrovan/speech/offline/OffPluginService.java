/*
 * Hosts an offline speech engine for one bound client. onBind hands out a binder stub whose
 * setCallback builds the engine from a model file on external storage, attaches a decoder listener
 * and runs init once. The listener relays volume, end state, results, recognition start, errors
 * and init completion to the shared callback field, catching every exception so a failed client
 * call never reaches the engine. The callback, butterfly and initialized fields are shared by the
 * stub, the listener and the lifecycle methods. release and onDestroy clear them and destroy the
 * engine, so stub calls that use butterfly need setCallback to have run since the last release.
 */
package com.evrovan.speech.offline;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Debug;
import android.os.Environment;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.evrovan.speech.butterfly.Butterfly;
import com.evrovan.speech.butterfly.DebugLog;
import com.evrovan.speech.butterfly.DecoderCallback;
import com.evrovan.speech.butterfly.SpeechError;
import com.evrovan.speech.util.LogUtil;

import java.util.List;

/**
 * Bound service that shares one Butterfly engine with its client through the binder and forwards
 * the engine's callbacks to the single registered OffPluginCallback.
 */
public class OffPluginService extends Service {

	/**
	 * Null until setCallback runs, and null again after release or onDestroy, so the stub methods
	 * that dereference it depend on that order.
	 */
	private Butterfly butterfly = null;
    /**
     * The single client listener. It is read by every decoder callback at event time, replaced
     * only by a non-null argument to setCallback, and cleared by release and onDestroy.
     */
    OffPluginCallback callback = null;
    /**
     * Set once butterfly.init() has run, so later initButterfly calls skip init and answer the new
     * callback directly; reset in onFinishInit when no callback is registered, and in release.
     */
    private boolean initialized = false;
    /**
     * Tag passed to every DebugLog call in this service.
     */
    final String logTag = OffPluginService.class.getSimpleName();

    @Override
    public void onCreate() {
    	DebugLog.debug(logTag, "service create");
        LogUtil.log("service create");
        super.onCreate();
    }
    
    @Override
    public void onStart(final Intent intent, final int startId) {
    	DebugLog.debug(logTag, "service start");
        LogUtil.log("service start");
    }

    @Override
     public int onStartCommand(final Intent intent, final int flags, final int startId) {
    	DebugLog.debug(logTag, "service onStartCommand");
        LogUtil.log("service onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(final Intent intent) {
    	DebugLog.debug(logTag, "service on bind");
        LogUtil.log("service on bind");
        // Runs the ServiceHelper initialization before the binder is returned to the client.
        ServiceHelper.getInstance(this).initialize();
        return this.binder;
    }

    @Override
    public void onDestroy() {
    	DebugLog.debug(logTag, "service on destroy  ==== " + this.butterfly);
        LogUtil.log("service on destroy");
        // Clearing callback first means any listener event that still arrives forwards nothing to
        // the departed client.
        callback = null;
        this.butterfly = null;
        Butterfly.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(final Intent intent) {
    	DebugLog.debug(logTag, "service on unbind");
        LogUtil.log("service on unbind");
        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(final Intent intent) {
    	DebugLog.debug(logTag, "service on rebind");
        LogUtil.log("service on rebind");
        super.onRebind(intent);
    }

    /**
     * Binder handed to clients in onBind; its methods act on the fields shared with the lifecycle
     * methods.
     */
    private final OffPluginInterface.Stub binder = new OffPluginInterface.Stub() {

        @Override
        public void pause() {
            butterfly.start();
        }

        @Override
        public void resume() {
            butterfly.stop();
        }

        @Override
        public String getVersion() {
            // Static call, so it works even before setCallback has created the engine.
            return Butterfly.getVersion();
        }

        @Override
        public void setCallback(OffPluginCallback cbk) {
        	DebugLog.debug(logTag, "register callback");
            LogUtil.log(String.format("OffPluginService , initButterfly(), cb==null?:%b", cbk == null));
            // A null argument keeps whatever callback was registered before, rather than clearing
            // it.
            if (cbk != null) {
            	callback = cbk;
            }

            // This fallback root is used only if looking up the external storage directory throws.
            String sdcardPath = "/sdcard";
            try {
            	sdcardPath = Environment.getExternalStorageDirectory().getPath();
            } catch (final Exception err) {
            }

            // The model path is the storage root plus a fixed relative path to model.awb.
            butterfly = Butterfly.getInstance(getApplicationContext(), sdcardPath + "/Tencent/QQInput/Plugin/model.awb");
            // A new listener is built on every call, but it reads the callback field when each
            // event fires, so events reach whichever client callback is registered at that moment.
            DecoderCallback decoderCallback = new DecoderCallback() {

				@Override
				public void onVolume( final float volume) {
					if (callback != null) {
            			try {
            				// The volume level is delivered to the client as onProgress.
            				callback.onProgress(volume);

            			}catch (final RemoteException e) {
							e.printStackTrace();
						}catch (final Exception e) {
							e.printStackTrace();
						}
                    }
				}

				@Override
				public void onSpeechEnd( final int errorId) {
					if (callback != null) {
            			try {
            				// The engine's end code is passed through unchanged as the client's
            				// state value.
            				callback.onState(errorId);
            			}catch (final RemoteException remoteException) {
							remoteException.printStackTrace();
						}catch (final Exception e) {
							e.printStackTrace();
						}
                    }
				}

				@Override
				public void onResult(final String recognitionResult, final boolean done) {
					Log.d(logTag, "OffPluginService, result:" + recognitionResult + ",isLast:" + done);
					if (callback != null) {
            			try {
            				callback.onResult(recognitionResult, done);
            			} catch (final RemoteException e) {
							e.printStackTrace();
						}catch (final Exception e) {
							e.printStackTrace();
						}
                    }
				}

				@Override
				public void onRecognitionStart() {
					LogUtil.log("OffPluginService ,onRecognitionStart()");
					if (callback != null) {
            			try {
            				callback.onRecognitionStart();
            			} catch (final RemoteException remoteException) {
							remoteException.printStackTrace();
						} catch (final Exception e) {
							e.printStackTrace();
						}

                    }
				}

				@Override
				public void onError( final SpeechError error) {
					if (callback != null) {
            			try {
            				// The error crosses the binder as its message string and numeric code.
            				callback.onError(error.getMessage(), error.getCode());
            			}catch (final RemoteException e) {
							e.printStackTrace();
						} catch (final Exception e) {
							e.printStackTrace();
						}
                    }
				}

				@Override
				public void onInitComplete() {
					if (callback != null) {
            			try {
            				callback.onFinishInit();
                        }catch (final RemoteException remoteException) {
							remoteException.printStackTrace();
						}	catch (final Exception e) {
							e.printStackTrace();
						}
                    }
					DebugLog.debug(logTag, "onFinishInit");
					// Process memory is logged before the possible release below so the two
					// figures can be compared.
					DebugLog.debug(logTag, "onFinishInit  =====111111111==== " + getProcessPss());
					
					// nobody is listening any more, so release the engine again
					if (callback == null) {
			            // Because initialized is reset here, the next setCallback runs init again.
			            Butterfly.destroy();
			            initialized = false;
			            DebugLog.debug(logTag, "onFinishInit  ====222222222===== " + getProcessPss());
			        }
				}

				@Override
				public void onBatchComplete() {
					DebugLog.debug(logTag, "onBatchEnd");
				}
			};
			
			DebugLog.debug(logTag, "initButterfly server set listener");
            butterfly.setListener(decoderCallback);
            // Only the first call after a release or destroy runs init. Later calls tell the new
            // client at once that init is finished, because onInitComplete will not fire again for
            // them.
            if (!initialized) {
            	DebugLog.debug(logTag, "butterfly init");
                butterfly.init();
                initialized = true;
            }else {
            	try {
                    cbk.onFinishInit();
                }catch (final RemoteException e) {
                    e.printStackTrace();
                }
                catch (final Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void release() {
        	// Resets initialized so the next setCallback builds and initializes the engine from
        	// scratch.
        	DebugLog.debug(logTag, "destroyButterfly unregister callback");
            callback = null;
            butterfly = null;
            Butterfly.destroy();
            initialized = false;
        }

        @Override
        public void start() throws RemoteException {
       		butterfly.cancel();
        }

        @Override
        public void feed(final String acmode) throws RemoteException {
        	butterfly.decodeWav(acmode);
        }
    };
    
    // total PSS of the speech engine process, or -1 if it is not running
    private int getProcessPss() {
        // Stays -1 when the process list is null or no process has the expected name.
        int pss = -1;
        final ActivityManager activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        
        final List<ActivityManager.RunningAppProcessInfo> procList = activityManager.getRunningAppProcesses();
        if (procList != null) {
	        for (final ActivityManager.RunningAppProcessInfo appProcess : procList) { 
	        	// The process is matched by its fixed name, and only the first match is measured.
	        	if ("com.evrovan.speech.offline:speech".equals(appProcess.processName)) {
	        		final int pid[] = {appProcess.pid};
			        final Debug.MemoryInfo[] memoryInfo = activityManager.getProcessMemoryInfo(pid);
			        // Total PSS of that single pid, in kilobytes.
			        pss = memoryInfo[0].getTotalPss();
	        		break;
	        	}
	        }
        }
        return pss;
    }
}
