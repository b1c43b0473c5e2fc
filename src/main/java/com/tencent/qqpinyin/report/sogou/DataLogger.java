/*
 * Counts user-interface events of an input method under short string keys, and turns those counts
 * into a report string or a one-line file. A single shared instance holds a map from each key to
 * an Integer count. log() adds to the map, reset() zeroes every key in the orderKeys array, and
 * clear() empties the map. Candidate-selection events take a two-step path: logClickCand() bumps
 * private counters, and logClickData() later folds each nonzero counter into the map as one event
 * and zeroes the counters. saveLog() writes the ordered keys as key=value pairs joined by "|",
 * loadLog() parses the same layout back, and saveLogSyncIntervalTime() limits how often a
 * background save starts.
 */
package com.tencent.qqpinyin.report.sogou;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the event keys as public static strings, plus one instance array, orderKeys, that sets
 * which keys are zeroed, reported and saved, and in what order. orderKeys is built from the static
 * fields when the instance is constructed, so it holds whatever values those fields have at that
 * moment. A key outside orderKeys still counts in the map, but getReportContext() and saveLog() do
 * not emit it.
 */
public class DataLogger {
    
    /**
     * Created by the first getInstance() call; every later call returns the same object.
     */
    private static DataLogger logger = null;
    
    //统计项键值
    public static String TOOLBAR_BAR_SETTING_CLICK = "b1";//toolbar栏点击
    /**
     * Each value is a map key made of "b" plus a number, and that exact string is what appears in
     * the report and the saved file. Changing a value renames the entry there, and a file saved
     * before the change would load the count under the old string.
     */
    public static String TOOLBAR_BOARD_SETTING_CLICK = "b2";//toolbar盘点击
    public static String TOOLBAR_KEYBOARD_SWITCH_CLICK = "b3";//toolbar切换键盘键点击
    public static String TOOLBAR_PHRASES_CLICK = "b4";//toolbar常用语点击
    public static String TOOLBAR_UTILITY_CLICK = "b5";//toolbar工具点击
    public static String TOOLBAR_SKIN_SWITCH_CLICK = "b6";//toolbar主题盘点击
    public static String TOOLBAR_TRA2SIM_CLICK = "b7";//toolbar繁简切换
    public static String TOOLBAR_EN_ASSOCIATION_CLICK = "b8";//toolbar英文联想开
    public static String TOOLBAR_VOICE_SETTING_CLICK = "b9";//toolbar语音设置
    public static String TOOLBAR_KEYBOARD_HEIGHT_CLICK = "b10";//toolbar键盘高度设置
    public static String TOOLBAR_MORE_SETTING_CLICK = "b11";//toolbar更多设置
    public static String FUN_KEY_EN_CN_SWITCH_CLICK = "b12";//功能键中英文按键或者长按中英文按键
    public static String FUN_KEY_SYMBOL_CLICK = "b13";//符号表情按键
    public static String FUN_KEY_NUM_CLICK = "b14";//数字按键
    public static String VOICE_TOOLBAR_ICON_CLICK = "b15";//语音输入图标
    public static String VOICE_LONG_PRESS_SPACE = "b16";//长按空格完成语音输入
    public static String SKIN_SETTING_PLUS_CLICK = "b17";//主题设置页“下载更多”加号点击
    public static String SKIN_CUSTOM_PLUS_CLICK = "b18";//主题设置页“自定义”加号点击
    public static String KEYBOARD_SWITCH_ENGLISH_NUM = "b19";//使用切换键盘键-英文数字键盘
    public static String KEYBOARD_SWITCH_PINYIN_NUM = "b20";//使用切换键盘键-中文数字键盘
    public static String KEYBOARD_SWITCH_PINYIN_QWERT = "b21";//使用切换键盘键-中文全拼键盘
    public static String KEYBOARD_SWITCH_ENGLISH_QWERT = "b22";//使用切换键盘键-英文全键盘
    public static String KEYBOARD_SWITCH_STROKE = "b23";//使用切换键盘键-笔划键盘
    public static String KEYBOARD_SWITCH_HANDWRITING = "b24";//使用切换键盘键-手写键盘
    public static String KEYBOARD_SWITCH_SHUANGPIN = "b25";//使用切换键盘键-双拼键盘
    public static String KEYBOARD_SWITCH_WUBI = "b26";//使用切换键盘键-五笔键盘
    public static String PY_NUM_COMMIT_WORD_COUNT = "b27";//上屏词数——中文数字键盘
    public static String PY_QWERT_COMMIT_WORD_COUNT = "b28";//上屏词数——中文全拼双拼五笔
    public static String PY_NUM_COMMIT_BACKSPACE_COUNT = "b29";//退格键删除次数——中文数字键盘
    public static String PY_NUM_CAND_COMMIT_BACKSPACE_COUNT = "b30";//退格键删候选词次数——中文数字键盘
    public static String PY_QWERT_COMMIT_BACKSPACE_COUNT = "b31";//退格键删除次数——中文全拼双拼五笔
    public static String PY_QWERT_CAND_COMMIT_BACKSPACE_COUNT = "b32";//退格键删候选词次数——中文全拼双拼五笔
    public static String PY_NUM_CLEAR_CLICK_COUNT = "b33";//中文数字键盘清除次数C点击
    public static String PY_QWERT_CLEAR_LEFT_SLIDE_COUNT = "b34";//中文键盘左滑Del清除次数
    public static String PY_QWERT_COMMIT_COUNT = "b35";//中文全拼双拼五笔总上屏次数
    public static String PY_QWERT_FIRST_SCREEN_COMMIT_COUNT = "b36";//中文第一屏候选选中次数
    public static String PY_QWERT_FIRST_PAGE_COMMIT_COUNT = "b37";//中文第一页首选选中次数
    public static String PY_QWERT_FIRST_CAND_COMMIT_COUNT = "b38";//中文候选词位置
    public static String PY_QWERT_NON_ASSOCIATIVE_COMMIT_COUNT = "b39";//中文非联想上屏次数
    public static String PY_QWERT_NON_ASSOCIATIVE_FIRST_CAND_COMMIT_COUNT = "b40";//中文非联想候选词位置
    public static String PY_NUM_COMMIT_COUNT = "b41";//中文数字键盘总上屏次数
    public static String PY_NUM_FIRST_SCREEN_COMMIT_COUNT = "b42";//中文数字键盘第一屏候选选中次数
    public static String PY_NUM_FIRST_PAGE_COMMIT_COUNT = "b43";//中文数字键盘第一页首选选中次数
    public static String PY_NUM_FIRST_CAND_COMMIT_COUNT = "b44";//中文数字键盘候选词位置
    public static String PY_NUM_NON_ASSOCIATIVE_COMMIT_COUNT = "b45";//中文数字键盘非联想上屏次数
    public static String PY_NUM_NON_ASSOCIATIVE_FIRST_CAND_COMMIT_COUNT = "b46";//中文数字键盘非联想候选词位置
    public static String KEY_ALL_CLICK_COUNT = "b47";//键盘点击次数
    public static String KEY_ALL_COMMIT_WORDS_SUM = "b48";//键盘输入文字总数
    public static String KEY_USE_SPACE_COMMIT_COUNT = "b49";//输入长句使用空格上屏次数
    public static String KEY_USE_ENTER_COMMIT_COUNT = "b50";//输入长句使用回车上屏次数 
    public static String EDIT_BOARD_USE_DELETE_COUNT = "b51";//编辑盘删除剩余文字次数 
    public static String LONG_PRESS_CAND_USER_DICT_COUNT = "b52";//长按候选词出现个人词库的次数
    public static String LONG_PRESS_CAND_USER_DICT_DELETE_COUNT = "b53";//长按候选词删除个人词库次数
    public static String LONG_PRESS_CAND_CONTACT_COUNT = "b54";//长按候选词联系人信息的次数
    public static String LONG_PRESS_CAND_CONTACT_INSERT_COUNT = "b55";//长按候选词添加到联系人的次数
    
    //用户习惯
    public static String PY_QWERT_SYMBOL_FIRST_CAND_COMMIT_COUNT = "b56";//中文全键盘符号首选上屏
    /**
     * This key and PY_QWERT_SYMBOL_FIRST_CAND_COMMIT_COUNT above it are not in orderKeys. log()
     * still counts them in the map, but getReportContext() and saveLog() do not write them,
     * reset() does not zero them, and the clear() inside loadLog() drops them unless the file
     * lists them.
     */
    public static String PY_NUM_SYMBOL_FIRST_CAND_COMMIT_COUNT = "b57";//中文数字键盘符号首选上屏
    
    public static String KEYBOARD_SWITCH_ONE_HAND_MODEL = "b58";//切换键盘-单手模式
    public static String KB_CHANGE_TRANSPARENCY_ONE_HAND_MODEL_COUNT = "b59";//单手模式切换透明度次数
    public static String TOOLBAR_EMOJI_FACE_CLICK = "b60";//Toolbar-表情点击次数
    public static String EXPRESSION_EMOJI_COMMIT_COUNT = "b61";//emoji键盘点击上屏次数
    public static String EXPRESSION_SYMBOL_COMMIT_COUNT = "b62";//符号表情键盘点击上屏次数
    public static String SYMBOL_BOARD_FACE_TYPE_COMMIT_COUNT = "b63";//符号表情键盘表情上屏次数
    public static String KB_NUM_KEY0_FACE_COMMIT_COUNT = "b64";//数字键盘点击0键位表情上屏次数
    
    public static String VOICE_BOARD_HINT_NOW_USE = "b65";//语音输入提示键盘-点击“立即使用”
    public static String VOICE_BOARD_HINT_NEXT_SELECT = "b66";//语音输入提示键盘-点击“下次不再选择”
    public static String VOICE_BOARD_SWITCH_LANGUAGE = "b67";//语音输入键盘——按切换普通话方言键次数
    public static String VOICE_SPACE_KEY_SWITCH_LANGUAGE = "b68";//长按空格——按切换普通话方言次数
    public static String VOICE_SPACE_KEY_CANCEL_INPUT = "b69";//长按空格——按取消本次录音次数
    
    public static String DICT_SYNC_ACCOUNT_MY_DICTS = "b70";//“同步账号”-“我的词库”点击
    public static String DICT_SYNC_ACCOUNT_IMPORT_PC_DICT = "b71";//“同步账号”-“导入电脑词库到手机”点击
    public static String DICT_SYNC_ACCOUNT_CONFIG_BACKUP_TO_SERVER = "b72";//“同步账号”-“备份自定义设置和词库到服务器”点击
    public static String DICT_SYNC_ACCOUNT_CONFIG_RECOVER_FROM_SERVER = "b73";//“同步账号”-“从服务器恢复自定义设置和词库”点击
    public static String DICT_SYNC_MANAGER_SYNC_MY_DICTS = "b74";//“词库管理”-“同步我的词库”点击
    public static String CONTACT_CANDIDATE_CLICK_ASSOCIATION = "b75";    //联系人候选词点击联想    
    public static String CONTACT_INFO_DIALOG_CLICK_OK = "b76";//输入法中的弹出联系人确定按钮点击
    public static String KEYBOARD_SWITCH_HW_HALF_AND_FULL = "b77";//手写键盘半角全角切换
    public static String PHRASE_TAB_COMMIT_COUNT = "b78";//常用语-常用语标签上屏次数
    public static String PHRASE_RECOMMEND_TAB_CLICK_COUNT = "b79";//常用语-推荐常用语标签点击
    public static String PHRASE_RECOMMEND_TAB_COMMIT_COUNT = "b80";//常用语-推荐常用语标签上屏次数
    public static String PHRASE_EDIT_COUNT = "b81";//常用语-编辑次数
    public static String PHRASE_SYNC_COUNT = "b82";//常用语-同步次数
    
    public static String SYMBOL_BOARD_KEY_DELETE_COUNT = "b83";//符号板-删除键次数
    public static String EXPRESSION_BOARD_KEY_DELETE_COUNT = "b84";//表情板-删除键次数
    public static String KB_CN_QWERT_PAGE_BTN_COUNT = "b85";//中-全拼-翻页按键
    public static String KB_CN_NUM_PAGE_BTN_COUNT = "b86";//中-t9-翻页按键
    public static String KB_CN_SHUANGPIN_PAGE_BTN_COUNT = "b87";//中-双拼-翻页按键
    public static String KB_CN_BIHUA_PAGE_BTN_COUNT = "b88";//中-笔画-翻页按键
    public static String KB_CN_SHOUXIE_PAGE_BTN_COUNT = "b89";//中-手写-翻页按键
    public static String KB_CN_WUBI_PAGE_BTN_COUNT = "b90";//中-五笔-翻页按键
    public static String KB_EN_QWERT_PAGE_BTN_COUNT = "b91";//英-全键盘-翻页按键
    public static String KB_EN_NUM_PAGE_BTN_COUNT = "b92";//英-t9键盘-翻页按键
    public static String KB_PY_NUM_DIRECT_KEY_COUNT = "b93";//t9输入直接使用非0-9数字键 
    public static String KB_STROKE_DIRECT_KEY_COUNT = "b94";//笔画键盘中直接使用非hspz符
    public static String KB_SLIDE_MOVE_CURSOR_COUNT = "b95";//滑动普通键盘左右来移动光标
    public static String ONE_HAND_KB_CLOSE_COUNT = "b96";//单手模式-关闭键次数
    public static String ONE_HAND_KB_MOVE_COUNT = "b97";//单手模式-移动键盘次数
    /**
     * This key and ONE_HAND_KB_ALPHA_CHANGE_TIME_SUM below it are left out of orderKeys, so their
     * counts stay in memory only and are not reported or saved.
     */
    public static String ONE_HAND_KB_ACTIVATE_COUNT = "b98";//单手模式-激活次数
    public static String ONE_HAND_KB_ALPHA_CHANGE_TIME_SUM = "b99";//单手模式透明度变换次数
    
    /**
     * The font keys follow ONE_HAND_KB_MOVE_COUNT directly in orderKeys. In the report and the
     * file, b100 therefore comes right after b97, with b98 and b99 skipped.
     */
    public static String TOOLBAR_FONT_SETTING_CLICK = "b100";
    public static String FONT_ADD_CLICK = "b101";
    public static String FONT_YAYA_DL_CLICK = "b102";
    public static String FONT_KAITI_DL_CLICK = "b103";
    public static String FONT_XIAOLISHU_DL_CLICK = "b104";
    public static String FONT_YOUYUAN_DL_CLICK = "b105";
    
    public static String INLINE_EDITMODE_CLICK = "b106";//行内编辑模式开
    public static String PERSONALCENTER_PHRASE_SYNC_CLICK = "b107";//个人中心-常用语同步点击
    public static String CANDIDATE_EMOJI_CLICK = "b108";
    public static String ASSOCIATE_EMOJI_CLICK = "b109";
    public static String ONLINE_EXP_CLICK = "b110";//在线表情
    public static String ONLINE_EXP_QQ_CLICK = "b111";
    public static String ONLINE_EXP_WEIXIN_CLICK = "b112";
    public static String ONLINE_EXP_OTHER_CLICK = "b113";
    public static String SORT_EXP_CLICK = "b114";//长按本地表情弹出“排序”点击
    public static String DELETE_EXP_CLICK = "b115";//长按本地表情弹出“删除表情”点击
    public static String ONLINE_AD_EXP_CLICK = "b116";
    public static String ONLINE_HAVEDOWNLOAD_EXP_CLICK = "b117";
    public static String TOOLBAR_OFF_VOICE_CLICK = "b118";
    public static String SLIDE_DOWNLOAD_OFF_VOICE = "b119";
    public static String OFF_VOICE_BOARD_DOWNLOAD_AND_USE_CLICK = "b120";
    public static String OFF_VOICE_BOARD_HELP_CLICK = "b121";
    public static String OFF_VOICE_BOARD_SETTING_CLICK = "b122";
    public static String OFF_VOICE_BOARD_UNINSTALL_CLICK = "b123";
    public static String OFF_VOICE_SLIDE_LANGUAGE_CLICK = "b124";
    public static String OFF_VOICE_SLIDE_CANCEL_CLICK = "b125";
    public static String EASTER_ASS_SHOW = "b126";
    public static String EASTER_ASS_CLICK = "b127";//彩蛋点击上屏

    public static String CUSTOM_SKIN_PHOTO_CLICK = "b128";//自定义壁纸点击图片库
    public static String CUSTOM_SKIN_TAKEPHOTO_CLICK = "b129";//自定义壁纸点击拍照
    public static String CUSTOM_SKIN_SAVE_CLICK = "b130";//自定义壁纸点击保存
    public static String CUSTOM_SKIN_USE_CLICK = "b131";//自定义壁纸点击使用
    
    public static String COMMIT_ALL_EXP_CLICK = "b132";//上屏所有表情   
    public static String COMMIT_EXP_WEIXIN_CLICK = "b133";//上屏微信文字表情
    public static String COMMIT_EXP_WEIXIN_EMOJI_CLICK = "b134";//点击微信Emoji表情
    public static String COMMIT_EXP_WEIXIN_YAN_CLICK = "b135";//点击微信颜文字
    public static String COMMIT_EXP_QQ_CLICK = "b136";//上屏QQ文字表情
    public static String COMMIT_EXP_QQ_EMOJI_CLICK = "b137";//点击QQEmoji表情
    public static String COMMIT_EXP_QQ_YAN_CLICK = "b138";//点击QQ颜文字
    public static String COMMIT_EXP_OTHER_CLICK = "b139";//上屏其他类文字表情
    public static String COMMIT_EXP_OTHER_EMOJI_CLICK = "b140";//点击其他类Emoji表情
    public static String COMMIT_EXP_OTHER_YAN_CLICK = "b141";//点击其他类颜文字
    public static String EXP_SHOP_LIST_DOWNLOAD_CLICK = "b142";//表情商店列表点击下载
    public static String EXP_SHOP_LIST_MORE_CLICK = "b143";//表情商店列表点击查看所有
    public static String EXP_SHOP_MORE_DOWNLOAD_CLICK = "b144";//查看所有里面点击下载
    public static String EXP_MORE_CLICK = "b145";//更多点击    

    public static String PANEL_DICT_CLICK = "b146";//词库点击
    public static String PANEL_MY_CLICK = "b147";//我点击
    public static String PANEL_SETTING_CLICK = "b148";//设置点击
    public static String PANEL_ACTIVATION_CLICK = "b149";//激活点击
    public static String PANEL_ACTIVATION_ADV_CLICK = "b150";//激活广告点击
    public static String PANEL_MY_LOGIN_CLICK = "b151";//个人中心登陆点击
    public static String PANEL_MY_ENTER_CENTER_CLICK = "b152";//进入个人中心点击
    public static String PANEL_MY_GRADE_CLICK = "b153";//成长等级
    public static String PANEL_MY_STATISTICS_CLICK = "b154";//使用统计
    public static String PANEL_MY_SYNC_CLICK = "b155";//同步
    public static String QQ_LOGIN_CLICK = "b156";//QQ登陆
    public static String PERSONAL_GRADE_PAGE = "b157";//成长等级页
    public static String PERSONAL_STATISTICS_PAGE = "b158";//使用统计页
    public static String PERSONAL_SYNC_PAGE = "b159";//同步页
    public static String PERSONAL_LOGOUT = "b160";//个人中心-退出
    public static String PERSONAL_GROW_RULES = "b161";//个人中心-查看成长规则
    public static String PERSONAL_GROW_RULES_LINK = "b162";//个人中心-成长规则-跳转
    public static String PERSONAL_FRIENDS_INFO = "b163";//个人中心-好友资料
    public static String PERSONAL_PHONE_INPUT = "b164";//个人中心-手机输入
    public static String PERSONAL_PC_INPUT = "b165";//个人中心-电脑输入
    public static String SETIINGS_ITEM_PERSONAL_CENTER = "b166";//设置主界面个人中心点击
    public static String SETIINGS_ITEM_DICT_MANAGER = "b167";//设置主界面词库管理点击
    public static String DICT_CATE_CLICK = "b168";//词库管理主界面，分类功能点击
    public static String DICT_MANAGER_CLICK = "b169";//词库管理主界面，词库管理点击
    public static String DICT_SEARCH_CLICK = "b170";//词库管理主界面，搜索点击
    public static String DICT_HOT_CLICK = "b171";//词库管理主界面，新鲜热辣点击
    public static String DICT_ALL_CLICK = "b172";//词库管理主界面，全部词库点击
    public static String DICT_DOWNLOADED_CLICK = "b173";//词库管理主界面，已下载点击
    public static String DICT_HOT_DETAIL_CLICK = "b174";//词库管理主界面，新鲜热辣词库点击，进入显示详情界面
    public static String DICT_HOT_DOWNLOAD_CLICK = "b175";//词库管理主界面，新鲜热辣词库点击，进入显示详情界面后，点击“下载”
    public static String DICT_ALL_DOWNLOAD_CLICK = "b176";//词库管理主界面，全部词库点击“下载”
    public static String DICT_DOWNLOADED_DELETE_CLICK = "b177";//词库管理主界面，已下载点击“删除”
    
    public static String DICT_MANAGER_PHRASE_CLICK = "b178";//词库管理(二级目录中)，常用语点击
    public static String DICT_MANAGER_LOCAL_DICT_CLICK = "b179";//词库管理(二级目录中)，本地词库-点击更多
    public static String DICT_MANAGER_ADDRESSLIST_CLICK = "b180";//词库管理(二级目录中)，本地词库-点击通讯录词库更新
    public static String DICT_MANAGER_HOT_WORD_CLICK = "b181";//词库管理(二级目录中)，本地词库-点击网络热词-同步
    public static String DICT_MANAGER_PHRASE_IMPORT_CLICK = "b182";//词库管理(二级目录中)，常用语-导入按钮
    public static String DICT_MANAGER_PHRASE_EXPORT_CLICK = "b183";//词库管理(二级目录中)，常用语-导出按钮
    public static String DICT_MANAGER_PHRASE_EDIT_CLICK = "b184";//词库管理(二级目录中)，常用语-编辑按钮
    
    public static String KEYBOARD_SWITCH_CLICK = "b185";//切换键盘键-切换按键（单击）
    public static String KEYBOARD_SWITCH_QICON_CLICK = "b186";//点击切换键盘键-q图标
    public static String KEYBOARD_SWITCH_QICON_LONGPRESS = "b187";//长按切换键盘键-q图标
    
    public static String ACTION_SHARE = "b188";//分享
    public static String ACTION_SHARE_TO_WEIXIN = "b189";//分享-微信
    public static String ACTION_SHARE_TO_FRIENDSTER = "b190";//分享-朋友圈
    public static String ACTION_SHARE_TO_QQ = "b191";//分享-QQ
    public static String ACTION_SHARE_TO_QQ_ZONE = "b192";//分享-QQ空间
    
    public static String DICT_CUSTOMPHRASE_SYNC_CLICK = "b193";//词库-常用语-同步按钮点击
    public static String CENTER_CUSTOMPHRASE_SYNC_CLICK = "b194";//个人中心-常用语-同步按钮点击
    
    public static String ZERO_KEY_TO_EXPRESSION_CLICK ="b195";   //零键入口表情键点击    
    public static String EXPRESSION_TAB_EMOJI_CLICK = "b196";   //表情面板里面的emoji标签点击
    public static String EXPRESSION_TAB_YAN_CLICK = "b197";   //表情面板里面的颜文字标签点击
    public static String EXPRESSION_TAB_EXP_CLICK = "b198";   //表情面板里面的表情标签点击
    public static String EXPRESSION_RECOMMEND_EXP_DOWNLOAD = "b199";   //推荐表情下载按钮点击
    public static String EXPRESSION_RECOMMEND_EXP_DETAIL = "b200";  //推荐表情查看详情点击  

    /**
     * Like every other key, these cloud keys are plain sums in the map. Each call adds the amount
     * passed to log(key, value), so a caller can add 1 per event or a larger batch.
     */
    public static String CAND_COMMIT_COUNT_UNDER_CLOUD ="b201";// 候选区无云联想上屏次数
    public static String COMMON_CLOUD_SHOW_COUNT_TOTAL ="b202";// 通用云联想出现次数之和
    public static String COMMON_CLOUD_SHOW_COUNT_WHEN_COMMIT ="b203";//通用云联想提交时出现次数之和
    public static String COMMON_CLOUD_SELECT_COUNT ="b204";//通用云联想点选次数
    public static String COMMON_CLOUD_FIRST_REPEAT_WITH_COMMIT ="b205";//通用云联想首词和提交词重合次数
    public static String FREE_CLOUD_SHOW_COUNT_TOTAL ="b206";//自由云联想出现次数之和
    public static String FREE_CLOUD_SHOW_COUNT_WHEN_COMMIT ="b207";//自由云联想提交时出现次数之和
    public static String FREE_CLOUD_SELECT_COUNT ="b208";//自由云联想云点选次数
    public static String FREE_CLOUD_FIRST_REPEAT_WITH_COMMIT ="b209";//自由云联想首词和提交重合次数
    public static String FREE_CLOUD_FIRST_SELECT_COUNT ="b210";//自由云联想首词点选次数
    
    public static String Q_ICON_CHANGE_KEYBORD_COUNT = "b211";//q图标切换到QQ键盘
    public static String Q_ICON_ASK_EGGSHELL_COUNT = "b212";//q图标询问蛋壳次数
    public static String Q_ICON_EGGSHELL_SUBMENU_COUNT = "b213";//q图标蛋壳二级目录次数
    public static String Q_ICON_EGGSHELL_SUBMENU_PRAISE_COUNT = "b214";//蛋壳二级目录中，赞按钮事件
    public static String Q_ICON_EGGSHELL_SUBMENU_DETAIL_COUNT = "b215";//蛋壳二级目录中，查看详情事件
    
    public static String CUSTOM_SKIN_CLICK_WALLPAPER_COUNT = "b216";//进入壁纸设置界面次数
    public static String CUSTOM_SKIN_CLICK_COLORFUL_COUNT = "b217";//进入配色主题设置界面次数
    public static String CUSTOM_SKIN_CLICK_WALLPAPER_ONLINE_COUNT = "b218";//使用在线壁纸
    public static String CUSTOM_SKIN_CLICK_WALLPAPER_CANCEL_COUNT = "b219";//取消更换壁纸
    public static String CUSTOM_SKIN_CLICK_COLORFUL_USE_COUNT = "b220";//使用配色主题
    public static String CUSTOM_SKIN_CLICK_COLORFUL_CANCEL_COUNT = "b221";//取消使用配色主题
    
    /**
     * Maps each key string to an Integer count; the map is raw-typed, so every read casts to
     * Integer. Once reset() has filled in zeros, get() on an ordered key returns 0 rather than
     * null. After clear() without reset(), get() returns null for every key: getReportContext()
     * prints that as the text null, and saveLog() cannot convert it.
     */
    private Map dataMap = null; //数据记录
    /**
     * Wall-clock milliseconds of the last save that saveLogSyncIntervalTime() started. Because it
     * starts at 0, the first call sees the full current time as elapsed, and that call saves.
     */
    private long logTime = 0;//时间记录    
    /**
     * These ten counters mirror the ten candidate keys matched in logClickCand(). They live
     * outside the map, are never saved or reported directly, and reach the map only through
     * logClickData(). resetClickData() restores their starting zero.
     */
    private int m_nPY_QWERT_FIRST_SCREEN_COMMIT_COUNT = 0;//中文第一屏候选选中次数
    private int m_nPY_QWERT_FIRST_PAGE_COMMIT_COUNT = 0;//中文第一页首选选中次数
    private int m_nPY_QWERT_FIRST_CAND_COMMIT_COUNT = 0;//中文候选词位置
    private int m_nPY_QWERT_NON_ASSOCIATIVE_COMMIT_COUNT = 0;//中文非联想上屏次数
    private int m_nPY_QWERT_NON_ASSOCIATIVE_FIRST_CAND_COMMIT_COUNT = 0;//中文非联想候选词位置
    private int m_nPY_NUM_FIRST_SCREEN_COMMIT_COUNT = 0;//中文数字键盘第一屏候选选中次数
    private int m_nPY_NUM_FIRST_PAGE_COMMIT_COUNT = 0;//中文数字键盘第一页首选选中次数
    private int m_nPY_NUM_FIRST_CAND_COMMIT_COUNT = 0;//中文数字键盘候选词位置
    private int m_nPY_NUM_NON_ASSOCIATIVE_COMMIT_COUNT = 0;//中文数字键盘非联想上屏次数
    private int m_nPY_NUM_NON_ASSOCIATIVE_FIRST_CAND_COMMIT_COUNT = 0;//中文数字键盘非联想候选词位置
    
    // 上报与保存时使用的键顺序
    private final String[] orderKeys = {
            TOOLBAR_BAR_SETTING_CLICK,//toolbar栏点击
            TOOLBAR_BOARD_SETTING_CLICK,//toolbar盘点击
            TOOLBAR_KEYBOARD_SWITCH_CLICK,//toolbar切换键盘键点击
            TOOLBAR_PHRASES_CLICK,//toolbar常用语点击
            TOOLBAR_UTILITY_CLICK,//toolbar工具点击
            TOOLBAR_SKIN_SWITCH_CLICK,//toolbar主题盘点击
            TOOLBAR_TRA2SIM_CLICK,//toolbar繁简切换
            TOOLBAR_EN_ASSOCIATION_CLICK,//toolbar英文联想开
            TOOLBAR_VOICE_SETTING_CLICK,//toolbar语音设置
            TOOLBAR_KEYBOARD_HEIGHT_CLICK,//toolbar键盘高度设置
            TOOLBAR_MORE_SETTING_CLICK,//toolbar更多设置
            FUN_KEY_EN_CN_SWITCH_CLICK,//功能键中英文按键或者长按中英文按键
            FUN_KEY_SYMBOL_CLICK,//符号表情按键
            FUN_KEY_NUM_CLICK,//数字按键
            VOICE_TOOLBAR_ICON_CLICK,//语音输入图标
            VOICE_LONG_PRESS_SPACE,//长按空格完成语音输入
            SKIN_SETTING_PLUS_CLICK,//主题设置页“下载更多”加号点击
            SKIN_CUSTOM_PLUS_CLICK,//主题设置页“自定义”加号点击
            KEYBOARD_SWITCH_ENGLISH_NUM,//使用切换键盘键-英文数字键盘
            KEYBOARD_SWITCH_PINYIN_NUM,//使用切换键盘键-中文数字键盘
            KEYBOARD_SWITCH_PINYIN_QWERT,//使用切换键盘键-中文全拼键盘
            KEYBOARD_SWITCH_ENGLISH_QWERT,//使用切换键盘键-英文全键盘
            KEYBOARD_SWITCH_STROKE,//使用切换键盘键-笔划键盘
            KEYBOARD_SWITCH_HANDWRITING,//使用切换键盘键-手写键盘
            KEYBOARD_SWITCH_SHUANGPIN,//使用切换键盘键-双拼键盘
            KEYBOARD_SWITCH_WUBI,//使用切换键盘键-五笔键盘            
            PY_NUM_COMMIT_WORD_COUNT,//上屏词数——中文数字键盘
            PY_QWERT_COMMIT_WORD_COUNT,//上屏词数——中文全拼双拼五笔
            PY_NUM_COMMIT_BACKSPACE_COUNT,//退格键删除次数——中文数字键盘
            PY_NUM_CAND_COMMIT_BACKSPACE_COUNT,//退格键删候选词次数——中文数字键盘
            PY_QWERT_COMMIT_BACKSPACE_COUNT,//退格键删除次数——中文全拼双拼五笔
            PY_QWERT_CAND_COMMIT_BACKSPACE_COUNT,//退格键删候选词次数——中文全拼双拼五笔
            PY_NUM_CLEAR_CLICK_COUNT,//中文数字键盘清除次数——点击
            PY_QWERT_CLEAR_LEFT_SLIDE_COUNT,//中文键盘左滑Del清除次数
            PY_QWERT_COMMIT_COUNT,//中文全拼双拼五笔总上屏次数
            PY_QWERT_FIRST_SCREEN_COMMIT_COUNT,//中文第一屏候选选中次数
            PY_QWERT_FIRST_PAGE_COMMIT_COUNT,//中文第一页首选选中次数
            PY_QWERT_FIRST_CAND_COMMIT_COUNT,//中文候选词位置
            PY_QWERT_NON_ASSOCIATIVE_COMMIT_COUNT,//中文非联想上屏次数
            PY_QWERT_NON_ASSOCIATIVE_FIRST_CAND_COMMIT_COUNT,//中文非联想候选词位置
            PY_NUM_COMMIT_COUNT,//中文数字键盘总上屏次数
            PY_NUM_FIRST_SCREEN_COMMIT_COUNT,//中文数字键盘第一屏候选选中次数
            PY_NUM_FIRST_PAGE_COMMIT_COUNT,//中文数字键盘第一页首选选中次数
            PY_NUM_FIRST_CAND_COMMIT_COUNT,//中文数字键盘候选词位置
            PY_NUM_NON_ASSOCIATIVE_COMMIT_COUNT,//中文数字键盘非联想上屏次数
            PY_NUM_NON_ASSOCIATIVE_FIRST_CAND_COMMIT_COUNT,//中文数字键盘非联想候选词位置
            KEY_ALL_CLICK_COUNT,//键盘点击次数
            KEY_ALL_COMMIT_WORDS_SUM,//键盘输入文字总数
            KEY_USE_SPACE_COMMIT_COUNT,//输入长句使用空格上屏次数
            KEY_USE_ENTER_COMMIT_COUNT,//输入长句使用回车上屏次数 
            EDIT_BOARD_USE_DELETE_COUNT,//编辑盘删除剩余文字次数 
            LONG_PRESS_CAND_USER_DICT_COUNT,//长按候选词出现个人词库的次数
            LONG_PRESS_CAND_USER_DICT_DELETE_COUNT,//长按候选词删除个人词库次数
            LONG_PRESS_CAND_CONTACT_COUNT,//长按候选词联系人信息的次数
            LONG_PRESS_CAND_CONTACT_INSERT_COUNT,//长按候选词添加到联系人的次数 
            KEYBOARD_SWITCH_ONE_HAND_MODEL,
            KB_CHANGE_TRANSPARENCY_ONE_HAND_MODEL_COUNT,
            TOOLBAR_EMOJI_FACE_CLICK,
            EXPRESSION_EMOJI_COMMIT_COUNT,
            EXPRESSION_SYMBOL_COMMIT_COUNT,
            SYMBOL_BOARD_FACE_TYPE_COMMIT_COUNT,
            KB_NUM_KEY0_FACE_COMMIT_COUNT,
            VOICE_BOARD_HINT_NOW_USE,
            VOICE_BOARD_HINT_NEXT_SELECT,
            VOICE_BOARD_SWITCH_LANGUAGE,
            VOICE_SPACE_KEY_SWITCH_LANGUAGE,
            VOICE_SPACE_KEY_CANCEL_INPUT,
            DICT_SYNC_ACCOUNT_MY_DICTS,
            DICT_SYNC_ACCOUNT_IMPORT_PC_DICT,
            DICT_SYNC_ACCOUNT_CONFIG_BACKUP_TO_SERVER,
            DICT_SYNC_ACCOUNT_CONFIG_RECOVER_FROM_SERVER,
            DICT_SYNC_MANAGER_SYNC_MY_DICTS,
            CONTACT_CANDIDATE_CLICK_ASSOCIATION,
            CONTACT_INFO_DIALOG_CLICK_OK,
            KEYBOARD_SWITCH_HW_HALF_AND_FULL,
            PHRASE_TAB_COMMIT_COUNT,
            PHRASE_RECOMMEND_TAB_CLICK_COUNT,
            PHRASE_RECOMMEND_TAB_COMMIT_COUNT,
            PHRASE_EDIT_COUNT,
            PHRASE_SYNC_COUNT,
            SYMBOL_BOARD_KEY_DELETE_COUNT,
            EXPRESSION_BOARD_KEY_DELETE_COUNT,
            KB_CN_QWERT_PAGE_BTN_COUNT,
            KB_CN_NUM_PAGE_BTN_COUNT,
            KB_CN_SHUANGPIN_PAGE_BTN_COUNT,
            KB_CN_BIHUA_PAGE_BTN_COUNT,
            KB_CN_SHOUXIE_PAGE_BTN_COUNT,
            KB_CN_WUBI_PAGE_BTN_COUNT,
            KB_EN_QWERT_PAGE_BTN_COUNT,
            KB_EN_NUM_PAGE_BTN_COUNT,
            KB_PY_NUM_DIRECT_KEY_COUNT,
            KB_STROKE_DIRECT_KEY_COUNT,
            KB_SLIDE_MOVE_CURSOR_COUNT,
            ONE_HAND_KB_CLOSE_COUNT,
            ONE_HAND_KB_MOVE_COUNT,
            TOOLBAR_FONT_SETTING_CLICK,
            FONT_ADD_CLICK,
            FONT_YAYA_DL_CLICK,
            FONT_KAITI_DL_CLICK,
            FONT_XIAOLISHU_DL_CLICK,
            FONT_YOUYUAN_DL_CLICK,
            
            INLINE_EDITMODE_CLICK,
            PERSONALCENTER_PHRASE_SYNC_CLICK,
            CANDIDATE_EMOJI_CLICK,
            ASSOCIATE_EMOJI_CLICK,
            ONLINE_EXP_CLICK,
            ONLINE_EXP_QQ_CLICK,
            ONLINE_EXP_WEIXIN_CLICK,
            ONLINE_EXP_OTHER_CLICK,
            SORT_EXP_CLICK,
            DELETE_EXP_CLICK,
            ONLINE_AD_EXP_CLICK,
            ONLINE_HAVEDOWNLOAD_EXP_CLICK,
            TOOLBAR_OFF_VOICE_CLICK,
            SLIDE_DOWNLOAD_OFF_VOICE,
            OFF_VOICE_BOARD_DOWNLOAD_AND_USE_CLICK,
            OFF_VOICE_BOARD_HELP_CLICK,
            OFF_VOICE_BOARD_SETTING_CLICK,
            OFF_VOICE_BOARD_UNINSTALL_CLICK,
            OFF_VOICE_SLIDE_LANGUAGE_CLICK,
            OFF_VOICE_SLIDE_CANCEL_CLICK,
            EASTER_ASS_SHOW,
            EASTER_ASS_CLICK,
            CUSTOM_SKIN_PHOTO_CLICK,
            CUSTOM_SKIN_TAKEPHOTO_CLICK,
            CUSTOM_SKIN_SAVE_CLICK,
            CUSTOM_SKIN_USE_CLICK,
            COMMIT_ALL_EXP_CLICK,
            COMMIT_EXP_WEIXIN_CLICK,
            COMMIT_EXP_WEIXIN_EMOJI_CLICK,
            COMMIT_EXP_WEIXIN_YAN_CLICK,
            COMMIT_EXP_QQ_CLICK,
            COMMIT_EXP_QQ_EMOJI_CLICK,
            COMMIT_EXP_QQ_YAN_CLICK,
            COMMIT_EXP_OTHER_CLICK,
            COMMIT_EXP_OTHER_EMOJI_CLICK,
            COMMIT_EXP_OTHER_YAN_CLICK,
            EXP_SHOP_LIST_DOWNLOAD_CLICK,
            EXP_SHOP_LIST_MORE_CLICK,
            EXP_SHOP_MORE_DOWNLOAD_CLICK,
            EXP_MORE_CLICK,
            PANEL_DICT_CLICK,
            PANEL_MY_CLICK,
            PANEL_SETTING_CLICK,
            PANEL_ACTIVATION_CLICK,
            PANEL_ACTIVATION_ADV_CLICK,
            PANEL_MY_LOGIN_CLICK,
            PANEL_MY_ENTER_CENTER_CLICK,
            PANEL_MY_GRADE_CLICK,
            PANEL_MY_STATISTICS_CLICK,
            PANEL_MY_SYNC_CLICK,
            QQ_LOGIN_CLICK,
            
            PERSONAL_GRADE_PAGE,
            PERSONAL_STATISTICS_PAGE,
            PERSONAL_SYNC_PAGE,
            PERSONAL_LOGOUT,
            PERSONAL_GROW_RULES,
            PERSONAL_GROW_RULES_LINK,
            PERSONAL_FRIENDS_INFO,
            PERSONAL_PHONE_INPUT,
            PERSONAL_PC_INPUT,
            SETIINGS_ITEM_PERSONAL_CENTER,// 设置主界面个人中心点击
            SETIINGS_ITEM_DICT_MANAGER,// 设置主界面词库管理点击
            
            DICT_CATE_CLICK,
            DICT_MANAGER_CLICK,
            DICT_SEARCH_CLICK,
            DICT_HOT_CLICK,
            DICT_ALL_CLICK,
            DICT_DOWNLOADED_CLICK,
            DICT_HOT_DETAIL_CLICK,
            DICT_HOT_DOWNLOAD_CLICK,
            DICT_ALL_DOWNLOAD_CLICK,
            DICT_DOWNLOADED_DELETE_CLICK,
            DICT_MANAGER_PHRASE_CLICK,
            DICT_MANAGER_LOCAL_DICT_CLICK,
            DICT_MANAGER_ADDRESSLIST_CLICK,
            DICT_MANAGER_HOT_WORD_CLICK,
            DICT_MANAGER_PHRASE_IMPORT_CLICK,
            DICT_MANAGER_PHRASE_EXPORT_CLICK,
            DICT_MANAGER_PHRASE_EDIT_CLICK,
            
            KEYBOARD_SWITCH_CLICK,
            KEYBOARD_SWITCH_QICON_CLICK,
            KEYBOARD_SWITCH_QICON_LONGPRESS,
            
            ACTION_SHARE,
            ACTION_SHARE_TO_WEIXIN,
            ACTION_SHARE_TO_FRIENDSTER,
            ACTION_SHARE_TO_QQ,
            ACTION_SHARE_TO_QQ_ZONE,
            
            DICT_CUSTOMPHRASE_SYNC_CLICK,
            CENTER_CUSTOMPHRASE_SYNC_CLICK,
            ZERO_KEY_TO_EXPRESSION_CLICK,
            EXPRESSION_TAB_EMOJI_CLICK,
            EXPRESSION_TAB_YAN_CLICK,
            EXPRESSION_TAB_EXP_CLICK,
            EXPRESSION_RECOMMEND_EXP_DOWNLOAD,
            EXPRESSION_RECOMMEND_EXP_DETAIL,
            CAND_COMMIT_COUNT_UNDER_CLOUD,
            COMMON_CLOUD_SHOW_COUNT_TOTAL,
            COMMON_CLOUD_SHOW_COUNT_WHEN_COMMIT,
            COMMON_CLOUD_SELECT_COUNT,
            COMMON_CLOUD_FIRST_REPEAT_WITH_COMMIT,
            FREE_CLOUD_SHOW_COUNT_TOTAL,
            FREE_CLOUD_SHOW_COUNT_WHEN_COMMIT,
            FREE_CLOUD_SELECT_COUNT,
            FREE_CLOUD_FIRST_REPEAT_WITH_COMMIT,
            FREE_CLOUD_FIRST_SELECT_COUNT,
            
            Q_ICON_CHANGE_KEYBORD_COUNT,
            Q_ICON_ASK_EGGSHELL_COUNT,
            Q_ICON_EGGSHELL_SUBMENU_COUNT,
            Q_ICON_EGGSHELL_SUBMENU_PRAISE_COUNT,
            Q_ICON_EGGSHELL_SUBMENU_DETAIL_COUNT,
            
            CUSTOM_SKIN_CLICK_WALLPAPER_COUNT,
            CUSTOM_SKIN_CLICK_COLORFUL_COUNT,
            CUSTOM_SKIN_CLICK_WALLPAPER_ONLINE_COUNT,
            CUSTOM_SKIN_CLICK_WALLPAPER_CANCEL_COUNT,
            CUSTOM_SKIN_CLICK_COLORFUL_USE_COUNT,
            CUSTOM_SKIN_CLICK_COLORFUL_CANCEL_COUNT
        };
    

    /**
     * Being protected, it leaves getInstance() as the way code outside the package and class
     * hierarchy gets the logger. orderKeys is already filled here, because instance field
     * initialisers run before the constructor body.
     */
    protected DataLogger() {
        // The number of ordered keys is passed to HashMap only as a sizing hint; the map still
        // grows past it when extra keys are logged or loaded.
        dataMap = new HashMap(orderKeys.length);
        // Puts a zero under every ordered key, so reports and saves find an Integer for each.
        reset();
    }
    
    /**
     * Creates the instance on the first call and hands back that same object afterwards.
     */
    public static DataLogger getInstance() {
        if (logger == null) {
            logger = new DataLogger();
        }
        return logger;
    }
    
    /**
     * Removes every entry, zeros included, so ordered keys read as null until reset() runs again;
     * loadLog() calls reset() right after this.
     */
    public void clear() {
        dataMap.clear();
    }
    
    /**
     * Appends "&key=value" for each key in orderKeys order, with the ampersand also leading the
     * first pair. For example, with b1 at 3 and b2 at 0 the text starts "&b1=3&b2=0". Keys logged
     * but absent from orderKeys are left out. A missing value is appended as the word null through
     * StringBuffer.append(Object).
     */
    public String getReportContext() {
        StringBuffer context = new StringBuffer();
        for (String n : orderKeys) {
            context.append("&").append(n).append("=");
            context.append(dataMap.get(n));
        }
        return context.toString();
    }
    
    /**
     * Loads from the fixed default path in the application's data directory, the same path
     * saveLog() writes.
     */
    public int loadLog() {
        return loadLog("/data/data/com.tencent.qqpinyin/pingback.log");
    }
    
    /**
     * Reads only the first line of the file and splits it on "|", escaped because split takes a
     * regular expression; each part is then split on "=". Parts with exactly two pieces are
     * stored, and the count of stored pairs is returned. A missing file or any other exception
     * returns 0. Example: "b1=3|junk|b2=5" stores b1=3 and b2=5 and returns 2, skipping the junk
     * part.
     */
    public int loadLog(String path) {
        BufferedReader reader = null;
        
        try {
            reader = new BufferedReader(new FileReader(path));
            // On an empty file readLine() returns null. The split below then throws, and the
            // general catch returns 0 before the map has been touched.
            String line = reader.readLine();
            String[] keys = line.split("\\|");
            
            int count = 0;
            // Clearing and re-zeroing happen only after the first line is read, so a missing or
            // empty file leaves the current counts alone. From this point a parse failure leaves a
            // mix of zeros and the pairs read so far, and the method still returns 0.
            clear();
            reset();
            for (String key : keys) {
                String[] data = key.split("=");
                // split drops trailing empty strings, so "b1=" gives one piece and "b1=2=3" gives
                // three; both are skipped without error.
                if (data.length == 2) {
                    // Any key name in the file is stored, including ones outside orderKeys. A
                    // non-numeric value throws NumberFormatException, which ends the load with a
                    // return of 0.
                    dataMap.put(data[0], Integer.parseInt(data[1]));
                    count++;
                }
            }
            
            return count;
        } catch (FileNotFoundException e1) {
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            // reader stays null when opening the file fails, hence the guard before closing.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Counts one occurrence of the key.
     */
    public void log(String key) {
        log(key, 1);
    }
    
    /**
     * Adds value to the stored count, or stores it as the first count for a key not yet present,
     * so any key string, ordered or not, gets an entry. Example: a count of 4 followed by log(key,
     * 3) becomes 7. Negative values subtract, and int arithmetic wraps sums that pass
     * Integer.MAX_VALUE to negative numbers.
     */
    public void log(String key, int value) {
        if (null != dataMap) {
            if (dataMap.containsKey(key)) {
                int logValue = (Integer)dataMap.get(key);
                dataMap.put(key, logValue + value);
            } else {
                dataMap.put(key, value);
            }
        }
    }
    
    /**
     * Compares strKey by string equality with the ten candidate keys and bumps the matching
     * private counter. Any other key is ignored, and a null strKey throws NullPointerException at
     * the first equals. Nothing reaches the map until logClickData() runs.
     */
    public void logClickCand(String strKey) {
        if (strKey.equals(PY_QWERT_FIRST_SCREEN_COMMIT_COUNT)) {
            m_nPY_QWERT_FIRST_SCREEN_COMMIT_COUNT++;
        } else if (strKey.equals(PY_QWERT_FIRST_PAGE_COMMIT_COUNT)) {
            m_nPY_QWERT_FIRST_PAGE_COMMIT_COUNT++;
        } else if (strKey.equals(PY_QWERT_FIRST_CAND_COMMIT_COUNT)) {
            m_nPY_QWERT_FIRST_CAND_COMMIT_COUNT++;
        } else if (strKey.equals(PY_QWERT_NON_ASSOCIATIVE_COMMIT_COUNT)) {
            m_nPY_QWERT_NON_ASSOCIATIVE_COMMIT_COUNT++;
        } else if (strKey.equals(PY_QWERT_NON_ASSOCIATIVE_FIRST_CAND_COMMIT_COUNT)) {
            m_nPY_QWERT_NON_ASSOCIATIVE_FIRST_CAND_COMMIT_COUNT++;
        } else if (strKey.equals(PY_NUM_FIRST_SCREEN_COMMIT_COUNT)) {
            m_nPY_NUM_FIRST_SCREEN_COMMIT_COUNT++;
        } else if (strKey.equals(PY_NUM_FIRST_PAGE_COMMIT_COUNT)) {
            m_nPY_NUM_FIRST_PAGE_COMMIT_COUNT++;
        } else if (strKey.equals(PY_NUM_FIRST_CAND_COMMIT_COUNT)) {
            m_nPY_NUM_FIRST_CAND_COMMIT_COUNT++;
        } else if (strKey.equals(PY_NUM_NON_ASSOCIATIVE_COMMIT_COUNT)) {
            m_nPY_NUM_NON_ASSOCIATIVE_COMMIT_COUNT++;
        } else if (strKey.equals(PY_NUM_NON_ASSOCIATIVE_FIRST_CAND_COMMIT_COUNT)) {
            m_nPY_NUM_NON_ASSOCIATIVE_FIRST_CAND_COMMIT_COUNT++;
        }
    }
    
    /**
     * Turns each nonzero counter into exactly one log() of its key, whatever the counter's size,
     * then zeroes all ten. Example: three logClickCand(PY_QWERT_FIRST_SCREEN_COMMIT_COUNT) calls
     * followed by this method raise that key's map count by 1, not 3. A second call with no clicks
     * in between adds nothing.
     */
    public void logClickData() {
        if (m_nPY_QWERT_FIRST_SCREEN_COMMIT_COUNT > 0) {
            log(PY_QWERT_FIRST_SCREEN_COMMIT_COUNT);
        }
        if (m_nPY_QWERT_FIRST_PAGE_COMMIT_COUNT > 0) {
            log(PY_QWERT_FIRST_PAGE_COMMIT_COUNT);
        }
        if (m_nPY_QWERT_FIRST_CAND_COMMIT_COUNT > 0) {
            log(PY_QWERT_FIRST_CAND_COMMIT_COUNT);
        }
        if (m_nPY_QWERT_NON_ASSOCIATIVE_COMMIT_COUNT > 0) {
            log(PY_QWERT_NON_ASSOCIATIVE_COMMIT_COUNT);
        }
        if (m_nPY_QWERT_NON_ASSOCIATIVE_FIRST_CAND_COMMIT_COUNT > 0) {
            log(PY_QWERT_NON_ASSOCIATIVE_FIRST_CAND_COMMIT_COUNT);
        }
        if (m_nPY_NUM_FIRST_SCREEN_COMMIT_COUNT > 0) {
            log(PY_NUM_FIRST_SCREEN_COMMIT_COUNT);
        }
        if (m_nPY_NUM_FIRST_PAGE_COMMIT_COUNT > 0) {
            log(PY_NUM_FIRST_PAGE_COMMIT_COUNT);
        }
        if (m_nPY_NUM_FIRST_CAND_COMMIT_COUNT > 0) {
            log(PY_NUM_FIRST_CAND_COMMIT_COUNT);
        }
        if (m_nPY_NUM_NON_ASSOCIATIVE_COMMIT_COUNT > 0) {
            log(PY_NUM_NON_ASSOCIATIVE_COMMIT_COUNT);
        }
        if (m_nPY_NUM_NON_ASSOCIATIVE_FIRST_CAND_COMMIT_COUNT > 0) {
            log(PY_NUM_NON_ASSOCIATIVE_FIRST_CAND_COMMIT_COUNT);
        }

        // Zeroing here keeps one batch of clicks from being counted again by the next call.
        resetClickData();
    }
    
    /**
     * Puts 0 under each ordered key, overwriting the current counts; entries for keys outside
     * orderKeys keep their values. Called by the constructor and by loadLog() after clear().
     */
    public void reset() {
        for (String n : orderKeys) {
            dataMap.put(n, 0);
        }
    }
    
    /**
     * Touches only the ten private counters and leaves the map as it is.
     */
    public void resetClickData() {
        m_nPY_QWERT_FIRST_SCREEN_COMMIT_COUNT = 0;//中文第一屏候选选中次数
        m_nPY_QWERT_FIRST_PAGE_COMMIT_COUNT = 0;//中文第一页首选选中次数
        m_nPY_QWERT_FIRST_CAND_COMMIT_COUNT = 0;//中文候选词位置
        m_nPY_QWERT_NON_ASSOCIATIVE_COMMIT_COUNT = 0;//中文非联想上屏次数
        m_nPY_QWERT_NON_ASSOCIATIVE_FIRST_CAND_COMMIT_COUNT = 0;//中文非联想候选词位置
        m_nPY_NUM_FIRST_SCREEN_COMMIT_COUNT = 0;//中文数字键盘第一屏候选选中次数
        m_nPY_NUM_FIRST_PAGE_COMMIT_COUNT = 0;//中文数字键盘第一页首选选中次数
        m_nPY_NUM_FIRST_CAND_COMMIT_COUNT = 0;//中文数字键盘候选词位置
        m_nPY_NUM_NON_ASSOCIATIVE_COMMIT_COUNT = 0;//中文数字键盘非联想上屏次数
        m_nPY_NUM_NON_ASSOCIATIVE_FIRST_CAND_COMMIT_COUNT = 0;//中文数字键盘非联想候选词位置 
    }
    
    /**
     * Writes to the same default path that loadLog() reads.
     */
    public boolean saveLog() {
        return saveLog("/data/data/com.tencent.qqpinyin/pingback.log");
    }
    
    /**
     * Writes one line of key=value pairs for the ordered keys, joined by "|" with none after the
     * last, which is the layout loadLog() parses. With b1 at 3 and b2 at 0, the file begins
     * "b1=3|b2=0|". FileWriter(path) truncates any existing file first, so a failure midway leaves
     * only the pairs written so far. Returns true when every pair is written and false on any
     * exception.
     */
    public boolean saveLog(String path) {
        FileWriter fw = null;
        try {
            fw = new FileWriter(path);
            for (int i = 0; i < orderKeys.length; i++) {
                fw.append(orderKeys[i]).append("=");
                // A key with no entry, as after clear(), gives null here, so the toString() call
                // throws and the general catch handles it.
                fw.append(((Integer)dataMap.get(orderKeys[i])).toString());
                if (i != orderKeys.length - 1) {
                    fw.append("|");
                }
                // Flushing after each pair pushes it to the file as it goes, so a later failure
                // still leaves the earlier pairs on disk.
                fw.flush();
            }
            // true is returned before the finally block closes the writer. An IOException from
            // close() is swallowed and does not change the result.
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != fw) {
                try {
                    fw.close();
                } catch (IOException e) {
                }
            }
        }
        return false;
    }
    
    /**
     * Starts a background save only when at least interval milliseconds have passed since the last
     * save it started. The return value says whether a save was started, not whether the write
     * succeeded. Example with interval 60000: after a save at time t, a call at t+30000 returns
     * false, and a call at t+60000 saves and moves logTime to t+60000.
     */
    public boolean saveLogSyncIntervalTime(final long interval) {
        if (System.currentTimeMillis() - logTime < interval) {
            return false;
        } else {
            // logTime is set before the thread runs, so even a failed write holds off the next
            // attempt for the full interval.
            logTime = System.currentTimeMillis();
            // The save runs on a new thread against the default path. The caller returns at once,
            // and the write proceeds while further log() calls change the same map.
            new Thread(new Runnable() {
                public void run() {
                    saveLog();
                }
            }).start();
        }
        
        return true;
    }
    
    /**
     * Counts the entries in the map: the ordered keys after reset() plus any extra keys logged or
     * loaded, or 0 right after clear().
     */
    public int size() {
        return dataMap.size();
    }
    
}
