/*
 * Moves user dictionaries and settings between the app data directory and zip archives. A
 * process-wide singleton builds fixed paths once. Its current fileType (1 to 5) decides which name
 * and paths getFileName, getZipPath and getDownloadPath return, and which branch the import and
 * export methods take. Exports write the data into a scratch folder named after the zip, zip that
 * folder and delete it. Imports unzip into such a folder, pick its first matching file, and either
 * hand it to IMProxy or, for settings, move it into place and migrate. Because fileType is one
 * shared field, set it before each import, export or delete call.
 */
package com.tencent.qqpinyin.data;

import android.content.Context;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.event.FlagsEvent;
import com.tencent.qqpinyin.report.sogou.AppVersionUtil;
import com.tencent.qqpinyin.server.IMAdaptSogou;
import com.tencent.qqpinyin.server.IMProxy;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.util.FileUtil;
import com.tencent.qqpinyin.util.FileUtils;
import com.tencent.qqpinyin.util.ZipUtil;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class DataFileManager {

    private Context context;
    /**
     * All paths below are fixed at construction under the app data directory and never change
     * afterwards; fileType only selects among them.
     */
    private String uudBasePath = null;
    private String uudBaseDownloadPath = null;
    private String combinedDownloadPath = null;
    private String userdictEnDownloadPath = null;
    private String userdictWebDownloadPath = null;
    private String userdictMailDownloadPath = null;
    private String userSettingPath = null;
    private String userSettingDownloadPath = null;

    /**
     * Data kind as the switches below map it: 1 uud_base, 2 userdict_en, 3 userdict_web, 4
     * userdict_mail, 5 usersetting; the constructor sets it to 1.
     */
    private int fileType;

    /**
     * volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    public static volatile DataFileManager instance;

    private SettingsManager settings = null;

    private DataFileManager(Context context) {
        // Keeps the application context, so the singleton does not hold whichever Activity or
        // Service context first asked for it.
        this.context = context.getApplicationContext();
        fileType = 1;
        String DATA_PATH = FileUtils.getAppDataDir(this.context);
        this.uudBasePath = DATA_PATH + "/uud_base.zip";
        this.uudBaseDownloadPath = DATA_PATH + "/download_uud_base.zip";
        this.combinedDownloadPath = DATA_PATH + "/download_combined.zip";
        this.userdictEnDownloadPath = DATA_PATH + "/download_userdict_en.zip";
        this.userdictWebDownloadPath = DATA_PATH + "/download_userdict_web.zip";
        this.userdictMailDownloadPath = DATA_PATH + "/download_userdict_mail.zip";
        String SETTING_PATH = FileUtils.getAppDataDir(this.context);
        this.userSettingPath = SETTING_PATH + "/usersetting.zip";
        this.userSettingDownloadPath = SETTING_PATH + "/download_usersetting.zip";
        this.settings = SettingsManager.getInstance();
    }

    /**
     * Only the first call's context is used; later calls ignore their argument and return the
     * existing instance.
     */
    public static DataFileManager getInstance(Context context) {
        if (instance == null) {
            synchronized (DataFileManager.class) {
                // Checked again under the lock so two threads that both passed the first check
                // create only one instance.
                if (instance == null) {
                    instance = new DataFileManager(context);
                }
            }
        }
        return instance;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    /**
     * Any fileType outside 1 to 5 gives an empty string.
     */
    public String getFileName() {
        String fileName = "";
        switch (fileType) {
            case 1:
                fileName = "uud_base.zip";
                break;
            case 2:
                fileName = "userdict_en.zip";
                break;
            case 3:
                fileName = "userdict_web.zip";
                break;
            case 4:
                fileName = "userdict_mail.zip";
                break;
            case 5:
                fileName = "usersetting.zip";
                break;
        }
        return fileName;
    }

    /**
     * Only type 1 counts as non-user data; an unknown type also gives false.
     */
    public boolean isUserData() {
        boolean isUserData = false;
        switch (fileType) {
            case 1:
                isUserData = false;
                break;
            case 2:
                isUserData = true;
                break;
            case 3:
                isUserData = true;
                break;
            case 4:
                isUserData = true;
                break;
            case 5:
                isUserData = true;
                break;
        }
        return isUserData;
    }

    /**
     * Only types 1 and 5 have a local export archive; types 2 to 4 and unknown types give an empty
     * string.
     */
    public String getZipPath() {
        String path = "";
        switch (fileType) {
            case 1:
                path = this.uudBasePath;
                break;
            case 5:
                path = this.userSettingPath;
                break;
        }
        return path;
    }

    /**
     * Each type 1 to 5 has its own download_ file, so archives of different kinds do not overwrite
     * each other; unknown types give an empty string.
     */
    public String getDownloadPath() {
        String path = "";
        switch (fileType) {
            case 1:
                path = this.uudBaseDownloadPath;
                break;
            case 2:
                path = this.userdictEnDownloadPath;
                break;
            case 3:
                path = this.userdictWebDownloadPath;
                break;
            case 4:
                path = this.userdictMailDownloadPath;
                break;
            case 5:
                path = this.userSettingDownloadPath;
                break;
        }
        return path;
    }

    public String getCombinedDownloadPath() {
        return this.combinedDownloadPath;
    }

    public String getUudBaseDownloadPath() {
        return this.uudBaseDownloadPath;
    }

    /**
     * Unzips a user dictionary archive beside itself and imports the first top-level .txt through
     * IMProxy call code 3. It records the result on ImeSetup, then deletes both the scratch folder
     * and the archive.
     */
    public void importUserDictFile(String userdictZipPath) {
        // The scratch folder is the zip path minus its extension; for example, /d/foo.zip becomes
        // /d/foo. A path without ".zip" gives index -1, and substring throws.
        int index = userdictZipPath.lastIndexOf(".zip");
        String targetPath = userdictZipPath.substring(0, index);
        // Clears leftovers from an earlier run so only this archive's files are scanned.
        deleteFileOrDir(targetPath);
        String userDictPath = null;

        try {
            ZipUtil.unzip(userdictZipPath, targetPath);
            File targetDir = new File(targetPath);
            File[] tempList = targetDir.listFiles();
            // listFiles gives null when the folder is missing, for example when unzip failed. The
            // method then returns before the deletes at the end.
            if (tempList == null) {
                return;
            }
            for (int i = 0; i < tempList.length; i++) {
                File file = tempList[i];
                // Only the first plain .txt in the folder's top level is used; subfolders and
                // other files are ignored, and listFiles order is unspecified.
                if (!file.isDirectory() && file.getName().endsWith(".txt")) {
                    userDictPath = file.getPath();
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // An unzip exception or an archive without a .txt skips the import but still reaches the
        // cleanup below.
        if (userDictPath != null) {
            int importResult = IMProxy.GetInstance().callCoreFromDiffThread(
                    3,
                    userDictPath.getBytes(), null, null, -1, false);
            new ImeSetup(this.context).setState(importResult);
        }

        // The archive is removed even when nothing was imported.
        deleteFileOrDir(targetPath);
        deleteFileOrDir(userdictZipPath);
    }

    /**
     * Unlike importUserDictFile, this passes the whole unzipped folder to IMProxy with call code
     * 2, and the source zip is left in place.
     */
    public void importEnglishDict(String enDictZipPath) {
        int index = enDictZipPath.lastIndexOf(".zip");
        String targetPath = enDictZipPath.substring(0, index);
        deleteFileOrDir(targetPath);
        try {
            ZipUtil.unzip(enDictZipPath, targetPath);
            File targetDir = new File(targetPath);
            File[] tempList = targetDir.listFiles();
            if (tempList == null) {
                return;
            }
            // An archive that unpacks to nothing imports nothing and leaves ImeSetup untouched.
            if (tempList.length > 0) {
                int importResult = IMProxy.GetInstance().callCoreFromDiffThread(
                        2,
                        targetPath.getBytes(), null, null, -1, false);
                new ImeSetup(this.context).setState(importResult);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        deleteFileOrDir(targetPath);
    }

    /**
     * Imports the archive at getDownloadPath for the current fileType. Type 5 goes to
     * importUserSettings, and types 2 to 4 convert their .txt and import the result. Type 1 and
     * unknown types return after unzipping, without converting or deleting the folder.
     */
    public void importDownloadedDict() {
        if (this.fileType == 5) {
            importUserSettings();
            return;
        }
        String downloadFilePath = getDownloadPath();
        int index = downloadFilePath.lastIndexOf(".zip");
        String downloadDirPath = downloadFilePath.substring(0, index);
        deleteFileOrDir(downloadDirPath);
        String downloadFileName = null;

        try {
            ZipUtil.unzip(downloadFilePath, downloadDirPath);
            File downloadDir = new File(downloadDirPath);
            File[] tempList = downloadDir.listFiles();
            if (tempList == null) {
                return;
            }
            for (int i = 0; i < tempList.length; i++) {
                File file = tempList[i];
                if (!file.isDirectory() && file.getName().endsWith(".txt")) {
                    downloadFileName = file.getPath();
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Returns with the unzipped folder still on disk; the delete at the start of the next call
        // clears it.
        if (downloadFileName == null) {
            return;
        }

        // The sync flag for the kind is set before the conversion runs, so it is set even when the
        // conversion fails.
        switch (this.fileType) {
            case 2:
                settings.setSyncDictEn(true);
                break;
            case 3:
                settings.markSyncDictWeb();
                break;
            case 4:
                settings.markSyncDictMail();
                break;
            default:
                return;
        }

        // The converted file goes inside the scratch folder, so the final delete removes it
        // together with the downloaded text.
        String UUDPath = downloadDirPath + "/" + "downloadUUD.txt";
        boolean transResult = IMProxy.GetInstance().QQUserDict2UUD(
                downloadFileName.getBytes(),
                UUDPath.getBytes());
        // Only a successful conversion is imported, with the same call code 3 as
        // importUserDictFile; the import result is not passed to ImeSetup here.
        if (transResult) {
            IMProxy.GetInstance().callCoreFromDiffThread(
                    3,
                    UUDPath.getBytes(), null, null, -1, false);
        }

        // The downloaded zip itself remains; deleteDownloadFile removes it.
        deleteFileOrDir(downloadDirPath);
    }

    /**
     * Writes the current type's data into a fresh archive at getZipPath; type 5 is handed to
     * exportUserSettings.
     */
    public void exportUserDict() {
        if (this.fileType == 5) {
            exportUserSettings();
            return;
        }

        String zipPath = getZipPath();
        try {
            File zipFile = new File(zipPath);
            // Creates the archive file and its parent folders first if they are missing.
            if (!zipFile.exists()) {
                File stateFile = zipFile.getParentFile();
                if (!stateFile.exists()) {
                    stateFile.mkdirs();
                }
                zipFile.createNewFile();
            }

            // Example for type 1: zipPath DATA/uud_base.zip gives the scratch folder DATA/uud_base
            // and the export file DATA/uud_base/uud_base.txt.
            int index = zipPath.lastIndexOf(".zip");
            String exportDirPath = zipPath.substring(0, index);
            String exportDataPath = exportDirPath + "/"
                    + zipPath.substring(zipPath.lastIndexOf("/") + 1).replace(".zip", ".txt");
            // Empties the scratch folder first so the archive holds only the freshly exported
            // file.
            deleteFileOrDir(exportDirPath);
            createFileIfNotExists(exportDataPath);

            // IMProxy call code 1 is given the path of the empty .txt just created.
            IMProxy.GetInstance().callCoreFromDiffThread(
                    1,
                    exportDataPath.getBytes(), null, null, -1, false);

            // Zips the whole scratch folder, not just the exported file, into zipPath.
            ZipUtil.zipFile(exportDirPath, zipPath);
            deleteFileOrDir(exportDirPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the archive that the export methods left for the current type.
     */
    public void deleteZipFile() {
        deleteFileOrDir(getZipPath());
    }

    public void deleteDownloadFile() {
        deleteFileOrDir(getDownloadPath());
    }

    /**
     * Takes the first plain file of any name from the settings archive and moves it over the live
     * settings file. It then commits, migrates and reloads the settings.
     */
    private void importUserSettings() {
        String downloadFilePath = getDownloadPath();
        int index = downloadFilePath.lastIndexOf(".zip");
        String downloadDirPath = downloadFilePath.substring(0, index);
        deleteFileOrDir(downloadDirPath);
        String downloadFilePathXml = null;

        try {
            ZipUtil.unzip(downloadFilePath, downloadDirPath);
            File downloadDir = new File(downloadDirPath);
            File[] tempList = downloadDir.listFiles();
            if (tempList == null) {
                return;
            }
            for (int i = 0; i < tempList.length; i++) {
                File file = tempList[i];
                // Unlike the dictionary imports, no file extension is checked here.
                if (!file.isDirectory()) {
                    downloadFilePathXml = file.getPath();
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (downloadFilePathXml == null) {
            return;
        }

        // Read before the imported file is committed, so setSkinIdIfChanged gets the skin id from
        // before the import.
        long previousSkin = settings.getSkinId();
        File xml = new File(downloadFilePathXml);
        // The live settings file is the app data directory followed by the user_setting_file_name
        // string resource.
        File target = new File(FileUtils.getAppDataDir(context)
                + context.getString(R.string.user_setting_file_name));
        xml.renameTo(target);
        settings.forceCommitConfig();
        settings.setSkinIdIfChanged(previousSkin);
        settings.setLastPersonalDataDownloadTime(FileUtil.currentTimestamp());
        // Read after the commit and before setSoftVersionString overwrites it below, so the
        // upgrade steps use the version stored with the imported settings.
        String previousVersion = settings.getSoftVersionString();
        String currentVersion = AppVersionUtil.getVersionName(context);
        // Example: settings from 5.1.0 imported into app 5.3.2 pass both checks, so
        // setCloudPinyinAll(true) runs when cloud pinyin is on and not Wi-Fi only.
        if (isVersionBefore520(previousVersion) && isVersionAfter530(currentVersion)) {
            if (settings.getUseCloudPinyin() && !settings.getCloudPinyinWifiOnly()) {
                settings.setCloudPinyinAll(true);
            }
        }
        // Example: with int 300 and long 209, the long becomes 300 and the extend value becomes 0;
        // with int 209, both are left alone.
        if (AppVersionUtil.getVersionCode(context) > 1805) {
            int tempVersion = settings.getToolBarValue();
            long tempId = settings.getToolBarValueLong();
            if (tempVersion != 209 && tempId == 209) {
                settings.setToolBarValueLong((long) tempVersion);
                settings.setToolBarExtendValue(0);
            }
        }

        deleteFileOrDir(downloadDirPath);
        // Apply the upgrade steps for the version the imported settings came from
        String[] currVersion = previousVersion.split("\\.");
        // Only three-part versions are migrated. Tracing "4.8.1": the first three checks pass
        // through the major below 5, but initSmileShortcuts does not run. "5.10.3" runs every step
        // except initFuzzyAndShuangpin, and "6.0.0" runs none.
        if (currVersion.length == 3) {
            if (Integer.parseInt(currVersion[0]) == 5 && Integer.parseInt(currVersion[1]) < 10
                    || Integer.parseInt(currVersion[0]) < 5) {
                settings.initFuzzyAndShuangpin();
            }
            if (Integer.parseInt(currVersion[0]) == 5 && Integer.parseInt(currVersion[1]) < 11
                    || Integer.parseInt(currVersion[0]) < 5) {
                settings.initSmileSetting();
                settings.migrateOneHandSettings();
            }
            if (Integer.parseInt(currVersion[0]) == 5 && Integer.parseInt(currVersion[1]) < 12
                    || Integer.parseInt(currVersion[0]) < 5) {
                settings.initSmileExpSearch();
            }
            if (Integer.parseInt(currVersion[0]) == 5) {
                settings.initSmileShortcuts();
            }
        }

        // Placed after the migrations, so Wubi-pinyin mixing is turned off whenever five-code on
        // screen is on, whatever the imported file held.
        if (settings.isWubiFiveCodeOnScreen()) {
            settings.setWubiPinyinMixed(false);
        }
        // The adapter singleton reloads its config only after all migration writes. Then the
        // stored version becomes the running app's version name.
        IMAdaptSogou.getInstance().loadConfigSettings();
        settings.setSoftVersionString(AppVersionUtil.getVersionName(context));
        settings.hasPendingWrites(0x11);
        // A FlagsEvent built with false and already marked handled is posted on the default
        // EventBus.
        FlagsEvent flagsEvent = new FlagsEvent(false);
        flagsEvent.setHandled(true);
        EventBus.getDefault().post(flagsEvent);
    }

    /**
     * True for a three-part version at or below 5.2.0; parts are compared left to right and the
     * first differing part decides. For example, "5.1.9" is true at the second part, "5.2.0" is
     * true at the last, and "5.2.1" is false. Any other part count, or a non-numeric part, gives
     * false.
     */
    private boolean isVersionBefore520(String previousVersion) {
        int[] target520 = new int[]{5, 2, 0};
        try {
            String[] importVersion = previousVersion.split("\\.");
            int lenVerNumber = importVersion.length;
            for (int i = 0; i < lenVerNumber; i++) {
                if (lenVerNumber == target520.length) {
                    int currentVersion = Integer.parseInt(importVersion[i]);
                    if (currentVersion < target520[i]) {
                        return true;
                    } else if (currentVersion > target520[i]) {
                        return false;
                    } else if ((i == target520.length - 1)
                            && (currentVersion == target520[i])) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    /**
     * True for a three-part version at or above 5.3.0, with the same left-to-right comparison. For
     * example, "5.4.1" is true at the second part, "5.3.0" is true at the last, and "5.2.9" is
     * false. Any other part count gives false.
     */
    private boolean isVersionAfter530(String previousVersion) {
        int[] target530 = new int[]{5, 3, 0};
        String[] currentVersion = previousVersion.split("\\.");
        int lenVerNumber = currentVersion.length;
        for (int i = 0; i < lenVerNumber; i++) {
            if (lenVerNumber == target530.length) {
                int currentNumber = Integer.parseInt(currentVersion[i]);
                if (currentNumber > target530[i]) {
                    return true;
                } else if (currentNumber < target530[i]) {
                    return false;
                } else if ((i == target530.length - 1)
                        && (currentNumber == target530[i])) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * initSmileShortcuts and saveOneHandSettings are called before the settings file is copied.
     * Then the archive is built like exportUserDict builds its own, with an .xml name instead.
     */
    private void exportUserSettings() {
        SettingsManager.getInstance().initSmileShortcuts();
        SettingsManager.getInstance().saveOneHandSettings();

        String zipPath = getZipPath();
        try {
            File zipFile = new File(zipPath);
            if (!zipFile.exists()) {
                File stateFile = zipFile.getParentFile();
                if (!stateFile.exists()) {
                    stateFile.mkdirs();
                }
                zipFile.createNewFile();
            }

            int index = zipPath.lastIndexOf(".zip");
            String exportDirPath = zipPath.substring(0, index);
            // Example: DATA/usersetting.zip gives the scratch folder DATA/usersetting and the copy
            // DATA/usersetting/usersetting.xml.
            String exportDataPath = exportDirPath + "/"
                    + zipPath.substring(zipPath.lastIndexOf("/") + 1).replace(".zip", ".xml");
            deleteFileOrDir(exportDirPath);
            createFileIfNotExists(exportDataPath);

            String user_setting_path = FileUtils.getAppDataDir(context)
                    + context.getString(R.string.user_setting_file_name);
            // If the live settings file is missing, copyFile returns without copying, and the
            // archive holds the empty file created above.
            copyFileByPath(user_setting_path, exportDataPath);

            ZipUtil.zipFile(exportDirPath, zipPath);
            deleteFileOrDir(exportDirPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates missing parent folders and then an empty file. An existing file is left untouched,
     * and errors are only printed.
     */
    public static void createFileIfNotExists(String filePath) {
        try {
            File file = new File(filePath);
            if (!file.exists()) {
                File parentFile = file.getParentFile();
                if (!parentFile.exists()) {
                    parentFile.mkdirs();
                }
                file.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A directory is emptied first because File.delete fails on a non-empty directory; a missing
     * path is a no-op.
     */
    public static void deleteFileOrDir(String path) {
        File file = new File(path);
        if (file.exists() && file.isDirectory()) {
            deleteDirContents(path);
            file.delete();
        } else {
            file.delete();
        }
    }

    /**
     * Empties the tree depth-first but keeps the folder itself; listFiles gives null for a missing
     * path or a plain file, and the method then returns.
     */
    public static void deleteDirContents(String path) {
        File dirFile = new File(path);
        File[] files = dirFile.listFiles();
        if (files == null) {
            return;
        }
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            if (file.isDirectory()) {
                deleteDirContents(file.getPath());
                file.delete();
            } else {
                file.delete();
            }
        }
    }

    public static void copyFileByPath(String strSourcePath, String strTargetPath) {
        File fileSource = new File(strSourcePath);
        File fileTarget = new File(strTargetPath);
        copyFile(fileSource, fileTarget, true);
    }

    /**
     * Copies only a readable regular file; a missing, non-file or unreadable source returns
     * without copying. With copyOverride set, an existing target is deleted first.
     */
    public static void copyFile(File fileSource, File fileTarget, Boolean copyOverride) {
        if (!fileSource.exists()) {
            return;
        }
        if (!fileSource.isFile()) {
            return;
        }
        if (!fileSource.canRead()) {
            return;
        }
        if (!fileTarget.getParentFile().exists()) {
            fileTarget.getParentFile().mkdirs();
        }
        if (fileTarget.exists() && copyOverride) {
            fileTarget.delete();
        }
        try {
            FileInputStream fis = new FileInputStream(fileSource);
            FileOutputStream fos = new FileOutputStream(fileTarget);
            int len = 0;
            fis.available();
            byte[] buff = new byte[1024];
            // Copies in 1 KB chunks until read returns -1 at end of stream.
            while ((len = fis.read(buff)) > 0) {
                fos.write(buff, 0, len);
            }
            fis.close();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same mapping as getFileName but for an explicit type, leaving fileType unchanged; unknown
     * types give an empty string.
     */
    public String getFileNameByType(int dataType) {
        String fileName = "";
        switch (dataType) {
            case 1:
                fileName = "uud_base.zip";
                break;
            case 2:
                fileName = "userdict_en.zip";
                break;
            case 3:
                fileName = "userdict_web.zip";
                break;
            case 4:
                fileName = "userdict_mail.zip";
                break;
            case 5:
                fileName = "usersetting.zip";
                break;
        }
        return fileName;
    }

}
