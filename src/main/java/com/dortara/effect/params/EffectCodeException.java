/*
 * Checked exception whose public int field carries an error code.
 */
package com.dortara.effect.params;

public final class EffectCodeException extends Exception {
   public int code;
}
