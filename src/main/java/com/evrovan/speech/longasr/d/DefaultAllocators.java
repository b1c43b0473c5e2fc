/*
 * Allocators that create a new zero-filled array of exactly the requested length on each call, so
 * results are never shared; a negative length throws NegativeArraySizeException.
 */
package com.evrovan.speech.longasr.d;

public final class DefaultAllocators {
    public static final class ShortAllocator implements Allocator {
        @Override
        public final Object allocate(int size) {
            return new short[size];
        }
    }

    public static final class ByteAllocator implements Allocator {
        @Override
        public final Object allocate(int size) {
            return new byte[size];
        }
    }
}
