/*
 * Defines string codes for user actions, each the letter b followed by digits and bound to a
 * public static final String whose name describes a click, commit, show, share or switch. There
 * are no methods, no instances and no mutable state; callers read the constants through the class
 * name. Every constant is a compile-time constant, so javac copies its value into each class that
 * references it, and a changed value only reaches those classes once they are recompiled.
 * Constants sit in loose feature groups, and declaration order often differs from the numeric
 * order of the codes.
 */
package com.tencent.qqpinyin.pingback.action;

/**
 * Holds nothing but static string constants. The compiler does not check that two names hold
 * different strings, so before adding a code, search the whole file for the value, because two
 * names sharing one string cannot be told apart by anything that reads only the value.
 */
public class ActionCodes {
    /**
     * b621 is declared first but sits far from its neighbours numerically, near the b617 and b619
     * candidate-picture codes declared much further down; always look a code up by searching its
     * value rather than by its position.
     */
    public static final String XIEZHEN_SKIN_BTN_SHOW_COUNT = "b621";

    /**
     * The four handwriting codes run b382 to b385 in declaration order, with each orientation
     * taking a select code followed by a click code: portrait uses b382 and b383, landscape uses
     * b384 and b385.
     */
    public static final String HAND_WRITE_PORTRAIT_SELECT_COUNT = "b382";
    public static final String HAND_WRITE_PORTRAIT_CLICK_COUNT = "b383";
    public static final String HAND_WRITE_LANDSCAPE_SELECT_COUNT = "b384";
    public static final String HAND_WRITE_LANDSCAPE_CLICK_COUNT = "b385";
    /**
     * The nine-key search code is b386 and the twenty-six-key one is b388, so the two are not
     * adjacent values even though they are declared together.
     */
    public static final String PINYIN_9_EXP_SEARCH_CLICK_COUNT = "b386";
    public static final String PINYIN_26_EXP_SEARCH_CLICK_COUNT = "b388";
    public static final String PINYIN_DOUBLE_PARTICIPLE_CLICK_COUNT = "b391";

    /**
     * b392 and b393 come right after the double-participle code b391, while
     * PINYIN_26_PARTICIPLE_CLICK_COUNT, declared after them, holds the lower b390.
     */
    public static final String WUBI_GOTO_PINYIN_CLICK_COUNT = "b392";
    public static final String STROKE_FILTER_CLICK_COUNT = "b393";
    public static final String PINYIN_26_PARTICIPLE_CLICK_COUNT = "b390";


    /**
     * The up-slide commit codes run b581 to b586 exactly in declaration order, one code for each
     * mode named in the constant, ending with the two LETTER variants at b585 and b586.
     */
    public static final String UP_SLIDE_PINYIN9_COMMIT_COUNT = "b581";

    public static final String UP_SLIDE_PINYIN26_COMMIT_COUNT = "b582";
    public static final String UP_SLIDE_SHUANGPIN_COMMIT_COUNT = "b583";
    public static final String UP_SLIDE_WUBI_COMMIT_COUNT = "b584";

    public static final String UP_SLIDE_LETTER9_COMMIT_COUNT = "b585";
    public static final String UP_SLIDE_LETTER26_COMMIT_COUNT = "b586";

    /**
     * Declared beside the up-slide group, but b568 lies numerically between
     * SKIN_STORE_SEARCH_TIMES at b567 and VOICE_TRANSFER_OFF_COUNT at b569.
     */
    public static final String KEYBOARD_HANDWRITE_CAND_COUNT = "b568";


    /**
     * Enter, good and bad take the consecutive codes b402, b403 and b404 in declaration order.
     */
    public static final String EVALUATE_ENTER_CLICK_COUNT = "b402";
    public static final String EVALUATE_GOOD_CLICK_COUNT = "b403";
    public static final String EVALUATE_BAD_CLICK_COUNT = "b404";

    /**
     * These two are named for time spent rather than counts, yet they hold the same kind of
     * b-prefixed code as every other constant; the class itself stores no duration or unit.
     */
    public static final String VOICE_SPACE_SPEND_TIME = "b400";
    public static final String VOICE_SETTING_SPEND_TIME = "b401";

    /**
     * The cancel click holds b125 while the language click declared after it holds the lower b124,
     * so declaration order runs against the numbers here.
     */
    public static final String OFF_VOICE_SLIDE_CANCEL_CLICK = "b125";
    /**
     * 语言点击次数
     */
    public static final String OFF_VOICE_SLIDE_LANGUAGE_CLICK = "b124";

    /**
     * The show code b126 comes one below the click code b127.
     */
    public static final String EASTER_ASS_SHOW = "b126";
    public static final String EASTER_ASS_CLICK = "b127";

    /**
     * 个人中心退出登录
     */
    public static final String PERSONAL_LOGOUT = "b160";

    /**
     * 离线语音识别更新
     */
    public static final String OFFVOICE_SLIDE_UPDATE = "b396";
    /**
     * Each offline-voice action is a pair of an action code and an _OK code one higher: update is
     * b396 then b397, download is b394 then b395.
     */
    public static final String OFFVOICE_SLIDE_UPDATE_OK = "b397";
    /**
     * 离线语音识别下载
     */
    public static final String OFFVOICE_SLIDE_DOWNLOAD = "b394";
    /**
     * The download pair b394 and b395 is numerically lower than the update pair declared above it.
     */
    public static final String OFFVOICE_SLIDE_DOWNLOAD_OK = "b395";
    /**
     * The FAILED pair takes b398 and b399, the two values directly above the update pair, and ends
     * just below VOICE_SPACE_SPEND_TIME at b400.
     */
    public static final String OFFVOICE_FAILED_SLIDE_UPDATE = "b398";
    public static final String OFFVOICE_FAILED_SLIDE_UPDATE_OK = "b399";

    /**
     * b131 is the code just below COMMIT_ALL_EXP_CLICK at b132, which opens the expression-input
     * section that follows.
     */
    public static final String CUSTOM_SKIN_USE_CLICK = "b131";

    //=====================表情输入相关统计=====================
    public static final String COMMIT_ALL_EXP_CLICK = "b132";

    /**
     * 微信内容提交
     */
    public static final String COMMIT_EXP_WEIXIN_CLICK = "b133";
    /**
     * Each commit target uses three consecutive codes in the order plain click, EMOJI, YAN; for
     * WEIXIN that is b133, b134, b135, and the QQ and OTHER groups continue the same pattern up to
     * b141.
     */
    public static final String COMMIT_EXP_WEIXIN_EMOJI_CLICK = "b134";
    public static final String COMMIT_EXP_WEIXIN_YAN_CLICK = "b135";

    /**
     * QQ表情内容提交
     */
    public static final String COMMIT_EXP_QQ_CLICK = "b136";
    /**
     * QQ continues the three-code pattern with b136 for the plain click, b137 for EMOJI and b138
     * for YAN.
     */
    public static final String COMMIT_EXP_QQ_EMOJI_CLICK = "b137";
    public static final String COMMIT_EXP_QQ_YAN_CLICK = "b138";

    /**
     * 其它内容提交
     */
    public static final String COMMIT_EXP_OTHER_CLICK = "b139";
    /**
     * OTHER completes the run with b139, b140 and b141, so the nine target codes fill b133 to b141
     * in declaration order.
     */
    public static final String COMMIT_EXP_OTHER_EMOJI_CLICK = "b140";
    public static final String COMMIT_EXP_OTHER_YAN_CLICK = "b141";

    /*表情商城列表下载*/
    public static final String EXP_SHOP_LIST_DOWNLOAD_CLICK = "b142";
    /*表情商城列表下方更多按钮*/
    public static final String EXP_SHOP_LIST_MORE_CLICK = "b143";
    /*表情商城更多中下载按钮*/
    public static final String EXP_SHOP_MORE_DOWNLOAD_CLICK = "b144";
    /*面板中更多按钮按钮*/
    public static final String EXP_MORE_CLICK = "b145";
    /**
     * PANEL_DICT_CLICK takes b146, the value right after the expression-shop codes b142 to b145,
     * although it has no comment of its own and its name is not about expressions.
     */
    public static final String PANEL_DICT_CLICK = "b146";

    /**
     * b116 is declared ahead of the online-expression group even though that group's codes, b110
     * to b113, are all lower.
     */
    public static final String ONLINE_AD_EXP_CLICK = "b116";
    /*在线表情*/
    public static final String ONLINE_EXP_CLICK = "b110";
    /**
     * In this group QQ takes b111 before WEIXIN at b112, which is the reverse of the commit groups
     * above, where WEIXIN codes come first.
     */
    public static final String ONLINE_EXP_QQ_CLICK = "b111";
    public static final String ONLINE_EXP_WEIXIN_CLICK = "b112";
    /*其它在线表情点击*/
    public static final String ONLINE_EXP_OTHER_CLICK = "b113";

    /**
     * 候选条中的表情点击
     */
    public static final String CANDIDATE_EMOJI_CLICK = "b108";
    /**
     * 联想面板中的表情点击
     */
    public static final String ASSOCIATE_EMOJI_CLICK = "b109";
    /**
     * 字体皮肤数据统计
     */
    public static final String FONT_YAYA_DL_CLICK = "b102";
    /**
     * The font download codes continue from b102 to b105, while FONT_ADD_CLICK takes b101, below
     * all of them even though it is declared after them.
     */
    public static final String FONT_KAITI_DL_CLICK = "b103";
    public static final String FONT_XIAOLISHU_DL_CLICK = "b104";
    public static final String FONT_YOUYUAN_DL_CLICK = "b105";
    public static final String FONT_ADD_CLICK = "b101";
    /**
     * b106 and b107 continue the numbering straight after the font codes but belong to unrelated
     * features named in the constants.
     */
    public static final String INLINE_EDITMODE_CLICK = "b106";
    public static final String PERSONALCENTER_PHRASE_SYNC_CLICK = "b107";

    /**
     * b193 follows ACTION_SHARE_TO_QQ_ZONE at b192 numerically, though that share group is
     * declared near the end of the class.
     */
    public static final String DICT_CUSTOMPHRASE_SYNC_CLICK = "b193";

    /**
     * The five custom-skin share targets take b343 to b347 in declaration order;
     * SKIN_CUSTOM_SHARED_COUNT at b342, declared much further down, sits directly below them.
     */
    public static final String SKIN_CUSTOM_SHARED_TO_WEIXIN_FRIEND_COUNT = "b343";
    public static final String SKIN_CUSTOM_SHARED_TO_WEIXIN_GROUP_COUNT = "b344";
    public static final String SKIN_CUSTOM_SHARED_TO_WEIBO_COUNT = "b345";
    public static final String SKIN_CUSTOM_SHARED_TO_QQ_FRIEND_COUNT = "b346";
    public static final String SKIN_CUSTOM_SHARED_TO_QQ_ZONE_COUNT = "b347";

    /**
     * Emoji, yan and exp tabs run b196 to b198, and the two recommendation codes b199 and b200
     * continue the sequence.
     */
    public static final String EXPRESSION_TAB_EMOJI_CLICK = "b196";
    public static final String EXPRESSION_TAB_YAN_CLICK = "b197";
    public static final String EXPRESSION_TAB_EXP_CLICK = "b198";

    public static final String EXPRESSION_RECOMMEND_EXP_DOWNLOAD = "b199";
    public static final String EXPRESSION_RECOMMEND_EXP_DETAIL = "b200";


    /**
     * The clipboard codes here run b222 to b228 in declaration order, the last three covering
     * cloud uploads from the clipboard and from the manager.
     */
    public static final String EDIT_CLIPBOARD_CLICK_COUNT = "b222";
    public static final String CLIPBOARD_TAB_CLICK_COUNT = "b223";
    public static final String CLOUD_CLIPBOARD_TAB_CLICK_COUNT = "b224";
    public static final String CLIPBOARD_MANAGER_CLICK_COUNT = "b225";
    public static final String CLIPBOARD_CLOUD_UPLOAD_CLICK_COUNT = "b226";
    public static final String CLIPBOARD_MANAGER_CLOUD_UPLOAD_CLICK_COUNT = "b227";
    public static final String CLIPBOARD_MANAGER_CLOUD_UPLOAD_BATCH_COUNT = "b228";
    /**
     * The free-cloud group runs b206 to b210 in the order show total, show when committed, select,
     * first repeat with commit, first select.
     */
    public static final String FREE_CLOUD_SHOW_COUNT_TOTAL = "b206";
    public static final String FREE_CLOUD_SHOW_COUNT_WHEN_COMMIT = "b207";
    public static final String FREE_CLOUD_SELECT_COUNT = "b208";
    public static final String FREE_CLOUD_FIRST_REPEAT_WITH_COMMIT = "b209";
    public static final String FREE_CLOUD_FIRST_SELECT_COUNT = "b210";

    /**
     * The common-cloud codes b202 to b205 mirror the first four free-cloud roles in the same
     * order; there is no common counterpart to FREE_CLOUD_FIRST_SELECT_COUNT.
     */
    public static final String COMMON_CLOUD_SHOW_COUNT_TOTAL = "b202";
    public static final String COMMON_CLOUD_SHOW_COUNT_WHEN_COMMIT = "b203";
    public static final String COMMON_CLOUD_SELECT_COUNT = "b204";
    public static final String COMMON_CLOUD_FIRST_REPEAT_WITH_COMMIT = "b205";


    /**
     * b201 is the lowest code among the cloud constants, directly below
     * COMMON_CLOUD_SHOW_COUNT_TOTAL at b202.
     */
    public static final String CAND_COMMIT_COUNT_UNDER_CLOUD = "b201";

    /**
     * The b234 to b243 clipboard range interleaves across declaration order: b234 to b236 are
     * stick, cloud compile and cloud delete on the clipboard, b237 to b241 belong to the manager,
     * and b242 and b243 are commits.
     */
    public static final String CLIPBOARD_MANAGER_CLOUD_COMPILE_CLICK_COUNT = "b239";
    public static final String CLIPBOARD_MANAGER_CLOUD_DELETE_CLICK_COUNT = "b240";
    public static final String CLIPBOARD_MANAGER_CLOUD_DELETE_BATCH_COUNT = "b241";
    /**
     * The stick code b234 is the lowest of this block although it is declared after three manager
     * codes.
     */
    public static final String CLIPBOARD_STICK_CLICK_COUNT = "b234";
    public static final String CLIPBOARD_MANAGER_STICK_CLICK_COUNT = "b237";
    public static final String CLIPBOARD_MANAGER_UPLOADED_CLICK_COUNT = "b238";
    public static final String CLIPBOARD_COMMIT_CLICK_COUNT = "b242";
    public static final String CLIPBOARD_CLOUD_COMMIT_CLICK_COUNT = "b243";
    public static final String CLIPBOARD_CLOUD_COMPILE_CLICK_COUNT = "b235";
    public static final String CLIPBOARD_CLOUD_DELETE_CLICK_COUNT = "b236";
    /**
     * b580 is far from the other clipboard codes and sits just below the up-slide commit codes
     * that start at b581.
     */
    public static final String CLIP_BOARD_CLEAR_EMPTY_COUNT = "b580";

    /**
     * b211 directly follows the last free-cloud code, b210.
     */
    public static final String Q_ICON_CHANGE_KEYBORD_COUNT = "b211";


    /**
     * The three function keys take b12, b13 and b14, and the voice codes that follow continue with
     * b15 and b16.
     */
    public static final String FUN_KEY_EN_CN_SWITCH_CLICK = "b12";
    public static final String FUN_KEY_SYMBOL_CLICK = "b13";
    public static final String FUN_KEY_NUM_CLICK = "b14";

    public static final String VOICE_TOOLBAR_ICON_CLICK = "b15";
    public static final String VOICE_LONG_PRESS_SPACE = "b16";

    /**
     * SKIN_CUSTOM_PLUS_CLICK holds b18, so b17 is not used by any constant in this class.
     */
    public static final String SKIN_CUSTOM_PLUS_CLICK = "b18";

    /**
     * The eight keyboard-switch codes run b19 to b26 in declaration order, one for each keyboard
     * named in the constant.
     */
    public static final String KEYBOARD_SWITCH_ENGLISH_NUM = "b19";
    public static final String KEYBOARD_SWITCH_PINYIN_NUM = "b20";
    public static final String KEYBOARD_SWITCH_PINYIN_QWERT = "b21";
    public static final String KEYBOARD_SWITCH_ENGLISH_QWERT = "b22";
    public static final String KEYBOARD_SWITCH_STROKE = "b23";
    public static final String KEYBOARD_SWITCH_HANDWRITING = "b24";
    public static final String KEYBOARD_SWITCH_SHUANGPIN = "b25";
    public static final String KEYBOARD_SWITCH_WUBI = "b26";

    /**
     * The commit word and backspace codes run b27 to b34 in declaration order; the extra spaces
     * before the equals signs only align the text and do not change the values.
     */
    public static final String PY_NUM_COMMIT_WORD_COUNT          = "b27";
    public static final String PY_QWERT_COMMIT_WORD_COUNT        = "b28";
    public static final String PY_NUM_COMMIT_BACKSPACE_COUNT     = "b29";
    public static final String PY_NUM_CAND_COMMIT_BACKSPACE_COUNT     = "b30";
    public static final String PY_QWERT_COMMIT_BACKSPACE_COUNT     = "b31";
    public static final String PY_QWERT_CAND_COMMIT_BACKSPACE_COUNT     = "b32";
    public static final String PY_NUM_CLEAR_CLICK_COUNT     = "b33";
    public static final String PY_QWERT_CLEAR_LEFT_SLIDE_COUNT     = "b34";

    /**
     * The qwert and num groups share the same six roles in the same order, so each num code is the
     * qwert code plus six: PY_QWERT_FIRST_CAND_COMMIT_COUNT is b38 and
     * PY_NUM_FIRST_CAND_COMMIT_COUNT is b44.
     */
    public static final String PY_QWERT_COMMIT_COUNT = "b35";
    public static final String PY_QWERT_FIRST_SCREEN_COMMIT_COUNT = "b36";
    public static final String PY_QWERT_FIRST_PAGE_COMMIT_COUNT = "b37";
    public static final String PY_QWERT_FIRST_CAND_COMMIT_COUNT = "b38";
    public static final String PY_QWERT_NON_ASSOCIATIVE_COMMIT_COUNT = "b39";
    public static final String PY_QWERT_NON_ASSOCIATIVE_FIRST_CAND_COMMIT_COUNT = "b40";
    /**
     * The num group covers b41 to b46, continuing straight on from the last qwert code, b40.
     */
    public static final String PY_NUM_COMMIT_COUNT = "b41";
    public static final String PY_NUM_FIRST_SCREEN_COMMIT_COUNT = "b42";
    public static final String PY_NUM_FIRST_PAGE_COMMIT_COUNT = "b43";
    public static final String PY_NUM_FIRST_CAND_COMMIT_COUNT = "b44";
    public static final String PY_NUM_NON_ASSOCIATIVE_COMMIT_COUNT = "b45";
    public static final String PY_NUM_NON_ASSOCIATIVE_FIRST_CAND_COMMIT_COUNT = "b46";


    /**
     * Here the num code b57 is declared before the qwert code b56, so this pair runs backwards
     * relative to the commit groups above.
     */
    public static final String PY_NUM_SYMBOL_FIRST_CAND_COMMIT_COUNT = "b57";
    public static final String PY_QWERT_SYMBOL_FIRST_CAND_COMMIT_COUNT = "b56";
    public static final String EXPRESSION_EMOJI_COMMIT_COUNT = "b61";
    public static final String EXPRESSION_SYMBOL_COMMIT_COUNT = "b62";
    /**
     * Switch language is b67 while the two hints declared after it hold b65 and b66;
     * VOICE_TYPE_SPACE_SWITCH_LANGUAGE at b68, declared much further down, fills the value between
     * these and b69.
     */
    public static final String VOICE_BOARD_SWITCH_LANGUAGE = "b67";
    public static final String VOICE_BOARD_HINT_NOW_USE = "b65";
    public static final String VOICE_BOARD_HINT_NEXT_SELECT = "b66";
    public static final String VOICE_SPACE_KEY_CANCEL_INPUT="b69";

    /**
     * The contact association click b75 is followed by b76 for confirming the contact info dialog.
     */
    public static final String CONTACT_CANDIDATE_CLICK_ASSOCIATION = "b75";
    public static final String CONTACT_INFO_DIALOG_CLICK_OK = "b76";


    /**
     * Symbol-board delete takes b83 and expression-board delete takes b84.
     */
    public static final String SYMBOL_BOARD_KEY_DELETE_COUNT="b83";
    public static final String EXPRESSION_BOARD_KEY_DELETE_COUNT="b84";
    //quick phrase
    public static final String PHRASE_RECOMMEND_TAB_CLICK_COUNT="b79";
    /**
     * The quick-phrase codes are not in numeric order: the recommend tab has b79 and b80, while
     * the plain tab commit declared after them holds b78, and edit and sync continue with b81 and
     * b82.
     */
    public static final String PHRASE_RECOMMEND_TAB_COMMIT_COUNT="b80";
    public static final String PHRASE_TAB_COMMIT_COUNT ="b78";
    public static final String PHRASE_EDIT_COUNT ="b81";
    public static final String PHRASE_SYNC_COUNT="b82";


    //keyboard new button count
    public static final String KB_CN_QWERT_PAGE_BTN_COUNT ="b85";
    /**
     * The page-button codes run b85 to b92 for six Chinese and two English keyboards, then b93 to
     * b97 cover direct keys, cursor slide and one-hand actions.
     */
    public static final String KB_CN_NUM_PAGE_BTN_COUNT ="b86";
    public static final String KB_CN_SHUANGPIN_PAGE_BTN_COUNT ="b87";
    public static final String KB_CN_BIHUA_PAGE_BTN_COUNT ="b88";
    public static final String KB_CN_SHOUXIE_PAGE_BTN_COUNT ="b89";
    public static final String KB_CN_WUBI_PAGE_BTN_COUNT="b90";
    public static final String KB_EN_QWERT_PAGE_BTN_COUNT ="b91";
    public static final String KB_EN_NUM_PAGE_BTN_COUNT ="b92";
    public static final String KB_PY_NUM_DIRECT_KEY_COUNT ="b93";
    public static final String KB_STROKE_DIRECT_KEY_COUNT ="b94";
    public static final String KB_SLIDE_MOVE_CURSOR_COUNT ="b95";
    /**
     * The one-hand portrait close and move codes b96 and b97 are declared separately from the
     * later one-hand portrait show and hide codes b408 and b409.
     */
    public static final String ONEHAND_PORT_KB_CLOSE_COUNT = "b96";
    public static final String ONEHAND_PORT_MOVE_COUNT = "b97";

    //------------------------phrase

    public static final String QUICK_PHRASE_SHARE_LOCK_CLICK_COUNT = "b677";
    /**
     * The lock-share menu click is b677, and the five share targets follow as b678 to b682 in the
     * order WEIXIN, WEIXIN_FRIENDS, WEIBO, QQ, QQZONE.
     */
    public static final String QUICK_PHRASE_LOCK_SHARE_WEIXIN_CLICK_COUNT = "b678";
    public static final String QUICK_PHRASE_LOCK_SHARE_WEIXIN_FRIENDS_CLICK_COUNT = "b679";
    public static final String QUICK_PHRASE_LOCK_SHARE_WEIBO_CLICK_COUNT = "b680";
    public static final String QUICK_PHRASE_LOCK_SHARE_QQ_CLICK_COUNT = "b681";
    public static final String QUICK_PHRASE_LOCK_SHARE_QQZONE_CLICK_COUNT = "b682";

    /**
     * Detail, once and repeat send take b688, b689 and b690, while FIVE_SEND takes b692, two above
     * the repeat code rather than the next value.
     */
    public static final String QUICK_PHRASE_DETAIL_SEND_COUNT ="b688";
    public static final String QUICK_PHRASE_SIMPLE_ONCE_SEND_COUNT ="b689";
    public static final String QUICK_PHRASE_SIMPLE_REPEAT_SEND_COUNT ="b690";
    public static final String QUICK_PHRASE_SIMPLE_FIVE_SEND_COUNT ="b692";


    /**
     * The toolbar tip group is shown, cancel and OK as b815, b816 and b817.
     */
    public static final String QUICK_PHRASE_TOOLBAR_TIP_COUNT="b815";
    public static final String QUICK_PHRASE_TOOLBAR_TIP_CANCEL_COUNT="b816";
    public static final String QUICK_PHRASE_TOOLBAR_TIP_OK_COUNT="b817";

    /**
     * Java names are case-sensitive, so callers must spell these mixed-case names exactly as
     * declared; the click and commit codes are b855 and b856.
     */
    public static final String QUICK_PHRASE_BOARD_DIYPhrase_Click_COUNT="b855";
    public static final String QUICK_PHRASE_BOARD_DIYPhrase_Commit_COUNT="b856";

    /**
     * Result commit, expression commit and candidate show run b693 to b695.
     */
    public static final String CALCULATOR_RESULT_COMMIT_COUNT = "b693";
    public static final String CALCULATOR_EXPRESSION_COMMIT_COUNT = "b694";
    public static final String CALCULATOR_CAND_SHOW_COUNT = "b695";

    /**
     * b662 sits right after TRANSLATE_CLEAR_BTN_CLICK_COUNT at b661, and b68 fills the value
     * between the voice-board codes b67 and b69.
     */
    public static final String DELETE_NOTIFYMESSGE_CLICK_COUNT = "b662";
    public static final String VOICE_TYPE_SPACE_SWITCH_LANGUAGE = "b68";

    /**
     * The three commit sources take b824 to b826, directly after QUICK_PHRASE_ENTER_COUNT at b823.
     */
    public static final String QUICK_PHRASE_TOOLBAR_COMMIT_COUNT="b824";
    public static final String QUICK_PHRASE_TOOLBOARD_COMMIT_COUNT="b825";
    public static final String QUICK_PHRASE_PHRASE_BOARD_COMMIIT_COUNT="b826";

    /**
     * These mix two ranges: the one-key send codes b495 and b496, and the doutu and one-key
     * expression codes b377 to b381, with the history-tag code b378 declared last.
     */
    public static final String ONE_KEY_SEND_WEIXIN_HINT_COUNT="b495";
    public static final String ONE_KEY_SEND_START_CLICK_COUNT="b496";
    public static final String DOUTU_TOP_TAB_CLICK_COUNT="b377";
    public static final String EXP_ONE_KEY_CLICK_COUNT  = "b380";
    public static final String EXP_ONE_KEY_SEND_COUNT  = "b381";
    public static final String DOUTU_SEARCH_HISTORY_TAG_COUNT="b378";

    /**
     * b567 sits directly below KEYBOARD_HANDWRITE_CAND_COUNT at b568.
     */
    public static final String SKIN_STORE_SEARCH_TIMES="b567";

    /**
     * The DIY color dialog and item codes run b879 to b887 in declaration order: cancel, dialog
     * OK, dialog cancel, OK, then background, font, key, sound and anim.
     */
    public static final String DIY_SKIN_COLOR_CANCEL_COUNT="b879";
    public static final String DIY_SKIN_COLOR_DIALOG_OK_COUNT="b880";
    public static final String DIY_SKIN_COLOR_DIALOG_CANCEL_COUNT="b881";
    public static final String DIY_SKIN_COLOR_OK_COUNT="b882";
    public static final String DIY_SKIN_COLOR_BG_CLICK_COUNT="b883";
    public static final String DIY_SKIN_COLOR_FONT_CLICK_COUNT="b884";
    public static final String DIY_SKIN_COLOR_KEY_CLICK_COUNT="b885";
    public static final String DIY_SKIN_COLOR_SOUND_CLICK_COUNT="b886";
    public static final String DIY_SKIN_COLOR_ANIM_CLICK_COUNT="b887";

    /**
     * The four DIY color share groups are declared as trial-other, trial-self, detail-other,
     * detail-self, but numerically detail-other is lowest at b894 to b898, then trial-other b899
     * to b903, detail-self b904 to b908 and trial-self b909 to b913.
     */
    public static final String DIY_COLOR_TRIAL_OTHER_SHARE_WEIXIN_COUNT="b899";
    public static final String DIY_COLOR_TRIAL_OTHER_SHARE_FRIEND_COUNT="b900";
    public static final String DIY_COLOR_TRIAL_OTHER_SHARE_WEIBO_COUNT="b901";
    public static final String DIY_COLOR_TRIAL_OTHER_SHARE_QQ_COUNT="b902";
    public static final String DIY_COLOR_TRIAL_OTHER_SHARE_QZONE_COUNT="b903";

    /**
     * Like the other three DIY color share groups, this one lists the targets as WEIXIN, FRIEND,
     * WEIBO, QQ, QZONE over five consecutive codes.
     */
    public static final String DIY_COLOR_TRIAL_SELF_SHARE_WEIXIN_COUNT="b909";
    public static final String DIY_COLOR_TRIAL_SELF_SHARE_FRIEND_COUNT="b910";
    public static final String DIY_COLOR_TRIAL_SELF_SHARE_WEIBO_COUNT="b911";
    public static final String DIY_COLOR_TRIAL_SELF_SHARE_QQ_COUNT="b912";
    public static final String DIY_COLOR_TRIAL_SELF_SHARE_QZONE_COUNT="b913";

    /**
     * The detail-other group holds the lowest share codes, b894 to b898, although it is declared
     * third.
     */
    public static final String DIY_COLOR_DETAIL_OTHER_SHARE_WEIXIN_COUNT="b894";
    public static final String DIY_COLOR_DETAIL_OTHER_SHARE_FRIEND_COUNT="b895";
    public static final String DIY_COLOR_DETAIL_OTHER_SHARE_WEIBO_COUNT="b896";
    public static final String DIY_COLOR_DETAIL_OTHER_SHARE_QQ_COUNT="b897";
    public static final String DIY_COLOR_DETAIL_OTHER_SHARE_QZONE_COUNT="b898";

    /**
     * The detail-self group fills b904 to b908, between the two trial groups numerically.
     */
    public static final String DIY_COLOR_DETAIL_SELF_SHARE_WEIXIN_COUNT="b904";
    public static final String DIY_COLOR_DETAIL_SELF_SHARE_FRIEND_COUNT="b905";
    public static final String DIY_COLOR_DETAIL_SELF_SHARE_WEIBO_COUNT="b906";
    public static final String DIY_COLOR_DETAIL_SELF_SHARE_QQ_COUNT="b907";
    public static final String DIY_COLOR_DETAIL_SELF_SHARE_QZONE_COUNT="b908";

    /**
     * In each pair the show code is one below the complete code: product show is b914 and complete
     * b915, publish show is b916 and complete b917.
     */
    public static final String DIY_COLOR_SKIN_PRODUCT_COMPLETE_COUNT="b915";
    public static final String DIY_COLOR_SKIN_PRODUCT_SHOW_COUNT="b914";
    public static final String DIY_COLOR_SKIN_PUBLISH_COMPLETE_COUNT="b917";
    public static final String DIY_COLOR_SKIN_PUBLISH_SHOW_COUNT="b916";

    /**
     * The two special codes continue the sequence as b918 and b919 after the publish pair.
     */
    public static final String DIY_COLOR_SKIN_PRODUCT_SPECIAL_COUNT="b918";
    public static final String DIY_COLOR_SKIN_PUBLISH_SPECIAL_COUNT="b919";



    //symbols board
    public static final String SYMBOL_BOARD_FACE_TYPE_COMMIT_COUNT="b63";

    /**
     * The UGC DIY codes run in declaration order from b703 through b719; b704 is declared
     * separately further down with the other entry-point codes.
     */
    public static final String UGC_DIY_SHOW_FROM_TAIL_COUNT="b703";
    public static final String UGC_DIY_ORIGINAL_LIST_SHOW_COUNT="b705";
    public static final String UGC_DIY_ORIGINAL_BUTTON_CLICK_COUNT="b706";
    public static final String UGC_DIY_SEARCH_GALLERY_SHOW_COUNT="b707";
    public static final String UGC_DIY_SEARCH_GALLERY_CLICK_COUNT="b708";
    public static final String UGC_DIY_USE_ICON_SHOW_COUNT="b709";
    public static final String UGC_DIY_USE_ICON_CLICK_COUNT="b710";
    public static final String UGC_DIY_TAB_SHOW_COUNT="b711";
    public static final String UGC_DIY_TAB_CAMERA_CLICK_COUNT="b712";
    public static final String UGC_DIY_TAB_GALLERY_CLICK_COUNT="b713";
    public static final String UGC_DIY_TAB_SEARCH_CLICK_COUNT="b714";
    public static final String UGC_DIY_RECOMMEND_MORE_CLICK_COUNT="b715";
    public static final String UGC_DIY_RECOMMEND_BG_CLICK_COUNT="b716";
    public static final String UGC_DIY_MY_MORE_CLICK_COUNT="b717";
    public static final String UGC_DIY_MY_SKIN_CLICK_COUNT="b718";
    public static final String UGC_DIY_PAGE_SHOW_COUNT="b719";
    /**
     * The page codes run b723 to b730 in declaration order, starting with OK and ending with
     * sound; the page anim code is b809, declared much further down.
     */
    public static final String UGC_DIY_PAGE_OK_CLICK_COUNT="b723";
    public static final String UGC_DIY_PAGE_CAMERA_CLICK_COUNT="b724";
    public static final String UGC_DIY_PAGE_GALLERY_CLICK_COUNT="b725";
    public static final String UGC_DIY_PAGE_SEARCH_CLICK_COUNT="b726";
    public static final String UGC_DIY_PAGE_BG_CLICK_COUNT="b727";
    public static final String UGC_DIY_PAGE_FONT_CLICK_COUNT="b728";
    public static final String UGC_DIY_PAGE_KEY_CLICK_COUNT="b729";
    public static final String UGC_DIY_PAGE_SOUND_CLICK_COUNT="b730";
    /**
     * Publish show, OK and cancel take b731 to b733, and the four tag page codes that follow take
     * b738 to b741.
     */
    public static final String UGC_DIY_PUBLISH_PAGE_SHOW_COUNT="b731";
    public static final String UGC_DIY_PUBLISH_OK_CLICK_COUNT="b732";
    public static final String UGC_DIY_PUBLISH_CANCEL_CLICK_COUNT="b733";
    public static final String UGC_DIY_TAG_PAGE_SHOW_COUNT="b738";
    public static final String UGC_DIY_TAG_PAGE_CANCEL_COUNT="b739";
    public static final String UGC_DIY_TAG_PAGE_OK_COUNT="b740";
    public static final String UGC_DIY_TAG_PAGE_CUSTOM_COUNT="b741";
    /**
     * b721 is declared after the tag codes although it is lower than all of them.
     */
    public static final String UGC_DIY_DIALOG_OK_CLICK_COUNT="b721";

    /**
     * The report page codes b783 to b785 are declared before the detail codes, which start lower
     * at b758.
     */
    public static final String UGC_DIY_REPORT_PAGE_SHOW_COUNT="b783";
    public static final String UGC_DIY_REPORT_PAGE_OK_COUNT="b784";
    public static final String UGC_DIY_REPORT_PAGE_BACK_COUNT="b785";
    public static final String UGC_DIY_DETAIL_USE_COUNT="b761";
    /**
     * The detail share codes b762 to b766 and the share-use codes b768 to b772 list the targets in
     * the same order, WEIXIN, FRIEND, WEIBO, QQ, QZONE, so matching targets differ by six.
     */
    public static final String UGC_DIY_DETAIL_SHARE_WEIXIN_COUNT="b762";
    public static final String UGC_DIY_DETAIL_SHARE_FRIEND_COUNT="b763";
    public static final String UGC_DIY_DETAIL_SHARE_WEIBO_COUNT="b764";
    public static final String UGC_DIY_DETAIL_SHARE_QQ_COUNT="b765";
    public static final String UGC_DIY_DETAIL_SHARE_QZONE_COUNT="b766";
    public static final String UGC_DIY_DETAIL_UPLOAD_COUNT="b767";
    public static final String UGC_DIY_DETAIL_SHARE_USE_WEIXIN_COUNT="b768";
    public static final String UGC_DIY_DETAIL_SHARE_USE_FRIEND_COUNT="b769";
    public static final String UGC_DIY_DETAIL_SHARE_USE_WEIBO_COUNT="b770";
    public static final String UGC_DIY_DETAIL_SHARE_USE_QQ_COUNT="b771";
    public static final String UGC_DIY_DETAIL_SHARE_USE_QZONE_COUNT="b772";
    /**
     * The self groups follow the same target order, with self codes b773 to b777 and self-use
     * codes b778 to b782, again six apart for each target.
     */
    public static final String UGC_DIY_DETAIL_SELF_WEIXIN_COUNT="b773";
    public static final String UGC_DIY_DETAIL_SELF_FRIEND_COUNT="b774";
    public static final String UGC_DIY_DETAIL_SELF_WEIBO_COUNT="b775";
    public static final String UGC_DIY_DETAIL_SELF_QQ_COUNT="b776";
    public static final String UGC_DIY_DETAIL_SELF_QZONE_COUNT="b777";
    public static final String UGC_DIY_DETAIL_SELF_USE_WEIXIN_COUNT="b778";
    public static final String UGC_DIY_DETAIL_SELF_USE_FREIND_COUNT="b779";
    public static final String UGC_DIY_DETAIL_SELF_USE_WEIBO_COUNT="b780";
    public static final String UGC_DIY_DETAIL_SELF_USE_QQ_COUNT="b781";
    public static final String UGC_DIY_DETAIL_SELF_USE_QZONE_COUNT="b782";
    /**
     * Close, delete and report hold b758 to b760, the lowest detail codes, even though they are
     * declared last in this block.
     */
    public static final String UGC_DIY_DETAIL_CLOSE_COUNT="b758";
    public static final String UGC_DIY_DETAIL_DELETE_COUNT="b759";
    public static final String UGC_DIY_DETAIL_REPORT_COUNT="b760";


    /**
     * Panel and home entry take b701 and b702, and the tail click b704 is declared here while the
     * tail show code b703 opens the UGC group above.
     */
    public static final String UGC_DIY_CLICK_FROM_PANEL_COUNT="b701";
    public static final String UGC_DIY_CLICK_FROM_HOME_COUNT="b702";
    public static final String UGC_DIY_CLICK_FROM_TAIL_COUNT="b704";

    /**
     * b812 stands apart from the other UGC story or DIY codes, near the quick-phrase tip codes at
     * b815.
     */
    public static final String UGC_DIY_STORY_PUBLISH_CLICK_COUNT = "b812";

    /**
     * Up-slide expression search codes run b453 to b456 for four modes, but only two of those
     * modes get click codes, b457 and b458.
     */
    public static final String EXP_SEARCH_PINYIN_9_UP_COUNT="b453";
    public static final String EXP_SEARCH_PINYIN_26_UP_COUNT="b454";
    public static final String EXP_SEARCH_SHUANG_PIN_UP_COUNT="b455";
    public static final String EXP_SEARCH_WUBI_UP_COUNT="b456";
    public static final String EXP_SEARCH_SHUANG_PIN_CLICK_COUNT="b457";
    public static final String EXP_SEARCH_WUBI_CLICK_COUNT="b458";
    /**
     * b459 follows the search codes numerically, while SKIN_USING_FROM_AD_CLICK_COUNT at b452 sits
     * just below them.
     */
    public static final String SKIN_STORE_LOGIN_USING_SHOW_COUNT="b459";
    public static final String SKIN_USING_FROM_AD_CLICK_COUNT="b452";

    /**
     * More candidates and commit for the one-key symbol take b663 and b664, directly after
     * DELETE_NOTIFYMESSGE_CLICK_COUNT at b662.
     */
    public static final String PINYIN9_1KEY_SYMBOL_MORE_CAND_COUNT = "b663";
    public static final String PINYIN9_1KEY_SYMBOL_COMMIT_COUNT = "b664";

    public static final String SKIN_DETAIL_SHARE_COUNT="b287";

    public static final String DOUTU_CUSTOM_ADD_COUNT="b361";

    /**
     * Click, more click and commit run b632 to b634 in declaration order.
     */
    public static final String PINYIN9_1KEY_YAN_CLICK_COUNT="b632";
    public static final String PINYIN9_1KEY_YAN_MORE_CLICK_COUNT="b633";
    public static final String PINYIN9_1KEY_YAN_COMMIT_COUNT="b634";

    /**
     * The four dictionary sync codes run b71 to b74 in declaration order.
     */
    public static final String DICT_SYNC_ACCOUNT_IMPORT_PC_DICT="b71";
    public static final String DICT_SYNC_ACCOUNT_CONFIG_BACKUP_TO_SERVER="b72";
    public static final String DICT_SYNC_ACCOUNT_CONFIG_RECOVER_FROM_SERVER="b73";
    public static final String DICT_SYNC_MANAGER_SYNC_MY_DICTS="b74";

    /**
     * Use count b407 is declared before show time b406, which is one lower.
     */
    public static final String KEYBOARD_USE_COUNT="b407";
    public static final String KEYBOARD_SHOW_TIME="b406";

    public static final String SPLASH_PAGE_SKIP_CLICK_COUNT="b630";

    public static final String SKIN_SHARE_FROM_PIC_COUNT="b628";
    public static final String SKIN_SHARE_FROM_URL_COUNT="b629";

    /**
     * The lovers skin codes take b635 to b637, used first and then shares to QQ and WEIXIN.
     */
    public static final String SKIN_LOVERS_USED_COUNT="b635";
    public static final String SKIN_LOVERS_SHARE_TO_QQ_COUNT="b636";
    public static final String SKIN_LOVERS_SHARE_TO_WEIXIN_COUNT="b637";

    /**
     * The four success codes alternate plain and 3D: DIY success b696 and b697, publish success
     * b698 and b699.
     */
    public static final String UGC_DIY_PAGE_ANIM_CLICK_COUNT="b809";
    public static final String UGC_SKIN_DIY_SUCCESS_COUNT="b696";
    public static final String UGC_SKIN_DIY_SUCCESS_3D_COUNT="b697";
    public static final String UGC_SKIN_PUBLISH_SUCCESS_COUNT="b698";
    public static final String UGC_SKIN_PUBLISH_SUCCESS_3D_COUNT="b699";

    public static final String SKIN_STORE_DOWNLOAD_CLICK_COUNT="b426";

    /**
     * The doutu codes b358 to b376 are spread over this block out of numeric order;
     * DOUTU_EXP_COMMIT_COUNT holds the lowest, b358, yet is declared after b360.
     */
    public static final String DOUTU_TEXT_EXP_OPEN_KEYBOARD_COUNT="b366";
    public static final String DOUTU_EXP_SEARCH_CLICK_COUNT="b365";
    public static final String DOUTU_TEXT_EXP_FAV_COUNT="b364";
    public static final String DOUTU_TEXT_EXP_OPEN_COUNT="b363";
    public static final String DOUTU_TEXT_EXP_SEND_COUNT="b362";
    public static final String DOUTU_RECOMMEND_COMMIT_COUNT="b360";
    public static final String DOUTU_EXP_COMMIT_COUNT="b358";
    public static final String DOUTU_FAV_COMMIT_COUNT="b359";
    /**
     * Commit destinations run b374 to b376 in the order QQ, WEIXIN, other.
     */
    public static final String DOUTU_COMMIT_TO_QQ_COUNT="b374";
    public static final String DOUTU_COMMIT_TO_WEIXIN_COUNT="b375";
    public static final String DOUTU_COMMIT_TO_OHTHER_COUNT="b376";
    /**
     * Commit sources take b368 to b371 in declaration order, and the two search codes after them
     * hold b372 and b373.
     */
    public static final String DOUTU_FROM_HOTPIC_COMMIT_COUNT="b368";
    public static final String DOUTU_FROM_EXPPIC_COMMIT_COUNT="b369";
    public static final String DOUTU_FROM_TUGELE_COMMIT_COUNT="b370";
    public static final String DOUTU_FROM_EXPME_COMMIT_COUNT="b371";
    public static final String DOUTU_SEARCH_CLICK_SEARCH_COUNT="b372";
    public static final String DOUTU_SEARCH_HOT_TAG_COUNT="b373";
    public static final String DOUTU_SEARCH_EXP_COMMIT_COUNT="b367";


    /**
     * The voice-keyboard codes run b967 to b971, and the feedback code b972 directly follows them.
     */
    public static final String VOICE_KEYBOARD_EMOJI_COMMIT_COUNT="b967";
    public static final String VOICE_KEYBOARD_EMOJI_BALLOON_SHOW_COUNT="b968";
    public static final String VOICE_KEYBOARD_EMOJI_BALLOON_MORE_COUNT="b969";
    public static final String VOICE_KEYBOARD_SYMBOL_BALLOON_MORE_COUNT="b970";
    public static final String VOICE_KEYBOARD_AUTO_OPEN_COUNT="b971";
    public static final String FEED_BACK_JUVENILES_PROBLEM_COUNT="b972";

    public static final String VOICE_TRANSFER_OFF_COUNT="b569";


    /**
     * Dialog, open and close take b923 to b925, while the stick dialog codes jump to b951 to b953.
     */
    public static final String CRAZY_DOUTU_SHOW_DIALOG_COUNT="b923";
    public static final String CRAZY_DOUTU_OPEN_CLICK_COUNT="b924";
    public static final String CRAZY_DOUTU_CLOSE_CLICK_COUNT="b925";
    public static final String CRAZY_DOUTU_STICK_DIALOG_SHOW_COUNT="b951";
    public static final String CRAZY_DOUTU_STICK_CLICK_OK_COUNT="b952";
    public static final String CRAZY_DOUTU_STICK_CLICK_CANCEL_COUNT="b953";

    /**
     * Bubble codes start at b932; switch click takes b937, one above the more click at b935 plus
     * one.
     */
    public static final String BUBBLE_LISTBOARD_SHOW_COUNT="b932";
    public static final String BUBBLE_FUNC_SHARE_COUNT="b933";
    public static final String BUBBLE_FAVORITE_CLICK_COUNT="b934";
    public static final String BUBBLE_MORE_CLICK_COUNT="b935";
    public static final String BUBBLE_SWITCH_CLICK_COUNT="b937";
    /**
     * User and force share groups list targets in the same order, QQ, WEIXIN, FRIEND, QQZONE,
     * WEIBO, so each force code is the user code plus five: user QQ is b939 and force QQ is b944.
     */
    public static final String BUBBLE_USER_SHARE_QQ_COUNT="b939";
    public static final String BUBBLE_USER_SHARE_WEIXIN_COUNT="b940";
    public static final String BUBBLE_USER_SHARE_FRIEND_COUNT="b941";
    public static final String BUBBLE_USER_SHARE_QQZONE_COUNT="b942";
    public static final String BUBBLE_USER_SHARE_WEIBO_COUNT="b943";
    public static final String BUBBLE_FORCE_SHARE_QQ_COUNT="b944";
    public static final String BUBBLE_FORCE_SHARE_WEXIN_COUNT="b945";
    public static final String BUBBLE_FORCE_SHARE_FRIEND_COUNT="b946";
    public static final String BUBBLE_FORCE_SHARE_QQZONE_COUNT="b947";
    public static final String BUBBLE_FORCE_SHARE_WEIBO_COUNT="b948";
    /**
     * The last three bubble codes take b954 to b956, directly after the crazy doutu stick codes
     * that end at b953.
     */
    public static final String BUBBLE_SEND_WITH_QQTIPS="b954";
    public static final String BUBBLE_ENABLE_FROM_BOARD="b955";
    public static final String BUBBLE_ENABLE_FROM_STORE="b956";


    /**
     * Close is b818 and OK is b819, directly after the toolbar tip codes that end at b817.
     */
    public static final String PHRASES_BOARD_TIP_CLOSE_COUNT="b818";
    public static final String PHRASES_BOARD_TIP_OK_COUNT="b819";

    /**
     * The three search up codes run b820 to b822, and QUICK_PHRASE_ENTER_COUNT continues with
     * b823.
     */
    public static final String EXP_SEARCH_KEYWORD_UP_COUNT="b820";
    public static final String EXP_SEARCH_RECOMMEND_UP_COUNT="b821";
    public static final String EXP_SEARCH_HISTORY_UP_COUNT="b822";
    public static final String QUICK_PHRASE_ENTER_COUNT="b823";

    /**
     * Bind codes are b802 and b803, then b806 to b808 for detail success and replace.
     */
    public static final String BIND_ACTIVITY_COUNT="b802";
    public static final String BIND_AFTER_LOGIN_ACTIVITY_COUNT="b803";
    public static final String BIND_AFTER_DETAIL_SUCCESS_COUNT="b806";
    public static final String BIND_REPLACE_COUNT="b807";
    public static final String BIND_REPLACE_SUCCESS_COUNT="b808";

    /**
     * Popup is b857 while the two candidate codes take b865 and b866.
     */
    public static final String BLUETOOTH_KEYBOARD_POPUP_COUNT="b857";
    public static final String BLUETOOTH_KEYBOARD_HAND_CLICK_CAND_COUNT="b865";
    public static final String BLUETOOTH_KEYBOARD_CAND_COUNT="b866";

    /**
     * Third-tab collect and delete take b296 and b297, and the yan tab group declared after them
     * holds the lower b293 to b295.
     */
    public static final String EXPRESSION_THIRD_TAB_TO_COLLECT_COUNT="b296";
    public static final String EXPRESSION_THIRD_TAB_TO_DELECT_COUNT="b297";
    public static final String EXPRESSION_YAN_TAB_TO_COLLECT_COUNT="b293";
    public static final String EXPRESSION_YAN_TAB_TO_DELECT_COUNT="b294";
    public static final String EXPRESSION_YAN_TAB_TO_ADD_COUNT="b295";


    /**
     * b415 is the weshine doutu commit code, while the yan up codes for candidate, associate and
     * cloud take b410 to b412.
     */
    public static final String DOUTU_FROM_WESHINE_COMMIT_COUNT="b415";
    public static final String YAN_CANDIDATE_UP_COUNT="b410";
    public static final String YAN_ASSOCIATE_UP_COUNT="b411";
    public static final String YAN_CLOUD_UP_COUNT="b412";


    /**
     * The custom text code b501 is declared before the template text code b500; the doutu panel
     * tab codes follow as b504 to b507.
     */
    public static final String  WORD_CLOUD_EXP_SEND_COUNT="b497";
    public static final String  WORD_CLOUD_TEMPLATE_OPEN_COUNT="b498";
    public static final String  WORD_CLOUD_EXP_FAV_COUNT="b499";
    public static final String  WORD_CLOUD_CUSTOM_TEXT_COUNT="b501";
    public static final String  WORD_CLOUD_TEMPLATE_TEXT_COUNT="b500";
    public static final String  DOUTU_PANEL_FAV_TAB_CLICK_COUNT="b504";
    public static final String  DOUTU_PANEL_RECOMMED_TAB_CLICK_COUNT="b505";
    public static final String  DOUTU_PANEL_TEXT_TAB_CLICK_COUNT="b506";
    public static final String  DOUTU_PANEL_WORD_CLOUD_TAB_CLICK_COUNT="b507";


    /**
     * Each profile field has a click code and a higher upload code: portrait b603 and b608,
     * nickname b609 and b611, gender b612 and b613, birthday b614 and b616.
     */
    public static final String USER_DETAIL_PORTRAIT_CLICK_COUNT="b603";
    public static final String USER_DETAIL_UPLOAD_PORTRAIT_COUNT="b608";
    public static final String USER_DETAIL_NICKNAME_CLICK_COUNT="b609";
    public static final String USER_DETAIL_UPLOAD_NICKNAME_COUNT="b611";
    public static final String USER_DETAIL_GENDER_CLICK_COUNT="b612";
    public static final String USER_DETAIL_UPLOAD_GENDER_COUNT="b613";
    public static final String USER_DETAIL_BIRTHDAY_CLICK_COUNT="b614";
    public static final String USER_DETAIL_UPLOAD_BIRTHDAY_COUNT="b616";
    /**
     * Login entry is b587, then QQ, WEIXIN and WEIBO each take a button code followed by a login
     * code from b588 to b593; the phone codes are b594 and b601.
     */
    public static final String USER_lOGIN_ENTER_COUNT="b587";
    public static final String USER_LOGIN_QQ_BTN_COUNT="b588";
    public static final String USER_LOGIN_QQ_LOGIN_COUNT="b589";
    public static final String USER_LOGIN_WEIXIN_BTN_COUNT="b590";
    public static final String USER_LOGIN_WEIXIN_LOGIN_COUNT="b591";
    public static final String USER_LOGIN_WEIBO_BTN_COUNT="b592";
    public static final String USER_LOGIN_WEIBO_LOGIN_COUNT="b593";
    public static final String USER_LOGIN_PHONENUMBER_EDIT_COUNT="b594";
    public static final String USER_LOGIN_PHONE_LOGIN_COUNT="b601";

    /**
     * Panel search button, hot tag, history tag and commit run b416 to b419.
     */
    public static final String PANEL_CLICK_SEARCH_BTN_COUNT="b416";
    public static final String PANEL_CLICK_SEARCH_HOT_TAG_COUNT="b417";
    public static final String PANEL_CLICK_SEARCH_HISTORY_TAG_COUNT="b418";
    public static final String PANEL_CLICK_SEARCH_EXP_COMMIT_COUNT="b419";

    /**
     * Feedback commit types run b420 to b424, and the update prompt and download codes take b481
     * to b483.
     */
    public static final String FEED_BACK_NORMAL_COMMIT_COUNT="b420";
    public static final String FEED_BACK_BAD_COMMIT_COUNT="b421";
    public static final String FEED_BACK_SKIN_COMMIT_COUNT="b422";
    public static final String FEED_BACK_EXP_COMMIT_COUNT="b423";
    public static final String FEED_BACK_EASTER_COMMIT_COUNT="b424";
    public static final String FEED_BACK_SHOW_PROMPT_UPDATE_COUNT="b481";
    public static final String FEED_BACK_UPDATE_BUTTON_CLICK_COUNT="b482";
    public static final String FEED_BACK_DOWNLOAD_APP_CLICK_COUNT="b483";

    /**
     * The candidate picture codes are b617 and b619, and KEY_ALL_CLICK_COUNT at b47 is followed
     * numerically by the documented b48 to b50 below.
     */
    public static final String CAND_PICTURE_SHOW_COUNT="b617";
    public static final String COMMIT_CAND_PICTURE_COUNT="b619";
    public static final String KEY_ALL_CLICK_COUNT = "b47";

    /**
     * 输入的总字符数统计
     */
    public static final String KEY_ALL_COMMIT_WORDS_SUM = "b48";
    /**
     * 使用空格上屏的次数
     */
    public static final String KEY_USE_SPACE_COMMIT_COUNT = "b49";
    /**
     * 使用回车上屏的次数
     */
    public static final String KEY_USE_ENTER_COMMIT_COUNT = "b50";

    //自定义皮肤
    public static final String SKIN_CUSTOM_SHARED_COUNT="b342";

    /**
     * b353 sits just below the three other language switch codes b354 to b356, which are declared
     * much further down.
     */
    public static final String KEYBOARD_SWITCH_CHINESE_TO_CHINESE="b353";

    /**
     * b58 follows the symbol first-candidate codes b56 and b57.
     */
    public static final String KEYBOARD_SWITCH_ONEHAND_PORT_CLICK_COUNT = "b58";


    /**
     * Portrait show and hide are b408 and b409; the landscape show, hide and move codes run b433
     * to b435, right after the landscape setting click b432.
     */
    public static final String SLIDE_UP_ONEHAND_PORT_SHOW_COUNT="b408";
    public static final String SLIDE_DOWN_ONEHAND_PORT_HIDE_COUNT="b409";
    public static final String SETTING_PANEL_ONEHAND_LAND_CLICK_COUNT="b432";
    public static final String SLIDE_UP_ONEHAND_LAND_SHOW_COUNT="b433";
    public static final String SLIDE_DOWN_ONEHAND_LAND_HIDE_COUNT="b434";
    public static final String ONEHAND_LAND_MOVE_COUNT="b435";
    public static final String KEYBOARD_TO_LAND_COUNT="b318";

    /**
     * b528 is the handwriting switch code, and the wangzhe codes that follow run b561 to b566 in
     * declaration order.
     */
    public static final String KEYBOARD_SWITCH_HW_CLICK_COUNT="b528";
    public static final String WANGZHE_KEYBOARD_ENTER_COUNT="b561";
    public static final String WANGZHE_SETTING_TOOLBAR_CLICK_COUNT="b562";
    public static final String WANGZHE_BACK_RIGHT_CLICK_COUNT="b563";
    public static final String WANGZHE_ITEM_SNEER_CLICK_COUNT="b564";
    public static final String WANGZHE_ITEM_PRAISE_CLICK_COUNT="b565";
    public static final String WANGZHE_ITEM_TACTICS_CLICK_COUNT="b566";

    /**
     * Game board codes run b570 to b579 in declaration order, ending with six send codes.
     */
    public static final String GAME_BOARD_MOVE_COUNT="b570";
    public static final String GAME_BOARD_SWITCH_FIRST_COUNT="b571";
    public static final String GAME_BOARD_SWITCH_SECOND_COUNT="b572";
    public static final String GAME_BOARD_SLIDE_CHECKED_COUNT="b573";
    public static final String GAME_BOARD_SEND_ENEMY_COUNT="b574";
    public static final String GAME_BOARD_SEND_TANK_COUNT="b575";
    public static final String GAME_BOARD_SEND_ENCHANTER_COUNT="b576";
    public static final String GAME_BOARD_SEND_SUPPORT_COUNT="b577";
    public static final String GAME_BOARD_SEND_ASSASSIN_COUNT="b578";
    public static final String GAME_BOARD_SEND_SHOOTER_COUNT="b579";

    /**
     * The voice type codes b327 to b334 come in space and setting pairs: modify b327 and b328,
     * complete b331 and b332, return b333 and b334.
     */
    public static final String VOICE_TYPE_SPACE_MODIFY = "b327";
    public static final String VOICE_TYPE_SETTING_MODIFY = "b328";
    public static final String VOICE_TYPE_SETTING_CONTINUE = "b329";
    public static final String VOICE_CMD_SEND = "b330";
    public static final String VOICE_TYPE_SPACE_MODIFY_COMPLETE = "b331";
    public static final String VOICE_TYPE_SETTING_MODIFY_COMPLETE = "b332";
    public static final String VOICE_TYPE_SPACE_MODIFY_RETURN = "b333";
    public static final String VOICE_TYPE_SETTING_MODIFY_RETURN = "b334";
    /**
     * The personal center codes run b335 to b341, with the five share targets taking b337 to b341.
     */
    public static final String  PERSIONAL_CENTER_CLICK_USER_ICON = "b335";
    public static final String  PERSIONAL_CENTER_SHARE = "b336";
    public static final String  PERSIONAL_CENTER_SHARE_TO_WEIXINFRIEND ="b337";
    public static final String  PERSIONAL_CENTER_SHARE_TO_GROUP="b338";
    public static final String  PERSIONAL_CENTER_SHARE_TO_WEIBO="b339";
    public static final String  PERSIONAL_CENTER_SHARE_TO_QQ="b340";
    public static final String  PERSIONAL_CENTER_SHARE_TO_QQZONE="b341";
    public static final String SETIINGS_ITEM_PERSONAL_CENTER="b166";
    /**
     * The slide-up settings code b322 is declared last but is the lowest of the b322 to b326
     * group.
     */
    public static final String VOICE_TYPE_SETTING_SWITCH_LANGUAGE = "b323";
    public static final String VOICE_TYPE_SETTING_ENTRY_SETTINGS = "b324";
    public static final String VOICE_TYPE_SPACE_ENTRY_MODIFY = "b325";
    public static final String VOICE_TYPE_SETTING_ENTRY_MODIFY = "b326";
    public static final String VOICE_SLIDE_UP_SETTINGS = "b322";


    /**
     * Weibo skin share is b313 and the store using click is b314.
     */
    public static final String SKIN_SHARED_TO_WEIBO_COUNT="b313";
    public static final String SKIN_STORE_CLICK_USING_COUNT="b314";


    /**
     * b77 fills the value between CONTACT_INFO_DIALOG_CLICK_OK at b76 and PHRASE_TAB_COMMIT_COUNT
     * at b78.
     */
    public static final String KEYBOARD_SWITCH_HW_HALF_AND_FULL="b77";

    /**
     * The skin panel more code b262 is one above the nine-key segment code b261 declared after it.
     */
    public static final String SKIN_PANEL_MORE_COUNT="b262";

    public static final String PINYIN_9KEY_SEGMENT_COUNT="b261";

    /**
     * b440 is the share button code, while b425 directly follows FEED_BACK_EASTER_COMMIT_COUNT at
     * b424.
     */
    public static final String EXP_PANEL_SHARE_BTN_CLICK_COUNT="b440";
    public static final String SKIN_STORE_LOGIN_CLICK_COUNT="b425";


    /*****************分享数据统计 行为代码****************************/
    public static final String ACTION_SHARE="b188";
    /**
     * The four share targets b189 to b192 follow ACTION_SHARE at b188 in declaration order.
     */
    public static final String ACTION_SHARE_TO_WEIXIN="b189";
    public static final String ACTION_SHARE_TO_FRIENDSTER="b190";
    public static final String ACTION_SHARE_TO_QQ="b191";
    public static final String ACTION_SHARE_TO_QQ_ZONE="b192";

    /**
     * b537 comes right after the GIF codes b529 to b536, which it follows numerically although it
     * is declared before them.
     */
    public static final String ALL_EMOJI_COMMIT_TIMES = "b537";
    public static final String GIF_COMMIT_TOTAL_COUNT="b529";
    public static final String GIF_COMMIT_QQ_COUNT="b530";
    public static final String GIF_COMMIT_WEIXIN_COUNT="b531";
    public static final String GIF_COMMIT_OTHER_COUNT="b532";
    public static final String GIF_TOP_TAB_CLICK_COUNT="b533";
    public static final String GIF_FROM_WESHINE_UP_COUNT="b534";
    public static final String GIF_FROM_51GIF_UP_COUNT="b535";
    public static final String GIF_FROM_OTHER_UP_COUNT="b536";
    /**
     * Emoji send sources are WEIXIN b558, QQ b559 and other b560.
     */
    public static final String EMOJI_SEND_FROM_WEIXIN_COUNT="b558";
    public static final String EMOJI_SEND_FROM_QQ_COUNT="b559";
    public static final String EMOJI_SEND_FROM_OTHER_COUNT="b560";

    /**
     * The number in each send name does not follow the code order: SEND_100 is b491 while SEND_11
     * is b492, so map a name to its code only through this file.
     */
    public static final String EMOJI_PANEL_ALERT_DIALOG_COUNT="b488";
    public static final String EMOJI_PANEL_SEND_3_COUNT="b489";
    public static final String EMOJI_PANEL_SEND_10_COUNT="b490";
    public static final String EMOJI_PANEL_SEND_100_COUNT="b491";
    public static final String EMOJI_PANEL_SEND_11_COUNT="b492";
    public static final String EMOJI_PANEL_SEND_32_COUNT="b493";
    public static final String EMOJI_PANEL_SEND_99_COUNT="b494";

    /**
     * The candidate group mirrors the panel group in the same suffix order, each code 33 above its
     * panel match: panel alert b488 becomes b521, and panel SEND_99 b494 becomes b527.
     */
    public static final String EMOJI_CANDIDATE_ALERT_DIALOG_COUNT="b521";
    public static final String EMOJI_CANDIDATE_SEND_3_COUNT="b522";
    public static final String EMOJI_CANDIDATE_SEND_10_COUNT="b523";
    public static final String EMOJI_CANDIDATE_SEND_100_COUNT="b524";
    public static final String EMOJI_CANDIDATE_SEND_11_COUNT="b525";
    public static final String EMOJI_CANDIDATE_SEND_32_COUNT="b526";
    public static final String EMOJI_CANDIDATE_SEND_99_COUNT="b527";

    /**
     * b185 is the general switch click, and b431 sits just below the landscape setting click b432.
     */
    public static final String KEYBOARD_SWITCH_CLICK="b185";
    public static final String KEYBOARD_SWITCH_ONEHAND_LAND_CLICK_COUNT="b431";

    /**
     * Toolbar clip show, click and close run b513 to b515.
     */
    public static final String TOOLBAR_CLIP_SHOW_COUNT="b513";
    public static final String TOOLBAR_CLIP_CLICK_COUNT="b514";
    public static final String TOOLBAR_CLIP_CLOSE_COUNT="b515";

    /**
     * The stroke up and click codes b508 and b509 follow the doutu panel tab codes that end at
     * b507.
     */
    public static final String EXP_SEARCH_BIHUA_UP_COUNT="b508";
    public static final String EXP_SEARCH_BIHUA_CLICK_COUNT="b509";

    /**
     * 联想表情上屏次数
     */
    public static final String MULTI_EMOJI_ASSOCIATE_COMMIT_COUNT="b300";
    /**
     * 云推荐表情上屏次数
     */
    public static final String CLOUD_MULTI_EMOJI_COMMIT_COUNT="b299";


    /**
     * These three descend as declared, b356, b355, b354, and together with b353 above they fill
     * b353 to b356.
     */
    public static final String KEYBOARD_SWITCH_ENGLISH_TO_ENGLISH="b356";
    public static final String KEYBOARD_SWITCH_ENGLISH_TO_CHINESE="b355";
    public static final String KEYBOARD_SWITCH_CHINESE_TO_ENGLISH="b354";

    /**
     * The translate codes run b650 to b661 in declaration order, from enable through clear.
     */
    public static final String TRANSLATE_ENABLE_COUNT="b650";
    public static final String TRANSLATE_SETTINGBOARD_ICON_OPEN_CLICK_COUNT="b651";
    public static final String TRANSLATE_SETTINGBOARD_ICON_CLOSE_CLICK_COUNT="b652";
    public static final String TRANSLATE_TOOLBAR_ICON_OPEN_CLICK_COUNT="b653";
    public static final String TRANSLATE_TOOLBAR_ICON_CLOSE_CLICK_COUNT="b654";
    public static final String TRANLATE_OK_BTN_CLICK_COUNT="b655";
    public static final String TRANLATE_KEYBOARD_OK_BTN_CLICK_COUNT="b656";
    public static final String TRANLSATE_CANCEL_BTN_CLICK_COUNT="b657";
    public static final String TRANLSATE_CLOSE_BTN_CLICK_COUNT="b658";
    public static final String TRANSLATE_LANGUAGE_SWITCH_CLICK_COUNT="b659";
    public static final String TRANSLATE_CLIP_CAND_ICON_CLICK_COUNT="b660";
    public static final String TRANSLATE_CLEAR_BTN_CLICK_COUNT="b661";


    /**
     * Recommend codes run b267 to b271: the advert code first, then a label and an activate code
     * for new and for other.
     */
    public static final String SKIN_STORE_RECOMMAND_ADV_COUNT="b267";
    public static final String SKIN_STORE_RECOMMAND_NEW_LABEL_COUNT="b268";
    public static final String SKIN_STORE_RECOMMAND_NEW_ACTIVATE_COUNT="b269";
    public static final String SKIN_STORE_RECOMMAND_OTHER_LABEL_COUNT="b270";
    public static final String SKIN_STORE_RECOMMAND_OTHER_ACTIVATE_COUNT="b271";

    /**
     * The category codes between b274 and b283 are declared out of numeric order; manga is b276
     * while scenery and order, declared later, hold b275 and b274.
     */
    public static final String SKIN_STORE_CATEGORY_MANGA_COUNT="b276";

    public static final String SKIN_STORE_CATEGORY_MOVIE_COUNT="b277";

    public static final String SKIN_STORE_CATEGORY_FEELING_COUNT="b278";

    public static final String SKIN_STORE_CATEGORY_SCENERY_COUNT="b275";

    public static final String SKIN_STORE_CATEGORY_ORDER_COUNT="b274";

    /**
     * Fashion takes b282 while star and sport, declared after it, hold b279 and b280.
     */
    public static final String SKIN_STORE_CATEGORY_FASHION_COUNT="b282";
    public static final String SKIN_STORE_CATEGORY_STAR_COUNT = "b279";
    public static final String SKIN_STORE_CATEGORY_SPORT_COUNT = "b280";

    public static final String SKIN_STORE_CATEGORY_BUSINESS_COUNT="b281";
    public static final String SKIN_STORE_CATEGORY_GAME_COUNT = "b283";

    /**
     * SKIN_SHARE_COUNT at b288 is declared after the WEIXIN codes b289 and b290, and QQ zone b292
     * is declared before QQ friend b291.
     */
    public static final String SKIN_SHARE_TO_WEIXIN_FRIEND_COUNT = "b289";
    public static final String SKIN_SHARE_TO_WEIXIN_GROUP_COUNT = "b290";
    public static final String SKIN_SHARE_COUNT = "b288";
    public static final String SKIN_SHARE_TO_QQ_ZONE_COUNT = "b292";
    public static final String SKIN_SHARE_TO_QQ_FRIEND_COUNT = "b291";
}
