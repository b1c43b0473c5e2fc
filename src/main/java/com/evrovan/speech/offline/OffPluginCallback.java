/*
 * Defines a Binder callback contract with six notifications (init finished, error, recognition
 * start, result, state, progress) and marshals it by hand. Stub is extended by the receiving side:
 * each incoming transaction is checked against the descriptor string, its arguments are unpacked
 * and it is routed to the matching abstract method. Proxy2 is the sending side: each call packs
 * its arguments into a Parcel in the order the Stub reads them and transacts with the matching
 * code. Both sides share the descriptor and the codes 1 to 6, so changing either on one side alone
 * breaks the link.
 */
package com.evrovan.speech.offline;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface OffPluginCallback extends IInterface {
	
	void onFinishInit() throws RemoteException;
	
	void onError(java.lang.String errmsg, int errcode) throws RemoteException;
	
	void onRecognitionStart() throws RemoteException;

	void onResult(java.lang.String result, boolean isLast) throws RemoteException;

	void onState(int state) throws RemoteException;

	void onProgress(float percent) throws RemoteException;
	
	/**
	 * Receiving side: a subclass implements the six methods and is handed out as a binder through
	 * asBinder. No asInterface helper exists here; OffPluginInterface.Stub builds the proxy itself
	 * when it receives a callback binder.
	 */
	public static abstract class Stub extends Binder implements OffPluginCallback
	{
		public Stub() {
			super();
			// Registers this object under the descriptor, so queryLocalInterface with the same
			// string returns it directly in the same process instead of a proxy.
			attachInterface(this, "com.evrovan.speech.offline.IOffPluginCallback");
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		/**
		 * Each case first checks the interface token written by the proxy, which throws
		 * SecurityException on a different descriptor. It then reads the arguments in their
		 * written order, calls the method and writes an empty no-exception header for the caller's
		 * readException.
		 */
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
		{
			switch (code)
			{
				// Answers the framework's own descriptor query.
				case INTERFACE_TRANSACTION:
				{
					reply.writeString("com.evrovan.speech.offline.IOffPluginCallback");
					return true;
				}
				case 1:
				{
					data.enforceInterface("com.evrovan.speech.offline.IOffPluginCallback"); 
					onFinishInit();
					reply.writeNoException();
					return true;
				}
				case 2:
				{		
					data.enforceInterface("com.evrovan.speech.offline.IOffPluginCallback"); 
					// String before int, matching the write order in Proxy2.onError.
					java.lang.String _arg0;
					_arg0 = data.readString();
					int _arg1;
					_arg1 = data.readInt();
					onError(_arg0, _arg1);
					reply.writeNoException();
					return true;
				}
				case 3:
				{
					data.enforceInterface("com.evrovan.speech.offline.IOffPluginCallback"); 
					onRecognitionStart();
					reply.writeNoException();
					return true;
				}
				case 4:
				{
					data.enforceInterface("com.evrovan.speech.offline.IOffPluginCallback"); 
					java.lang.String _arg0;
					_arg0 = data.readString();
					boolean _arg1;
					// Booleans travel as ints: any nonzero value reads as true, and the proxy
					// writes 1 or 0.
					_arg1 = (0 != data.readInt());
					onResult(_arg0, _arg1);
					reply.writeNoException();
					return true;
				}
				case 5:
				{
					data.enforceInterface("com.evrovan.speech.offline.IOffPluginCallback"); 
					int _arg0;
					_arg0 = data.readInt();
					onState(_arg0);
					reply.writeNoException();
					return true;
				}
				
				case 6:
				{
					data.enforceInterface("com.evrovan.speech.offline.IOffPluginCallback"); 
					float _arg0;
					_arg0 = data.readFloat();
					onProgress(_arg0);
					reply.writeNoException();
					return true;
				}
				
			}
			// Unknown codes go to Binder's default handling, which serves the framework's own
			// codes and returns false otherwise.
			return super.onTransact(code, data, reply, flags);
		}
		
		 /**
		  * Sending side, package-visible so OffPluginInterface.Stub can wrap a callback binder
		  * received from another process.
		  */
		 static final class Proxy2 implements OffPluginCallback
	     {
	          private IBinder remote;
	          Proxy2(IBinder remote2)
	          {
	        	  remote = remote2;
	          }

	          public final IBinder asBinder()
	          {
	            return remote;
	          }
	        		
	 		public final void onFinishInit() throws RemoteException
	 		{
	 			Parcel _data = Parcel.obtain();
	 			Parcel _reply = Parcel.obtain();
	 			try
	 			{
	 				_data.writeInterfaceToken("com.evrovan.speech.offline.IOffPluginCallback");
	 				// Flags 0 makes the call synchronous: transact blocks until the receiver's
	 				// onTransact returns, and readException then rethrows any exception it
	 				// reported.
	 				remote.transact(1, _data, _reply, 0);
	 				_reply.readException();
	 			}
	 			finally
	 			{
	 				// Both parcels go back to the pool in finally, also when transact or
	 				// readException throws.
	 				_reply.recycle();	 				
	 				_data.recycle();
	 			}
	 			return;
	 		}
				
			public final void onError(java.lang.String errmsg, int errcode) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken("com.evrovan.speech.offline.IOffPluginCallback");
					_data.writeString(errmsg);		
					_data.writeInt(errcode);		
					remote.transact(2, _data, _reply, 0);
					_reply.readException();
				}
				finally
				{
					_reply.recycle();
					
					_data.recycle();
				}
				return;
			}

			public final void onRecognitionStart() throws RemoteException
			{
				Parcel _data = Parcel.obtain();
	 			Parcel _reply = Parcel.obtain();
	 			try
	 			{
	 				_data.writeInterfaceToken("com.evrovan.speech.offline.IOffPluginCallback");
	 				remote.transact(3, _data, _reply, 0);
	 				_reply.readException();
	 			}
	 			finally
	 			{
	 				_reply.recycle();
	 				
	 				_data.recycle();
	 			}
	 			return;
			}
			
			public final void onResult(java.lang.String result, boolean isLast) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
	 			Parcel _reply = Parcel.obtain();
	 			try
	 			{
	 				_data.writeInterfaceToken("com.evrovan.speech.offline.IOffPluginCallback");
	 				_data.writeString(result);
	 				// Encoded as 1 or 0 for the receiving Stub's nonzero test.
	 				_data.writeInt(isLast?1:0);
	 				remote.transact(4, _data, _reply, 0);
	 				_reply.readException();
	 			}
	 			finally
	 			{
	 				_reply.recycle();
	 				_data.recycle();
	 			}
	 			return;
			}

			public final void onState(int state) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
	 			Parcel _reply = Parcel.obtain();
	 			try
	 			{
	 				_data.writeInterfaceToken("com.evrovan.speech.offline.IOffPluginCallback");
	 				_data.writeInt(state);
	 				remote.transact(5, _data, _reply, 0);
	 				_reply.readException();
	 			}
	 			finally
	 			{
	 				_reply.recycle();
	 				_data.recycle();
	 			}
	 			return;
			}

			public final void onProgress(float percent) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
	 			Parcel _reply = Parcel.obtain();
	 			try
	 			{
	 				_data.writeInterfaceToken("com.evrovan.speech.offline.IOffPluginCallback");
	 				_data.writeFloat(percent);
	 				remote.transact(6, _data, _reply, 0);
	 				_reply.readException();
	 			}
	 			finally
	 			{
	 				_reply.recycle();
	 				_data.recycle();
	 			}
	 			return;
			}

		}	
	}
}
