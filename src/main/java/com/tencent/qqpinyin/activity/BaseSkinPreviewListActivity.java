/*
 * Base for skin grid screens. A long press on an allowed item records its skin id, and a context
 * menu then offers Use or Delete for that id. Use switches skin through SkinManager. Delete asks
 * for confirmation, and a skin in use is first replaced in the background before it is removed.
 * Subclasses supply the position-to-id mapping, the menu permission check and the follow-up after
 * a use or delete.
 */
package com.tencent.qqpinyin.activity;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.widget.QAlertDialog;

public abstract class BaseSkinPreviewListActivity extends CustomTitleBarActivity {
	public static final int MENU_SKIN_USE = Menu.FIRST;
    public static final int MENU_SKIN_DELETE = Menu.FIRST + 1;
	
	/**
	 * SkinItemLongClickListener writes this before the context menu opens, and both menu actions
	 * act on this value.
	 */
	protected long mCurrentLongPressSkinId = 1L;
    SkinManager mSkinManager;
    
	/**
	 * The background change switches to newSkinId first, and DeleteSkinHandler removes delSkinId
	 * after that.
	 */
	final void deleteUsedSkin(long delSkinId, long newSkinId) {
		DeleteSkinHandler handler = new DeleteSkinHandler(this, delSkinId);
		mSkinManager.changeSkinInBackground(BaseSkinPreviewListActivity.this, handler, newSkinId, false, null, true);
	}
	
	protected void appleUseSkin(long skinId){
		// Id 0 is ignored, and so is any id other than the long-pressed one, so only the item the
		// menu was opened on is applied.
		if (skinId != 0L && skinId == mCurrentLongPressSkinId)
		{		
            mSkinManager.switchSkin(skinId, false);
            onAfterUseSkin();
		}
	}
	
	protected abstract long getSkinId(int position);
	
	protected SkinManager getSkinManager(){
		return mSkinManager;
	}
	
	protected abstract boolean isAllowedUseContextMenu(int position);
	
	protected abstract void onAfterDeleteSkin();
	
	protected abstract void onAfterUseSkin();
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		        case MENU_SKIN_USE:
		        	appleUseSkin(mCurrentLongPressSkinId);
		        	break;
		        case MENU_SKIN_DELETE:
		        	showDeleteAlert(mCurrentLongPressSkinId);
		        	break;
		        default:
		        	break;
		}

		// The item is handled above and still passed to the superclass, whose result is returned.
		return super.onContextItemSelected(item);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSkinManager = SkinManager.getInstance(this);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		menu.setHeaderTitle("皮肤操作");
		menu.add(Menu.NONE, MENU_SKIN_USE, 1, "立即使用");
		menu.add(Menu.NONE, MENU_SKIN_DELETE, 2, "删除");
	}
	
	protected void setGridViewItemLongClick(GridView gridView){
		if (gridView != null) {
			gridView.setOnItemLongClickListener(new SkinItemLongClickListener(this));
			// Registering the grid lets a long press open the menu built in onCreateContextMenu
			// whenever the listener returns false.
			registerForContextMenu(gridView);
		}
	}

	protected void showDeleteAlert(long skinId) {
		// The dialog is created with the parent activity as its context. One listener serves both
		// buttons and tells them apart by which.
		QAlertDialog alert = new QAlertDialog(
				BaseSkinPreviewListActivity.this.getParent(),
				getString(R.string.delete_current_skin_tip),
				getString(R.string.after_delete_tip), 2);
		
		DeleteSkinClickListener deleteSkinClickListener = new DeleteSkinClickListener(this, skinId);
		
		alert.setPositiveButton(getString(R.string.IDS_OK),
				deleteSkinClickListener);
		alert.setNegativeButton(getString(R.string.IDS_CANCEL),
				deleteSkinClickListener);
		alert.setOnCancelListener(new DeleteSkinCancelListener(this));

		alert.show();
	}
}
