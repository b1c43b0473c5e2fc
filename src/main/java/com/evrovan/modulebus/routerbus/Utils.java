/*
 * Static string helpers used by the router patterns.
 */
package com.evrovan.modulebus.routerbus;

public class Utils {

    public static boolean textEmpty(String str) {
        // A string of only whitespace counts as empty.
        return str == null || str.trim().length() <= 0;
    }

    /**
     * 剔除请求参数
     */
    public static String strip(String uri) {
        if(textEmpty(uri)) return uri;
        // Keeps the text before the first ?, e.g. a/b?x=1 gives a/b; a lone ? splits into no
        // tokens, so it is returned unchanged.
        String[] tokens = uri.split("\\?");
        if(tokens.length >= 1) {
            return tokens[0];
        }
        return uri;
    }
}
