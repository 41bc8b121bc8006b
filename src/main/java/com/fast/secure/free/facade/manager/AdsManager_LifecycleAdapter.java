/*
 * Routes lifecycle events to an AdsManager: ON_STOP calls onAppBackground and ON_START calls
 * onAppForeground. Calls flagged onAny and all other events return without action, and when a
 * MethodCallsLogger is passed, each call runs only if the logger approves it.
 */
package com.fast.secure.free.facade.manager;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class AdsManager_LifecycleAdapter implements GeneratedAdapter {
  public final AdsManager mReceiver;

  public AdsManager_LifecycleAdapter(AdsManager receiver) {
    this.mReceiver = receiver;
  }

  @Override
  public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny,
      MethodCallsLogger logger) {
    boolean hasLogger = logger != null;
    if (onAny) {
      return;
    }
    if (event == Lifecycle.Event.ON_STOP) {
      if (!hasLogger || logger.approveCall("onAppBackground", 1)) {
        mReceiver.onAppBackground();
      }
      return;
    }
    if (event == Lifecycle.Event.ON_START) {
      if (!hasLogger || logger.approveCall("onAppForeground", 1)) {
        mReceiver.onAppForeground();
      }
      return;
    }
  }
}
