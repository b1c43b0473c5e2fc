/*
 * Client side of the contacts binder interface. Each call writes the interface descriptor and any
 * argument into a fresh Parcel and sends it to the remote binder. The transaction code must match
 * the stub: 1 is the name list, 2 is info by name, 3 is the name-phone map, and 4 is cancel. After
 * the call, any exception the remote reported is rethrown before the result is read from the
 * reply. Both parcels are recycled in finally blocks, whether or not the call throws.
 */
package com.tencent.qqpinyin.plugin.contacts;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

class IRemoteContactsService$Stub$Proxy implements IRemoteContactsService
{
  private IBinder mRemote;

  IRemoteContactsService$Stub$Proxy(IBinder remote)
  {
    this.mRemote = remote;
  }

  public IBinder asBinder()
  {
    return this.mRemote;
  }

  public boolean cancel()
    throws RemoteException
  {
    boolean cancelled = false;
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.tencent.qqpinyin.plugin.contacts.IRemoteContactsService");
      this.mRemote.transact(4, data, reply, 0);
      // Throws here if the service side wrote an exception, so the result below is only read after
      // a clean reply.
      reply.readException();
      int result = reply.readInt();
      // The stub sends the boolean as 1 or 0, and any nonzero value counts as true.
      if (result != 0) {
        cancelled = true;
      }
      return cancelled;
    }
    finally {
      reply.recycle();
      data.recycle();
    }
  }

  public String getContactsInfoByName(String name)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.tencent.qqpinyin.plugin.contacts.IRemoteContactsService");
      data.writeString(name);
      this.mRemote.transact(2, data, reply, 0);
      reply.readException();
      return  reply.readString();
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  public String getInterfaceDescriptor()
  {
    return "com.tencent.qqpinyin.plugin.contacts.IRemoteContactsService";
  }

  public List getContactsNameList()
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.tencent.qqpinyin.plugin.contacts.IRemoteContactsService");
      this.mRemote.transact(1, data, reply, 0);
      reply.readException();
      // Reads the list in the layout that the stub wrote with writeStringList.
      return reply.createStringArrayList();
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  public ContactsNamePhoneMap getContactsNamePhoneMap()
    throws RemoteException
  {
    ContactsNamePhoneMap namePhoneMap = null;
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.tencent.qqpinyin.plugin.contacts.IRemoteContactsService");
      this.mRemote.transact(3, data, reply, 0);
      reply.readException();
      int present = reply.readInt();
      // A leading 0 means the service returned null and no object follows; otherwise CREATOR
      // builds the map from the rest of the reply.
      if (present != 0) {
        namePhoneMap = (ContactsNamePhoneMap)ContactsNamePhoneMap.CREATOR.createFromParcel(reply);
      }
      else
      {
        namePhoneMap = null;
      }
      return namePhoneMap;
    }
    finally {
      reply.recycle();
      data.recycle();
    }
  }
}
