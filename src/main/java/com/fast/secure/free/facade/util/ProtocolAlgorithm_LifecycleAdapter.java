/*
 * Forwards only ON_DESTROY to a ProtocolAlgorithm's onDestroy, passing the emitting owner; every
 * other event and any onAny call returns without action. When a MethodCallsLogger is given, it
 * must approve the call before it runs.
 */
package com.fast.secure.free.facade.util;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class ProtocolAlgorithm_LifecycleAdapter implements GeneratedAdapter {
  public final ProtocolAlgorithm mReceiver;

  public ProtocolAlgorithm_LifecycleAdapter(ProtocolAlgorithm receiver) {
    this.mReceiver = receiver;
  }

  @Override
  public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny,
      MethodCallsLogger logger) {
    boolean hasLogger = logger != null;
    if (onAny) {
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
