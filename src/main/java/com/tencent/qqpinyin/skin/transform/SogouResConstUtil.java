/*
 * Holds the string and integer constants used by the skin transform code. These cover style and
 * resource keys, state names, ini and image file names, screen-width labels and reference
 * dimensions. It has no methods or state. Every field is a public static final compile-time
 * constant, so Java inlines the values into the classes that use them, and those classes must be
 * recompiled when a value here changes.
 */
package com.tencent.qqpinyin.skin.transform;

public class SogouResConstUtil {
    
    public static final String CandidateTextColor = "textstyle_candidate_highlight";
    public static final String CandidateTextUpColor = "textstyle_candidate";
    /**
     * Unlike the plain keys around it, this key joins two parts with a '#' separator.
     */
    public static final String ToolbarIconView =  "candidateimefunctionview#icon_color";
    public static final String PopupIconColor = "popup_icon_color";
    public static final String SpaceIconColor = "space_icon_color";
    public static final String SpaceIconColorQwerty = "space_icon_color_qwerty_ios";
    
    /**
     * These style names each join four '#'-separated parts, and the up and down toolbar names
     * differ only in the last part.
     */
    public static final String ToolbarIconUpStyleName = "singleTextBtnStyle#toolbar#normalState#up";
    public static final String ToolbarIconDownStyleName = "singleTextBtnStyle#toolbar#normalState#down";
    public static final String SymbolPanelStyleName = "panelStyle#input_symbol_panel#normalState#up";

    public static final String BgColor = "bg_color";
    public static final String BgImage = "bg_image";
    public static final String BgImages = "bg_images";
    public static final String TextColor = "text_color";
    public static final String TextColorPressed = "text_color_pressed";
    public static final String FgImage = "fg_image";
    public static final String Paddings = "paddings";
    public static final String Margins = "margins";
    public static final String BgStyle = "bg_style";
    
    /**
     * Normal_on and Pressed_on are Normal and Pressed with an "_on" suffix.
     */
    public static final String Normal_on = "normal_on";
    public static final String Pressed_on = "pressed_on";
    public static final String Normal = "normal";
    public static final String Pressed = "pressed";
    public static final String Disabled = "disabled";

    public static final String headIniFileName = "phoneTheme.ini";
    public static final String skinIniFileName = "phoneSkin.ini";
    /**
     * This is a second, distinct name for the skin ini file, beside skinIniFileName.
     */
    public static final String skinIniFileName2 = "skin.ini";
    /**
     * The screen labels are strings rather than ints, and screens_720 equals
     * String.valueOf(ScreenStandWidth).
     */
    public static final String screens_720 = "720";
    public static final String screens_640 = "640";
    public static final String screens_480 = "480";
    public static final String screens_1080 = "1080";

    public static final String KeyboardView = "keyboard";
    public static final String CandidateView = "candidateview";

    public static final String composeEditBg =  "compose_edit_bg.png";
    
    /**
     * Each of these keys starts with the same "general#" prefix.
     */
    public static final String SkinID = "general#skin_id";
    public static final String SkinName = "general#skin_name";
    public static final String SkinAuthor = "general#skin_author";
    public static final String SkinTip = "general#skin_tip";
    public static final String SkinContact = "general#skin_contact";
    public static final String SkinVersion = "general#skin_version";
    public static final String SkinSupports = "general#supports-screens";
    public static final String PreViewPicComp = "general#preview_comp";
    public static final String PreViewPicSquare = "general#preview_square";
    
    /**
     * Portrait and landscape each get an abnormity image and a toolbar background image.
     */
    public static final String PortraitAbnormity ="toolbar_portrait_abnormity.png";
    public static final String PortraitToolbarBg = "toolbar_portrait_bg.png";
    public static final String LandscapeAbnormity = "toolbar_landscape_abnormity.png";
    public static final String LandscapeToolbarBg = "toolbar_landscape_bg.png";

    public static final String prePicFileName = "square_preview.png";

    /**
     * The width and height are in a 720:1280 ratio, which reduces to 9:16.
     */
    public static final int ScreenStandWidth = 720;
    public static final int ScreenStandHeight = 1280;
    public static final int CandidateStandHeight = 96;


}
