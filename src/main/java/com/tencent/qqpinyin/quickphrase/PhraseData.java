/*
 * Parcelable node of a phrase tree: each instance holds an id, a display name, a parent id,
 * counters and flags, plus a list of child nodes of the same type. Several fields serve more than
 * one role: useCount is returned as use count, version and timestamp, code as parent id, content
 * as name. writeToParcel writes a fixed sequence of fields and then the children recursively, and
 * the Parcel constructor reads them back in that exact order; copy() uses this round trip for a
 * deep copy. Fields left out of the parcel, such as isPinned, group, tag, flag, kind, placeholder,
 * checked, editable and rotation, come back at their defaults.
 */
package com.tencent.qqpinyin.quickphrase;

import android.os.Parcel;
import android.os.Parcelable;

import com.tencent.qqpinyin.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class PhraseData implements Parcelable {
    
    public static final String IS_FIRST_CREATE="is_first_create";

    public boolean isPinned;
    private int rank = 0;
    private boolean enabled = false;
    public long createdAt;
    /**
     * Defaults to "-1", the value isNew treats as not yet stored.
     */
    private String key = "-1";
    /**
     * Holds the use count and is also what getVersion and getTimestamp return.
     */
    private long useCount = 0;
    private int priority;
    private int type;
    public int position = 0;
    public int group;
    String note = "";
    private String content = "";
    /**
     * Parent id, read and written through getParentId and setParentId; defaults to "-1".
     */
    private String code = "-1";

    Object tag;
    private List<PhraseData> children = new ArrayList<PhraseData>();
    /**
     * How many phrases nextPhrase has handed out; drives its rotation and is not parceled.
     */
    private int rotation = 0;
    public boolean isLocal;
    /** Seconds of the last edit (DIY rows) or the package's time column. */
    public long time;
    /** 1 when the category shows a red dot. */
    public int flag;
    public boolean checked;
    public boolean editable;
    private int kind;
    private boolean placeholder;
    private boolean changed;
    private String defaultName = "";

    public PhraseData(){}

    /**
     * Enabled entry stamped with the current Unix time in seconds; code stays "-1".
     */
    public PhraseData(String key, String content, long useCount, int priority, int type){
        this.content = content;
        this.priority = priority;
        this.key = key;
        this.type = type;
        this.useCount = useCount;
        this.enabled = true;
        this.createdAt = System.currentTimeMillis() / 1000;
    }

    /**
     * Enabled entry with a parent id; type stays 0, so isDefaultType is true.
     */
    public PhraseData(String key, String content, long useCount, int priority, String code){
        this.content = content;
        this.priority = priority;
        this.key = key;
        this.useCount = useCount;
        this.enabled = true;
        this.code = code;
        this.createdAt = System.currentTimeMillis() / 1000;
    }

    /**
     * Light entry: enabled stays false, createdAt 0 and type 0.
     */
    public PhraseData(String key, String content, long useCount){
        this.key = key;
        this.content = content;
        this.useCount = useCount;
    }

    /**
     * A DIY entry made in the editor: id "-1" until it is stored, enabled and stamped now.
     */
    public PhraseData(String key, String content, long useCount, int priority, int type, int rank, String code){
        // time copies createdAt, so a new DIY entry starts with both equal.
        this(key, content, useCount, priority, code);
        this.type = type;
        this.rank = rank;
        this.time = createdAt;
    }
    
    public PhraseData(Parcel in){
        rank = in.readInt();
        // Reads must mirror writeToParcel field for field; a field added in one place must be
        // added at the same position in the other.
        enabled = in.readInt() == 1 ? true : false;
        createdAt = in.readLong();
        key = in.readString();
        useCount = in.readLong();
        priority = in.readInt();
        type = in.readInt();
        position = in.readInt();
        note = in.readString();
        code = in.readString();
        content = in.readString();
        time = in.readLong();
        defaultName = in.readString();
        changed = in.readInt() == 1;

        // An int flag comes before the children, so an empty list writes nothing after it.
        boolean hasChildren = in.readInt() == 1;
        if(hasChildren){
            // Any failure while reading the children is swallowed, leaving the node with an empty
            // child list.
            try {
                Parcelable[] ps = in.readParcelableArray(PhraseData.class.getClassLoader());
                children.clear();
                // Arrays.copyOf converts the Parcelable[] into a PhraseData[] before the entries
                // are added.
                Collections.addAll(children, Arrays.copyOf(ps, ps.length, PhraseData[].class));

            } catch (Exception e){
            }
        }
    }
    
    public void setNote(String note){
    	this.note = note;
    }
    
    public String getNote() {
    	return note;
    }
    
    public String getParentId(){
        return code;
    }
    
    public void setParentId(String code){
        this.code = code;
    }

    public boolean isEnabled(){
        return enabled;
    }

    public void setEnabled(boolean b){
        this.enabled = b;
    }

    public String getId() {
        return key;
    }

    public void setId(String key) {
        this.key = key;
    }

    public String getName() {
        return content;
    }

    public void setName(String content) {
        this.content = content;
    }

    public String getDefaultName() {
        return defaultName;
    }

    public void setDefaultName(String defaultName) {
        // A null name is stored as "", so getDefaultName never returns null.
        this.defaultName = defaultName == null ? "" : defaultName;
    }

    /** Not stored yet: the editor gives new entries the id "-1" and the save replaces it. */
    public boolean isNew() {
        return "-1".equals(key);
    }

    public boolean isChanged() {
        return changed;
    }

    public void markChanged() {
        changed = true;
    }

    public void updateTime() {
        time = System.currentTimeMillis() / 1000;
    }

    /** A renamed entry carries its own name now, so it counts as edited now. */
    public void onRenamed() {
        defaultName = "";
        updateTime();
    }

    public long getVersion() {
        return useCount;
    }

    /** The category's update time in seconds, compared with the one last seen for its red dot. */
    public long getTimestamp() {
        return useCount;
    }

    public void setRedDot(int flag) {
        this.flag = flag;
    }

    /** Kind 1 entries stay locked until used. */
    public int getKind() {
        return kind;
    }

    public void setLocked(int kind) {
        this.kind = kind;
    }

    /** The user's own package: it has no server id to report. */
    public boolean isPlaceholder() {
        return placeholder;
    }

    public void setCustom(boolean placeholder) {
        this.placeholder = placeholder;
    }

    public int getType() {
        return type;
    }
    
    public boolean isLocalType(){
        // Type codes used here: 0 default, 1 local, 2 system.
        return type == 1 ? true : false;
    }
    public boolean isDefaultType(){
        return type == 0 ? true : false;
    }
    
    public boolean isSystemType(){
        return type == 2 ? true : false;
    }

    public void setType(int version) {
        this.type = version;
    }

    public void markAsCommon() {
        // A system entry (type 2) keeps its type; any other type becomes 1.
        if(type != 2) {
            type = 1;
        }
    }

    public int getSort() {
        return priority;
    }

    public void setSort(int priority) {
        this.priority = priority;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }
    
    public int getRank(){
        return rank;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object data) {
        this.tag = data;
    }
    
    public void incrementUseCount(){
        // System entries (type 2) never count uses.
        if(type != 2) {
            useCount++;
        }
    }
    public long getUseCount(){
        return useCount;
    }

    public void setGroup(int group) {
        this.group = group;
    }

    public boolean isChildless(){
        // True when the list is empty or when the first child has no children; only the first
        // child is looked at.
        if(children.isEmpty()){
            return true;
        }
        return children.get(0).getChildren().isEmpty();
    }

    public String nextPhrase(){
        
        // With no children the node's own name is the phrase.
        if(CollectionUtils.isEmpty(children)){
            return getName();
        }
        
        // Children are handed out in turn, and the list is shuffled at the start of each round;
        // with 3 children, calls 1 to 3 give one random order and call 4 reshuffles. The shuffle
        // reorders the same list getChildren returns.
        int child = rotation % children.size();
        // shuffle loop
        if(child == 0){
            Collections.shuffle(children);
        }
        PhraseData data = children.get(child);
        rotation++;

        return data.content;
    }

    public List<PhraseData> getChildren() {
        return children;
    }

    public void addChild(PhraseData child){
        children.add(child);
    }

    public void addChildren(List<PhraseData> nodes) {
        children.addAll(nodes);
    }

    public int getChildCount(){
        return children.size();
    }

    /** Drops the whole subtree. */
    public void release() {
        // Releases the subtree depth first, then clears this node's children and tag.
        for (PhraseData child : children) {
            child.release();
        }
        children.clear();
        tag = null;
    }

    public PhraseData getChild(int i) {
        // An index at or above the size gives null; a negative index goes on to List.get and
        // throws.
        return i < children.size() ? children.get(i) : null;
    }

    public int hashCode(){
        // Hashes the id and name joined, e.g. id "5" and name "hi" hash the string "5hi".
        return (key + content).hashCode();
    }
    
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        PhraseData other = (PhraseData) obj;
        // Only the id is compared; the name and every other field play no part in equality.
        if (key == null ? other.key != null : !key.equals(other.key))
            return false;
        
        return true;
    }
    
    @Override
    public String toString(){
        StringBuffer buffer = new StringBuffer();

        // A node with children prints "id - name-count" and then each child in turn; a leaf prints
        // only its name.
        if(!(children.isEmpty())){
            buffer.append("\n" + key + " - " + content + "-" + getChildCount() + "\n");
            for (PhraseData node : children){
                buffer.append(node.toString());
            }
            buffer.append("\n");
        } else {
            buffer.append(getName() + "\n");
        }
        return buffer.toString();
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(rank);
        dest.writeInt(enabled ? 1 : 0);
        dest.writeLong(createdAt);
        dest.writeString(key);
        dest.writeLong(useCount);
        dest.writeInt(priority);
        dest.writeInt(type);
        dest.writeInt(position);
        dest.writeString(note);
        dest.writeString(code);
        dest.writeString(content);
        dest.writeLong(time);
        dest.writeString(defaultName);
        dest.writeInt(changed ? 1 : 0);
        // Flag read back by the Parcel constructor to decide whether an array follows.
        dest.writeInt(children.isEmpty() ? 0 : 1);
        
        if(!children.isEmpty()){
            PhraseData[] ps = new PhraseData[children.size()];
            children.toArray(ps);
            // writeParcelableArray writes each element's class name, so the reader can rebuild
            // PhraseData with this class's loader.
            dest.writeParcelableArray(ps, 0);
        }
    }
    
    public static final Creator<PhraseData> CREATOR = new Creator<PhraseData>() {

        @Override
        public PhraseData createFromParcel(Parcel source) {
            return new PhraseData(source);
        }

        @Override
        public PhraseData[] newArray(int size) {
            return new PhraseData[size];
        }
        
    };

    public PhraseData copy() {
        // Deep copy by a parcel round trip: children are copied too, while unparceled fields start
        // at their defaults.
        Parcel parcel = Parcel.obtain();
        writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return new PhraseData(parcel);
    }



}
