/*
 * Lets the user set the two colors of a skin area, plus an optional third "exclusive" color for
 * some words, using two seek bars. One bar picks a hue and the other picks a shade on a white, hue
 * and black ramp. The fragment tag picks the target: "0" for key colors, "1" for background
 * colors, "2" for font colors. Lifecycle order matters. onAttach stores the host as the callback.
 * onCreate reads the arguments. onViewCreated finds views and registers the radio listener.
 * onActivityCreated builds the seek bars and then checks the starting option, which restores that
 * option's saved progress. Each user drag writes the new color back through the callback, and
 * onPause reports all progress values.
 */
package com.tencent.qqpinyin.skinstore.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.adapter.BaseRecyclerAdapter;
import com.tencent.qqpinyin.skinstore.helper.ColorGradient;
import com.tencent.qqpinyin.skinstore.helper.DeprecatedViewHelper;
import com.tencent.qqpinyin.skinstore.fragment.callback.ColorSettingView;
import com.tencent.qqpinyin.skinstore.fragment.base.BaseFragment;
import com.tencent.qqpinyin.skinstore.widge.GradientColorSeekBar;
import com.tencent.qqpinyin.skinstore.widge.ItemDecorationBuilder;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutResolver;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.util.CollectionUtils;
import com.tencent.qqpinyin.util.ColorBlendUtils;
import com.tencent.qqpinyin.util.BitmapHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The radio groups report checked changes to this fragment itself; only the group that matches the
 * tag gets the listener.
 */
public class SkinColorSeekBarFragment extends BaseFragment
        implements RadioGroup.OnCheckedChangeListener {
    /**
     * The color of the first option. Its default comes from the tag, and the "color" argument
     * replaces it; other tags leave it 0 unless colors are passed in.
     */
    private int firstColor;

    private int secondColor;
    /**
     * The color of the third font option (tag "2" only); it is sent to the callback together with
     * specialWords.
     */
    private int specialColor = 0xFFFFE200;
    // Color bar and gradient bar progress for each of the three options.
    private int[] progresses = new int[]{0, 50, 0, 50, 0, 50};
    /**
     * The words drawn in specialColor. Clicks in the font list and getFontPairs change it in
     * place, and it is never set to null.
     */
    private ArrayList<String> specialWords = new ArrayList<>();
    /**
     * The radio id checked last. setGradientProgress and applyColor branch on it, and it stays 0
     * until the first check, so both do nothing before then.
     */
    private int checkedOption;
    /**
     * Picks between the two font string arrays, the two item layouts and the spacing of the font
     * list.
     */
    private boolean is26;
    /**
     * Whether the third font option is open: when true, its button shows a color swatch instead of
     * the add icon and the word list is visible.
     */
    private boolean exclusiveOpen;
    /**
     * The option index 0, 1 or 2. It is read from the arguments, chooses the first checked radio,
     * and goes back to the host in notifyProgress.
     */
    private int selectedPosition;

    private ColorSettingView callback;
    /**
     * Created only for tag "2" in onActivityCreated, so showFontList must not run before that.
     */
    private BaseRecyclerAdapter<Pair<String, Boolean>> fontAdapter;

    private GradientColorSeekBar colorSeekBar;
    private SeekBar gradientSeekBar;
    private RadioGroup colorOptionGroup;
    private RadioGroup fontOptionGroup;
    private RadioButton colorFirstButton;
    private RadioButton colorSecondButton;
    private TextView colorFirstText;
    private TextView colorSecondText;
    private View fontSpecialView;
    private RadioButton fontFirstButton;
    private RadioButton fontSecondButton;
    private RadioButton fontThirdButton;
    private RecyclerView fontList;
    private View trianglePoint;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException when the host activity does not implement ColorSettingView.
        callback = (ColorSettingView) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        int[] colors = null;
        if (arguments != null) {
            // A supplied array replaces the six-entry default as is, so it needs at least six
            // entries; indexes up to 5 are read.
            int[] _progresses = arguments.getIntArray("progress");
            if (_progresses != null) {
                progresses = _progresses;
            }
            // When given, this array needs at least two entries, as indexes 0 and 1 are read
            // below.
            colors = arguments.getIntArray("color");

            is26 = arguments.getBoolean("is26");
            exclusiveOpen = arguments.getBoolean("isOpen");
            ArrayList<String> _words = arguments.getStringArrayList("words");
            // A missing or empty list keeps the current empty list, so specialWords is never null.
            if (CollectionUtils.isNotEmpty(_words)) {
                specialWords = _words;
            }
            selectedPosition = arguments.getInt("position", 0);
            specialColor = arguments.getInt("color2", 0xFFFFE200);
        }
        String tag = getTag();
        // The tag sets the default pair. For example, tag "1" starts with 0xFF2CE6AB and
        // 0xFFFFE200.
        if ("0".equals(tag)) {
            firstColor = 0xFF00B584;
            secondColor = 0xFF252525;
        } else if ("1".equals(tag)) {
            firstColor = 0xFF2CE6AB;
            secondColor = 0xFFFFE200;
        }
        // Colors passed in win over the tag defaults.
        if (colors != null) {
            firstColor = colors[0];
            secondColor = colors[1];
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_skin_color_seekbar, container, false);
        AutoLayoutResolver.applyScaled(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        colorSeekBar = (GradientColorSeekBar) $(view, R.id.sb_skin_diy_color);
        gradientSeekBar = (SeekBar) $(view, R.id.sb_skin_diy_gradient);
        colorOptionGroup = (RadioGroup) $(view, R.id.rg_color_option);
        fontOptionGroup = (RadioGroup) $(view, R.id.rg_font_option);
        colorFirstButton = (RadioButton) $(view, R.id.rb_color_first);
        colorSecondButton = (RadioButton) $(view, R.id.rb_color_second);
        colorFirstText = (TextView) $(view, R.id.tv_color_first);
        colorSecondText = (TextView) $(view, R.id.tv_color_second);
        fontSpecialView = $(view, R.id.fl_font_special);
        trianglePoint = $(view, R.id.v_triangle_point);
        fontList = (RecyclerView) $(view, R.id.rv_color_font_list);
        // A horizontal, non-reversed row for the special-word chips.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.HORIZONTAL, false);
        fontList.setLayoutManager(layoutManager);
        fontFirstButton = (RadioButton) $(view, R.id.rb_font_first);
        fontSecondButton = (RadioButton) $(view, R.id.rb_font_second);
        fontThirdButton = (RadioButton) $(view, R.id.rb_font_third);

        String tag = getTag();
        // Tags "0" and "1" show only the two-button color group; the font row, the word list and
        // its pointer stay hidden.
        if ("0".equals(tag) || "1".equals(tag)) {
            fontSpecialView.setVisibility(View.GONE);
            colorOptionGroup.setVisibility(View.VISIBLE);
            fontList.setVisibility(View.GONE);
            trianglePoint.setVisibility(View.GONE);
            Drawable drawable1 = createColorDrawable(firstColor);
            DeprecatedViewHelper.setBackground(colorFirstButton, drawable1);
            Drawable drawable2 = createColorDrawable(secondColor);
            DeprecatedViewHelper.setBackground(colorSecondButton, drawable2);
            // The listener is set here, so the check() call in onActivityCreated already goes
            // through onCheckedChanged.
            colorOptionGroup.setOnCheckedChangeListener(this);
        } else if ("2".equals(tag)) {
            colorOptionGroup.setVisibility(View.GONE);
            fontSpecialView.setVisibility(View.VISIBLE);
            Drawable drawable1 = createColorDrawable(firstColor);
            DeprecatedViewHelper.setBackground(fontFirstButton, drawable1);
            Drawable drawable2 = createColorDrawable(secondColor);
            DeprecatedViewHelper.setBackground(fontSecondButton, drawable2);
            // The third button shows its swatch only when the option is open; otherwise it shows
            // the add icon.
            if (exclusiveOpen) {
                Drawable drawable3 = createColorDrawable(specialColor);
                DeprecatedViewHelper.setBackground(fontThirdButton, drawable3);
            } else {
                Drawable addDrawable = createAddDrawable();
                DeprecatedViewHelper.setBackground(fontThirdButton, addDrawable);
            }
            fontOptionGroup.setOnCheckedChangeListener(this);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        checkedOption = checkedId;
        switch (checkedId) {
            case R.id.rb_color_first:
                selectedPosition = 0;
                colorSeekBar.setProgress(progresses[0]);
                gradientSeekBar.setProgress(progresses[1]);
                break;
            case R.id.rb_color_second:
                selectedPosition = 1;
                colorSeekBar.setProgress(progresses[2]);
                gradientSeekBar.setProgress(progresses[3]);
                break;
            case R.id.rb_font_first:
                selectedPosition = 0;
                colorSeekBar.setProgress(progresses[0]);
                gradientSeekBar.setProgress(progresses[1]);
                // Choosing the first or second font option hides the word list, and hideFontList
                // may also close the third option.
                hideFontList();
                break;
            case R.id.rb_font_second:
                selectedPosition = 1;
                colorSeekBar.setProgress(progresses[2]);
                gradientSeekBar.setProgress(progresses[3]);
                hideFontList();
                break;
            case R.id.rb_font_third:
                selectedPosition = 2;
                // The first tap on a closed third option opens it: the add icon becomes a swatch
                // in specialColor, and the list is filled with changeSelected true so the first
                // word is chosen when none are chosen yet. This branch leaves both bars where they
                // are.
                if (!exclusiveOpen) {
                    exclusiveOpen = true;
                    Drawable drawable3 = createColorDrawable(specialColor);
                    DeprecatedViewHelper.setBackground(fontThirdButton, drawable3);
                    showFontList(true);
                } else {
                    // When the option is already open, this restores its saved progress (entries 4
                    // and 5) and shows the list again.
                    colorSeekBar.setProgress(progresses[4]);
                    gradientSeekBar.setProgress(progresses[5]);
                    fontList.setVisibility(View.VISIBLE);
                    trianglePoint.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }

    private void showFontList(boolean changeSelected) {
        // Fills the list from the font array marked with the current words, then sends the words
        // and specialColor to the host. It needs fontAdapter and callback to be set.
        fontList.setVisibility(View.VISIBLE);
        trianglePoint.setVisibility(View.VISIBLE);
        List<Pair<String, Boolean>> list = getFontPairs(getContext(), is26, changeSelected);
        fontAdapter.setData(list);
        callback.setSpecialTextColor(specialWords, specialColor);
    }

    private void hideFontList() {
        // Closes the third option only for tag "2", only while it is open and only when no word is
        // chosen; otherwise it stays open with its swatch. The list and pointer are hidden in
        // every case.
        if ("2".equals(getTag()) && CollectionUtils.isEmpty(specialWords)
                && exclusiveOpen) {
            exclusiveOpen = false;
            Drawable addDrawable = createAddDrawable();
            DeprecatedViewHelper.setBackground(fontThirdButton, addDrawable);
        }
        fontList.setVisibility(View.GONE);
        trianglePoint.setVisibility(View.GONE);
    }

    private void setGradientProgress(int checkedId, boolean enableColor, int progress) {
        // Maps the checked radio and the bar type to a slot in progresses. For example,
        // rb_font_third with enableColor false and progress 30 stores 30 in progresses[5]. The
        // first and second buttons of both groups share slots 0–3, and an unknown id is ignored.
        switch (checkedId) {
            case R.id.rb_color_first:
                if (enableColor) {
                    progresses[0] = progress;
                } else {
                    progresses[1] = progress;
                }
                break;
            case R.id.rb_color_second:
                if (enableColor) {
                    progresses[2] = progress;
                } else {
                    progresses[3] = progress;
                }
                break;
            case R.id.rb_font_first:
                if (enableColor) {
                    progresses[0] = progress;
                } else {
                    progresses[1] = progress;
                }
                break;
            case R.id.rb_font_second:
                if (enableColor) {
                    progresses[2] = progress;
                } else {
                    progresses[3] = progress;
                }
                break;
            case R.id.rb_font_third:
                if (enableColor) {
                    progresses[4] = progress;
                } else {
                    progresses[5] = progress;
                }
                break;
            default:
                break;
        }
    }

    private void applyColor(int checkedOption, int color) {
        // Saves the color in the field for the checked option and redraws that button, then
        // reports both main colors through the callback method for the tag. Only the third font
        // option also sends the words with the new color; the tag "2" call after it still carries
        // just firstColor and secondColor.
        String tag = getTag();
        switch (checkedOption) {
            case R.id.rb_color_first:
                firstColor = color;
                Drawable drawable1 = createColorDrawable(color);
                DeprecatedViewHelper.setBackground(colorFirstButton, drawable1);
                break;
            case R.id.rb_color_second:
                secondColor = color;
                Drawable drawable2 = createColorDrawable(color);
                DeprecatedViewHelper.setBackground(colorSecondButton, drawable2);
                break;
            case R.id.rb_font_first:
                firstColor = color;
                Drawable drawable3 = createColorDrawable(color);
                DeprecatedViewHelper.setBackground(fontFirstButton, drawable3);
                break;
            case R.id.rb_font_second:
                secondColor = color;
                Drawable drawable4 = createColorDrawable(color);
                DeprecatedViewHelper.setBackground(fontSecondButton, drawable4);
                break;
            case R.id.rb_font_third:
                specialColor = color;
                Drawable drawable5 = createColorDrawable(color);
                DeprecatedViewHelper.setBackground(fontThirdButton, drawable5);
                callback.setSpecialTextColor(specialWords, color);
                break;
            default:
                break;
        }
        if ("0".equals(tag)) {
            callback.setColorKeyBgColor(firstColor, secondColor);
        } else if ("1".equals(tag)) {
            callback.setColorBgColor(firstColor, secondColor);
        } else if ("2".equals(tag)) {
            callback.setColorFontTextColor(firstColor, secondColor);
        }
    }

    private Drawable createAddDrawable() {
        Context context = getContext();
        // Both sides of the icon are the scaled value of 52, the same size as the color swatches.
        int width = AutoLayoutResolver.scaleHeight(52F);
        return BitmapHelper.createScaledStatefulDrawable(context, R.drawable.ic_color_exclusive_add, 0xFF969CA6,
                0xFF3399FF, 1.0f, width, width);
    }

    private static Drawable createColorDrawable(int color) {
        // Builds a two-state button background. One state layers a blue (0xFF3399FF) ring under
        // the swatch and the other layers a white ring; createCheckedSelector picks between them
        // by checked state. All sizes scale from 8, 52, 4 and 2.
        int unit = AutoLayoutResolver.scaleHeight(8);
        int widthHeight = AutoLayoutResolver.scaleHeight(52);
        int strokeWidth = AutoLayoutResolver.scaleHeight(4);
        int focusWidth = AutoLayoutResolver.scaleHeight(2);

        int backgroundColor = 0xFF3399FF;
        ShapeDrawable shapeDrawable = DrawableFactory.createCircleStroke(backgroundColor, widthHeight, strokeWidth);
        // Each ring is inset by half its stroke width on every side.
        InsetDrawable insetDrawable1 = new InsetDrawable(shapeDrawable, strokeWidth / 2);

        int focusColor = 0x19000000;
        GradientDrawable gradientDrawable = DrawableFactory.createRoundedRectWithStroke(color,
                (float) widthHeight, focusColor, focusWidth);
        // The swatch is inset by unit minus focusWidth (8 − 2 = 6 before scaling), so the swatch
        // and its 2-unit translucent border sit inside the ring.
        InsetDrawable insetDrawable2 = new InsetDrawable(gradientDrawable, unit - focusWidth);
        // insetDrawable2 is the same object in both state layers, so both states show the same
        // swatch.
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{insetDrawable1, insetDrawable2});

        int pressedColor = 0xFFFFFFFF;
        ShapeDrawable pressedShapeDrawable = DrawableFactory.createCircleStroke(pressedColor, widthHeight, strokeWidth);
        InsetDrawable pressedInsetDrawable = new InsetDrawable(pressedShapeDrawable, strokeWidth / 2);
        // The same swatch layer over a white ring. createCheckedSelector chooses between this and
        // the blue-ring layer by checked state.
        Drawable pressedFocusDrawable = new LayerDrawable(new Drawable[]{pressedInsetDrawable, insetDrawable2});

        return DrawableFactory.createCheckedSelector(pressedFocusDrawable, layerDrawable);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initSeekBars();
        String tag = getTag();
        if ("0".equals(tag)) {
            colorFirstText.setText(R.string.skin_diy_color_key_letter);
            colorSecondText.setText(R.string.skin_diy_color_key_function);
            // Any nonzero position selects the second button; only 0 selects the first.
            colorOptionGroup.check(
                    selectedPosition != 0 ? R.id.rb_color_second : R.id.rb_color_first);
        } else if ("1".equals(tag)) {
            colorFirstText.setText(R.string.skin_diy_color_bg_1);
            colorSecondText.setText(R.string.skin_diy_color_bg_2);
            colorOptionGroup.check(
                    selectedPosition != 0 ? R.id.rb_color_second : R.id.rb_color_first);
        } else if ("2".equals(tag)) {
            // The 26-key layout uses wider spacing between chips: 24 scaled units against 10.
            int scaleHeight = AutoLayoutResolver.scaleHeight(is26 ? 24F : 10F);
            ItemDecorationBuilder rvDecoration = ItemDecorationBuilder.create()
                    .setOrientation(LinearLayoutManager.HORIZONTAL).setIncludeEdge(false).setSpacing(scaleHeight)
                    .build();
            fontList.addItemDecoration(rvDecoration);
            // Each item is a word paired with a selected flag. A click flips the flag in the
            // adapter, keeps specialWords in step and sends the result to the host.
            fontAdapter = new BaseRecyclerAdapter<Pair<String, Boolean>>() {
                private int radius;
                private int strokeWidth;
                private View.OnClickListener onClickListener;

                @Override
                protected void init() {
                    super.init();
                    strokeWidth = AutoLayoutResolver.scaleHeight(2F);
                    radius = AutoLayoutResolver.scaleHeight(10F);
                    onClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The pair and its position are stored as view tags in convert, so the
                            // listener can be shared by every holder.
                            Pair<String, Boolean> pair = (Pair<String, Boolean>) v.getTag();
                            if (pair != null) {
                                int position = (int) v.getTag(R.id.tv_color_font_special);
                                // For example, a click on ("a", false) stores ("a", true) at that
                                // position, appends "a" to specialWords and reports the list. A
                                // second click removes one "a" again.
                                boolean select = !pair.second;
                                fontAdapter.setItem(position, Pair.create(pair.first, select));
                                if (select) {
                                    specialWords.add(pair.first);
                                } else {
                                    specialWords.remove(pair.first);
                                }
                                callback.setSpecialTextColor(specialWords, specialColor);
                            }
                        }
                    };
                }

                @Override
                public int getLayoutId(int viewType) {
                    return is26 ? R.layout.item_skin_color_font_key26 :
                            R.layout.item_skin_color_font_key9;
                }

                @Override
                public void convert(CommonViewHolder holder, Pair<String, Boolean> item,
                                    int position) {
                    AutoLayoutResolver.applyScaled(holder.getItemView());
                    TextView specialText = (TextView) holder.findView(R.id.tv_color_font_special);
                    // The word "1" is shown as ">_<", but "1" itself is what gets stored and
                    // reported.
                    if ("1".equals(item.first)) {
                        specialText.setText(">_<");
                    } else {
                        specialText.setText(item.first);
                    }
                    specialText.setSelected(item.second);
                    specialText.setTag(item);
                    specialText.setTag(R.id.tv_color_font_special, position);
                    specialText.setOnClickListener(onClickListener);
                }

                @Override
                public CommonViewHolder createHolder(ViewGroup parent, int viewType) {
                    // State styling is set once for each holder: the selected state (set in
                    // convert from the pair's flag) switches the text between blue and gray and
                    // the background between a plain gray rounded rect and a blue-stroked one.
                    CommonViewHolder holder = super.createHolder(parent, viewType);
                    TextView specialText = (TextView) holder.findView(R.id.tv_color_font_special);
                    int grayColor = 0xFF969CA6;
                    int accentColor = 0xFF3399FF;
                    specialText.setTextColor(
                            ColorBlendUtils.createSelectedColorStateList(accentColor, grayColor));

                    int normalColor = 0x19969CA6;
                    Drawable shapeDrawable1 = DrawableFactory.createRoundedRect(normalColor, (float) radius);

                    int selectedStrokeColor = 0x4C3399FF;
                    Drawable shapeDrawable2 =
                            DrawableFactory.createRoundedRectWithStroke(0x193399FF, (float) radius,
                                    selectedStrokeColor, strokeWidth);
                    Drawable stateDrawable = DrawableFactory.createSelectedSelector(shapeDrawable1, shapeDrawable2);
                    DeprecatedViewHelper.setBackground(specialText, stateDrawable);
                    return holder;
                }
            };
            fontList.setAdapter(fontAdapter);

            // Restores the open or closed state of the third option. showFontList(false) shows the
            // saved words but never adds a default one.
            if (exclusiveOpen) {
                Drawable drawable3 = createColorDrawable(specialColor);
                DeprecatedViewHelper.setBackground(fontThirdButton, drawable3);
                showFontList(false);
            } else {
                Drawable drawable = createAddDrawable();
                DeprecatedViewHelper.setBackground(fontThirdButton, drawable);
                fontList.setVisibility(View.GONE);
                trianglePoint.setVisibility(View.GONE);
            }
            // Position 0 selects the first button and 1 the second; any other value selects the
            // third.
            int checkedId = selectedPosition == 0 ? R.id.rb_font_first :
                    (selectedPosition == 1 ? R.id.rb_font_second : R.id.rb_font_third);
            fontOptionGroup.check(checkedId);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The host gets the latest progress on every pause, not only when the fragment is
        // destroyed.
        notifyProgress();
    }

    private void initSeekBars() {
        // Both thumbs use the same image at 48 scaled units square, with a 17-unit thumb offset.
        int bottomLength = AutoLayoutResolver.scaleHeight(48F);
        int thumbOffset = AutoLayoutResolver.scaleHeight(17F);
        Drawable gradientThumb =
                BitmapHelper.decodeResourceDrawable(getActivity(), R.drawable.ic_skin_diy_bg_seekbar,
                        1.0f, bottomLength, bottomLength);
        gradientSeekBar.setThumb(gradientThumb);
        gradientSeekBar.setThumbOffset(thumbOffset);

        int colorProgressWidthHeight = AutoLayoutResolver.scaleHeight(24F);
        // Both layers of this drawable are built with color 0, so they are transparent.
        LayerDrawable layerDrawable = createProgressDrawable(colorProgressWidthHeight, 0, 0);
        colorSeekBar.setProgressDrawable(layerDrawable);
        // Final so the listener below can set it again whenever the hue changes.
        final Drawable colorThumb =
                BitmapHelper.decodeResourceDrawable(getActivity(), R.drawable.ic_skin_diy_bg_seekbar,
                        1.0f, bottomLength, bottomLength);
        colorSeekBar.setThumb(colorThumb);
        colorSeekBar.setThumbOffset(thumbOffset);

        final int gradientBottomLength = AutoLayoutResolver.scaleHeight(6F);
        colorSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // The last hue seen. The shade track is re-tinted only when the hue changes, and the
            // field starts at 0, so the first callback always tints it.
            private int lastColor = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int color = colorSeekBar.getCurrentColor();
                if (color != lastColor) {
                    colorSeekBar.setThumb(colorThumb);
                    setGradientColor(color);
                }
                lastColor = color;
                // Progress is saved even for programmatic changes; restoring a saved value just
                // writes the same value back.
                setGradientProgress(checkedOption, true, progress);
                // Changes from setProgress stop here, so switching options never recolors a
                // button.
                if (!fromUser) {
                    return;
                }
                // The final color is the point on the white, hue, black ramp chosen by the shade
                // bar's current progress.
                ColorGradient colorGradient = new ColorGradient(0xFFFFFFFF, lastColor, 0xFF000000);
                int gradientColor = colorGradient.getInterpolatedColor(gradientSeekBar.getProgress());
                applyColor(checkedOption, gradientColor);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        gradientSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Saves the shade position for the checked option, including programmatic changes.
                setGradientProgress(checkedOption, false, progress);
                if (!fromUser) {
                    return;
                }
                String tag = getTag();
                // Only tags "0" to "2" apply a color; any other tag just records progress.
                if ("0".equals(tag) || "1".equals(tag) || "2".equals(tag)) {
                    // Uses the current hue from the color bar and this bar's progress as the ramp
                    // position.
                    ColorGradient colorGradient = new ColorGradient(0xFFFFFFFF,
                            colorSeekBar.getCurrentColor(), 0xFF000000);
                    int gradientColor = colorGradient.getInterpolatedColor(progress);
                    applyColor(checkedOption, gradientColor);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // The shade track starts as white, black, black with a corner radius of 6 scaled units.
        // setGradientColor puts in the hue after the first color bar change.
        int backgroundColor = 0xFF000000;
        Drawable progressDrawable = createGradientDrawable(backgroundColor, gradientBottomLength);
        gradientSeekBar.setProgressDrawable(progressDrawable);
    }

    private void notifyProgress() {
        // Returns early when callback is null.
        if (callback == null) {
            return;
        }
        String tag = getTag();
        if ("0".equals(tag)) {
            callback.setColorKeyProgress(progresses, selectedPosition);
        } else if ("1".equals(tag)) {
            callback.setColorBgProgress(progresses, selectedPosition);
        } else if ("2".equals(tag)) {
            // Tag "2" also reports whether the third option is open. Tag "4" and unknown tags
            // report nothing.
            callback.setColorFontProgress(progresses, selectedPosition);
            callback.setExclusiveIsOpen(exclusiveOpen);
        } else if ("4".equals(tag)) {
            // Nothing.
        }
    }

    public void setGradientColor(int color) {
        // GradientDrawable.setColors exists from API 16 (JELLY_BEAN), so older devices get a new
        // drawable instead.
        int version = Build.VERSION.SDK_INT;
        if (version >= Build.VERSION_CODES.JELLY_BEAN) {
            applyGradientColors(color);
        } else {
            applyLegacyGradientColor(color);
        }
    }

    private void applyGradientColors(int color) {
        int white = 0xFFFFFFFF;
        int black = 0xFF000000;
        // The cast expects the progress drawable to be the GradientDrawable set by
        // createGradientDrawable.
        GradientDrawable gradientDrawable = (GradientDrawable) gradientSeekBar.getProgressDrawable();
        gradientDrawable.setColors(new int[]{white, color, black});
    }

    private void applyLegacyGradientColor(int color) {
        // The old drawable is kept so its bounds can go to the new one, which then draws in place
        // before the next layout. Bounds with zero height, from before layout, are not copied.
        GradientDrawable gradientDrawable = (GradientDrawable) gradientSeekBar.getProgressDrawable();
        int length = AutoLayoutResolver.scaleHeight(6F);
        Drawable drawable = createGradientDrawable(color, length);
        gradientSeekBar.setProgressDrawable(drawable);
        if (gradientDrawable != null) {
            Rect bounds = gradientDrawable.getBounds();
            if (bounds != null && bounds.height() > 0) {
                GradientDrawable currentGradientDrawable =
                        (GradientDrawable) gradientSeekBar.getProgressDrawable();
                currentGradientDrawable.setBounds(bounds);
            }
        }
    }

    /**
     * Builds a horizontal white, color, black gradient with a 12-unit square intrinsic size, a
     * 1-pixel black border at 20% of black's alpha, and radius used as the corner radius.
     */
    public Drawable createGradientDrawable(int color, int radius) {
        int white = 0xFFFFFFFF;
        int black = 0xFF000000;
        int[] colors = new int[]{white, color, black};

        GradientDrawable gradientDrawable =
                new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
        gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        int width = AutoLayoutResolver.scaleHeight(12F);
        gradientDrawable.setSize(width, width);
        int strokeStartColor = 0xFF000000;
        gradientDrawable.setStroke(1, ColorBlendUtils.multiplyAlpha(strokeStartColor, 0.2F));
        gradientDrawable.setCornerRadius(radius);
        return gradientDrawable;
    }

    /**
     * The layer ids let SeekBar find the progress layer. SeekBar sets its level from progress, and
     * the ClipDrawable then shows that share of colorGradient from the start edge.
     */
    private LayerDrawable createProgressDrawable(int wh, int white, int color) {
        GradientDrawable whiteGradient = new GradientDrawable();
        whiteGradient.setColor(white);
        whiteGradient.setSize(wh, wh);
        GradientDrawable colorGradient = new GradientDrawable();
        colorGradient.setColor(color);
        colorGradient.setSize(wh, wh);
        ClipDrawable clipDrawable = new ClipDrawable(colorGradient, Gravity.START, ClipDrawable.HORIZONTAL);
        LayerDrawable pressedDrawable = new LayerDrawable(new Drawable[]{whiteGradient, clipDrawable});
        pressedDrawable.setId(0, android.R.id.background);
        pressedDrawable.setId(1, android.R.id.progress);
        return pressedDrawable;
    }

    private List<Pair<String, Boolean>> getFontPairs(Context context, boolean is26,
                                                     boolean changeSelected) {
        int id;
        if (is26) {
            id = R.array.skin_diy_color_key26_font;
        } else {
            id = R.array.skin_diy_color_key9_font;
        }
        String[] fonts = context.getResources().getStringArray(id);
        List<Pair<String, Boolean>> pairs = new ArrayList<>();
        if (fonts != null && fonts.length > 0) {
            if (CollectionUtils.isEmpty(specialWords) && changeSelected) {
                specialWords.add(fonts[0]);
            }
            for (String item : fonts) {
                // The check uses String equality, so a word picks up its flag only when it matches
                // a font entry exactly.
                boolean select = specialWords.contains(item);
                Pair<String, Boolean> pair = Pair.create(item, select);
                pairs.add(pair);
            }
        }
        return pairs;
    }
}
