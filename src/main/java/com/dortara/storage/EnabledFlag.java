/*
 * Holds a synchronized boolean flag that starts out true.
 */
package com.dortara.storage;

public final class EnabledFlag {
   private boolean enabled = true;

   public final synchronized boolean isEnabled() {
      return this.enabled;
   }

}
