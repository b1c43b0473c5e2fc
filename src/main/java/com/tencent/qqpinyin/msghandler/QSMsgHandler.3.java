package com.tencent.qqpinyin.msghandler;
import android.view.KeyEvent;

import com.tencent.qqpinyin.QQPYInputMethodService;
import com.tencent.qqpinyin.easter.EasterManager;
import com.tencent.qqpinyin.expression.ExpDataUtil;
import com.tencent.qqpinyin.report.sogou.DataLogger;
import com.tencent.qqpinyin.server.IMCandItem;
import com.tencent.qqpinyin.settings.ConfigSetting;
import com.tencent.qqpinyin.skin.cand.QSCandCtrl;
import com.tencent.qqpinyin.skin.ctrl.QSDualButtonCtrl;
import com.tencent.qqpinyin.skin.interfaces.IQSEngine;
import com.tencent.qqpinyin.skin.interfaces.IQSNotify;
import com.tencent.qqpinyin.skin.interfaces.IQSParam;
import com.tencent.qqpinyin.skin.interfaces.IQSPlatform;
import com.tencent.qqpinyin.task.CloudPinyinBase;
import com.tencent.qqpinyin.task.CloudPinyinBase.pinyinStruct;
import com.tencent.qqpinyin.toolboard.ToolboardManager;
import com.tencent.qqpinyin.voice.VoiceLongManager;
import java.util.List;

/**
 * Key handler that routes hardware keys to popups, the candidate bar, the engine, or the platform.
 */
public class QSMsgHandler implements IQSNotify {
    private int mActivityInputMethodId;
    ConfigSetting mConfigSetting;
    private int m_nCurState;
    private QSCandCtrl m_pCand1;
    IQSEngine m_pEngine;
    private IQSPlatform m_pPlatform;
    IQSParam m_pQSParam;
    /**
     * Counts Back key-downs since the last reset; used so that only the second Back press while
     * composing clears input.
     */
    private int editBackState = 0;
    private String mCommitedStr = "";
    private CloudPinyinBase mCloudPinyinBase = null;

    // Handles a hardware key; returns false when the key is left to the system.
    private boolean processHardKeyMsg(int keyCode, KeyEvent event, boolean isDown) {
        boolean pass = true;
        if (keyCode == 82) {
            if (this.m_pQSParam.getKSBalloonHint().isShowBalloonWin()) {
                this.m_pQSParam.getKSBalloonHint().hideKSBalloonHintWin();
            }
            this.m_pQSParam.getViewManager().hideKeyEasterPopupWin();
            pass = false;
        } else if (keyCode == 4) {
            if (this.m_pQSParam.getKSBalloonHint().isShowBalloonWin()) {
                this.m_pQSParam.getKSBalloonHint().hideKSBalloonHintWin();
            }
            if (ToolboardManager.isWindowShown()) {
                ToolboardManager.hideWindow();
            } else if (VoiceLongManager.getInstance(this.m_pQSParam).isVoiceOn() && VoiceLongManager.getInstance(this.m_pQSParam).isWaiting()) {
                VoiceLongManager.getInstance(this.m_pQSParam).up();
            } else if ((this.m_nCurState & 2) == 0) {
                this.editBackState = 0;
                clear();
                pass = false;
            } else if (!this.m_pPlatform.getService().isInputViewShown()) {
                this.editBackState = 0;
                clear();
                pass = false;
            } else {
                // While composing with the view shown, the first Back down only counts. From the
                // second down on the key is consumed, and the clear happens on its key-up, so the
                // up of the clearing press is swallowed too.
                if (isDown) {
                    this.editBackState++;
                }
                if (this.editBackState >= 2) {
                    if (!isDown) {
                        this.editBackState = 0;
                        clear();
                    }
                    pass = false;
                }
            }
        } else if (keyCode == 57 || keyCode == 58 || keyCode == 59 || keyCode == 60) {
            pass = false;
        } else if (keyCode == 23 && this.m_pCand1.getCandId() == 4) {
            pass = false;
        } else if ((keyCode == 21 || keyCode == 22 || keyCode == 19 || keyCode == 20) && this.m_pQSParam.getViewManager().isSymbolWinShow()) {
            pass = false;
        } else if (this.m_pQSParam.getViewManager().isSymbolWinShow()) {
            pass = false;
        } else if (!processCombination(keyCode, event)) {
            int imemGetStateId;
            // With no engine, the state is taken as 1.
            if (this.m_pEngine != null) {
                imemGetStateId = this.m_pEngine.getIMContext().GetInfoContext().mStateId;
            } else {
                imemGetStateId = 1;
            }
            int nChar = event.getUnicodeChar();
            // Casts the service, so the platform service must be a QQPYInputMethodService.
            int altState = ((QQPYInputMethodService) this.m_pPlatform.getService()).getAltState();
            if (altState == 1 || altState == 2) {
                // Meta state 2 is META_ALT_ON, so this reads the Alt-shifted character.
                nChar = event.getUnicodeChar(2);

                if (imemGetStateId == 1) {
                    // The symbol is committed directly only in state 1, and only when Alt actually
                    // changes the character.
                    if (nChar != event.getUnicodeChar()) {
                        this.m_pPlatform.commitString(String.valueOf(getChineseSymbol((char) nChar)));
                        this.mCommitedStr = String.valueOf(getChineseSymbol((char) nChar));
                        return pass;
                    }
                }
            }


            // The keys '1' (49), Space (62) and Delete (67) keep a pending expression or easter
            // click so they can act on it. Any other key drops it and clears composition first.
            if (!(nChar == 49 || keyCode == 62 || keyCode == 67)) {
                if (this.m_pCand1.isClickExpCodeIQCtrl() || this.m_pCand1.isClickExpTextIQCtrl()) {
                    this.m_pCand1.setClickExpTextIQCtrl(false, null);
                    this.m_pCand1.setClickExpCodeIQCtrl(false);
                    clearCompAndCand();
                }
                if (this.m_pCand1 != null && this.m_pCand1.isClickEasterTextIQCtrl()) {
                    this.m_pCand1.setClickEasterTextIQCtrl(false, null);
                    clearCompAndCand();
                }
            }
            // Digits '0' to '9'. In state 1 they commit their symbol, unless '1' has a pending
            // click to commit. In other states '1' to '9' pick a candidate and '0' does nothing.
            if (nChar >= 48 && nChar <= 57) {
                if (imemGetStateId == 1) {
                    if (nChar == 49 && this.m_pCand1.isClickExpCodeIQCtrl()) {
                        DataLogger.getInstance().log(DataLogger.ASSOCIATE_EMOJI_CLICK);
                        this.m_pQSParam.getExpressionManager().expEmojiCommit(this.m_pCand1.getClickExpContent());
                    } else if (nChar == 49 && this.m_pCand1.isClickEasterTextIQCtrl()) {
                        String emoji_easter = this.m_pCand1.getClickEasterContent();
                        String emoji_easter_ass = this.m_pCand1.getClickEasterContentAss();
                        this.m_pCand1.setClickEasterTextIQCtrl(false, emoji_easter);
                        EasterManager.getInstance().commit(emoji_easter, emoji_easter_ass);
                        this.m_pCand1.setClickEasterTextIQCtrl(false, null);
                        clearCompAndCand();
                    } else {
                        this.m_pPlatform.commitString(String.valueOf(getChineseSymbol((char) nChar)));
                    }
                } else if (nChar > 48 && nChar <= 57) {
                    // For example, '3' (51) gives num 3, which reads grid child index 2. A num
                    // above the current item count is ignored.
                    int num = Integer.valueOf(nChar - 48).intValue();
                    if (num <= this.m_pCand1.getCurCandItemCount()) {
                        int txtId = ((QSDualButtonCtrl) this.m_pCand1.getGridCtrl().getChildByIndex(num - 1)).getDisplayTextId();

                        String word = this.m_pQSParam.getPoolMgr().getStringPool().getStringPtr(txtId);
                        if (ExpDataUtil.isCodeText(word)) {
                            this.m_pCand1.setClickExpTextIQCtrl(true, word);
                            this.m_pCand1.setClickExpCodeIQCtrl(false);
                        } else if (ExpDataUtil.isExpCode(word)) {
                            // State 2 logs this as a candidate click; every other state logs it as
                            // an associate click.
                            if (imemGetStateId == 2) {
                                DataLogger.getInstance().log(DataLogger.CANDIDATE_EMOJI_CLICK);
                            } else {
                                DataLogger.getInstance().log(DataLogger.ASSOCIATE_EMOJI_CLICK);
                            }
                            this.m_pCand1.setClickExpTextIQCtrl(false, null);
                            this.m_pCand1.setClickExpCodeIQCtrl(true);
                            this.m_pCand1.setClickExpContent(word);
                            this.m_pQSParam.getExpressionManager().expEmojiCommit(word);
                            // The engine is reset before the hard candidates reload, so the bar
                            // does not show the old composition.
                            if (this.m_pEngine != null) {
                                this.m_pEngine.reset();
                                updateEngineState();
                            }
                            this.m_pCand1.loadHardCandData();
                            msgProc(1019, 255, 0);
                            msgProc(1018, 255, 0);
                            return pass;
                        } else if (EasterManager.getInstance().isEasterText(word)) {
                            this.m_pCand1.setClickEasterTextIQCtrl(true, word);
                        }
                        QSEventParam param = new QSEventParam();
                        int cloudCandIndex = this.m_pCand1.getFirstCandItemId();
                        // Ids of 80000 and above are cloud candidates. They are taken only for key
                        // '1' with cloud pinyin on the bar; otherwise the offset becomes 0.
                        if (cloudCandIndex >= 80000) {
                            if (nChar != 49 || this.mCloudPinyinBase == null || !this.mCloudPinyinBase.isCloudPYOnCand) {
                                cloudCandIndex = 0;
                            } else {
                                List<pinyinStruct> list;
                                String comp0 = this.m_pEngine.getIMContext().GetComp().mKeyBuffer;
                                if (this.mCloudPinyinBase.cloudPinyinCache != null) {
                                    list = (List<pinyinStruct>) this.mCloudPinyinBase.cloudPinyinCache.get(comp0);
                                } else {
                                    list = null;
                                }
                                // A missing cache, empty list or null first entry commits nothing,
                                // but the key is still treated as handled.
                                if (!(list == null || list.isEmpty() || list.get(0) == null)) {
                                    msgProc(6000, comp0, null);
                                    this.m_pPlatform.commitString(list.get(0).getWord());
                                }
                                return pass;
                            }
                        }
                        // index becomes the position of word among the first ten cached items,
                        // plus 1. It stays at 11 when no match is found. It stays at 1 when the
                        // cache is empty.
                        int index = 1;
                        if (this.m_pCand1.cacheCandItemList.size() > 0) {
                            int i = 0;
                            while (i <= 9 && (this.m_pCand1.cacheCandItemList.size() <= i || !word.equals(((IMCandItem) this.m_pCand1.cacheCandItemList.get(i)).mCandBuffer))) {
                                i++;
                                index++;
                            }
                        }
                        param.nEvent = 2;
                        param.nKey = 165;
                        index++;
                        // The final index is position plus 2, so wParam = position +
                        // cloudCandIndex. For example, a match at position 2 with offset 0 gives
                        // 2. No match gives 10 + offset. An empty cache gives the offset alone.
                        param.wParam = (index + cloudCandIndex) - 2;
                        param.lParam = 2;
                        msgProc(1014, Integer.valueOf(1), param);
                    }
                }
            } else {
                // The character is mapped first; the hardware key code is used only when the
                // character has no engine key.
                int keyCode_local = charToEngineVk(nChar);
                if (keyCode_local == 0) {
                    keyCode_local = hardKeyCodeToEngineVK(keyCode);
                }
                // Shifted capitals A to Z skip the engine unless the method id is 10. The same
                // happens when processCandItemFocus handles the key on a bar without id 4.
                if ((this.m_pCand1 == null || this.m_pCand1.getCandId() == 4 || !processCandItemFocus(keyCode))
                        && (this.mActivityInputMethodId == 10 || !event.isShiftPressed() || event.getUnicodeChar() < 65 || event.getUnicodeChar() > 90)) {
                    if (this.m_pCand1 != null && this.m_pCand1.getCandId() == 4) {
                        // On bar id 4, only lowercase letters, Delete, or a clear state bit 1 go
                        // on. Space then sends 1013 and stops. Any other key stops here.
                        if ((event.getUnicodeChar() >= 97 && event.getUnicodeChar() <= 122) || keyCode == 67 || (this.m_nCurState & 1) == 0) {
                            if (keyCode == 62) {
                                msgProc(1013, 225, 0);
                                return pass;
                            }
                        } else {
                            return pass;
                        }
                    }

                    // Engine key 137 is the one that falls back to a Space event below. With the
                    // assn-space-select setting on, it commits the pending easter text. With it
                    // off, the pending text is dropped.
                    if (keyCode_local == 137 && this.m_pCand1 != null) {
                        if (this.m_pCand1.isClickEasterTextIQCtrl()) {
                            if (this.mConfigSetting.getAssnSpaceSel()) {
                                String text = this.m_pCand1.getClickEasterContent();
                                String text_ass = this.m_pCand1.getClickEasterContentAss();
                                this.m_pCand1.setClickEasterTextIQCtrl(false, text);
                                EasterManager.getInstance().commit(text, text_ass);
                                this.m_pCand1.setClickEasterTextIQCtrl(false, null);
                                clearCompAndCand();
                                return pass;
                            } else if (this.m_pCand1.isClickEasterTextIQCtrl()) {
                                this.m_pCand1.setClickEasterTextIQCtrl(false, null);
                                clearCompAndCand();
                            }
                        }
                    }
                    if (keyCode_local == 137 && (this.m_pCand1.isClickExpCodeIQCtrl() || this.m_pCand1.isClickExpTextIQCtrl())) {
                        if (this.mConfigSetting.getAssnSpaceSel()) {
                            DataLogger.getInstance().log(DataLogger.ASSOCIATE_EMOJI_CLICK);
                            this.m_pCand1.setClickExpTextIQCtrl(false, null);
                            this.m_pCand1.setClickExpCodeIQCtrl(true);
                            this.m_pQSParam.getExpressionManager().expEmojiCommit(this.m_pCand1.getClickExpContent());
                            if (this.m_pEngine != null) {
                                this.m_pEngine.reset();
                                updateEngineState();
                            }
                            this.m_pCand1.loadHardCandData();
                            msgProc(1019, 255, 0);
                            msgProc(1018, 255, 0);
                            return pass;
                        } else if (this.m_pCand1.isClickExpCodeIQCtrl() || this.m_pCand1.isClickExpTextIQCtrl()) {
                            this.m_pCand1.setClickExpTextIQCtrl(false, null);
                            this.m_pCand1.setClickExpCodeIQCtrl(false);
                        }
                        clearCompAndCand();
                    }
                    // In state 5, key 135 is sent on as Enter. Key 137 is sent on as Space only
                    // when assn-space-select is off.
                    if ((keyCode_local == 137 || keyCode_local == 135) && imemGetStateId == 5) {
                        KeyEvent mobileevent = null;
                        if (keyCode_local == 135) {
                            mobileevent = new KeyEvent(0, 66);
                        } else if (!this.mConfigSetting.getAssnSpaceSel()) {
                            mobileevent = new KeyEvent(0, 62);
                        }
                        if (mobileevent != null) {
                            msgProc(1014, Integer.valueOf(100), 0);
                            this.m_pPlatform.sendKeyEvent(mobileevent);
                            return pass;
                        }
                    }
                    if (keyCode_local == 136 && this.m_pCand1 != null && (this.m_pCand1.isClickExpCodeIQCtrl() || this.m_pCand1.isClickExpTextIQCtrl())) {
                        if (this.m_pCand1.isClickExpCodeIQCtrl() || this.m_pCand1.isClickExpTextIQCtrl()) {
                            this.m_pCand1.setClickExpTextIQCtrl(false, null);
                            this.m_pCand1.setClickExpCodeIQCtrl(false);
                        }
                        clearCompAndCand();
                    } else if (keyCode_local == 136 && this.m_pCand1 != null && this.m_pCand1.isClickEasterTextIQCtrl()) {
                        this.m_pCand1.setClickEasterTextIQCtrl(false, null);
                        clearCompAndCand();
                    } else {
                        QSEventParam param2 = new QSEventParam();
                        // Keys 1 to 9 leave param2 as constructed here.
                        if (keyCode_local <= 0 || keyCode_local > 9) {
                            param2.nEvent = 1;
                            param2.nKey = keyCode_local;
                            param2.wParam = 0;
                            param2.lParam = 0;
                        }
                        boolean isCandItemFocused = false;
                        // Space, ',' (44) and '.' (46) commit the focused candidate. When cloud
                        // pinyin is on the bar, the first cloud word is committed instead. Method
                        // id 14 uses a different nKey.
                        if ((keyCode_local == 137 || nChar == 44 || nChar == 46) && this.m_pCand1 != null) {
                            if (this.mCloudPinyinBase == null || !this.mCloudPinyinBase.isCloudPYOnCand) {
                                param2.nEvent = 2;
                                param2.nKey = this.mActivityInputMethodId == 14 ? 166 : 165;
                                param2.wParam = this.m_pCand1.getFocusCandItemId();
                                param2.lParam = 2;
                            } else {
                                isCandItemFocused = true;
                            }
                        }
                        boolean ret = false;
                        if (isCandItemFocused) {
                            List<pinyinStruct> list2;
                            String comp = this.m_pEngine.getIMContext().GetComp().mKeyBuffer;
                            if (this.mCloudPinyinBase.cloudPinyinCache != null) {
                                list2 = (List<pinyinStruct>) this.mCloudPinyinBase.cloudPinyinCache.get(comp);
                            } else {
                                list2 = null;
                            }
                            if (list2 != null && !list2.isEmpty() && list2.get(0) != null) {
                                msgProc(6000, comp, null);
                                if (nChar == 44) {
                                    // Comma and period append a resource string after the cloud
                                    // word.
                                    this.m_pPlatform.commitString(list2.get(0).getWord() + this.m_pQSParam.getContext().getResources().getString(2131166224));
                                } else if (nChar == 46) {
                                    this.m_pPlatform.commitString(list2.get(0).getWord() + this.m_pQSParam.getContext().getResources().getString(2131166225));
                                } else {
                                    this.m_pPlatform.commitString(list2.get(0).getWord());
                                }
                                ret = true;
                            }
                        } else {
                            // Before the engine commits on Space, the first cached candidate is
                            // checked so the click state matches the word being committed.
                            if (keyCode == 62 && this.m_pCand1.cacheCandItemList.size() > 0) {
                                String word2 = ((IMCandItem) this.m_pCand1.cacheCandItemList.get(0)).mCandBuffer.toString();
                                if (ExpDataUtil.isCodeText(word2)) {
                                    this.m_pCand1.setClickExpTextIQCtrl(true, word2);
                                    this.m_pCand1.setClickExpCodeIQCtrl(false);
                                } else if (EasterManager.getInstance().isEasterText(word2)) {
                                    this.m_pCand1.setClickEasterTextIQCtrl(true, word2);
                                }
                            }
                            ret = msgProc(1014, Integer.valueOf(1), param2) == 1;
                        }

                        // If the engine rejected the key, it is resent as a symbol. Method 5 is
                        // the exception: a mapped key other than 138, outside state 1, is resent
                        // as the raw engine key.
                        if (!ret) {
                            param2 = new QSEventParam();
                            if (this.mActivityInputMethodId != 5 || keyCode_local == 0 || keyCode_local == 138 || imemGetStateId == 1) {
                                param2.nEvent = 1;
                                param2.nKey = 70;
                                param2.wParam = getChineseSymbol((char) nChar);
                                param2.lParam = 0;
                            } else {
                                param2.nEvent = 1;
                                param2.nKey = keyCode_local;
                                param2.wParam = 0;
                                param2.lParam = 0;
                            }
                            ret = msgProc(1014, Integer.valueOf(1), param2) == 1;
                        }

                        // Engine keys 136, 137 and 135 fall back to Delete, Space and Enter
                        // events.
                        if (!ret) {
                            KeyEvent mobileevent2 = null;
                            if (keyCode_local == 136) {
                                mobileevent2 = new KeyEvent(0, 67);
                            } else if (keyCode_local == 137) {
                                mobileevent2 = new KeyEvent(0, 62);
                            } else if (keyCode_local == 135) {
                                mobileevent2 = new KeyEvent(0, 66);
                            }
                            // NUL, digits and ASCII letters are never committed here. Any other
                            // character is committed as its mapped symbol.
                            if (event.getUnicodeChar() == 0 || ((event.getUnicodeChar() >= 48 && event.getUnicodeChar() <= 57) || ((event.getUnicodeChar() >= 97 && event.getUnicodeChar() <= 122) || (event.getUnicodeChar() >= 65 && event.getUnicodeChar() <= 90)))) {
                                if (this.mActivityInputMethodId == 5) {
                                    if (event.getUnicodeChar() >= 48 && event.getUnicodeChar() <= 57) {
                                        // In method 5, digits return false directly, bypassing
                                        // pass.
                                        return false;
                                    } else if (keyCode == 67 || keyCode == 66 || keyCode == 62) {
                                        this.m_pPlatform.sendKeyEvent(mobileevent2);
                                    }
                                }
                                if (this.mActivityInputMethodId != 5 || keyCode_local == 0 || keyCode_local == 130 || keyCode_local == 138) {
                                    pass = false;
                                }
                            } else {
                                this.m_pPlatform.commitString(String.valueOf(getChineseSymbol((char) event.getUnicodeChar())));
                            }
                        } else {
                            if (!(this.m_pCand1 == null || this.m_pCand1.getCandId() != 4 || keyCode == 67)) {
                                msgProc(1013, 225, 0);
                            }
                            // Clears the Alt meta state once the key is handled, so Alt does not
                            // stay latched.
                            if (event.isAltPressed()) {
                                this.m_pPlatform.clearMetaKeyStates(event.getMetaState());
                            }
                        }
                    }
                }
            }
        }
        return pass;
    }
}
