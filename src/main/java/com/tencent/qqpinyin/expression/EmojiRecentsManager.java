/*
 * Keeps the recently used emoji as one process-wide list, most recent first and capped at 56, and
 * stores it in a text file under the app's data directory. push adds an entry at the front and
 * sets mNeedUpdate. saveRecents writes the file only while that flag is set, and loadRecents
 * rebuilds the list from the file. Each entry is saved as three space-separated fields: a
 * comma-joined "text,text,hint,order" (or the bare text when the text is empty), then the display
 * string, then the image name. The count set through setSize is kept apart from the list size and
 * feeds isShowEmpty.
 */
package com.tencent.qqpinyin.expression;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.data.PhraseItem;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.util.FileUtils;
import com.tencent.qqpinyin.util.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.EncodingUtils;

public class EmojiRecentsManager extends ArrayList<PhraseItem> {
	/**
	 * The upper bound that push enforces.
	 */
	public static final int MAX_COUNT = 56;

	/**
	 * The count of entries that can be shown, as reported through setSize. It is separate from
	 * ArrayList.size().
	 */
	private int size;

	private static final String SpaceSplit = " ";

	/**
	 * Appended to the app's data directory, or to the SD-card data path for the old file location.
	 */
	private static final String EMOJI_RECENT_FILE = "/Exp/recent/emoji.log";

	private static final long serialVersionUID = -499010212543520951L;

	private Context mContext;

    /**
     * Static. push sets it and saveRecents clears it first, so at most one write happens per run
     * of pushes, even if that write fails.
     */
    public static boolean mNeedUpdate;

	/**
	 * push sets this flag; only setChanged clears it.
	 */
	private boolean isChanged;
	public boolean isChanged() {
		return isChanged;
	}

	public void setChanged(boolean isChanged) {
		this.isChanged = isChanged;
	}



	private EmojiRecentsManager(Context context) {
		// Keeps the application context, so the singleton holds no shorter-lived context.
		mContext = context.getApplicationContext();
	}

    private static EmojiRecentsManager sInstance;

    /**
     * Double-checked creation. The context passed by the first caller is the one that is kept.
     */
    public static EmojiRecentsManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (EmojiRecentsManager.class) {
                if (sInstance == null) {
                    sInstance = new EmojiRecentsManager(context);
                }
            }
        }
        return sInstance;
    }


	public void setSize(int size) {
		this.size = size;
	}

	/**
	 * Reports empty when the list has no entries or when the last visible count stored was 0.
	 */
	public boolean isShowEmpty() {
		return this.isEmpty() || this.size == 0;
	}

	/**
	 * Returns false as soon as one entry's hint is accepted by the current editor. When
	 * isWeixinEditor holds, "1" or "2" is accepted. When isQqEditor holds or the SDK is 23 or
	 * later, "0" or "1" is accepted. Otherwise only "1" is accepted. An empty list, or a list with
	 * no accepted hint, yields true.
	 */
	public boolean calcIsEmpty(SkinComponents skin) {
		boolean result = false;
		final boolean isQQ = ExpressionInputController.isQqEditor();
		final boolean isWechat = ExpressionInputController.isWeixinEditor();
		if (!this.isEmpty()) {
			result = true;
			for (PhraseItem be : this) {
				if (isWechat) {
					if ("1".equals(be.hint) || "2".equals(be.hint)) {
						result = false;
						break;
					}
				} else if (isQQ || Build.VERSION.SDK_INT >= 23) {
					if ("0".equals(be.hint) || "1".equals(be.hint)) {
						result = false;
						break;
					}
				} else if ("1".equals(be.hint)) {
					result = false;
					break;
				}
			}
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * When FileUtils.existsNonEmpty fails, the list is left as it is; otherwise the list is
	 * cleared and re-parsed three fields at a time. If the field count is not a multiple of 3,
	 * nothing is loaded. For example, "a,a,0,1 x a.png " gives text "a", hint "0", order 1,
	 * display "x" and code "a.png". An empty third field makes the code text + ".png".
	 */
	public synchronized void loadRecents(SkinComponents skin) {
        String fileName = getRecentEmojiFilePath(mContext);
		if (FileUtils.existsNonEmpty(fileName)) {
			byte[] emojistrs = FileUtils.readFileBytes(fileName);
			this.clear();
			if (null != emojistrs && emojistrs.length > 0) {
                try{
                    String content = EncodingUtils.getString(emojistrs, "UTF-8");
				String[] splitted = content.split(SpaceSplit);
				int total = splitted.length;
                if (total > 0 && total % 3 == 0) {
					PhraseItem be;
					for (int i = 0; i < total; i=i+3) {
                        be = new PhraseItem();
						String codeStr = splitted[i];
						// A first field without a comma becomes the text, and hint and order keep
						// their defaults. With one or two comma parts, the hint becomes "1". With
						// more than four parts, text, hint and order are all left unset.
						if(!TextUtils.isEmpty(codeStr) && codeStr.contains(",")){
							String[] codes = codeStr.split(",");
							if(codes != null){
								if(codes.length==1){
									be.text = codes[0];
									be.hint = "1";
								} else if(codes.length==2){
									be.text = codes[0];
									be.hint = "1";
								} else if(codes.length==3){
									be.text = codes[0];
									be.hint = codes[2];
								} else if(codes.length==4){
									be.text = codes[0];
									be.hint = codes[2];
                                    try {
                                        be.order = Integer.parseInt(codes[3]);
                                    } catch (Exception e) {
                                        e.printStackTrace();
										be.order = 0;
                                    }
								}
							}
						}else{
							be.text = codeStr;
						}
                        be.display = splitted[i + 1];
						if (TextUtils.isEmpty(splitted[i + 2])) {
                            be.code = be.text + ".png";
						} else {
                            be.code = splitted[i + 2];
						}
						// When entries are duplicates by PhraseItem.equals, only the first
						// occurrence is kept.
						if (!this.contains(be)) {
							this.add(be);
						}
					}
				}
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    this.clear();
                }catch(Exception e){
                    e.printStackTrace();
                    this.clear();
                }catch(OutOfMemoryError e){
                    e.printStackTrace();
                    this.clear();
                }
			}
		}
	}

	/**
	 * Parses the same file without changing the list. It returns the third field of each entry
	 * whose first field has four parts and an order of 1, meaning the image is in the expression
	 * folder on disk. Any error returns an empty list.
	 */
	public static List<String> getRecentEmojiPicNames(Context context) {
		List<String> emojiNames = new ArrayList<>();
		String fileName = getRecentEmojiFilePath(context);
		if (FileUtils.existsNonEmpty(fileName)) {
			byte[] emojistrs = FileUtils.readFileBytes(fileName);
			if (null != emojistrs && emojistrs.length > 0) {
				try{
					String content = EncodingUtils.getString(emojistrs, "UTF-8");
					String[] splitted = content.split(SpaceSplit);
					int total = splitted.length;
					if (total > 0 && total % 3 == 0) {
						for (int i = 0; i < total; i=i+3) {
							int frequency = 0;
							String codeStr = splitted[i];
							if (!TextUtils.isEmpty(codeStr) && codeStr.contains(",")) {
								String[] codes = codeStr.split(",");
								if (codes != null && codes.length == 4) {
									try {
										frequency = Integer.parseInt(codes[3]);
									} catch (Exception e) {
										e.printStackTrace();
										frequency = 0;
									}
								}
							}
							String pinyin = splitted[i + 2];
							if (frequency == 1 && !TextUtils.isEmpty(pinyin)){
								emojiNames.add(pinyin);
							}
						}
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
					emojiNames.clear();
				} catch (Exception e) {
					e.printStackTrace();
					emojiNames.clear();
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
					emojiNames.clear();
				}
			}
		}
		return emojiNames;
	}

	/**
	 * Returns false without touching the file when mNeedUpdate is not set. Otherwise the old file
	 * is deleted first, so an empty list leaves no file and counts as success.
	 */
	public boolean saveRecents() {
		boolean result = false;
        if (mNeedUpdate){
            mNeedUpdate = false;
            String fileName = getRecentEmojiFilePath(mContext);
            try {
                if(FileUtils.existsNonEmpty(fileName)){
                    FileUtils.deleteFile(fileName);
                } 
                if (this == null || this.size() == 0) {
                    result = true;
                } else {
                    File file = new File(fileName);
                    if (!file.exists()) {
                        File parentFile = file.getParentFile();
                        if (parentFile != null && !parentFile.exists()) {
                            parentFile.mkdirs();
                        }
                        file.createNewFile();
                    }
                    if (this != null && this.size() > 0) {
                        StringBuilder content = new StringBuilder();
                        for (PhraseItem be : this) {

							String bel =  be.text;
							if(!TextUtils.isEmpty(be.text)){
								// For example, text "a", hint "0", order 1, display "x" and code
								// "a.png" are written as "a,a,0,1 x a.png ", which loadRecents
								// reads back as the same entry. When the text is empty, the first
								// field is written as it is.
								bel = be.text+","+be.text+","+be.hint+","+be.order ;
							}
                                content.append(bel).append(SpaceSplit).append(be.display).append(SpaceSplit).append(be.code).append(SpaceSplit);
                        }
                        String recentsStr = content.toString();
                        if (!TextUtils.isEmpty(recentsStr) && FileUtils.existsNonEmpty(fileName)) {
                            FileUtils.deleteFile(fileName);
                        }
                        FileUtils.writeBytesToFile(fileName, recentsStr.getBytes("UTF-8"));
                    }
                    result = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                result = false;
            } catch (OutOfMemoryError e) {
                // On running out of memory, the file at that path is deleted and false is
                // returned.
                FileUtils.deleteFile(fileName);
                result = false;
            }
        }
		return result;
	}

    public static void deleteRecentEmojiFile(Context context) {
        String fileName = getRecentEmojiFilePath(context);
        if(FileUtils.existsNonEmpty(fileName)){
            FileUtils.deleteFile(fileName);
        }
    }

	/**
	 * Moves an existing equal entry to the front instead of adding a duplicate. When the list is
	 * full, the last entry is dropped first: 56 entries plus a new item means removing index 55
	 * (leaving 55) and then inserting at 0 (giving 56). If the item was already present, it is
	 * removed first, so no other entry is dropped.
	 */
	public void push(PhraseItem be) {// push new element to the head of list
		if (!this.contains(be)) {
			for (PhraseItem listItem : this) {
				if (be.equals(listItem)) {
					this.remove(listItem);
					break;
				}
			}
		} else {
			super.remove(be);
		}
		// 添加超出上限的清除功能
		if (this.size() >= MAX_COUNT) {
			this.remove(MAX_COUNT - 1);
		}
		this.add(0, be);
		this.setChanged(true);
        mNeedUpdate = true;
	}

	/**
	 * Creates the parent folders as a side effect, so callers can write to the returned path
	 * straight away.
	 */
	private static String getRecentEmojiFilePath(Context context) {
		String path = context.getApplicationInfo().dataDir;
		String fileName = path + EMOJI_RECENT_FILE;
		File file = new File(fileName);
		if (!file.exists()) {
			File parentFile = file.getParentFile();
			if (parentFile != null && !parentFile.exists()) {
				parentFile.mkdirs();
			}
		}
		return fileName;
	}

    /**
     * Returns an empty string when no writable SD card is present.
     */
    private static String getSDCardRecentEmojiFilePath(Context context) {
        String fileName = "";
        if (StorageUtils.hasSdCard() && StorageUtils.isSdCardWritable()) {
            String path = StorageUtils.getSdCardPath() + context.getString(R.string.sdcard_data_path);
            fileName = path + EMOJI_RECENT_FILE;
        }
        return fileName;
    }

    /**
     * Moves the recent emoji file from the SD card into internal storage.
     * @param context
     */
    public static void recoveryOldEmojiRecentFile(Context context) {
        String sdCard = getSDCardRecentEmojiFilePath(context);
        String internalStorage = getRecentEmojiFilePath(context);
        // The file is copied before the SD copy is cleared, so the data is already in internal
        // storage when the SD copy is removed.
        FileUtils.copyFile(sdCard, internalStorage);
        FileUtils.deleteDirectoryContents(sdCard, false);
    }

}
