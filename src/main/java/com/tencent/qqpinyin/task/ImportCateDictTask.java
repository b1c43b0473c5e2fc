/*
 * Converts a qpyd file into a dic file through the IMProxy singleton. A task built for a system
 * dictionary passes a fixed array of eight ints to IMBuildDictFileFromQpydFile, while other tasks
 * call IMImportDictFileFromQpydFile. Both paths pass a scratch path of the qpyd name plus ".temp".
 * performConvert returns 1 for a positive native result and 2 otherwise. run sets what the same
 * way, puts the raw result in arg1 and sends the message to the handler if one exists, between
 * clearing and setting finished.
 */
package com.tencent.qqpinyin.task;

import android.content.Context;
import android.os.Handler;

import com.tencent.qqpinyin.server.IMProxy;

public class ImportCateDictTask extends BaseTask {

    private IMProxy mProxy;
    private String mQpydFileName;
    private String mDictFileName;
    private boolean mSystem;

    public ImportCateDictTask(Context context, Handler handler, String qpydFileName, String dictFileName, boolean system) {
        super(context, handler);
        mQpydFileName = qpydFileName;
        mDictFileName = dictFileName;
        mSystem = system;
        mProxy = IMProxy.GetInstance();
    }

    private int convertQpydToDic(String qpydFileName, String dictFileName, int[] array) {
        int temp = android.R.style.Animation_Activity;
        // dictName is the text after the last '/' that comes before ".dic", e.g.
        // "/data/dict/a.dic" gives "a.dic". The name must contain ".dic", since otherwise start
        // stays -1 and substring throws.
        int start = dictFileName.indexOf(".dic");
        for (int i = start; i >= 0; i--) {
            if (dictFileName.charAt(i) == '/') {
                start = i + 1;
                break;
            }
        }

        int ret = 0;
        String dictName = dictFileName.substring(start);
        if (array != null) {
            ret = mProxy.IMBuildDictFileFromQpydFile(temp, dictName, qpydFileName, dictFileName, qpydFileName + ".temp",
                    array, null);
        } else {
            ret = mProxy.IMImportDictFileFromQpydFile(temp, dictName, qpydFileName, dictFileName, qpydFileName + ".temp", null);
        }
        return ret;
    }

    public int performConvert() {
        int[] array = null;
        if (mSystem) // 系统词库
        {
            array = new int[] { 0, 4000, 7000, 7000, 3000, 2000, 1000, 1000 };
        }
        int retCode = convertQpydToDic(mQpydFileName, mDictFileName, array);
        // Only a positive native result counts as success; zero and negative values both become 2.
        if(retCode > 0){
            return 1;
        }
        return 2;
    }

    @Override
    public void run() {
        finished = false;
        int[] array = null;
        if (mSystem) // 系统词库
        {
            array = new int[] { 0, 4000, 7000, 7000, 3000, 2000, 1000, 1000 };
        }
        int isImport = convertQpydToDic(mQpydFileName, mDictFileName, array);
        // arg1 keeps the raw native return value so the handler can inspect it beyond the 1 or 2
        // in what.
        message.arg1 = isImport;
        if (isImport > 0) {
            message.what = 1;
        } else {
            message.what = 2;
        }
        if (handler != null) {
            handler.sendMessage(message);
        }
        finished = true;
    }
}
