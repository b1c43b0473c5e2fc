/*
 * Shows a dialog attached to an anchor view, listing the phone numbers of the contacts cached
 * under the title, and commits the checked ones as text through the input controller. The caller
 * sets the title, which doubles as the cache key, calls reload to look up the cached strings as
 * contact ids through ContactsQuery, sets an anchor view, and then calls show. show flattens the
 * groups into one list, builds a dialog whose window uses the anchor's window token, and shows it.
 * The Insert button collects the checked rows into one string and commits it, and checkedCount
 * lets Insert be disabled when no box is checked.
 */
package com.tencent.qqpinyin.plugin.contacts;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.pingback.action.PingbackLogger;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;

import java.util.ArrayList;
import java.util.List;

public class ContactPickerDialog implements
        DialogInterface.OnClickListener, AdapterView.OnItemClickListener,
        CompoundButton.OnCheckedChangeListener {

    private Context context = null;

    /**
     * Supplies the context, message handler, input service and input controller the dialog uses.
     */
    private SkinComponents callback = null;

    private View contentView = null;

    private LayoutInflater layoutInflater = null;

    private View anchorView = null;

    private String title = null;

    private List<ContactGroup> groups = new ArrayList<ContactGroup>();

    /**
     * Number of checked rows. buildContentView sets it to 1 to match the first row, which the
     * adapter checks by default.
     */
    private int checkedCount = 0;

    private AlertDialog dialog = null;

    private LinearLayout listContainer = null;

    /**
     * When false, pressing Insert first deletes as many characters before the cursor as the title
     * has, and logs a pingback event.
     */
    private boolean reportEnabled = true;

    public ContactPickerDialog(SkinComponents callback) {
        this.callback = callback;
        context = callback.getContext();
        layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Looks only at the first group, so it reports empty when there are no groups or when the
     * first group has no numbers.
     */
    public boolean isEmpty() {
        return groups.size() <= 0 || groups.get(0).getContactCount() <= 0;
    }

    public void setReportEnabled(boolean enable) {
        reportEnabled = enable;
    }

    /**
     * The title must be set first because it is the cache key. A null title or a name with no
     * entry gives null values, which ContactsQuery turns into an empty list.
     */
    public void reload() {
        if (groups != null) {
            groups.clear();
        }
        String[] values = ContactCacheStore.getInstance().getValues(title);
        groups = ContactsQuery.queryGroups(context, values);
    }

    private void buildContentView() {
        contentView = layoutInflater.inflate(R.layout.contact_info_dialog,
                null);
        listContainer = (LinearLayout) contentView
                .findViewById(R.id.contact_info_list);
        listContainer.removeAllViews();
        checkedCount = 1;
        List<ContactInfo> contactInfos = new ArrayList<ContactInfo>();
        ContactGroup group = null;
        // Every number of every group becomes one row. With two or more groups, the first row of
        // each group shows the group name as a header; with a single group, no header appears.
        for (int i = 0; groups != null && i < groups.size(); i++) {
            group = groups.get(i);
            for (int j = 0; group != null && j < group.getContactCount(); j++) {
                ContactInfo info = group.getContact(j);
                info.setGroupName(group.getName());
                if (groups.size() > 1 && j == 0) {
                    info.setShowHeader(true);
                } else {
                    info.setShowHeader(false);
                }
                contactInfos.add(info);
            }
        }
        // This single ListView becomes the first child of listContainer, which is where
        // getSelectedText looks for it.
        ListView listView = createListView(contactInfos, true);
        listContainer.addView(listView);
    }

    private void createDialog(View contentView) {
        AlertDialog.Builder builder;
        // The Builder constructor that takes a theme needs API 11, so older releases fall back to
        // the default theme.
        if (Build.VERSION.SDK_INT >= 11) {
            builder = new AlertDialog.Builder(context,
                    AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        } else {
            builder = new AlertDialog.Builder(context);
        }

        // The dialog window borrows the anchor's window token, so without a shown anchor that has
        // a token this call creates no dialog.
        if (anchorView == null || !anchorView.isShown() || anchorView.getWindowToken() == null) {
            return;
        }
        builder.setView(contentView);
        builder.setTitle(title);

        // The custom title replaces the plain setTitle heading with a centered, larger one.
        TextView titleView = new TextView(context);
        titleView.setTextSize(20);
        titleView.setGravity(Gravity.CENTER);
        titleView.setText(title);
        titleView.setPadding(0, 40, 0, 40);
        builder.setCustomTitle(titleView);
        builder.setNegativeButton(R.string.cancel, this).setPositiveButton(
                R.string.insert, this);
        dialog = builder.create();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.token = anchorView.getWindowToken();
        // The attached-dialog type, together with the anchor's token, places the dialog as a child
        // of the anchor's window.
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        // 下面表示背景整体透明度，取值范围0~1.如果对话框背景透明，则此项不起作用。
        // 这里的参数是0.6，是表示dialog以外区域的40%透明
        params.dimAmount = 0.6f;
        window.setAttributes(params);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    private ListView createListView(List<ContactInfo> values,
                                    boolean defaultSelectFirst) {
        // ExpandedListView measures to the full height of its rows, so the list takes its whole
        // content height instead of scrolling on its own.
        ListView listView = new ExpandedListView(context);
        ContactListViewAdapter cAdapter = new ContactListViewAdapter(values, this, context);
        cAdapter.setDefaultSelectFirst(defaultSelectFirst);
        listView.setCacheColorHint(0); // 防止点击过程看到黑色
        listView.setAdapter(cAdapter);
        listView.setOnItemClickListener(this);
        return listView;
    }

    public void setAnchorView(View anchorView) {
        this.anchorView = anchorView;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Rebuilds the list from the current groups on every call, so reload must run beforehand to
     * get fresh data. The two handler callbacks are sent only when a dialog exists.
     */
    public void show() {
        buildContentView();
        createDialog(contentView);
        if (dialog != null) {
            callback.getMessageHandler().handleCallback(1013, 225, 200);
            callback.getMessageHandler().handleCallback(5034, 0, 0);
            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Returns an empty string before show has built the list; the trailing space added after each
     * number is trimmed here.
     */
    private String getSelectedText() {
        StringBuffer selectedBuffer = new StringBuffer();
        if (listContainer == null) {
            return "";
        }
        View onlyOneView = listContainer.getChildAt(0);
        if (onlyOneView instanceof ListView) {
            String childString = collectSelectedText((ListView) onlyOneView);
            if (childString.length() > 0) {
                selectedBuffer.append(childString);
            }
        }
        return selectedBuffer.toString().trim();
    }

    /**
     * Reads the checked state from the row views the ListView currently holds, not from the
     * adapter data. A group name is written once, the first time it is absent from the text so
     * far, and groups after the first are preceded by a full-width semicolon: checked rows Mobile
     * 123 of Ann and Home 456 of Bob give "Ann: Mobile 123 ；Bob: Home 456 ".
     */
    private String collectSelectedText(ListView listView) {
        StringBuffer buffer = new StringBuffer();
        int count = 0;
        int childCount = listView.getChildCount();
        View view = null;
        for (int i = 0; i < childCount; i++) {
            view = listView.getChildAt(i);
            ContactListViewAdapter.ViewHolder holder = (ContactListViewAdapter.ViewHolder) view.getTag();
            if (holder != null && holder.checkBox.isChecked()) {
                if (buffer.toString().indexOf(holder.multiNameView.getText().toString()) == -1) {
                    if (count != 0) {
                        buffer.append("；");
                    }
                    buffer.append(holder.multiNameView.getText());
                    buffer.append(": ");
                }
                buffer.append(holder.keyView.getText());
                buffer.append(" ");
                buffer.append(holder.valueView.getText());
                buffer.append(" ");
                count++;
            } else if (view instanceof TextView) {
                buffer.append(((TextView) view).getText());
                buffer.append(": ");
            }
        }
        // With no checked row, the result is an empty string, even if other text was appended.
        if (count > 0) {
            return buffer.toString();
        }
        return "";
    }

    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case AlertDialog.BUTTON_POSITIVE: {
                if (!reportEnabled) {
                    // Removes as many characters before the cursor as the title has, so the
                    // committed contact text takes their place.
                    callback.getService().deleteSurroundingInput(title.length(), 0);
                    PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b76");
                }
                String selectedText = getSelectedText();
                // AlertDialog dismisses itself after a button click, so no explicit dismiss is
                // needed here.
                callback.getInputController().commitString(selectedText);
                break;
            }
            case AlertDialog.BUTTON_NEGATIVE:
                dialog.cancel();
                break;
        }
    }

    /**
     * Runs for every checkbox change, including toggles from onItemClick. For example, the count
     * starts at 1; unchecking the first row gives 0 and disables Insert, and checking any row
     * gives 1 and enables it again.
     */
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            checkedCount++;
        } else {
            checkedCount--;
        }

        if (checkedCount <= 0 && dialog != null) {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
        } else {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
        }
    }

    /**
     * Tapping anywhere in a row toggles its checkbox, which then reaches onCheckedChanged through
     * the adapter's listener.
     */
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

        if (view != null) {
            CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBoxContactSelect);
            if (checkBox != null) {
                checkBox.setChecked(!checkBox.isChecked());
            }
        }
    }

}
