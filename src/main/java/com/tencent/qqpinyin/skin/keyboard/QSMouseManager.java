/*
 * Keeps up to ten active pointers in a fixed array of reusable slots. Each slot pairs a pointer id
 * with the control the pointer is on, its last event time and an extra argument. A slot is free
 * when its id is 0: onMouseDown claims one, the move and up handlers find it by id and send
 * messages to controls through ctrlProc, and onMouseUp or clear resets it. terminate must be the
 * last call.
 */
package com.tencent.qqpinyin.skin.keyboard;

import com.tencent.qqpinyin.skin.ctrl.QSCtrl;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.IQSMouseManager;

//需要再处理数组满的情况？？？
public class QSMouseManager implements IQSMouseManager {
        /**
         * The handlers compare indexes against the literal 10, so this count and those checks must
         * change together.
         */
        public  static final int MAX_MOUSE_MUM  = 10;

        /**
         * Per-pointer slot; an id of 0 marks it unused, and it is reset in place rather than
         * removed.
         */
        public class QSMouseItem
        {
            int nMouseId;
            int nTime;
            QSCtrl pCurCtrl;
            Object args;
        }

        private QSMouseItem[] m_pMouseItemArray ;
        public QSMouseManager(){
        	m_pMouseItemArray =new QSMouseItem[MAX_MOUSE_MUM];
        }

        /**
         * Resets each slot that still holds a control, first setting that control's state; slots
         * without a control keep their ids.
         */
        public void clear() {
            for(int i=0;i<m_pMouseItemArray.length;i++) {
                if(m_pMouseItemArray[i] == null) {
                    continue;
                }
                if(m_pMouseItemArray[i].pCurCtrl == null) {
                    continue;
                }
                m_pMouseItemArray[i].pCurCtrl.setState(33554432);
                m_pMouseItemArray[i].nMouseId = 0;
                m_pMouseItemArray[i].nTime = 0;
                m_pMouseItemArray[i].pCurCtrl = null;
                m_pMouseItemArray[i].args = null;
            }
        }

        /**
         * Returns the first slot whose id matches, or the array length (10) when none does;
         * callers treat any index below 10 as found.
         */
        protected int findIndexByMouseHandle(int nMouseId) {
            for(int i=0;i<m_pMouseItemArray.length;i++) {
                if(m_pMouseItemArray[i] == null) {
                     continue;
                }
                if(nMouseId == m_pMouseItemArray[i].nMouseId) {
                    return i;
                }
            }
            return m_pMouseItemArray.length;
        }

        /**
         * Returns the live slot, not a copy, or null when the id is not tracked.
         */
        public QSMouseItem getItemInfoById(int nMouseId) {
            for(int i=0;i<m_pMouseItemArray.length;i++) {
                if(m_pMouseItemArray[i] == null) {
                    continue;
                }
                if(nMouseId == m_pMouseItemArray[i].nMouseId) {
                    return m_pMouseItemArray[i];
                }
            }
            return null;
        }

        /**
         * Counts only slots whose id is at least 10, so smaller nonzero ids are not counted.
         */
        public int getMouseCount() {
            int nRet = 0;
            for(int i=0;i<m_pMouseItemArray.length;i++) {
                if(m_pMouseItemArray[i] == null) {
                    continue;
                }
                if(m_pMouseItemArray[i].nMouseId >= 10) {
                    nRet++;
                }
            }
            return nRet;
        }

        // 是否有手指按在该控件上
        public boolean isCtrlTouchDown(int nNameStrId) {
            // Every slot is checked for the control, since an active pointer may sit in any slot.
            for(int i = 0; i < m_pMouseItemArray.length; i++) {
                if(m_pMouseItemArray[i] == null) {
                    continue;
                }
                QSCtrl pCtrl = m_pMouseItemArray[i].pCurCtrl;
                if(pCtrl == null) {
                    continue;
                }
                if(pCtrl.getNameStrId() == nNameStrId) {
                    return true;
                }
            }
            return false;
        }
        
       
        /**
         * Stores the pointer in the first slot with id 0, creating slot objects as needed; a
         * stored id of 0 leaves the slot looking free. When all ten slots are busy, nothing is
         * recorded.
         */
        public boolean onMouseDown(int nMouseId, int nTime, QSCtrl pCurCtrl, Object args) {
            for(int i=0;i<m_pMouseItemArray.length;i++)
            {
                if(m_pMouseItemArray[i] == null) {
                	m_pMouseItemArray[i] = new QSMouseItem();
                }
                if(m_pMouseItemArray[i].nMouseId != 0) {
                    continue;
                }
                m_pMouseItemArray[i].nMouseId = nMouseId;
                m_pMouseItemArray[i].nTime = nTime;
                m_pMouseItemArray[i].pCurCtrl = pCurCtrl;
                m_pMouseItemArray[i].args = args;
                break;
            }

            return true;
        }

        /**
         * When a tracked pointer changes control, the old control gets message 4 and the new one
         * gets message 5 before the slot switches. For example, moving from key A to key B sends
         * ctrlProc(0, 4, 0, args) to A and ctrlProc(0, 5, 0, args) to B. Untracked ids return
         * false.
         */
        public boolean onMouseMoveIn(int nMouseId, int nTime, QSCtrl pCurCtrl, Object args) {
            boolean  bRet=false;
            int nIndex = findIndexByMouseHandle(nMouseId);

            if(nIndex < 10 ) {
                if(m_pMouseItemArray[nIndex].pCurCtrl != pCurCtrl) {
                    if(m_pMouseItemArray[nIndex].pCurCtrl != null) {
                        m_pMouseItemArray[nIndex].pCurCtrl.ctrlProc(0, 4, 0, args);
                    }
                    if(pCurCtrl != null)
                        pCurCtrl.ctrlProc(0, 5, 0, args);
                    m_pMouseItemArray[nIndex].pCurCtrl = pCurCtrl;
                }
                m_pMouseItemArray[nIndex].nTime = nTime;
                bRet = true;
            }
            return bRet;
        }

        
        /**
         * Never changes the stored control; it only sends that control message 5 with the event
         * time when the control is not null and is not pOutCtrl.
         */
        public boolean onMouseMoveOut(int nMouseId, int nTime, QSCtrl pOutCtrl, Object args) {
            boolean bRet=false;
            int nIndex = findIndexByMouseHandle(nMouseId);
            if(nIndex < 10 ) {
                if(m_pMouseItemArray[nIndex].pCurCtrl != pOutCtrl && m_pMouseItemArray[nIndex].pCurCtrl != null) {
                    m_pMouseItemArray[nIndex].pCurCtrl.ctrlProc(0, 5, nTime, args);
                }
                m_pMouseItemArray[nIndex].nTime = nTime;
                bRet = true;
            }
            return bRet;
        }

        
        /**
         * If the pointer was last on a control other than pCurCtrl, that control gets message 4
         * with the event time; then the slot is freed for reuse.
         */
        public boolean onMouseUp(int nMouseId, int nTime, QSCtrl pCurCtrl, Object args) {

        	boolean bRet=false;
        	int nIndex = findIndexByMouseHandle(nMouseId);
            if(nIndex < 10 ) {
                if(m_pMouseItemArray[nIndex].pCurCtrl!=null  && m_pMouseItemArray[nIndex].pCurCtrl != pCurCtrl) {
                    m_pMouseItemArray[nIndex].pCurCtrl.ctrlProc(0, 4, nTime, args);
                }

                m_pMouseItemArray[nIndex].nMouseId = 0;
                m_pMouseItemArray[nIndex].nTime = 0;
                m_pMouseItemArray[nIndex].pCurCtrl = null;
                m_pMouseItemArray[nIndex].args = null;
                bRet = true;
            }
            return bRet;
        }

        /**
         * Drops the slot array, so any later call on this manager throws NullPointerException.
         */
        public void terminate() {
        	m_pMouseItemArray=null;
        }
  }
