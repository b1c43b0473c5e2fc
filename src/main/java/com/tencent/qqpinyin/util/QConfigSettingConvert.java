/*
 * Converts settings between boolean flag arrays and packed integer bit masks, with one
 * encode/decode pair per settings group. Each pair shares a mask table: array index i maps to
 * table entry i. Encoding ORs together the entries of the true flags, and decoding sets flag i
 * when the value has any bit of entry i. The two tables of a pair must match for a round trip to
 * give back the same flags.
 */
package com.tencent.qqpinyin.util;

public class QConfigSettingConvert {
	/**
	 * Encoding reads btemp.length entries, so an array longer than the 14-entry table throws
	 * ArrayIndexOutOfBoundsException. A shorter array leaves the higher bits clear.
	 */
	static public int FuncMenuBooleanToInt(boolean[] btemp) {
		int[] itemp = { 1, 2, 4, 8, 16, 32, 64, 128, 256, 512, 1024, 2048,
				4096, 8192 };
		int ret = 0;
		for (int i = 0; i < btemp.length; i++) {
			if (btemp[i]) {
				ret = ret | itemp[i];
			}
		}
		return ret;
	}

	/**
	 * Always returns 14 flags, and bits above 8192 are ignored.
	 */
	static public boolean[] FuncMenuIntToBoolean(int itemp) {
		int[] iTemp = { 1, 2, 4, 8, 16, 32, 64, 128, 256, 512, 1024, 2048,
				4096, 8192 };
		boolean[] bTemp = new boolean[iTemp.length];
		for (int i = 0; i < bTemp.length; i++) {
			bTemp[i] = (iTemp[i] & itemp) != 0;
		}
		return bTemp;
	}

	/**
	 * The table is not in ascending order: index 0 maps to 8 and index 3 maps to 1. So
	 * {true,false,false,true} encodes to 8|1 = 9, and 9 decodes back to flags 0 and 3. Arrays
	 * longer than 11 throw.
	 */
	static public long FuzzyBooleanToLong(boolean[] btemp) {
		long[] lTemp = { 8, 16, 32, 1, 2, 4, 64, 128, 256, 512, 1024 };
		long ret = 0;
		for (int i = 0; i < btemp.length; i++) {
			if (btemp[i]) {
				ret = ret | lTemp[i];
			}
		}
		return ret;
	}

	static public boolean[] FuzzyLongToBoolean(long itemp) {
		long[] lTemp = { 8, 16, 32, 1, 2, 4, 64, 128, 256, 512, 1024 };
		// The fixed length 11 matches the 11 table entries.
		boolean[] bTemp = new boolean[11];
		for (int i = 0; i < bTemp.length; i++) {
			if ((lTemp[i] & itemp) != 0) {
				bTemp[i] = true;
			} else {
				bTemp[i] = false;
			}
		}
		return bTemp;
	}

	/**
	 * Several entries span more than one bit, such as 1536 (bits 9 and 10) and 120 (bits 3 to 6),
	 * so a true flag sets every bit of its mask at once.
	 */
	static public int HwRangeBooleanToInt(boolean[] btemp) {
		int[] iTemp = { 1536, 6144, 3, 4, 256, 120 };
		int ret = 0;
		for (int i = 0; i < btemp.length; i++) {
			if (btemp[i]) {
				ret = ret | iTemp[i];
			}
		}
		return ret;
	}

	/**
	 * A flag is set when any bit of its mask is present. A value of 512, one of the two bits of
	 * 1536, still decodes flag 0 as true, and encoding that result again gives 1536, not 512.
	 */
	static public boolean[] HwRangeIntToBoolean(int itemp) {
		int[] iTemp = { 1536, 6144, 3, 4, 256, 120 };
		boolean[] bTemp = new boolean[6];
		for (int i = 0; i < bTemp.length; i++) {
			if ((iTemp[i] & itemp) != 0) {
				bTemp[i] = true;
			} else {
				bTemp[i] = false;
			}
		}
		return bTemp;
	}

	/**
	 * Five-flag group using bits 0 to 4. Longer arrays throw.
	 */
	static public int SwitchHardKeyboardBooleanToint(boolean[] btemp) {
		int[] itemp = { 1, 2, 4, 8, 16 };
		int ret = 0;
		for (int i = 0; i < btemp.length; i++) {
			if (btemp[i]) {
				ret = ret | itemp[i];
			}
		}
		return ret;
	}

	static public boolean[] SwitchHardKeyboardIntToBoolean(int itemp) {
		int[] iTemp = { 1, 2, 4, 8, 16 };
		boolean[] bTemp = new boolean[iTemp.length];
		for (int i = 0; i < bTemp.length; i++) {
			if ((iTemp[i] & itemp) != 0) {
				bTemp[i] = true;
			} else {
				bTemp[i] = false;
			}
		}
		return bTemp;
	}

	static public int SwitchSoftKeyboardBooleanToint(boolean[] btemp) {
		int[] itemp = { 1, 2, 4, 8, 16, 32, 64, 128, 256 };
		int ret = 0;
		for (int i = 0; i < btemp.length; i++) {
			if (btemp[i]) {
				ret = ret | itemp[i];
			}
		}
		return ret;
	}

	static public boolean[] SwitchSoftKeyboardIntToBoolean(int itemp) {
		// Decoding yields 9 flags, with 256 as the last, and SwitchSoftKeyboardBooleanToint
		// accepts the same 9.
		int[] iTemp = { 1, 2, 4, 8, 16, 32, 64, 128, 256 };
		boolean[] bTemp = new boolean[iTemp.length];
		for (int i = 0; i < bTemp.length; i++) {
			if ((iTemp[i] & itemp) != 0) {
				bTemp[i] = true;
			} else {
				bTemp[i] = false;
			}
		}
		return bTemp;
	}

	/**
	 * Six-flag group using bits 0 to 5. Longer arrays throw.
	 */
	static public int SwitchToolBarBooleanToint(boolean[] btemp) {
		int[] itemp = { 1, 2, 4, 8, 16, 32 };
		int ret = 0;
		for (int i = 0; i < btemp.length; i++) {
			if (btemp[i]) {
				ret = ret | itemp[i];
			}
		}
		return ret;
	}

	static public boolean[] SwitchToolBarIntToBoolean(int itemp) {
		int[] iTemp = { 1, 2, 4, 8, 16, 32 };
		boolean[] bTemp = new boolean[iTemp.length];
		for (int i = 0; i < bTemp.length; i++) {
			if ((iTemp[i] & itemp) != 0) {
				bTemp[i] = true;
			} else {
				bTemp[i] = false;
			}
		}
		return bTemp;
	}
}
