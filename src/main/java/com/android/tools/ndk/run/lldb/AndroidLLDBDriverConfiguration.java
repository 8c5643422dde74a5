/*
 * Carries the facet, the client's ABIs and the optimized-code warning flag for one session, and
 * makes each DebuggerDriver as an AndroidLLDBDriver so its start time is available. The attacher
 * passes true for the flag; OptimizedFileNotificationProvider reads it back from the configuration
 * stored on an editor. Each createDriver call gives a new driver with its own start time.
 */
package com.android.tools.ndk.run.lldb;

import com.android.sdklib.devices.Abi;
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriver;
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriverConfiguration;
import org.jetbrains.android.facet.AndroidFacet;

import java.util.List;

/**
 * Makes the LLDB driver of a session that debugs an app of the facet's module.
 */
public class AndroidLLDBDriverConfiguration extends DebuggerDriverConfiguration {
  private final AndroidFacet myFacet;
  private final List<Abi> myClientABIs;
  private final boolean myOptimizedWarningEnabled;

  public AndroidLLDBDriverConfiguration(AndroidFacet facet, List<Abi> clientABIs, boolean optimizedWarningEnabled) {
    myFacet = facet;
    myClientABIs = clientABIs;
    myOptimizedWarningEnabled = optimizedWarningEnabled;
  }

  public AndroidFacet getFacet() {
    return myFacet;
  }

  public List<Abi> getClientABIs() {
    return myClientABIs;
  }

  public boolean isOptimizedWarningEnabled() {
    return myOptimizedWarningEnabled;
  }

  @Override
  public DebuggerDriver createDriver(DebuggerDriver.Handler handler) {
    return new AndroidLLDBDriver(handler);
  }
}
