/*
 * Fetches the online emoticon index through ConfigApiClient, passing the stored update time, and
 * mirrors its categories into per-category XML files with YanRecentIO's static helpers. The "推荐"
 * category goes to recommend.xml and onto the owner's recommendSkin. Every other category gets its
 * own file, an entry in the saved name order and a new-content flag. Files for names that were
 * saved before but are not delivered now are deleted. The owner's handler gets message 2 after a
 * successful update and message 1 at the end, including when the fetch returns null.
 */
package com.tencent.qqpinyin.expression;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.data.RecYanData;
import com.tencent.qqpinyin.data.YanCate;
import com.tencent.qqpinyin.network.ConfigApiClient;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.util.FileUtils;
import com.tencent.qqpinyin.util.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class OnlineRefreshTask
  implements Runnable
{
  final YanRecentIO yanRecentIO;

  OnlineRefreshTask(YanRecentIO owner)
  {
    this.yanRecentIO = owner;
  }

  /**
   * Compares canonical paths with a trailing separator, so a sibling such as "/Exp/online2/x.xml"
   * or the base directory itself does not count as inside; an IOException gives false, so nothing
   * is deleted.
   */
  private static boolean isInside(String baseDir, String path)
  {
    try
    {
      String basePath = new File(baseDir).getCanonicalPath();
      return new File(path).getCanonicalPath().startsWith(basePath + File.separator);
    }
    catch (IOException e)
    {
      return false;
    }
  }

  @Override
  public final void run()
  {
    ConfigApiClient.getInstance();
    RecYanData recYanData = ConfigApiClient.fetchEmoticonIndex(YanRecentIO.appContext, YanRecentIO.currentUser, SettingsManager.getInstance().getOnlineYanDataUpdateTime());
    // A null result skips all file and settings work and only reports message 1.
    if (recYanData == null)
    {
      this.yanRecentIO.handler.sendEmptyMessage(1);
    }
    else
    {
      // Loaded before the loop so that names still delivered can be removed, leaving only stale
      // categories to delete afterwards.
      List<String> oldNames = YanRecentIO.loadOrderedNames();
      // Only a non-empty payload with status "0" is applied; any other response falls through to
      // message 1 alone.
      if ((!TextUtils.isEmpty(recYanData.getData())) && ("0".equals(recYanData.getStatus())))
      {
        List<YanCate> categories = YanRecentIO.parseSubCategories(null, recYanData.getData(), false);
        if ((categories != null) && (categories.size() > 0))
        {
          List<String> names = new ArrayList<>();
          List<Boolean> newFlags = new ArrayList<>();
          String ver = recYanData.getVer();
          // Becomes 1 when any category's version equals the index version and is sent as arg1 of
          // message 2.
          int i = 0;
          for (YanCate category : categories)
          {
            String name = category.getName();
            String version = category.getVersion();
            if (version == null)
              version = "";
            if ("推荐".equals(name))
            {
              this.yanRecentIO.recommendSkin = category;
              YanRecentIO.writeSkinFile(category.getItemLists(), "推荐", "/Exp/online/recommend.xml", version);
              // Example: index ver "12" and category version "12" mark the recommendation as
              // updated, while an empty version never matches.
              if ((!TextUtils.isEmpty(version)) && (version.equals(ver)))
              {
                SettingsManager.getInstance().setYanRecommandUpdate(true);
                i = 1;
              }
              // Skips names and newFlags, so both lists stay index-aligned with the online tabs
              // that buildTabViews lays out from tag 3 onward.
              continue;
            }
            YanRecentIO.writeSkinFile(category.getItemLists(), name, "/Exp/online/" + name + ".xml", version);
            names.add(name);
            if ((!TextUtils.isEmpty(version)) && (version.equals(ver)))
            {
              newFlags.add(Boolean.valueOf(true));
              i = 1;
            }
            else
            {
              newFlags.add(Boolean.valueOf(false));
            }
            if ((oldNames != null) && (oldNames.contains(name)))
              oldNames.remove(name);
            SettingsManager.getInstance().setYanUpdate(true);
          }
          // delete files of categories that are no longer delivered
          if ((oldNames != null) && (!oldNames.isEmpty()))
          {
            Iterator<String> iterator = oldNames.iterator();
            while (iterator.hasNext())
            {
              String relativePath = "/Exp/online/" + iterator.next() + ".xml";
              Context context = YanRecentIO.appContext;
              String root;
              // The root is the SD card data path when the card is available and writable,
              // otherwise the app data directory.
              if (StorageUtils.isSdCardAvailable() && StorageUtils.isSdCardWritable())
                root = StorageUtils.getSdCardRoot() + context.getString(R.string.sdcard_data_path);
              else
                root = context.getApplicationInfo().dataDir;
              String path = root + relativePath;
              if (isInside(root + "/Exp/online", path) && FileUtils.existsNonEmpty(path))
                FileUtils.deleteFile(path);
            }
          }
          // Names and flags are saved as parallel arrays of equal length; buildTabViews shows dots
          // only when their sizes match.
          YanRecentIO.saveOrderedNames(names);
          YanRecentIO.saveBooleanFlags(newFlags);
          // Storing ver makes the next fetch send it as the update time.
          SettingsManager.getInstance().setOnlineYanDataUpdateTime(ver);
          SettingsManager.getInstance().hasPendingWrites(16);
          this.yanRecentIO.handler.obtainMessage(2, i != 0 ? 1 : 0, 0).sendToTarget();
        }
      }
      // Sent on every non-null path, after message 2 when there was one.
      this.yanRecentIO.handler.sendEmptyMessage(1);
    }
  }
}
