/*
 * Shared constants: activity request codes for exporting, importing and adding word libraries,
 * update modes, message types for package and dictionary updates, and result codes.
 */
package com.tencent.qqpinyin.data;

public class RSettings {

	// / <summary>
	// / version string
	// / </summary>
	public static final String VERSION_STRING = "1.0.196.201";

	public static final String PACKAGE_ID = "01030101";

	public static final int IMPORT_USER_LIB_REQUEST_CODE = 2;

	public static final int ADD_CATE_LIB_REQUEST_CODE = 3;

	public static final int EXPORT_USER_LIB_REQUEST_CODE = 1;

	public static final int QQPY_UPDATE_TYPE_AUTO = 0;

	public static final int QQPY_UPDATE_TYPE_MANUAL = 1;

	/**
	 * Each response type is one above its request type.
	 */
	public static final int QQPY_PROTO_TYPE_PACKAGE_UPDATE_REQUEST = 1;

	public static final int QQPY_PROTO_TYPE_PACKAGE_UPDATE_RESPONSE = 2;

	public static final int QQPY_PROTO_TYPE_DICT_UPDATE_REQUEST = 3;

	public static final int QQPY_PROTO_TYPE_DICT_UPDATE_RESPONSE = 4;

	public static final int RESPONSE_BODY_STATE_NONE_ERR = 0;

	/**
	 * Add results and download results both start at 1, so the same number means different things
	 * in each group.
	 */
	public static final int ADD_QPYD_SUCC = 1;

	public static final int ADD_QPYD_FAIL = 2;

	public static final int ADD_QPYD_DUPLICATE = 3;

	public static final int DOWNLOAD_PACKAGE_SUCC = 1;
	
	public static final int DOWNLOAD_PACKAGE_FAIL = 2;

}
