/*
 * Turns a list of ExpandMenuGroup entries into settings rows, each holding an ExpandMenuView that
 * opens and closes by animating its height. Tapping a row expands it and collapses any other
 * expanded row that is on screen. Rows 0, 4 and 7 have switch buttons that toggle settings in
 * SettingsManager, row 6 starts a phrase sync, and a tap on row 7 does nothing. Every tap handler
 * is blocked by the static isAnim flag while a height animation runs. Outside callers change item
 * state through updateMenuItemView, and menu item clicks go to the listener set by
 * setOnExpandMenuLisener.
 */
package com.tencent.qqpinyin.widget.expand;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.account.api.AccountApi;
import com.tencent.qqpinyin.account.api.LoginListener;
import com.tencent.qqpinyin.custom_skin.util.SkinColorUtils;
import com.tencent.qqpinyin.data.PhraseSyncHelper;
import com.tencent.qqpinyin.data.User;
import com.tencent.qqpinyin.data.UserManager;
import com.tencent.qqpinyin.plugin.contacts.ContactCacheStore;
import com.tencent.qqpinyin.report.sogou.SettingProcessBroadcastReceiver;
import com.tencent.qqpinyin.server.IMProxy;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.util.FileUtils;

import java.io.File;
import java.util.List;

public class ExpandListAdapter extends BaseAdapter implements ExpandMenuListener {

	private Context mContext;
	private ListView mListView;
	/**
	 * Static, so a running animation blocks taps in every instance of this adapter. It becomes
	 * true when an animation starts and false when it ends.
	 */
	private static boolean isAnim = false;
	private List<ExpandMenuGroup> mDataList = null;
	private static final int ANIMATION_DURATION = 200;

	public ExpandListAdapter(List<ExpandMenuGroup> dataList, ListView listView, Context context) {
		mContext = context;
		mDataList = dataList;
		mListView = listView;
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return mDataList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	/**
	 * These are cached switch states loaded from SettingsManager during binding and flipped by the
	 * switch listeners. isSwitchBtn serves row 0, isClipOpenBtn row 4 and isCandClipOpen row 7.
	 * isChecked mirrors row 3's auto-update setting and is toggled in updateMenuItemView.
	 */
	private boolean isSwitchBtn;
	private boolean isClipOpenBtn;
	private boolean isChecked;

	private boolean isCandClipOpen;
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Binding happens only on inflation, so a recycled row is reused only for the position it
		// was inflated for; another position gets a row of its own.
		if (convertView == null || ((ViewHolder) convertView.getTag()).position != position) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.expand_list_item, null);
			holder = new ViewHolder();
			holder.setListItemLayout(convertView.findViewById(R.id.ll_expandListItem));
			holder.setExpandMenu((ExpandMenuView) convertView.findViewById(R.id.ll_expandMenu));
			holder.setTitleIcon((ImageView) convertView.findViewById(R.id.iv_title));
			holder.setTitleText((TextView) convertView.findViewById(R.id.tv_title));
			holder.setUnfoldIcon((ImageView)convertView.findViewById(R.id.iv_unFold));
			holder.setSwitchButton((ImageView) convertView.findViewById(R.id.btn_switch));
			holder.setPosition(position);
			convertView.setTag(holder);
			// Binding runs only here, so after this a row's state changes only through its
			// listeners or through updateMenuItemView.
			initViews(holder, position);
		} else
			holder = (ViewHolder) convertView.getTag();
		return convertView;
	}

	/**
	 * Binds the icon, title and menu items from the group, hooks up the row tap, then applies
	 * setup specific to each position. Because of this the list order is fixed: each of positions
	 * 0 to 7 has its own case, and any other position gets no extra setup.
	 */
	private void initViews(final ViewHolder holder, final int position) {
		ExpandMenuGroup group = mDataList.get(position);
		// The group's type is used directly as a drawable resource id.
		holder.getTitleIcon().setImageResource(group.getType());
		holder.getTitleText().setText(group.getTitle());
		holder.getExpandMenu().setItems(group.getCount(), position, group.getItems());
		holder.getExpandMenu().setExpandMenuLisener(this);
		holder.getListItemLayout().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The checked flag changes only when an animation ends. A tap in the middle of an
				// animation would read the old state, so such taps are dropped.
				if (isAnim)
					return;
				switch (position) {
				// Row 6 has no menu to open, and a tap on row 7 is swallowed so that only its
				// switch does anything.
				case 6:
					doSyncPhrase();
					return;
				case 7:
					return;
				default:
					// 展开当前菜单，并收起其他已展开的菜单
					expandMenu(holder, position);
					// Another expanded group is collapsed when its row is on screen; getChildAt
					// counts from the first visible row.
					int count = mDataList.size();
					int first = mListView.getFirstVisiblePosition();
					for (int i = 0; i < count; i++)
						if (i != position
								&& mDataList.get(i) != null
								&& mDataList.get(i).isChecked()
								&& mListView.getChildAt(i - first) != null)
							expandMenu(((ViewHolder) mListView.getChildAt(i - first).getTag()), i);
				}
			}
		});

		switch (position) {
		case 0:
			// The saved state is read on every bind. The listener below keeps the field, the
			// stored setting, IMProxy and the button image in step.
			isSwitchBtn = SettingsManager.getInstance().isCustomPhraseOn();
			updateCustomPhraseSwitchBtn(holder, isSwitchBtn);
			holder.getSwitchButton().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isAnim) {
						return;
					}
					// On each toggle the field is flipped, then saved, then pushed to IMProxy, and
					// last the button and group 0's menu state are redrawn.
					isSwitchBtn = !isSwitchBtn;
					SettingsManager.getInstance().setCustomPhraseOn(isSwitchBtn);
					IMProxy.GetInstance().setSpecialCandEnabled(isSwitchBtn);
					updateCustomPhraseSwitchBtn(holder, isSwitchBtn);
				}
			});
			break;
		case 1:
			// The clear item receives whether the user dictionary holds any word.
			holder.getExpandMenu().setItemState(1, mContext.getString(R.string.clear),
					getLocalDictClearState());
			holder.getExpandMenu().updateItemState(1,
					mContext.getString(R.string.auto_update_dict),
					SettingsManager.getInstance().isDictAutoUpdate(), null);
			break;
		case 2:
			holder.getExpandMenu().setItemState(2, mContext.getString(R.string.clear),
					getContactDictClearState());
			holder.getExpandMenu().updateItemState(2,
					mContext.getString(R.string.update), false,
					SettingsManager.getInstance().getContactUpdateTime());
			holder.getExpandMenu().updateItemState(2,
					mContext.getString(R.string.auto_update),
					SettingsManager.getInstance().isContactAutoUpdate(), null);
			break;
		case 3:
			// This has to be loaded here, because updateMenuItemView toggles the field when row
			// 3's auto-update item is clicked.
			isChecked = SettingsManager.getInstance().isHotWordAutoUpdate();
			holder.getExpandMenu().updateItemState(3,
					mContext.getString(R.string.auto_update), isChecked,
					SettingsManager.getInstance().getHotWordUpdateTime());
			// Both the auto-update item and the update item get the hot-word update time.
			holder.getExpandMenu().updateItemState(3,
					mContext.getString(R.string.update), false,
					SettingsManager.getInstance().getHotWordUpdateTime());
			break;
		case 4:
			isClipOpenBtn = SettingsManager.getInstance().isClipOpen();
			updateClipSwitchBtn(holder, isClipOpenBtn);
			holder.getSwitchButton().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isAnim) {
						return;
					}
					isClipOpenBtn = !isClipOpenBtn;
					SettingsManager.getInstance().setClipOpen(isClipOpenBtn);
					updateClipSwitchBtn(holder, isClipOpenBtn);
				}
			});
			break;
		case 5:
			RelativeLayout.LayoutParams  mParams = (RelativeLayout.LayoutParams) holder.getTitleIcon().getLayoutParams();
			// The icon is resized to 25 by 21 dp by changing its existing layout params object.
			mParams.width = SkinColorUtils.dpToPx(25f);
			mParams.height = SkinColorUtils.dpToPx(21f);
			break;
        case 6:
            // Row 6 works only as a tappable row: it shows neither a switch nor an unfold arrow.
            holder.getSwitchButton().setVisibility(View.GONE);
            holder.getUnfoldIcon().setVisibility(View.GONE);
            break;
		case 7:
			// Row 7 shows a switch in place of the unfold arrow, and its left and right icon
			// margins are set in dp.
			isCandClipOpen = SettingsManager.getInstance().isCandClipOpen();
			updateCandClipSwitchBtn(holder);
			holder.getSwitchButton().setVisibility(View.VISIBLE);
			holder.getUnfoldIcon().setVisibility(View.GONE);
			RelativeLayout.LayoutParams  lp = (RelativeLayout.LayoutParams) holder.getTitleIcon().getLayoutParams();
			lp.width = SkinColorUtils.dpToPx(30f);
			lp.setMargins(SkinColorUtils.dpToPx(16f), 0, SkinColorUtils.dpToPx(17f), 0);
			holder.getSwitchButton().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isAnim) {
						return;
					}
					isCandClipOpen = !isCandClipOpen;
					SettingsManager.getInstance().setCandClipOpen(isCandClipOpen);
					updateCandClipSwitchBtn(holder);
				}
			});
			break;
		}
	}

	/**
	 * Unlike the two updaters below, this reads the field directly and does not touch any menu
	 * item state.
	 */
	private void updateCandClipSwitchBtn(ViewHolder holder) {
		if (isCandClipOpen) {
			holder.getSwitchButton().setImageResource(R.drawable.btn_open);
		} else {
			holder.getSwitchButton().setImageResource(R.drawable.btn_close);
		}
	}
	
	private void updateCustomPhraseSwitchBtn(ViewHolder holder, boolean isSwitchBtn) {
		if (isSwitchBtn) {
			holder.getSwitchButton().setImageResource(R.drawable.btn_open);
		} else {
			holder.getSwitchButton().setImageResource(R.drawable.btn_close);
		}
		// Passes the switch state to group 0's menu items, with a null title.
		holder.getExpandMenu().setItemState(0, null, isSwitchBtn);
	}

	private void updateClipSwitchBtn(ViewHolder holder, boolean isSwitchBtn) {
		if (isSwitchBtn) {
			holder.getSwitchButton().setImageResource(R.drawable.btn_open);
		} else {
			holder.getSwitchButton().setImageResource(R.drawable.btn_close);
		}
		holder.getExpandMenu().setItemState(4, null, isSwitchBtn);
	}

	/**
	 * Reads the group's checked flag as its current state, then animates the menu height between 0
	 * and getmHeight() for ANIMATION_DURATION ms. For example, with a height of 300, collapsing at
	 * interpolated time 0.4 sets the height to 300 - 120 = 180.
	 */
	private void expandMenu(final ViewHolder holder, final int position) {
		final boolean expanded = mDataList.get(position).isChecked();
		final int height = holder.getExpandMenu().getmHeight();
		final View view = holder.getExpandMenu();

		// Before expanding, the menu is made visible at height 0 so the animation starts closed.
		// Opening rows 0 to 3 also sends a settings broadcast, with codes 47 to 50.
		if (!expanded) {
			view.setVisibility(View.VISIBLE);
			view.getLayoutParams().height = 0;
			view.requestLayout();
			switch (position) {
			case 0:
				SettingProcessBroadcastReceiver.sendSettingBroadcast(mContext , 47);
				break;
			case 1:
				SettingProcessBroadcastReceiver.sendSettingBroadcast(mContext , 48);
				break;
			case 2:
				SettingProcessBroadcastReceiver.sendSettingBroadcast(mContext , 49);
				break;
			case 3:
				SettingProcessBroadcastReceiver.sendSettingBroadcast(mContext , 50);
				break;
			}
		}

		// 通过逐帧改变高度实现展开/收起动画
		Animation animation = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				// Truncating to int can leave a frame one pixel off, but at time 1.0 the height is
				// exactly 0 or the full height.
				if (expanded) {
					view.getLayoutParams().height = height - (int) (height * interpolatedTime);
				} else {
					view.getLayoutParams().height = (int) (height * interpolatedTime);
				}
				view.requestLayout();
			}
		};
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// The arrow and switch swap when the animation starts. Collapsing shows the arrow
				// and hides the switch on rows 0 and 4, and expanding does the reverse.
				isAnim = true;
				if (expanded) {
					if(position == 0 || position == 4)
						holder.getSwitchButton().setVisibility(View.GONE);
					holder.getUnfoldIcon().setVisibility(View.VISIBLE);
				} else {
					if(position == 0||position == 4)
						holder.getSwitchButton().setVisibility(View.VISIBLE);
					holder.getUnfoldIcon().setVisibility(View.GONE);
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Only here does the checked flag flip and a collapsed menu become GONE. The menu
				// keeps its last height until the next expand resets it to 0.
				isAnim = false;
				mDataList.get(position).setChecked(!expanded);
				if(expanded){
					view.setVisibility(View.GONE);
				}
			}
		});
		animation.setDuration(ANIMATION_DURATION);
		view.startAnimation(animation);
	}

	/**
	 * Holds a row's views and the position the row was bound for. getView compares that position
	 * to decide whether a recycled row can be reused.
	 */
	private class ViewHolder {
		private ExpandMenuView expandMenu;
		private View listItemLayout;
		private ImageView titleIcon;
		private TextView titleText;
		private ImageView unfoldIcon;
		private ImageView switchButton;
		private int position;

		public ExpandMenuView getExpandMenu() {
			return expandMenu;
		}

		public void setExpandMenu(ExpandMenuView expandMenu) {
			this.expandMenu = expandMenu;
		}

		public View getListItemLayout() {
			return listItemLayout;
		}

		public void setListItemLayout(View listItemLayout) {
			this.listItemLayout = listItemLayout;
		}

		public TextView getTitleText() {
			return titleText;
		}

		public void setTitleText(TextView titleText) {
			this.titleText = titleText;
		}

		public void setPosition(int position) {
			this.position = position;
		}

		public ImageView getSwitchButton() {
			return switchButton;
		}

		public void setSwitchButton(ImageView switchButton) {
			this.switchButton = switchButton;
		}

		public ImageView getTitleIcon() {
			return titleIcon;
		}

		public void setTitleIcon(ImageView titleIcon) {
			this.titleIcon = titleIcon;
		}

		public ImageView getUnfoldIcon() {
			return unfoldIcon;
		}

		public void setUnfoldIcon(ImageView unfoldIcon) {
			this.unfoldIcon = unfoldIcon;
		}
	}

	/**
	 * Receives the menu item clicks forwarded by onClickExpandMenu. It is called without a null
	 * check, so it must be set before any item is clicked.
	 */
	private ExpandMenuListener listener;

	public void setOnExpandMenuLisener(ExpandMenuListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClickExpandMenu(int position, String title) {
		listener.onClickExpandMenu(position, title);
	}

	public void updateMenuItemView(int group, String title, boolean isOperating) {
		updateMenuItemView(group, title, isOperating, null);
	}

	/**
	 * Routes a state change by matching title against string resources, and titles that match
	 * nothing are ignored. group is the group's position; a row scrolled off screen is left as it
	 * is.
	 */
	public void updateMenuItemView(int group, String title, boolean isOperating, String updateTime) {
		// Uses the same child mapping as the row tap handler. For example, group 2 with first
		// visible row 1 reads child 1.
		View view = mListView.getChildAt(group - mListView.getFirstVisiblePosition());
		if (view == null) {
			return;
		}
		// Rows 1 and 2 route each title to their own group index, except the sync title, which
		// always goes to group 1.
		if (group == 1 || group == 2) {
			if (mContext.getString(R.string.clear).equals(title)) {
				((ViewHolder) view.getTag()).getExpandMenu().setItemState(group, title, isOperating);
				return;
			}
			if (mContext.getString(R.string.update).equals(title)) {
				((ViewHolder) view.getTag()).getExpandMenu().updateItemState(group, title, isOperating, updateTime);
				return;
			}
			if (mContext.getString(R.string.auto_update).equals(title)) {
				((ViewHolder) view.getTag()).getExpandMenu().setItemState(group, title, isOperating);
				return;
			}
			
			if (mContext.getString(R.string.sync).equals(title)) {
				((ViewHolder) view.getTag()).getExpandMenu().setItemState(1, title, isOperating);
				return;
			}
			if (mContext.getString(R.string.auto_update_dict).equals(title)) {
				((ViewHolder) view.getTag()).getExpandMenu().setItemState(group, title, isOperating);
				return;
			}
		} else if (group == 3) {
			if (mContext.getString(R.string.auto_update).equals(title)) {
				// Row 3's auto-update state is owned here. Each matching call flips and saves
				// isChecked, and isOperating is ignored.
				isChecked = !isChecked;
				((ViewHolder) view.getTag()).getExpandMenu().setItemState(3, title, isChecked);
				SettingsManager.getInstance().setHotWordAutoUpdate(isChecked);
				return;
			}
			if (mContext.getString(R.string.update).equals(title)) {
				((ViewHolder) view.getTag()).getExpandMenu().updateItemState(group, title, isOperating, updateTime);
				return;
			}
		}
	}

	public void updateClearMenuState(int group, boolean isOpearting) {
		// Goes through the clear-title branch, so only groups 1 and 2 respond.
		updateMenuItemView(group, mContext.getString(R.string.clear), isOpearting);
	}

	private boolean getLocalDictClearState() {
		// Clearing is offered when IMProxy reports more than 0 words in the user dictionary.
		return IMProxy.GetInstance().getWordCountOfUserDict() > 0;
	}

	private boolean getContactDictClearState() {
		// Returns true only when the contact library file exists under the app files directory and
		// the contact cache is not empty.
		File file = new File(FileUtils.getFilesDirPath(mContext) + mContext.getString(R.string.contact_lib_file));
		if (file.exists()) {
			if (file.exists()) {
				return !ContactCacheStore.getInstance().isEmpty();
			} else
				return false;
		}
		return false;
	}

    /**
     * Sends settings broadcast 12. If the current user has a non-empty sgid, it syncs phrases at
     * once; otherwise it asks the account API to log in, syncs on success and does nothing on a
     * login error. mContext must be an Activity, because it is cast for PhraseSyncHelper.
     */
    private void doSyncPhrase() {
        {
            SettingProcessBroadcastReceiver.sendSettingBroadcast(mContext, 12);
        }
        User user = UserManager.getInstance().getCurrentUser();
        if (user != null && !TextUtils.isEmpty(user.getSgid())) {
            PhraseSyncHelper.create((Activity) mContext).syncPhrases();
        } else {
            AccountApi.Holder.getInstance(mContext.getApplicationContext()).login(new LoginListener() {
                @Override
                public void handleLoginSuccess() {
                    PhraseSyncHelper.create((Activity) mContext).syncPhrases();
                    UserManager.getInstance().addHandler(null);
                }

                @Override
                public void handleLoginError(int code, String msg) {
                }
            });
        }
    }
}
