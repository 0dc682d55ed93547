/*
 * Declares members that set and read a boolean on/off flag, register an IDsClientEvents listener
 * and bind or unbind with a Context; every member, the constructor included, only throws
 * RuntimeException, so none of them returns.
 */
package android.dolby;

import android.content.Context;
import android.os.DeadObjectException;
import android.os.RemoteException;

public class DsClient {

  public DsClient() { throw new RuntimeException("Stub!"); }


  /**
   * Only RemoteException and its subclass DeadObjectException are checked here, so callers must
   * catch or declare them; the other listed types are unchecked.
   */
  public void setDsOn(boolean on)
      throws IllegalArgumentException, DeadObjectException, IllegalStateException,
      UnsupportedOperationException, RemoteException, NullPointerException, RuntimeException { throw new RuntimeException("Stub!"); }

  public boolean getDsOn()
      throws IllegalArgumentException, DeadObjectException, IllegalStateException,
      UnsupportedOperationException, RemoteException, NullPointerException, RuntimeException { throw new RuntimeException("Stub!"); }

  public void setEventListener(IDsClientEvents client) { throw new RuntimeException("Stub!"); }

  public boolean bindDsService(Context context) { throw new RuntimeException("Stub!"); }

  public void unBindDsService(Context context) { throw new RuntimeException("Stub!"); }

}
