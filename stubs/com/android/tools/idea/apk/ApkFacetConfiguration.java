// Stand-in for the settings of an APK module, as the host filled them.
package com.android.tools.idea.apk;

import com.android.sdklib.devices.Abi;
import com.google.common.collect.Multimap;

import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public record ApkFacetConfiguration(Map<String, String> getSymbolFolderPathMappings,
                                    Multimap<Abi, String> debugSymbolFolderPaths,
                                    Map<Abi, Map<File, File>> explicitModuleSymbols) {
  public Collection<String> getDebugSymbolFolderPaths(List<Abi> abis) {
    return abis.stream().flatMap(abi -> debugSymbolFolderPaths.get(abi).stream()).collect(Collectors.toList());
  }

  public Map<File, File> getExplicitModuleSymbolMap(Abi abi) {
    return explicitModuleSymbols.getOrDefault(abi, Map.of());
  }
}
