package com.evrovan.speech.utils;

/**
 * Settings shared by the speech engine.
 */
public class GeneralSetting {

    /**
     * The recognition service a session talks to, with its address.
     */
    public enum PartnerType {
        /** Short recognition (one sentence). */
        Mainline("https://asr.example/index.cgi"),
        /** Long recognition (dictation, several sentences). */
        Mainline_long_asr("https://asr.example/index.lt"),
        /** Voice correction of text already typed. */
        CorrectService("https://correct.asr.example/index.cgi");

        private final String mUrl;

        PartnerType(String url) {
            mUrl = url;
        }

        public String getUrl() {
            return mUrl;
        }
    }
}
