/*
 * Runs the screen where a user builds a word-cloud expression image from a template received in
 * the launching intent, choosing a word, a font and a colour on three tabbed fragments. readIntent
 * seeds the shared selection (templateId, colorId, fontId, word), and refreshContent rebuilds the
 * tabs and shows the template's cached or downloaded picture. Each change reported back by the
 * fragments goes through requestGenerate, which asks DouTuManager for a new image, saves it to a
 * temp file and records its path in imagePath with the imageReady and generating flags.
 * Favouriting and sending are done by broadcasting intents that carry imagePath and a key from
 * DouTuManager.createCacheKey. The favourite icon is kept in step by asynchronous provider
 * queries, re-run when the favourites provider changes or a delete or error broadcast arrives.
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
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Pair;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.activity.exp.fragment.EmotionColorFragment;
import com.tencent.qqpinyin.activity.exp.fragment.EmotionFontFragment;
import com.tencent.qqpinyin.activity.exp.fragment.EmotionWordFragment;
import com.tencent.qqpinyin.expression.DouTuManager;
import com.tencent.qqpinyin.expression.DouTuManager.WordCloudImage;
import com.tencent.qqpinyin.expression.DouTuManager.WordCloudTemplateItem;
import com.tencent.qqpinyin.expression.db.ThirdFavoriteManager;
import com.tencent.qqpinyin.expression.db.ThirdFavoriteProvider;
import com.tencent.qqpinyin.network.DictConfigClient;
import com.tencent.qqpinyin.report.sogou.PrimaryStatsCollector;
import com.tencent.qqpinyin.report.sogou.SettingProcessBroadcastReceiver;
import com.tencent.qqpinyin.skin.impl.TypefaceManager;
import com.tencent.qqpinyin.skinstore.activity.SkinStoreActivity;
import com.tencent.qqpinyin.skinstore.activity.base.BaseFragmentActivity;
import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.HttpCallback;
import com.tencent.qqpinyin.skinstore.manager.SkinStoreConstants;
import com.tencent.qqpinyin.skinstore.helper.DensityUtils;
import com.tencent.qqpinyin.skinstore.util.ListUtils;
import com.tencent.qqpinyin.skinstore.util.TempFileHelper;
import com.tencent.qqpinyin.common.view.ViewUtils;
import com.tencent.qqpinyin.skinstore.widge.indicator.IndicatorPagerHelper;
import com.tencent.qqpinyin.skinstore.widge.indicator.ScrollIndicatorView;
import com.tencent.qqpinyin.skinstore.widge.indicator.transition.IndicatorColorBuilder;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.skinstore.widge.indicator.slidebar.SlideScrollBar;
import com.tencent.qqpinyin.thirdexp.ImageCache;
import com.tencent.qqpinyin.util.ColorUtils;
import com.tencent.qqpinyin.util.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import com.tencent.qqpinyin.pingback.action.PingbackLogger;
import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutResolver;

public class EmotionWordCloudActivity extends BaseFragmentActivity implements View.OnClickListener, EmotionWordFragment.WordPickListener {
    /**
     * Most units countUnits allows in the input box. Since ASCII counts half, the limit is 24
     * ASCII characters or 12 other characters. 25 ASCII characters give 12.5, which rounds to 13
     * and gets trimmed.
     */
    private static final int CHAR_UNIT_LIMIT = 12;
    private static final String MULTIPLE_BLANK_REG = "\\s+";
    /**
     * The input filter tests inserted text against this pattern. One match anywhere in the
     * inserted chunk drops the whole chunk.
     */
    private static final String EMOJI_REG = "(?:[\ud83c\udf00-\ud83d\uddff]|[\ud83e\udd00-\ud83e\uddff]|[\ud83d\ude00-\ud83d\ude4f]|[\ud83d\ude80-\ud83d\udeff]|[\u2600-\u26ff]\ufe0f?|[\u2700-\u27bf]\ufe0f?|\u24c2\ufe0f?|[\ud83c\udde6-\ud83c\uddff]{1,2}|[\ud83c\udd70\ud83c\udd71\ud83c\udd7e\ud83c\udd7f\ud83c\udd8e\ud83c\udd91-\ud83c\udd9a]\ufe0f?|[#*0-9]\ufe0f?\u20e3|[\u2194-\u2199\u21a9-\u21aa]\ufe0f?|[\u2b05-\u2b07\u2b1b\u2b1c\u2b50\u2b55]\ufe0f?|[\u2934\u2935]\ufe0f?|[\u3030\u303d]\ufe0f?|[\u3297\u3299]\ufe0f?|[\ud83c\ude01\ud83c\ude02\ud83c\ude1a\ud83c\ude2f\ud83c\ude32-\ud83c\ude3a\ud83c\ude50\ud83c\ude51]\ufe0f?|[\u203c\u2049]\ufe0f?|[\u25aa\u25ab\u25b6\u25c0\u25fb-\u25fe]\ufe0f?|[\u00a9\u00ae]\ufe0f?|[\u2122\u2139]\ufe0f?|\ud83c\udc04\ufe0f?|\ud83c\udccf\ufe0f?|[\u231a\u231b\u2328\u23cf\u23e9-\u23f3\u23f8-\u23fa]\ufe0f?)";

    /**
     * Template being edited. Its local* fields are read by readIntent and written just before a
     * send.
     */
    private WordCloudTemplateItem template;
    /**
     * templateId, colorId, fontId and word together are the current selection. They feed both the
     * generation request and the favourite key.
     */
    int templateId;
    int colorId;
    int fontId;
    private ArrayList<DouTuManager.WordCloudFontItem> fonts;

    /**
     * Word the image is generated for. It can come from the template's word list, a tab pick, or
     * the typed text after normalizeText.
     */
    String word;

    ImageView expImage;
    EditText textInput;
    TextView deleteView;
    TextWatcher textWatcher;
    TextView generateView;
    View progressView;
    /**
     * True once imagePath holds an image for the current selection. The tab callbacks regenerate
     * even an unchanged selection while this is false.
     */
    boolean imageReady;

    /**
     * Set for the whole length of a generation request. While it is set, favourite, send and the
     * generate button only show a toast.
     */
    boolean generating;

    /**
     * favBusy and sendBusy stop repeated taps. They are set on any tap and cleared by a handler
     * task 500 ms later.
     */
    private boolean favBusy;
    private boolean sendBusy;
    /**
     * Favourite state the icon shows. A tap sets it optimistically, and onQueryComplete overwrites
     * it with what the provider holds.
     */
    private boolean favorited;

    private ImageView favIcon;

    /**
     * File path of the picture on screen. It is either the template's cached file or a temp file
     * written after a download or a generation.
     */
    String imagePath;
    private Handler handler;

    private SkinStoreActivity.SkinPagerAdapter tabAdapter;

    private IndicatorPagerHelper indicatorBinder;
    /**
     * Comma-separated entries from template.words, used for stats and to tell a preset word from a
     * typed one when sending.
     */
    private List<String> words;
    private AsyncQueryHandler queryHandler;
    private String packageName;

    /**
     * 去掉首尾多余的空白，多个连续空白换成一个空格
     */
    private static String normalizeText(String rawText) {
        // Null and empty input both give an empty string, so callers never get null.
        if (TextUtils.isEmpty(rawText)) {
            return "";
        }
        rawText = Pattern.compile(MULTIPLE_BLANK_REG).matcher(rawText).replaceAll(" ").trim();
        return rawText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emotion_word_cloud);
        // words must exist before readIntent runs, because readIntent appends the template's words
        // to it.
        words = new ArrayList<>();
        handler = new Handler();

        readIntent(getIntent());

        View textResultView = $(R.id.rl_text_emotion_view);
        AutoLayoutResolver.applyScaled(textResultView);

        View directoryView = $(R.id.fl_top_view);
        AutoLayoutResolver.applyScaled(directoryView);

        expImage = (ImageView) $(R.id.iv_exp_template);
        progressView = $(R.id.ll_word_cloud_progress);
        TextView cancelView = (TextView) $(R.id.tv_text_cancel);
        // Cancel text is white and turns half-transparent white while pressed.
        int white = Color.parseColor("#ffffffff");
        cancelView.setTextColor(DrawableFactory.createPressedColorList(white, Color.parseColor("#7fffffff")));
        cancelView.setOnClickListener(this);

        favIcon = (ImageView) $(R.id.iv_exp_fav);
        View sendView = $(R.id.fl_exp_send);
        int gray = Color.parseColor("#d9d9d9");
        StateListDrawable sendBackDrawable = ColorUtils.createPressedColorDrawable(white, gray);
        StateListDrawable favBackDrawable = ColorUtils.createPressedColorDrawable(white, gray);
        ViewUtils.setBackground(favIcon, favBackDrawable);
        ViewUtils.setBackground(sendView, sendBackDrawable);

        favIcon.setOnClickListener(this);
        sendView.setOnClickListener(this);

        // Looks up the icon typeface in the cache first and loads it only on a miss. It is used
        // for the delete button's glyph.
        Typeface iconfonts = TypefaceManager.getTypeface("QSIcon");
        if (iconfonts == null) {
            iconfonts = TypefaceManager.loadTypeface("QSIcon", this);
        }

        textInput = (EditText) $(R.id.et_exp_text);
        // Puts a boolean into the editor's input-extras bundle, which the soft keyboard gets
        // through the EditorInfo of this field.
        Bundle extras = textInput.getInputExtras(true);
        if (textInput != null) {
            extras.putBoolean("com.tencent.qqpinyin", true);
        }
        generateView = (TextView) $(R.id.tv_img_generate);
        ColorStateList generateTextColorList = DrawableFactory.createPressedColorList(Color.parseColor("#ff6b91f5"), Color.parseColor("#7f6b91f5"));
        generateView.setTextColor(generateTextColorList);
        // Keeps the buttons in step with the text and trims the text to CHAR_UNIT_LIMIT after each
        // edit.
        textWatcher = new TextWatcher() {
            private int selStart;
            private int selEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                boolean isEmpty = TextUtils.isEmpty(text);
                deleteView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
                // The delete button shows for any text, but generate shows only if the text has a
                // non-whitespace character. For example, "   " shows delete but hides generate.
                generateView.setVisibility((isEmpty || (TextUtils.isEmpty(text.trim()))) ? View.GONE : View.VISIBLE);
                selStart = textInput.getSelectionStart();
                selEnd = textInput.getSelectionEnd();
                // The watcher is detached while it deletes and moves the cursor, so those edits
                // don't call afterTextChanged again.
                textInput.removeTextChangedListener(textWatcher);
                // Each pass removes the character just before the cursor and steps the cursor back
                // one, until the count fits. Typing 13 CJK characters with the cursor at the end
                // removes only the last one.
                while (countUnits(s.toString()) > CHAR_UNIT_LIMIT) {
                    s.delete(selStart - 1, selEnd);
                    selStart--;
                    selEnd--;
                }
                textInput.setSelection(selStart);
                textInput.addTextChangedListener(textWatcher);
            }
        };
        // Generate stays hidden until the watcher sees non-blank text.
        generateView.setVisibility(View.GONE);
        InputFilter filter = new InputFilter() {
            private final Pattern emojiPattern = Pattern.compile(EMOJI_REG, Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Rejects the whole inserted text, not only the matched part. A paste of "hi" plus
                // one matching symbol inserts nothing.
                if (emojiPattern.matcher(source).find()) {
                    showToast(R.string.exp_word_cloud_unsupported_emoji);
                    source = "";
                }
                return source;
            }
        };
        // This call replaces any filters the field already had, including a length filter from the
        // layout, so the unit count above is the only length rule.
        textInput.setFilters(new InputFilter[]{filter});
        textInput.addTextChangedListener(textWatcher);
        deleteView = (TextView) $(R.id.tv_exp_delete);
        deleteView.setTypeface(iconfonts);
        deleteView.setText(SkinStoreConstants.IconGlyphs.iconGlyph05);
        deleteView.setOnClickListener(this);

        generateView.setOnClickListener(this);

        ScrollIndicatorView indicatorView = (ScrollIndicatorView) $(R.id.vp_word_cloud_indicator);
        // The tab indicator is a 3 dp bar, 60 dp wide.
        int indicatorHeight = DensityUtils.dpToPx(EmotionWordCloudActivity.this, 3f);
        SlideScrollBar slideBarIndicatorStyle = new SlideScrollBar(EmotionWordCloudActivity.this, Color.parseColor("#6a91f5"), indicatorHeight);
        slideBarIndicatorStyle.setBarWidth(DensityUtils.dpToPx(this, 60f));
        indicatorView.setScrollBar(slideBarIndicatorStyle);
        int selectedColor = Color.parseColor("#4f5a69");
        int unSelectedColor = Color.parseColor("#a0a6af");
        indicatorView.setOnTransitionListener(new IndicatorColorBuilder().setColor(selectedColor, unSelectedColor));
        ViewPager contentPager = (ViewPager) findViewById(R.id.vp_word_cloud_content);
        // With three tabs, a limit of 2 keeps every tab fragment alive while another tab is shown.
        contentPager.setOffscreenPageLimit(2);
        indicatorBinder = new IndicatorPagerHelper(indicatorView, contentPager);
        // Tab 0 is the word tab. Clicks on tab 1 (font) and tab 2 (colour) each log their own
        // pingback event.
        indicatorBinder.setOnIndicatorItemClickListener(new IndicatorPagerHelper.OnIndicatorItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                switch (position) {
                    case 1:
                        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b502");
                        break;
                    case 2:
                        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b503");
                        break;
                }
            }
        });
        // Needs textInput, indicatorBinder and the state read by readIntent, so it runs only after
        // all of these exist.
        refreshContent();

        // Any change under the favourites provider URI re-runs the favourite query for the current
        // selection, so favourites made or removed elsewhere show up.
        favObserver = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                updateFavState(templateId, colorId, fontId, word);
            }
        };
        getContentResolver().registerContentObserver(ThirdFavoriteProvider.CONTENT_URI, true, favObserver);

        // The delete and error broadcasts also re-query, which corrects the icon that onClick set
        // optimistically.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateFavState(templateId, colorId, fontId, word);
            }
        };
        IntentFilter filter1 = new IntentFilter();
        filter1.addAction("com.tentcent.qqpinyin.action.DELETE_FAV_IMG");
        filter1.addAction("com.tencent.qqinput.action.EXP_FAV_ERROR");
        registerReceiver(receiver, filter1);
    }

    private void readIntent(Intent intent) {
        // 用模板类的ClassLoader解包Parcelable数据
        intent.setExtrasClassLoader(DouTuManager.WordCloudTemplateItem.class.getClassLoader());

        // The template must be present, since the fields below are read from it without a null
        // check.
        template = intent.getParcelableExtra("template");
        fonts = intent.getParcelableArrayListExtra("fonts");
        packageName = intent.getStringExtra("packageName");

        // The local* values are trusted only when the template's saved picture still exists on
        // mounted storage. Otherwise the template defaults apply.
        boolean cacheLocal = !TextUtils.isEmpty(template.picPath) && new File(template.picPath).exists() && StorageUtils.isSdCardMounted();
        templateId = template.id;
        colorId = cacheLocal ? template.localColorId : template.defaultColorId;
        // A template fontId of -1 means no font was set, so the first entry of the fonts list is
        // used. That list must hold at least one font in this case.
        fontId = cacheLocal ? template.localFontId : (template.fontId == -1) ? fonts.get(0).id : template.fontId;
        word = cacheLocal ? template.localWord : template.defaultWord;
        // For words "a,b,c", words becomes [a, b, c] and an empty word becomes "a". A single entry
        // with no comma is added whole.
        if (!TextUtils.isEmpty(template.words)) {
            if (template.words.contains(",")) {
                String[] split = template.words.split(",");
                for (String s : split) {
                    words.add(s);
                }
                if (TextUtils.isEmpty(word)) {
                    word = split[0];
                }
            } else {
                words.add(template.words);
                if (TextUtils.isEmpty(word)) {
                    word = template.words;
                }
            }
        }
    }

    /**
     * Reads the new template and rebuilds the screen. The input, the tabs and the picture are
     * reset for it.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        readIntent(intent);
        refreshContent();
    }

    /**
     * Starts over for the current template: clears the input, rebuilds the three tabs from the
     * selection and loads the starting picture.
     */
    private void refreshContent() {
        textInput.setText("");
        textInput.clearFocus();
        Bundle extras = textInput.getInputExtras(true);
        if (textInput != null) {
            extras.putBoolean("com.tencent.qqpinyin", true);
        }
        hideKeyboard();
        updateFavState(templateId, colorId, fontId, word);
        List<Pair<String, Fragment>> fragmentDatas = new ArrayList<>(3);
        android.support.v4.app.Fragment textFragment = null;
        android.support.v4.app.Fragment colorFragment = null;
        android.support.v4.app.Fragment fontFragment = null;
        // Each fragment receives its starting value in its arguments bundle: the word list and the
        // current word, the fonts and the font id, and the colour id.
        Bundle wordArgs = new Bundle();
        wordArgs.putString("words", template.words);
        wordArgs.putString("word", word);
        textFragment = android.support.v4.app.Fragment.instantiate(this, EmotionWordFragment.class.getName(), wordArgs);

        Bundle fontArgs = new Bundle();
        fontArgs.putParcelableArrayList("fonts", fonts);
        fontArgs.putInt("fontId", fontId);
        fontFragment = android.support.v4.app.Fragment.instantiate(this, EmotionFontFragment.class.getName(), fontArgs);

        Bundle colorArgs = new Bundle();
        colorArgs.putInt("color", colorId);
        colorFragment = android.support.v4.app.Fragment.instantiate(this, EmotionColorFragment.class.getName(), colorArgs);
        String[] targetTabTitleArray = getResources().getStringArray(R.array.emotion_word_cloud_array);
        // Pages are added in the order word, font, colour. Titles come from indexes 0 to 2 of the
        // string array, and syncWordToFragment expects the word fragment at position 0.
        fragmentDatas.add(Pair.create(targetTabTitleArray[0], textFragment));
        fragmentDatas.add(Pair.create(targetTabTitleArray[1], fontFragment));
        fragmentDatas.add(Pair.create(targetTabTitleArray[2], colorFragment));
        tabAdapter = new SkinStoreActivity.SkinPagerAdapter(this, getSupportFragmentManager(), fragmentDatas);
        indicatorBinder.setAdapter(tabAdapter);
        updateFavState(templateId, colorId, fontId, word);
        // If the template has a picture path, that file is shown when it still exists on mounted
        // storage. Otherwise a loading drawable is shown and imageReady keeps its old value.
        if (!TextUtils.isEmpty(template.picPath)) {
            final File image = new File(template.picPath);
            if (image.exists() && StorageUtils.isSdCardMounted()) {
                Picasso.with(getApplicationContext()).load(image)
                        .noPlaceholder()
                        .into(expImage);
                // A cached picture counts as the ready image, so it can be sent or favourited
                // without generating again.
                imagePath = template.picPath;
                imageReady = true;
            } else {
                Picasso.with(getApplicationContext()).load(R.drawable.ic_panel_loading_q)
                        .fit()
                        .noPlaceholder()
                        .into(expImage);
            }
        } else {
            // With no cached path, the template picture is downloaded into this target. On load,
            // the bitmap goes through ImageCache.flattenOnWhite and the result is saved to a temp
            // file, giving send and favourite a file path.
            Target callback = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    if (bitmap != null) {
                        expImage.setImageBitmap(bitmap);
                        Bitmap target = ImageCache.flattenOnWhite(bitmap);
                        imagePath = TempFileHelper.saveBitmapToTemp(getApplicationContext(), target, "cloud_image.png");
                        imageReady = true;
                    }
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                    Picasso.with(getApplicationContext()).load(R.drawable.ic_panel_loading_q)
                            .fit()
                            .noPlaceholder()
                            .into(expImage);
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            };
            // Picasso keeps only a weak reference to a Target, so storing the callback in the
            // view's tag keeps it alive until the download ends.
            expImage.setTag(callback);
            Picasso.with(getApplicationContext()).load(template.picUrl)
                    .noPlaceholder()
                    .into(callback);
        }
    }

    /**
     * The held word must be non-blank and the network reachable. If so, generating is set and the
     * callback chain updates imagePath, imageReady, the picture and the progress and generate
     * views.
     */
    private void requestGenerate() {
        if ((TextUtils.isEmpty(word) || TextUtils.isEmpty(word.trim()))) {
            imageReady = false;
            showToast(R.string.exp_pic_word_is_empty);
        } else {
            // The typed text is captured now. Each callback uses it to decide whether to show the
            // generate button again after a failure.
            final String cleanText = normalizeText(textInput.getText().toString());
            if (!DictConfigClient.isNetworkAvailable(getApplicationContext())) {
                imageReady = false;
                showToast(R.string.exp_search_net_error);
                if (generateView != null) {
                    // When offline, the generate button comes back only if the box still has
                    // non-blank text, so the user can retry.
                    generateView.setVisibility(TextUtils.isEmpty(cleanText) ? View.GONE : View.VISIBLE);
                }
            } else {
                generating = true;
                // The request uses the selection fields as they are now. A later change to them
                // does not affect this request.
                DouTuManager.genWordCloudImage(templateId, colorId, fontId, word, new HttpCallback<WordCloudImage>() {
                    @Override
                    public WordCloudImage processInBackground(WordCloudImage temp) throws AppException {
                        if (temp != null && !TextUtils.isEmpty(temp.picCode)) {
                            // This runs in processResult, before onSuccess. The decoded image is
                            // written to a file, and its path is carried in the url field.
                            byte[] bytes = Base64.decode(temp.picCode, Base64.DEFAULT);
                            // decodeByteArray returns null for undecodable bytes. That null is
                            // passed on to ImageCache.flattenOnWhite and saveBitmapToTemp.
                            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                            bitmap = ImageCache.flattenOnWhite(bitmap);
                            temp.url = TempFileHelper.saveBitmapToTemp(getApplicationContext(), bitmap, "cloud_image.png");
                        }
                        return super.processInBackground(temp);
                    }

                    @Override
                    public void onSuccess(WordCloudImage temp) {
                        super.onSuccess(temp);
                        boolean successful = false;
                        if (temp != null) {
                            // Code 1 with a text is a message from the server. The text is shown
                            // as a toast and the result counts as a failure.
                            if (temp.code == 1 && !TextUtils.isEmpty(temp.text)) {
                                generating = false;
                                imageReady = false;
                                showToast(temp.text);
                                successful = false;
                            } else if (!TextUtils.isEmpty(temp.url)) {
                                generating = false;
                                imageReady = true;
                                imagePath = temp.url;
                                // Skips Picasso's memory and network caches, so each load reads
                                // the file just written and not a copy cached earlier for the same
                                // path.
                                Picasso.with(getApplicationContext()).load(new File(temp.url))
                                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                                        .networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE)
                                        .noPlaceholder()
                                        .into(expImage, new com.squareup.picasso.Callback() {
                                            @Override
                                            public void onSuccess() {
                                                // The progress view stays visible until Picasso
                                                // finishes with the file. Each of these callbacks
                                                // hides it.
                                                generating = false;
                                                if (progressView != null) {
                                                    progressView.setVisibility(View.GONE);
                                                }
                                                if (generateView != null) {
                                                    generateView.setVisibility(View.GONE);
                                                }
                                            }

                                            @Override
                                            public void onError() {
                                                generating = false;
                                                if (generateView != null) {
                                                    generateView.setVisibility(TextUtils.isEmpty(cleanText) ? View.GONE : View.VISIBLE);
                                                }
                                                if (progressView != null) {
                                                    progressView.setVisibility(View.GONE);
                                                }
                                            }
                                        });
                                // Marks the result as handled so the fallback below is skipped.
                                // The favourite state is re-queried, since the key now matches the
                                // new selection.
                                successful = true;
                                updateFavState(templateId, colorId, fontId, word);
                            }
                        }
                        // This fallback covers a null result, a server message, and a result with
                        // neither a message nor a saved file.
                        if (!successful) {
                            generating = false;
                            imageReady = false;
                            if (generateView != null) {
                                generateView.setVisibility(TextUtils.isEmpty(cleanText) ? View.GONE : View.VISIBLE);
                            }
                            if (progressView != null) {
                                progressView.setVisibility(View.GONE);
                            }
                        }
                    }

                    @Override
                    public void onFailure(AppException e) {
                        super.onFailure(e);
                        generating = false;
                        imageReady = false;
                        showToast(R.string.exp_word_cloud_error_tips);
                        if (generateView != null) {
                            generateView.setVisibility(TextUtils.isEmpty(cleanText) ? View.GONE : View.VISIBLE);
                        }
                        if (progressView != null) {
                            progressView.setVisibility(View.GONE);
                        }
                    }

                    // Progress is shown only while the request runs. Every callback clears
                    // generating again.
                    @Override
                    public void onStart() {
                        super.onStart();
                        if (progressView != null) {
                            generating = true;
                            progressView.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        }
    }

    /**
     * Puts the template, the fonts and the target package name into the intent read by readIntent.
     * NEW_TASK allows a start from a non-Activity context, and onNewIntent handles delivery to a
     * running instance.
     */
    public static void launch(Context context, WordCloudTemplateItem template, ArrayList<DouTuManager.WordCloudFontItem> fonts, String packageName) {
        Intent intent = new Intent(context, EmotionWordCloudActivity.class);
        intent.putExtra("template", template);
        intent.putExtra("packageName", packageName);
        intent.putParcelableArrayListExtra("fonts", fonts);
        intent.setExtrasClassLoader(WordCloudTemplateItem.class.getClassLoader());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Colour tab callback. A blank word stops it with a toast. Otherwise it regenerates when the
     * colour changed or no image is ready, so picking the same colour after a failure retries.
     */
    @Override
    public void onIndexSelected(int colorId) {
        if ((TextUtils.isEmpty(word) || TextUtils.isEmpty(word.trim()))) {
            imageReady = false;
            showToast(R.string.exp_pic_word_is_empty);
        } else if (this.colorId != colorId || !imageReady) {
            this.colorId = colorId;
            // Runs before requestGenerate so that typed, non-blank text replaces the held word in
            // the new request.
            syncWordToFragment();
            requestGenerate();
        }
    }

    /**
     * Font tab callback. It follows the same rules as onIndexSelected, using fontId in place of
     * colorId.
     */
    @Override
    public void onExpressionShown(int fontId) {
        if ((TextUtils.isEmpty(word) || TextUtils.isEmpty(word.trim()))) {
            imageReady = false;
            showToast(R.string.exp_pic_word_is_empty);
        } else if (this.fontId != fontId || !imageReady) {
            this.fontId = fontId;
            syncWordToFragment();
            requestGenerate();
        }
    }

    @Override
    public void onWordClicked(String word) {
        // The guard tests the picked word. The picked word replaces the held one when it differs,
        // when it is empty, or when no image is ready.
        if ((TextUtils.isEmpty(word) || TextUtils.isEmpty(word.trim()))) {
            imageReady = false;
            showToast(R.string.exp_pic_word_is_empty);
        } else if (TextUtils.isEmpty(word) || !word.equals(this.word) || !imageReady) {
            this.word = word;
            requestGenerate();
        }
    }

    /**
     * Non-blank typed text, after normalizeText, becomes the word, and the word tab is asked to
     * select it. Blank text leaves the word alone, but the empty string is still passed to
     * selectWord.
     */
    private void syncWordToFragment() {
        final String cleanText = normalizeText(textInput.getText().toString());
        if (!TextUtils.isEmpty(cleanText)) {
            word = cleanText;
        }
        // getFragment may return null if the page is not made yet, so the cast is guarded.
        Fragment f = tabAdapter.getFragment(0);
        if (f != null && f instanceof EmotionWordFragment) {
            EmotionWordFragment whoodFragment = (EmotionWordFragment) f;
            whoodFragment.selectWord(cleanText);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_exp_fav:
                // favBusy is set before any check, so even a tap that only shows a toast blocks
                // the next 500 ms.
                if (!favBusy) {
                    if (!favorited) {
                        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b499");
                        favBusy = true;
                        if (generating) {
                            showToast(R.string.exp_pic_generate_tips);
                        } else {
                            if (!StorageUtils.isSdCardMounted()) {
                                showToast(getString(R.string.exp_sdcard_not_found_fav));
                            } else if (TextUtils.isEmpty(imagePath)) {
                                showToast(getString(R.string.exp_pic_generating_error));
                            } else {
                                // Favouriting also needs enough free storage. Without it, only a
                                // toast is shown.
                                if (StorageUtils.isSdCardMounted() && StorageUtils.hasEnoughSpace()) {
                                    // The key is made from the current selection, the same key
                                    // updateFavState queries, so the icon and the stored favourite
                                    // match.
                                    Pair<String, String> pair = DouTuManager.createCacheKey(templateId, colorId, fontId, word);
                                    Intent intent = new Intent("com.tencent.qqinput.action.textexpress.EXP_FAV");
                                    intent.putExtra("image_path", imagePath);
                                    intent.putExtra("image_id", pair.first);
                                    intent.putExtra("image_desc", pair.second);
                                    intent.putExtra("from", "from_word_cloud");
                                    intent.putExtra("is_delete", false);
                                    sendBroadcast(intent);
                                    SettingProcessBroadcastReceiver.sendSettingBroadcast(getApplicationContext(), 138);
                                    // The icon changes right after the broadcast, before any
                                    // result. A later provider change or an error broadcast
                                    // triggers a new query that sets the real state.
                                    favorited = true;
                                    favIcon.setImageResource(R.drawable.ic_exp_fav_pressed);
                                } else {
                                    showToast(getString(R.string.exp_sdcard_not_enough));
                                }
                            }
                        }
                    } else {
                        favBusy = true;
                        if (generating) {
                            showToast(R.string.exp_pic_generate_tips);
                        } else {
                            // Removing a favourite uses the same key as adding one, and the same
                            // storage and image-path checks. Only the id and description are
                            // broadcast, not the image path.
                            Pair<String, String> pair = DouTuManager.createCacheKey(templateId, colorId, fontId, word);
                            if (!StorageUtils.isSdCardMounted()) {
                                showToast(getString(R.string.exp_sdcard_not_found_fav));
                            } else if (TextUtils.isEmpty(imagePath)) {
                                showToast(getString(R.string.exp_pic_generating_error));
                            } else {
                                Intent intent = new Intent("com.tencent.qqinput.action.textexpress.EXP_UNFAV");
                                intent.putExtra("image_id", pair.first);
                                intent.putExtra("image_desc", pair.second);
                                intent.putExtra("from", "from_word_cloud");
                                sendBroadcast(intent);
                                showToast(R.string.exp_fav_cancel_tips);
                                favorited = false;
                                favIcon.setImageResource(R.drawable.ic_exp_fav_normal);
                            }
                        }
                    }
                    // Clears the debounce after 500 ms. onDestroy removes this task if the screen
                    // closes first.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            favBusy = false;
                        }
                    }, 500);
                }
                break;
            case R.id.fl_exp_send:
                if (!sendBusy) {
                    // An empty word falls back to the first template word, the same rule
                    // readIntent uses.
                    if (TextUtils.isEmpty(word) && !TextUtils.isEmpty(template.words)) {
                        if(template.words.contains(",")) {
                            word = template.words.split(",")[0];
                        } else {
                            word = template.words;
                        }
                    }
                    sendBusy = true;
                    if (generating) {
                        showToast(R.string.exp_pic_generate_tips);
                    } else {
                        if (!StorageUtils.isSdCardMounted()) {
                            showToast(R.string.exp_sdcard_not_found_send);
                        } else if (TextUtils.isEmpty(imagePath)) {
                            showToast(R.string.exp_pic_generating_error);
                        } else {
                            Intent send = new Intent("com.tencent.qqinput.action.textexpress.EXP_SEND");
                            Pair<String, String> pair = DouTuManager.createCacheKey(templateId, colorId, fontId, word);
                            send.putExtra("image_path", imagePath);
                            // Stores the current word, font and colour in the template's local
                            // fields before the template is attached. These are the fields
                            // readIntent restores when the template's picture file exists.
                            template.localWord = word;
                            template.localFontId = fontId;
                            template.localColorId = colorId;
                            send.putExtra("word_cloud_item", template);
                            send.putExtra("image_id", pair.first);
                            send.putExtra("image_desc", pair.second);
                            send.putExtra("package_name", packageName);
                            send.putExtra("from", "from_word_cloud");
                            // Stats use the template's first word whatever was chosen. Pingbacks
                            // b500 and b501 record whether the sent word is one of the template
                            // words or not.
                            if (template != null && ListUtils.isNotEmpty(words)) {
                                PrimaryStatsCollector.getInstance().addSecondary(String.valueOf(template.id), words.get(0));
                            }
                            if (!TextUtils.isEmpty(word) && words.contains(word)) {
                                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b500");
                            } else {
                                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b501");
                            }
                            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b497");
                            // The keyboard is hidden and the screen closes only after a successful
                            // send broadcast. Rejected taps keep the screen open.
                            sendBroadcast(send);
                            hideKeyboard();
                            finish();
                            overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
                        }
                    }
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sendBusy = false;
                        }
                    }, 500);
                }
                break;
            case R.id.tv_exp_delete:
                // Clearing the text makes the watcher hide the delete and generate buttons.
                textInput.setText("");
                break;
            case R.id.tv_text_cancel:
                hideKeyboard();
                finish();
                overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
                break;
            case R.id.tv_img_generate:
                // The typed text is normalised first, so "  a   b " is handled as "a b".
                String cleanText = normalizeText(textInput.getText().toString());
                // Generate is blocked while a request is running. onWordClicked decides whether a
                // new request is needed.
                if (generating) {
                    showToast(R.string.exp_pic_generate_tips);
                } else {
                    generateView.setVisibility(View.GONE);
                    // onWordClicked rejects blank text with a toast. It regenerates only when the
                    // text differs from the held word or no image is ready.
                    onWordClicked(cleanText);
                    // The word tab is told to select the typed text even if onWordClicked started
                    // no request.
                    android.support.v4.app.Fragment f = tabAdapter.getFragment(0);
                    if (f != null && f instanceof EmotionWordFragment) {
                        EmotionWordFragment whoodFragment = (EmotionWordFragment) f;
                        whoodFragment.selectWord(cleanText);
                    }
                    hideKeyboard();
                }
                break;
        }
    }

    /**
     * Uses textInput's window token, so textInput must already be assigned.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(textInput.getWindowToken(), 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending 500 ms debounce tasks so none runs after the screen is gone.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        // Unregisters the observer and receiver that onCreate registered, so no favourite query
        // starts after destruction.
        if (favObserver != null) {
            getContentResolver().unregisterContentObserver(favObserver);
        }
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    /**
     * Lets the word fragment ask whether a request is running, and it reads the same flag the
     * buttons check.
     */
    @Override
    public boolean isPicGenerating() {
        return generating;
    }

    /**
     * Called by the word fragment. Clearing the field also hides the delete and generate buttons
     * through the watcher.
     */
    @Override
    public void onSelectionReset() {
        if (textInput != null) {
            textInput.setText("");
        }
    }

    /**
     * Asks the favourites provider, off the main thread, whether the selection's key is stored,
     * and sets favorited and the icon from the answer.
     */
    private void updateFavState(int templateId, int colorId, int fontId, String word) {
        Pair<String, String> pair = DouTuManager.createCacheKey(templateId, colorId, fontId, word);
        String itemId = pair.first;
        String itemDesc = pair.second;
        // Packs the selection into a query token. For template 3, colour 5 and font 2, the token
        // is 30502. It is distinct only while colorId and fontId stay below 100.
        final int token = templateId * 10000 + colorId * 100 + fontId;
        // One handler is made on first use and reused. It overrides onQueryComplete to apply each
        // result.
        if (queryHandler == null) {
            queryHandler = new AsyncQueryHandler(getContentResolver()) {
                @Override
                protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
                    super.onQueryComplete(token, cookie, cursor);
                    favorited = false;
                    int resId = R.drawable.ic_exp_fav_normal;
                    // One matching row or more means the item is a favourite. A null or empty
                    // cursor means it is not.
                    if (cursor != null && cursor.getCount() > 0) {
                        favorited = true;
                        resId = R.drawable.ic_exp_fav_pressed;
                    }
                    // If the screen is finishing, favorited is still updated but the icon is left
                    // alone.
                    if (!isFinishing()) {
                        favIcon.setImageResource(resId);
                    }
                    // The handler owns the cursor it gets, so the cursor is closed here once it
                    // has been read.
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                }
            };
        }
        // Cancels a query that has not started yet and has the same token, so a stale result is
        // not applied. The word is not in the token, so changing only the word also cancels the
        // older query.
        queryHandler.cancelOperation(token);
        String item_key = ThirdFavoriteManager.buildItemKey(itemId, itemDesc);
        // Matches rows whose exp_item_id equals the key built from the cache id and description.
        queryHandler.startQuery(token, null, ThirdFavoriteProvider.CONTENT_URI, null, "exp_item_id=?", new String[]{ item_key },  null);
    }

    private ContentObserver favObserver;
    private BroadcastReceiver receiver;

    // ASCII字符记半个单位，其他字符记一个单位，空格不计
    static long countUnits(CharSequence chars) {
        // Counts in halves and rounds at the end. "ab中" gives 0.5 + 0.5 + 1 = 2, and "abc" gives
        // 1.5, which Math.round makes 2.
        double units = 0;
        int len = chars.length();
        for (int i = 0; i < len; i++) {
            char v1 = chars.charAt(i);
            char v2 = chars.charAt(i);
            // Ordinary spaces and ideographic spaces (U+3000) cost nothing, so only visible
            // characters count toward the limit.
            if (!(v2 == ' ' || v2 == '\u3000')) {
                // Characters from 1 to 126 count half a unit. Every other character, including
                // each half of a surrogate pair, counts one.
                if (v1 > 0 && v1 < 127) {
                    units+= 0.5;
                } else {
                    units+= 1;
                }
            }
        }
        return Math.round(units);
    }
}
