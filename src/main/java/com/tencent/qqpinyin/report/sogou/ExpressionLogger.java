/*
 * Keeps click counts for expression packs, keyed by package id, and saves them to a fixed file as
 * one line of id&name&count records, each ended by '|'. init adds every package from ExpRepository
 * with count 0, which leaves existing counts as they are, and log adds to counts. loadLog replaces
 * the map with the file's contents, and saveLog overwrites the file with the map.
 */
package com.tencent.qqpinyin.report.sogou;

import com.tencent.qqpinyin.thirdexp.ExpInfo;
import com.tencent.qqpinyin.thirdexp.ExpRepository;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ExpressionLogger
{
  private static ExpressionLogger logger = null;
  private Map dataMap = new HashMap();

  public static ExpressionLogger getInstance()
  {
    if (logger == null)
      logger = new ExpressionLogger();
    return logger;
  }

  // Reads entries of the form id&name&count separated by '|' and returns how many were loaded.
  private int loadLog(String path)
  {
    BufferedReader reader = null;
    try
    {
      reader = new BufferedReader(new FileReader(path));
      // On an empty file readLine returns null and the split throws, so the catch returns 0 with
      // the map untouched; clear() runs only after a line was read. Example: "12&Cat&3|7&Dog&1|"
      // splits into two records, since split drops the trailing empty string, and loads 2.
      String[] entries = reader.readLine().split("\\|");
      clear();
      int loaded = 0;
      for (int k = 0; k < entries.length; k++)
      {
        String[] fields = entries[k].split("&");
        // Records without exactly three fields are skipped. A non-numeric count throws, which ends
        // the load with the records read so far kept and returns 0.
        if (fields.length == 3)
        {
          ExpressionLoggerItem item = new ExpressionLoggerItem();
          item.id = fields[0];
          item.name = fields[1];
          item.count = Integer.parseInt(fields[2]);
          this.dataMap.put(item.id, item);
          loaded++;
        }
      }
      return loaded;
    }
    catch (FileNotFoundException e)
    {
      return 0;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return 0;
    }
    finally
    {
      if (reader != null)
      {
        try
        {
          reader.close();
        }
        catch (IOException e)
        {
          e.printStackTrace();
        }
      }
    }
  }

  private boolean saveLog(String path)
  {
    FileWriter writer = null;
    try
    {
      // FileWriter without append overwrites the previous file. An empty map leaves an empty file,
      // which loadLog then reads as 0 records.
      writer = new FileWriter(path);
      Iterator iterator = this.dataMap.entrySet().iterator();
      while (iterator.hasNext())
      {
        ExpressionLoggerItem item = (ExpressionLoggerItem)((Map.Entry)iterator.next()).getValue();
        writer.append(item.id);
        writer.append("&");
        writer.append(item.name);
        writer.append("&");
        writer.append(String.valueOf(item.count));
        writer.append("|");
      }
      writer.flush();
      return true;
    }
    catch (IOException e)
    {
      e.printStackTrace();
      return false;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return false;
    }
    finally
    {
      if (writer != null)
      {
        try
        {
          writer.close();
        }
        catch (IOException e)
        {
        }
      }
    }
  }

  public void clear()
  {
    this.dataMap.clear();
  }

  public Map getMap()
  {
    return this.dataMap;
  }

  public void init()
  {
    List data = ExpRepository.getInstance().getExpList(false);
    if ((data != null) && (data.size() > 0))
      for (int i = 0; i < data.size(); i++)
      {
        ExpInfo info = (ExpInfo)data.get(i);
        // Count 0 creates any missing entry without changing an existing count.
        getInstance().log(info.expPkgId, info.expName, 0);
      }
  }

  public int loadLog()
  {
    return loadLog("/data/data/com.tencent.qqpinyin/expclick.log");
  }

  public void log(String itemId, String name, int count)
  {
    if (this.dataMap != null)
    {
      if (this.dataMap.containsKey(itemId))
      {
        ExpressionLoggerItem item = (ExpressionLoggerItem)this.dataMap.get(itemId);
        item.count += count;
        this.dataMap.put(itemId, item);
      }
      else
      {
        ExpressionLoggerItem item = new ExpressionLoggerItem();
        item.id = itemId;
        item.name = name;
        item.count = count;
        this.dataMap.put(itemId, item);
      }
    }
  }

  public boolean saveLog()
  {
    return saveLog("/data/data/com.tencent.qqpinyin/expclick.log");
  }

  public int size()
  {
    return this.dataMap.size();
  }
}
