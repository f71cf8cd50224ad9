/*
 * Writes files into the app's private storage and turns string keys into file names under the
 * files directory. A name is the MD5 hex digest of the key plus the thread id taken when the
 * instance was built, so instances made on different threads give different names for the same
 * key. Both stream methods open the file with MODE_PRIVATE, replacing earlier content, and hand
 * the caller a buffered stream to close; both return null on failure. closeQuietly is the shared
 * helper that closes a stream and prints IO errors instead of throwing them.
 */
package com.dortara.storage;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;

public final class FileCache {
   public Context context;
   /**
    * Stays 0 until the constructor sets it to the calling thread's id. After that it is part of
    * every name hashKey builds.
    */
   public int threadId = 0;

   public FileCache(Context context) {
      this.context = context;
      this.threadId = android.os.Process.myTid();
   }

   /**
    * Ignores null. An IOException from close is printed and swallowed, so callers can use it in
    * cleanup paths.
    */
   public static void closeQuietly(Closeable closeable) {
      if(closeable != null) {
         try {
            closeable.close();
         } catch (IOException e) {
            e.printStackTrace();
         }

      }
   }

   /**
    * Private mode replaces any existing file of that name. Returns null if the file cannot be
    * opened.
    */
   public final BufferedOutputStream openOutputStream(String fileName) {
      FileOutputStream stream;
      try {
         stream = this.context.openFileOutput(fileName, Context.MODE_PRIVATE);
      } catch (FileNotFoundException e) {
         e.printStackTrace();
         return null;
      }

      return new BufferedOutputStream(stream);
   }

   /**
    * Copies only while available() reports bytes. Errors are printed, the file is closed and null is
    * returned, as openOutputStream does.
    */
   public final BufferedOutputStream copyToFile(String fileName, BufferedInputStream input) {
      BufferedOutputStream result = null;
      int size = 0;
      byte[] buffer = new byte[1024];
      FileOutputStream fileOutputStream = null;

      try {
         fileOutputStream = this.context.openFileOutput(fileName, Context.MODE_PRIVATE);
         for(int available = input.available(); available > 0; available = input.available()) {
            // read may return fewer than 1024 bytes, so the write uses the returned size rather
            // than the buffer length.
            size = input.read(buffer);
            fileOutputStream.write(buffer, 0, size);
         }

         // The input is closed only on this success path. The returned stream still wraps the open
         // file output, positioned after the copied bytes.
         input.close();
      } catch (Exception e) {
         e.printStackTrace();
         closeQuietly(fileOutputStream);
         return null;
      }

      if(fileOutputStream != null) {
         result = new BufferedOutputStream(fileOutputStream);
      }

      return result;
   }

   /**
    * Example: a hash of "<32 hex digits>_1234" gives the file "<32 hex digits>_1234dat.hapt" in
    * the app's files directory.
    */
   public final File fileFor(String key) {
      return new File(this.context.getFilesDir().getPath(), this.hashKey(key) + "dat.hapt");
   }

   public final String hashKey(String key) {
      String hash;
      try {
         MessageDigest digest = MessageDigest.getInstance("MD5");
         digest.reset();
         // getBytes uses the platform default charset. A null key throws here and the catch
         // returns null.
         byte[] bytes = key.getBytes();
         digest.update(bytes, 0, bytes.length);
         // BigInteger(1, …) treats the digest as positive, and %032x pads it with zeros to 32 hex
         // digits. The thread id follows an underscore.
         hash = String.format("%032x_%d", new Object[]{new BigInteger(1, digest.digest()), Integer.valueOf(this.threadId)});
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }

      return hash;
   }
}
