/*
 * Sends text and images to audit endpoints through the app's RequestManager and reports through a
 * caller's JsonDataParser of TextSecurityResult. Text goes in one encrypted request. Images take
 * two: an upload whose body is the compressed, Base64-encoded picture and whose response gives an
 * audit id and a wait duration, then a query for that audit id whose answer goes to the caller's
 * parser. Upload errors and a response without an audit id reach the caller's onError.
 */
package com.tencent.qqpinyin.skinstore.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.data.KeyValue;
import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.IEntity;
import com.tencent.qqpinyin.skinstore.http.JsonDataParser;
import com.tencent.qqpinyin.skinstore.http.Request;
import com.tencent.qqpinyin.skinstore.http.RequestManager;
import com.tencent.qqpinyin.skinstore.http.RequestWrapper;
import com.tencent.qqpinyin.util.BitmapHelper;
import com.tencent.qqpinyin.util.BitmapUtils;
import com.tencent.qqpinyin.util.BytesUtil;
import com.tencent.qqpinyin.util.DocumentUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ImageTextSecurityManager {
    /*
     * 文本敏感词检测
     * */
    public static void auditText(String text, JsonDataParser<TextSecurityResult> result) {
        requestTextAudit("https://android.api.example/api/chatpic/sensitive", text, result);
    }

    public static void requestTextAudit(String url, String text, JsonDataParser<TextSecurityResult> result) {
        String param = "";
        try {
            // If encoding throws, for example on null text, param stays empty and the request is
            // still sent.
            param = URLEncoder.encode(text, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        List<KeyValue> values = new ArrayList<>();
        values.add(new KeyValue("text", param));

        RequestWrapper<TextSecurityResult> wrapper = new RequestWrapper<>(QQPYInputMethodApplication.getApplictionContext(),
                url, values, Request.RequestMethod.ENCRYPT_WALL);
        wrapper.setTag(url);
        wrapper.setCallback(result);
        RequestManager.getInstance().addRequest(wrapper.getRequest());
    }

    public static class TextSecurityResult implements IEntity {
        public boolean sensitive;
        public String text;

        @Override
        public void readFromJson(JSONObject json) throws AppException {
            if (json == null) {
                return;
            }
            // The field becomes true only when the response value is 0; a missing key defaults to
            // 1 and gives false. The text field is not filled here.
            sensitive = json.optInt("sensitive", 1) == 0;
        }
    }
    /*
     * 图片敏感词检测
     * */

    public static void auditImage(final Context context, final String imagePath, final JsonDataParser<TextSecurityResult> result) {
        // No form params: the image travels in the body built by getPostContent.
        List<KeyValue> params = new ArrayList<>();

        RequestWrapper<ImageSecurityResult> wrapper = new RequestWrapper<>(QQPYInputMethodApplication.getApplictionContext(),
                "https://android.api.example/api/voice/image_upload", params, Request.RequestMethod.ENCRYPT_WALL);
        wrapper.setTag("https://android.api.example/api/voice/image_upload");
        wrapper.setCallback(new JsonDataParser<ImageSecurityResult>() {
            @Override
            public ImageSecurityResult parseResult(ImageSecurityResult data) throws AppException {
                // Parsing goes through parseAndDelay so the server's wait runs before the result
                // is delivered.
                return parseAndDelay(data);
            }

            @Override
            public void onStart() {
                super.onStart();
                if (result != null) {
                    result.onStart();
                }
            }

            public ImageSecurityResult parseAndDelay(ImageSecurityResult resultData) throws AppException {
                if (resultData != null) {
                    if (resultData.duration > 0) {
                        // The wait is capped at 3000 ms, e.g. 5000 gives 3000 and 800 gives 800;
                        // zero or negative skips it. It blocks whichever thread runs parsing.
                        long du = Math.min(resultData.duration, 3000);
                        try {
                            Thread.sleep(du);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                return super.parseResult(resultData);
            }

            @Override
            public void onResult(ImageSecurityResult data) {
                super.onResult(data);
                if (result != null) {
                    // The upload's audit id starts the second request, whose result the caller's
                    // parser receives directly.
                    if (data != null && !TextUtils.isEmpty(data.auditId)) {
                        queryAuditResult(data.auditId, result);
                    } else {
                        // An upload response with no audit id is reported to the caller as
                        // FILE_NOT_FOUND.
                        result.onError(new AppException(AppException.ErrorType.FILE_NOT_FOUND, "file not found"));
                    }
                }
            }

            @Override
            public void onError(AppException e) {
                super.onError(e);
                if (result != null) {
                    result.onError(e);
                }
            }

            @Override
            public String getPostContent() {
                // An empty path sends an empty body.
                if (TextUtils.isEmpty(imagePath)) {
                    return "";
                }
                Bitmap image = null;
                // Inside this method result names this local String, hiding the outer callback
                // parameter.
                String result = "";
                try {
                    // Under scoped storage, content and file URIs are read through a stream;
                    // anything else is treated as a file path.
                    if (DocumentUtil.isScopedStorage() && isLocalUri(imagePath)) {
                        image = BitmapFactory.decodeStream(DocumentUtil.openInputStream(context, Uri.parse(imagePath)));
                    } else {
                        image = BitmapFactory.decodeFile(imagePath);
                    }
                    if (image != null) {
                        // If decoding failed the body stays empty rather than carrying an image
                        // field.
                        result = "image=" + BytesUtil.toBase64(BitmapUtils.compressBitmap(image, 240, 512 * 1024));
                    }
                    // The bitmap is recycled once encoded, since only the Base64 string is needed
                    // afterwards.
                    BitmapHelper.recycleBitmap(image);
                } catch (Exception e) {
                    result = "";
                    e.printStackTrace();
                }
                return result;
            }
        });

        RequestManager.getInstance().addRequest(wrapper.getRequest());
    }

    /**
     * True only for strings starting with "content" or "file"; null gives false.
     */
    private static boolean isLocalUri(String uri) {
        if (uri != null) {
            if (uri.startsWith("content") || uri.startsWith("file")) {
                return true;
            }
            return false;
        }
        return false;
    }

    private static void queryAuditResult(String auditId, final JsonDataParser<TextSecurityResult> result) {
        List<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("auditId", auditId));
        RequestWrapper<TextSecurityResult> wrapper = new RequestWrapper<>(QQPYInputMethodApplication.getApplictionContext(),
                "https://android.api.example/api/voice/audit_result", params, Request.RequestMethod.ENCRYPT_WALL);
        wrapper.setTag("https://android.api.example/api/voice/audit_result");
        wrapper.setCallback(result);
        RequestManager.getInstance().addRequest(wrapper.getRequest());
    }

    public static class ImageSecurityResult implements IEntity {
        public long duration;
        public String auditId;

        @Override
        public void readFromJson(JSONObject json) throws AppException {
            if (json == null) {
                return;
            }
            // optString yields an empty string when the key is missing, which onResult treats as
            // no audit id.
            auditId = json.optString("auditId");
            // A missing duration defaults to 0, meaning no wait.
            duration = json.optLong("duration", 0);
        }
    }
}
