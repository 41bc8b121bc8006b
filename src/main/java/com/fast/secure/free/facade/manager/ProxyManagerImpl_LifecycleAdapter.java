/*
 * Routes lifecycle events to a ProxyManagerImpl: ON_RESUME calls its no-argument onResume, and
 * ON_DESTROY calls onDestroy with the owner that emitted the event. Other events and onAny calls
 * are ignored, and when a MethodCallsLogger is present, each call runs only after the logger
 * approves it.
 */
package com.fast.secure.free.facade.manager;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class ProxyManagerImpl_LifecycleAdapter implements GeneratedAdapter {
  public final ProxyManagerImpl mReceiver;

  public ProxyManagerImpl_LifecycleAdapter(ProxyManagerImpl receiver) {
    this.mReceiver = receiver;
  }

  @Override
  public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny,
      MethodCallsLogger logger) {
    boolean hasLogger = logger != null;
    if (onAny) {
      return;
    }
    if (event == Lifecycle.Event.ON_RESUME) {
      if (!hasLogger || logger.approveCall("onResume", 1)) {
        mReceiver.onResume();
      }
      return;
    }
    if (event == Lifecycle.Event.ON_DESTROY) {
      if (!hasLogger || logger.approveCall("onDestroy", 2)) {
        mReceiver.onDestroy(owner);
      }
      return;
    }
  }
}
