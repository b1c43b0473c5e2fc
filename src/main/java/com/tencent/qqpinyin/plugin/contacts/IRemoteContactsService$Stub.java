/*
 * Service side of the contacts binder interface. A subclass supplies the four methods, and
 * onTransact reads each incoming code, checks the interface token, calls the matching method, and
 * writes the result in the layout that the Proxy expects. asInterface gives callers a direct
 * reference when the binder lives in their own process, and a Proxy otherwise.
 */
package com.tencent.qqpinyin.plugin.contacts;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public abstract class IRemoteContactsService$Stub extends Binder implements IRemoteContactsService
{
  private static final String DESCRIPTOR = "com.tencent.qqpinyin.plugin.contacts.IRemoteContactsService";
  static final int TRANSACTION_cancel = 4;
  static final int TRANSACTION_getContactsInfoByName = 2;
  static final int TRANSACTION_getContactsNameList = 1;
  static final int TRANSACTION_getContactsNamePhoneMap = 3;

  public IRemoteContactsService$Stub()
  {
    // Registers this object under the descriptor, so that queryLocalInterface on it returns
    // itself.
    attachInterface(this, "com.tencent.qqpinyin.plugin.contacts.IRemoteContactsService");
  }

  public static IRemoteContactsService asInterface(IBinder binder)
  {
    Object service;
    // A null binder yields null.
    if (binder == null)
      service = null;
    else{
      IInterface localInterface = binder.queryLocalInterface("com.tencent.qqpinyin.plugin.contacts.IRemoteContactsService");
      // In the same process, calls go straight to the object with no parceling; a remote binder is
      // wrapped in a Proxy.
      if ((localInterface != null) && (localInterface instanceof IRemoteContactsService))
        service = (IRemoteContactsService)localInterface;
      else
        service = new IRemoteContactsService$Stub$Proxy(binder);
    }
    return (IRemoteContactsService) service;
  }

  public IBinder asBinder()
  {
    return this;
  }

  public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
    throws RemoteException
  {
    boolean flag = true;

    switch (code)
    {
    default:
      // Unknown codes go to Binder's default handling, and its result is returned.
      flag = super.onTransact(code, data, reply, flags);
      break;
    // IBinder.INTERFACE_TRANSACTION
    case 1598968902:
      // Answers a descriptor query with the descriptor string.
      reply.writeString("com.tencent.qqpinyin.plugin.contacts.IRemoteContactsService");
      break;
    case 1:
      // Checks the token the Proxy wrote first; a mismatch makes enforceInterface throw before the
      // method runs.
      data.enforceInterface("com.tencent.qqpinyin.plugin.contacts.IRemoteContactsService");
      List nameList = getContactsNameList();
      reply.writeNoException();
      reply.writeStringList(nameList);
      break;
    case 2:
      data.enforceInterface("com.tencent.qqpinyin.plugin.contacts.IRemoteContactsService");
      String info = getContactsInfoByName(data.readString());
      reply.writeNoException();
      reply.writeString(info);
      break;
    case 3:
      data.enforceInterface("com.tencent.qqpinyin.plugin.contacts.IRemoteContactsService");
      ContactsNamePhoneMap namePhoneMap = getContactsNamePhoneMap();
      reply.writeNoException();
      // Writes 1 followed by the map, or 0 alone for null, matching the flag that the Proxy reads.
      if (namePhoneMap != null)
      {
        reply.writeInt(1);
        namePhoneMap.writeToParcel(reply, 1);
      }
      else
      {
        reply.writeInt(0);
      }
      break;
    case 4:
      data.enforceInterface("com.tencent.qqpinyin.plugin.contacts.IRemoteContactsService");
      boolean cancelled = cancel();
      reply.writeNoException();
      if (cancelled)
        reply.writeInt(1);
      else
        reply.writeInt(0);
    }
    // True for every code handled here.
    return flag;
  }

}
