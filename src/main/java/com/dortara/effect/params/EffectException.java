/*
 * Checked exception that carries only the message given to its constructor.
 */
package com.dortara.effect.params;

public final class EffectException extends Exception {
   public EffectException(String message) {
      super(message);
   }
}
