package com.tencent.qqpinyin.settings;

/**
 * One skin as the "my skins" lists and the custom skin maker hand it on: the stored skin's id,
 * names and images (SkinManager fills them from its SkinInfo), and the list's own editing state.
 */
public class SkinSaveResult {
    /** The skin's id in skin_table. */
    public long id;
    /** The skin's id in the store, 0 when it has none. */
    public long remoteId;
    public String name;
    /** Name of the skin's folder under the skin folder. */
    public String localName;
    /** The skin's folder as the store's share and try-out screens name it: its id. */
    public String skinDir;
    /** skinType of the stored skin. */
    public int type;
    /** The preview image on disk. */
    public String imagePath;
    /** The share image url the store gave the skin. */
    public String source;
    /** The selected skin. */
    public boolean inUse;
    /** A built-in skin, which the lists never delete. */
    public boolean special;
    public boolean hasSound;
    public boolean hasAnimation;
    /** A skin with 3D (masked) keys. */
    public boolean has3d;
    /** Alpha of the key lines a custom skin was saved with. */
    public int lineTransparency;

    public boolean editing;
    public boolean checked;
}
