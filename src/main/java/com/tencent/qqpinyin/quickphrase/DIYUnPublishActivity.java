/*
 * Shows the user's unpublished DIY quick phrases in a draggable list and lets them reorder, select
 * and delete entries in an edit mode, then save the result. Data is loaded off the UI thread
 * through the quick-phrase interface and pushed into the adapter on the UI thread, both at startup
 * and whenever the registered change listener fires. The adapter holds the working copy, including
 * order, checked rows and pending deletions, while hasChanges records whether the edit session has
 * anything to save. Leaving edit mode goes through setEditState, and with pending changes it goes
 * through a save-or-discard dialog first.
 */
package com.tencent.qqpinyin.quickphrase;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrovan.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.app.api.quickphrase.IQuickPhraseInterface;
import com.tencent.qqpinyin.quickphrase.PhraseData;
import com.tencent.qqpinyin.app.api.quickphrase.PhraseDataChangeListener;
import com.tencent.qqpinyin.common.view.ViewUtils;
import com.tencent.qqpinyin.skinstore.activity.base.BaseFragmentActivity;
import com.tencent.qqpinyin.skinstore.http.HttpAsyncTask;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutResolver;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.task.TaskExecutor;
import com.tencent.qqpinyin.util.ColorBlendUtils;
import com.tencent.qqpinyin.util.BitmapHelper;
import com.tencent.qqpinyin.widget.CustomNoTitleDialog;
import com.tencent.qqpinyin.widget.DeleteConfirmBottomDialogFragment;
import com.tencent.qqpinyin.widget.OnDeleteConfirmListener;
import com.tencent.qqpinyin.widget.draglistview.DragSortListView;

import java.util.ArrayList;
import java.util.List;

public class DIYUnPublishActivity extends BaseFragmentActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, OnDeleteConfirmListener {
  /**
   * Last list loaded from storage; the discard path in the save dialog resets the adapter to it.
   */
  List<PhraseData> phraseList = new ArrayList<>();
  QuickPhraseUnPublishAdapter adapter;
  DragSortListView listView;
  View bottomBar;
  private ImageView leftButton;
  private TextView selectAllButton, deleteButton;
  /**
   * True once the current edit session has reordered, checked or deleted rows; setEditState(false)
   * clears it.
   */
  private boolean hasChanges;
  private TextView titleText, rightButton;
  private Context context;
  /**
   * Created lazily on first use and reused for later saves.
   */
  private Dialog progressDialog;
  /**
   * Reloads the list in the background on every content change so rows edited elsewhere show up;
   * registered in onCreate and removed in onDestroy.
   */
  private PhraseDataChangeListener dataChangeListener = new PhraseDataChangeListener() {
    @Override public void onDataChanged() {
      TaskExecutor.submit(new Runnable() {
        @Override public void run() {
          phraseList = IQuickPhraseInterface.QuickPhraseInterfaceProvider.getInstance(context).loadUnPublishDiyList();
          runOnUiThread(new Runnable() {
            @Override public void run() {
              adapter.setData(phraseList);
            }
          });
        }
      });

    }
  };

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.quick_phrase_unpublish_layout);
    AutoLayoutResolver.applyScaled(findViewById(R.id.container));
    context = this;
    // The posted setData runs only after onCreate returns, because onCreate itself occupies the UI
    // thread, so adapter, created later in initViews, is already assigned by then.
    TaskExecutor.submit(new Runnable() {
      @Override
      public void run() {
        phraseList = IQuickPhraseInterface.QuickPhraseInterfaceProvider.getInstance(context).loadUnPublishDiyList();
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            adapter.setData(phraseList);
          }
        });
      }
    });
    IQuickPhraseInterface.QuickPhraseInterfaceProvider.getInstance(context).registerDataChangeListener(dataChangeListener);
    initViews();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Redraws rows in case data shown by them changed while another screen was in front.
    adapter.notifyDataSetChanged();
  }

  @Override
  public void onDestroy() {
    IQuickPhraseInterface.QuickPhraseInterfaceProvider.getInstance(context).unregisterDataChangeListener(dataChangeListener);
    super.onDestroy();
  }

  public void initViews() {
    leftButton = (ImageView) findViewById(R.id.left_btn);
    titleText = (TextView) findViewById(R.id.title);
    rightButton = (TextView) findViewById(R.id.right_btn);
    listView = (DragSortListView) findViewById(R.id.list);
    bottomBar = findViewById(R.id.bottom_bar);
    selectAllButton = (TextView) findViewById(R.id.select_all_btn);
    deleteButton = (TextView) findViewById(R.id.delete_btn);
    // White normally, with a translucent black overlay when pressed, selected or checked.
    ViewUtils.setBackground(selectAllButton, DrawableFactory.createPressedSelectedCheckedSelector(new ColorDrawable(Color.WHITE), new ColorDrawable(0x1a000000)));
    ViewUtils.setBackground(deleteButton, DrawableFactory.createPressedSelectedCheckedSelector(new ColorDrawable(Color.WHITE), new ColorDrawable(0x1a000000)));
    leftButton.setOnClickListener(this);
    rightButton.setOnClickListener(this);
    selectAllButton.setOnClickListener(this);
    deleteButton.setOnClickListener(this);

    titleText.setText(R.string.un_sync_quick_phrase);
    deleteButton.setText(context.getString(R.string.delete));

    rightButton.setText(R.string.manager);

    // Red text, drawn mostly transparent when the button is disabled because nothing is checked.
    ColorStateList deleteButtonColor = ColorBlendUtils
        .createEnabledColorStateList(0xFFF03939, 0x4DF03939);
    deleteButton.setTextColor(deleteButtonColor);

    Drawable leftDrawable = BitmapHelper
        .createStatefulDrawableFromResource(this, R.drawable.ic_skin_diy_back,
            0xFF000000, 0xFF888888);
    leftButton.setImageDrawable(leftDrawable);

    // Blue text that drops to half its alpha while pressed.
    rightButton.setTextColor(ColorBlendUtils.createPressedColorStateList(0xFF0084FF, ColorBlendUtils.multiplyAlpha(0xFF0084FF, 0.5f)));

    adapter
        = new QuickPhraseUnPublishAdapter(context, R.layout.quick_phrase_unpublish_list_item, phraseList);
    listView.setAdapter(adapter);
    // Starts in browse mode, so the delete bar is hidden until edit mode.
    bottomBar.setVisibility(View.GONE);

    listView.setOnItemLongClickListener(this);
    listView.setOnItemClickListener(this);
    listView.setDropListener(new DragSortListView.DropListener() {
      @Override
      public void drop(int from, int to) {
        adapter.move(from, to);
        // A drop onto the same slot, or a list of one row, leaves the order unchanged and so does
        // not mark the session dirty.
        if (adapter.getCount() > 1 && from != to) {
          hasChanges = true;
        }
      }
    });
    listView.setDragScrollProfile(new DragSortListView.DragScrollProfile() {
      @Override
      public float getSpeed(float w, long t) {
        // Near the edge of the drag area (w above 0.8) it scrolls at count×1000, e.g. 3 rows gives
        // 3000, to jump to the end; otherwise speed is linear, e.g. w 0.5 gives 5.
        if (w > 0.8f) {
          return adapter.getCount() / 0.001f;
        } else {
          return 10.0f * w;
        }
      }
    });
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.left_btn:
        onBackPressed();
        break;
      case R.id.right_btn:
        // The right button toggles edit mode; when leaving with unsaved work it saves instead of
        // switching directly, and saveChanges leaves edit mode only after a successful write.
        if (adapter.isEditMode()) {
          if (hasChanges) {
            saveChanges();
          } else {
            adapter.setEditMode(false);
            setEditState(false);
          }
        } else {
          adapter.setEditMode(true);
          setEditState(true);
        }
        break;
      case R.id.select_all_btn:
        if (adapter.isEditMode()) {
          if (adapter.isSelectedAll()) {
            adapter.cancelSelectAll();
            selectAllButton.setText(R.string.quick_phrase_selected_all);
          } else {
            adapter.selectAll();
            selectAllButton.setText(R.string.quick_phrase_cancel_all);
          }
          // Keeps the delete button enabled only while at least one row is checked.
          deleteButton.setEnabled(adapter.getCheckCount() > 0);
        }
        break;
      case R.id.delete_btn:
        if (adapter.isEditMode()) {
          // Deleting every row asks for confirmation in a bottom sheet; a partial selection is
          // deleted from the working list at once.
          if (adapter.isSelectedAll()) {
            showDeleteConfirmFragment();
          } else {
            confirmDelete();
          }
        }
        break;
    }
  }

  // 显示底部删除确认弹窗
  private void showDeleteConfirmFragment() {
    // Failures while creating or showing the fragment are only logged, so the tap then has no
    // effect.
    try {
      DialogFragment fragment = (DialogFragment) Fragment
          .instantiate(this, DeleteConfirmBottomDialogFragment.class.getName(), null);
      fragment.show(getSupportFragmentManager(), "dialog");
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Persists the adapter's current order and pending deletions in the background behind a
   * non-cancelable progress dialog.
   */
  private void saveChanges() {
    new HttpAsyncTask<String, Integer, Boolean>() {

      @Override
      protected void onPreExecute() {
        super.onPreExecute();
        showProgressDialog();
      }

      @Override
      protected Boolean doInBackground(String... args) {
        // Both lists are read from the adapter here, on the background thread, while the progress
        // dialog blocks further interaction.
        List<PhraseData> phraseDataList = adapter.getSortList();
        List<PhraseData> deleteList = adapter.getDeleteList();
        return IQuickPhraseInterface.QuickPhraseInterfaceProvider.getInstance(context).saveUnPublishThemeList(deleteList, phraseDataList);
      }

      @Override
      protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);
        dismissProgressDialog();
        // A null or false result counts as failure; edit mode and hasChanges stay as they were so
        // the user can retry.
        if (!Boolean.TRUE.equals(success)) {
          Toast.makeText(context, "保存失败", Toast.LENGTH_SHORT).show();
          return;
        }
        // Edit mode is left once the save succeeds. If nothing is left in the list, the screen
        // closes.
        adapter.setEditMode(false);
        setEditState(false);
        hasChanges = false;
        if (adapter.getCount() == 0) {
          finish();
        }
      }
    }.execute(new String[]{""});
  }

  /**
   * Offers either to drop the session's edits or to save them.
   */
  private void showSaveConfirmDialog() {
    final CustomNoTitleDialog dialog = new CustomNoTitleDialog(context);
    dialog.getLeftBtn().setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        dialog.dismiss();
        // Discarding restores the last loaded list into the adapter before leaving edit mode.
        adapter.setData(phraseList);
        adapter.setEditMode(false);
        setEditState(false);
      }
    });
    dialog.getRightBtn().setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        dialog.dismiss();
        saveChanges();
      }
    });
    dialog.getContentText().setText("保存此次编辑内容？");
    dialog.getLeftBtn().setText("不保存");
    dialog.getRightBtn().setText("保存");
    dialog.show();
  }

  @Override
  public void onBackPressed() {
    // In edit mode, back leaves edit mode, asking first if there are unsaved changes, and never
    // closes the screen.
    if (adapter.isEditMode()) {
      if (hasChanges) {
        showSaveConfirmDialog();
      } else {
        adapter.setEditMode(false);
        setEditState(false);
        hasChanges = false;
      }
    } else {
      super.onBackPressed();
    }
  }

  @Override
  public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
    Object obj = parent.getAdapter().getItem(position);
    if (obj != null) {
      PhraseData data = (PhraseData) obj;
      // Long-pressing a row that is not yet editable enters edit mode, handing the pressed
      // position to the adapter, and marks the session dirty.
      if (!data.editable) {
        hasChanges = true;
        adapter.setEditMode(true, position);
        setEditState(true);
      }
      // Returning true consumes the long press so the item click listener does not also fire.
      return true;
    }
    return true;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    Object obj = parent.getAdapter().getItem(position);
    if (obj != null) {
      PhraseData data = (PhraseData) obj;
      // Editable rows toggle their check; other rows open the theme screen with the phrase passed
      // under the "Data" extra.
      if (data.editable) {
        hasChanges = true;
        adapter.setChecked(position);
        updateSelectionState(adapter.getCheckCount());
      } else {
        Intent intent = new Intent();
        intent.setClass(context, DIYThemeActivity.class);
        intent.putExtra("Data", data);
        startActivity(intent);
      }
    }
  }

  @Override
  public void confirmDelete() {
    hasChanges = true;
    adapter.deleteSelect();
    deleteButton.setEnabled(adapter.getCheckCount() > 0);
    // With no rows left, the bar is hidden and the select-all label reset.
    if (adapter.getCount() == 0) {
      selectAllButton.setText(R.string.quick_phrase_selected_all);
      bottomBar.setVisibility(View.GONE);
    }
  }

  /**
   * Enables delete only with checked rows and shows "cancel all" only when every row is checked.
   */
  private void updateSelectionState(int checkCount) {
    deleteButton.setEnabled(checkCount > 0);
    selectAllButton.setText(adapter.isSelectedAll() ?
        R.string.quick_phrase_cancel_all :
        R.string.quick_phrase_selected_all);
  }

  /**
   * Switches title, right-button text, bottom bar, back button and drag support between browse and
   * edit mode.
   */
  private void setEditState(boolean isEditMode) {
    titleText.setText(isEditMode ? R.string.quick_phrase_selected_title :
        R.string.un_sync_quick_phrase);
    rightButton.setText(isEditMode ? R.string.complete : R.string.manager);
    if (isEditMode) {
      deleteButton.setEnabled(adapter.getCheckCount() > 0);
      bottomBar.setVisibility(View.VISIBLE);
      // The on-screen back button is hidden in edit mode, so only system back or the right button
      // leave it.
      leftButton.setVisibility(View.INVISIBLE);
      updateSelectionState(adapter.getCheckCount());
    } else {
      updateSelectionState(0);
      bottomBar.setVisibility(View.GONE);
      leftButton.setVisibility(View.VISIBLE);
      // Leaving edit mode always ends the session, discarding the dirty flag.
      hasChanges = false;
    }
    listView.setDragEnabled(isEditMode);
  }

  private void showProgressDialog() {
    if (progressDialog == null) {
      progressDialog = new Dialog(this, R.style.HotCateDictDialogStyle);
      progressDialog.setContentView(R.layout.dialog_quickphrase_progress);
      progressDialog.setCanceledOnTouchOutside(false);
      progressDialog.setCancelable(false);
      progressDialog.getWindow().setGravity(Gravity.CENTER);
    }
    // Skipped while finishing, since showing a dialog on a closing activity can throw; any other
    // exception is only logged.
    if (!progressDialog.isShowing() && !isFinishing()) {
      try {
        progressDialog.show();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  private void dismissProgressDialog() {
    // Skipped once the activity is finishing.
    if (progressDialog != null && !isFinishing()) {
      try {
        progressDialog.cancel();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }
  @Override
  public void onUserInteraction(){
    // Reports the interaction to the monitor before normal dispatch.
    SilentCallMonitor.onUserInteraction();
    super.onUserInteraction();
  }
}
