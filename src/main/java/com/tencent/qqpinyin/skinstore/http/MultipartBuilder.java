/*
 * Serialises one JSON text part followed by one part per file into multipart/form-data, separated
 * by a fixed boundary. One method streams into a caller's OutputStream and then closes it; the
 * other builds the same layout in memory and returns the bytes. Both first sum file sizes when a
 * progress listener is given, then copy each file in 1 KB chunks and notify the listener as the
 * integer percentage of bytes sent rises. The caller's request must declare the same boundary
 * string in its Content-Type header for the server to split the parts.
 */
package com.tencent.qqpinyin.skinstore.http;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class MultipartBuilder {

    /**
     * Writes the JSON part, then each file part in list order, then the closing boundary, and
     * finally flushes and closes the passed stream, so the caller must not write to it afterwards.
     */
    public static void writeMultipart(OutputStream outputStream, String jsonData, ArrayList<FileEntity> files,
            ProgressListener callback) throws Exception {
        DataOutputStream dos = new DataOutputStream(outputStream);
        // Parts are delimited by "--" plus this value; the same literal is repeated in
        // buildMultipartBytes and must match the request header.
        String BOUNDARY = "---------------------------974767299852498929531610575";
        String JSONCHARSET = "UTF-8";
        String MPF = "--" + BOUNDARY + "\r\n";
        String disposition = "Content-Disposition: form-data; name=\"data\"" + "\r\n";
        String contentType1 = "Content-type:text/plain; charset=" + JSONCHARSET + "\r\n";
        String transferEncoding = "Content-Transfer-Encoding: 8bit" + "\r\n";
        // A null or empty jsonData still produces the "data" part, with an empty body between the
        // two CRLFs.
        String jsonStr = "\r\n" + (!TextUtils.isEmpty(jsonData) ? jsonData : "") + "\r\n";

        byte[] data = (MPF + disposition + contentType1 + transferEncoding + jsonStr).getBytes();

        dos.write(data);
        // The total is only computed when a listener exists, because it is used solely for
        // progress; files that are missing or empty report length 0 and add nothing.
        int totalBytes = 0;
        if (callback != null) {
            for (FileEntity img : files) {
                File file = new File(img.filePath);
                if (file.length() > 0) {
                    totalBytes = (int) (totalBytes + file.length());
                }
            }
        }
        // Numbers the default part names: only entries without a name consume an index, so unnamed
        // files become "file0", "file1" and so on, skipping named ones.
        int imgIdx = 0;
        int progressPercentageSent = 0;
        // progress counts the bytes of all files so far against the total of all files
        int bytesSent = 0;
        for (FileEntity img : files) {
            String file_content = "--" + BOUNDARY + "\r\n";
            if (!TextUtils.isEmpty(img.name)) {
                file_content += "Content-Disposition: form-data; name=\"" + img.name + "\"; filename=\"" + img.fileName + "\"\r\n";
            } else {
                file_content += "Content-Disposition: form-data; name=\"file" + imgIdx + "\"; filename=\"" + img.fileName + "\"\r\n";
                imgIdx++;
            }
            file_content += "Content-type: " + img.mimeType + "\r\n";
            file_content += new StringBuilder("Content-Transfer-Encoding: binary").append("\r\n")
                    .append("\r\n").toString();
            dos.write(file_content.getBytes());
            FileInputStream inputFileStream = new FileInputStream(img.filePath);
            int bytesRead = 0;
            byte buffer[] = new byte[1024];
            // Chunks of up to 1024 bytes are copied until read returns -1 at end of file.
            while ((bytesRead = inputFileStream.read(buffer)) != -1) {
                dos.write(buffer, 0, bytesRead);

                if (callback != null) {
                    bytesSent += bytesRead;
                    // With a total of 2048 bytes, the first 1024-byte chunk gives 50, which
                    // exceeds the last reported 0, so the listener is called and 50 is stored; a
                    // chunk that does not raise the whole percentage reports nothing.
                    long currentPercentage = bytesSent * 100L / totalBytes;
                    if (currentPercentage > progressPercentageSent) {
                        callback.onProgressUpdate(bytesSent, totalBytes);
                        progressPercentageSent = (int) currentPercentage;
                    }
                }
            }
            inputFileStream.close();
            // The CRLF closes the file body so the next boundary starts on its own line.
            dos.write("\r\n".getBytes());
        }

        // The final boundary carries a trailing "--" to mark the end of the multipart body.
        String tail = "--" + BOUNDARY + "--" + "\r\n";
        dos.write(tail.getBytes());
        dos.flush();
        dos.close();
    }

    /**
     * Produces the same part layout as writeMultipart but into a byte array; here a null jsonData
     * is concatenated as the text "null" since there is no empty check.
     */
    public static byte[] buildMultipartBytes(String jsonData, ArrayList<FileEntity> files,
            ProgressListener callback) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        String BOUNDARY = "---------------------------974767299852498929531610575";
        String JSONCHARSET = "UTF-8";
        String MPF = "--" + BOUNDARY + "\r\n";
        String disposition = "Content-Disposition: form-data; name=\"data\"" + "\r\n";
        String contentType1 = "Content-type:text/plain; charset=" + JSONCHARSET + "\r\n";
        String transferEncoding = "Content-Transfer-Encoding: 8bit" + "\r\n";
        String jsonStr = "\r\n" + jsonData + "\r\n";

        byte[] data = (MPF + disposition + contentType1 + transferEncoding + jsonStr).getBytes();
        bos.write(data);
        int totalBytes = 0;
        if (callback != null) {
            for (FileEntity img : files) {
                File file = new File(img.filePath);
                if (file.length() > 0) {
                    totalBytes = (int) (totalBytes + file.length());
                }
            }
        }
        int imgIdx = 0;
        int progressPercentageSent = 0;
        int bytesSent = 0;
        for (FileEntity img : files) {
            String file_content = "--" + BOUNDARY + "\r\n";
            if (!TextUtils.isEmpty(img.name)) {
                file_content +=
                        "Content-Disposition: form-data; name=\"" + img.name + "\"; filename=\"" + img.fileName +
                                "\"\r\n";
            } else {
                file_content += "Content-Disposition: form-data; name=\"file" + imgIdx +
                        "\"; filename=\"" + img.fileName + "\"\r\n";
                imgIdx++;
            }
            file_content += "Content-type: " + img.mimeType + "\r\n";
            file_content += new StringBuilder("Content-Transfer-Encoding: binary").append("\r\n")
                    .append("\r\n").toString();
            bos.write(file_content.getBytes());
            FileInputStream inputFileStream = new FileInputStream(img.filePath);
            int bytesRead = 0;
            byte buffer[] = new byte[1024];
            while ((bytesRead = inputFileStream.read(buffer)) != -1) {
                bos.write(buffer, 0, bytesRead);
                if (callback != null) {
                    bytesSent += bytesRead;
                    long currentPercentage = bytesSent * 100L / totalBytes;
                    if (currentPercentage > progressPercentageSent) {
                        callback.onProgressUpdate(bytesSent, totalBytes);
                        progressPercentageSent = (int) currentPercentage;
                    }
                }
            }
            inputFileStream.close();
            bos.write("\r\n".getBytes());
        }

        String tail = "--" + BOUNDARY + "--" + "\r\n";
        bos.write(tail.getBytes());
        // The returned array holds the whole body, including every file's contents, in memory at
        // once.
        return bos.toByteArray();
    }
}
