/*
 * Turns touch-exploration hover events over the candidate bar and skin panels into spoken
 * descriptions of the skin controls under the pointer. The hover handler installed by attachView
 * skips small moves and asks the base class's findControl for a control. findControlAt searches
 * three sources in order: the candidate grid of the current CandidateController, the children of
 * the anchor panel control, and the current controls list. A grid hit stores overrideText, which
 * getDescription then returns in place of the control's own label, so the lookup must run before
 * the description is read.
 */
package com.tencent.qqpinyin.accessibility;

import android.content.Context;
import android.support.v4.view.accessibility.AccessibilityManagerCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityManager;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.client.HorizontalScrollGridView;
import com.tencent.qqpinyin.server.IMCandItem;
import com.tencent.qqpinyin.server.IMContext;
import com.tencent.qqpinyin.skin.cand.CandidateController;
import com.tencent.qqpinyin.skin.ctrl.GridCtrl;
import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.skin.geometry.PixelPoint;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.ImeSession;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skin.interfaces.SkinPanelBase;
import com.tencent.qqpinyin.util.InputEditorHelper;

import java.util.ArrayList;
import java.util.List;

public class CandidateAccessibilityProvider extends AccessibilityProvider {
   private Context context;
   private SkinComponents skin;
    private AccessibilityManager accessibilityManager;
   private View anchorView;
   private IQSCtrl anchorCtrl;
   private SkinPanelBase panel = null;
   private View scrollView = null;
   private String overrideText = null;
   /**
    * Holds the last shown control containing the point when findControlAt runs with firstMatch
    * false, so the latest match in list order wins.
    */
   IQSCtrl lastHit = null;
   List<IQSCtrl> gridItems = new ArrayList<IQSCtrl>();
   List<IQSCtrl> panelItems = new ArrayList<IQSCtrl>();
   /**
    * Hit point moved into the candidate grid's own coordinates, with the horizontal scroll of the
    * grid view added to x.
    */
   int offsetX, offsetY;
   FloatRect bounds;
   int hitX;
   int hitY;
   /**
    * Position of the last hover enter or accepted move that found a control; later moves are
    * measured from it.
    */
   PixelPoint lastPoint = null;
   // Compared against the squared distance between two hover positions.
   private final int moveThresholdSq;
   private CandidateController candController;
   GridCtrl gridCtrl;

   public CandidateAccessibilityProvider(Context context, AccessibilityManager accessibilityManager,
                                         SkinComponents skin) {
      super(context, accessibilityManager);
      this.context = context;
      this.accessibilityManager = accessibilityManager;
      this.skin = skin;
      // The threshold grows linearly with density: at density 2.0, 400 * 2.0 + 0.5 = 800.5
      // truncates to 800, so a move must cover a squared distance of at least 800 (about 28 px).
      this.moveThresholdSq = (int)(400.0F * context.getResources().getDisplayMetrics().density + 0.5F);
   }

   @Override
   public void attachView(View view, Class viewClass) {
      // Installs the hover handler and records the view as the anchor before the base class
      // attaches it.
      this.setHoverListener(this.hoverHandler);
      this.anchorView = view;
      super.attachView(view, viewClass);
   }

   @Override
   public void attachControl(IQSCtrl ctrl, View view) {
      // A scrolling grid view is not attached; it is kept only so findControlAt can add its
      // horizontal scroll to grid hits.
      if(view instanceof HorizontalScrollGridView) {
         this.scrollView = view;
      } else {
         this.setControls(ctrl);
         this.attachView(view, view.getClass());
      }
   }

   /**
    * Does nothing unless both the control and the view are given; the control's children become
    * the second search source in findControlAt.
    */
   public void attachPanelControl(SkinPanelBase panel, IQSCtrl ctrl, View view) {
      if(ctrl != null && view != null) {
         this.anchorCtrl = ctrl;
         this.attachView(view, view.getClass());
         if(this.anchorCtrl != null) {
            this.panelItems = this.anchorCtrl.getChildren();
         }
      }

   }

   /**
    * Afterwards findControlAt skips both the grid and the panel search, leaving only the controls
    * list; panelItems keeps its old contents but is ignored while anchorCtrl is null.
    */
   public void reset() {
      this.candController = null;
      this.anchorCtrl = null;
   }

   /**
    * A null control is ignored; a CandidateController becomes the grid source, and a commit is
    * tried for every non-null control.
    */
   public void onCtrlSelected(IQSCtrl ctrl) {
      if(ctrl == null) {
         return;
      }

      if(ctrl instanceof CandidateController) {
         this.setCandidateController((CandidateController)ctrl);
      }

      this.commitComposition();
   }

   /**
    * Returns quietly without a session; when the context state id is 5, selectCandidate fills
    * imCandItem and its buffer is spoken, letter-only text as it is and anything else through
    * getBlindText.
    */
   private void commitComposition() {
       IMCandItem imCandItem = new IMCandItem();
       ImeSession session = this.skin.getViewConfig().getSession();
       if(session==null){
           return;
       }
       IMContext context = session.getContext();
       short mTempMode = context.GetInfoContext().mTempMode;
       if(context.GetInfoContext().mStateId == 5) {
           session.selectCandidate(2, 0, imCandItem);
           String candBuffer;
           if(InputEditorHelper.isLetters(imCandItem.mCandBuffer)) {
               candBuffer = imCandItem.mCandBuffer;
           } else {
               candBuffer = AccessibilityText.getInstance().getBlindText(imCandItem.mCandBuffer, 0);
           }
           this.skin.getAccessibilityHelper().speakWithMode(candBuffer, 0);
       }
   }

   /**
    * Clearing anchorCtrl turns off the panel search, so grid hits and then the controls list are
    * the only sources.
    */
   public void setCandidateController(CandidateController controller) {
      this.candController = controller;
      this.anchorCtrl = null;
   }

   /**
    * A non-blank overrideText from a grid hit wins over everything else; otherwise the control's
    * column count is used as an index into the key-value store to spot the "s_e_expand" key, which
    * gets a fixed label, and other controls use their best label or the default string when that
    * is null or empty.
    */
   @Override
   public String getDescription(IQSCtrl ctrl) {
      if(this.overrideText != null && !"".equals(this.overrideText.trim())) {
         return this.overrideText;
      } else if(ctrl == null) {
         return "";
      } else {
         int candIndex = ctrl.getColumnCount();
         String e_expandStr = this.skin.getComponentRegistry().getKeyValueStore().getStringAt(candIndex);
         if((skin.getThemeLoader().getCurrentPanel().getKeyboardMode() & 8) != 0&& "s_e_expand".equals(e_expandStr)) {
            this.setHoveredItem(ctrl);
            return AccessibilityText.getInstance().getMappedLabel("s_e_expand");
         } else if(this.candController != null && this.candController.isSymbolsVisible()) {
            if(this.skin == null) {
               return "";
            } else {
               if("s_e_expand".equals(e_expandStr)) {
                  this.setHoveredItem(ctrl);
                  return AccessibilityText.getInstance().getMappedLabel("key_expand_no");
               }

               String description = AccessibilityText.getInstance().getBestLabel(ctrl);
               return description!=null&&!"".equals(description)?description:this.context.getString(R.string.default_accessibility);
            }
         } else {
            String d = AccessibilityText.getInstance().getBestLabel(ctrl);
            return d!=null&&!"".equals(d)?d:this.context.getString(R.string.default_accessibility);
         }
      }
   }

   @Override
   public void setPanel(SkinPanelBase panel) {
      if(panel == null) {
         return;
      }
      this.panel = panel;
      this.skin = panel.getEventTarget();
      this.controls.clear();
      List panelCtrlList = this.panel.getChildren();
      if(panelCtrlList != null) {
         this.controls = panelCtrlList;
      }
   }

   @Override
   public void setControls(IQSCtrl ctrl) {
      if(ctrl == null) {
         return;
      }
      this.controls.clear();
      List panelCtrl = ctrl.getChildren();
      if(panelCtrl != null) {
         this.controls = panelCtrl;
      }
   }

   /**
    * Clears overrideText on every call, so a description from an earlier grid hit never carries
    * over to a hit outside the grid.
    */
   @Override
   public IQSCtrl findControlAt(float x, float y, boolean firstMatch) {
      this.lastHit = null;
      this.hitX = ((int)x);
      this.hitY = ((int)y);
      this.overrideText = null;
      if(this.candController != null) {
         this.gridCtrl = this.candController.getCandGrid();
         if(this.gridCtrl != null) {
            this.bounds = this.gridCtrl.getPrevBounds();
            this.gridItems = this.gridCtrl.getChildren();
         }
         // bounds is refreshed only when gridCtrl is non-null, and this test checks gridCtrl
         // first, so old bounds are never used with a missing grid.
         if(this.gridCtrl != null && this.bounds.containsPoint(this.hitX, this.hitY)) {
            // Example: grid bounds x = 10, touch x = 50 and scroll x = 120 give offsetX = 40 + 120
            // = 160, the position inside the whole scrolled grid.
            this.offsetX = ((int)(this.hitX - this.bounds.x));
            this.offsetY = ((int)(this.hitY - this.bounds.y));
            if(this.scrollView != null) {
               this.offsetX += this.scrollView.getScrollX();
            }
            for (IQSCtrl gridItem : this.gridItems) {
               if (gridItem.getBounds().containsPoint(this.offsetX, this.offsetY)) {
                  String code = AccessibilityText.getInstance().getCtrlText(gridItem);
                  String text = AccessibilityText.getInstance().getAltLabel(gridItem);
                  // With no alternative label, the control's text is spoken through getBlindText
                  // with mode -1 instead.
                  if (text == null) {
                     if (this.panel == null) {
                        this.panel = this.skin.getThemeLoader().getCurrentPanel();
                     }
                     this.overrideText = AccessibilityText.getInstance().getBlindText(code, -1);
                  } else {
                     this.overrideText = AccessibilityText.getInstance().getAltLabel(gridItem);
                  }
                  return gridItem;
               }
            }
         }
      }

      if(this.anchorCtrl != null) {
         for (IQSCtrl panelItem : this.panelItems) {
            if(panelItem.getBounds().containsPoint(this.hitX, this.hitY)) {
               return panelItem;
            }
         }
      }

      // With firstMatch the first shown control containing the point is returned at once; without
      // it the loop runs to the end and the last match is kept.
      for (IQSCtrl ctrl : this.controls) {
         if(ctrl.isShown() && ctrl.getBounds().containsPoint(this.hitX, this.hitY)) {
            if(firstMatch) {
               if(ctrl instanceof IQSCtrl) {
                  return ctrl;
               }
            } else {
               this.lastHit = ctrl;
            }
         }
      }
      return this.lastHit;
   }

   private final View.OnHoverListener hoverHandler = new View.OnHoverListener() {
      @Override
      public boolean onHover(View view, MotionEvent motionEvent) {
         // Returning false while touch exploration is off leaves the event to the view's normal
         // hover handling.
         if(!AccessibilityManagerCompat.isTouchExplorationEnabled(CandidateAccessibilityProvider.this.accessibilityManager)) {
            return false;
         }
         // Small moves are consumed without a lookup, and lastPoint is not updated, so slow drifts
         // add up until they pass the threshold.
         if(motionEvent.getAction() == MotionEvent.ACTION_HOVER_MOVE) {
            PixelPoint currentPoint = new PixelPoint((int)motionEvent.getX(), (int)motionEvent.getY());
            if(!isMovedBeyondThreshold(currentPoint)) {
               return true;
            }
         }
         IQSCtrl selectCtrl = CandidateAccessibilityProvider.this.findControl(motionEvent.getX(), motionEvent.getY());
         // With nothing under the pointer the toolbar's hovered view is cleared and the event is
         // not consumed; any exception from that chain is printed and ignored.
         if(selectCtrl == null) {
            CandidateAccessibilityProvider.this.setControls((IQSCtrl)null);
            try {
               CandidateAccessibilityProvider.this.skin.getAccessibilityHelper().getToolbarProvider().hoveredView = null;
            } catch (Exception e) {
               e.printStackTrace();
            }
            return false;
         }
         switch(motionEvent.getAction()) {
         // Enter and accepted moves both reset the distance origin and announce the control; only
         // enter also clears the toolbar's hovered view.
         case MotionEvent.ACTION_HOVER_ENTER:
            lastPoint = new PixelPoint((int) motionEvent.getX(), (int) motionEvent.getY());
            CandidateAccessibilityProvider.this.setHoveredItem(selectCtrl);
            try {
               CandidateAccessibilityProvider.this.skin.getAccessibilityHelper().getToolbarProvider().hoveredView = null;
            } catch (Exception e) {
               e.printStackTrace();
            }
            return true;
         case MotionEvent.ACTION_HOVER_MOVE:
            lastPoint = new PixelPoint((int) motionEvent.getX(), (int) motionEvent.getY());
            CandidateAccessibilityProvider.this.setHoveredItem(selectCtrl);
            return true;
         case MotionEvent.ACTION_HOVER_EXIT:
            // The down and up copies keep the exit event's coordinates and time, so the keyboard
            // view receives a tap where the finger left the screen.
            CandidateAccessibilityProvider.this.setControls((IQSCtrl)null);
            if(CandidateAccessibilityProvider.this.skin != null) {
               // Turn the hover exit into a tap on the keyboard view.
               MotionEvent mockTouchEvnet = MotionEvent.obtain(motionEvent);
               mockTouchEvnet.setAction(MotionEvent.ACTION_DOWN);
               skin.getAnimator().getKeyboardView().dispatchTouchEvent(mockTouchEvnet);
               mockTouchEvnet = MotionEvent.obtain(motionEvent);
               mockTouchEvnet.setAction(MotionEvent.ACTION_UP);
               skin.getAnimator().getKeyboardView().dispatchTouchEvent(mockTouchEvnet);
               mockTouchEvnet.recycle();
            }
            return true;
         default: break;
         }
         return false;
      }
   };

   /**
    * Compares squared distances, so no square root is needed; example: last (100,100) and now
    * (120,115) give 400 + 225 = 625, below 800 at density 2.0, so the move is ignored.
    */
   private boolean isMovedBeyondThreshold(PixelPoint point) {
      boolean result = true;
      // With no recorded point yet, every move counts as beyond the threshold.
      if(lastPoint != null) {
         result = (point.x - lastPoint.x) * (point.x - lastPoint.x) + (point.y - lastPoint.y) * (point.y - lastPoint.y) >= this.moveThresholdSq;
      }
      return result;
   }
}
