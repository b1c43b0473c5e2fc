/*
 * Gson model for a skin list reply carrying status, msg and a list of SkinItem. Each item keeps
 * the server's flags as strings and exposes them as booleans through isFlagOn. Each item also has
 * a mutable selected mark, false by default, that callers set.
 */
package com.tencent.qqpinyin.home.net;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SkinListResponse {
    @SerializedName("status")
    private int status;
    @SerializedName("msg")
    private String msg;
    @SerializedName("data")
    private List<SkinItem> data;

    /**
     * Returns false both when the data key is missing and when the list is empty.
     */
    public boolean hasData() {
        return data != null && data.size() > 0;
    }

    public static class SkinItem {
        @SerializedName("skin_id")
        private String skinId;
        @SerializedName("skin_name")
        private String skinName;
        @SerializedName("create_time")
        private String createTime;
        @SerializedName("is_dey")
        private String isDey;
        @SerializedName("is3d")
        private String is3d;
        @SerializedName("is_sound")
        private String isSound;
        @SerializedName("ofcl_rcmd")
        private String officialRecommend;
        @SerializedName("preview")
        private String preview;
        /**
         * Starts false for every new item until setSelected changes it.
         */
        private boolean selected = false;

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public String getCreateTime() {
            return createTime;
        }

        /**
         * Only the exact string "1" counts as on. Null, "0", "true" and " 1" all give false.
         */
        private boolean isFlagOn(String flag) {
            return "1".equals(flag);
        }

        public boolean is3d() {
            return isFlagOn(is3d);
        }

        public boolean isDey() {
            return isFlagOn(isDey);
        }

        public boolean isSound() {
            return isFlagOn(isSound);
        }

        public String getOfficialRecommend() {
            return officialRecommend;
        }

        public String getPreview() {
            return preview;
        }

        public String getSkinId() {
            return skinId;
        }

        public String getSkinName() {
            return skinName;
        }

        /**
         * True only when both the is_dey flag and the is3d flag are "1".
         */
        public boolean isDeyAndThreeD(){
            return isDey() && is3d();
        }
    }

    public String getMsg() {
        return msg;
    }

    public int getStatus() {
        return status;
    }

    public List<SkinItem> getData() {
        return data;
    }
}
