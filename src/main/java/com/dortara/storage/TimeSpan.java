/*
 * Holds a start and end pair of longs, with no checks.
 */
package com.dortara.storage;

public final class TimeSpan {
   public long start;
   public long end;
}
