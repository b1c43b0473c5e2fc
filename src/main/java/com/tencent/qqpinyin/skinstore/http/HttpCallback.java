package com.tencent.qqpinyin.skinstore.http;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Callback of one request, given as a subclass that names its result type, such as
 * new HttpCallback<SkinList>(){}. The body is read as JSON with a "status" (or "code") of 0 and
 * the whole object fills a new instance of the result type; a String result gets the body as it
 * is, and with a download path the result is the FileEntity of the saved file.
 * processInBackground runs on the worker thread, the other callbacks on the main thread.
 */
public abstract class HttpCallback<T> extends AbstractResponseHandler<T> {

    private String savePath;

    public void onSuccess(T result) {
    }

    public void onFailure(AppException e) {
    }

    /** Called after onSuccess or onFailure. */
    public void onFinish() {
    }

    /** Post-processes the parsed result on the worker thread; the default returns it as it is. */
    public T processInBackground(T result) throws AppException {
        return result;
    }

    @Override
    public RequestHandler<T> setDownloadPath(String downloadPath) {
        this.savePath = downloadPath;
        return super.setDownloadPath(downloadPath);
    }

    /** AbstractResponseHandler passes every parsed result through here on the worker thread. */
    @Override
    public T parseResult(T result) throws AppException {
        return processInBackground(result);
    }

    @Override
    public void onResult(T result) {
        super.onResult(result);
        onSuccess(result);
        onFinish();
    }

    @Override
    public void onError(AppException e) {
        super.onError(e);
        onFailure(e);
        onFinish();
    }

    @Override
    @SuppressWarnings("unchecked")
    protected T parseString(String body) throws AppException {
        Type type = resultType();
        if (savePath != null || type == FileEntity.class) {
            FileEntity file = new FileEntity();
            file.data = body;
            file.savePath = savePath;
            return (T) file;
        }
        if (!(type instanceof Class) || type == String.class || type == Object.class) {
            return (T) body;
        }
        Class<?> clazz = (Class<?>) type;
        if (TextUtils.isEmpty(body)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(body);
            int status = json.isNull("code") ? json.optInt("status") : json.optInt("code", -1);
            if (status != 0) {
                throw new AppException(status, json.optString("msg", ""));
            }
            if (!IEntity.class.isAssignableFrom(clazz)) {
                return null;
            }
            IEntity entity = (IEntity) clazz.newInstance();
            entity.readFromJson(json);
            return (T) entity;
        } catch (JSONException e) {
            throw new AppException(AppException.ErrorType.JSON, e.getMessage());
        } catch (InstantiationException e) {
            throw new AppException(AppException.ErrorType.JSON, e.getMessage());
        } catch (IllegalAccessException e) {
            throw new AppException(AppException.ErrorType.JSON, e.getMessage());
        }
    }

    /** The type argument given to HttpCallback by the nearest subclass that names one. */
    private Type resultType() {
        Class<?> cls = getClass();
        while (cls != null && cls != HttpCallback.class) {
            Type superType = cls.getGenericSuperclass();
            if (superType instanceof ParameterizedType
                    && ((ParameterizedType) superType).getRawType() == HttpCallback.class) {
                return ((ParameterizedType) superType).getActualTypeArguments()[0];
            }
            cls = cls.getSuperclass();
        }
        return Object.class;
    }
}
