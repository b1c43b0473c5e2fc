/*
 * Builds and drives the keyboard's horizontal toolbar: a settings button, a scrolling row of tool
 * items, an optional ad button and a scroll-hint glyph. onToolsDataChange turns the loaded board
 * config into a static id-to-config map. reloadItems picks and orders the saved selection from
 * that map, and rebuildToolbar turns it into views. refreshToolbar chooses between a full rebuild,
 * a rescale or doing nothing. EventBus events and a gift observer, registered only while the view
 * is attached, trigger these rebuilds and delayed bubble tips above the settings button. One
 * shared touch listener turns taps into opened boards, long presses into a callback and upward
 * swipes into candidate expansion, with static flags so each gesture triggers at most one of them.
 */
package com.tencent.qqpinyin.client;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrovan.bu.permission.AppContext;
import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.custom_skin.util.SkinColorUtils;
import com.tencent.qqpinyin.fold.DisplayModeHelper;
import com.tencent.qqpinyin.event.BooleanFlag;
import com.tencent.qqpinyin.event.CountEvent;
import com.tencent.qqpinyin.event.EmptyEventB;
import com.tencent.qqpinyin.event.ToolsDataChangeEvent;
import com.tencent.qqpinyin.event.EventTagB;
import com.tencent.qqpinyin.event.FlagEvent;
import com.tencent.qqpinyin.event.GiftEventManager;
import com.tencent.qqpinyin.event.ModeHolder;
import com.tencent.qqpinyin.night.NightModeFilter;
import com.tencent.qqpinyin.night.NightModeListener;
import com.tencent.qqpinyin.pingback.action.PingbackLogger;
import com.tencent.qqpinyin.quickphrase.QuickPhraseManager;
import com.tencent.qqpinyin.screenstyle.QQLinearLayout;
import com.tencent.qqpinyin.screenstyle.ScreenScaler;
import com.tencent.qqpinyin.server.IMAdaptSogou;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skin.cand.CandidateController;
import com.tencent.qqpinyin.skin.ctrl.PanelCtrl;
import com.tencent.qqpinyin.skin.impl.TypefaceManager;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skinstore.helper.StringHelper;
import com.tencent.qqpinyin.skinstore.widge.bubbleview.BubbleStyle;
import com.tencent.qqpinyin.skinstore.widge.bubbleview.BubbleTextView;
import com.tencent.qqpinyin.tip.AutoDismissPopupWindow;
import com.tencent.qqpinyin.toolbar.ad.AdEvent;
import com.tencent.qqpinyin.toolbar.ad.ToolBarAdManager;
import com.tencent.qqpinyin.toolbar.items.ToolBarConfig;
import com.tencent.qqpinyin.toolboard.ToolboardManager;
import com.tencent.qqpinyin.toolboard.bean.ToolboardItemBean;
import com.tencent.qqpinyin.toolboard.theme.BoardConfigLoader;
import com.tencent.qqpinyin.util.CollectionUtils;
import com.tencent.qqpinyin.util.PrivacyStateUtils;
import com.tencent.qqpinyin.util.ToastUtil;
import com.tencent.qqpinyin.util.UiUtils;
import com.tencent.qqpinyin.voice.VoiceInputManager;
import com.tencent.qqpinyin.widget.keyboard_actionbar.PrivacyDialogs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * init must run after inflation and before any rebuild: onFinishInflate finds scrollView,
 * settingsButton, adButton and scrollFlagView, and init supplies skinContext, the touch listener
 * and the item container that nearly every other method dereferences.
 */
public class ToolbarViewNew extends QQLinearLayout implements NightModeListener {
   /**
    * Ordered configs of the items to show, shared by all instances; reloadItems refills it under
    * lock, and rebuildToolbar reads it to create one view per entry.
    */
   private static ArrayList<ToolbarItemConfig> toolbarItems = new ArrayList();
   /**
    * Configs keyed by item id, which is stored through setWidth and read back as an int by
    * getWidth; only onToolsDataChange fills it, clearing it first, so ids missing from the board
    * config never reach the toolbar.
    */
   private static HashMap<Integer, ToolbarItemConfig> itemsById = new HashMap();
   /**
    * refreshToolbar xors this with !isFoldedLayout(); with the values shown (true and true) that
    * term is false, so a rebuild there depends on shouldUpdate or on changed settings.
    */
   private static boolean initialized = true;
   /**
    * Last show type read by loadSettingsItem: 0 builds the icon settings item, 1 the text one, and
    * any other value keeps the previous settingsItem.
    */
   private static int toolbarStyle;
   /**
    * Reset to false in onFinishInflate; when true, getItemSize counts one more item and
    * rebuildToolbar appends an item with id 100.
    */
   private static boolean betaEnabled;
   /**
    * Raised on ACTION_DOWN and cleared on ACTION_UP or ACTION_CANCEL by the shared touch listener,
    * so it is true only while a toolbar gesture is in progress.
    */
   private static boolean eventSyncFlag;
   private QQLinearLayout itemContainer;
   private HorizontalScrollView scrollView;
   private ToolboardManager toolboardManager;
   private TextView scrollFlagView;
   /**
    * Number of item views rebuildToolbar expects, counting the beta and ad items; scale uses it as
    * the loop bound, and the hard-keyboard layout sets it to 2.
    */
   private static int toolbarItemCount;
   protected Typeface iconTypeface;
   private ToolbarTouchListener touchListener;
   private VelocityTracker velocityTracker;
   /**
    * Created on the first ACTION_DOWN and set back to null by cancelLongPress, so a non-null value
    * means a long-press countdown may still be running.
    */
   private LongPressTimer longPressTimer = null;
   /**
    * Set by LongPressTimer.onFinish; while true, the ACTION_UP that ends the same gesture is not
    * treated as a tap.
    */
   private boolean longPressed = false;
   /**
    * Read by the pending tip runnable when it fires; a dismissTip call within the 500 ms delay
    * therefore stops the bubble from appearing.
    */
   private boolean tipDismissed;
   private Runnable hideTipRunnable;
   private LayoutInflater inflater;
   /**
    * Captured by addItemView for items with id 5 (dictView) and id 2 (switchView);
    * getSwitchIconPosition reads switchView, and both keep pointing at views from earlier rebuilds
    * until a new matching item is added.
    */
   private View dictView;
   private View switchView;
   private ToolbarItemView adButton;
   private ToolbarItemView settingsButton;
   private ToolbarItemConfig adItem;
   private ToolbarItemConfig settingsItem;
   /**
    * Loaded from SettingsManager in init and written back on each increment; once it reaches 3,
    * shouldShowScrollFlag is false and the hint stays hidden.
    */
   private int scrollFlagShownCount = 0;
   private AutoDismissPopupWindow tipPopup;
   private ToolbarViewNew.ToolbarUpdateObserver updateObserver = new ToolbarViewNew.ToolbarUpdateObserver();
   /**
    * Set while ToolbarUpdateObserver runs a refresh so that a notification arriving during that
    * refresh is skipped instead of starting another one.
    */
   private volatile Boolean updating = false;
   /**
    * Snapshot of the two toolbar setting values taken by the last reloadItems; refreshToolbar
    * compares the current values with it to detect a changed selection.
    */
   private static long savedSettingA = 0L;
   private static long savedSettingB = 0L;
   /**
    * Guards both the refill of toolbarItems and the rebuild of item views, so a rebuild never
    * iterates the list while it is being cleared.
    */
   private static Object lock = new Object();
   /**
    * Static per-gesture flag reset on ACTION_DOWN; the long press, the upward swipe and a tap each
    * set it, and the swipe and tap paths check it so that a gesture already acted on does nothing
    * more.
    */
   private static boolean actionHandled = false;
   /**
    * Receives a message 100 ms after snapToItem settles and decides whether the scroll hint shows;
    * the cases that still let the hint count toward its limit increment and persist
    * scrollFlagShownCount.
    */
   private Handler scrollHandler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
         int X = ToolbarViewNew.this.scrollView.getScrollX();
         int it_w = ToolbarViewNew.this.itemContainer.getChildAt(0).getWidth();
         // A zero width means the first item is not laid out yet; returning here also avoids the
         // division by zero in the modulo below.
         if (it_w == 0) {
            return;
         }

         int sv_w = ToolbarViewNew.this.scrollView.getWidth();
         int diffW = ToolbarViewNew.this.itemContainer.getWidth() - X - sv_w;
         // How much of a partly visible item the viewport cuts off; for example a viewport of 1000
         // px with 120 px items leaves 40 px.
         int remainderW = sv_w % it_w;
         if (ToolbarViewNew.this.shouldShowScrollFlag()) {
            float minW = (float)it_w / 3.0F;
            // With 120 px items, minW is 40 and the upper bound is 96, so a 40 px remainder hides
            // the hint without counting it; remainders below a third or above four fifths of an
            // item fall through to the counted cases.
            if ((float)remainderW >= minW && (float)remainderW <= (float)(it_w * 4) / 5.0F) {
               ToolbarViewNew.this.scrollFlagView.setVisibility(8);
            } else if (ToolbarViewNew.this.scrollFlagShownCount < 3 && (float)diffW < minW) {
               SettingsManager.getInstance().setScrollFlagShownCount(++ToolbarViewNew.this.scrollFlagShownCount);
               ToolbarViewNew.this.scrollFlagView.setVisibility(8);
            } else if (ToolbarViewNew.this.scrollFlagShownCount < 3) {
               SettingsManager.getInstance().setScrollFlagShownCount(++ToolbarViewNew.this.scrollFlagShownCount);
               // Shown with the toolbar's own visibility, so the hint never appears while the
               // toolbar is invisible or gone.
               ToolbarViewNew.this.scrollFlagView.setVisibility(ToolbarViewNew.this.getVisibility());
            } else {
               ToolbarViewNew.this.scrollFlagView.setVisibility(8);
            }
         } else {
            ToolbarViewNew.this.scrollFlagView.setVisibility(8);
         }

         super.handleMessage(msg);
      }
   };
   /**
    * Keyboard height and width values recorded by the last scale; refreshToolbar and scale compare
    * them with the current values to skip relayout when nothing changed.
    */
   private float lastDensity = 1.0F;
   private float lastFontScale = 1.0F;
   private SkinComponents skinContext;

   @Subscribe(
      threadMode = ThreadMode.MAIN
   )
   public void onToolbarEventChange(FlagEvent event) {
      // Only a true flag triggers work: the selection is reloaded and the views rebuilt, and the
      // hint is refreshed while it can still be shown.
      if (event.isFlag()) {
         reloadItems();
         rebuildToolbar();
         if (this.scrollFlagShownCount < 3) {
            updateScrollFlag(this.scrollFlagView.getTextSize());
         }
      }

   }

   @Subscribe(
      threadMode = ThreadMode.MAIN,
      sticky = true
   )
   public void onUnfoldBubbleEvent(EventTagB event) {
      // The sticky event is removed first so that it is handled once rather than again on every
      // later registration; tip type 4 selects the WeChat friends message.
      EventBus.getDefault().removeStickyEvent(event);
      if (event != null && SettingsManager.getInstance().isUnfoldBubbleEnabled()) {
         this.showTipDelayed(4);
      }

   }

   @Subscribe(
      threadMode = ThreadMode.MAIN
   )
   public void onCrazyDoutuUpdateChange(ModeHolder event) {
      if (event != null) {
         // The event's mode is passed straight through as the tip type chosen in showTipDelayed.
         this.showTipDelayed(event.getMode());
      }

   }

   @Subscribe(
      threadMode = ThreadMode.MAIN,
      sticky = true
   )
   public void onQuickPhraseArouseEvent(final CountEvent event) {
      // Runs 300 ms later; the sticky event is removed inside the runnable, and nothing happens
      // while the animator reports a popup, otherwise the phrase index is set before board 21 is
      // opened.
      postDelayed(new Runnable() {
         @Override
         public void run() {
            EventBus.getDefault().removeStickyEvent(event);
            if (ToolbarViewNew.this.skinContext.getAnimator().isPopupShowing()) {
               return;
            }

            QuickPhraseManager.getInstance().setPhraseIndex(event.getValue());
            if (ToolbarViewNew.this.getToolboardManager() != null) {
               ToolbarViewNew.this.getToolboardManager().openBoard(21, false, false);
            }

         }
      }, 300L);
   }

   @Override
   protected void onAttachedToWindow() {
      super.onAttachedToWindow();
      GiftEventManager.getInstance().addListener(this.updateObserver);
      // EventBus throws if the same subscriber is registered twice, so the check keeps repeated
      // attaches from failing.
      if (!EventBus.getDefault().isRegistered(this)) {
         EventBus.getDefault().register(this);
      }

      // ToolsDataChangeEvent is not sticky. If the config finished loading before this view registered, the
      // items are built here instead.
      if (BoardConfigLoader.getInstance(this.getContext()).isLoaded()) {
         this.onToolsDataChange((ToolsDataChangeEvent)null);
      }

   }

   @Override
   protected void onWindowVisibilityChanged(int visibility) {
      super.onWindowVisibilityChanged(visibility);
      // 0 is View.VISIBLE; the privacy agreement is checked again each time the toolbar's window
      // becomes visible.
      if (visibility == 0 && SettingsManager.getInstance().shouldShowPrivacyPrompt()) {
         PrivacyStateUtils.checkAndReportAgreement(this.getContext());
      }

      // An ad impression is reported every time the window becomes visible while the ad button is
      // shown.
      if (visibility == 0 && this.adButton != null && this.adButton.getVisibility() == 0) {
         ToolBarAdManager.getInstance(this.getContext()).onAdShown();
      }

   }

   @Override
   protected void onDetachedFromWindow() {
      // Undoes both registrations made in onAttachedToWindow, so no event or gift notification
      // reaches a detached toolbar.
      GiftEventManager.getInstance().removeListener(this.updateObserver);
      EventBus.getDefault().unregister(this);
      super.onDetachedFromWindow();
   }

   @Override
   protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
      super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
   }

   @Override
   protected void onVisibilityChanged(View changedView, int visibility) {
      // Visibility changes of ancestors are ignored here; only this view turning INVISIBLE (4) or
      // GONE (8) removes the tip and cancels a pending one.
      if (changedView != this) {
         return;
      }

      if (visibility == 8 || visibility == 4) {
         this.dismissTip();
      }

      super.onVisibilityChanged(changedView, visibility);
   }

   public ToolbarViewNew(Context context) {
      super(context);
   }

   public ToolbarViewNew(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   @Override
   protected void onFinishInflate() {
      // The inflater is cached for addItemView, and findViews runs here because the child views
      // exist only after inflation finishes.
      this.inflater = LayoutInflater.from(this.getContext());
      betaEnabled = false;
      this.findViews();
      super.onFinishInflate();
   }

   @Subscribe(
      threadMode = ThreadMode.MAIN,
      sticky = true
   )
   public void onGameEvent(EmptyEventB event) {
      // The event is not removed, so it is handled again on every registration; the font item is
      // added only when game entries are not hidden and no item with id 19 is present, which
      // prevents duplicate additions.
      if (!SettingsManager.getInstance().isGameEntryHidden()) {
         if (!this.hasCrazyDoutuItem()) {
            ToolBarConfig.addFontItem();
            this.refreshToolbar(false);
         }

      }
   }

   @Subscribe(
      threadMode = ThreadMode.MAIN
   )
   public void onToolsDataChange(ToolsDataChangeEvent event) {
      // The map is rebuilt from scratch on every config change, so items dropped from the board
      // config disappear from the lookup.
      itemsById.clear();
      Iterator<ToolboardItemBean> iterator = BoardConfigLoader.getInstance(this.getContext()).getBoardItems().iterator();

      while(iterator.hasNext()) {
         ToolboardItemBean item = iterator.next();
         ToolbarItemConfig config = new ToolbarItemConfig();
         config.setIconNames(item.getIconInfo().getIconNames());
         // The board item's id goes into the width field and its status into the height field;
         // getWidth later returns that id as the map key and for id comparisons.
         config.setWidth("" + item.getId());
         config.setSelected(false);
         config.setHeight("" + item.getStatus());
         config.setLabel(item.getIconInfo().getText());
         boolean pressed = false;
         // New-tip values 1 and 3 both mark the config as pressed; every other value leaves it
         // unpressed.
         if (item.getNewTip() == 1) {
            pressed = true;
         }

         if (item.getNewTip() == 3) {
            pressed = true;
         }

         config.setPressed(pressed);
         itemsById.put(config.getWidth(), config);
      }

      // reloadItems resolves the saved ids against the fresh map, and the forced refresh then
      // rebuilds the views from that list.
      reloadItems();
      this.refreshToolbar(true);
   }

   @Subscribe(
      threadMode = ThreadMode.MAIN,
      sticky = true
   )
   public void onCrazyDoutuStickEvent(BooleanFlag e) {
      // Only a true flag adds the item; the sticky event is removed afterwards so the item and
      // toast are added once, and any failure while building the toast is caught so the refresh
      // still stands.
      if (e != null && e.getFlag()) {
         ToolBarConfig.addAiPicItem();
         this.refreshToolbar(false);
         EventBus.getDefault().removeStickyEvent(e);

         try {
            String message = this.getResources().getString(R.string.crazy_doutu_stick_ok_toast);
            ToastUtil.getInstance(this.skinContext).show((CharSequence)message, 1);
         } catch (Exception ex) {
            ex.printStackTrace();
         }
      }

   }

   @Subscribe(
      threadMode = ThreadMode.MAIN
   )
   public void onAdChange(AdEvent e) {
      // On success loadAdItem replaces adItem only when a pending ad has a bitmap; otherwise
      // adItem keeps its previous value. On failure the ad is dropped, and the forced refresh then
      // shows or hides adButton to match.
      if (e.getSuccess()) {
         this.loadAdItem();
      } else {
         this.adItem = null;
      }

      this.refreshToolbar(true);
   }

   private boolean hasCrazyDoutuItem() {
      // Linear scan of the current selection for the item with id 19; an empty list returns false.
      Iterator<ToolbarItemConfig> iterator = toolbarItems.iterator();

      ToolbarItemConfig config;
      do {
         if (!iterator.hasNext()) {
            return false;
         }

         config = iterator.next();
      } while(config.getWidth() != 19);

      return true;
   }

   public static void clearToolboard() {
      // Asks the board config loader, bound to the application context, to load again; when it
      // finishes, onToolsDataChange rebuilds the toolbar if this view is registered.
      BoardConfigLoader.getInstance(QQPYInputMethodApplication.getApplictionContext()).load();
   }

   public void init(SkinComponents context) {
      // Order matters: skinContext and touchListener must be set before setupViews, because
      // rebuildToolbar binds items with both.
      this.skinContext = context;
      this.toolboardManager = new ToolboardManager(this.skinContext);
      this.touchListener = new ToolbarViewNew.ToolbarTouchListener();
      this.scrollFlagShownCount = SettingsManager.getInstance().getScrollFlagShownCount();
      // The cached typeface is used when present; otherwise it is loaded from the context once and
      // kept for the scroll hint glyph.
      this.iconTypeface = TypefaceManager.getTypeface("QSIcon");
      if (this.iconTypeface == null) {
         this.iconTypeface = TypefaceManager.loadTypeface("QSIcon", this.getContext());
      }

      this.setupViews();
   }

   public void dismissTip() {
      // Unlike hideTip, this also cancels the pending delayed tip and drops the popup reference,
      // so a later showTipDelayed starts fresh.
      this.tipDismissed = true;
      if (this.hideTipRunnable != null) {
         this.removeCallbacks(this.hideTipRunnable);
      }

      if (this.tipPopup != null && this.tipPopup.isShowing()) {
         this.tipPopup.dismiss();
         this.tipPopup = null;
      }

   }

   public void hideTip() {
      // Only dismisses; the popup reference is kept, and the tipDismissed flag is left unchanged,
      // so a pending delayed tip can still appear.
      if (this.tipPopup != null && this.tipPopup.isShowing()) {
         this.tipPopup.dismiss();
      }

   }

   private void showTipDelayed(final int tipType) {
      // No tip is scheduled unless the privacy agreement check passes; any popup already present
      // is dismissed and released before the new one is scheduled.
      if (PrivacyStateUtils.checkAndReportAgreement(QQPYInputMethodApplication.getApplictionContext())) {
         this.tipDismissed = false;
         if (this.tipPopup != null) {
            if (this.tipPopup.isShowing()) {
               this.tipPopup.dismiss();
            }

            this.tipPopup = null;
         }

         this.hideTipRunnable = new Runnable() {
            @Override
            public void run() {
               if (!ToolbarViewNew.this.tipDismissed) {
                  // Tip types not listed below, for example 3, keep this first-open message.
                  int message = R.string.crazy_doutu_first_open_tips;
                  switch(tipType) {
                  case 1:
                     message = R.string.crazy_doutu_open_bubble_tips;
                     break;
                  case 2:
                     message = R.string.crazy_doutu_close_bubble_tips;
                     break;
                  case 4:
                     message = R.string.clip_weinxin_friends_tips;
                     break;
                  case 5:
                     message = R.string.magic_voice_tool_bar_tip;
                     break;
                  case 6:
                     message = R.string.quick_phrase_tool_bar_tip;
                     break;
                  case 7:
                     message = R.string.magic_voice_tool_bar_new_tip;
                     break;
                  case 8:
                     message = R.string.magic_voice_close_bubble_tips;
                     break;
                  case 9:
                     message = R.string.magic_voice_open_bubble_tips;
                     break;
                  case 10:
                     message = R.string.keyboard_community_msg;
                  }

                  String str = ToolbarViewNew.this.getResources().getString(message);
                  if (ToolbarViewNew.this.showBubbleTip(ToolbarViewNew.this.skinContext, ToolbarViewNew.this.settingsButton, str)) {
                     // Shown flags are stored only when the bubble was actually displayed; types 8
                     // and 9 and unlisted types store nothing, and type 4 stores false.
                     switch(tipType) {
                     case 4:
                        SettingsManager.getInstance().setWeixinTipShown(false);
                        break;
                     case 5:
                        SettingsManager.getInstance().setMagicVoiceTipShown(true);
                        break;
                     case 6:
                        SettingsManager.getInstance().setQuickPhraseTipShown(true);
                        break;
                     case 7:
                        SettingsManager.getInstance().setMagicVoiceNewTipShown(true);
                        break;
                     case 8:
                     case 9:
                     default:
                        break;
                     case 10:
                        SettingsManager.getInstance().markCommunityTipShown();
                     }
                  }

               }
            }
         };
         // The runnable is also stored in hideTipRunnable so dismissTip can remove it before it
         // runs.
         this.postDelayed(this.hideTipRunnable, 500L);
      }
   }

   private boolean showBubbleTip(SkinComponents context, View anchorView, String text) {
      // 2 is HARDKEYBOARDHIDDEN_YES; the bubble is shown only when no hardware keyboard is
      // exposed, and the method returns false otherwise.
      if (context.getContext().getResources().getConfiguration().hardKeyboardHidden != 2) {
         return false;
      } else if (anchorView != null && !TextUtils.isEmpty(text)) {
         try {
            // Popup width is derived from the text's display length: with length 10 and scale 1.0,
            // x is 10 * 28 + 20 = 300 and the height y is 72.
            long w = StringHelper.getDisplayLength((CharSequence)text);
            float scale = ScreenScaler.getMinScale();
            View bubbleView = LayoutInflater.from(this.getContext()).inflate(R.layout.translate_set_tip_layout, (ViewGroup)null);
            BubbleTextView tv = (BubbleTextView)bubbleView.findViewById(R.id.text);
            tv.setArrowDirection(BubbleStyle.ArrowDirection.Down);
            tv.setArrowWidth(14.0F * scale);
            tv.setArrowHeight(8.0F * scale);
            tv.setCornerRadius(6.0F * scale);
            tv.setArrowPosPolicy(BubbleStyle.ArrowPosPolicy.SelfBegin);
            tv.setArrowTo(anchorView);
            tv.setFillColor(NightModeFilter.tintColor(-13395457));
            tv.setText(text);
            int[] anchorLoc = new int[2];
            anchorView.getLocationInWindow(anchorLoc);
            // Centres the arrow on the anchor: a 100 px anchor with a 14 px arrow gives a delta of
            // 50 - 7 = 43.
            tv.setArrowPosDelta((float)(anchorView.getWidth() / 2) - tv.getArrowWidth() / 2.0F);
            tv.setTextSize(0, 28.0F * scale);
            tv.setTextColor(NightModeFilter.tintColor(-1));
            int textSize = (int)(7.0F * scale);
            int val = (int)(3.0F * scale);
            int back = 1278450175;
            tv.setShadow(true, textSize, val, back);
            int x = (int)((float)(w * 28L + 20L) * scale);
            int y = (int)(72.0F * scale);
            // The popup grows by twice the shadow radius in each direction; at scale 1.0 the
            // radius is 7, so a 300 x 72 bubble gets a 314 x 86 popup.
            int padding = textSize * 2;
            this.tipPopup = new AutoDismissPopupWindow(bubbleView, x + padding, y + padding, false);
            // 2 is INPUT_METHOD_NOT_NEEDED, so the popup does not interact with the input method
            // window it floats over.
            this.tipPopup.setInputMethodMode(2);
            this.tipPopup.setOutsideTouchable(true);
            this.tipPopup.setBackgroundDrawable(new ColorDrawable(0));
            int[] location = new int[2];
            anchorView.getLocationInWindow(location);
            int tx = location[0];
            // The popup is placed 78 scaled px above the anchor's top; gravity 51 is TOP|LEFT, so
            // tx and ty are offsets from the window's top-left corner.
            int ty = (int)((float)location[1] - 78.0F * scale);
            // When the toolbar is not on screen the popup is created but not shown, and the method
            // returns false so no shown flag is stored.
            if (this.isShown()) {
               this.tipPopup.showAtLocation(anchorView, 51, tx, ty);
               return true;
            }
         } catch (Exception ex) {
            ex.printStackTrace();
         }

         return false;
      } else {
         return false;
      }
   }

   private static void reloadItems() {
      // Static and locked so that a rebuild on another path never reads a half-filled list; the
      // two setting values are recorded here for refreshToolbar's change check.
      synchronized(lock) {
         toolbarItems.clear();
         savedSettingA = SettingsManager.getInstance().getToolBarValueLong();
         savedSettingB = SettingsManager.getInstance().getToolBarExtendValue();
         List<Integer> list = ToolBarConfig.loadSelectedIds();
         // The selected ids keep their stored order; an empty or null list leaves the toolbar with
         // no items.
         if (CollectionUtils.isNotEmpty(list)) {
            Iterator<Integer> iterator = list.iterator();

            while(iterator.hasNext()) {
               int id = iterator.next().intValue();
               addItemById(id);
            }
         }
      }

   }

   private static void addItemById(int id) {
      ToolbarItemConfig item = itemsById.get(id);
      // Ids that have no config in itemsById, for example before the board config has loaded, are
      // skipped silently.
      if (item != null) {
         toolbarItems.add(item);
      }

   }

   private void setupViews() {
      this.itemContainer = new QQLinearLayout(this.getContext());
      // Orientation 0 is horizontal and gravity 19 is LEFT|CENTER_VERTICAL; the container matches
      // the scroll view's width and wraps its height.
      this.itemContainer.setOrientation(0);
      this.itemContainer.setGravity(19);
      this.scrollView.setHorizontalScrollBarEnabled(false);
      ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(-1, -2);
      this.scrollView.addView(this.itemContainer, params);
      // The container shares the item listener, so touches between items go through the same
      // gesture logic; dispatchItemTouch leaves item handling out for non-item views.
      this.itemContainer.setOnTouchListener(this.touchListener);
      this.rebuildToolbar();
      this.setupScrollFlag();
   }

   private void updateScrollFlag(final float size) {
      // A zero width means the scroll view has not been laid out; posting defers the size and
      // visibility update until after layout so shouldShowScrollFlag compares real widths.
      if (this.scrollView.getWidth() == 0) {
         this.scrollFlagView.post(new Runnable() {
            @Override
            public void run() {
               float kh = UiUtils.getKeyboardHeight(ToolbarViewNew.this.getContext());
               // Unit 0 is pixels: the hint's text size is 15 times the keyboard height value.
               ToolbarViewNew.this.scrollFlagView.setTextSize(0, kh * 15.0F);
               ToolbarViewNew.this.scrollFlagView.setVisibility(ToolbarViewNew.this.shouldShowScrollFlag() ? 0 : 8);
            }
         });
      } else {
         float kh = UiUtils.getKeyboardHeight(this.getContext());
         this.scrollFlagView.setTextSize(0, kh * 15.0F);
         this.scrollFlagView.setVisibility(this.shouldShowScrollFlag() ? 0 : 8);
      }

   }

   private boolean isOverflowing() {
      int offset = this.scrollView.getWidth();
      // The container must exceed the visible window plus 20 px, the hint's width and the current
      // scroll offset; with a 1000 px viewport, a 40 px hint and no scroll, it needs more than
      // 1060 px.
      return this.itemContainer.getWidth() > offset + 20 + this.scrollFlagView.getWidth() + this.scrollView.getScrollX();
   }

   private boolean shouldShowScrollFlag() {
      // Also requires an API level above 11 and fewer than 3 recorded showings.
      return this.isOverflowing() && this.scrollFlagShownCount < 3 && Build.VERSION.SDK_INT > 11;
   }

   private boolean isSpecialMode() {
      // Keyboard type 34 of the current panel disables the scroll view's touch handling in
      // bindScrollTouch.
      int skinType = this.skinContext.getThemeLoader().getCurrentPanel().getKeyboardType();
      return skinType == 34;
   }

   private void bindScrollTouch() {
      // Returning false lets the scroll view still scroll; the listener returns true, consuming
      // the touch and blocking scrolling, only while the floating keyboard is enabled, and any
      // exception lets the scroll view handle the touch.
      this.scrollView.setOnTouchListener(new View.OnTouchListener() {
         @Override
         public boolean onTouch(View v, MotionEvent event) {
            boolean specialMode = false;

            try {
               if (FloatingKeyboardController.isFloatingEnabled()) {
                  return true;
               }

               specialMode = ToolbarViewNew.this.isSpecialMode();
            } catch (Exception ex) {
               return false;
            }

            if (specialMode) {
               return false;
            } else {
               // ACTION_DOWN and ACTION_MOVE hide the hint while the user scrolls; ACTION_UP and
               // ACTION_CANCEL start the snap to an item boundary.
               switch(event.getAction()) {
               case 0:
               case 2:
                  ToolbarViewNew.this.scrollFlagView.setVisibility(8);
                  break;
               case 1:
               case 3:
                  ToolbarViewNew.this.onScrollEnd();
               }

               return false;
            }
         }
      });
   }

   private void onScrollEnd() {
      // Nothing is snapped when the content fits, since isOverflowing is false then.
      if (this.isOverflowing()) {
         this.snapToItem();
      }

   }

   // Aligns the scroll position to an item boundary once scrolling has ended.
   private void snapToItem() {
      // Runs 300 ms after the gesture ends and reads the scroll position at that time; a missing
      // or unlaid first child stops it before any modulo by zero.
      this.itemContainer.postDelayed(new Runnable() {
         @Override
         public void run() {
            View it_v = ToolbarViewNew.this.itemContainer.getChildAt(0);
            int it_w = it_v == null ? 0 : it_v.getWidth();
            if (it_w == 0) {
               return;
            }

            int X = ToolbarViewNew.this.scrollView.getScrollX();
            int rem = ToolbarViewNew.this.scrollView.getScrollX() % it_w;
            int sv_w = ToolbarViewNew.this.scrollView.getWidth();
            int ic_w = ToolbarViewNew.this.itemContainer.getWidth();
            int diff = ic_w - X - sv_w;
            int diffRem = diff % it_w;
            // Example with 120 px items, a 1000 px viewport and a 2000 px container: at X 250 the
            // remainder is 10, under 80, and 750 px remain to the right, so it snaps left to 240;
            // with a third of an item or less remaining it stays put.
            if (X >= 0 && (float)rem < (float)(it_w * 2) / 3.0F) {
               if ((float)diff > (float)(it_w * 1) / 3.0F) {
                  ToolbarViewNew.this.scrollView.smoothScrollTo(X - rem, 0);
               }
            } else if (diffRem >= 0 && (float)diffRem < (float)(it_w * 2) / 3.0F) {
               ToolbarViewNew.this.scrollView.smoothScrollTo(ic_w - sv_w - (diff - diffRem), 0);
            }

            // The hint is re-evaluated 100 ms after the snap starts.
            ToolbarViewNew.this.scrollHandler.sendEmptyMessageDelayed(0, 100L);
         }
      }, 300L);
   }

   private void rebuildToolbar() {
      synchronized(lock) {
         this.itemContainer.removeAllViews();
         // While the animator reports a popup, the toolbar shows the hard-keyboard layout of two
         // items instead of the saved selection, and any tip is hidden.
         if (this.skinContext.getAnimator().isPopupShowing()) {
            this.addHardKeyboardItems();
            toolbarItemCount = 2;
            this.hideTip();
         } else {
            // The count covers the saved items, the beta item and the ad, even though the ad
            // button is not a child of itemContainer.
            toolbarItemCount = this.getItemSize();
            if (this.adItem != null) {
               ++toolbarItemCount;
            }

            // The settings item is rebuilt on each pass because the show type can change between
            // rebuilds.
            this.loadSettingsItem();
            this.settingsButton.bindData(this.settingsItem, this.skinContext);
            this.settingsButton.setOnTouchListener(this.touchListener);
            Iterator<ToolbarItemConfig> iterator = toolbarItems.iterator();

            while(iterator.hasNext()) {
               ToolbarItemConfig item = iterator.next();
               this.addItemView(item);
            }
         }

         if (betaEnabled) {
            ToolbarItemConfig betaItem = new ToolbarItemConfig();
            betaItem.setSelected(false);
            betaItem.setWidth("100");
            betaItem.setIconNames(new String[]{"beta.png"});
            this.addItemView(betaItem);
         }

         // Each rebuild returns the row to its start.
         this.scrollView.smoothScrollTo(0, 0);
         if (this.adItem != null) {
            Bitmap bmp = this.adItem.getStoredBitmap();
            // The stored bitmap is reloaded when missing or recycled, so binding never draws a
            // recycled bitmap.
            if (bmp == null || bmp.isRecycled()) {
               this.adItem.setStoredBitmap(ToolBarAdManager.getInstance(this.getContext()).loadAdBitmap());
            }

            this.adButton.bindData(this.adItem, this.skinContext);
            this.adButton.setVisibility(View.VISIBLE);
            this.adButton.setOnTouchListener(this.touchListener);
         } else {
            this.adButton.setVisibility(View.GONE);
         }

         // The hint is set up again only when the content overflows and it can still be shown.
         if (this.shouldShowScrollFlag()) {
            this.setupScrollFlag();
         }

      }
   }

   private int getItemSize() {
      int count = toolbarItems.size();
      // Counts the beta item, which rebuildToolbar appends after the saved ones.
      return betaEnabled ? count + 1 : count;
   }

   private boolean loadAdItem() {
      // The ad item exists only when a pending ad has a bitmap; its id 103 is stored through
      // setWidth, and false means adItem was left untouched.
      if (ToolBarAdManager.getInstance(this.getContext()).hasPendingAd()) {
         Bitmap bmp = ToolBarAdManager.getInstance(this.getContext()).loadAdBitmap();
         if (bmp != null) {
            this.adItem = new ToolbarItemConfig();
            this.adItem.setStoredBitmap(bmp);
            this.adItem.setActive(true);
            this.adItem.setWidth("103");
            return true;
         }
      }

      return false;
   }

   public void addHardKeyboardItems() {
      // Replaces the settings button's data with the translate item, id 23, whose icon follows the
      // current input type, then adds the symbol item (22) and the more item (9); these two views
      // match the count of 2 set in rebuildToolbar.
      ToolbarItemView.resetIconSize();
      ToolbarItemConfig translate = new ToolbarItemConfig(true, false);
      if (IMAdaptSogou.mCurIMEType == 1) {
         translate.setIconNames(new String[]{"hardkeyboard_english_chinese.png"});
      } else {
         translate.setIconNames(new String[]{"hardkeyboard_chinese_english.png"});
      }

      translate.setSelected(false);
      translate.setHeight("0");
      translate.setEnabled(true);
      translate.setWidth(String.valueOf(23));
      this.settingsItem = translate;
      this.settingsButton.bindData(this.settingsItem, this.skinContext);
      this.settingsButton.setOnTouchListener(this.touchListener);
      ToolbarItemConfig symbol = new ToolbarItemConfig();
      symbol.setSelected(false);
      symbol.setWidth("22");
      symbol.setIconNames(new String[]{"hardkeyboard_symbol.png"});
      this.addItemView(symbol);
      ToolbarItemConfig more = new ToolbarItemConfig();
      more.setSelected(false);
      more.setWidth("9");
      more.setIconNames(new String[]{"more_setting_board_icon.png"});
      this.addItemView(more);
   }

   private void setupScrollFlag() {
      // The hint starts hidden; updateScrollFlag decides afterwards whether it shows.
      this.bindScrollTouch();
      float kh = UiUtils.getKeyboardHeight(this.getContext());
      this.scrollFlagView.setVisibility(8);
      this.scrollFlagView.setTypeface(this.iconTypeface);
      this.scrollFlagView.setText("\uee90");
      float size = kh * 15.0F;
      this.scrollFlagView.setTextSize(0, size);
      // The glyph uses the settings button's normal colour at half alpha, so it follows the skin's
      // toolbar colours.
      this.scrollFlagView.setTextColor(SkinColorUtils.withAlpha(this.settingsButton.getNormalColor(), 0.5F));
      // Consuming every touch keeps presses on the hint from reaching the views beneath it.
      this.scrollFlagView.setOnTouchListener(new View.OnTouchListener() {
         @Override
         public boolean onTouch(View v, MotionEvent event) {
            return true;
         }
      });
      this.updateScrollFlag(size);
   }

   @Override
   public void setVisibility(int visibility) {
      // The hint and the candidate close button follow the toolbar: visible shows the hint only
      // when shouldShowScrollFlag allows, while invisible or gone hides both.
      if (visibility != 0) {
         if (visibility == 4 || visibility == 8) {
            if (this.shouldShowScrollFlag()) {
               this.scrollFlagView.setVisibility(8);
            }

            this.setCloseBtnShow(false);
         }
      } else {
         if (this.shouldShowScrollFlag()) {
            this.scrollFlagView.setVisibility(0);
         } else {
            this.scrollFlagView.setVisibility(8);
         }

         this.setCloseBtnShow(true);
      }

      super.setVisibility(visibility);
   }

   private void setCloseBtnShow(boolean show) {
      // Nothing is done when there is no current candidate controller.
      CandidateController candidate = this.skinContext.getAnimator().getCurrentCandidate();
      if (candidate != null) {
         candidate.updateICloseState(show);
      }

   }

   private void loadSettingsItem() {
      toolbarStyle = SettingsManager.getInstance().getToolBarShowType();
      // Icon sizes are reset before the settings item is rebuilt; show types other than 0 and 1
      // keep the previous settingsItem.
      ToolbarItemView.resetIconSize();
      switch(toolbarStyle) {
      case 0:
         this.createIconSettingsItem();
         break;
      case 1:
         this.createTextSettingsItem();
      }

   }

   private void createIconSettingsItem() {
      // The settings item uses id 1, stored through setWidth, and starts selected.
      ToolbarItemConfig settings = new ToolbarItemConfig(true, false);
      settings.setIconNames(new String[]{"ic_settings_logo.png"});
      settings.setSelected(true);
      settings.setHeight("0");
      settings.setLabel("设置面板");
      settings.setWidth(String.valueOf(1));
      this.settingsItem = settings;
   }

   private void createTextSettingsItem() {
      ToolbarItemConfig settings = new ToolbarItemConfig(true);
      settings.setSelected(true);
      settings.setWidth(String.valueOf(1));
      settings.setLabel("设置面板");
      this.settingsItem = settings;
   }

   private void addItemView(ToolbarItemConfig item) {
      // Inflating with the container as parent but without attaching gives the view the
      // container's layout params before it is added.
      ToolbarItemView itemView = (ToolbarItemView)this.inflater.inflate(R.layout.toolbar_item_view, this.itemContainer, false);
      itemView.bindData(item, this.skinContext);
      this.itemContainer.addView(itemView);
      itemView.setOnTouchListener(this.touchListener);
      // Ids 2 and 5 are remembered so other code can reach those views; other ids leave both
      // fields unchanged.
      if (item.getWidth() == 2) {
         this.switchView = itemView;
      } else if (item.getWidth() == 5) {
         this.dictView = itemView;
      }

   }

   private int getSwitchIconPosition() {
      if (this.switchView == null) {
         // Falls back to an x of 10 when no item with id 2 has been added.
         return 10;
      } else {
         int[] location = new int[2];
         this.switchView.getLocationOnScreen(location);
         return location[0];
      }
   }

   private void findViews() {
      this.settingsButton = (ToolbarItemView)this.findViewById(R.id.include_toolbarsettting);
      this.scrollView = (HorizontalScrollView)this.findViewById(R.id.hs_scroll);
      this.adButton = (ToolbarItemView)this.findViewById(R.id.iv_ad);
      this.scrollFlagView = (TextView)this.findViewById(R.id.tv_scrllflag);
   }

   public static int getToolbarItemCount() {
      return toolbarItemCount;
   }

   public void refreshItem(int id) {
      // The id is a view id searched in this view's hierarchy; when nothing matches, the call does
      // nothing.
      ToolbarItemView item = (ToolbarItemView)this.findViewById(id);
      if (item != null) {
         item.redraw();
      }

   }

   public void updateHardKeyboardIcon(int id, int type) {
      int[] location = new int[2];
      this.getLocationInWindow(location);
      ToolbarItemView item = (ToolbarItemView)this.findViewById(id);
      if (item != null) {
         // Type 14 selects the English-to-Chinese icon; every other type selects the
         // Chinese-to-English one.
         if (type == 14) {
            item.getViewData().setIconNames(new String[]{"hardkeyboard_english_chinese.png"});
         } else {
            item.getViewData().setIconNames(new String[]{"hardkeyboard_chinese_english.png"});
         }

         item.redraw();
      }

   }

   public void refreshToolbar(boolean shouldUpdate) {
      // Normal skins get only the fold-layout left padding; mask and simple skins add the left
      // margin from the skin's toolbar panel.
      if (!SkinManager.isMaskSkin && !SkinManager.isSimpleSkin) {
         this.setPadding(getUnfoldedPaddingLeft(), 0, 0, 0);
      } else {
         this.applyToolbarPadding();
      }

      // A forced refresh rebuilds at once; otherwise the decision rests on the saved settings and
      // the keyboard metrics.
      if (shouldUpdate || initialized ^ !this.isFoldedLayout()) {
         this.rebuildToolbar();
         shouldUpdate = true;
      } else if (savedSettingA == SettingsManager.getInstance().getToolBarValueLong() && savedSettingB == SettingsManager.getInstance().getToolBarExtendValue()) {
         if (this.lastDensity == UiUtils.getKeyboardHeight(this.getContext()) && this.lastFontScale == UiUtils.getKeyboardWidth(this.getContext())) {
            shouldUpdate = false;
         } else {
            this.scale();
            shouldUpdate = true;
         }
      } else {
         // Settings changed: the selection is reloaded from the map before rebuilding, so new ids
         // appear.
         reloadItems();
         this.rebuildToolbar();
         shouldUpdate = true;
      }

      // The hint is refreshed only after an actual change and while it may still be shown.
      if (shouldUpdate && this.scrollFlagShownCount < 3) {
         this.updateScrollFlag(this.scrollFlagView.getTextSize());
      }

   }

   private static int getUnfoldedPaddingLeft() {
      // In the fold layout the left padding is 94 times the screen scale width, and 0 otherwise.
      return DisplayModeHelper.shouldUseFoldLayout(AppContext.getActiveContext()) ? (int)(ScreenScaler.getScaleWidth() * 94.0F) : 0;
   }

   @Override
   public void scale() {
      super.scale();
      // Work is skipped unless the keyboard height or width changed since the last call; the new
      // values are stored first.
      if (this.lastDensity != UiUtils.getKeyboardHeight(this.getContext()) || this.lastFontScale != UiUtils.getKeyboardWidth(this.getContext())) {
         this.lastDensity = UiUtils.getKeyboardHeight(this.getContext());
         this.lastFontScale = UiUtils.getKeyboardWidth(this.getContext());
         this.settingsButton.refreshLayout();
         this.adButton.refreshLayout();

         // toolbarItemCount also counts the ad, which is not a child of itemContainer, so the last
         // index can be past the end; getChildAt then returns null and the check skips it.
         for(int i = 0; i < toolbarItemCount; ++i) {
            ToolbarItemView itemView = (ToolbarItemView)this.itemContainer.getChildAt(i);
            if (itemView != null) {
               itemView.refreshLayout();
            }
         }

         if (this.shouldShowScrollFlag()) {
            float kh = UiUtils.getKeyboardHeight(this.getContext());
            this.scrollFlagView.setTextSize(0, kh * 15.0F);
         }
      }

   }

   public void refreshToolbarState() {
      this.refreshToolbar(false);
   }

   public void reloadToolbarState() {
      reloadItems();
      this.rebuildToolbar();
   }

   public void closeToolboard() {
      ToolboardManager.dismissBoard();
   }

   public ToolboardManager getToolboardManager() {
      return this.toolboardManager;
   }

   public static boolean getEventSyncFlag() {
      return eventSyncFlag;
   }

   public static void setEventSyncFalg(boolean set) {
      eventSyncFlag = set;
   }

   private boolean isFoldedLayout() {
      // Always false, which keeps the fold check in refreshToolbar fixed.
      return false;
   }

   private void applyToolbarPadding() {
      int paddingLeft = getUnfoldedPaddingLeft();
      PanelCtrl panel = this.skinContext.getSkinInfo().findControl("all_p_all_toolbar");
      // Without the panel control the padding is left as it is; without a style rect only the fold
      // padding is applied.
      if (panel == null) {
         return;
      }

      Rect margins = panel.getStyleRect();
      if (margins == null) {
         this.setPadding(paddingLeft, 0, 0, 0);
         return;
      }

      this.setPadding(margins.left + paddingLeft, 0, 0, 0);
   }

   public Rect getToolbarMargins() {
      PanelCtrl panel = this.skinContext.getSkinInfo().findControl("all_p_all_toolbar");
      return panel == null ? null : panel.getStyleRect();
   }

   @Override
   public void onNightModeChanged() {
      // Every child of itemContainer is cast to ToolbarItemView, so only such views may be added
      // to it; the settings button is updated separately since it lives outside the container.
      int count = this.itemContainer.getChildCount();

      for(int i = 0; i < count; ++i) {
         ToolbarItemView view = (ToolbarItemView)this.itemContainer.getChildAt(i);
         view.onNightModeChanged();
      }

      this.settingsButton.onNightModeChanged();
   }

   // 0: nothing to scroll, -1: at start, 1: at end, 2: in between.
   public int getScrollState() {
      // Example: a 1500 px container in a 1000 px viewport gives diff 500, so a scroll of 500
      // returns 1 and a scroll of 200 returns 2.
      int w = this.itemContainer.getWidth();
      int vw = this.scrollView.getWidth();
      int diff = w - vw;
      if (diff > 0) {
         int x = this.scrollView.getScrollX();
         if (x == 0) {
            return -1;
         } else {
            return x == diff ? 1 : 2;
         }
      } else {
         return 0;
      }
   }

   /**
    * Fires 800 ms after ACTION_DOWN; the 400 ms ticks do nothing.
    */
   public class LongPressTimer extends CountDownTimer {
      public LongPressTimer() {
         super(800L, 400L);
      }

      @Override
      public void onFinish() {
         // resetVelocityTracker runs in the down branch before this timer starts, so the tracker
         // exists when onFinish reads it; units are pixels per 100 ms.
         ToolbarViewNew.this.velocityTracker.computeCurrentVelocity(100);
         float velocityX = Math.abs(ToolbarViewNew.this.velocityTracker.getXVelocity());
         float velocityY = Math.abs(ToolbarViewNew.this.velocityTracker.getYVelocity());
         if (!FloatingKeyboardController.isFloatingEnabled()) {
            // A finger still moving at 10 px per 100 ms or more on either axis is not a long
            // press.
            if (velocityX >= 10.0F || velocityY >= 10.0F) {
               return;
            }

            // Sets longPressed and actionHandled before dispatching the callback, so the following
            // ACTION_UP is not treated as a tap; in floating mode nothing happens.
            ToolbarViewNew.this.longPressed = true;
            ToolboardManager.dismissBoard();
            ToolbarViewNew.actionHandled = true;
            ToolbarViewNew.this.skinContext.getMessageHandler().handleCallback(1013, 4611, 0);
         }

      }

      @Override
      public void onTick(long millisUntilFinished) {
      }
   }

   /**
    * A single instance serves the settings button, the ad button, every item and the container;
    * per-gesture state lives in its fields and is reset on ACTION_DOWN.
    */
   private class ToolbarTouchListener implements View.OnTouchListener {
      /**
       * Each pending flag tells whether its handler still runs for the current gesture; a handler
       * returns false to drop out until the next ACTION_DOWN.
       */
      private boolean touchInProgress;
      private boolean moveCheckPending;
      private boolean swipeCheckPending;
      private PointF downPoint;
      /**
       * Snapshots taken on ACTION_DOWN of whether the swipe gesture is enabled in portrait (left)
       * and landscape (right).
       */
      private boolean settingsLeftPending;
      private boolean settingsRightPending;
      private Toast toast;

      private ToolbarTouchListener() {
         this.touchInProgress = true;
         this.moveCheckPending = true;
         this.swipeCheckPending = true;
         this.downPoint = new PointF();
         this.settingsLeftPending = false;
         this.settingsRightPending = false;
      }

      @Override
      public boolean onTouch(View v, MotionEvent event) {
         // While any board is open, a touch only closes it and is consumed; no item, swipe or
         // long-press logic runs.
         if (ToolboardManager.isAnyBoardShowing()) {
            ToolboardManager.dismissBoard();
            return true;
         } else if (SkinKeyboardView.getEventSyncFlag()) {
            return false;
         } else {
            switch(event.getAction()) {
            case 0:
               // The flag is raised on down and cleared on up or cancel. SkinKeyboardView can read it
               // through getEventSyncFlag.
               ToolbarViewNew.setEventSyncFalg(true);
               this.touchInProgress = true;
               this.moveCheckPending = true;
               this.swipeCheckPending = true;
               ToolbarViewNew.this.longPressed = false;
               ToolbarViewNew.actionHandled = false;
               // Raw screen coordinates are used so that distances stay correct when the touched
               // view scrolls with the row.
               this.downPoint.x = event.getRawX();
               this.downPoint.y = event.getRawY();
               this.resetVelocityTracker();
               ToolbarViewNew.this.skinContext.getCandidateClient().setIgnoreLayout(false);
               VoiceInputManager.create(ToolbarViewNew.this.skinContext).stopAndClear();
               break;
            case 1:
            case 3:
               ToolbarViewNew.setEventSyncFalg(false);
               break;
            case 2:
               // Only ACTION_MOVE samples feed the tracker that LongPressTimer reads.
               if (ToolbarViewNew.this.velocityTracker != null) {
                  ToolbarViewNew.this.velocityTracker.addMovement(event);
               }
            }

            // Order is long press, then item tap, then swipe; each sees actionHandled as set by
            // the earlier ones, and exceptions are swallowed so the event is still consumed.
            try {
               if (this.touchInProgress && !ToolbarViewNew.actionHandled) {
                  this.touchInProgress = this.handleLongPressTouch(event);
               }

               if (this.moveCheckPending) {
                  this.moveCheckPending = this.dispatchItemTouch(v, event);
               }

               if (this.swipeCheckPending && !ToolbarViewNew.actionHandled) {
                  this.swipeCheckPending = this.handleSettingsTouch(event);
               }
            } catch (Exception ex) {
               ex.printStackTrace();
            }

            return true;
         }
      }

      private void resetVelocityTracker() {
         if (ToolbarViewNew.this.velocityTracker == null) {
            ToolbarViewNew.this.velocityTracker = VelocityTracker.obtain();
         } else {
            ToolbarViewNew.this.velocityTracker.clear();
         }

      }

      private boolean handleSettingsTouch(MotionEvent event) {
         if (FloatingKeyboardController.isFloatingEnabled()) {
            return false;
         } else {
            switch(event.getAction()) {
            case 0:
               this.settingsLeftPending = SettingsManager.getInstance().isPortraitSwipeEnabled();
               this.settingsRightPending = SettingsManager.getInstance().isLandscapeSwipeEnabled();
               break;
            case 1:
            case 2:
            case 3:
               int orientation = ToolbarViewNew.this.skinContext.getContext().getResources().getConfiguration().orientation;
               // Portrait (1) requires the portrait swipe setting and landscape (2) the landscape
               // one; other orientations are always checked.
               if ((orientation != 1 || this.settingsLeftPending) && (orientation != 2 || this.settingsRightPending)) {
                  boolean moveUp = false;
                  PointF movePoint = new PointF(event.getRawX(), event.getRawY());
                  moveUp = this.isSwipeUp(movePoint);
                  boolean mostlyVertical = this.isMostlyVertical(movePoint);
                  // Example with a 100 px toolbar: moving from y 500 to y 440 is 60 px, more than
                  // half the height, and counts if the sideways drift is under about a sixth of
                  // that.
                  if (moveUp && mostlyVertical) {
                     ToolbarViewNew.actionHandled = true;
                     // Setting actionHandled and cancelling the timer here keeps the same gesture
                     // from also firing a tap or a long press.
                     this.cancelLongPress();
                     if (orientation == 1) {
                        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b408");
                     } else {
                        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b433");
                     }

                     ToolbarViewNew.this.skinContext.getAnimator().onTouchMove();
                     ToolbarViewNew.this.skinContext.getCandidateClient().expandFromMini();
                     ToolbarViewNew.this.hideTip();
                  }
               }
            }

            // Always true, so swipe checks continue through the whole gesture; after a swipe
            // fires, the actionHandled check in onTouch stops further calls.
            return true;
         }
      }

      private boolean isMostlyVertical(PointF point) {
         float dx = Math.abs(this.downPoint.x - point.x);
         float dy = Math.abs(this.downPoint.y - point.y);
         // True when the movement lies within 10 degrees of vertical: dy must exceed tan(80°) ≈
         // 5.67 times dx.
         return dy > Math.tan(Math.toRadians(80.0D)) * dx;
      }

      private boolean isSwipeUp(PointF point) {
         return this.downPoint.y - point.y > (float)ToolbarViewNew.this.getHeight() / 2.0F;
      }

      private boolean dispatchItemTouch(View v, MotionEvent event) {
         // Touches on an item or on a direct child of an item are handled as item touches; any
         // other view, such as the container, returns true without handling.
         if (v instanceof ToolbarItemView) {
            return this.handleItemTouch(v, event);
         } else {
            return v.getParent() instanceof ToolbarItemView ? this.handleItemTouch((View)v.getParent(), event) : true;
         }
      }

      private boolean handleLongPressTouch(MotionEvent event) {
         int eventAction = event.getAction();

         switch(eventAction) {
         case 0:
            // ACTION_DOWN starts or restarts the 800 ms countdown, so each gesture times itself
            // from its own down event.
            if (ToolbarViewNew.this.longPressTimer == null) {
               ToolbarViewNew.this.longPressTimer = ToolbarViewNew.this.new LongPressTimer();
               ToolbarViewNew.this.longPressTimer.start();
            } else {
               ToolbarViewNew.this.longPressTimer.start();
            }

            ToolbarViewNew.this.longPressed = false;
            break;
         case 1:
         case 3:
            this.cancelLongPress();
            return false;
         case 2:
            float dX = Math.abs(event.getRawX() - this.downPoint.x);
            float dY = Math.abs(event.getRawY() - this.downPoint.y);
            // A move beyond a seventh of the toolbar height on either axis (15 px for a 105 px
            // toolbar) cancels the long press for the rest of the gesture.
            float threshold = (float)ToolbarViewNew.this.getHeight() / 7.0F;
            if (dX > threshold || dY > threshold) {
               this.cancelLongPress();
               return false;
            }
         }

         return true;
      }

      private void cancelLongPress() {
         if (ToolbarViewNew.this.longPressTimer != null) {
            ToolbarViewNew.this.longPressTimer.cancel();
            ToolbarViewNew.this.longPressTimer = null;
         }

      }

      private boolean handleItemTouch(View v, MotionEvent event) {
         final ToolbarItemView item = (ToolbarItemView)v;
         int action = event.getAction();
         boolean restoreDefault = true;
         switch(action) {
         case 0:
            // ACTION_DOWN highlights the item; ACTION_CANCEL restores it.
            item.setSelectedState();
            break;
         case 1:
            // A tap needs no long press, movement within a fifth of the toolbar height and no
            // earlier action in the gesture; otherwise the item's state is simply restored.
            if (!ToolbarViewNew.this.longPressed && this.isTapWithinSlop(event) && !ToolbarViewNew.actionHandled) {
               // Below API level 11, item 16 only restores its state and shows a toast, created
               // once and reused.
               if (Build.VERSION.SDK_INT < 11 && 16 == item.getItemId()) {
                  item.reloadToolbarState();
                  if (this.toast == null) {
                     String text = ToolbarViewNew.this.getContext().getString(R.string.clip_board_not_support);
                     this.toast = ToastUtil.makeText(item.getContext(), text, 0);
                  }

                  this.toast.show();
               } else {
                  // actionHandled is set before posting, so the swipe check that runs next in the
                  // same event does nothing.
                  ToolbarViewNew.actionHandled = true;
                  ToolbarViewNew.this.skinContext.getAnimator().setHintText(false, (CharSequence)"");
                  ToolbarViewNew.this.post(new Runnable() {
                     @Override
                     public void run() {
                        int id = item.getItemId();
                        // Items 2, 7, 10, 11, 12, 15 and 18 skip the privacy prompt; any other
                        // item restores its state instead of opening when showWarmPrompt returns
                        // true.
                        if (id != 2 && id != 7 && id != 11 && id != 12 && id != 18 && id != 15 && id != 10 && PrivacyDialogs.showWarmPrompt(ToolbarViewNew.this.skinContext)) {
                           item.reloadToolbarState();
                        } else {
                           ToolbarTouchListener.this.sendToolbarMessage((String)null);
                           if (item.getItemId() == 19) {
                              PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b562");
                              com.tencent.qqpinyin.report.sogou.PingbackLogger.logEvent(new String[]{"c24"});
                           } else if (item.getItemId() == 20) {
                              if (SettingsManager.getInstance().isDoutuOpened()) {
                                 PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b654");
                              } else {
                                 PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b653");
                              }

                              com.tencent.qqpinyin.report.sogou.PingbackLogger.logEvent(new String[]{"c12"});
                           } else if (item.getItemId() == 21) {
                              QuickPhraseManager.getInstance().setSelectedIndex(1);
                              com.tencent.qqpinyin.report.sogou.PingbackLogger.logEvent(new String[]{"c13", "c14"});
                           } else if (item.getItemId() == 24) {
                              com.tencent.qqpinyin.report.sogou.PingbackLogger.logEvent(new String[]{"c109"});
                           } else if (item.getItemId() == 27) {
                              com.tencent.qqpinyin.report.sogou.PingbackLogger.logEvent(new String[]{"c116"});
                           } else if (item.getItemId() == 25) {
                              com.tencent.qqpinyin.report.sogou.PingbackLogger.logEvent(new String[]{"c113"});
                           } else {
                              item.getItemId();
                           }

                           // The item is set as the board's listener before the board with the
                           // item's id is shown.
                           ToolbarViewNew.this.toolboardManager.setBoardItemListener(item);
                           ToolbarViewNew.this.toolboardManager.showBoard(item.getItemId());
                        }
                     }
                  });
                  ToolbarViewNew.this.hideTip();
               }
            } else {
               item.reloadToolbarState();
            }

            // After ACTION_UP the item handler is not called again for this gesture.
            restoreDefault = false;
            break;
         case 3:
            item.reloadToolbarState();
         }

         return restoreDefault;
      }

      private void sendToolbarMessage(String arg) {
         ToolbarViewNew.this.skinContext.getMessageHandler().handleCallback(5041, arg, (Object)null);
      }

      private boolean isTapWithinSlop(MotionEvent event) {
         // Example: with a 100 px toolbar, a release must stay within 20 px of the down point on
         // both axes to count as a tap.
         float maxDiff = (float)ToolbarViewNew.this.getHeight() / 5.0F;
         float x = event.getRawX();
         float y = event.getRawY();
         float dx = Math.abs(this.downPoint.x - x);
         float dy = Math.abs(this.downPoint.y - y);
         return dx < maxDiff && dy < maxDiff;
      }
   }

   /**
    * Declares the three toolbar operations; the toolbar has public methods with these names.
    */
   public interface ToolbarCallback {
      void refreshToolbarState();

      void reloadToolbarState();

      void closeToolboard();
   }

   private class ToolbarUpdateObserver implements Observer {
      @Override
      public void update(Observable o, Object arg) {
         // Under the monitor, a notification that arrives while a refresh is running is skipped;
         // otherwise icon sizes are reset and a forced refresh rebuilds the toolbar.
         synchronized(ToolbarViewNew.this.updating) {
            if (!ToolbarViewNew.this.updating) {
               ToolbarViewNew.this.updating = true;
               ToolbarItemView.resetIconSize();
               ToolbarViewNew.this.refreshToolbar(true);
               ToolbarViewNew.this.updating = false;
            }

         }
      }
   }
}
