package com.tencent.qqpinyin.controller;

import android.os.Handler;
import android.os.Message;
import android.support.v4.util.Pair;
import android.view.inputmethod.EditorInfo;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.client.CandidateInputController;
import com.tencent.qqpinyin.client.HwModeIndicator;
import com.tencent.qqpinyin.client.KeyboardHeightSlider;
import com.tencent.qqpinyin.pingback.core.builder.PingbackBuilder;
import com.tencent.qqpinyin.server.IMAdaptSogou;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skin.cand.CandidateController;
import com.tencent.qqpinyin.skin.ctrl.NumberPadCtrl;
import com.tencent.qqpinyin.skin.interfaces.ControlCallback;
import com.tencent.qqpinyin.skin.interfaces.InputController;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skin.interfaces.SkinPanelBase;
import com.tencent.qqpinyin.skin.interfaces.SkinPanelHost;
import com.tencent.qqpinyin.task.BaseTask;
import com.tencent.qqpinyin.task.CloudCandTask;
import com.tencent.qqpinyin.util.InputEditorHelper;
import java.util.List;
import java.util.Queue;

public class ImeController implements ControlCallback {

    private IMAdaptSogou    imAdapter;
    private int             inputFlags;
    private int             inputMode2;

    /*** Skin Related ***/
    private SkinComponents            host;
    private SettingsManager           settings;

    private SkinPanelHost             candFactory;
    private SkinPanelBase             inputState;
    private HwModeIndicator           clientManager;


    private int backCount = 0;
    private CloudCandTask pendingTask = null;

    private boolean autoSpaceOpen;

    Queue<PendingEvent>     eventQueue;
    boolean                 ignoreNextShift;

    private InputController composer;
    private EditorInfo              editorInfo;

    private CandidateController     candidateView;
    private boolean                 candidateActive;

    class MessageLoopTask extends BaseTask {
        Handler handler2;
        Object payload;
        ImeController controller;

        public void setPayload(Object aData) {
            payload = aData;
        }

        @Override
        public void run() {
            try {
                // Only an interrupt ends this loop. Each pass posts one message and then blocks
                // until lockBytes is notified.
                for (;;) {
                    controller.updateCandidateStyle(255);
                    Message msg = handler2.obtainMessage();
                    msg.what = 1;
                    msg.obj = payload;
                    dispatchMessage(msg);
                    // Object.wait must hold the monitor, or it throws
                    // IllegalMonitorStateException.
                    synchronized (controller.lockBytes) {
                        controller.lockBytes.wait();
                        handler = handler2;
                    }
                }
            } catch (InterruptedException ie) {
                ie.printStackTrace();
            }
        }

        protected MessageLoopTask() {
            super(null, null);
        }
    }

    /***
     * <p><b>PendingEvent</b> is an event held in the queue until it is dispatched.
     * */
    class PendingEvent {
        int  code;
        Object arg1, arg2;

        public PendingEvent(int code, Object arg1, Object arg2) {
            this.code = code;
            this.arg1 = arg1;
            this.arg2 = arg2;
        }
    }


    public int dispatchEvent(int code, Object payload) {
        // Reset on every dispatch, including the early return below.
        backCount = 0;
        // Any payload that is not a List, arriving while autoSpaceOpen is set, clears the flag,
        // finishes composition and reports the event handled without reaching dispatchEvent3.
        if (!(payload instanceof List<?>) && autoSpaceOpen) {
            autoSpaceOpen = false;
            finishComposition();
            return 1;
        }

        // Main message processing
        Pair<Boolean, Boolean> ret = dispatchEvent3(code, payload);
        // ret.second gates the UI refresh; ret.first alone decides the 1/0 return value.
        if (ret.second) {
            // For these three press indices only style 4 is refreshed; pendingTask, the state
            // flags and the clipboard are left untouched.
            if (payload instanceof GestureState
                && ((((GestureState) payload).pressIndex == 147) || (((GestureState) payload).pressIndex == 187) || (((GestureState) payload).pressIndex == 148))) {
                updateCandidateStyle(4);
                dispatchStateUpdate(4, payload);
            } else {
            	if (pendingTask != null) {
					pendingTask.pending = false;
                }
                updateStateFlags();

                // Update the UI display
                updateCandidateStyle(255);
                dispatchStateUpdate(255, payload);

                host.getClipboard().refresh();
            }
        }
        if (inputState != null && clientManager != null
            && inputState.getRowCount2() == 30 && !clientManager.isEnabled()
            && Integer.valueOf(code) == 3) {
            if (eventQueue.size()!= 0) {
                PendingEvent pe;
                while ((pe = eventQueue.poll()) != null) {
                	// For code 1013, arg1 must be a non-null Integer, since the cast unboxes it. A
                	// queued arg1 of 13 is replayed as 12.
                	if(pe.code==1013&&(Integer) pe.arg1==13){
                		handleEvent(pe.code, 12, pe.arg2);
                	}else{
                		handleEvent(pe.code, pe.arg1, pe.arg2);
                	}
                }

                // poll already emptied the queue, so this drops only events that handleEvent
                // queued during the drain.
                eventQueue.clear();
            }
        }

        if (ret.first) {
            return 1;
        }
        return 0;
    }

	public void refreshCandidates() {
		// If any check fails, the else branch clears both candidate-view states.
		if(settings.isHardKeyboardCandEnabled() && inputState != null && inputState.getRowCount2()==14 && (inputState.getColumnCount2()&0x2)!=0 &&
				InputEditorHelper.getEditorKind(editorInfo, host)==4){
			// When bit 0x1 is set, both states are reset first so the editor-kind branch below
			// starts from a known state.
			if ((inputFlags & 0x1) != 0) {
				if(candidateView != null)
					candidateView.setInputActive(false);
				if(candidateView != null)
					candidateView.setInputHidden(false);

			}
			if (InputEditorHelper.isPrimaryTextEditor(editorInfo)) {
				// The group is re-applied unless the high nibble of inputFlags already equals
				// 0x80.
				if (inputFlags==0 || (inputFlags & 0xf0) != 0x80) {
					if (InputEditorHelper.supportsPrimaryCandidates(composer)) {
						setKeyFlagGroup(32, true);
						if(candidateView != null)
							candidateView.setInputActive(true);
					} else {
						setKeyFlagGroup(16, true);
					}
				}
			} else if (InputEditorHelper.isNumericEditor(editorInfo)) {
				if (inputFlags==0 || (inputFlags & 0xf0) != 0x40) {
					setKeyFlagGroup(0x80, true);
					if(candidateView != null)
						candidateView.setInputHidden(true);
				}
			} else if (InputEditorHelper.isSecondaryTextEditor(editorInfo)) {
				if (inputFlags==0 || (inputFlags & 0xf0) != 0x80) {
					if (InputEditorHelper.supportsSecondaryCandidates(composer)) {
						setKeyFlagGroup(32, true);
						if(candidateView != null)
							candidateView.setInputActive(true);
					} else {
						setKeyFlagGroup(16, true);
					}
				}
			}
		}else{
			if(candidateView != null)
				candidateView.setInputActive(false);
			if(candidateView != null)
				candidateView.setInputHidden(false);
		}
	}

    private void handleInputText(String translation) {
        if (candidateActive) {
            handleKeyCommand(translation);
        }
        // findKey must return a key for translation, since its keyCode is read directly. Event
        // 1013 is sent whether or not candidateActive is set.
        handleEvent(1013, Integer.valueOf(host.getSkinLayout().findKey(translation).keyCode), Integer.valueOf(0));
        if (settings.isAssocToastEnabled()) {
        	showEnglishAssocToast(true);
        }else {
        	showEnglishAssocToast(false);
        }
    }


    /**
     * @brief 按键缩放调整监听器
     * */
    private class ScaleListener implements KeyboardHeightSlider.AdjustListener {
        private CandidateInputController client;

        public ScaleListener() {
            // host must be set before this listener is built, because the animator is captured
            // once here.
            client = (CandidateInputController) host.getAnimator();
        }

        @Override
        public void onDragEnd() {
            // The panel is refreshed first, so the size read below reflects the final drag
            // position.
            client.refreshFloatingPanel();
            int oldWidth = client.getFloatingPanel().getWidth();
            int oldHeight = client.getFloatingPanel().getKeyboardHeight();
            // The stored skin size is one-based: scale-table index 0 is saved as 1.
            settings.setSkinSize(client.getFloatingPanel().getCurrentIndexInScaleTable() + 1);
            onKeyboardSizeChanged(
                    oldWidth, oldHeight);
        }

        @Override
        public void onDragUpdate() {
            client.refreshFloatingPanel();
      }

        @Override
        public void onTouchUp() {
            client.hideFloatingPanel();
            handleCommand(5102);
        }

        @Override
        public void onReset() {
            client.refreshFloatingPanel();
            client.hideFloatingPanel();
            int oldWidth = client.getFloatingPanel().getWidth();
            int oldHeight = client.getFloatingPanel().getKeyboardHeight();
            settings.setSkinSize(client.getFloatingPanel().getCurrentIndexInScaleTable() + 1);
            onKeyboardSizeChanged(
                    oldWidth, oldHeight);
            handleCommand(5102);
        }

        @Override
        public void onDragStart() {
        }

    }

	NumberPadCtrl keyboardCtrl;
	private boolean handleShift() {
		// Swallows exactly one shift: the flag is cleared and no key flags are applied.
		if (ignoreNextShift) {
			ignoreNextShift = false;
			return true;
		}
		boolean isHwKeyboardOpened =  false;
		// inputState must be non-null here, unlike the null-checked uses elsewhere.
		if (inputState.getRowCount2() == 4) {
			isHwKeyboardOpened = true;
		}
		if (isHwKeyboardOpened) {
			// Composition is finished before the pinyin lock toggles, and the event is logged only
			// when the lock ends up on.
			finishComposition();
			imAdapter.updatePinyinLock();
			if (imAdapter.getlPinyinLockState()) {
				PingbackBuilder.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b392");
			}
		}else {
			imAdapter.handleShiftKey();
		}
		// Applied on both paths, while the keyboard redraw below runs only when the row count is
		// 4.
		applyKeyFlags(32);

		if (isHwKeyboardOpened) {
			host.getAnimator().refreshKeyboard();
		}
		return true;
	}

}
