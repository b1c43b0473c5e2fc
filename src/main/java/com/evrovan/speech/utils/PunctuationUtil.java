package com.evrovan.speech.utils;

/**
 * Chooses what part of a growing recognition result goes to simultaneous translation. A partial
 * result is only translated up to its last sentence punctuation, and only when that prefix has
 * grown since the last one sent, so the translation does not flicker on every partial. A final
 * result is always translated whole. initJiangLiyangStrategy starts a new sentence.
 */
public final class PunctuationUtil {
    private static final String PUNCTUATION = "，。？！；、,.?!;";

    private static String sLastSentPrefix = "";

    private PunctuationUtil() {
    }

    public static synchronized void initJiangLiyangStrategy() {
        sLastSentPrefix = "";
    }

    /**
     * Returns the text to translate, or "" when nothing new is ready.
     */
    public static synchronized String getTransTextFromAsrResult(String asrText, boolean isFinal) {
        if (asrText == null || asrText.length() == 0) {
            return "";
        }
        if (isFinal) {
            sLastSentPrefix = asrText;
            return asrText;
        }
        int end = -1;
        for (int i = asrText.length() - 1; i >= 0; i--) {
            if (PUNCTUATION.indexOf(asrText.charAt(i)) >= 0) {
                end = i + 1;
                break;
            }
        }
        if (end <= 0) {
            return "";
        }
        String prefix = asrText.substring(0, end);
        if (prefix.length() <= sLastSentPrefix.length() && sLastSentPrefix.startsWith(prefix)) {
            return "";
        }
        sLastSentPrefix = prefix;
        return prefix;
    }
}
