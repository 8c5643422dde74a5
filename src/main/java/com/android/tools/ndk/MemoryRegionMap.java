/*
 * Keeps the address ranges of /proc maps lines whose mapped path fully matches one of the given
 * regular expressions, and answers which kept range holds an address. addMapEntries parses and
 * filters the lines into a TreeMap keyed by start address under unsigned order, so an address
 * above Long.MAX_VALUE sorts after smaller ones rather than before them. getRegionByAddress takes
 * the nearest start at or below the address and checks it against that range's exclusive end.
 * clear empties the ranges between uses while the patterns stay.
 */
package com.android.tools.ndk;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * The regions of a process's /proc/<pid>/maps that map a file whose path matches one of the patterns.
 */
public class MemoryRegionMap {
  private final List<Pattern> myFileNamePatterns;
  // Keyed by start address, compared as unsigned values.
  private final TreeMap<Long, Region> myRegions = new TreeMap<>(Long::compareUnsigned);

  public MemoryRegionMap(List<String> fileNamePatterns) {
    myFileNamePatterns = fileNamePatterns.stream().map(Pattern::compile).collect(Collectors.toList());
  }

  /** Adds the regions of lines such as "7f3a2000-7f3a5000 r-xp 0 fd:01 12 /system/boot.oat"; passes over others. */
  public void addMapEntries(String[] lines) {
    for (String line : lines) {
      // Splitting into at most six fields keeps a path that contains spaces whole in fields[5];
      // lines without a path have fewer fields and are passed over.
      String[] fields = line.trim().split("\\s+", 6);
      // The permission field must reach its third character, the x flag read below: "r-xp" gives
      // an executable region, "r--p" does not.
      if (fields.length < 6 || fields[1].length() < 3) {
        continue;
      }
      String fileName = fields[5];
      // matches() needs the whole path to match, so ".*\\.oat" keeps "/app/base.oat" and drops
      // "/lib/libc.so".
      if (myFileNamePatterns.stream().noneMatch(pattern -> pattern.matcher(fileName).matches())) {
        continue;
      }
      String[] range = fields[0].split("-");
      // A range with no dash fails on range[1], and a bound such as "zz" fails to parse; both
      // lines are passed over like other malformed ones.
      try {
        long start = Long.parseUnsignedLong(range[0], 16);
        long end = Long.parseUnsignedLong(range[1], 16);
        // A later line with the same start replaces the earlier region; "1000-2000" gives start
        // 0x1000 and exclusive end 0x2000.
        myRegions.put(start, new Region(end, fields[1].charAt(2) == 'x', fileName));
      }
      catch (NumberFormatException | ArrayIndexOutOfBoundsException ignored) {
      }
    }
  }

  public void clear() {
    myRegions.clear();
  }

  public Region getRegionByAddress(long address) {
    Map.Entry<Long, Region> entry = myRegions.floorEntry(address);
    // With 1000-2000 kept, 0x1fff finds it, but 0x2000 finds only a region starting there, or null
    // if the floor region has ended; an address below every start, such as 0xfff, gives null.
    return entry != null && Long.compareUnsigned(address, entry.getValue().myEnd) < 0 ? entry.getValue() : null;
  }

  public static class Region {
    /**
     * Exclusive end, compared as unsigned.
     */
    private final long myEnd;
    private final boolean myExecutable;
    private final String myFileName;

    private Region(long end, boolean executable, String fileName) {
      myEnd = end;
      myExecutable = executable;
      myFileName = fileName;
    }

    public boolean isExecutable() {
      return myExecutable;
    }

    public String getFileName() {
      return myFileName;
    }
  }
}
