/*
 * Holds the settings of one effect (timing, strength, repeat and a list of int values) and moves
 * them across process boundaries through Android's Parcel. An instance is filled from a Builder or
 * read back from a Parcel. writeToParcel and the Parcel constructor handle the fields in the same
 * order, with valueCount deciding how many ints of values follow. CREATOR is the entry point
 * Android uses to rebuild instances and arrays.
 */
package com.dortara.effect.params;

import android.os.Parcel;
import android.os.Parcelable;

public final class EffectParams implements Parcelable {
   public int strength;
   public int interval;
   public int valueCount;
   /**
    * Only the first valueCount entries are ever written; the array length itself is not stored.
    */
   private int[] values;
   private int repeatCount;
   public int offset;
   public int delay;
   private String name;
   private int type;
   private int priority;
   /**
    * Android's Parcelable machinery looks up this static field to recreate objects written by
    * writeToParcel.
    */
   public static final Creator CREATOR = new EffectParams.ParamsCreator();
   private int duration;
   private int flags;

   public EffectParams() {
   }

   /**
    * Copies every Builder field; values is the builder's own array reference, so later changes to
    * that array show up here too.
    */
   private EffectParams(EffectParams.Builder builder) {
      this.name = builder.name;
      this.type = builder.type;
      this.priority = builder.priority;
      this.duration = builder.duration;
      this.flags = builder.flags;
      this.strength = builder.strength;
      this.interval = builder.interval;
      this.valueCount = builder.valueCount;
      this.values = builder.values;
      this.repeatCount = builder.repeatCount;
      this.offset = builder.offset;
      this.delay = builder.delay;
   }

   /**
    * Must read in exactly the order writeToParcel writes: name, six ints, valueCount, that many
    * values, then repeatCount, offset, delay. A negative valueCount makes the array allocation
    * throw NegativeArraySizeException.
    */
   public EffectParams(Parcel parcel) {
      this.name = parcel.readString();
      this.type = parcel.readInt();
      this.priority = parcel.readInt();
      this.duration = parcel.readInt();
      this.flags = parcel.readInt();
      this.strength = parcel.readInt();
      this.interval = parcel.readInt();
      this.valueCount = parcel.readInt();
      this.values = new int[this.valueCount];

      for(int index = 0; index < this.valueCount; ++index) {
         this.values[index] = parcel.readInt();
      }

      this.repeatCount = parcel.readInt();
      this.offset = parcel.readInt();
      this.delay = parcel.readInt();
   }

   // The byte argument is unused; it only makes this constructor reachable from outside.
   public EffectParams(Builder builder, byte unused) {
      this(builder);
   }

   /**
    * Zero means the parcel holds no file descriptors.
    */
   public final int describeContents() {
      return 0;
   }

   /**
    * Requires values to hold at least valueCount ints. For example, valueCount 3 writes
    * values[0..2] between valueCount and repeatCount.
    */
   public final void writeToParcel(Parcel parcel, int parcelFlags) {
      parcel.writeString(this.name);
      parcel.writeInt(this.type);
      parcel.writeInt(this.priority);
      parcel.writeInt(this.duration);
      parcel.writeInt(this.flags);
      parcel.writeInt(this.strength);
      parcel.writeInt(this.interval);
      parcel.writeInt(this.valueCount);

      for(int index = 0; index < this.valueCount; ++index) {
         parcel.writeInt(this.values[index]);
      }

      parcel.writeInt(this.repeatCount);
      parcel.writeInt(this.offset);
      parcel.writeInt(this.delay);
   }

   /**
    * The private constructor reads these public fields as they stand; any field left unset stays 0
    * or null.
    */
   public static final class Builder {
      public int type;
      public int priority;
      public int duration;
      public int flags;
      public int repeatCount;
      public int offset;
      public int delay;
      public int strength;
      public int interval;
      public int valueCount;
      public int[] values;
      public String name;

   }

   /**
    * Uses the raw Creator type, so both methods return plain Object types that hold EffectParams
    * instances.
    */
   public static final class ParamsCreator implements Creator {
      public final Object createFromParcel(Parcel parcel) {
         return new EffectParams(parcel);
      }

      public final Object[] newArray(int size) {
         return new EffectParams[size];
      }
   }
}
