package com.dalvinix.pair;

import com.facebook.imagepipeline.memory.NativeMemoryChunk;
import java.util.Arrays;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Test support: Fresco 0.9 keeps decoded bytes in native memory (libmemchunk.so, Android only); this shadow keeps them in plain Java memory for Fresco's native chunk: an address is an index into one growing byte store. */
@Implements(NativeMemoryChunk.class)
public class ShadowNativeMemoryChunk {
    private static byte[] heap = new byte[1 << 20];
    private static long next = 16;

    @Implementation protected static void __staticInitializer__() {}

    @Implementation protected static synchronized long nativeAllocate(int size) {
        long a = next; next += size + 16;
        if (next > heap.length) heap = Arrays.copyOf(heap, (int) Math.max(next, heap.length * 2L));
        return a;
    }
    @Implementation protected static void nativeFree(long address) {}
    @Implementation protected static synchronized void nativeCopyToByteArray(long address, byte[] array, int offset, int count) {
        System.arraycopy(heap, (int) address, array, offset, count);
    }
    @Implementation protected static synchronized void nativeCopyFromByteArray(long address, byte[] array, int offset, int count) {
        System.arraycopy(array, offset, heap, (int) address, count);
    }
    @Implementation protected static synchronized void nativeMemcpy(long dst, long src, int count) {
        System.arraycopy(heap, (int) src, heap, (int) dst, count);
    }
    @Implementation protected static synchronized byte nativeReadByte(long address) { return heap[(int) address]; }
}
