/*
 * Declares the operations an implementer must supply for text input: reading the IMContext and the
 * composition text, sending characters and strings, setting up and showing candidates, switching
 * hard and soft keyboards, and passing on keys, swipes and recognition results. It has no fields
 * and no default methods, so any implementing class must define every one of them.
 */
package com.tencent.qqpinyin.interfaces;

import android.graphics.Paint;

import com.tencent.qqpinyin.server.IMContext;

public interface IIMListener {

    IMContext GetIMContext();

    void SetPaint(Paint paint);

    String GetCompositionText();

    void Reset();

    void HideWindow();

    boolean IsWindowShow();

    boolean SetHotspotPos(short nIndex, int dy);

    int GetKeyboardType();

    void SetCandParam(int panelType, int numPerLine,
                      int horitspace, int verspace, int fontsize);
    void SetCandidatesViewShown(boolean flag);

    void SetCompositionText(String inputString, int cursorPos);

    void SendChar(char ch);

    void SendString(String stringBuf);

    void SendServerString(String string);

    void OnSwipe( int funKey);

    void OnRecognize(char[] strArray, boolean isTopCand);

    void SwitchHardKeyboard(int reason, int subtype);

    int GetScreenType();

    int GetInputState();

    int GetInputMethodId();

    void KeyDownUp(int keyCode);

    void OnKey(int key);

    void OnFunctionKey(int key);

    void BroadcastHTC_IMEState(boolean opened);

    void ClearEditState();

    void EntrySetting();

    boolean IsRequireKey(int keyCode, int keyState, int editState);

    int OnEvent( int event, int data, int subMessage);

    void SwitchKeyboardByLabel(String labelName);

    void SwitchSoftKeyboard(short keyboardID, int data);
 }
