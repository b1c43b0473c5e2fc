/*
 * Static helpers that compress, encrypt and encode byte payloads: raw deflate and inflate, gzip
 * with or without its header and trailer, AES in CBC mode with PKCS5 padding, RSA with PKCS1
 * padding, and Base64 without line breaks. One shared SecureRandom fills AES keys and IVs. Most
 * helpers catch their own exceptions, print them and return null, so callers test for null instead
 * of catching. gunzip differs and returns whatever it had decoded before a failure. A diagnostic
 * method lists every algorithm offered by each installed security provider.
 */
package com.tencent.qqpinyin.report.sogou;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.Inflater;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SogouEncryptTool {

    /**
     * 32 bytes makes generateAESKey produce a key sized for AES-256.
     */
    private static final int AES_KEY_LENGTH = 32;

    /**
     * One generator for the whole class, shared by generateAESKey and randomKey.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * 微软 PUBLICKEYBLOB 格式的 RSA 公钥
     */
    private static final byte[] SOGOU_RSA_PUBLIC_KEY = Base64.decode("BgIAAACkAABSU0ExAAgAAAEAAQB5n4x5+tsL3JTcz+4mGBR1QpJFk4aleP/0u+1o+5+8h1B2+oHh5nsJH5aNj6we+rVNa6G5lkerXaWAf9S+wzzVwuw1zYvM5KMeno39OoBYZbUP/RHMjrNaI6kmVt8Fo6u2VJ8X9GX81wnhVhLqbk542Avl3yCssNj70fc7v0elf/RJaoF8JnZrW9QhtnV1H/JPNKAit2YtMPKP7oyhbRjJdZBrZJbehP8DnwnzhpIcgYBw1E/GDeweXP+q8rgpZbj1H+UP4cprmdI+Zg6oiRULcvQjYnHp3rNwoxtX0HNbJLEhQZAk+oTFYSX6ussuvNaniboGuxyxilUw87V1cZjj", Base64.NO_WRAP);

    /**
     * 从src中拷贝字节，拷贝范围为[start, end)
     *
     * @param src   数据来源数组
     * @param start 起始位置
     * @param end   结束位置，不拷贝
     * @return 元素从start到end-1的数组，若end>=src.length，则拷贝到src.length-1处
     */
    public static byte[] copy(byte[] src, int start, int end) {
        byte[] result = null;
        if (end >= start && start >= 0 && src != null) {
            // Example: with a 5-byte src, start 2 and end 9, end is clamped to 5 and the result
            // holds the 3 bytes at indices 2 to 4.
            end = Math.min(end, src.length);
            result = new byte[end - start];
            for (int i = 0; i < result.length; i++) {
                result[i] = src[start + i];
            }
        }
        return result;
    }

    /**
     * Undoes encodeAES. The key must be 16, 24 or 32 bytes and the IV 16 bytes. A wrong key, IV or
     * padding throws inside the try, and the method returns null.
     */
    public static byte[] decodeAES(byte[] content, byte[] key, byte[] iv) {
        byte[] result = null;
        try {
            SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

            IvParameterSpec ivSpec = new IvParameterSpec(iv);
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivSpec);
            result = cipher.doFinal(content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 对输入做deflate压缩
     * <p/>
     * 若输入为null，则返回null
     *
     * @param data 要压缩的数据内容
     */
    public static byte[] deflate(byte[] data) {
        byte[] result1 = null;
        if (data == null) {
            return result1;
        }
        // A single deflate call fills this buffer. Inputs under 100 bytes get 1024 bytes; larger
        // ones get three times their size, so 200 input bytes give 600.
        byte[] outputBuffer = new byte[data.length < 100 ? 1024 : data.length * 3];
        // Level 8 with nowrap true writes raw deflate with no zlib header or checksum, which
        // matches the nowrap Inflater used in inflate.
        Deflater deflate = new Deflater(8, true);
        deflate.setInput(data);
        deflate.finish();
        int outLen = deflate.deflate(outputBuffer);
        // If no bytes were produced, the result stays null.
        if (outLen > 0) {
            result1 = copy(outputBuffer, 0, outLen);
        }
        return result1;
    }

    /**
     * The ciphertext length is the input length rounded up to the next multiple of 16. A full
     * extra block is added when the input is already aligned, so 20 bytes give 32 and 16 bytes
     * also give 32.
     */
    public static byte[] encodeAES(byte[] content, byte[] key, byte[] iv) {
        byte[] result = null;
        try {
            SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

            IvParameterSpec ivSpec = new IvParameterSpec(iv);
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivSpec);
            result = cipher.doFinal(content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 对输入应用base64编码，结果不含换行
     *
     * @param data 待编码的数据
     */
    public static String encodeBase64(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /**
     * 用搜狗公钥对输入进行非对称加密
     *
     * @param data 待加密的数据
     */
    public static byte[] encodeRSA(byte[] data) {
        // Passes the built-in key blob on. The blob is parsed again on every call.
        return encodeRSA(data, SOGOU_RSA_PUBLIC_KEY);
    }

    /**
     * 用指定公钥对输入进行非对称加密
     *
     * @param data      待加密的数据
     * @param publicKey 公钥
     */
    public static byte[] encodeRSA(byte[] data, byte[] publicKey) {
        byte[] result = null;
        try {
            PublicKey pub = getRSAKey(publicKey);
            // PKCS1 padding uses 11 bytes, so the input may be at most the modulus length in bytes
            // minus 11. Longer input fails in doFinal, is caught, and yields null.
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, pub);
            result = cipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static byte[] generateAESKey() {
        byte[] aesKey = new byte[AES_KEY_LENGTH];
        RANDOM.nextBytes(aesKey);

        return aesKey;
    }

    /**
     * Called only inside encodeRSA's try block, so anything the parser throws is caught there.
     */
    private static PublicKey getRSAKey(byte[] publicKey) {
        return RsaKeyParser.parsePublicKey(publicKey);
    }

    /**
     * Reads through a 32-byte buffer. Unlike the other helpers it never returns null. On corrupt
     * or null input the exception is caught and the bytes decoded so far are returned, which may
     * be an empty array.
     */
    public static byte[] gunzip(byte[] b) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            ByteArrayInputStream bis = new ByteArrayInputStream(b);
            GZIPInputStream zis = new GZIPInputStream(bis, 32);
            byte[] buffer = new byte[32];
            int length;
            while ((length = zis.read(buffer)) != -1) {
                bos.write(buffer, 0, length);
            }

            zis.close();
            bis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bos.toByteArray();
    }

    /**
     * 对输入做gzip压缩，需要gzip格式压缩（gzip压缩头部为10字节）
     *
     * @param b 要压缩的数据
     */
    public static byte[] gzip(byte[] b) {
        byte[] result = null;
        // b must not be null, because its length sizes the output buffer before the try block.
        ByteArrayOutputStream bos = new ByteArrayOutputStream(b.length);
        try {
            GZIPOutputStream gzip = new GZIPOutputStream(bos);
            gzip.write(b);
            // close() flushes the last compressed data and writes the gzip trailer, so toByteArray
            // must come after it.
            gzip.close();
            result = bos.toByteArray();
            bos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 对输入应用inflate解压
     *
     * @param data 压缩的数据内容
     */
    public static byte[] inflate(byte[] data) {
        byte[] result1 = null;
        try {
            // The chunk size comes from the input size and inflate is called until the stream
            // ends. Under 100 bytes the buffer is 1024; 200 input bytes give 3000.
            int outLen = data.length < 100 ? 1024 : data.length * 15;
            // nowrap true reads the raw deflate that deflate() and zipWithoutHeader produce.
            Inflater inflater = new Inflater(true);
            inflater.setInput(data);
            byte[] result = new byte[outLen];
            ByteArrayOutputStream bos = new ByteArrayOutputStream(outLen);
            while (!inflater.finished()) {
                int n = inflater.inflate(result);
                // The loop stops when nothing was produced and the inflater needs more input or a
                // preset dictionary. Truncated input therefore ends the loop instead of spinning,
                // and any partial output is kept.
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    break;
                }
                bos.write(result, 0, n);
            }
            outLen = bos.size();
            // Frees the inflater's native zlib memory.
            inflater.end();
            // Zero inflated bytes leave the result null.
            if (outLen > 0) {
                result1 = bos.toByteArray();
            }
        } catch (DataFormatException e) {
            e.printStackTrace();
        }

        return result1;
    }

    /**
     * For each provider, a first pass takes the first word of each property key, such as
     * "Cipher.AES" or "Alg.Alias.Cipher.X". It strips the alias prefix and keeps the text before
     * the first dot as a service type. A second pass gathers the algorithm names under each type.
     * TreeSets sort both levels, and each line reads like "[P#1:name][S#2:Cipher][A#3:AES]",
     * numbered from 1.
     */
    public static String listSupportedAlgorithms() {
        StringBuilder sb = new StringBuilder();
        final Provider[] providers = Security.getProviders();
        for (int p = 0; p < providers.length; p++) {
            // get all service types for this provider
            Set<Object> keys = providers[p].keySet();
            Set<String> servicetypes = new TreeSet<String>();
            for (Object o : keys) {
                String algo = o.toString().split(" ")[0];
                if (algo.startsWith("Alg.Alias.")) {
                    algo = algo.substring(10);
                }
                int i = algo.indexOf('.');
                servicetypes.add(algo.substring(0, i));
            }
            // get all algorithms for this service type
            int s = 1;
            for (String stype : servicetypes) {
                Set<String> algos = new TreeSet<String>();
                for (Object o : keys) {
                    String algo = o.toString().split(" ")[0];
                    if (algo.startsWith(stype + ".")) {
                        algos.add(algo.substring(stype.length() + 1));
                    } else if (algo.startsWith("Alg.Alias." + stype + ".")) {
                        // The offset stype.length() + 11 skips the 10 characters of "Alg.Alias."
                        // plus the dot after the service type.
                        algos.add(algo.substring(stype.length() + 11));
                    }
                }
                int a = 1;
                for (String atype : algos) {
                    sb.append("[P#" + (p + 1) + ":" + providers[p].getName() + "]" +
                            "[S#" + s + ":" + stype + "]" + "[A#" + a + ":" + atype + "]" + "\n");
                    ++a;
                }
                ++s;
            }
        }
        return sb.toString();
    }

    /**
     * Fills the whole array in place, so the caller picks the length. A null array is ignored.
     */
    public static void randomKey(byte[] key) {
        if (key != null) {
            RANDOM.nextBytes(key);
        }
    }

    /**
     * Each byte is printed in hex with a 0X prefix and a trailing space. Negative bytes show as
     * their unsigned value, so {0x1F, -1} gives "0X1F 0XFF ".
     */
    public static String toHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%#02X ", b));
        }
        return sb.toString();
    }

    /**
     * 对输入做gzip压缩，并去掉结果中的gzip头尾
     * <p/>
     * 删除前10个字节的头部，再删除最后8个字节的尾部
     *
     * @param b 要压缩的数据
     */
    public static byte[] zipWithoutHeader(byte[] b) {
        // After the standard 10-byte gzip header and 8-byte trailer (CRC32 and input size) are cut
        // off, what remains is the raw deflate stream, compressed at GZIPOutputStream's default
        // level.
        byte[] result = null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream(b.length);
        try {
            GZIPOutputStream zip = new GZIPOutputStream(bos);
            zip.write(b);
            // Closing first writes the trailer, so the 8 bytes stripped below are really the
            // trailer.
            zip.close();
            byte[] temp = bos.toByteArray();
            result = new byte[temp.length - 18];
            for (int i = 0; i < result.length; i++) {
                result[i] = temp[i + 10];
            }
            bos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}
