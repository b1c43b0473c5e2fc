/*
 * Constants for result codes, message what values, activity request codes and protocol key names
 * used by the settings code. Values are grouped per feature and reused across groups: 1, 2 and 3
 * stand for success, failure and a third outcome in many groups. A code therefore only has meaning
 * together with the handler that receives it. Handlers in this package compare msg.what to
 * literals that match these groups rather than to the names.
 */
package com.tencent.qqpinyin.settings;

public class RSettings
{
	/**
	 * 服务器交通情况宏
	 */
	public static final int NETWORK_OUTTIME = -1; //网络超时
	/**
	 * Network status codes are negative, apart from the positive codes of the upload, download and
	 * login groups.
	 */
	public static final int NO_LOGIN = -2;		  //无登陆 
	public static final int USER_CANCLE = -3;	  //用户取消操作
	public static final int FILE_NOT_EXSIT = -4;  //文件访问失败
	public static final int NETWORK_ERROR = -5;	  //网络通信异常
	
	/*与搜索文件相关的宏*/
	public static final int SEARCH_FILE_SUCC = 2001; //搜索成功
	/**
	 * Search results use the 2001-2004 range instead of the small per-group values.
	 */
	public static final int SEARCH_FILE_FAIL = 2002; //搜索失败
	public static final int SEARCH_FILE_NOT_EXIST = 2003; //该文件不存在
	public static final int SEARCH_FORMAT_ERROR = 2004;   //文件格式不对
	
	/*与上传，下载文件相关的宏*/
	//上传下载消息通用宏
	public static final int UPLOAD_FILE_SUCC = 1;		//消息类型：上传文档成功
	/**
	 * Upload and download share 1-3, so a handler must know which operation it serves; download
	 * also adds 4-6 for start, new version and up to date.
	 */
	public static final int UPLOAD_FILE_FAIL = 2;		//消息类型：上传文档失败
	public static final int UPLOAD_FILE_PROGRESS = 3;	//消息类型：上传文档进度信息
	public static final int DOWNLOAD_FILE_SUCC = 1;		//消息类型：下载文档成功
	public static final int DOWNLOAD_FILE_FAIL = 2;		//消息类型：下载文档失败
	public static final int DOWNLOAD_FILE_PROGRESS = 3;	//消息类型：下载文档进度信息
	public static final int DOWNLOAD_FILE_START = 4;	
	public static final int DOWNLOAD_FILE_HAS_NEW_VERSION = 5;
	public static final int DOWNLOAD_FILE_IS_LASTEST = 6;
	
	/*与登陆相关的宏*/
	public static final int LOG_IN_SUCC = 1;			//消息类型： 登陆成功
	/**
	 * Login codes reuse the same 1-4 range as upload and download.
	 */
	public static final int LOG_OUT = 2;				//消息类型： 注销成功
	public static final int LOG_IN_PASS_WORD_ERROR = 3;	//消息类型： 密码错误
	public static final int LOG_IN_NET_WORK_ERROR = 4;	//消息类型： 网络错误

	public static final int QQMEMBER_STATE_YES = 1;			//消息类型： 包月正常
	/**
	 * Membership state uses 1, 0 and -1; -1 is also the value of NETWORK_OUTTIME and
	 * USER_SETTING_ERROR_FAIL.
	 */
	public static final int QQMEMBER_STATE_NO = 0;				//消息类型： 包月操作
	public static final int QQMEMBER_STATE_UNKNOWN = -1;				//消息类型： 未知

	//skin
	public static final int SKIN_SELECT_REQUESET = 1001;
	/**
	 * Activity request codes 1001-1003 for skin selection, picture picking and skin import.
	 */
	public static final int SKIN_GET_PICTURE = 1002;
	public static final int SKIN_IMPORT_SKIN_REQUEST = 1003;
	
	//换肤
	public static final int CHANGE_SKIN_SUCC = 1;
	/**
	 * SwitchSkinRunnable posts the literal 1 or 2, which match the first two of these.
	 */
	public static final int CHANGE_SKIN_FAIL = 2;
	public static final int CHANGE_SKIN_NO_ENABLED = 3;
	
	//自定义皮肤
	public static final int IMPORT_SKIN_SUCC = 1;
	/**
	 * InstallSkinRunnable posts 1, 2 or 3 matching these; SetEnabledHandler treats any value other
	 * than 1 and 2 as the incompatible case.
	 */
	public static final int IMPORT_SKIN_FAL = 2;
	public static final int IMPORT_SKIN_COMPATIBLE = 3;
	
	/**
	 * Request codes for import and export: user library 1 and 2, category library 3, custom
	 * phrases 4 and 5.
	 */
	public static final int EXPORT_USER_LIB_REQUEST_CODE = 1;
	public static final int IMPORT_USER_LIB_REQUEST_CODE = 2;
	public static final int IMPORT_USER_CUSTOM_PHRASE_REQUEST_CODE = 4;
	public static final int EXPORT_USER_CUSTOM_PHRASE_REQUEST_CODE = 5;
	public static final int ADD_CATE_LIB_REQUEST_CODE = 3;
	
	public static final int IMPORT_DICT_TIEM_SUCC = 1;
	public static final int IMPORT_DICT_ITEM_FAIL = 2;
	
	public static final int ADD_USER_SUCC = 1;
	public static final int ADD_USER_FAIL = 2;
	
	
	public static final int ADD_CONTACT_SUCC = 1;
	public static final int ADD_CONTACT_FAIL = 2;
	
	public static final int ANALY_XML_SUCC = 1;
	public static final int ANALY_XML_FAIL = 2;
	
	public static final int VERSION_IS_LASTEST = 1;
	public static final int VERSION_NEED_UPDATE = 2;
	public static final int VERSION_SERVER_ERROR = 3;
	public static final int VERSION_IS_OLDER = 4;
	
	//USER_SETTING : 用户设置相关
	public static final int USER_SETTING_ERROR_SUCCESS = 0; // 操作成功
	/**
	 * Results mix signs: 0 is success and negatives are local outcomes (cancel -100, fail -1,
	 * timeout -4, empty file -5). The values 100-104 cover no login, sign check, local parse,
	 * database and missing local file. -1 and -5 equal NETWORK_OUTTIME and NETWORK_ERROR.
	 */
	public static final int USER_SETTING_ERROR_CANCEL = -100; // 取消操作。
	public static final int USER_SETTING_ERROR_FAIL = -1; // 操作失败。
	public static final int USER_SETTING_ERROR_NULL_FILE = -5;	//文件解析失败，为空
	public static final int USER_SETTING_ERROR_TIMEOUT = -4; // 超时
	public static final int USER_SETTING_ERROR_NO_LOGIN = 100; // QQ号未登陆
	public static final int USER_SETTING_ERROR_SIGN = 101; // 验证sign失败
	public static final int USER_SETTING_ERROR_DATA_PARSING = 102; // 本地配置文件解析错误
	public static final int USER_SETTING_ERROR_DATABASE = 103; // 数据库操作失败
	public static final int USER_SETTING_ERROR_NO_FILE = 104; // 本地无配置文件
	
	public static final int USER_SETTING_VERSION_CURRENT = 1000; // 版本

	/**
	 * Data type values 1-5 distinguish configuration, Chinese dictionary, English words, email
	 * addresses and web addresses.
	 */
	public static final int USER_SETTING_DATATYPE_CONFIG = 1; // 配置收藏	配置
	public static final int USER_SETTING_DATATYPE_DICT_CN = 2; // 词库收藏	词库

	public static final int USER_SETTING_DATATYPE_DICT_EN = 3; // 英文单词收藏
	public static final int USER_SETTING_DATATYPE_DICT_EN_EMAIL = 4; // 英文邮箱地址
	public static final int USER_SETTING_DATATYPE_DICT_EN_URL = 5; // 英文网址

	public static final int USER_SETTING_DATAVER_CONFIG_CURRENT = 2; // 高级设置版本号
	/**
	 * The configuration and dictionary data versions are both 2 but are separate constants.
	 */
	public static final int USER_SETTING_DATAVER_DICT_CURRENT = 2; // 词库收藏版本号

	public static final int USER_SETTING_WBFID = 12; // 用户wbfid
	
	public static final String USER_SETTING_SOFTWARENAME_DICT = "QQMOBIME";
	/**
	 * Dictionary and configuration use different software names, and login has its own id.
	 */
	public static final String USER_SETTING_SOFTWARENAME_CONFIG = "QQANDROIDIME";
	public static final String USER_SETTING_LOGIN_APID = "QQANDIME";

	public static final String USER_SETTING_REQUEST_SOFTWARENAME = "SoftwareName";
	public static final String USER_SETTING_REQUEST_VERSION = "Version";
	public static final String USER_SETTING_REQUEST_QQNUMBER = "QQNumber";
	public static final String USER_SETTING_REQUEST_TYPE= "Type";
	public static final String USER_SETTING_REQUEST_LENGTH = "Length";
	public static final String USER_SETTING_REQUEST_CMD = "Cmd";
	public static final String USER_SETTING_REQUEST_SIGN = "Sign";
	public static final String USER_SETTING_REQUEST_DATAVER = "DataVer";
	public static final String USER_SETTING_REQUEST_GUID = "GUID";
	
	public static final String USER_SETTING_RESPONSE_ERRORCODE = "ErrCode";
	public static final String USER_SETTING_RESPONSE_MD5 = "MD5";
	public static final String USER_SETTING_RESPONSE_TIME = "Time";
	
	//PCDICTSYNC : 内核相关
	public static final int PCDICTSYNC_SUCCESS = 10000;				//	操作成功
	/**
	 * Dictionary sync codes run from 10000 for success to 10014, a range no other group here uses.
	 */
	public static final int PCDICTSYNC_NO_SNAPSHOT_ERROR = 10001;	//	没有初始快照
	public static final int PCDICTSYNC_GET_SNAPSHOT_FAILED_ERROR = 10002;	//	给服务器反馈初始快照失败
	public static final int PCDICTSYNC_SNAPSHOT_ANALYSIS_ERROR=10003; //  快照分析错误
	public static final int PCDICTSYNC_DICT_IMPORT_ERROR= 10004; // 词库内部导入错误
	public static final int PCDICTSYNC_NO_UDICT_ERROR= 10005; //计算没有用户新加词
	public static final int PCDICTSYNC_NO_NEW_DICT_ERROR= 10006; //计算后无新词汇
	public static final int PCDICTSYNC_DEFAULT_ERROR= 10007; //	其他错误

	public static final int PCDICTSYNC_GET_UDICT_FAILED_ERROR = 10008; //用户词库上传失败
	public static final int PCDICTSYNC_DOWNLOADING_UDICT= 10009;   //正在下载上次同步回来的词库
	public static final int PCDICTSYNC_OUTOFMEMORY_ERROR= 10010;	//超出内存
	public static final int PCDICTSYNC_DECOMPRESS_ERROR=10011; //词库解压失败
	public static final int PCDICTSYNC_USER_CANCEL_ERROR=10012; //用户取消
	public static final int PCDICTSYNC_SOCKETTIMEOUT_ERROR=10013; // Socket超时
	public static final int PCDICTSYNC_ADD_DICT_ERROR=10014; //词库导入失败
	
	//快捷短语导入结果
	public static final int ADD_QPYD_SUCC = 1;
	/**
	 * Phrase import adds 3 for a duplicate, besides 1 for success and 2 for failure.
	 */
	public static final int ADD_QPYD_FAIL = 2;
	//快捷短语导入重复
	public static final int ADD_QPYD_DUPLICATE = 3;
	
	//QQPinyinUpdateDownload : 版本更新相关
	public static final int QQPY_PROTO_TYPE_PACKAGE_UPDATE_REQUEST = 1; //程序包升级
	/**
	 * Protocol types pair each request with the next value as its response: 1 and 2 for the
	 * package, 3 and 4 for the dictionary.
	 */
	public static final int QQPY_PROTO_TYPE_PACKAGE_UPDATE_RESPONSE = 2; //程序包升级返回
	public static final int QQPY_PROTO_TYPE_DICT_UPDATE_REQUEST = 3; //词库升级
	public static final int QQPY_PROTO_TYPE_DICT_UPDATE_RESPONSE = 4; //词库升级返回
	public static final int QQPY_UPDATE_TYPE_AUTO = 0; //自动升级
	public static final int QQPY_UPDATE_TYPE_MANUAL = 1; //手动升级
	public static final int RESPONSE_BODY_STATE_NONE_ERR = 0; // 无错误
	
	/**
	 * Photo request codes pair portrait and landscape per source: local 1 and 2, camera 3 and 4,
	 * zoom 5 and 6. 7 shows the custom skin preview and 8 is wallpaper in portrait only.
	 */
	public final static int REQUEST_GET_PHOTO_FORM_LOCAL_PORT = 1;
	public final static int REQUEST_GET_PHOTO_FORM_LOCAL_LAND = 2;
	
	public final static int REQUEST_GET_PHOTO_FROM_CAMERA_PORT = 3;
	public final static int REQUEST_GET_PHOTO_FROM_CAMERA_LAND = 4;
	
	public final static int REQUEST_GET_PHOTO_FROM_ZOOM_PORT = 5;
	public final static int REQUEST_GET_PHOTO_FROM_ZOOM_LAND = 6;
	public final static int REQUEST_SHOW_CUSTOM_SKIN_PRIVIEW = 7;
	public final static int REQUEST_GET_PHOTO_FROM_WALLPAPER_PORT = 8;
}
