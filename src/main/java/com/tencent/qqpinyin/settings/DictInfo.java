package com.tencent.qqpinyin.settings;

/**
 * One cell dictionary (a category word list): what the server's list gives of it, and where its
 * download stands. Dict rows show name, and wordCount prefixed by cate_total_title.
 * DownloadedDictStore names the column each stored field is kept in.
 */
public class DictInfo {
	public String name;
	public int wordCount;

	public String id;
	public String serverId;
	public String dictId;
	public String dicId;
	public String code;
	public String catName;
	public String catalogValue;
	public String author;
	public String description;
	public String version;
	public String updateTime;
	public String lastUpdate;
	public String lastModified;
	public String wordSample;
	public String example;
	public String samples;
	public int wordNum;
	public int wordNumber;
	public int dictNum;
	public int size;
	public int downloadNum;
	public int downloadCount;
	public String url;
	public String fileUrl;
	public String imageUrl;
	public String iconUrl;
	public String picture;
	public String path;
	public String localPath;
	public String dictFileSavePath;
	public String imageFileSavePath;
	public int status;
	public int downloadState;
	public int downloadProgress;
	public int progress;
	public int installState;
	public boolean hasNewVersion;
	public boolean enabled;
}
