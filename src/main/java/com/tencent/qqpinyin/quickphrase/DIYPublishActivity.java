/*
 * Lets the user publish a phrase group, passed in as the "Data" extra, under a category label
 * picked from a flow layout of tags. The tags are custom labels saved in settings as a JSON array,
 * followed by fixed built-in labels; the last label opens a dialog that saves a new custom label
 * and rebuilds the list. Publishing sends the group's name, the chosen label text and its
 * children. Once a response arrives, the local copy is deleted; success then refreshes data,
 * stores a selection key and opens the share screen, while an error shows a toast and jumps to the
 * "mine" page. selectedIndex is shared by the tag adapter and the publish click, and the
 * publishing flag links the upload callbacks to onDestroy.
 */
package com.tencent.qqpinyin.quickphrase;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrovan.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.app.api.quickphrase.IQuickPhraseInterface.QuickPhraseInterfaceProvider;
import com.tencent.qqpinyin.quickphrase.PhraseData;
import com.tencent.qqpinyin.app.api.quickphrase.QuickPhraseConfig;
import com.tencent.qqpinyin.report.sogou.PingbackLogger;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skinstore.helper.StringHelper;
import com.tencent.qqpinyin.common.view.ViewUtils;
import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.JsonDataParser;
import com.tencent.qqpinyin.skinstore.http.RequestWrapper;
import com.tencent.qqpinyin.skinstore.http.StringEntity;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutResolver;
import com.tencent.qqpinyin.skinstore.widge.flowlayout.FlowLayout;
import com.tencent.qqpinyin.skinstore.widge.flowlayout.TagAdapter;
import com.tencent.qqpinyin.skinstore.widge.flowlayout.TagFlowLayout;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.util.BitmapHelper;
import com.tencent.qqpinyin.util.ColorBlendUtils;
import com.tencent.qqpinyin.widget.AutoShadowLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class DIYPublishActivity extends Activity implements View.OnClickListener {
    
    /**
     * Holds the activity itself; the upload callbacks use it for toasts, provider access and, cast
     * to Activity, to start the share screen.
     */
    Context context;
    /**
     * Taken from the launching intent; onClick reads its name and children with no null check, so
     * the caller must supply it.
     */
    PhraseData phraseData;
    RequestWrapper uploadTask;
    private TextView publishButton;
    TagFlowLayout tagContainer;
    /**
     * Index into tags of the chosen label, or -1 when none is chosen; the adapter draws from it
     * and the publish click reads it.
     */
    int selectedIndex = -1;
    PhraseTagAdapter tagAdapter;
    /**
     * Set only in the parse step once a server response arrives, and cleared in the success and
     * error callbacks; onDestroy checks it.
     */
    boolean publishing = false;
    LayoutInflater layoutInflater;
    /**
     * Labels on screen: saved custom labels first, then the built-ins, with the add entry always
     * last, which is how the adapter and click handler find it by position.
     */
    private List<String> tags = new ArrayList<String>();
    /**
     * Only the saved custom labels; this list is trimmed and written back to settings when a new
     * label is saved.
     */
    private List<String> tagsLocal = new ArrayList<String>();
    JSONArray tagsJson;
    /**
     * Kept so that a second tap on the add entry while the dialog is showing does not open another
     * one.
     */
    Dialog diyDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quick_phrase_diy_publish_layout);

        context = DIYPublishActivity.this;

        AutoLayoutResolver.applyScaled(findViewById(R.id.container));
        layoutInflater = getLayoutInflater();

        if (getIntent() != null) {
            phraseData = getIntent().getParcelableExtra("Data");
        }

        PingbackLogger.logEvent(new String[]{"c166"});

        // Must run before initViews, because the adapter is built on tags and the preselection
        // depends on its size.
        loadPhrases();

        initViews();
    }
    /**
     * Refills tags in place, so the adapter built on this same list sees new content after
     * notifyDataChanged; only tags is cleared, not tagsLocal.
     */
    private void loadPhrases(){
        tags.clear();
        SettingsManager sm = SettingsManager.getInstance();
        String PhraseJson = sm.getDiyPublishTags();
        // Malformed JSON is swallowed: entries read before the bad element stay, and the built-ins
        // are still appended.
        try {
            if (!TextUtils.isEmpty(PhraseJson)) {
                tagsJson = new JSONArray(PhraseJson);
                for (int i = 0; i < tagsJson.length(); i++) {
                    tags.add(tagsJson.getString(i));
                    tagsLocal.add(tagsJson.getString(i));
                }

            }
        } catch (JSONException e) {

        }
        // Nine fixed labels always follow the saved ones; the ninth is the add entry, picked out
        // by position rather than by text.
        tags.add("撩人");
        tags.add("怼人");
        tags.add("明星");
        tags.add("学生党");
        tags.add("游戏");
        tags.add("二次元");
        tags.add("心情");
        tags.add("日常");
        tags.add("自定义");


    }
    private void initViews() {
        ImageView close = findViewById(R.id.iv_div_publish_close);
        publishButton = findViewById(R.id.btn_diy_publish);
        View viewContainerBg = findViewById(R.id.btn_bg);
        View containerBg = findViewById(R.id.container_bg);
        AutoShadowLayout autoShadowLayout = findViewById(R.id.ll_diy_publish_content);
        AutoShadowLayout btnShadowLayout = findViewById(R.id.ll_diy_publish_btn);
        tagContainer = findViewById(R.id.tag_container);

        publishButton.setOnClickListener(this);
        close.setOnClickListener(this);
        // Dimensions are scaled by screen height: 4 is the shadow distance, 10 the blur radius and
        // 40 the button corner radius.
        int radiusEdgeHeight = AutoLayoutResolver.scaleHeight(4f);
        int radiusHeight = AutoLayoutResolver.scaleHeight(40f);
        int blurRadiusHeight = AutoLayoutResolver.scaleHeight(10f);

        btnShadowLayout.setShadowColor(0x593399FF);
        btnShadowLayout.setShadowAngle(90f);
        btnShadowLayout.setShadowRadius(blurRadiusHeight);
        btnShadowLayout.setShadowDistance(radiusEdgeHeight);

        ViewUtils.setBackground(containerBg, DrawableFactory.createRoundRect(Color.WHITE, (float) AutoLayoutResolver.scaleHeight(10f)));

        autoShadowLayout.setShadowColor(0x0C000000);
        autoShadowLayout.setShadowAngle(90f);
        autoShadowLayout.setShadowRadius(blurRadiusHeight);
        autoShadowLayout.setShadowDistance(radiusEdgeHeight);


        // Gives the close icon a pressed-state tint, so it reacts to touch without a second image.
        ColorStateList colorStateList = ColorBlendUtils.createPressedColorList(Integer.MAX_VALUE, -1);
        close.setImageDrawable(BitmapHelper.createTintListDrawableFromResource(getApplicationContext(), R.drawable.ic_div_publish_close, colorStateList));


        // Both shapes share the 40-unit radius, and the second one shows while pressed; the layer
        // behind the button gets the unpressed color.
        StateListDrawable shapeSelectorA = DrawableFactory.createPressedSelector(
                DrawableFactory.createRoundRect(-13395457, radiusHeight),
                DrawableFactory.createRoundRect(-13727259, radiusHeight)
        );

        ViewUtils.setBackground(publishButton, shapeSelectorA);
        ViewUtils.setBackground(viewContainerBg, DrawableFactory.createRoundRect(-13395457, radiusHeight));
        tagAdapter = new PhraseTagAdapter(tags, tagContainer);

        // More than nine entries means at least one saved custom label, so index 0, the newest
        // saved label, is preselected.
        if (tags.size() > 9) {
            tagAdapter.setSelectedIndex(0);
        }
        tagContainer.setAdapter(tagAdapter);

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only while a response is being handled is the task switched to background mode before
        // the activity goes away.
        if (publishing && uploadTask != null) {
            uploadTask.setBackground(true);
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not simply pop this screen; it always goes through exitToMine to open the mine
        // page.
        exitToMine();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_diy_publish) {
            // Disabled at once to block a second upload; both outcomes then leave the screen, so
            // it is never re-enabled.
            publishButton.setEnabled(false);
            PingbackLogger.logEvent(new String[]{"c167"});
            QuickPhraseApi api = new QuickPhraseApi();
            // The type sent is the label text, not a number; it stays empty when nothing is
            // selected. For example, with no saved labels and index 0 chosen, the first built-in
            // label is sent.
            String typeId = "";
            if (selectedIndex >= 0) {
                int type = selectedIndex;
                typeId = tagAdapter.getItem(type);
            }
            uploadTask = api.publishUserPhrases(phraseData.getName(), typeId, phraseData.getChildren(), new JsonDataParser() {

                // Server-assigned type id from the response, used later for the selection key and
                // the share screen.
                long lastTypeId;

                @Override
                public void onResult(Object data) {
                    onPublishSuccess((StringEntity)data);
                }

                @Override
                public Object parseResult(Object entity) throws AppException {
                    return deleteLocalAndPrepare((StringEntity)entity);
                }

                // Runs as the parse step: marks publishing, reads "typeId" (optLong gives 0 if it
                // is absent) and deletes the local copy before the base parse. If the delete
                // fails, an IO AppException is thrown instead.
                public StringEntity deleteLocalAndPrepare(StringEntity entity) throws AppException {
                    publishing = true;
                    lastTypeId = entity.json.optLong("typeId");
                    boolean deleteResult = QuickPhraseInterfaceProvider.get(context).deleteDiyData(phraseData);
                    if (!deleteResult) {
                        throw new AppException(AppException.ErrorType.IO, "数据库错误");
                    }
                    return (StringEntity)super.parseResult(entity);
                }

                // Clears the flag, lets the base class handle the result, refreshes the phrase
                // provider, collects child names for sharing, stores the key, then opens the share
                // screen and finishes.
                public void onPublishSuccess(StringEntity data) {
                    publishing = false;
                    super.onResult(data);

                    QuickPhraseInterfaceProvider.get(context).update();

                    ArrayList<String> phrases = new ArrayList<>();
                    for (PhraseData phrase : phraseData.getChildren()) {
                        phrases.add(phrase.getName());
                    }

                    // The key has the form 0-<typeId>-0, so a response typeId of 42 stores
                    // "0-42-0".
                    QuickPhraseConfig.getInstance(context).saveSelectedKey("0-" + lastTypeId + "-0");

                    QuickPhraseShareActivity.startShare((Activity)context, phraseData.getName(), phrases, lastTypeId + "");
                    finish();
                }

                @Override
                public void onError(AppException exception) {
                    publishing = false;
                    if (exception != null)  {
                        // Status 9 gets its own tip. Any other status gets the generic tip with
                        // the type and status appended, so type T and status 500 give tip +
                        // "(T,500)".
                        if (exception.statusCode == 9) {
                            Toast.makeText(context, R.string.quick_phrase_diy_publish_error_tip, Toast.LENGTH_SHORT).show();
                        } else {
                            String tip = context.getString(R.string.quick_phrase_diy_publish_error_tip2) + "(" + exception.type + "," + exception.statusCode + ")";
                            Toast.makeText(context, tip, Toast.LENGTH_SHORT).show();
                        }
                    }
                    super.onError(exception);
                    // Leaves the screen on every error, including a null exception, after the base
                    // class handles it.
                    exitToMine();
                }
            });
        } else if (id == R.id.iv_div_publish_close) {
            onBackPressed();
        }
    }

    /**
     * Opens the mine page through a custom-scheme view intent with NEW_TASK and CLEAR_TOP, then
     * finishes; the fade transition is applied after finish.
     */
    private void exitToMine() {

        Uri uri = Uri.parse("com.tencent.qqpinyin.quickphrase://mine");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Builds and shows the add-label dialog; saving a label writes it to settings and reloads and
     * reselects the tag list.
     */
    public void showDiyDialog() {
        if (diyDialog!= null && diyDialog.isShowing()) {
            return;
        }
        diyDialog = new Dialog(context, R.style.customDialogStyle);
        diyDialog.setOwnerActivity(this);
        Window win = diyDialog.getWindow();
        win.setGravity(Gravity.CENTER);
        View view = LayoutInflater.from(context).inflate(R.layout.quick_phrase_diy_tab_dialog_layout, null);

        int r = AutoLayoutResolver.scaleHeight(10f);
        ViewUtils.setBackground(view, DrawableFactory.createRoundRect(Color.WHITE, r));
        final TextView save = view.findViewById(R.id.tv_save);
        TextView cancel  = view.findViewById(R.id.tv_cancel);
        final EditText editText = view.findViewById(R.id.et_content);
        // Enabled and pressed use the same color, and disabled uses it at 30% alpha; this pairs
        // with the enable logic below.
        save.setTextColor(ColorBlendUtils.createEnabledPressedColorList(-16743169, -16743169, ColorBlendUtils.applyAlpha(-16743169, 0.30f)));
        // Each radii array holds four x/y pairs: cancel rounds only the fourth pair and save only
        // the third, both with r, so the two buttons round different corners.
        ViewUtils.setBackground(cancel, createRoundedBackground(new float[]{
                0, 0,
                0, 0,
                0, 0,
                r, r
        }));
        ViewUtils.setBackground(save, createRoundedBackground(new float[]{
                0, 0,
                0, 0,
                r, r,
                0, 0
        }));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Save is enabled only while the field has text.
                if (s.length() == 0) {
                    save.setEnabled(false);
                } else {
                    save.setEnabled(true);
                }
            }
        });
        // Starts disabled because the field begins empty and the watcher fires only on changes.
        save.setEnabled(false);
        // The limit is measured with StringHelper display length, not char count.
        int limit = 5;
        // Limits the tag to a fixed display length, never cutting a surrogate pair in half
        editText.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Room left = limit minus the display length of dest outside the replaced range.
                // For example, dest "abc" with no replacement gives 5 - 3 = 2, so typing "xyz"
                // keeps "xy".
                int keep = limit -
                        ((int) StringHelper.getDisplayLength((CharSequence) dest.toString()) - (dend - dstart));

                if (keep <= 0) {
                    Toast.makeText(context, R.string.quick_phrase_diy_publish_limit_tip, Toast.LENGTH_SHORT).show();
                    return "";
                } else if (keep >= end - start) {
                    return null;
                } else {
                    int cutIndex = start + keep;
                    // If the last kept char is a high surrogate, the cut moves back one char so a
                    // pair is never split; if that leaves nothing, the input is rejected.
                    if (Character.isHighSurrogate(source.charAt(cutIndex - 1))) {
                        cutIndex--;
                        if (cutIndex == start) {
                            Toast.makeText(context, R.string.quick_phrase_diy_publish_limit_tip, Toast.LENGTH_SHORT).show();
                            return "";
                        }
                    }
                    // The toast tells the user that the input was shortened.
                    if (source.length() != cutIndex - start) {
                        Toast.makeText(context, R.string.quick_phrase_diy_publish_limit_tip, Toast.LENGTH_SHORT).show();
                    }
                    return source.subSequence(start, cutIndex);
                }
            }
        }});

        editText.setHint(R.string.quick_phrase_diy_publish_limit_tip);


        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.tv_cancel) {
                    diyDialog.dismiss();
                } else if (id == R.id.tv_save) {
                    // Checked again here even though the button is disabled while the field is
                    // empty.
                    if (editText.getEditableText().length() == 0) {
                        Toast.makeText(context, R.string.quick_phrase_diy_publish_limit_tip, Toast.LENGTH_SHORT).show();
                    } else {
                        // Keeps the two newest saved labels and puts the new one first, so at most
                        // three are stored: [a,b,c] becomes [d,a,b] after saving d.
                        while (tagsLocal.size() > 2) {
                            tagsLocal.remove(2);
                        }
                        tagsLocal.add(0, editText.getEditableText().toString());
                        JSONArray saveArray = new JSONArray();
                        for (String tagLocal : tagsLocal) {
                            saveArray.put(tagLocal);
                        }
                        SettingsManager.getInstance().setDiyPublishTags(saveArray.toString());
                        // After the reload the new label sits at index 0, which is then selected
                        // and redrawn.
                        loadPhrases();
                        tagAdapter.setSelectedIndex(0);
                        tagAdapter.notifyDataChanged();
                        diyDialog.dismiss();
                    }
                }
            }
        };

        save.setOnClickListener(listener);
        cancel.setOnClickListener(listener);

        diyDialog.setContentView(view);
        // Shown only if the activity is not finishing; the window size and padding are set after
        // show, as wrap-content with no decor padding.
        if(!isFinishing())diyDialog.show();
        WindowManager.LayoutParams wl = win.getAttributes();
        win.getDecorView().setPadding(0, 0, 0, 0);
        wl.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        win.setAttributes(wl);
        requestFocusAndShowKeyboard(editText);
    }

    /**
     * White when normal and light gray when pressed, both with the same corner radii.
     */
    private Drawable createRoundedBackground(float[] radii) {
        StateListDrawable bg = DrawableFactory.createPressedSelector(
                DrawableFactory.createRoundedRectRadii(Color.WHITE, radii),
                DrawableFactory.createRoundedRectRadii(0xFFDDDDDD, radii)
        );
        return bg;
    }
    private void requestFocusAndShowKeyboard(final View editable) {
        // Focus and the keyboard are requested 300 ms after posting, once the dialog has been
        // shown.
        editable.postDelayed(new Runnable() {
            @Override
            public void run() {
                editable.setFocusable(true);
                editable.setFocusableInTouchMode(true);
                editable.requestFocus();
                InputMethodManager inputManager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(editable, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 300);
    }
    /**
     * Draws each label as a selectable pill; selection lives in the activity's selectedIndex
     * rather than in the adapter.
     */
    class PhraseTagAdapter extends TagAdapter<String> {
        TagFlowLayout tagLayout;
        /**
         * One listener serves every item and reads the position from the view's tag.
         */
        final View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Integer position;
                try {
                    position = (Integer) v.getTag();
                } catch (Exception e) {
                    return;
                }
                // The last position opens the add dialog instead of selecting; any other position
                // toggles, and tapping the selected label clears the choice to -1.
                if (position == tags.size() - 1) {
                    showDiyDialog();
                } else {
                    if (selectedIndex == position) {
                        selectedIndex = -1;
                    } else {

                        selectedIndex = position;
                    }
                    notifyDataChanged();

                }
            }
        };
        PhraseTagAdapter(List<String> data, TagFlowLayout container) {
            super(data);
            tagLayout = container;
        }

        /**
         * Writes the activity field only; the caller must call notifyDataChanged to redraw.
         */
        public void setSelectedIndex(int position) {
            selectedIndex = position;
        }

        @Override
        public boolean isSelected(int position, String s) {
            return selectedIndex == position;
        }

        @Override
        public View getView(FlowLayout parent, int position, String s) {
            // A fresh view is inflated on every call, with its position stored as the tag for the
            // click listener.
            View convertView = layoutInflater.inflate(R.layout.quick_phrase_diy_publish_item, tagLayout, false);
            AutoLayoutResolver.applyScaled(convertView);
            convertView.setTag(Integer.valueOf(position));
            convertView.setOnClickListener(itemClickListener);
            TextView tagView = (TextView) convertView.findViewById(R.id.text);

            tagView.setText(s);
            // The normal state uses a 60%-alpha gray stroke of width 1; the selected state uses a
            // blue stroke of width 2 over a 5%-alpha blue fill.
            int normalStrokeColor = ColorBlendUtils.applyAlpha(0xFF969CA6, 0.6f);
            int selectedStrokeColor = 0xFF0084FF;

            GradientDrawable shape = DrawableFactory.createRoundedRectWithStroke(
                    Color.WHITE,
                    (float) AutoLayoutResolver.scaleHeight(28f),
                    normalStrokeColor,
                    1
            );

            GradientDrawable shapeSelected = DrawableFactory.createRoundedRectWithStroke(
                    ColorBlendUtils.applyAlpha(selectedStrokeColor, 0.05f),
                    (float) AutoLayoutResolver.scaleHeight(28f),
                    selectedStrokeColor,
                    2
            );
            tagView.setTextColor(ColorBlendUtils.createSelectedColorList(0xFF0084FF, 0xFF666A78));

            ViewUtils.setBackground(tagView, DrawableFactory.createSelectedSelector(shape, shapeSelected));

            // Only the add entry gets the plus icon, which darkens when pressed; other items have
            // their drawables cleared.
            if (position == tags.size() - 1) {
                Drawable add0 =
                        BitmapHelper.createResourceDrawable(context, R.drawable.quick_phrase_diy_publish_add_icon, ColorBlendUtils.applyAlpha(0xFF969CA6, 0.8f));

                Drawable add1 =
                        BitmapHelper.createResourceDrawable(context, R.drawable.quick_phrase_diy_publish_add_icon, 0xFF666A78);
                tagView.setCompoundDrawablePadding(AutoLayoutResolver.scaleHeight(6f));
                tagView.setCompoundDrawablesWithIntrinsicBounds(DrawableFactory.createPressedSelector(add0, add1), null, null, null);
            } else {
                tagView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
            // The selected flag drives both the selector background and the text color list.
            if (selectedIndex == position) {
                tagView.setSelected(true);
            } else {
                tagView.setSelected(false);
            }
            return convertView;
        }
    }


    @Override
    public void onUserInteraction() {
        // The monitor is notified before the default handling runs.
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }
}
