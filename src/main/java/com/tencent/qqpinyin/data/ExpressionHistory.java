/*
 * Keeps two recently-used lists, one of symbols and one of expressions. The symbol list comes from
 * the store's "最近" group in the user's symbol file, falling back to its "CommonUse" group and then
 * to the bundled symbol XML; saveRecent writes it back. The expression list merges a user file of
 * recent expressions with a fixed set read from an asset, both in a flat Item XML that parseItems
 * reads and writeItems writes. One shared instance comes from getInstance, and the add methods
 * change memory only, so saveRecent must run for changes to reach disk.
 */
package com.tencent.qqpinyin.data;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Xml;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.util.CollectionUtils;
import com.tencent.qqpinyin.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class ExpressionHistory {

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile ExpressionHistory instance;
    private SymbolManager store;
    private String filePath;
    private List<CharSequence> recentSymbols = null;
    
    private Context context = null;
    private List<CharSequence> expressions = null;
    
    private List<CharSequence> fileRecords = null;

    public ExpressionHistory(String filePath) {
        context = QQPYInputMethodApplication.getApplictionContext();
        // The symbol file name comes from a string resource appended to the directory passed in.
        this.filePath = filePath + context.getString(R.string.symbol_common_freq_file);
        store = new SymbolManager();
        recentSymbols = new ArrayList<CharSequence>();

        boolean ret = store.loadFromFile(this.filePath);
        if (ret) {
            recentSymbols = store.getSymbols("最近");
            if (recentSymbols == null || recentSymbols.size() == 0) {
            	recentSymbols = store.getSymbols("CommonUse");
            }
        }
        // The bundled XML is parsed only when neither group in the file yielded symbols.
        if ((recentSymbols == null || recentSymbols.size() == 0)
                            && store.parseXml(context.getResources().getXml(R.xml.qq_symbols), false)) {
            recentSymbols = store.getSymbols("最近");
        }
        loadExpressions();
        loadRecentFile();
    }

    public static ExpressionHistory getInstance(Context context) {
        if (instance == null) {
            synchronized (ExpressionHistory.class) {
                if (instance == null) {
                    // The context is used only on the first call; later calls return the existing
                    // instance whatever context they pass.
                    instance = new ExpressionHistory(context.getFilesDir().getPath());
                }
            }
        }
        return instance;
    }

    public boolean saveRecent() {
        // Uses the same three-step fallback as the constructor, so saving does not write an empty
        // group while the bundled XML can supply one.
        if (recentSymbols == null || recentSymbols.size() == 0) {
            boolean ret = store.loadFromFile(this.filePath);
            if (ret) {
                recentSymbols = store.getSymbols("最近");
                if (recentSymbols == null || recentSymbols.size() == 0) {
                	recentSymbols = store.getSymbols("CommonUse");
                }
            }
            if ((recentSymbols == null || recentSymbols.size() == 0)
                                && store.parseXml(context.getResources().getXml(R.xml.qq_symbols), false)) {
                recentSymbols = store.getSymbols("最近");
            }
        }
        store.writeUserSymbols(filePath, "最近", recentSymbols);
        // Also writes the recent-expression file, so one call persists both lists; the result is
        // always true.
        saveRecentFile();
        return true;
    }

    public boolean addRecent(CharSequence item) {
        if (recentSymbols == null || recentSymbols.size() == 0) {
            boolean ret = store.loadFromFile(this.filePath);
            if (ret) {
                recentSymbols = store.getSymbols("最近");
                if (recentSymbols == null || recentSymbols.size() == 0) {
                	recentSymbols = store.getSymbols("CommonUse");
                }
            }
            if ((recentSymbols == null || recentSymbols.size() == 0)
                                && store.parseXml(context.getResources().getXml(R.xml.qq_symbols), false)) {
                recentSymbols = store.getSymbols("最近");
            }
        }
        // Move-to-front with no size limit: adding b to [a, b, c] gives [b, a, c], and a new item
        // grows the list by one.
        int index = recentSymbols.indexOf(item);
        if (index != -1) {
            recentSymbols.remove(index);
        }
        recentSymbols.add(0, item);
        return true;
    }

    public List<CharSequence> getRecent() {
        if (recentSymbols == null || recentSymbols.size() == 0) {
            boolean ret = store.loadFromFile(this.filePath);
            if (ret) {
                recentSymbols = store.getSymbols("最近");
                if (recentSymbols == null || recentSymbols.size() == 0) {
                	recentSymbols = store.getSymbols("CommonUse");
                }
            }
            if ((recentSymbols == null || recentSymbols.size() == 0)
                                && store.parseXml(context.getResources().getXml(R.xml.qq_symbols), false)) {
                recentSymbols = store.getSymbols("最近");
            }
        }
        // Returns the held list itself, not a copy, so changes made by callers affect what
        // saveRecent writes.
        return recentSymbols;
    }

    public void reload() {
        if (recentSymbols != null) {
            recentSymbols.clear();
        }
        // Re-parses the bundled XML only when the store has no "最近" group, then points the field
        // at the store's group.
        if (store.getSymbols("最近") == null || store.getSymbols("最近").size() == 0) {
            store.parseXml(context.getResources().getXml(R.xml.qq_symbols), false);
        }
        recentSymbols = store.getSymbols("最近");
    }
    
    
    /**
     * Appends the text of every Item element at any depth to list. A parse or read error is
     * printed and stops parsing, keeping the items appended so far.
     */
    public void parseItems(InputStream inputstream, List<CharSequence> list) {
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(inputstream, "UTF-8");
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    if ("Item".equals(parser.getName())) {
                    	 list.add(parser.nextText());
                    }
                    break;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public List<CharSequence> getExpressions() {
    	// When the asset yields nothing, "^_^" is added so the list is not empty.
    	if (CollectionUtils.isEmpty(expressions)) {
    		loadExpressions();
    		if (expressions.size() == 0) {
    			expressions.add("^_^");
    		}
    	}
    	// Recent file entries come first, then asset expressions not already present: file [B] and
    	// asset [A, B, C] give [B, A, C]. The merged list is new on each call, while with no file
    	// entries the asset list is returned as the field itself.
    	if (fileRecords != null && fileRecords.size() != 0) {
    		List<CharSequence> result = new ArrayList<CharSequence>();
    		for (int i = 0; i < fileRecords.size(); i ++) {
    			result.add(fileRecords.get(i));
    		}
    		for (int i = 0; i < expressions.size(); i ++) {
    			if (!result.contains(expressions.get(i))) {
    				result.add(expressions.get(i));
    			}
    		}
    		return result;
    	}
    	return expressions;

    }
    
    public void loadExpressions() {
    	// Each call replaces the list and re-reads the asset, so earlier changes to it are
    	// dropped.
    	expressions = new ArrayList<CharSequence>();
        if (expressions != null && expressions.size() == 0) {
            AssetManager am = context.getResources().getAssets();
            InputStream is = null;
            try {
                is = am.open("expression/yan9Keyboard.xml");
                parseItems(is, expressions);
            } catch (IOException e) {
            	e.printStackTrace();
            } finally {
		        if (is != null) {
		            try {
		                is.close();
		            } catch (IOException e) {
		                e.printStackTrace();
		            }
		        }
            }
        }
    }
    
    private String getRecentFilePath(Context context) {
    	// Creates the parent directories as a side effect, so writers can open the path directly.
    	String recentFile = FileUtils.getAppDataDir(context) + "/Exp/recent/yan9Keyboard.xml";
    	File path = new File(recentFile);
		if (!path.exists()) {
			File parentFile = path.getParentFile();
			if (parentFile != null && !parentFile.exists()) {
				parentFile.mkdirs();
			}
		} 
		return recentFile;
    }
    
    
    public void loadRecentFile() {
    	fileRecords = new ArrayList<CharSequence>();
    	if (fileRecords != null && fileRecords.size() == 0) {
            InputStream is = null;
            try {
                is = new FileInputStream(getRecentFilePath(context));
                parseItems(is, fileRecords);
            } catch (IOException e) {
            	e.printStackTrace();
            } finally {
		        if (is != null) {
		            try {
		                is.close();
		            } catch (IOException e) {
		                e.printStackTrace();
		            }
		        }
            }
        }
    }
    
    public void addFileRecord(CharSequence item) {
    	if (fileRecords == null) {
    		fileRecords = new ArrayList<CharSequence>();

    	} else {
    		// Move-to-front, as in addRecent, so each expression appears once, with the latest at
    		// index 0.
    		int index = fileRecords.indexOf(item);
            if (index != -1) {
            	fileRecords.remove(index);
            }
            fileRecords.add(0, item);
    	}
    }
    
    public void saveRecentFile() {
    	// An empty list returns without writing, so the file on disk keeps its previous items.
    	if (fileRecords == null || fileRecords.size() == 0) return;
    	String recentFile = getRecentFilePath(context);
		FileOutputStream os = null;
		try {
			if (FileUtils.existsNonEmpty(recentFile)) {
				// The old file is deleted and recreated so the new XML replaces it completely.
				FileUtils.deleteFile(recentFile);
			}
			File file = new File(recentFile);
			if (!file.exists()) {
				File parentFile = file.getParentFile();
				if (parentFile != null && !parentFile.exists()) {
					parentFile.mkdirs();
				}
				file.createNewFile();
			}
			os = new FileOutputStream(file);
			writeItems(os, "" );
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e){
			FileUtils.deleteFile(recentFile);
		}
    }
    
    /**
     * Writes a Root element with the given version attribute and one Item per fileRecords entry,
     * the layout parseItems reads back. It flushes but leaves closing the stream to the caller.
     */
    public void writeItems(FileOutputStream os, String version) {
    	try {
			XmlSerializer serializer = Xml.newSerializer();
			serializer.setOutput(os, "utf-8");
			serializer.startDocument("utf-8", true);
			serializer.startTag(null, "Root");
			serializer.attribute(null, "version", version);
			for (CharSequence record : fileRecords) {
				serializer.startTag(null, "Item");
				serializer.text(record.toString());
				serializer.endTag(null, "Item");
			}
			serializer.endTag(null, "Root");
			serializer.endDocument();
			serializer.flush();			
		} catch (Exception e) {
			 e.printStackTrace();
		}
    }

}
