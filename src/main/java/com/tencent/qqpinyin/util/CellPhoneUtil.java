/*
 * Reads CPU frequency limits and total RAM from Linux system files and uses them to decide whether
 * voice is switched on. getOpenVoice calls getTotalMemory and getMaxCpuFreq on first use and then
 * returns the value cached in openVoice. The frequency readers return 0 on an I/O error or
 * non-numeric output.
 */
package com.tencent.qqpinyin.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;

public class CellPhoneUtil {
    
    public static int getMaxCpuFreq() {
        String result = "";
        InputStream is = null;
        try {
            java.lang.Process process = new ProcessBuilder(new String[] {
                    "/system/bin/cat",
                    "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"
            }).start();
            is = process.getInputStream();
            byte[] b = new byte[24];
            // Reads in 24-byte chunks; the trim below strips the newline and the zero bytes left
            // in the unused end of the buffer.
            while (is.read(b) != -1) {
                result = result + new String(b);
            }
            is.close();
        } catch (IOException ex) {
            result = "0";
            ex.printStackTrace();
        }
        result = result.trim();
        // The sysfs value is in kHz; text that strIsDigit rejects yields 0.
        return TextCorrectUtil.strIsDigit(result) ? Integer.valueOf(result).intValue()
                : 0;
    }
    
    public static int getMinCpuFreq() {
        String result = "";
        InputStream is = null;
        try {
            java.lang.Process process = new ProcessBuilder(new String[] {
                    "/system/bin/cat",
                    "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq"
            }).start();
            is = process.getInputStream();
            byte[] b = new byte[24];
            while (is.read(b) != -1) {
                result = result + new String(b);
            }
            is.close();
        } catch (IOException ex) {
            result = "0";
            ex.printStackTrace();
        }
        result = result.trim();
        return TextCorrectUtil.strIsDigit(result) ? Integer.valueOf(result).intValue()
                : 0;
    }
    
    public static long getTotalMemory() {
        long initial_memory = 0;

        try {
            FileReader fr = new FileReader("/proc/meminfo");
            BufferedReader br = new BufferedReader(fr, 8192);
            // Only the first line is read, expected as "MemTotal:  2048000 kB", which splits into
            // three tokens with the count at index 1.
            String[] arrayOfString = br.readLine().split("\\s+");
            // The 1024L factor makes the product a long, so 2048000 kB gives 2097152000 bytes
            // without int overflow; an IOException or any other format leaves 0.
            if (arrayOfString != null && arrayOfString.length > 2 && TextCorrectUtil.strIsDigit(arrayOfString[1])) {
                // MemTotal is given in kB
                initial_memory = Integer.valueOf(arrayOfString[1]) * 1024L;
            }
            br.close();
        } catch (IOException e) {
        }
        return initial_memory;
    }
    
    /**
     * 512 MiB (2^29 bytes), compared with getTotalMemory.
     */
    private static final long MEMORY = 536870912;
    
    /**
     * Compared with the kHz value from getMaxCpuFreq.
     */
    private static final int FREQ = 1024000;

    /**
     * -1 means not yet computed; otherwise the field holds 5 or 0.
     */
    private static int openVoice = -1;
    
    public static int getOpenVoice() {
        if (openVoice != -1)
            return openVoice;

        // getTotalMemory() returns the total size of the physical memory available to the kernel.
        if (getTotalMemory() > MEMORY && getMaxCpuFreq() > FREQ)
            openVoice = 5;
        else
            openVoice = 0;

        return openVoice;
    }

}
