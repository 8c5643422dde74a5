// Stand-in for the Android ABIs.
package com.android.sdklib.devices;

public enum Abi {
  ARMEABI("armeabi"), ARMEABI_V7A("armeabi-v7a"), ARM64_V8A("arm64-v8a"), X86("x86"), X86_64("x86_64"), MIPS("mips"), MIPS64("mips64");
  private final String myName;

  Abi(String name) {
    myName = name;
  }

  public static Abi getEnum(String name) {
    for (Abi abi : values()) {
      if (abi.myName.equals(name)) {
        return abi;
      }
    }
    return null;
  }

  @Override
  public String toString() {
    return myName;
  }
}
