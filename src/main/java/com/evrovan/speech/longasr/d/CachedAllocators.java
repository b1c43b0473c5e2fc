/*
 * Provides allocators that keep one array and hand it back for every request it can satisfy. The
 * array is replaced only when a larger length is asked for.
 */
package com.evrovan.speech.longasr.d;

public final class CachedAllocators {
    public static abstract class CachedAllocator implements Allocator {
        private int capacity = 0;

        private Object buffer = null;

        /**
         * createBuffer runs from this constructor before any subclass fields are initialized, so
         * overrides must not depend on their own fields.
         */
        public CachedAllocator(int capacity) {
            this.capacity = capacity;
            buffer = createBuffer(this.capacity);
        }

        /**
         * Every caller gets the same array while it is long enough, so the result may be longer
         * than size and its contents are shared. For example, with capacity 320, allocate(160)
         * returns the 320-element array, and allocate(480) creates a 480-element array that later
         * calls receive.
         */
        @Override
        public final Object allocate(int size) {
            if (capacity >= size) {
                return buffer;
            }

            buffer = createBuffer(size);
            capacity = size;
            return buffer;
        }

        protected abstract Object createBuffer(int capacity);
    }

    public static final class CachedShortAllocator extends CachedAllocator {
        public CachedShortAllocator(int capacity) {
            super(capacity);
        }

        @Override
        protected final Object createBuffer(int capacity) {
            return new short[capacity];
        }
    }

    public static final class CachedByteAllocator extends CachedAllocator {
        public CachedByteAllocator(int capacity) {
            super(capacity);
        }

        @Override
        protected final Object createBuffer(int capacity) {
            return new byte[capacity];
        }
    }
}
