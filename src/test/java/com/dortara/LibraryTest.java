/*
 * Runs under Robolectric and checks two library pieces: a Parcel round trip of EffectParams, and
 * FileCache's writing, copying, naming and quiet closing of files in the app's files directory.
 */
package com.dortara;

import static org.junit.Assert.*;

import android.os.Parcel;
import org.robolectric.RuntimeEnvironment;
import com.dortara.effect.params.EffectParams;
import com.dortara.storage.FileCache;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    /**
     * JUnit builds a new instance per test, so each test gets its own FileCache on the application
     * context.
     */
    private final FileCache cache = new FileCache(RuntimeEnvironment.getApplication());

    @Test
    public void effectParamsSurviveAParcel() {
        EffectParams.Builder builder = new EffectParams.Builder();
        builder.name = "buzz";
        builder.strength = 5;
        builder.interval = 6;
        builder.valueCount = 3;
        builder.values = new int[] {7, 8, 9};
        builder.offset = 11;
        builder.delay = 12;
        EffectParams original = new EffectParams(builder, (byte) 0);
        Parcel parcel = Parcel.obtain();
        original.writeToParcel(parcel, 0);
        // The read position is rewound to the start; without it createFromParcel would read from
        // the end of the written data.
        parcel.setDataPosition(0);
        EffectParams copy = (EffectParams) EffectParams.CREATOR.createFromParcel(parcel);
        assertEquals(5, copy.strength);
        assertEquals(6, copy.interval);
        assertEquals(3, copy.valueCount);
        assertEquals(11, copy.offset);
        assertEquals(12, copy.delay);
        // The private fields and the values come back too: a second write gives the same bytes.
        Parcel again = Parcel.obtain();
        copy.writeToParcel(again, 0);
        // Equal marshalled bytes cover the fields the asserts above cannot read.
        assertArrayEquals(parcel.marshall(), again.marshall());
    }

    @Test
    public void writesAndCopiesPrivateFiles() throws IOException {
        BufferedOutputStream out = cache.openOutputStream("plain.txt");
        out.write("one".getBytes());
        out.close();
        BufferedOutputStream copied = cache.copyToFile("copy.txt",
                new BufferedInputStream(new ByteArrayInputStream("hello".getBytes())));
        // Closing flushes the buffered copy, so the file holds "hello" before it is read back.
        FileCache.closeQuietly(copied);
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        assertEquals("one", new String(Files.readAllBytes(new File(dir, "plain.txt").toPath())));
        assertEquals("hello", new String(Files.readAllBytes(new File(dir, "copy.txt").toPath())));
    }

    @Test
    public void namesFilesFromTheKeyHash() {
        String name = cache.fileFor("abc").getName();
        // The expected name is a fixed digest of the key, then "_", the cache's threadId and
        // "dat.hapt"; the dot is escaped for the regex.
        assertTrue(name, name.matches("900150983cd24fb0d6963f7d28e17f72_" + cache.threadId + "dat\\.hapt"));
        assertEquals(RuntimeEnvironment.getApplication().getFilesDir().getPath(), cache.fileFor("abc").getParent());
        // Keys that differ only after a non-ASCII character must still hash apart.
        assertNotEquals(cache.hashKey("\u00e91"), cache.hashKey("\u00e92"));
    }

    @Test
    public void closeQuietlyClosesAndKeepsAFailureInside() {
        // A null argument must return without throwing.
        FileCache.closeQuietly(null);
        final boolean[] closed = {false};
        FileCache.closeQuietly(new Closeable() {
            public void close() throws IOException {
                closed[0] = true;
                // The test passes only if close ran and its IOException did not escape
                // closeQuietly.
                throw new IOException("broken");
            }
        });
        assertTrue(closed[0]);
    }
}
