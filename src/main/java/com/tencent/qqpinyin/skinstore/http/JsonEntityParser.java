/*
 * Parses a JSON envelope into an entity of the parser's type argument, reading the whole top-level
 * object rather than its "data" member. Unlike JsonDataParser, empty input returns null and a
 * missing "status" counts as 0, so {"msg":"ok"} succeeds.
 */
package com.tencent.qqpinyin.skinstore.http;

import android.text.TextUtils;

import java.lang.reflect.ParameterizedType;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonEntityParser<T extends IEntity> extends AbstractResponseHandler<T> {

    protected T deleteQuietly(String rawString) throws AppException {
        T result = null;
        if (!TextUtils.isEmpty(rawString)) {
            try {
                JSONObject json = new JSONObject(rawString);
                ResponseInfo info = new ResponseInfo();

                info.status = json.optInt("status");
                if (!json.isNull("code")) {
                    info.status = json.optInt("code", -1);
                }
                info.msg = json.optString("msg", "");
                info.timestamp = json.optInt("timestamp");
                // After a non-null "code" has overridden "status", any nonzero value throws
                // AppException with that code and "msg".
                if (info.status != 0) {
                    throw new AppException(info.status, info.msg);
                }

                // Requires a subclass with a concrete type argument, such as an anonymous new
                // JsonEntityParser<Foo>() {}, and a no-arg constructor on T; otherwise the
                // reflection below fails.
                ParameterizedType parameterizedType = (ParameterizedType) this.getClass().getGenericSuperclass();
                Class<T> clazz = (Class<T>) parameterizedType.getActualTypeArguments()[0];
                result = clazz.newInstance();
                result.readFromJson(json);
            } catch (JSONException e) {
                e.printStackTrace();
                throw new AppException(AppException.ErrorType.JSON, e.getMessage());
            } catch (InstantiationException e) {
                e.printStackTrace();
                throw new AppException(AppException.ErrorType.JSON, e.getMessage());
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                throw new AppException(AppException.ErrorType.JSON, e.getMessage());
            }
        }

        return result;
    }

    @Override
    protected T parseString(String rawString) throws AppException {
        return deleteQuietly(rawString);
    }


}
