/*
 * Groups plain data holders as nested static classes: expAll carries a version and a list of
 * expCategory, each expCategory a list of expContent, and both of those a string sync flag that
 * starts at SYNCED. expRecommend holds display data for a recommendation with default picture
 * names, and sequence, cateNode and sequenceNode nest lists of index entries with their own sync
 * flag. Lists are public fields created empty in each constructor, so they are non-null unless
 * reassigned.
 */
package com.tencent.qqpinyin.task;

import java.io.Serializable;
import java.util.ArrayList;

public class expAllType {
	
	/**
	 * String values used for the sync flags; DELTETE holds "delete".
	 */
	public static final String NEW = "new";
	public static final String MODIFIED = "modified";
	public static final String DELTETE = "delete";
	public static final String SYNCED = "synced";
	
	/**
	 * Default picture names given to each new expRecommend; its picture paths start empty.
	 */
	private static final String TITLE_PIC = "titlepic.png";
	private static final String SECOND_PIC = "secondpic.png";
	
	public static class expAll implements Serializable{
		/**
		 * A fixed ID lets stored instances still deserialize after compatible changes to the
		 * class.
		 */
		private static final long serialVersionUID = -7194444193693879819L;
		
		private long version;
		/**
		 * Public and mutable, so callers add categories directly.
		 */
		public ArrayList<expCategory> aExpCategoryList;
		
		public expAll(){			
			setVersion(0);
			aExpCategoryList = new ArrayList<expCategory>();
		}

		public void setVersion(long v){
			this.version = v ;
		}
		
		public long getVersion(){
			return this.version ;
		}
		
	}
	
	public static class expCategory implements Serializable{
		private static final long serialVersionUID = -7393023079433823585L;
		
		private int cid;
		private String cname;
		private String cateSyncFlag;
		
		public ArrayList<expContent> cExpContentList;
		
		public expCategory(){ 
			setCid(0);
        	setCname("");
			// New categories and contents start as SYNCED; other flags must be set by the caller.
			setCateSyncFlag(SYNCED);
			cExpContentList = new ArrayList<expContent>();
		}
		
		public void setCid(int i){
			this.cid = i;
		}
		
		public void setCname(String name){
			this.cname = name;
		}
		
		public void setCateSyncFlag(String flag){
			this.cateSyncFlag = flag ;
		}
		
		public int getCid(){
			return this.cid;
		}
		
		public String getCname(){
			return this.cname;
		}
		
		public String getCateSyncFlag(){
			return this.cateSyncFlag;
		}
	}
	
	public static class expContent implements Serializable{
		private static final long serialVersionUID = -3093081095093931046L;
		
		private long eid;
		private String content;
		private String syncFlag;
		
		public expContent(){
			setEid(0);
			setContent("");
			setSyncFlag(SYNCED);
		}
		
		public void setEid(long eid) {
			this.eid = eid;
		}

		public void setContent(String content) {
			this.content = content;
		}
		
		public void setSyncFlag(String flag){
			this.syncFlag = flag;
		}

		public long getEid() {
			return eid;
		}

		public String getContent() {
			return content;
		}
		
		public String getSyncFlag(){
			return this.syncFlag;
		}
	}
	
	/**
	 * Unlike the other holders it does not implement Serializable, so writing it through Java
	 * serialization throws NotSerializableException.
	 */
	public static class expRecommend{
		public ArrayList<String> cExpRecommendList;
		
		private long version;
		private String startTime;
		private String endTime;
		private String titlePicName;
		private String secondPicName;
		private String titlePicPath;
		private String secondPicPath;
		/**
		 * Not set by the constructor, so it stays null until setCname is called.
		 */
		private String cname;
		private boolean displayRedPoint;
		
		public expRecommend(){
			setDisplayRedPoint(false);
			setVersion(0);
			setTitlePicPath("");
			setSecondPicPath("");
			setTitlePicName(TITLE_PIC);
			setSecondePicName(SECOND_PIC);
			setStartTime("");
			setEndTime("");
			
			cExpRecommendList = new ArrayList<String>();
		}
		
		public void setDisplayRedPoint(boolean displayRedPoint){
			this.displayRedPoint = displayRedPoint ;
		}
		
		public boolean getDisplayRedPoint(){
			return this.displayRedPoint;
		}
		
		public void setStartTime(String startTime){
			this.startTime = startTime ;
		}
		
		public String getStartTime(){
			return this.startTime;
		}
		
		public void setEndTime(String endTime){
			this.endTime = endTime ;
		}
		
		public String getEndTime(){
			return this.endTime;
		}
		
		public void setTitlePicName(final String titlePicName){
			this.titlePicName = titlePicName;
		}
		
		public String getTitlePicName(){
			return this.titlePicName;
		}
		
		/**
		 * Pairs with getSecondePicName; both work on secondPicName.
		 */
		public void setSecondePicName(final String secondePicName){
			this.secondPicName = secondePicName;
		}
		
		public String getSecondePicName(){
			return this.secondPicName;
		}

		public void setTitlePicPath(final String path){
			this.titlePicPath = path;
		}
		
		public String getTitlePicPath(){
			return this.titlePicPath;
		}
		
		public void setSecondPicPath(final String path){
			this.secondPicPath = path;
		}
		
		public String getSecondPicPath(){
			return this.secondPicPath ;
		}
		
		public void setCname(final String cname){
			this.cname = cname;
		}
		
		public String getCname(){
			return this.cname;
		}
		
		public void setVersion(long v){
			this.version = v ;
		}
		
		public long getVersion(){
			return this.version ;
		}
		
	}
	
	/**
	 * Declares no serialVersionUID, so the JVM derives one from the class shape and any change to
	 * its members can make earlier serialized data unreadable.
	 */
	public static class sequenceNode implements Serializable{
		private long index;
		private String txtSyncFlag ;
		
		public sequenceNode(){
			setIndex(0);
			setTxtSyncFlag(SYNCED);
		}
		
		public void setIndex(long i){
			this.index = i ;
		}
		
		public long getIndex(){
			return this.index;
		}
		
		public void setTxtSyncFlag(String s){
			this.txtSyncFlag = s ;
		}
		
		public String getTxtSyncFlag(){
			return this.txtSyncFlag;
		}
	}
	
	public static class cateNode implements Serializable{
		public ArrayList<sequenceNode> cateSeq;
		
		public cateNode(){
			cateSeq = new ArrayList<sequenceNode>();
		}
		
	}
	
	/**
	 * A sequence holds one cateNode per list entry, each cateNode holding sequenceNode entries in
	 * list order.
	 */
	public static class sequence implements Serializable{
		public ArrayList<cateNode> disSeq;
		
		public sequence(){
			disSeq = new ArrayList<cateNode>();
		}
		
	}
	
}
