package standin;

import com.evrovan.encryptwall.CryptoUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.Inflater;

import javax.crypto.Cipher;

/**
 * The server's end of the app's encrypted channel (ENCRYPT_WALL), part of the stand-in for the
 * app's servers. A sealed request (ReportEncoder.buildQueryString) is the form text
 * u=path&g=query&p=body&k=key&v=iv: each of u, g, p raw-deflated, AES-256-CBC encrypted and
 * Base64-encoded; k and v the AES key and IV, RSA-encrypted with the project's public key. The
 * private half (data/sealkey.pem, from tools/standin-sealkey.sh) opens them. The answer is sealed
 * as ReportEncoder.decodeResponse reads it: Base64(AES(4-byte big-endian size + raw deflate)).
 */
class SealedChannel {

    /** One opened request: the endpoint's path, its q text and body, and the pair to seal with. */
    static class Sealed {
        String path;
        String query;
        byte[] body;
        byte[] key;
        byte[] iv;

        Call call(Call outer) {
            Call call = new Call(outer.method, outer.host, path, outer.headers, body == null ? new byte[0] : body);
            call.sealedQuery = query != null ? query : new String(call.body, StandardCharsets.UTF_8);
            return call;
        }
    }

    private final PrivateKey privateKey;

    SealedChannel(File pem) throws Exception {
        String text = new String(Files.readAllBytes(pem.toPath()), StandardCharsets.US_ASCII)
                .replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
        privateKey = KeyFactory.getInstance("RSA")
                .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(text)));
    }

    Sealed open(byte[] requestBody) throws Exception {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : new String(requestBody, StandardCharsets.US_ASCII).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        Sealed sealed = new Sealed();
        sealed.key = rsa(fields.get("k"));
        sealed.iv = rsa(fields.get("v"));
        sealed.path = new String(field(fields.get("u"), sealed), StandardCharsets.UTF_8);
        byte[] query = field(fields.get("g"), sealed);
        sealed.query = query == null ? null : new String(query, StandardCharsets.UTF_8);
        sealed.body = field(fields.get("p"), sealed);
        return sealed;
    }

    String seal(byte[] answer, Sealed sealed) {
        byte[] deflated = CryptoUtil.compress(answer);
        byte[] packed = new byte[4 + deflated.length];
        packed[0] = (byte) (answer.length >>> 24);
        packed[1] = (byte) (answer.length >>> 16);
        packed[2] = (byte) (answer.length >>> 8);
        packed[3] = (byte) answer.length;
        System.arraycopy(deflated, 0, packed, 4, deflated.length);
        return Base64.getEncoder().encodeToString(CryptoUtil.encrypt(packed, sealed.key, sealed.iv));
    }

    private byte[] rsa(String value) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, privateKey);
        return cipher.doFinal(Base64.getDecoder().decode(value));
    }

    private static byte[] field(String value, Sealed sealed) throws Exception {
        if (value == null) {
            return null;
        }
        byte[] deflated = CryptoUtil.decrypt(Base64.getDecoder().decode(value), sealed.key, sealed.iv);
        Inflater inflater = new Inflater(true);
        inflater.setInput(deflated);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        while (!inflater.finished()) {
            int n = inflater.inflate(buffer);
            if (n == 0 && inflater.needsInput()) {
                break;
            }
            out.write(buffer, 0, n);
        }
        inflater.end();
        return out.toByteArray();
    }
}
