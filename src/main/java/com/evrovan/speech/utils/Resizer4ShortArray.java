package com.evrovan.speech.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Cuts a stream of sample chunks of any size into packages of a fixed size. Samples short of a
 * full package wait for the next chunk; getTailPackageELF hands out what is left at the end.
 */
public class Resizer4ShortArray {
    private final int mPackageSize;
    private final short[] mPending;
    private int mPendingCount;
    /** Id of the last package handed out, counting from 1. */
    public int packageId;

    public Resizer4ShortArray(int packageSize) {
        mPackageSize = packageSize;
        mPending = new short[packageSize];
    }

    public List<PackageELF> resize(short[] data) {
        List<PackageELF> packages = new ArrayList<PackageELF>();
        if (data == null) {
            return packages;
        }
        int offset = 0;
        while (offset < data.length) {
            int n = Math.min(mPackageSize - mPendingCount, data.length - offset);
            System.arraycopy(data, offset, mPending, mPendingCount, n);
            mPendingCount += n;
            offset += n;
            if (mPendingCount == mPackageSize) {
                short[] full = new short[mPackageSize];
                System.arraycopy(mPending, 0, full, 0, mPackageSize);
                packages.add(new PackageELF(++packageId, full));
                mPendingCount = 0;
            }
        }
        return packages;
    }

    /**
     * The samples still waiting, as a short package, or null when none are left.
     */
    public PackageELF getTailPackageELF() {
        if (mPendingCount == 0) {
            return null;
        }
        short[] tail = new short[mPendingCount];
        System.arraycopy(mPending, 0, tail, 0, mPendingCount);
        mPendingCount = 0;
        return new PackageELF(++packageId, tail);
    }

    public static class PackageELF {
        public final int packageId;
        public final short[] packageData;

        public PackageELF(int packageId, short[] packageData) {
            this.packageId = packageId;
            this.packageData = packageData;
        }
    }
}
