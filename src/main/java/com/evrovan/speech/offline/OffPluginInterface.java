/*
 * Defines the Binder contract for controlling a plugin service (start, pause, resume, feeding
 * strings, reading a version, registering a callback and releasing) and marshals it by hand.
 * asInterface turns a raw IBinder into the local Stub when it lives in this process, or otherwise
 * into a Proxy2 that forwards each call as a numbered transaction. On the service side
 * Stub.onTransact reverses that packing and calls the implementation. The codes do not follow
 * declaration order (getVersion 4, setCallback 5, release 6, feed 7), so both sides must keep the
 * same numbering, and this descriptor differs from the callback's.
 */
package com.evrovan.speech.offline;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface OffPluginInterface extends IInterface {
	
	void pause() throws RemoteException;

	void resume() throws RemoteException;

	void start() throws RemoteException;

	void feed(String base64pcm) throws RemoteException;

	void setCallback(OffPluginCallback cb) throws RemoteException;
	
	String getVersion() throws RemoteException;
	
	void release() throws RemoteException;	
	
	public static abstract class Stub extends Binder implements OffPluginInterface
	{
		public Stub() {
			super();
			// Registers under the descriptor that asInterface later queries, so same-process
			// callers get this object without a proxy.
			attachInterface(this, "IOffPluginService");
		}

		/**
		 * A null binder gives null. queryLocalInterface returns the Stub itself only for a binder
		 * from this process; otherwise, or if the result is another type, the binder is wrapped in
		 * a proxy so every call goes through transact.
		 */
		public static OffPluginInterface asInterface(IBinder remote) {
			if (remote == null) {
				return null;
			}
			IInterface ii =  (IInterface) remote.queryLocalInterface("IOffPluginService");
			if (ii == null || !(ii instanceof OffPluginInterface)) {
				return new Proxy2(remote);
			} else {
				return (OffPluginInterface) ii;
			}
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
		{
			switch (code)
			{
				case INTERFACE_TRANSACTION:
				{
					reply.writeString("IOffPluginService");
					return true;
				}
				case 1:
				{
					data.enforceInterface("IOffPluginService"); 
					pause();
					reply.writeNoException();
					return true;
				}
				case 2:
				{				
					data.enforceInterface("IOffPluginService"); 
					resume();
					reply.writeNoException();
					return true;
				}
				case 3:
				{
					data.enforceInterface("IOffPluginService"); 
					start();
					reply.writeNoException();
					return true;
				}
				case 4:
				{
					data.enforceInterface("IOffPluginService"); 
					// The reply header comes first and the string second, the order
					// Proxy2.getVersion reads them; swapping either side makes readException
					// misread the string.
					String _arg0 = getVersion();
					reply.writeNoException();				
					reply.writeString(_arg0);
					return true;
				}
				case 5:
				{
					data.enforceInterface("IOffPluginService"); 
					IBinder _arg0;
					// A null binder clears the callback and is passed on as null. A binder from
					// this process resolves to the callback object itself; one from another
					// process is wrapped in OffPluginCallback.Stub.Proxy2, so later notifications
					// become transactions back to the caller.
					_arg0 = data.readStrongBinder();
					OffPluginCallback _cb;
					if (_arg0 == null) {
						_cb = null;
					} else {
						IInterface ii = _arg0.queryLocalInterface("com.evrovan.speech.offline.IOffPluginCallback");
						_cb = ii != null && ii instanceof OffPluginCallback
								? (OffPluginCallback) ii : new OffPluginCallback.Stub.Proxy2(_arg0);
					}
					setCallback(_cb);
					reply.writeNoException();
					return true;
				}
				case 6:
				{		
					data.enforceInterface("IOffPluginService"); 
					release();
					reply.writeNoException();
					return true;
				}
				case 7:
				{		
					data.enforceInterface("IOffPluginService"); 
					java.lang.String _arg0;
					_arg0 = data.readString();
					feed(_arg0);
					reply.writeNoException();
					return true;
				}
				
			}
			// Codes outside 1 to 7 fall back to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}
		
		 /**
		  * Private, so it is reached only through asInterface.
		  */
		 private static final class Proxy2 implements OffPluginInterface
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
	        		
			public final void pause() throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken("IOffPluginService");
					// Synchronous: transact blocks until the service's onTransact returns, and
					// readException rethrows what it reported.
					remote.transact(1, _data, _reply, 0);
					_reply.readException();
				}
				finally
				{
					_reply.recycle();					
					_data.recycle();
				}
				return;
			}
			
			public final void resume() throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken("IOffPluginService");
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
			
			public final void start() throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken("IOffPluginService");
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

			public final String getVersion() throws RemoteException {

				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken("IOffPluginService");
					remote.transact(4, _data, _reply, 0);
					_reply.readException();
					// Read only after readException succeeds; if an exception was reported it is
					// thrown first, and finally still recycles both parcels.
					String _result = _reply.readString();
					return _result;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
			
			public final void setCallback(OffPluginCallback cb) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken("IOffPluginService");
					// Only the callback's binder crosses the boundary; null is written as a null
					// binder, which the Stub turns back into a null callback.
					_data.writeStrongBinder((cb != null ? cb.asBinder() : null));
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
	
			public final void release() throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken("IOffPluginService");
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

			public final void feed(java.lang.String base64pcm) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
	 			Parcel _reply = Parcel.obtain();
	 			try
	 			{
	 				_data.writeInterfaceToken("IOffPluginService");
	 				// The whole string goes in one transaction, so each chunk counts against the
	 				// Binder transaction buffer.
	 				_data.writeString(base64pcm);
	 				remote.transact(7, _data, _reply, 0);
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
