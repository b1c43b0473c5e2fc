/*
 * Declares the four contact binder calls: cancel, the name list, a lookup by name, and the whole
 * name-to-phone map. The Stub implements them on the service side and the Proxy on the client
 * side.
 */
package com.tencent.qqpinyin.plugin.contacts;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

public interface IRemoteContactsService
  extends IInterface
{
  public abstract boolean cancel()
    throws RemoteException;
  
  public abstract String getContactsInfoByName(String name)
    throws RemoteException;
  
  public abstract List getContactsNameList()
    throws RemoteException;
  
  public abstract ContactsNamePhoneMap getContactsNamePhoneMap()
    throws RemoteException;
}
