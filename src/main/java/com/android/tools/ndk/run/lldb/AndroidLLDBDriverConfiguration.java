package com.android.tools.ndk.run.lldb;

import com.android.sdklib.devices.Abi;
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriver;
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriverConfiguration;
import org.jetbrains.android.facet.AndroidFacet;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Makes the LLDB driver of a session that debugs an app of the facet's module.
 */
public class AndroidLLDBDriverConfiguration extends DebuggerDriverConfiguration {
  @NotNull private final AndroidFacet myFacet;
  @NotNull private final List<Abi> myClientABIs;
  private final boolean myOptimizedWarningEnabled;

  public AndroidLLDBDriverConfiguration(@NotNull AndroidFacet facet, @NotNull List<Abi> clientABIs, boolean optimizedWarningEnabled) {
    myFacet = facet;
    myClientABIs = clientABIs;
    myOptimizedWarningEnabled = optimizedWarningEnabled;
  }

  @NotNull
  public AndroidFacet getFacet() {
    return myFacet;
  }

  @NotNull
  public List<Abi> getClientABIs() {
    return myClientABIs;
  }

  public boolean isOptimizedWarningEnabled() {
    return myOptimizedWarningEnabled;
  }

  @NotNull
  @Override
  public DebuggerDriver createDriver(@NotNull DebuggerDriver.Handler handler) {
    return new AndroidLLDBDriver(handler);
  }
}
