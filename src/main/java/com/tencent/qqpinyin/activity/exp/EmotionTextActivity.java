/*
 * Lets the user pick or type a caption for one text-emotion template, previews the captioned
 * image, and sends or favorites the rendered image by broadcast. The template arrives as a
 * parcelable ExpTextItem in the launch intent. The text watcher and the word list both write the
 * caption into expItem.text, then call loadImage to redraw the preview and checkFavorite to look
 * the id and caption up in the favorites provider. Send and favorite render the image on a worker
 * thread through saveItemImage, which writes a temp PNG, and broadcast its path. A ContentObserver
 * and a BroadcastReceiver re-run checkFavorite when favorites change, and both are unregistered in
 * onDestroy.
 */
package com.tencent.qqpinyin.activity.exp;

import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.expression.db.ExpTextManager;
import com.tencent.qqpinyin.expression.db.ThirdFavoriteManager;
import com.tencent.qqpinyin.expression.db.ThirdFavoriteProvider;
import com.tencent.qqpinyin.report.sogou.UsageRecorder;
import com.tencent.qqpinyin.report.sogou.SettingProcessBroadcastReceiver;
import com.tencent.qqpinyin.skin.impl.TypefaceManager;
import com.tencent.qqpinyin.skinstore.activity.base.BaseActivity;
import com.tencent.qqpinyin.skinstore.adapter.AdapterHelper;
import com.tencent.qqpinyin.skinstore.adapter.QuickAdapter;
import com.tencent.qqpinyin.skinstore.http.HttpAsyncTask;
import com.tencent.qqpinyin.skinstore.manager.SkinStoreConstants;
import com.tencent.qqpinyin.skinstore.util.ListUtils;
import com.tencent.qqpinyin.skinstore.util.TempFileHelper;
import com.tencent.qqpinyin.common.view.ViewUtils;
import com.tencent.qqpinyin.skinstore.view.ExpImageTransform;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.thirdexp.ExpTextItem;
import com.tencent.qqpinyin.util.ColorUtils;
import com.tencent.qqpinyin.util.StorageUtils;

import java.io.File;
import java.util.List;
import com.tencent.qqpinyin.pingback.action.PingbackLogger;
import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutResolver;

public class EmotionTextActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener, AdapterView.OnItemClickListener {

    private ImageView templateView;
    private EditText textEdit;
    private TextView deleteView;
    private TextWatcher textWatcher;
    /**
     * Set while a favorite or unfavorite is in progress and kept set for 500 ms after it finishes;
     * taps on the favorite icon do nothing while it is true.
     */
    boolean favoriteBusy; // 防止多次点击
    private Typeface iconTypeface;
    private ListView wordListView;
    private QuickAdapter<String> wordAdapter;
    /**
     * The template being edited; its text field is changed in place and is what gets rendered,
     * saved, sent and looked up in favorites.
     */
    ExpTextItem expItem;
    private String packageName;
    /**
     * Caption the word list marks with a check glyph; each row is compared to it with equals.
     */
    private String selectedText = "";
    /**
     * One-shot flag so the settings broadcast in onFocusChange fires once per item; onNewIntent
     * sets it again.
     */
    private boolean firstFocus;

    /**
     * Main-thread handler that delivers the ContentObserver callbacks; onDestroy drops anything
     * still queued on it.
     */
    private Handler handler = new Handler();

    private TextView cancelView;
    ImageView favView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emotion_text);
        AutoLayoutResolver.applyScaled(findViewById(R.id.rl_text_emotion_view));
        AutoLayoutResolver.applyScaled(findViewById(R.id.fl_top_view));

        Intent intent = getIntent();
        // The extras hold a parcelable ExpTextItem, so the intent needs that class's loader to
        // unmarshal it.
        intent.setExtrasClassLoader(ExpTextItem.class.getClassLoader());

        expItem = intent.getParcelableExtra("key");
        packageName = intent.getStringExtra("package_name");

        firstFocus = true;

        templateView = (ImageView) $(R.id.iv_exp_template);
        // Uses the cached icon font if present, otherwise loads it; delete and check glyphs are
        // drawn with it.
        iconTypeface = TypefaceManager.getTypeface("QSIcon");
        if (null == iconTypeface) {
            iconTypeface = TypefaceManager.loadTypeface("QSIcon", this);
        }

        textEdit = (EditText) $(R.id.et_exp_text);
        deleteView = (TextView) $(R.id.tv_exp_delete);

        textWatcher = new TextWatcher() {

            @Override
            public final void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public final void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public final void afterTextChanged(Editable s) {
                String text = s.toString();
                boolean isEmpty = TextUtils.isEmpty(text);
                // Over-long input is cut, not rejected. With maxLength 4 and "abcdef" typed, a
                // toast shows, expItem.text and selectedText both become "abcd", and the edit box
                // still shows all six characters.
                if (!TextUtils.isEmpty(text) && text.length() > expItem.maxLength) {
                    showToast(R.string.exp_text_tips);
                }
                deleteView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
                expItem.text = isEmpty ? "" : text.substring(0, Math.min(text.length(), expItem.maxLength));
                loadImage(expItem);
                selectedText = isEmpty ? "" : text.substring(0, Math.min(text.length(), expItem.maxLength));
                // Redraws the list so a word equal to the typed caption shows the check glyph and
                // any previously checked word loses it.
                wordAdapter.notifyDataSetChanged();
                // Favorites are keyed by id plus caption, so every caption change needs a fresh
                // lookup to keep the icon right.
                checkFavorite(expItem.id, expItem.text);
            }
        };

        textEdit.addTextChangedListener(textWatcher);

        // getInputExtras(true) creates the bundle if it is absent; the boolean added here travels
        // with the field's editor info to the keyboard.
        Bundle bundle = textEdit.getInputExtras(true);
        if (bundle != null) {
            bundle.putBoolean("com.tencent.qqpinyin", true);
        }
        deleteView.setTypeface(iconTypeface);
        deleteView.setText(SkinStoreConstants.IconGlyphs.iconGlyph05);
        deleteView.setOnClickListener(this);

        cancelView = (TextView) $(R.id.tv_text_cancel);
        int activeColor = Color.parseColor("#ffffffff");
        int disabledColor = Color.parseColor("#7fffffff");
        // Cancel text switches between opaque white and half-transparent white through the colour
        // state list.
        ColorStateList textColor = DrawableFactory.createPressedColorList(activeColor, disabledColor);
        cancelView.setTextColor(textColor);
        cancelView.setOnClickListener(this);

        favView = (ImageView) $(R.id.iv_exp_fav);
        View sendView = $(R.id.fl_exp_send);
        StateListDrawable drawable = ColorUtils.createPressedColorDrawable(activeColor, Color.parseColor("#d9d9d9"));
        // Two separate drawables are built because a drawable's state belongs to one view and
        // cannot be shared between the favorite and send buttons.
        StateListDrawable favDrawable = ColorUtils.createPressedColorDrawable(activeColor, Color.parseColor("#d9d9d9"));
        ViewUtils.setBackground(favView, favDrawable);
        ViewUtils.setBackground(sendView, drawable);
        favView.setOnClickListener(this);
        sendView.setOnClickListener(this);

        wordListView = (ListView) $(R.id.lv_word_content);

        // An inputType of 1 selects a decimal number keyboard; any other value gets plain text.
        if (expItem.inputType == 1) {
            textEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        } else {
            textEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        }

        // Clearing focus here means the first focus event comes from the user, which is what
        // firstFocus counts.
        textEdit.clearFocus();
        textEdit.setHint(expItem.hint);
        textEdit.setOnFocusChangeListener(this);

        loadImage(expItem);

        List<String> words = expItem.contents;

        // Starts the check mark on the item's preset caption so the matching word in the list is
        // marked.
        selectedText = expItem.text;

        wordAdapter = new QuickAdapter<String>(this, R.layout.item_emotion_text, words) {

            @Override
            protected void convert(AdapterHelper helper, String item, int position) {
                // Each row shows the word and, only when it equals selectedText, the check glyph;
                // other rows get an empty string so recycled views lose an old mark.
                helper.setText(R.id.tv_emtion_text, item);
                helper.setTypeface(R.id.tv_emotion_checked, iconTypeface);
                helper.setText(R.id.tv_emotion_checked,
                        item.equals(selectedText) ? SkinStoreConstants.IconGlyphs.iconGlyph11 : "");
            }
        };
        wordListView.setAdapter(wordAdapter);
        wordListView.setOnItemClickListener(this);

        checkFavorite(expItem.id, expItem.text);
        // Posting defers the scroll until the list has laid out with the new adapter, so the list
        // starts at its first row.
        wordListView.post(new Runnable() {
            @Override
            public void run() {
                wordListView.setSelection(0);
            }
        });
        // Notifications for the provider URI or any URI under it (the true flag) re-check the
        // current caption, so the icon follows changes made elsewhere.
        contentObserver = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                if (null != expItem) {
                    checkFavorite(expItem.id, expItem.text);
                }
            }
        };
        getContentResolver().registerContentObserver(ThirdFavoriteProvider.CONTENT_URI, true, contentObserver);

        // The delete-favorite and favorite-error broadcasts also trigger a re-check, so the icon
        // reverts when a favorite is removed or fails.
        receiver = new BroadcastReceiver() {

            @Override
            public final void onReceive(Context context, Intent intent) {
                if (null != expItem) {
                    checkFavorite(expItem.id, expItem.text);
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.tentcent.qqpinyin.action.DELETE_FAV_IMG");
        filter.addAction("com.tencent.qqinput.action.EXP_FAV_ERROR");
        registerReceiver(receiver, filter);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Resets per-item state so the screen behaves as freshly opened for the new template.
        firstFocus = true;
        selectedText = "";

        intent.setExtrasClassLoader(ExpTextItem.class.getClassLoader());

        expItem = intent.getParcelableExtra("key");

        if (expItem.inputType == 1) {
            textEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        } else {
            textEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        }

        Bundle bundle = textEdit.getInputExtras(true);
        if (bundle != null) {
            bundle.putBoolean("com.tencent.qqpinyin", true);
        }

        textEdit.setHint(expItem.hint);
        // The watcher and focus listener are detached before clearing the box; otherwise
        // setText("") would run afterTextChanged and overwrite the new item's preset caption with
        // "".
        textEdit.removeTextChangedListener(textWatcher);
        textEdit.setOnFocusChangeListener(null);
        textEdit.setText("");
        textEdit.clearFocus();
        textEdit.setOnClickListener(this);

        selectedText = expItem.text;

        loadImage(expItem);

        List<String> words = expItem.contents;
        // An empty or missing word list clears the adapter instead of keeping the previous item's
        // words.
        if (ListUtils.isNotEmpty(words)) {
            wordAdapter.replaceAll(words);
        } else {
            wordAdapter.clear();
        }

        // Listeners are reattached only after the reset, so later typing works as in onCreate.
        textEdit.addTextChangedListener(textWatcher);
        textEdit.setOnFocusChangeListener(this);

        checkFavorite(expItem.id, expItem.text);
        wordListView.post(new Runnable() {
            @Override
            public void run() {
                wordListView.setSelection(0);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped word becomes the caption. The edit box is emptied with the watcher detached,
        // so emptying it does not turn the caption back into "". The delete button is hidden by
        // hand because the watcher does not run.
        Adapter adapter = parent.getAdapter();
        String item = (String) adapter.getItem(position);

        if (null != item) {
            textEdit.removeTextChangedListener(textWatcher);
            textEdit.setText("");
            deleteView.setVisibility(View.GONE);
            textEdit.clearFocus();

            expItem.text = item;

            loadImage(expItem);

            selectedText = item;
            wordAdapter.notifyDataSetChanged();

            textEdit.addTextChangedListener(textWatcher);
            checkFavorite(expItem.id, expItem.text);
        }

    }

    /**
     * True from onPreExecute of a send task until its result or cancel; a second tap on send while
     * true starts no new task.
     */
    private boolean sending;
    private ContentObserver contentObserver;
    private BroadcastReceiver receiver;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_exp_delete:
                // Clearing the text runs the watcher, which sets the caption to "", hides the
                // delete button and re-checks favorites.
                textEdit.setText("");
                break;
            case R.id.tv_text_cancel:
                hideKeyboard();
                finish();
                overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
                break;
            case R.id.fl_exp_send:

                if (!sending) {
                    // The image must be rendered and saved before sending, so that runs in
                    // doInBackground and the broadcast happens on the main thread afterwards.
                    HttpAsyncTask<ExpTextItem, Void, String> sendTask = new HttpAsyncTask<ExpTextItem, Void, String>() {

                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            sending = true;
                        }

                        @Override
                        protected String doInBackground(ExpTextItem... params) {
                            return saveItemImage(params[0]);
                        }

                        @Override
                        protected void onPostExecute(String result) {
                            super.onPostExecute(result);
                            // An empty path means rendering or saving failed; nothing is sent but
                            // the screen still closes below.
                            if (!TextUtils.isEmpty(result)) {
                                if (!StorageUtils.isSdCardAvailable()) {
                                    showToast(getString(R.string.exp_sdcard_not_found_send));
                                } else {
                                    // The item is updated in ExpTextManager before the send
                                    // broadcast carries the image path, caption, target package
                                    // and source tag.
                                    ExpTextManager.getInstance(getApplicationContext()).updateItem(expItem);
                                    Intent intent = new Intent("com.tencent.qqinput.action.textexpress.EXP_SEND");
                                    intent.putExtra("image_path", result);
                                    intent.putExtra("image_desc", expItem.text);
                                    intent.putExtra("package_name", packageName);
                                    intent.putExtra("from", "from_text_emotion");
                                    if (null != expItem) {
                                        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b362");
                                        UsageRecorder.getInstance().recordById(expItem.id, expItem.keyword);
                                    }
                                    sendBroadcast(intent);
                                }
                            }
                            // Whatever the outcome, the send flow ends by hiding the keyboard and
                            // closing with the slide-down animation.
                            sending = false;
                            hideKeyboard();
                            finish();
                            overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
                        }

                        @Override
                        protected void onCancelled() {
                            super.onCancelled();
                            sending = false;
                            hideKeyboard();
                            finish();
                            overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
                        }
                    };
                    sendTask.execute(expItem);
                }

                break;
            case R.id.iv_exp_fav:
                if (!favoriteBusy) {
                    // Unfavoriting needs no image, so it runs at once: it broadcasts the id and
                    // caption and flips the icon locally instead of waiting for the provider
                    // query.
                    if (favorited) {
                        favoriteBusy = true;
                        final String imageId = "" + expItem.id;
                        final String imageDesc = expItem.text;

                        if (!StorageUtils.isSdCardAvailable()) {
                            showToast(getString(R.string.exp_sdcard_not_found_fav));
                        } else {
                            Intent intent = new Intent("com.tencent.qqinput.action.textexpress.EXP_UNFAV");
                            intent.putExtra("image_id", imageId);
                            intent.putExtra("image_desc", imageDesc);
                            intent.putExtra("from", "from_text_emotion");
                            sendBroadcast(intent);
                            showToast("取消收藏");
                            favorited = false;
                            favView.setImageResource(R.drawable.ic_exp_fav_normal);
                        }

                        // The busy flag is released 500 ms later even when storage was missing and
                        // nothing was sent.
                        favView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                favoriteBusy = false;
                            }
                        }, 500);
                    } else {
                        // Favoriting first renders and saves the image off the main thread, then
                        // broadcasts its path along with the id and caption.
                        HttpAsyncTask<ExpTextItem, Void, String> task = new HttpAsyncTask<ExpTextItem, Void, String>() {

                            @Override
                            protected String doInBackground(ExpTextItem... params) {
                                return saveItemImage(params[0]);
                            }

                            @Override
                            protected void onPostExecute(String result) {
                                super.onPostExecute(result);
                                if (!TextUtils.isEmpty(result)) {
                                    final String imageId = "" + expItem.id;
                                    final String imageDesc = expItem.text;

                                    if (!StorageUtils.isSdCardAvailable()) {
                                        showToast(getString(R.string.exp_sdcard_not_found_fav));
                                    } else if (StorageUtils.isSdCardAvailable() && (StorageUtils.hasEnoughSpace())) {
                                        Intent intent = new Intent("com.tencent.qqinput.action.textexpress.EXP_FAV");
                                        intent.putExtra("image_path", result);
                                        intent.putExtra("image_id", imageId);
                                        intent.putExtra("image_desc", imageDesc);
                                        intent.putExtra("from", "from_text_emotion");
                                        sendBroadcast(intent);
                                        SettingProcessBroadcastReceiver.sendSettingBroadcast(getApplicationContext(), 138);
                                        favorited = true;
                                        favView.setImageResource(R.drawable.ic_exp_fav_pressed);
                                    } else {
                                        showToast(getString(R.string.exp_sdcard_not_enough));
                                    }
                                }
                                // The busy flag clears 500 ms after the result arrives, even when
                                // rendering failed.
                                favView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        favoriteBusy = false;
                                    }
                                }, 500);
                            }

                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();
                                favoriteBusy = true;
                            }

                            @Override
                            protected void onCancelled() {
                                super.onCancelled();
                                // On cancel the busy flag clears at once, with no delay.
                                favoriteBusy = false;
                            }
                        };
                        task.execute(expItem);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Queued observer callbacks are dropped and the observer and receiver unregistered, so no
        // lookup reaches a destroyed activity.
        if (null != handler) {
            handler.removeCallbacksAndMessages(null);
        }
        if (null != contentObserver) {
            getContentResolver().unregisterContentObserver(contentObserver);
        }
        if (null != receiver) {
            unregisterReceiver(receiver);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
    }

    /**
     * Runs on a worker thread: creator.get() is Picasso's blocking load, which Picasso refuses on
     * the main thread. The result is transformed with the item, so the saved caption matches the
     * preview, then saved under the current time in milliseconds. Returns null for a null item and
     * "" if any step throws.
     */
    private String saveItemImage(ExpTextItem params) {
        if (null == params) {

            return null;
        }
        String imagePath = "";

        try {
            String fileName = System.currentTimeMillis() + ".png";
            Bitmap bitmap;

            String url = params.getImagePath(getApplicationContext());
            RequestCreator creator;

            // A fileFlag of 1 means the image path is a local file; otherwise it is loaded as a
            // URL string.
            if (expItem.fileFlag == 1) {
                File file = new File(url);
                creator = Picasso.with(getApplicationContext()).load(file);
            } else {
                creator = Picasso.with(getApplicationContext()).load(url);

            }
            bitmap = creator.get();
            ExpImageTransform transformation = new ExpImageTransform(params);
            Bitmap result = transformation.transform(bitmap);
            imagePath = TempFileHelper.saveBitmapToTemp(getApplicationContext(), result, fileName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imagePath;
    }

    /**
     * Launches the editor for one template. NEW_TASK lets a caller that is not an activity start
     * it; CLEAR_TOP clears any activities above an existing instance.
     */
    public static void start(Context context, ExpTextItem expTextItem, String packageName) {
        Intent intent = new Intent(context, EmotionTextActivity.class);
        intent.putExtra("key", expTextItem);
        intent.putExtra("package_name", packageName);
        intent.setExtrasClassLoader(ExpTextItem.class.getClassLoader());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    public void onFocusChange(View view, boolean b) {
        // Only the first gain of focus per item sends the settings broadcast; losing focus and
        // later focus gains do nothing.
        if (b && firstFocus) {
            SettingProcessBroadcastReceiver.sendSettingBroadcast(getApplicationContext(), 140);
            firstFocus = false;
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(
                INPUT_METHOD_SERVICE);
        // Uses the edit box's window token, so it hides whatever keyboard is shown for this
        // window.
        imm.hideSoftInputFromWindow(textEdit.getWindowToken(), 0);
    }

    /**
     * Created lazily on the first checkFavorite call and reused for every lookup.
     */
    private AsyncQueryHandler queryHandler;

    /**
     * Mirrors whether the current id and caption are in favorites; set by query results and also
     * set directly after a favorite or unfavorite tap.
     */
    boolean favorited;

    /**
     * Looks up the favorites provider by a key built from id and caption, without blocking. The
     * item id is the query token, so cancelOperation(id) drops an earlier lookup for this item
     * that has not started yet; when typing "a" then "ab" quickly, usually only the "ab" result
     * updates the icon. Any matching row counts as favorited.
     */
    final void checkFavorite(int id, String text) {
        if (null == queryHandler) {
            queryHandler = new AsyncQueryHandler(getContentResolver()) {
                @Override
                protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
                    super.onQueryComplete(token, cookie, cursor);
                    int resId = R.drawable.ic_exp_fav_normal;
                    favorited = false;
                    if (null != cursor && cursor.getCount() > 0) {
                        favorited = true;
                        resId = R.drawable.ic_exp_fav_pressed;
                    }
                    // Skips touching the view once the activity is finishing; the cursor is still
                    // closed below.
                    if (!EmotionTextActivity.this.isFinishing()) {
                        favView.setImageResource(resId);
                    }
                    // The handler hands over the cursor, so it is closed here after the row count
                    // is read.
                    if (null != cursor && !cursor.isClosed()) {
                        cursor.close();
                    }
                }
            };
        }
        queryHandler.cancelOperation(id);
        String key = ThirdFavoriteManager.buildItemKey("" + id, text);
        Uri uri = ThirdFavoriteProvider.CONTENT_URI;
        String[] selectionArgs = new String[] {key};
        queryHandler.startQuery(id, null, uri, null,
                "exp_item_id=?", selectionArgs, null);
    }

    /**
     * Redraws the preview without blocking through Picasso, using the same transform as
     * saveItemImage. With noPlaceholder the old preview stays visible until the new one is ready,
     * and a null item leaves the preview as it is.
     */
    private void loadImage(ExpTextItem params) {
        if (null != params) {
            ExpImageTransform transformation = new ExpImageTransform(params);
            String url = params.getImagePath(getApplicationContext());
            RequestCreator creator;
            if (expItem.fileFlag == 1) {
                File file = new File(url);
                creator = Picasso.with(getApplicationContext()).load(file);
            } else {
                creator = Picasso.with(getApplicationContext()).load(url);

            }
            creator.noPlaceholder()
                    .transform(transformation)
                    .into(templateView);

        }
    }
}
