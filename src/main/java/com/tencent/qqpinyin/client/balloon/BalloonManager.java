/*
 * Reads balloon appearance from two tip panels in the skin into one BalloonStyle, hands it to the
 * shared BalloonPopup, and drives that popup through a key's press, move and release. attachSkin
 * initializes the popup and then calls applySkin, which stores the skin, builds the style and sets
 * the slide threshold; setTheme rebuilds the style with theme text. showBalloonAt must run first
 * for each key: it sets hintShown, and the press, move and release methods act only while that
 * flag is set. A release on the pressed control commits and hides the balloon; a release elsewhere
 * clears dismissable, which isBalloonShown reports.
 */
package com.tencent.qqpinyin.client.balloon;

import android.content.Context;
import android.graphics.Point;

import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skin.core.SkinTable;
import com.tencent.qqpinyin.skin.ctrl.ButtonItem;
import com.tencent.qqpinyin.skin.ctrl.KeyCtrl;
import com.tencent.qqpinyin.skin.ctrl.PanelCtrl;
import com.tencent.qqpinyin.skin.ctrl.SimpleCtrlInfo;
import com.tencent.qqpinyin.skin.ctrl.SingleButtonCtrl;
import com.tencent.qqpinyin.skin.event.IntPoint;
import com.tencent.qqpinyin.skin.geometry.PixelPoint;
import com.tencent.qqpinyin.skin.interfaces.CandidateCache;
import com.tencent.qqpinyin.skin.interfaces.RenderItem;
import com.tencent.qqpinyin.skin.interfaces.IBalloon;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.SkinHost;
import com.tencent.qqpinyin.skin.interfaces.SkinItem;
import com.tencent.qqpinyin.skin.interfaces.SkinItemTable;
import com.tencent.qqpinyin.skin.interfaces.SkinRenderTable;
import com.tencent.qqpinyin.skin.layout.grid.SkinNamed;
import com.tencent.qqpinyin.skin.platform.ImeSkinController;
import com.tencent.qqpinyin.skin.render.GeometryState;
import com.tencent.qqpinyin.skin.render.GradientRender;
import com.tencent.qqpinyin.skin.render.QSPen;
import com.tencent.qqpinyin.skin.render.QSRoundRect;

// 长按气泡：从皮肤中读取气泡样式，并控制气泡的显示与隐藏
public final class BalloonManager implements IBalloon {

	/**
	 * Taken from BalloonPopup.getInstance(), so it may be the same popup other callers use; every
	 * display call goes through it.
	 */
	private BalloonPopup renderer;
	private boolean enabled = true;
	private IQSCtrl hintCtrl = null;
	private IQSCtrl releaseCtrl = null;
	/**
	 * True after a release on the pressed control or when no hint was active; false while a
	 * release landed on another control.
	 */
	private boolean dismissable = true;
	private SkinHost skin;
	/**
	 * Set by showBalloonAt only when hint data and a view were found; gates the press, move and
	 * release handlers.
	 */
	private boolean hintShown = false;
	private int hintKey;
	private int hintMode;
	private SkinNamed theme;
	
	public BalloonManager() {
		renderer = BalloonPopup.getInstance();
	}

	public final boolean attachSkin(SkinHost skin, Context context) {
		boolean success = false;
		if (skin != null) {
			this.renderer.initialize(context, skin);
			this.applySkin(skin);
			success = true;
		}

		return success;
	}

	public final boolean applySkin(SkinHost skin) {
		boolean success = false;
		if (skin != null) {
			this.skin = skin;
			this.buildStyle();
			// Uses the smaller of the two scale factors, e.g. scaleWidth 0.8 and scaleHeight 1.0
			// give 0.8, so the threshold shrinks with the tighter axis.
			float factor = ImeSkinController.scaleHeight > ImeSkinController.scaleWidth ? ImeSkinController.scaleWidth
					: ImeSkinController.scaleHeight;
			this.renderer.setSlideThreshold(BalloonPopup.DEFAULT_BALLOON_ALPHA * factor);
			success = true;
		}

		return success;
	}

	@Override
	public final BalloonStyle getBalloon() {
		return this.renderer.getStyle();
	}
	
	public final void setTheme(SkinNamed theme){
		this.theme = theme;
		this.buildStyle();
	}

	private void buildStyle() {
		// Before applySkin stores a skin this does nothing, so setTheme alone builds no style;
		// each successful run makes a new BalloonStyle and replaces the old one, so any value the
		// skin lacks stays at BalloonStyle's default.
		if (this.skin != null && this.renderer != null) {
			CandidateCache cache = this.skin.getCandidateManager();
			if (cache != null) {
				BalloonStyle style = new BalloonStyle();
				String name;
				PanelCtrl panel = cache.getCtrlByName("all_all_sp_tips");
				SkinRenderTable table;
				SkinItemTable items;
				SkinTable.MaskRule rule;
				// The short-press tip panel supplies shadow colors and sizes from its own fill,
				// and rotations, radii, pen and icon image from its balloon_sp button.
				if (panel != null) {
					name = panel.getName();
					table = this.skin.getCtrlManager().getLayoutManager();
					items = this.skin.getCtrlManager().getAddressManager();
					rule = items.getItemByName(name);
					if (rule != null) {
						// The item index is the second entry of the rule's first mask row; a
						// drawable counts only if it is a QSRoundRect whose fill resolves.
						SkinItem item = items.getItemAt(rule.masks[0][1]);
						if (item != null && item instanceof SimpleCtrlInfo) {
							SimpleCtrlInfo info = (SimpleCtrlInfo) item;
							RenderItem drawable = table.getItemAt(info.getCount());
							if (drawable != null && drawable instanceof QSRoundRect) {
								QSRoundRect path = (QSRoundRect) drawable;
								GradientRender fill = (GradientRender) table.getItemAt(path.getFillId());
								if (fill != null) {
									style.setShadowColors(fill.getColors());
									style.setShadowSizes(fill.getPositions());
								}
							}
						}
					}

					IQSCtrl ctrl = panel.findChildByName("balloon_sp");
					SingleButtonCtrl button;
					SkinTable.MaskRule code;
					if (ctrl != null && ctrl instanceof SingleButtonCtrl) {
						button = (SingleButtonCtrl) ctrl;
						code = items.getItemByName(button.getName());
						if (code != null) {
							// The button item is looked up by matching 0x02000000 against the
							// control's rule.
							SkinItem item = items.getItemAt(code.matchValue(0x02000000));
							if (item != null && item instanceof ButtonItem) {
								ButtonItem info = (ButtonItem) item;
								RenderItem drawable = table.getItemAt(info.getCount());
								if (drawable != null && drawable instanceof QSRoundRect) {
									QSRoundRect path = (QSRoundRect) drawable;
									GradientRender fill = (GradientRender) table.getItemAt(path.getFillId());
									if (fill != null) {
										style.setRotations(fill.getColors());
										style.setShadowRadii(fill.getPositions());
										// The alternate and end arrays are optional and applied
										// only when present; the long-press block below calls the
										// same four setters later, so its values win when both
										// panels supply them.
										if (fill.getAltColors() != null) {
											style.setBorderWidths(fill.getAltColors());
										}
										if (fill.getAltPositions() != null) {
											style.setSpacings(fill.getAltPositions());
										}
										if (fill.getEndColors() != null) {
											style.setGradientColors(fill.getEndColors());
										}
										if (fill.getEndPositions() != null) {
											style.setCornerRadii(fill.getEndPositions());
										}
									}

									QSPen pen = (QSPen) table.getItemAt(path.getPenId());
									if (pen != null) {
										style.setBgColor(pen.getColor());
										// Background color and line spacing both receive the pen's
										// single color value.
										style.setLineSpacing(pen.getColor());
									}

									// The geometry slot is indexed by the path's item height,
									// narrowed to short.
									GeometryState state = (GeometryState) this.skin.getCtrlManager().getSlotManager().getGeometryAt((short) path.getItemHeight());
									if (state != null) {
										style.setIconImage(state);
									}
								}

								style.setTextSize(info.getMode());
							}
						}
					}
				}

				// The long-press tip panel is read after the short-press one and re-fetches the
				// render and item tables, so it works even when the short-press panel is absent.
				panel = cache.getCtrlByName("all_all_lp_tips");
				if (panel != null) {
					name = panel.getName();
					table = this.skin.getCtrlManager().getLayoutManager();
					items = this.skin.getCtrlManager().getAddressManager();
					rule = items.getItemByName(name);
					if (rule != null) {
						SkinItem item = items.getItemAt(rule.masks[0][1]);
						if (item != null && item instanceof SimpleCtrlInfo) {
							SimpleCtrlInfo info = (SimpleCtrlInfo) item;
							RenderItem drawable = table.getItemAt(info.getCount());
							if (drawable != null && drawable instanceof QSRoundRect) {
								QSRoundRect path = (QSRoundRect) drawable;
								GradientRender fill = (GradientRender) table.getItemAt(path.getFillId());
								if (fill != null) {
									style.setTextColors(fill.getColors());
									style.setWidthRatios(fill.getPositions());
								}

								// Balloon size comes from the round rect's corner radii, truncated
								// to int.
								style.setSize(new PixelPoint((int) path.getRadiusX(), (int) path.getRadiusY()));
							}
						}
					}

					IQSCtrl ctrl = panel.findChildByName("balloon_lp");
					SingleButtonCtrl button;
					SkinTable.MaskRule code;
					if (ctrl != null && ctrl instanceof SingleButtonCtrl) {
						button = (SingleButtonCtrl) ctrl;
						code = items.getItemByName(button.getName());
						if (code != null) {
							SkinItem item = items.getItemAt(code.matchValue(0x02000000));
							if (item != null && item instanceof ButtonItem) {
								ButtonItem info = (ButtonItem) item;
								RenderItem drawable = table.getItemAt(info.getCount());
								if (drawable != null && drawable instanceof QSRoundRect) {
									QSRoundRect path = (QSRoundRect) drawable;
									GradientRender fill = (GradientRender) table.getItemAt(path.getFillId());
									if (fill != null) {
										style.setFontSizes(fill.getColors());
										style.setLineRatios(fill.getPositions());
										if (fill.getAltColors() != null) {
											style.setBorderWidths(fill.getAltColors());
										}

										if (fill.getAltPositions() != null) {
											style.setSpacings(fill.getAltPositions());
										}

										if (fill.getEndColors() != null) {
											style.setGradientColors(fill.getEndColors());
										}

										if (fill.getEndPositions() != null) {
											style.setCornerRadii(fill.getEndPositions());
										}
									}

									QSPen pen = (QSPen) table.getItemAt(path.getPenId());
									if (pen != null) {
										style.setBorderColor(pen.getColor());
										style.setAlpha(pen.getColor());
									}

									GeometryState state = (GeometryState) this.skin.getCtrlManager().getSlotManager().getGeometryAt((short) path.getItemHeight());
									if (state != null) {
										style.setBackgroundImage(state);
									}
								}

								style.setPaddingLeft(info.getMode());
							}

							// A second, independent lookup with 0x01000000 on the same rule
							// supplies icon ids, dashes, border image and top padding.
							SkinItem item2 = items.getItemAt(code.matchValue(0x01000000));
							if (item2 != null && item2 instanceof ButtonItem) {
								ButtonItem info = (ButtonItem) item2;
								RenderItem drawable = table.getItemAt(info.getCount());
								if (drawable != null && drawable instanceof QSRoundRect) {
									QSRoundRect path = (QSRoundRect) drawable;
									GradientRender fill = (GradientRender) table.getItemAt(path.getFillId());
									if (fill != null) {
										style.setIconIds(fill.getColors());
										style.setDashes(fill.getPositions());
									}

									GeometryState state = (GeometryState) this.skin.getCtrlManager().getSlotManager().getGeometryAt((short) path.getItemHeight());
									if (state != null) {
										style.setBorderImage(state);
									}
								}

								style.setPaddingTop(info.getMode());
							}
						}
					}
				}
				// Without a theme the text and title keep the style's defaults.
				if(this.theme!=null){
					style.setText(this.theme.getValue());
					style.setTitle(this.theme.getKey());
				}
				this.renderer.setStyle(style);
			}
		}
	}

	@Override
	public final void showBalloonAt(int key, int mode, IQSCtrl ctrl, boolean shift) {
		if (this.enabled) {
			// Cleared on every call so a hint from an earlier key cannot enable press handling for
			// this one.
			this.hintShown = false;
			this.hintKey = key;
			// Only the low byte is kept for the stored mode and the lookup, e.g. 0x0105 becomes 5,
			// while renderer.show still receives the full mode.
			this.hintMode = mode & 0xff;
			if (ctrl != null && ctrl instanceof KeyCtrl) {
				// State value 1 of the key is an index into the key mapper's string table; it
				// yields the key's name for the hint lookup.
				int nameIndex = ctrl.getStateValue(1);
				String name = this.skin.getCtrlManager().getKeyMapper().getStringValue(nameIndex);
				BalloonHintUtils.BalloonHintData hintData = BalloonHintUtils.findHintData(key, mode & 0xff, name);
				if (hintData != null && name != null) {
					this.hintShown = true;
					// Without a canvas view nothing can be shown, so hintShown is reset and the
					// following press, move and release are ignored.
					if (ctrl != null && ctrl.getCanvas() != null && ctrl.getCanvas().getView() !=null) {
						this.renderer.show(hintData, ctrl.getContentRect(), ctrl.getCanvas().getView(), this.hintKey, mode);
						this.renderer.setPrimaryMode(shift);
					} else {
						this.hintShown = false;
					}
				}
			}
		}
	}

	@Override
	public final void showBalloonForCtrl(IntPoint point, IQSCtrl ctrl, boolean shift) {
		// 手写键盘时固定使用模式1，否则跟随当前键盘模式
			if(SettingsManager.getInstance().isKeyboardHandwriting()) {
			this.renderer.setMode(1);
			}else {
				this.renderer.setMode(this.skin.getSlotManager().getMode());
			}
		
		// With no active hint the popup's press state is reset instead.
		if (this.hintShown && this.enabled) {
			this.hintCtrl = ctrl;
			// The pressed control is kept so the release handler can tell whether the finger
			// lifted on the same control.
			this.renderer.onPressDown(new Point(point.x, point.y), shift, this.hintCtrl);
		} else {
			this.renderer.resetPress();
		}
	}

	@Override
	public final void showBalloonAtPoint(IntPoint point) {
		if (this.hintShown && this.enabled) {
			this.renderer.onPressMove(new Point(point.x, point.y));
		}

	}

	@Override
	public final void showBalloonForControl(IQSCtrl ctrl) {
		if (this.hintShown && this.enabled) {
			this.releaseCtrl = ctrl;
			// False when either control is null; otherwise decided by equals.
			boolean pressCtrl = this.hintCtrl != null && this.releaseCtrl != null ? this.hintCtrl.equals(this.releaseCtrl) : false;
			if (pressCtrl) {
				this.dismissable = true;
				this.renderer.onPressUp();
				this.hintShown = false;
				this.hideBalloon();
			} else {
				this.dismissable = false;
			}
		} else {
			// With no active hint a release dismisses the popup outright.
			this.dismissable = true;
			this.renderer.dismiss();
			this.hideBalloon();
		}
	}

	@Override
	public final boolean isBalloonShown() {
		return this.dismissable;
	}

	@Override
	public final void hideBalloon() {
		// Hiding depends on enabled, while resetBalloon dismisses regardless of it.
		if (this.renderer != null && this.enabled) {
			this.renderer.hide();
		}
	}

	@Override
	public final void resetBalloon() {
		if (this.renderer != null) {
			this.renderer.dismiss();
		}
	}

	public final void setRenderListener(BalloonPopup.SelectionListener listener) {
		if (this.renderer != null) {
			this.renderer.setSelectionListener(listener);
		}
	}

	public final void setOffset(float factor, float lift) {
		this.renderer.setScale(factor, lift);
	}

	@Override
	public final boolean isBalloonEnabled() {
		// Reports whether the popup is currently showing, not the enabled field.
		return this.renderer.isShowing();
	}

	@Override
	public final void updateBalloon() {
		this.renderer.updateScreenWidth();
	}

	@Override
	public final int getBalloonState() {
		BalloonStyle style = this.renderer.getStyle();
		// Returns the first rotations entry of the current style, or 0 when there is no style or
		// the array is null or empty.
		return style != null && style.getRotations() != null && style.getRotations().length > 0 ? style.getRotations()[0] : 0;
	}

}
