/*
 * Singleton that runs the easter-egg lifecycle. startLoad queues a validation task for the key
 * list file, and the handler reacts to messages from the tasks it is given. loadEntries then walks
 * every period and group to check cached images and word files, starting loads and downloads for
 * anything missing. The loading, pending and allReady flags link these steps, and isReady reports
 * true only when a period is current and the last pass found everything. Lookup methods resolve
 * groups, words and cached bitmaps against the repository's current period.
 */
package com.tencent.qqpinyin.eggs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.settings.SkinData;
import com.tencent.qqpinyin.easter.EasterImageLoader;
import com.tencent.qqpinyin.skin.platform.SkinPlatformContext;
import com.tencent.qqpinyin.task.QTaskService;
import com.tencent.qqpinyin.task.ValidateTask;
import com.tencent.qqpinyin.util.FileUtils;
import com.tencent.qqpinyin.util.StorageUtils;
import com.tencent.qqpinyin.widget.gifview.GifDecoder;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class EasterEggManager {
  private static EasterEggManager instance = null;

  private static Context appContext = QQPYInputMethodApplication.getContext();

  /**
   * These static paths are built from the application context when the class is initialized, so
   * that context must exist before this class is first used.
   */
  public static final String keyEasterDir = appContext.getApplicationInfo().dataDir
      + appContext.getString(R.string.keyeaster_path);

  public static final String sdcardDir = StorageUtils.getSdcardRoot()
      + appContext.getString(R.string.sdcard_keyeaster_path);

  public static final String keyListFile = appContext.getApplicationInfo().dataDir
      + appContext.getString(R.string.keyeaster_path)
      + java.io.File.separator + "keyList.xml";

  private EggListParser repository = null; // 彩蛋设置数据

  private EasterImageLoader resourceManager = null;

  private EggDownloader executor = null;

  private Map<String, String> switchKeys = null; // 彩蛋匹配关键字

  private EggText forcedEntry = null; // 强制指定彩蛋文件

  private boolean locked = false;

  private SkinPlatformContext skinPlatform = null;

  /**
   * Words whose cached file loadEntries found; no word is stored twice, and the list is cleared
   * when the handler gets -5.
   */
  private List<String> readyWords = new ArrayList<String>();

  /**
   * Decoders started in prepareResource; message 3 finds a decoder by its index in this list, and
   * isReady frees and clears them once everything is ready.
   */
  private List<GifDecoder> gifPlayers = new ArrayList<GifDecoder>();

  private boolean allReady = false;
  private boolean loading = false;

  /**
   * pending lets startLoad queue a validation; it is cleared once a task is queued, and resetFlags
   * and messages 0 and 1 set it again.
   */
  private boolean pending = true;
  private boolean forced = false;

  private boolean allowed = true;

  public static EasterEggManager getInstance() {
    if (instance == null) {
      synchronized (EasterEggManager.class) {
        if (instance == null) {
          instance = new EasterEggManager();
        }
      }
    }
    return instance;
  }

  private void resetFlags() {
    loading = false;
    pending = true;
  }

  private SettingsManager settings;

  private EasterEggManager() {
    // Both switch keys map to the same group name, so findSwitchEntry returns the group named KS
    // for either key.
    this.switchKeys = new HashMap<String, String>();
    this.switchKeys.put("\\switch_previous_chinese", "KS");
    this.switchKeys.put("\\method_qwerty_english", "KS");
    this.settings = SettingsManager.getInstance();

    if (this.repository == null) {
      this.repository = new EggListParser();
    }

    if (this.resourceManager == null) {
      resourceManager = new EasterImageLoader(EasterImageLoader.keyEasterCachePath);
    }

    if (this.executor == null) {
      executor = new EggDownloader(EasterImageLoader.keyEasterCachePath);
    }
    startLoad();
  }

  public final void setSkinPlatform(SkinPlatformContext ctx) {
    this.skinPlatform = ctx;
  }

  public final List<String> getReadyWords() {
    return this.readyWords;
  }

  public final void release() {
    if (this.resourceManager != null) {
      this.resourceManager.release();
    }

    if (this.executor != null) {
      this.executor.shutdownExecutor();
      System.gc();
    }
  }

  /**
   * With a nonzero stored cycle count and forced off, the forced entry is returned. Otherwise, for
   * a group with entries, a current other than -1 picks the default entry when count / size + 1
   * exceeds current; if not, it picks entry count % size. Example: count 4, size 3, current 2
   * gives 4/3+1 = 2, which is not above 2, so entry 1 is picked; with current 1 the default is
   * picked. A group with no entries yields null, which also keeps size from being zero.
   */
  public final EggText selectEntry(EasterEggGroup egg) {
    EggText text = null;
    int skinId = settings.getKeyEasterCycleCount();
    if (skinId == 0 || forced) {
      if (!egg.isEntriesEmpty()) {
        List<EggText> entries = egg.getEntries();
        int current = egg.getCurrent();
        int num = entries.size();

        // 判断是否达到最大重复数
        if (current != -1 && skinId / num + 1 > current) {
          text = egg.getDefaultEntry();
        } else {
          text = entries.get(skinId % num);
        }
      }

      if (text == null) {
        text = null;
      }
    } else {
      text = forcedEntry;
    }
    return text;
  }

  /**
   * Only the two registered switch keys can trigger this, and only when isReady also reports true;
   * that call may reset flags and free decoders.
   */
  public final boolean isSwitchKey(String key) {
    if (repository != null && switchKeys != null && switchKeys.containsKey(key)) {
      boolean ready = isReady();
      return ready;
    }
    return false;
  }

  public final boolean isReady() {
    if (repository == null) {
      return false;
    }
    // updateCurrentPeriod decides whether a period is active now; a false result resets the flags
    // so that a later startLoad validates again.
    boolean ready = repository.updateCurrentPeriod();

    if (ready == false) {
      resetFlags();
    }

    // Once everything is ready, the started decoders are no longer needed to save frames, so they
    // are freed and the list is emptied.
    if (allReady && !gifPlayers.isEmpty()) {
      int length = gifPlayers.size();
      for (int i = 0; i < length; i++) {
        GifDecoder player = gifPlayers.get(i);
        player.free();
      }
      gifPlayers.clear();
    }

    return ready && allReady;
  }

  public final String getCurrentName() {
    EasterEggCategory period = repository.getCurrentPeriod();
    if (period != null) {
      return period.getName();
    }
    return null;
  }

  /**
   * 加载彩蛋数据
   * */
  private void loadEntries() {
    List<EasterEggCategory> periods = repository.getPeriods(); // 获取彩蛋数据集
    // Each pass starts as ready, and any missing image, frame or word file below sets this to
    // false.
    allReady = true;
    String name = null;
    int total = 0;
    int length = periods.size();
    for (int i = 0; i < length; i++) {
      EasterEggCategory period = periods.get(i);
      if (period != null) {
        Map<String, EasterEggGroup> entries = period.getEntries();
        // A period without an entry map ends the whole pass early, which skips the later periods
        // and the ready notification.
        if (entries == null) {
          return;
        }
        name = period.getName();
        Map.Entry<String, EasterEggGroup> entry = null;
        for (Iterator<Map.Entry<String, EasterEggGroup>> it = entries.entrySet().iterator(); it
            .hasNext();) {
          entry = it.next();
          EasterEggGroup egg = entry.getValue();

          for (EggText text : egg.getEntries()) {
            if (text != null) {
              String type = text.getTitle();
              // Passes the entry's content as prepareResource's first argument, its title as the
              // resource name and the period name as the scene.
              prepareResource(text.getContent(), type, name);
            }
          }

          EggText defaults = egg.getDefaultEntry();
          if (defaults != null) {
            String type = defaults.getTitle();
            prepareResource(defaults.getContent(), type, name);
          }

          for (String key : egg.getWords()) {
            if (key != null) {
              // total counts every non-null word in every group, while readyWords keeps each word
              // once.
              total++;
              String path = this.executor.resolveCachedFile(key, name);
              if (path != null) {
                if (!this.readyWords.contains(key)) {
                  this.readyWords.add(key);
                }
              } else {
                // A missing word file marks the pass as not ready and queues a DownloadTask on the
                // downloader's executor. The word joins readyWords only on a later pass that finds
                // the file.
                allReady = false;
                EggDownloader downloader = this.executor;
                if (name != null && key != null) {
                  downloader.getExecutor().execute(
                      new DownloadTask(downloader, key, name));
                }
              }
            }
          }
        }
      }
    }

    // Notifies the skin manager only when a period is current, at least one word is ready and the
    // ready count equals total, for example 3 ready out of 3 counted.
    boolean ready = repository.updateCurrentPeriod();
    boolean set = ready && !this.readyWords.isEmpty();
    if (set && skinPlatform != null && this.readyWords.size() == total) {
      skinPlatform.getSkinManager().onEasterResourcesReady();
    }
  }

  /**
   * Handles messages: -5 clears cached resources and reloads, -6 reloads, 0 enables the repository
   * and loads entries, 1 disables the repository, and 3 saves a decoder frame.
   */
  Handler handler = new Handler() {
    @Override
    public final void handleMessage(Message msg) {
      switch (msg.what) {
        case -5: {
          if (readyWords != null && !readyWords.isEmpty()) {
            readyWords.clear();
          }
          resetFlags();
          FileUtils.deleteDirectoryContents(EasterImageLoader.keyEasterCachePath, true);
          if (skinPlatform != null) {
            skinPlatform.getSkinManager().onEasterResourcesCleared();
          }
          startLoad();
          break;
        }

        case -6: {
          startLoad();
          break;
        }

        case 0: {
          loading = true;
          pending = true;

          if (repository != null) {
            repository.setEnabled(true);
          }
          loadEntries();
          break;
        }

        case 1: {
          loading = false;
          pending = true;
          if (repository != null) {
            repository.setEnabled(false);
          }
          break;
        }

        case 3: {
          Bundle bundle = msg.getData();
          String path = null;
          int grade = -1;
          if (bundle != null) {
            path = bundle.getString("path");
            grade = bundle.getInt("id");
          }

          GifDecoder player = null;
          // The index comes from the bundle; a missing bundle leaves it at -1, and an index
          // outside the list is ignored.
          if (gifPlayers != null && grade >= 0 && grade < gifPlayers.size()) {
            player = gifPlayers.get(grade);
          }

          if (player != null) {
            Bitmap bitmap = player.getImage();
            OutputStream outputStream = null;
            if (bitmap != null) {
              try {
                File file = new File(path);
                // Writes the decoder's current frame as a PNG to the one-hand path, which
                // prepareResource checks and loadDynamicBitmap reads.
                outputStream = new BufferedOutputStream(new FileOutputStream(file));
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                outputStream.flush();
                outputStream.close();
              } catch (IOException ex) {
                ex.printStackTrace();
                outputStream = null;
              }
            }
          }
          break;
        }
      }
      super.handleMessage(msg);
    }
  };

  /**
   * Nothing happens unless the key list file exists and is non-empty and pending is true. Before
   * message 0 arrives it queues one ValidateTask and clears pending, so repeated calls don't queue
   * again; after message 0, it rebuilds the entries directly.
   */
  private void startLoad() {
    boolean ret = FileUtils.existsNonEmpty(keyListFile);
    if (ret && repository != null && pending) {
      if (loading == false) {
        QTaskService.enqueue(
            new ValidateTask(appContext, handler, repository, keyListFile));
        pending = false;
      } else {
        loadEntries();
      }
    }
  }

  /**
   * Checks whether the named image is cached for the scene and starts a load if it is not. When
   * type is dynamic and the image exists but its one-hand frame file does not, it decodes the
   * image with a GifDecoder and schedules message 3 five seconds later to save the current frame
   * there. Both missing cases set allReady to false, and a null name does nothing.
   */
  private void prepareResource(final String type, String named, final String scene) {
    if (named != null) {
      String path = resourceManager.resolveCachePath(named, scene);
      boolean ready = FileUtils.existsNonEmpty(path);
      if (ready == false) {
        allReady = false;
        resourceManager.loadBitmap(named, scene, new EasterImageLoader.BitmapCallback() {
          @Override
          public void onBitmapLoaded(String loadedPath) {
          }
        });
      } else {
        boolean dynamic = "dynamic".equals(type);
        if (dynamic == true) {
          String oneHandPath = this.resourceManager.getOneHandPath(named, scene);
          boolean is = FileUtils.existsNonEmpty(oneHandPath);
          if (is != true) {
            allReady = false;
            FileInputStream fileInputStream = null;
            try {
              fileInputStream = new FileInputStream(path);
              GifDecoder gifAnimation = new GifDecoder(fileInputStream, null);
              gifAnimation.start();
              gifPlayers.add(gifAnimation);

              // 延时保存动画当前帧
              Message msg = Message.obtain();
              msg.what = 3;
              Bundle bundle = new Bundle();
              bundle.putString("path", oneHandPath);
              bundle.putInt("id", gifPlayers.size() - 1);
              msg.setData(bundle);
              handler.sendMessageDelayed(msg, 5000);
            } catch (IOException e) {
              e.printStackTrace();
            }
          }
        }
      }
    }
  }

  /**
   * True when the group behind the English switch key, or else the group named ALL, in the current
   * period has at least one word.
   */
  public final boolean isEnglishEnabled() {
    EasterEggGroup setting = findSwitchEntry("\\method_qwerty_english");
    if (setting != null && !setting.isWordsEmpty()) {
      return true;
    }

    setting = findEntryByName("ALL");
    if (setting != null && !setting.isWordsEmpty()) {
      return true;
    }
    return false;
  }

  public final String getEnglishKey() {
    EasterEggGroup setting = findSwitchEntry("\\method_qwerty_english");
    if (setting != null) {
      return setting.getKey();
    }
    return null;
  }

  /**
   * Uses only the group's first word; the group must have at least one word, or get(0) throws.
   */
  public final String resolveEntryPath(EasterEggGroup set) {
    if (set != null) {
      String key = set.getWords().get(0);
      String path = resolveLookupPath(key);
      return path;
    }
    return null;
  }

  public final EasterEggGroup findSwitchEntry(String key) {
    if (switchKeys.containsKey(key) == false) {
      return null;
    }

    String name = switchKeys.get(key);
    // The current period's groups are copied into a local map; with no current period the map
    // stays empty and null is returned.
    Map<String, EasterEggGroup> entries = new HashMap<String, EasterEggGroup>();

    EasterEggCategory egg = repository.getCurrentPeriod();
    if (egg != null) {
      entries.putAll(egg.getEntries());
    }

    EasterEggGroup setting = null;
    if (name != null && entries.isEmpty() == false) {
      setting = entries.get(name);
    }
    return setting;
  }

  public final EasterEggGroup findEntryByName(String name) {
    if (name == null) {
      return null;
    }

    Map<String, EasterEggGroup> entries = new HashMap<String, EasterEggGroup>();

    EasterEggCategory egg = repository.getCurrentPeriod();
    if (egg != null) {
      entries.putAll(egg.getEntries());
    }

    EasterEggGroup setting = null;
    if (name != null && entries.isEmpty() == false) {
      setting = entries.get(name);
    }
    return setting;
  }

  /**
   * Gives null for a null or empty word or when no period is current; otherwise it returns
   * whatever resolveCachedFile gives for the word in that period.
   */
  public final String resolveLookupPath(String lookupWord) {
    String path = null;
    if (lookupWord != null && "".equals(lookupWord) != true) {
      String period = getCurrentName();
      if (period != null) {
        path = this.executor.resolveCachedFile(lookupWord, period);
      }
    }
    return path;
  }

  /**
   * Decodes the cached image for the resource name in the current period; no period, a missing
   * file or any exception yields null.
   */
  public final Bitmap loadStaticBitmap(String path) {
    Bitmap bitmap = null;
    try {
      if (path != null && "".equals(path) != true) {
        String period = getCurrentName();
        if (period != null) {
          path = resourceManager.resolveCachePath(path, period);
          boolean ready = FileUtils.existsNonEmpty(path);
          if (ready) {
            bitmap = BitmapFactory.decodeStream(new FileInputStream(path));
          }
        }
      }
    } catch (Exception ex) {
      ex.printStackTrace();
      bitmap = null;
    }
    return bitmap;
  }

  /**
   * Works like loadStaticBitmap but reads the one-hand frame file that message 3 writes for
   * dynamic resources.
   */
  public final Bitmap loadDynamicBitmap(String path) {
    Bitmap bitmap = null;
    try {
      if (path != null && "".equals(path) != true) {
        String period = getCurrentName();
        if (period != null) {
          path = resourceManager.getOneHandPath(path, period);
          boolean ready = FileUtils.existsNonEmpty(path);
          if (ready) {
            bitmap = BitmapFactory.decodeStream(new FileInputStream(path));
          }
        }
      }
    } catch (Exception ex) {
      ex.printStackTrace();
      bitmap = null;
    }
    return bitmap;
  }

  public final String resolveStaticPath(String path) {
    String result = null;
    if (path != null && "".equals(path) != true) {
      String period = getCurrentName();
      if (period != null) {
        result = resourceManager.resolveCachePath(path, period);
      }
    }
    return result;
  }

  public final void refresh() {
    if (this.repository != null) {
      this.startLoad();
    }
  }

  public final void startDownloadTask() {
    QTaskService.enqueue(new EggConfigTask(appContext, handler));
  }

  public final void pauseUpdates() {
    if (this.repository != null) {
      this.repository.setEnabled(false);
    }
  }
  
  public final EggText getForcedEntry() {
    return this.forcedEntry;
  }
  
  public final void setForcedEntry(EggText entry) {
    forcedEntry = entry;
  }
  
  public final void advanceCycle() {
    int count = settings.getKeyEasterCycleCount();
    settings.setKeyEasterCycleCount(++count);
    settings.hasPendingWrites(16);
  }
  
  public final void setForced(boolean forced) {
    this.forced = forced;
  }

  public final boolean shouldShow() {
    return !settings.isKeyEasterDisabled() 
        && settings.isKeyEasterSoundHint();
  }

  public final boolean isAllowed() {
    return this.allowed;
  }
  
  /**
   * allowed is true for event id 1 or 2, or otherwise for skin types 4, 5, 6, 9 and 10; every
   * other case leaves it false.
   */
  public final void updateFromEvent(SkinData aftermath) {
    allowed = false;
    if (aftermath.id == 1 || aftermath.id == 2) {
      allowed = true;
    } else {
      int p = aftermath.skinType;
      switch (p) {
        case 4:
        case 5:
        case 6:
        case 9:
        case 10:
          allowed = true;
          break;
      }
    }
  }
}
