/*
 * Builds one page of a font-picker grid with four tiles, each made of a preview image, a name
 * label and a selection marker. setData maps a page index onto a font list. Slot one of page 0 is
 * the system default, the fonts follow in list order, and a tile placed right after the last font
 * opens the font activity to add more. Tapping a font tile makes it the current font through
 * FontManager, refreshes the toolboard, and shows the marker if ConfigSetting now names that font;
 * a long press asks to delete the font instead. Preview bitmaps are scaled to a size taken from
 * the QSInputMgr factors and belong to this view until recycle releases them.
 */
package com.tencent.qqpinyin.thirdfont;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.os.IBinder;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.activity.FontActivity;
import com.tencent.qqpinyin.client.SoundManager;
import com.tencent.qqpinyin.custom_skin.SkinColorCenter;
import com.tencent.qqpinyin.report.sogou.DataLogger;
import com.tencent.qqpinyin.settings.ConfigSetting;
import com.tencent.qqpinyin.skin.common.QSFontPool;
import com.tencent.qqpinyin.skin.interfaces.IQSParam;
import com.tencent.qqpinyin.skin.platform.QSInputMgr;
import com.tencent.qqpinyin.toolboard.ToolboardConst;
import com.tencent.qqpinyin.toolboard.ToolboardManager;
import com.tencent.qqpinyin.widget.QAlertDialog;

import java.util.List;

public class FontPagerItemView extends FrameLayout {
    /**
     * Context used to reach assets and to start the font activity; the constructors set it before
     * setupViews runs.
     */
    Context mContext;
    /**
     * Gives access to the view manager (toolbar, keyboard and candidate views) and the platform;
     * the click handlers and the delete dialog all depend on it being set.
     */
    IQSParam mQSParem;
    FontManager mFontManager = FontManager.getInstance();
    SoundManager mSoundManager;
    private ImageView mFontOne;
    private ImageView mFontTwo;
    private ImageView mFontThree;
    private ImageView mFontFour;
    private TextView mNameOne;
    private TextView mNameTwo;
    private TextView mNameThree;
    private TextView mNameFour;
    private ImageView mFontChooseOne;
    private ImageView mFontChooseTwo;
    private ImageView mFontChooseThree;
    private ImageView mFontChooseFour;
    /**
     * Static, so every instance shares one typeface; each call to setupViews reloads it.
     */
    private static Typeface mTypeface;
    /**
     * Label shown under the default tile in slot one of page 0.
     */
    private static String defText = "系统默认";
    private static String moreText = "";
    /**
     * Per-tile preview bitmaps, kept so recycle can free them; each setFont* or setDefFont call
     * overwrites its slot's field without recycling the previous value.
     */
    private Bitmap mBitmapOne;
    private Bitmap mBitmapTwo;
    private Bitmap mBitmapThree;
    private Bitmap mBitmapFour;
    /**
     * One marker bitmap shared by all four marker views, so recycle frees it only once.
     */
    private Bitmap mBitmapChoose;
    /**
     * Set by a long press so that the click Android still delivers when the finger lifts (the
     * long-click listeners return false) is ignored; each click handler resets it afterwards.
     */
    boolean isLong = false;
    Choose choose = Choose.One;

    /**
     * Decodes an image file from the file system and rescales it to a fixed tile size, returning
     * null on any failure. A null decode result makes bm.getHeight() throw, and the catch turns
     * that into a null return.
     */
    public static final Bitmap lessenUriImage(String uri) {
        Bitmap bm = null;
        // Target size: with both factors at 1.0, height is 177 and width is (int)(177 * 0.920904),
        // which is 163. Note how the names are used below: the value named height is applied as
        // the bitmap's pixel width and the value named width as its pixel height, giving 177 by
        // 163 in this example.
        int height = (int) (177 * Math.min(QSInputMgr.mAbsFactorX, QSInputMgr.mAbsFactorY));
        int width = (int) (height * 0.920904f);
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            bm = BitmapFactory.decodeFile(uri, options);

            // Scales only when the decoded size differs from the target. The scale factors map the
            // source width onto height and the source height onto width, so the result matches
            // exactly what this check compares against.
            if (bm.getHeight() != width || bm.getWidth() != height) {
                Matrix matrix = new Matrix();
                matrix.postScale((height * 1.0f) / bm.getWidth(), width * 1.0f / bm.getHeight());
                Bitmap bitmap = Bitmap.createBitmap(bm, 0, 0,
                        bm.getWidth(), bm.getHeight(), matrix, true);
                // createBitmap can return the source itself when no change is needed; the source
                // is recycled only when a new bitmap was made, so the returned one is never
                // recycled.
                if (bm != bitmap && bm != null) {
                    bm.recycle();
                    bm = null;
                }
                bm = bitmap;
            }
        } catch (Exception e) {
            bm = null;
        }
        return bm;
    }

    /**
     * Same decoding and scaling as the file-based overload, but reads the image from the app's
     * assets, which is where the default, more and choose images live. An asset that cannot be
     * opened throws, and the catch returns null.
     */
    public static final Bitmap lessenUriImage(String uri, AssetManager assetManager) {
        Bitmap bm = null;
        int height = (int) (177 * Math.min(QSInputMgr.mAbsFactorX, QSInputMgr.mAbsFactorY));
        int width = (int) (height * 0.920904f);
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            bm =  BitmapFactory.decodeStream(assetManager.open(uri));

            if (bm.getHeight() != width || bm.getWidth() != height) {
                Matrix matrix = new Matrix();
                matrix.postScale((height * 1.0f) / bm.getWidth(), width * 1.0f / bm.getHeight());
                Bitmap bitmap = Bitmap.createBitmap(bm, 0, 0,
                        bm.getWidth(), bm.getHeight(), matrix, true);
                if (bm != bitmap && bm != null) {
                    bm.recycle();
                    bm = null;
                }
                bm = bitmap;
            }
        } catch (Exception e) {
            bm = null;
        }

        return bm;
    }

    /**
     * Layout-inflation constructor; it sets neither the IQSParam nor the SoundManager that the
     * click handlers use.
     */
    public FontPagerItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setupViews();
    }

    /**
     * Constructor used when the page is built in code; it supplies the param and sound manager
     * that the tile handlers need.
     */
    public FontPagerItemView(Context context, IQSParam qsParem, SoundManager soundmanager) {
        super(context);
        mContext = context;
        mQSParem = qsParem;
        mSoundManager = soundmanager;
        setupViews();
    }

    /**
     * Identifies which of the four tiles carries the selection marker.
     */
    enum Choose {One, Two, Three, Four}

    /**
     * Hides all four markers and then shows only the one for chooseLocal, so at most one marker is
     * visible after each call.
     */
    final void setChooseGone(Choose chooseLocal) {
        mFontChooseOne.setVisibility(GONE);
        mFontChooseTwo.setVisibility(GONE);
        mFontChooseThree.setVisibility(GONE);
        mFontChooseFour.setVisibility(GONE);
        if (chooseLocal == Choose.One) {
            mFontChooseOne.setVisibility(VISIBLE);
        } else if (chooseLocal == Choose.Two) {
            mFontChooseTwo.setVisibility(VISIBLE);
        } else if (chooseLocal == Choose.Three) {
            mFontChooseThree.setVisibility(VISIBLE);
        } else if (chooseLocal == Choose.Four) {
            mFontChooseFour.setVisibility(VISIBLE);
        }
    }
    /**
     * Asset paths for the default tile, the add-more tile and the marker, with night-skin variants
     * chosen through ToolboardConst.isNightSkin().
     */
    private String defPath = "custom_fonts/default.png";
    private String morePath = "custom_fonts/more.png";
    private String moreNightPath =  "custom_fonts/more_night.png";
    private String defNightPath =   "custom_fonts/default_night.png";
    private String choosePath = "custom_fonts/choose.png";

    /**
     * Fills slot one with the system-default entry. Nothing is bound if the asset image fails to
     * load, so the tile stays blank and does not react to taps.
     */
    private void setDefFont() {
        if (ToolboardConst.isNightSkin()) {
            mBitmapOne = lessenUriImage(defNightPath, mContext.getAssets());
        } else {
            mBitmapOne = lessenUriImage(defPath, mContext.getAssets());
        }
        if (mBitmapOne != null) {
            mNameOne.setText(defText);
            mFontOne.setImageBitmap(mBitmapOne);
            // Marks the tile when the stored candidate font equals FontManager.defFont, that is,
            // when no custom font is in use.
            if (FontManager.defFont.equals(ConfigSetting.getInstance().getCandFont())) {
                setChooseGone(Choose.One);
            }
            mFontOne.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    mSoundManager.playSoundOfKeyPress(true, null, 5);
                    // Passing null to setFont selects the default font. The marker check that
                    // follows reads ConfigSetting again, so it reflects whatever setFont stored.
                    mFontManager.setFont(null);
                    mFontManager.candIQCtrlClear();
                    mQSParem.getViewManager().getToolbarView().getToolboardManager().updateFontBoardView(14);
                    if (FontManager.defFont.equals(ConfigSetting.getInstance().getCandFont())) {
                        setChooseGone(Choose.One);
                    }
                }
            });
        }
    }


    /**
     * Fills slot one either with the add-more tile (ismore) or with a font. Font previews come
     * from the font's own folder on disk, not from assets, and are named setting_night.png or
     * setting_default.png. fontInfo may be null only when ismore is true.
     */
    private void setFontOne(boolean ismore, final FontInfo fontInfo) {
        if (ismore) {
            mBitmapOne = lessenUriImage(morePath, mContext.getAssets());
            if (ToolboardConst.isNightSkin()) {
                mBitmapOne = lessenUriImage(moreNightPath, mContext.getAssets());
            } else {
                mBitmapOne = lessenUriImage(morePath, mContext.getAssets());
            }
            if (mBitmapOne != null) {
                mFontOne.setImageBitmap(mBitmapOne);
                mNameOne.setText(moreText);
                mFontOne.setOnClickListener(mNewFontListener);
            }
        } else {
            if (ToolboardConst.isNightSkin()) {
                mBitmapOne = lessenUriImage(fontInfo.mSettingPicPath + "setting_night.png");
            } else {
                mBitmapOne = lessenUriImage(fontInfo.mSettingPicPath + "setting_default.png");
            }
            if (mBitmapOne != null) {
                mFontOne.setImageBitmap(mBitmapOne);
                mNameOne.setText(fontInfo.fontName);
                // Shows the marker at load time if this font is already the candidate font.
                if (ConfigSetting.getInstance().getCandFont().equals(fontInfo.fontFileName)) {
                    setChooseGone(Choose.One);
                }
                mFontOne.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // Skips the selection when this click is the release that follows a long
                        // press. In either case isLong is cleared so the next tap works normally.
                        if (!isLong) {
                            mSoundManager.playSoundOfKeyPress(true, null, 5);
                            mFontManager.setFont(fontInfo);
                            // Order matters here: the font is stored first, then the candidate
                            // control is cleared and the font board refreshed, and only then is
                            // the marker shown, if the config now names this font's file.
                            mFontManager.candIQCtrlClear();
                            mQSParem.getViewManager().getToolbarView().getToolboardManager().updateFontBoardView(14);
                            if (ConfigSetting.getInstance().getCandFont().equals(fontInfo.fontFileName)) {
                                setChooseGone(Choose.One);
                            }
                        }
                        isLong = false;
                    }
                });
                OnLongClickListener longClickListener = new OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        isLong = true;
                        showDeleteAlert(v, fontInfo);
                        // Returning false leaves the event unconsumed, so a click still follows
                        // the long press; isLong is what stops that click from also selecting the
                        // font.
                        return false;
                    }
                };

                mFontOne.setOnLongClickListener(longClickListener);
                // The same listener goes on the marker view, so a long press works whether it
                // lands on the tile image or on the marker.
                mFontChooseOne.setOnLongClickListener(longClickListener);
            }
        }
    }

    /**
     * Slot-two version of setFontOne, with the same branches, listeners and marker rules,
     * targeting the second tile and Choose.Two.
     */
    private void setFontTwo(boolean ismore, final FontInfo fontInfo) {
        if (ismore) {
            if (ToolboardConst.isNightSkin()) {
                mBitmapTwo = lessenUriImage(moreNightPath, mContext.getAssets());
            } else {
                mBitmapTwo = lessenUriImage(morePath, mContext.getAssets());
            }
            if (mBitmapTwo != null) {
                mNameTwo.setText(moreText);
                mFontTwo.setImageBitmap(mBitmapTwo);
                mFontTwo.setOnClickListener(mNewFontListener);
            }
        } else {
            if (ToolboardConst.isNightSkin()) {
                mBitmapTwo = lessenUriImage(fontInfo.mSettingPicPath + "setting_night.png");
            } else {
                mBitmapTwo = lessenUriImage(fontInfo.mSettingPicPath + "setting_default.png");
            }
            if (mBitmapTwo != null) {
                mFontTwo.setImageBitmap(mBitmapTwo);
                mNameTwo.setText(fontInfo.fontName);
                if (ConfigSetting.getInstance().getCandFont().equals(fontInfo.fontFileName)) {
                    setChooseGone(Choose.Two);
                }
                mFontTwo.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        if (!isLong) {
                            mSoundManager.playSoundOfKeyPress(true, null, 5);
                            mFontManager.setFont(fontInfo);
                            mFontManager.candIQCtrlClear();
                            mQSParem.getViewManager().getToolbarView().getToolboardManager().updateFontBoardView(14);
                            if (ConfigSetting.getInstance().getCandFont().equals(fontInfo.fontFileName)) {
                                setChooseGone(Choose.Two);
                            }
                        }
                        isLong = false;
                    }
                });
                OnLongClickListener longClickListener = new OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        isLong = true;
                        showDeleteAlert(v, fontInfo);
                        return false;
                    }
                };
                mFontTwo.setOnLongClickListener(longClickListener);
                mFontChooseTwo.setOnLongClickListener(longClickListener);
            }
        }
    }

    /**
     * Slot-three version of setFontOne, targeting the third tile and Choose.Three.
     */
    private void setFontThree(boolean ismore, final FontInfo fontInfo) {
        if (ismore) {
            if (ToolboardConst.isNightSkin()) {
                mBitmapThree = lessenUriImage(moreNightPath, mContext.getAssets());
            } else {
                mBitmapThree = lessenUriImage(morePath, mContext.getAssets());
            }
            if (mBitmapThree != null) {
                mNameThree.setText(moreText);
                mFontThree.setImageBitmap(mBitmapThree);
                mFontThree.setOnClickListener(mNewFontListener);
            }
        } else {
            if (ToolboardConst.isNightSkin()) {
                mBitmapThree = lessenUriImage(fontInfo.mSettingPicPath + "setting_night.png");
            } else {
                mBitmapThree = lessenUriImage(fontInfo.mSettingPicPath + "setting_default.png");
            }
            if (mBitmapThree != null) {
                mFontThree.setImageBitmap(mBitmapThree);
                mNameThree.setText(fontInfo.fontName);
                if (ConfigSetting.getInstance().getCandFont().equals(fontInfo.fontFileName)) {
                    setChooseGone(Choose.Three);
                }
                mFontThree.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        if (!isLong) {
                            mSoundManager.playSoundOfKeyPress(true, null, 5);
                            mFontManager.setFont(fontInfo);
                            mFontManager.candIQCtrlClear();
                            mQSParem.getViewManager().getToolbarView().getToolboardManager().updateFontBoardView(14);
                            if (ConfigSetting.getInstance().getCandFont().equals(fontInfo.fontFileName)) {
                                setChooseGone(Choose.Three);
                            }
                        }
                        isLong = false;
                    }
                });
                OnLongClickListener longClickListener = new OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        isLong = true;
                        showDeleteAlert(v, fontInfo);
                        return false;
                    }
                };
                mFontThree.setOnLongClickListener(longClickListener);
                mFontChooseThree.setOnLongClickListener(longClickListener);
            }
        }
    }


    /**
     * Slot-four version of setFontOne, targeting the fourth tile and Choose.Four.
     */
    private void setFontFour(boolean ismore, final FontInfo fontInfo) {
        if (ismore) {
            if (ToolboardConst.isNightSkin()) {
                mBitmapFour = lessenUriImage(moreNightPath, mContext.getAssets());
            } else {
                mBitmapFour = lessenUriImage(morePath, mContext.getAssets());
            }
            if (mBitmapFour != null) {
                mNameFour.setText(moreText);
                mFontFour.setImageBitmap(mBitmapFour);
                mFontFour.setOnClickListener(mNewFontListener);
            }
        } else {
            if (ToolboardConst.isNightSkin()) {
                mBitmapFour = lessenUriImage(fontInfo.mSettingPicPath + "setting_night.png");
            } else {
                mBitmapFour = lessenUriImage(fontInfo.mSettingPicPath + "setting_default.png");
            }
            if (mBitmapFour != null) {
                mFontFour.setImageBitmap(mBitmapFour);
                mNameFour.setText(fontInfo.fontName);

                if (ConfigSetting.getInstance().getCandFont().equals(fontInfo.fontFileName)) {
                    setChooseGone(Choose.Four);
                }

                mFontFour.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        if (!isLong) {
                            mSoundManager.playSoundOfKeyPress(true, null, 5);
                            mFontManager.setFont(fontInfo);
                            mFontManager.candIQCtrlClear();
                            mQSParem.getViewManager().getToolbarView().getToolboardManager().updateFontBoardView(14);
                            if (ConfigSetting.getInstance().getCandFont().equals(fontInfo.fontFileName)) {
                                setChooseGone(Choose.Four);
                            }
                        }
                        isLong = false;
                    }
                });

                OnLongClickListener longClickListener = new OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        isLong = true;
                        showDeleteAlert(v, fontInfo);
                        return false;
                    }
                };
                mFontFour.setOnLongClickListener(longClickListener);
                mFontChooseFour.setOnLongClickListener(longClickListener);
            }
        }
    }

    /**
     * Builds the view tree once per instance: it loads the icon typeface, inflates the night or
     * day layout, looks up the twelve child views, hides every marker, and adds the content to
     * this FrameLayout.
     */
    private void setupViews() {
        // Uses the cached typeface when QSFontPool has one and falls back to creating it from the
        // bundled asset.
        mTypeface = QSFontPool.getTypefaceFromCache("QSIcon");
        if (mTypeface == null) {
            mTypeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/QSIcon.ttf");
        }
        LayoutInflater mInflater;
        // Inflates with the application context and a null parent; the content is attached by
        // addView at the end of this method.
        mInflater = LayoutInflater.from(getContext().getApplicationContext());
        View mContent = null;
        if (ToolboardConst.isNightSkin()) {
            mContent = mInflater.inflate(R.layout.layout_custom_fontitem_night,
                    null);
        } else {
            mContent = mInflater.inflate(R.layout.layout_custom_fontitem,
                    null);
        }

        mFontOne = (ImageView) mContent.findViewById(R.id.font_one);
        mFontTwo = (ImageView) mContent.findViewById(R.id.font_two);
        mFontThree = (ImageView) mContent.findViewById(R.id.font_three);
        mFontFour = (ImageView) mContent.findViewById(R.id.font_four);
        mNameOne = (TextView) mContent.findViewById(R.id.font_name_one);
        mNameTwo = (TextView) mContent.findViewById(R.id.font_name_two);
        mNameThree = (TextView) mContent.findViewById(R.id.font_name_three);
        mNameFour = (TextView) mContent.findViewById(R.id.font_name_four);
        mFontChooseOne = (ImageView) mContent.findViewById(R.id.font_choose_one);
        mFontChooseTwo = (ImageView) mContent.findViewById(R.id.font_choose_two);
        mFontChooseThree = (ImageView) mContent.findViewById(R.id.font_choose_three);
        mFontChooseFour = (ImageView) mContent.findViewById(R.id.font_choose_four);
        // All markers start hidden; setChooseGone later shows one when a tile matches the
        // configured font.
        mFontChooseOne.setVisibility(GONE);
        mFontChooseTwo.setVisibility(GONE);
        mFontChooseThree.setVisibility(GONE);
        mFontChooseFour.setVisibility(GONE);

        mBitmapChoose = lessenUriImage(choosePath, mContext.getAssets());
        mFontChooseOne.setImageBitmap(mBitmapChoose);
        mFontChooseTwo.setImageBitmap(mBitmapChoose);
        mFontChooseThree.setImageBitmap(mBitmapChoose);
        mFontChooseFour.setImageBitmap(mBitmapChoose);

        // Must run after the name TextViews are looked up, because it recolours them.
        updateForColorfulSkin();

        addView(mContent);
    }

    /**
     * Applies the skin's normal key-font colour to the four name labels; if SkinColorCenter
     * returns null, the layout's colours are kept.
     */
    private void updateForColorfulSkin() {
        SkinColorCenter skinColorCenter = SkinColorCenter.getInstence(mContext);
        if (skinColorCenter != null) {
            int normalColor = skinColorCenter.getKeyFontNormalColor();
            mNameOne.setTextColor(normalColor);
            mNameTwo.setTextColor(normalColor);
            mNameThree.setTextColor(normalColor);
            mNameFour.setTextColor(normalColor);
        }
    }

    /**
     * Shared handler for the add-more tile. It closes the toolboard and hides the input window
     * before opening the font management activity.
     */
    OnClickListener mNewFontListener = new OnClickListener() {
        @Override
        public void onClick(View arg0) {
            mSoundManager.playSoundOfKeyPress(true, null, 5);
            ToolboardManager.dismissBoard();
            mQSParem.getPlatform().hideImeWindow();

            DataLogger.getInstance().log(DataLogger.FONT_ADD_CLICK);
            Intent intent = new Intent(mContext, FontActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a context that is
            // not an activity. CLEAR_TOP brings an existing FontActivity to the front instead of
            // stacking another copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mContext.startActivity(intent);
        }
    };

    public void reload() {
    }

    /**
     * Frees every bitmap this view owns and then detaches them from the ImageViews. The tiles show
     * nothing until setData loads new images, and setData does not reload the shared marker
     * bitmap.
     */
    public void recycle() {
        // Checking isRecycled makes a second call to recycle harmless; each field is also nulled
        // after it is freed.
        if (mBitmapOne != null && !mBitmapOne.isRecycled()) {
            mBitmapOne.recycle();
            mBitmapOne = null;
        }
        if (mBitmapTwo != null && !mBitmapTwo.isRecycled()) {
            mBitmapTwo.recycle();
            mBitmapTwo = null;
        }

        if (mBitmapThree != null && !mBitmapThree.isRecycled()) {
            mBitmapThree.recycle();
            mBitmapThree = null;
        }
        if (mBitmapFour != null && !mBitmapFour.isRecycled()) {
            mBitmapFour.recycle();
            mBitmapFour = null;
        }
        if (mBitmapChoose != null && !mBitmapChoose.isRecycled()) {
            mBitmapChoose.recycle();
            mBitmapChoose = null;
        }

        mFontOne.setImageBitmap(null);
        mFontTwo.setImageBitmap(null);
        mFontThree.setImageBitmap(null);
        mFontFour.setImageBitmap(null);
        mFontChooseOne.setImageBitmap(null);
        mFontChooseTwo.setImageBitmap(null);
        mFontChooseThree.setImageBitmap(null);
        mFontChooseFour.setImageBitmap(null);
    }

    /**
     * Lays out page item of the grid. Treat the whole grid as slots: slot 0 is the default, slots
     * 1 to size are fonts 0 to size-1, and slot size+1 is the add-more tile. Page item shows slots
     * item*4 to item*4+3, and font index = slot - 1.
     */
    public void setData(List<FontInfo> fontInfo, int item) {
        // With no fonts, page 0 shows only the default tile and the add-more tile; the item value
        // is not consulted in this case.
        if (fontInfo == null || fontInfo.size() == 0) {
            setDefFont();
            setFontTwo(true, null);
        } else {
            int size = fontInfo.size();
            // Page 0: the default tile comes first, then up to three fonts. With size 2 the
            // add-more tile lands in slot four; with three or more fonts it moves to a later page.
            if (item == 0) {
                setDefFont();
                if (size == 0) {
                    setFontThree(true, null);
                } else if (size == 1) {
                    setFontTwo(false, fontInfo.get(0));
                    setFontThree(true, null);
                } else if (size == 2) {
                    setFontTwo(false, fontInfo.get(0));
                    setFontThree(false, fontInfo.get(1));
                    setFontFour(true, null);
                } else {
                    setFontTwo(false, fontInfo.get(0));
                    setFontThree(false, fontInfo.get(1));
                    setFontFour(false, fontInfo.get(2));
                }
            } else if (item > 0 && size + 1 >= item * 4 + 4) {
                setFontOne(false, fontInfo.get((item) * 4 - 1));
                setFontTwo(false, fontInfo.get((item) * 4 + 1 - 1));
                setFontThree(false, fontInfo.get((item) * 4 + 2 - 1));
                setFontFour(false, fontInfo.get((item) * 4 + 3 - 1));
            } else if (item > 0 && size + 1 < item * 4 + 4) {
                if (size + 1 == item * 4) {
                    setFontOne(true, null);
                } else if (size + 1 == item * 4 + 1) {
                    setFontOne(false, fontInfo.get((item) * 4 - 1));
                    setFontTwo(true, null);
                } else if (size + 1 == item * 4 + 2) {
                    setFontOne(false, fontInfo.get((item) * 4 - 1));
                    setFontTwo(false, fontInfo.get((item) * 4));
                    setFontThree(true, null);
                } else if (size + 1 == item * 4 + 3) {
                    setFontOne(false, fontInfo.get((item) * 4 - 1));
                    setFontTwo(false, fontInfo.get((item) * 4));
                    setFontThree(false, fontInfo.get((item) * 4 + 1));
                    setFontFour(true, null);
                }
            }
        }
    }

    /**
     * Hides all four markers without showing any, unlike setChooseGone, which always shows one of
     * them.
     */
    public void setGone() {
        mFontChooseOne.setVisibility(GONE);
        mFontChooseTwo.setVisibility(GONE);
        mFontChooseThree.setVisibility(GONE);
        mFontChooseFour.setVisibility(GONE);
    }


    /**
     * Picks a view whose window can host a dialog. The keyboard view is preferred, the candidate
     * view is the fallback, and either is used only if its window token exists and its binder is
     * alive; otherwise null is returned.
     */
    public View getparentView() {
        View pview = mQSParem.getViewManager().getKeyboardView();
        if (pview != null) {
            IBinder bd = pview.getWindowToken();
            if (bd == null || !bd.isBinderAlive()) {
                pview = null;
            }
        }
        if (null == pview) {
            pview = mQSParem.getViewManager().getCandidateView();
            if (pview != null) {
                IBinder bd = pview.getWindowToken();
                if (bd != null && bd.isBinderAlive()) {
                } else {
                    pview = null;
                }
            }
        }
        return pview;
    }

    /**
     * Shows a confirmation dialog for deleting fontInfo. The view passed in as v is not used.
     */
    protected void showDeleteAlert(View v, final FontInfo fontInfo) {
        final QAlertDialog dialog = new QAlertDialog(mContext);
        Window window = dialog.create().getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // The dialog borrows the window token of the live keyboard or candidate view and is typed
        // as an attached application dialog, so it can appear over the input method window.
        // getparentView must return non-null here.
        layoutParams.token = getparentView().getWindowToken();
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        window.setAttributes(layoutParams);
        // FLAG_ALT_FOCUSABLE_IM keeps the dialog from interacting with the input method in the
        // usual way, so the keyboard underneath stays as it is.
        window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.setPareView(mQSParem.getViewManager().getKeyboardView());
        dialog.setTitle(R.string.toolboard_confirm);
        dialog.setMessage("确定删除该字体？");
        dialog.setPositiveButton(R.string.toolboard_ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Removes the font from the manager and deletes it. If it was the active candidate
                // font, the selection falls back to the default, and the font board is then
                // rebuilt through updateView(14).
                FontManager.getInstance().removeFont(fontInfo);
                FontManager.getInstance().delete(fontInfo);
                if (fontInfo.fontFileName.equals(ConfigSetting.getInstance().getCandFont())) {
                    FontManager.getInstance().setFont(null);
                }
                mQSParem.getViewManager().getToolbarView().getToolboardManager().updateView(14);

            }
        });
        //关闭
        dialog.setNegativeButton(R.string.toolboard_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        // Shows the dialog after both buttons are set; cancelling closes it and changes nothing.
        dialog.show();
    }
}
