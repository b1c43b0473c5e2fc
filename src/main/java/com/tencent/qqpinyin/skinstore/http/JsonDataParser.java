/*
 * Parses a JSON envelope into an entity of the parser's type argument, filled from the "data"
 * object. Empty input and a nonzero status throw AppException. JSON, instantiation and access
 * failures are rethrown as JSON-type AppExceptions.
 */
package com.tencent.qqpinyin.skinstore.http;

import android.text.TextUtils;

import java.lang.reflect.ParameterizedType;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonDataParser<T extends IEntity> extends AbstractResponseHandler<T> {

    protected T parseDataEntity(String rawString) throws AppException {
        if (TextUtils.isEmpty(rawString)) {
            throw new AppException(AppException.ErrorType.JSON, "return empty");
        }
        T entity = null;
        try {
            JSONObject json = new JSONObject(rawString);
            ResponseInfo info = new ResponseInfo();

            info.msg = json.optString("msg", "");
            info.status = json.optInt("status", -1);
            info.timestamp = json.optInt("timestamp");
            // {"code":0,"data":{}} passes: "status" is missing and defaults to -1, then "code"
            // sets it to 0. A "code" that is absent or null leaves "status" in effect.
            if (!json.isNull("code")) {
                info.status = json.optInt("code", -1);
            }
            info.data = json.optJSONObject("data");
            if (info.status != 0) {
                throw new AppException(info.status, info.msg);
            }

            // The type argument is read from the runtime class's generic superclass, so the parser
            // must be a subclass with a concrete argument, as in new JsonDataParser<Foo>() {}. A
            // plain instance yields a type variable, and the cast to Class fails. T also needs an
            // accessible no-arg constructor.
            ParameterizedType parameterizedType = (ParameterizedType) this.getClass().getGenericSuperclass();
            Class<T> clazz = (Class<T>) parameterizedType.getActualTypeArguments()[0];
            entity = clazz.newInstance();
            entity.readFromJson(info.data);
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

        return entity;
    }

    @Override
    protected T parseString(String rawString) throws AppException {
        return parseDataEntity(rawString);
    }
}
