package com.evrovan.speech.sogocommon.utils;

public final class SogoConstants {

    private SogoConstants() {
    }

    /**
     * Addresses of the voice conversion (gRPC) and authorisation services; the engine's setters
     * change them.
     */
    public static final class URL_CONSTANT {
        public static String MV_SERVICE_IP = "mv.speech.example";
        public static int MV_SERVICE_PORT = 443;
        public static String URL_AUTHORITY = "mv.speech.example";
        public static int AUTHORITY_PORT = 443;

        private URL_CONSTANT() {
        }
    }
}
