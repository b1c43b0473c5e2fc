/*
 * Encodes and decodes the byte packets exchanged with a clipboard sync service for three commands:
 * download, upload and delete. Every request starts with a JSON header holding Cmd and Type 2. It
 * also holds Uin and SKey when both the stored number and the sign are non-empty. An upload
 * appends a zero byte and then each item's UTF-16LE bytes, with the byte lengths listed in Length.
 * A download reply uses the same layout, and its bodies are sliced by Length and keyed by the
 * matching SID. Each parser checks that the reply's Cmd matches its command and reports the
 * outcome under ErrCode, using 100 for null, mismatched or unparsable replies.
 */
package com.tencent.qqpinyin.network.protocol;

import android.content.Context;
import android.os.Bundle;

import com.tencent.qqpinyin.settings.ConfigSetting;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.tencent.qqpinyin.crash.DebugLogger;

public class ClipboardProtocol {

	public static final String CONST_SID = "SID";
	public static final String CONST_ERRCODE = "ErrCode";

	public static int ERRCODE_SUCCESS = 0;
	public static int ERRCODE_INVALID_PARAMS = 100;
	public static int ERRCODE_LOGIN = 101;
	public static final int ERRCODE_EXCEED_MAX_COUNT = 102;
	public static int ERRCODE_UPLOAD_CREATEFILE_FAIL = 103;
	/**
	 * Shares the value 103 with ERRCODE_UPLOAD_CREATEFILE_FAIL, and parsePackage_download counts
	 * 103 as success.
	 */
	public static int ERRCODE_DOWNLOAD_GET_ITMES_FAIL = 103;

	private String TAG = "ClipboardProtocol";
	public static final String CLIPBOARD_URL = "http://clipboard-service.example/clipboard";

	private final int CMD_DOWNLOAD = 0;
	private final int CMD_UPLOAD = 1;
	private final int CMD_DELETE = 2;
	private final String CONST_CMD = "Cmd";
	private final String CONST_SKEY = "SKey";
	private final String CONST_UIN = "Uin";
	private final String CONST_SIZE = "Size";
	private final String CONST_LENGTH = "Length";
	private final String CONST_ALL = "All";
	private final String CONST_TYPE = "Type";

	private final int TYPE_ANDROID = 2;

	private final int REQUEST_DELETE_ALL = 1;
	private final int REQUEST_DELETE_PART = 0;

	/**
	 * Java's UTF-16LE encoder writes no byte-order mark, so the lengths sent are pure content byte
	 * counts, two bytes per BMP character.
	 */
	private final String PROTOCOL_CHARSET = "UTF-16LE";

	private Context mContext = null;

	public ClipboardProtocol(Context context) {
		mContext = context;
	}

	/**
	 * Returns null when there is no context or when building fails, for example when a stored
	 * number is not numeric.
	 */
	public byte[] buildPackage_download(int size) {
		byte[] sendData = null;
		if (null == mContext) {
			return null;
		}

		JSONObject object = new JSONObject();
		try {
			object.put(CONST_CMD, CMD_DOWNLOAD);
			String uin = ConfigSetting.getInstance(mContext).getQQNo();
			String skey = ConfigSetting.getInstance(mContext).getQQSign();
            if (null != uin && !uin.equals("") && null != skey && !skey.equals("")) {
                object.put(CONST_SKEY, skey);
                // Long.valueOf throws NumberFormatException for a non-numeric number. The catch
                // below turns that into a null package.
                object.put(CONST_UIN, Long.valueOf(uin));
            }
            object.put(CONST_TYPE, TYPE_ANDROID);
            object.put(CONST_SIZE, size);
            DebugLogger.debug(TAG, object.toString());
            String json = object.toString();
            // The JSON header uses the platform default charset, while item bodies use UTF-16LE.
            sendData = json.getBytes();

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sendData;
	}

	public byte[] buildPackage_upload(String[] items) {
		byte[] sendData = null;
		if (null == mContext || items == null) {
			return null;
		}

		JSONObject object = new JSONObject();
		try {
			object.put(CONST_CMD, CMD_UPLOAD);
			String uin = ConfigSetting.getInstance(mContext).getQQNo();
			String skey = ConfigSetting.getInstance(mContext).getQQSign();
            if (null != uin && !uin.equals("") && null != skey && !skey.equals("")) {
                object.put(CONST_SKEY, skey);
                object.put(CONST_UIN, Long.valueOf(uin));
            }

            object.put(CONST_TYPE, TYPE_ANDROID);

            JSONArray lengthArray = new JSONArray();
            for (int i = 0; i < items.length; i++) {
                // Example: items "ab" and "c" give a Length of [4, 2]. A null item throws, and the
                // method then returns null.
                lengthArray.put(items[i].getBytes(PROTOCOL_CHARSET).length);
            }

            object.put(CONST_LENGTH, lengthArray);

            // json头 + 0分隔符 + 各条目的UTF-16LE内容
            ByteArrayOutputStream bos = new ByteArrayOutputStream(1500);
            bos.write(object.toString().getBytes());
            // The receiver treats the first zero byte as the end of the header, so the header
            // bytes must not contain one.
            bos.write(0);
            for (int i = 0; i < items.length; i++) {
                bos.write(items[i].getBytes(PROTOCOL_CHARSET));
            }
            sendData = bos.toByteArray();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sendData;
    }

    public byte[] buildPackage_delete(String[] ids) {
        byte[] sendData = null;
        if (null == mContext) {
            return null;
        }

        JSONObject object = new JSONObject();
        try {
            object.put(CONST_CMD, CMD_DELETE);
            String uin = ConfigSetting.getInstance(mContext).getQQNo();
            String skey = ConfigSetting.getInstance(mContext).getQQSign();
            if (null != uin && !uin.equals("") && null != skey && !skey.equals("")) {
                object.put(CONST_SKEY, skey);
                object.put(CONST_UIN, Long.valueOf(uin));
            }

            object.put(CONST_TYPE, TYPE_ANDROID);
            JSONArray jsonArray = new JSONArray();

            // A null or empty id list sends All=1 with an empty SID array. Otherwise All=0 is sent
            // and each id is parsed as an int, and a non-numeric id makes the method return null.
            if (null == ids || ids.length == 0) {
                object.put(CONST_ALL, REQUEST_DELETE_ALL);
            } else {
                object.put(CONST_ALL, REQUEST_DELETE_PART);
                for (int i = 0; i < ids.length; i++) {
                    jsonArray.put(Integer.valueOf(ids[i]));
                }
            }
            object.put(CONST_SID, jsonArray);
            DebugLogger.debug(TAG, "buildPackage_delete:" + object.toString());
            String json = object.toString();
            sendData = json.getBytes();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sendData;
    }

    /**
     * Returns the server's ErrCode only when the reply's Cmd is 2. Every other case, including a
     * missing key, gives 100.
     */
    public int parsePackage_delete(byte[] respData) {
        if (respData == null) {
            return ERRCODE_INVALID_PARAMS;
        }
        try {
            JSONObject object = new JSONObject(new String(respData));
            int cmd = object.getInt(CONST_CMD);
            if (cmd != CMD_DELETE) {
                return ERRCODE_INVALID_PARAMS;
            }
            return object.getInt(CONST_ERRCODE);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ERRCODE_INVALID_PARAMS;
    }

    public Bundle parsePackage_download(byte[] respData) {
        Bundle bundle = new Bundle();
        if (respData == null) {
            bundle.putInt(CONST_ERRCODE, ERRCODE_INVALID_PARAMS);
        } else {
            try {
                // 查找json头之后的0分隔符
                int startRead = -1;
                // Finds the first zero byte, which ends the JSON header. Without one, the whole
                // reply is parsed as JSON.
                for (int i = 0; i < respData.length; i++) {
                    if (respData[i] == 0) {
                        startRead = i;
                        break;
                    }
                }
                String json = null;
                if (startRead == -1) {
                    json = new String(respData);
                } else {
                    json = new String(respData, 0, startRead);
                }

                DebugLogger.debug(TAG, "parsePackage_download:" + json);
                JSONObject object = new JSONObject(json);
                int cmd = object.getInt(CONST_CMD);
                if (cmd != CMD_DOWNLOAD) {
                    bundle.putInt(CONST_ERRCODE, ERRCODE_INVALID_PARAMS);
                    return bundle;
                }

                int errCode = object.getInt(CONST_ERRCODE);
                // 0, 103 and 102 are all reported as ErrCode 0, and the items are still parsed.
                // Any other code is passed through and parsing stops.
                if (errCode != ERRCODE_SUCCESS && errCode != ERRCODE_DOWNLOAD_GET_ITMES_FAIL && errCode != ERRCODE_EXCEED_MAX_COUNT) {
                    bundle.putInt(CONST_ERRCODE, errCode);
                    return bundle;
                } else {
                    bundle.putInt(CONST_ERRCODE, ERRCODE_SUCCESS);
                }

                JSONArray array1 = object.getJSONArray(CONST_SID);
                JSONArray array2 = object.getJSONArray(CONST_LENGTH);

                if (array1.length() != array2.length()) {
                    // When the SID and Length counts differ, the raw code replaces the 0 written
                    // above, so 102 or 103 can reach the caller here with no SID array.
                    bundle.putInt(CONST_ERRCODE, errCode);
                    return bundle;
                }

                String[] ids = new String[array1.length()];
                for (int i = 0; i < array1.length(); i++) {
                    ids[i] = array1.getString(i);
                }
                bundle.putStringArray(CONST_SID, ids);

                // Skips the separator so that the first body starts right after it.
                startRead = startRead + 1;

                for (int i = 0; i < array2.length(); i++) {
                    // Stops once the offset reaches the end of the data, so later ids get no body.
                    // A length that runs past the end throws instead, and the outer catch then
                    // sets ErrCode 100, although SID has already been stored.
                    if (startRead >= respData.length) {
                        break;
                    }

                    try {
                        // Example: SID ["11","12"] and Length [4,2] put the 4 bytes after the
                        // separator under key "11" and the next 2 bytes under "12".
                        String item = new String(respData, startRead, array2.getInt(i), PROTOCOL_CHARSET);
                        DebugLogger.debug(TAG, "item:" + item);
                        bundle.putString(array1.getString(i), item);
                        startRead = startRead + array2.getInt(i);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                bundle.putInt(CONST_ERRCODE, ERRCODE_INVALID_PARAMS);
            } catch (Exception e) {
                e.printStackTrace();
                bundle.putInt(CONST_ERRCODE, ERRCODE_INVALID_PARAMS);
            }
        }

        return bundle;
    }

    public Bundle parsePackage_upload(byte[] respData) {
        Bundle bundle = new Bundle();

        if (respData == null) {
            bundle.putInt(CONST_ERRCODE, ERRCODE_INVALID_PARAMS);
        } else {
            try {
                String json = new String(respData);
                DebugLogger.debug(TAG, "parsePackage_upload:" + json);
                JSONObject object = new JSONObject(json);
                int cmd = object.getInt(CONST_CMD);
                if (cmd != CMD_UPLOAD) {
                    bundle.putInt(CONST_ERRCODE, ERRCODE_INVALID_PARAMS);
                } else {
                    int errCode = object.getInt(CONST_ERRCODE);
                    // A non-zero code is returned without SID. On 0, the returned id list is
                    // copied into the bundle in the server's order.
                    if (errCode != ERRCODE_SUCCESS) {
                        bundle.putInt(CONST_ERRCODE, errCode);
                    } else {
                        bundle.putInt(CONST_ERRCODE, errCode);
                        JSONArray jsonArray = object.getJSONArray(CONST_SID);
                        String[] ids = new String[jsonArray.length()];
                        for (int i = 0; i < jsonArray.length(); i++) {
                            ids[i] = jsonArray.getString(i);
                        }
                        bundle.putStringArray(CONST_SID, ids);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
                bundle.putInt(CONST_ERRCODE, ERRCODE_INVALID_PARAMS);
            } catch (Exception e) {
                e.printStackTrace();
                bundle.putInt(CONST_ERRCODE, ERRCODE_INVALID_PARAMS);
            }
        }

        return bundle;
    }

}
