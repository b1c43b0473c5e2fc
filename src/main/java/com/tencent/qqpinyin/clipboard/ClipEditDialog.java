/*
 * Shows one clipboard entry in a dialog that has a read view and an edit view, and swaps between
 * them in place. onCreate fills both views from the item and gives each button its own listener
 * object. Those listeners read the dialog's package-visible fields (item, editedItem, editText,
 * callback, context) and call back into it. startEditing hides the read view, shows the edit view
 * and raises the keyboard, while the text watcher restyles the complete button as the text
 * changes. Delete and update results leave only through EditCallback, so setCallback must be
 * called before a tap can have any effect.
 */
package com.tencent.qqpinyin.clipboard;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.qqpinyin.R;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

public final class ClipEditDialog extends Dialog {

    /**
     * Entry given at construction and shown in both views; edits are written to a copy in
     * editedItem instead of to this object.
     */
    ClipItem item = null;
    /**
     * Stays null until the complete button accepts the text, then holds a copy of item carrying
     * the new content.
     */
    ClipItem editedItem = null;
    Context context;

    private View dialogLayout, compileLayout, closeButton, compileButton, deleteButton;
    EditCallback callback = null;
    EditText editText;
    private TextView timeView, contentView;
    private TextView cancelButton;
    private TextView completeButton;
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (editText == null) {
                completeButton.setTextColor(0xffadaeb7);
                completeButton.setBackgroundDrawable(null);
                return;
            }
            String text = editText.getText().toString();
            // Applies the same two checks CompleteClickListener runs before accepting, so the
            // button's look predicts the outcome of a tap; the button stays clickable either way.
            boolean valid = !ClipEditDialog.isBlank(text) && !FullScreenLocalClipFragment.hasInvalidXmlChar(text);
            if (valid) {
                completeButton.setTextColor(0xff68a1ed);
                completeButton.setBackgroundResource(R.drawable.compile_dialog_button_bg);
            } else {
                completeButton.setTextColor(0xffadaeb7);
                completeButton.setBackgroundDrawable(null);
            }
        }
    };

    public ClipEditDialog(Context context, ClipItem item) {
        super(context, R.style.HotCateDictDialogStyle);
        this.item = item;
        this.context = context;
        setCanceledOnTouchOutside(true);
    }

    public void setCallback(EditCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_cloud_clip_full_screen);

        dialogLayout = this.findViewById(R.id.cloud_clip_dialog_layout);
        compileLayout = this.findViewById(R.id.cloud_clip_compile_layout);

        this.timeView = (TextView)this.findViewById(R.id.dialog_time);
        timeView.setText(item.timeText);
        this.contentView = (TextView)this.findViewById(R.id.dialog_content);
        contentView.setText(item.content);

        this.compileButton = this.findViewById(R.id.dialog_compile);
        compileButton.setOnClickListener(new CompileClickListener(this));
        this.deleteButton = this.findViewById(R.id.dialog_delete);
        deleteButton.setOnClickListener(new DeleteClickListener(this));
        this.closeButton = this.findViewById(R.id.dialog_close);
        closeButton.setOnClickListener(new CloseClickListener(this));

        this.editText = (EditText)this.findViewById(R.id.compile_edit);
        editText.setText(item.content);
        // The watcher is attached after setText, so the initial text does not restyle the complete
        // button; it keeps the layout's style until the first edit.
        editText.addTextChangedListener(textWatcher);
        this.cancelButton = (TextView)this.findViewById(R.id.compile_cancel);
        cancelButton.setOnClickListener(new CancelClickListener(this));
        this.completeButton = (TextView)this.findViewById(R.id.compile_complete);
        completeButton.setOnClickListener(new CompleteClickListener(this));
    }

    static boolean isBlank(String content) {
        // Treats null, empty and whitespace-only text as blank; for example "  \n" is blank and "
        // a " is not.
        return content == null || "".equals(content) || isWhitespace(content);
    }

    public static boolean isWhitespace(String s) {
        // With find, ^\s+$ matches only when every character is whitespace; the pattern is
        // compiled again on each call.
        Pattern p = Pattern.compile("^\\s+$");
        return p.matcher(s).find();
    }

    public void startEditing() {
        // Does nothing if called before onCreate has found the views.
        if (dialogLayout == null || compileLayout == null || editText == null) {
            return;
        }
        dialogLayout.setVisibility(View.GONE);
        compileLayout.setVisibility(View.VISIBLE);
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        String text = editText.getText().toString();
        // Places the cursor after the last character so typing appends; an empty field is skipped.
        if (text != null && !"".equals(text)) {
            editText.setSelection(text.length());
        }
        // The keyboard is requested 300 ms later from the Timer's own thread; each call starts a
        // new Timer.
        Timer timer = new Timer();
        final int DELAY_IN_MS = 300;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(ClipEditDialog.this.editText, 0);
            }
        }, DELAY_IN_MS);
    }

    /**
     * onDeleteConfirmed receives the original item; onUpdateConfirmed receives the edited copy,
     * whose originalContent holds the text from before the edit.
     */
    public interface EditCallback {
        void onDeleteConfirmed(ClipItem item);

        void onUpdateConfirmed(ClipItem updatedItem);
    }

    /**
     * @return the item
     */
    public ClipItem getItem() {
        return item;
    }

    /**
     * @return the editedItem
     */
    public ClipItem getEditedItem() {
        return editedItem;
    }
}
