package standin;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The machine translation server (part of the stand-in for the app's servers); the translator
 * itself is not rebuilt. The app seals each request as the encrypted channel does and posts it to
 * a gateway (https://get.evrovan.com/q for the keyboard's translation bar, gateway.example and
 * get.vendor.example for voice translation): the sealed URL is the translator's index.mt, the
 * body "content=" and the text. The answer, sealed the same way, is the text translated word by
 * word from the small word list data/translate/words.txt (English to Chinese and back; words not
 * in it stay as they are), or the text in brackets when no word of it is known. Other sealed
 * requests to these gateways are reports, only taken in.
 */
class Translation extends Area {

    private final SealedChannel channel;
    private final Map<String, String> words = new HashMap<>();
    private int longest;

    Translation(Store store) throws Exception {
        super(store);
        channel = new SealedChannel(store.file("sealkey.pem"));
        for (String line : Files.readAllLines(store.file("translate/words.txt").toPath(), StandardCharsets.UTF_8)) {
            String[] pair = line.split(" ");
            if (!line.startsWith("#") && pair.length == 2) {
                words.put(pair[0], pair[1]);
                words.put(pair[1], pair[0]);
                longest = Math.max(longest, pair[1].length());
            }
        }
        for (String gateway : new String[] {"get.evrovan.com/q", "gateway.example/q", "get.vendor.example/q"}) {
            on(gateway, this::gateway);
        }
    }

    private Answer gateway(Call call) throws Exception {
        SealedChannel.Sealed sealed = channel.open(call.body);
        if (!sealed.path.endsWith("/index.mt")) {
            store.take(sealed.path);
            return Answer.taken();
        }
        byte[] content = Call.fields(new String(sealed.body, StandardCharsets.UTF_8)).get("content");
        String text = content == null ? "" : new String(content, StandardCharsets.UTF_8);
        return Answer.text(channel.seal(translate(text).getBytes(StandardCharsets.UTF_8), sealed));
    }

    /** Word by word: runs of Latin letters as words, Chinese by the longest word of the list. */
    String translate(String text) {
        StringBuilder out = new StringBuilder();
        boolean known = false;
        int i = 0;
        while (i < text.length()) {
            int end = i + 1;
            String translated = null;
            if (Character.isLetter(text.charAt(i)) && text.charAt(i) < 0x80) {
                while (end < text.length() && Character.isLetter(text.charAt(end)) && text.charAt(end) < 0x80) {
                    end++;
                }
                translated = words.get(text.substring(i, end).toLowerCase(Locale.ROOT));
            } else {
                for (int n = Math.min(longest, text.length() - i); n > 0 && translated == null; n--) {
                    translated = words.get(text.substring(i, i + n));
                    end = translated == null ? i + 1 : i + n;
                }
            }
            if (translated != null) {
                known = true;
                // English words the Chinese was written without spaces between get one
                if (out.length() > 0 && Character.isLetter(out.charAt(out.length() - 1))
                        && out.charAt(out.length() - 1) < 0x80 && translated.charAt(0) < 0x80) {
                    out.append(' ');
                }
                out.append(translated);
            } else {
                out.append(text, i, end);
            }
            i = end;
        }
        return known ? out.toString() : "[" + text + "]";
    }
}
