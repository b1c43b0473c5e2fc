/*
 * Reads a whole audio file on the calling thread, converts its bytes to short samples with
 * PcmConverter, and dispatches them as one final chunk through feed. A 44-byte header that starts
 * with RIFF is skipped; otherwise those bytes are kept as sample data. It returns false when no
 * path is set or the file cannot be opened or read. After a success, running stays true until
 * finish is called.
 */
package com.evrovan.speech.butterfly;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

final class WavFileSource extends AudioDispatcher {
    private String wavPath;

    public WavFileSource() {
    }

    /**
     * Ignored while running, so the path cannot change during a feed or before finish.
     */
    public final void setWavPath(String wavPath) {
        if (running) {
            return;
        }
        this.wavPath = wavPath;
    }

    boolean startFeeding() {
        running = true;
        if (wavPath == null) {
            running = false;
            return false;
        }
        File file = new File(wavPath);
        FileInputStream inputStream;
        try {
            inputStream = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            StringBuilder msg = (new StringBuilder())
                    .append("Failed to open file[").append(wavPath).append("]");
            e.printStackTrace();
            running = false;
            return false;
        }
        // The buffer is sized to the whole file, so one read of the rest always fits.
        byte wavTemp[] = new byte[(int) file.length()];
        short shorts[];
        try {
            int readSize;
            if (inputStream.read(wavTemp, 0, 44) < 44) {
                running = false;
                inputStream.close();
                return false;
            }
            // a "RIFF" header is dropped, otherwise the first 44 bytes are kept as data
            if (wavTemp[0] == 82 && wavTemp[1] == 73 && wavTemp[2] == 70 && wavTemp[3] == 70) {
                // The data is read over the start of the buffer; for a 1044-byte file, readSize is
                // 1000 and only those bytes are converted.
                readSize = inputStream.read(wavTemp);
                shorts = PcmConverter.toShortArray(wavTemp, readSize);
            } else {
                readSize = inputStream.read(wavTemp, 44, wavTemp.length - 44);
                // The bytes are read after the 44 already present, so the 44 + readSize bytes are
                // converted, 1044 for a 1044-byte file.
                shorts = PcmConverter.toShortArray(wavTemp, 44 + readSize);
            }
            inputStream.close();
        } catch (Exception ex) {
            StringBuilder msg = (new StringBuilder())
                    .append("Failed to read file[").append(wavPath).append("]");
            ex.printStackTrace();
            running = false;
            return false;
        }
        System.err.print((new StringBuilder()).append(wavPath)
                .append(shorts.length).append("\n").toString());
        // The whole file goes out as a single buffer with line true, marking it as the last chunk.
        feed(shorts, shorts.length, true);
        return true;

    }

    final void finish() {
        running = false;
    }
}
