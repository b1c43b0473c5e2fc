/*
 * Builds request URLs and a form-encoded POST body for fetching and uploading a user's XML
 * document and its version, and parses the server's plain-text replies. A reply is split on the
 * NUL character: the first part is a numeric error code and the second holds the payload, such as
 * a version number or the XML text. Builders return null without a Context or on any exception.
 * The number parsers return -101 for any failure and -104 when the server reports
 * ERRCODE_OUTOFDATE; parserGetXML returns null instead.
 */
package com.tencent.qqpinyin.network.protocol;

import android.content.Context;

import com.tencent.qqpinyin.data.User;
import com.tencent.qqpinyin.settings.ConfigSetting;

import java.net.URLEncoder;

public class UsefulExpressionProtocol {
    private final String PROTOCOL_CHARSET = "UTF-8"; 
    /**
     * CGI names such as getcwords or getver are appended directly to this base.
     */
    public final String EXP_URL = "http://config.android.qqpy.evrovan.com/commonwords/";
    public final String CGI_GETXML   = "getcwords";
    public final String CGI_UPLOADXML  = "upload_cwords";
    /**
     * Intended to be passed as the method argument of buildProtocolGetVer, as is CGI_GETPUSHVER.
     */
    public static final String CGI_GETVER    = "getver";
    public static final String CGI_GETPUSHVER = "getpushver";
    public static final String CGI_GETPUSHWORDS = "getpushwords";
    public final String VERSION    = "V";
    private Context mContext = null;
    private final String REQUEST_SGID     = "SGID";
    private final String REQUEST_UIN      = "UIN";
    private final String REQUEST_XML      = "XML";

    /**
     * Error codes the server puts before the NUL separator; only SUCCESS and OUTOFDATE are handled
     * by the parsers.
     */
    public static final int ERRCODE_SUCCESS   = 0;
    public static final int ERRCODE_GETFILE   = 1;
    public static final int ERRCODE_WRITEFILE = 2;
    public static final int ERRCODE_OTHER     = 3;
    public static final int ERRCODE_OUTOFDATE = 4;
    
    private final String RESPONSE_RET      = "ret";
    private final String RESPONSE_VER      = "ver";
    private final String RESPONSE_XML      = "xml";
    
    public UsefulExpressionProtocol(Context context) {
        mContext = context;
    }
    
    /**
     * Returns the base URL plus getpushwords with no query string; the result is null only when
     * the Context is null.
     */
    public String buildProtocolGetPushXML() {
        String strUrl = null ;
        if(mContext != null){
            strUrl = EXP_URL + CGI_GETPUSHWORDS;
        }
        return strUrl;
    }
    /**
     * The method name is appended raw, so CGI_GETVER gives getver?SGID=<sgid>; the sgid is empty
     * when there is no user.
     */
    public String buildProtocolGetVer(String method) {
        String input = null;
        if(mContext != null) {
            try {
                String strSgid = "";
                User user = ConfigSetting.getInstance().getUser();
                if (user != null) {
                    strSgid = user.getSgid();
                }

                StringBuilder sb = new StringBuilder(); 
                sb.append(EXP_URL + method);    
                sb.append("?" + REQUEST_SGID + "=" + strSgid );
                
                input = sb.toString();
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
        return input;
    }
    
    /**
     * Produces the same URL as buildProtocolGetVer(CGI_GETXML): getcwords?SGID=<sgid>.
     */
    public String buildProtocolGetXML() {
        String input = null;
        if(mContext != null) {
            try {
                 
                String strSgid = ""; 
                
                User user = ConfigSetting.getInstance().getUser();
                if (user != null) {
                    strSgid = user.getSgid();
                }

                StringBuilder builder = new StringBuilder();
                builder.append("?");
                builder.append(REQUEST_SGID + "=" + strSgid);
                String param = builder.toString(); 
                
                input = EXP_URL + CGI_GETXML + param;
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
        return input;
    }

    /**
     * Builds the body "SGID=<sgid>&XML=<xmlStr URL-encoded as UTF-8>"; only the XML value is
     * encoded. A null xmlStr makes URLEncoder.encode throw, so null is returned.
     */
    public byte[] buildProtocolUPLOADXML(String xmlStr) {
        byte[] data = null;
        if(mContext != null) {
            try {
                
                String strSgid = "";
                
                User user = ConfigSetting.getInstance().getUser();
                if (user != null) {
                    strSgid = user.getSgid();
                }

                StringBuilder builder = new StringBuilder();
                builder.append(REQUEST_SGID + "=" + strSgid + "&");
                builder.append(REQUEST_XML + "=" + URLEncoder.encode(xmlStr, PROTOCOL_CHARSET));
                String strContent = builder.toString();
                // getBytes() uses the platform default charset; the encoded part is ASCII, so only
                // the sgid could depend on that charset.
                data = strContent.getBytes();
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    /**
     * Example: "0\0" + "12\nextra" splits into "0" and "12\nextra". The code is 0, so the payload
     * is cut at the first newline and 12 is returned. "4\0..." returns -104. Any other code, a
     * missing payload or a non-numeric part returns -101.
     */
    public long parserGetVer(String input) {
            
        long ret = -101L;

        try {
            if(input != null && input.trim().length() != 0) {
                String[] strOuts = input.split("\0");
                int errCode = Integer.valueOf(strOuts[0]).intValue(); 
                if (errCode == ERRCODE_SUCCESS) {
                    strOuts = strOuts[1].split("\n"); 
                    ret = Long.valueOf(strOuts[0]);
                }
                else {
                    if (errCode == ERRCODE_OUTOFDATE) {
                        ret = -104L;
                    }
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }
    
    /**
     * Returns everything after the first NUL, or null. split drops trailing empty strings, so a
     * reply of "0\0" leaves no second element, throws, and also yields null.
     */
    public String parserGetXML(String input) {
            
        String strRet = null;
        try {
            if (input != null && input.trim().length() != 0) {
                String[] strOuts = input.split("\0");
                int errCode = Integer.valueOf(strOuts[0]).intValue(); 
                if (errCode == ERRCODE_SUCCESS) {
                    strRet = strOuts[1];
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }

        return strRet;
    }

    /**
     * Unlike parserGetVer, the payload is not cut at a newline, so it must be digits only. "0\0" +
     * "15" returns 15, while "0\0" + "15\n" throws and returns -101.
     */
    public long parserUPLOADXML(String input) {
            
        long ret = -101L;

        try {
            if (input != null && input.trim().length() != 0) {
                String[] strOuts = input.split("\0");
                int errCode = Integer.valueOf(strOuts[0]).intValue(); 
                if (errCode == ERRCODE_SUCCESS) {
                    ret = Long.valueOf(strOuts[1]);
                }
                else {
                    if (errCode == ERRCODE_OUTOFDATE) {
                        ret = -104L;
                    }
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }
}
