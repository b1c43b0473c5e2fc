/*
 * Opens the expression database at schema version 3000 and keeps its layout current. A new
 * database gets exp_table, its index and exp_item_table from the SQL that ExpDao builds. An older
 * database gets the columns added since its version, and a database stored at a higher version has
 * both tables emptied.
 */
package com.tencent.qqpinyin.thirdexp;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class ExpDatabaseHelper
  extends SQLiteOpenHelper
{
  public ExpDatabaseHelper(Context paramContext, String paramString)
  {
    // The caller supplies the file name; 3000 is compared with the stored version to decide
    // whether onUpgrade or onDowngrade runs.
    super(paramContext, paramString, null, 3000);
  }
  
  public final void onCreate(SQLiteDatabase paramSQLiteDatabase)
  {
    paramSQLiteDatabase.execSQL(ExpDao.createExpTableSql("exp_table"));
    paramSQLiteDatabase.execSQL(ExpDao.createExpIndexSql());
    paramSQLiteDatabase.execSQL(ExpDao.createExpItemTableSql());
  }
  
  public final void onDowngrade(SQLiteDatabase paramSQLiteDatabase, int paramInt1, int paramInt2)
  {
    // Only rows are deleted; tables and columns stay as they are, and the stored version is then
    // lowered by SQLiteOpenHelper.
    if (paramInt2 < paramInt1)
    {
      paramSQLiteDatabase.delete("exp_table", null, null);
      paramSQLiteDatabase.delete("exp_item_table", null, null);
    }
  }
  
  public final void onUpgrade(SQLiteDatabase paramSQLiteDatabase, int paramInt1, int paramInt2)
  {
    // The blocks are cumulative and test the old version; e.g. a database at 1900 skips the first
    // two blocks and runs the 1931 and 2119 blocks, while one at 1500 runs all four in order. The
    // 1931 test is strict, the others inclusive.
    if (paramInt1 <= 1628) {
      paramSQLiteDatabase.execSQL("ALTER TABLE exp_table ADD COLUMN qqPkgId INTEGER DEFAULT 0");
    }
    if (paramInt1 <= 1898)
    {
      // Only this ALTER is wrapped, so a failure adding expVersion is logged and the rest of the
      // block still runs; any other failing statement propagates out of onUpgrade.
      try
      {
        paramSQLiteDatabase.execSQL("ALTER TABLE exp_table ADD COLUMN expVersion TEXT");
      }
      catch (SQLException localSQLException)
      {
        localSQLException.printStackTrace();
      }
      paramSQLiteDatabase.execSQL("ALTER TABLE exp_table ADD COLUMN apkSize INTEGER DEFAULT 0");
      paramSQLiteDatabase.execSQL("ALTER TABLE exp_table ADD COLUMN apkDownloadUrl TEXT");
      paramSQLiteDatabase.execSQL("ALTER TABLE exp_table ADD COLUMN apkDescImgUrls TEXT");
      paramSQLiteDatabase.execSQL("ALTER TABLE exp_table ADD COLUMN expType INTEGER DEFAULT 0");
      paramSQLiteDatabase.execSQL("ALTER TABLE exp_table ADD COLUMN apkPackageName TEXT");
      paramSQLiteDatabase.execSQL("ALTER TABLE exp_table ADD COLUMN apkPackageVersion TEXT");
      paramSQLiteDatabase.execSQL("ALTER TABLE exp_table ADD COLUMN extras TEXT");
      // Databases that take this block get the index and exp_item_table here, from the same
      // statements onCreate runs for new databases.
      paramSQLiteDatabase.execSQL(ExpDao.createExpIndexSql());
      paramSQLiteDatabase.execSQL(ExpDao.createExpItemTableSql());
    }
    if (paramInt1 < 1931)
    {
      paramSQLiteDatabase.execSQL("ALTER TABLE exp_table ADD COLUMN isOneKeySend INTEGER DEFAULT 0");
      paramSQLiteDatabase.execSQL("ALTER TABLE exp_table ADD COLUMN isVIP INTEGER DEFAULT 0");
      paramSQLiteDatabase.execSQL("ALTER TABLE exp_table ADD COLUMN isNeedLogin INTEGER DEFAULT 0");
    }
    if (paramInt1 <= 2119)
    {
      paramSQLiteDatabase.execSQL("ALTER TABLE exp_table ADD COLUMN downloadType INTEGER DEFAULT 0");
      paramSQLiteDatabase.execSQL("ALTER TABLE exp_table ADD COLUMN expIsShare INTEGER DEFAULT 0");
      paramSQLiteDatabase.execSQL("ALTER TABLE exp_table ADD COLUMN expShareIconUrl TEXT");
      paramSQLiteDatabase.execSQL("ALTER TABLE exp_table ADD COLUMN expShareTitle TEXT");
      paramSQLiteDatabase.execSQL("ALTER TABLE exp_table ADD COLUMN expShareText TEXT");
      paramSQLiteDatabase.execSQL("ALTER TABLE exp_table ADD COLUMN expSharePic TEXT");
      paramSQLiteDatabase.execSQL("ALTER TABLE exp_table ADD COLUMN expShareUrl TEXT");
    }
  }
}
