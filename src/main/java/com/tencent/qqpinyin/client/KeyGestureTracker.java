/*
 * Tracks one touch on a keyboard key and turns a mostly horizontal slide off that key into
 * stepwise cursor moves or account-state changes. beginGesture runs first for each touch: it
 * records the key and start point and decides whether sliding is allowed. onGestureMove then
 * checks each move point and marks the key once the finger leaves it at a shallow angle. After
 * that it emits one left or right step each time the finger travels a tenth of the candidate
 * view's width. resetGesture stops further steps, and a single shared instance holds this state
 * for every key.
 */
package com.tencent.qqpinyin.client;

import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.skin.event.IntPoint;
import com.tencent.qqpinyin.skin.interfaces.BalloonManager;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.ImeSession;
import com.tencent.qqpinyin.skin.interfaces.SkinHost;
import com.tencent.qqpinyin.skin.platform.ImeSkinController;
import com.tencent.qqpinyin.voice.VoiceInputManager;
import com.tencent.qqpinyin.pingback.action.PingbackLogger;
import com.tencent.qqpinyin.QQPYInputMethodApplication;

public final class KeyGestureTracker {
  /**
   * Created by the first getInstance call; later calls return the same instance and ignore their
   * argument.
   */
  private static KeyGestureTracker instance = null;

  private IntPoint lastPoint;
  private IntPoint startPoint;

  private IQSCtrl activeCtrl = null;
  /**
   * Turns true on the move that first leaves the key at a shallow angle and stays true until the
   * next beginGesture.
   */
  private boolean swiped;
  private boolean swipeEnabled;

  /**
   * Limits the slide pingback to one per gesture.
   */
  private boolean reported = false;

  private final int stateIdle = 0;
  private final int stateActive = 1;
  private SkinHost host;

  private KeyGestureTracker(SkinHost m) {
    host = m;
  }

  public static KeyGestureTracker getInstance(SkinHost model) {
    if (instance == null) instance =
        new KeyGestureTracker(model);
    return instance;
  }

  public final void beginGesture(IQSCtrl keyCtrl, IntPoint p) {
    activeCtrl = keyCtrl;
    // State value 1 is mapped to the key's name so backspace can be recognised; backspace never
    // slides.
    int keyCode = activeCtrl.getStateValue(1);
    String key =
        host.getCtrlManager().getKeyMapper().getStringValue(keyCode);
    swiped = false;
    swipeEnabled = true;
    if (key != null && key.equals("\\key_backspace")) {
      swipeEnabled = false;
    }

    // Sliding is also off unless isTracking accepts the current input state.
    if (!isTracking()) {
      swipeEnabled = false;
    }

    reported = false;

    // Both points start at the down position: startPoint anchors the angle test, and lastPoint
    // moves with each emitted step.
    this.lastPoint = p;
    this.startPoint = p;
  }

  public final void onGestureMove(IQSCtrl ctrl, IntPoint p) {
    if (!swipeEnabled) return;
    if (VoiceInputManager.getInstance(host).isPopupShowing()) return;

    BalloonManager bm = host.getBalloonManager();
    // With balloons enabled, a gesture that has not yet slid gives up sliding until the next
    // beginGesture; after a slide, the balloon is reset on each move.
    if (bm != null && bm.isBalloonEnabled()) {
      if (!swiped) {
        swipeEnabled = false;
        return;
      } else {
        bm.resetBalloon();
      }
    }

    int code = 0;
    String key = "";

    if (activeCtrl != null) {
      code = activeCtrl.getStateValue(1);
      if (host.getCtrlManager() != null &&
          host.getCtrlManager().getKeyMapper() != null) {
        key = host.getCtrlManager().getKeyMapper().getStringValue(code);
      }
      // left-arrow and enter keys get an extra margin before the finger counts as having left them
      if (key != null && (key.equals("\\key_navigation_left") || key.equals("\\key_enter"))
          && (activeCtrl.getStateFlags() & 0x02000000) != 0x02000000) {
        // This grace zone applies only before the key is flagged as slid; with scaleWidth 2 and
        // scaleHeight 1.5, the key grows by 10 px left and right and by 7.5 px above and below.
        float rectMargin = 5.0f * ImeSkinController.scaleWidth;
        float rectMarginH = 5.0f * ImeSkinController.scaleHeight;

        FloatRect rect = new FloatRect();
        if (activeCtrl.getContentRect() != null) {
          rect.x = activeCtrl.getContentRect().x - rectMargin;
          rect.y = activeCtrl.getContentRect().y - rectMarginH;
          rect.width = activeCtrl.getContentRect().width + rectMargin * 2;
          rect.height = activeCtrl.getContentRect().height + rectMarginH * 2;
          if (rect.containsPoint(p.x, p.y)) {
            return;
          }
        }
      }
    }

    if (!swiped && activeCtrl != null && activeCtrl.getContentRect() != null &&
        !activeCtrl.getContentRect().containsPoint(p.x, p.y)) {

      // The finger must pass the key edge by 5 x scaleWidth and keep |dy| below 0.577 |dx|
      // measured from startPoint; start (100,50) and point (160,80) give 30 < 34.62, so the move
      // counts.
      if (p.x > (activeCtrl.getContentRect().x + activeCtrl.getContentRect().width) &&
          p.x > (activeCtrl.getContentRect().x + activeCtrl.getContentRect().width + 5.0f * ImeSkinController.scaleWidth) &&
          ((Math.abs(p.y - startPoint.y) < Math.abs(p.x - startPoint.x) * 0.577))) { // 0.577=tan(30);
        swiped = true;
      }
      if (p.x < activeCtrl.getContentRect().x &&
          p.x < (activeCtrl.getContentRect().x - 5.0f * ImeSkinController.scaleWidth) &&
          ((Math.abs(p.y - startPoint.y) < Math.abs(p.x - startPoint.x) * 0.577))) { // 0.577=tan(30);
        swiped = true;
      }


      // This block runs only on the move where swiped first turns true, so the flag, container
      // refresh, balloon update, voice end and message 5034 (sent in state 5) happen at most once
      // per gesture.
      if (swiped) {
        if ((activeCtrl.getStateFlags() & 0x02000000) != 0x02000000) {
          activeCtrl.addFlag(0x02000000);
          activeCtrl.getContainer().refresh();
          if (bm != null) {
            bm.showBalloonForControl(ctrl);
            bm.resetBalloon();
          }
          if (key != null && key.equals("\\key_space")) {
            VoiceInputManager.getInstance(host).onTouchEnd();
          }
        }

        if (host.getInputEngine() != null) {
          ImeSession session = host.getInputEngine().getSession();
          if (session != null &&
              session.getOption() != null &&
              session.getOption().GetInfoContext() != null &&
              session.getOption().GetInfoContext().mStateId ==
                  5) {
            if (host.getEventHandler() != null) {
              host.getEventHandler().sendMessage(
                  5034,
                  0,
                  0);
            }
          }
        }
      }
    }
    if (swiped && host.getViewManager() != null &&
        host.getViewManager().getCandidateView() != null) {
      // Steps are measured from lastPoint: with a candidate view 1080 wide, each move of more than
      // 108 px emits one step, while smaller drifts accumulate until they pass the threshold.
      int width = host.getViewManager().getCandidateView().getWidth();
      if (Math.abs(p.x - this.lastPoint.x) >
          width / 10) {
        // 判断方向
        int direction = p.x -
            this.lastPoint.x < 0 ? 0 : 1;
        ImeSession session = host.getInputEngine().getSession();
        // A session in a state other than 1 or 5 acts only in state 2 with a ready account,
        // passing the direction to onStateChanged. With no session, or in state 1 or 5, a DPAD
        // left or right key is sent instead.
        if (session != null &&
            (session == null ||
                session.getOption().GetInfoContext().mStateId !=
                    1) &&
            (session == null ||
                session.getOption().GetInfoContext().mStateId !=
                    5)) {
          if (session != null &&
              session.getOption().GetInfoContext().mStateId == 2 &&
              host.getFontManager().getAccount().isReady()) {
            if (direction == 0) {
              host.getFontManager().getAccount().onStateChanged(0);
            } else {
              host.getFontManager().getAccount().onStateChanged(1);
            }
          }
        } else {
          int fape_key_code =
              (direction == 0) ? android.view.KeyEvent.KEYCODE_DPAD_LEFT :
                  android.view.KeyEvent.KEYCODE_DPAD_RIGHT;
          host.getRenderContext().notifyKey(fape_key_code, false);
        }
        // lastPoint advances even when the branch above took no action.
        this.lastPoint = p;

        if (!reported) {
          PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b95");
          reported = true;
        }
      }
    }
  }

  /**
   * swiped is left as it is, so isSwiped still reports the finished gesture after a reset.
   */
  public final void resetGesture(IntPoint p) {
    this.lastPoint = p;
    activeCtrl = null;
    swipeEnabled = false;
  }

  public final boolean isSwiped() {
    return swiped;
  }

  /**
   * True with no session, in state 1 or 5, or in state 2 when the account is ready; any other
   * state id gives false.
   */
  public final boolean isTracking() {
    ImeSession session = host.getInputEngine().getSession();
    boolean isInputState;
    isInputState = (session == null) ||
        (session != null &&
            session.getOption().GetInfoContext().mStateId ==
                1) ||
        (session != null &&
            session.getOption().GetInfoContext().mStateId ==
                5);
    if (session != null &&
        session.getOption().GetInfoContext().mStateId ==
            2) {
      if (host.getFontManager().getAccount().isReady()) isInputState = true;
    }
    return isInputState;
  }
}
