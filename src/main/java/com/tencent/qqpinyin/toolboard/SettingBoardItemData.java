/*
 * Holds one setting item: its slot's view id, the board id it opens, icon and label text, a string
 * resource for the content description, and whether it can show a new-tip badge.
 */
package com.tencent.qqpinyin.toolboard;

class SettingBoardItemData {
    public int mBoardId;
    public String mIcon;
    public boolean isNewBoard;
    public int mDescription;
    public int mResOrderId;
    public String mText;

    public SettingBoardItemData(int ResOrderId, int BoardId, String Icon, String Text, int Description, boolean NewBoard) {
        this.mResOrderId = ResOrderId;
        this.mBoardId = BoardId;
        this.mIcon = Icon;
        this.mText = Text;
        this.mDescription = Description;
        this.isNewBoard = NewBoard;
    }
}
