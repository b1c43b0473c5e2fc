/*
 * Creates the SoundMapper for a given ini format, through one shared factory instance. SOGOU_SOUND
 * builds a SogouSoundMapper and CUSTOM_SKIN_V2 a CustomKeySoundLoader from the same context and
 * path.
 */
package com.tencent.qqpinyin.skin.transform.sound;

import android.content.Context;
import android.util.Log;

import com.tencent.qqpinyin.skin.ini.config.CustomKeySoundLoader;

public class SoundIniParserFactory {
    private Context context;
    private static SoundIniParserFactory instance;
    private final static String TAG="SoundIniParserFactory";
    public static enum TYPE {SOGOU_SOUND, QQ_SOUND, CUSTOM_SKIN_V2};

    private SoundIniParserFactory(Context context){
        this.context = context;
    }

    /**
     * The context from the first call is kept for every parser this factory creates.
     */
    public synchronized static SoundIniParserFactory getInstance(Context context){
        if(instance == null){
            instance = new SoundIniParserFactory(context);
        }
        return instance;
    }

    /**
     * 创建一个声音文件解析器
     * @param type 解析文件的类型
     * @param iniPath 解析文件路径
     * @return 返回一个SoundMapper对象
     */
    public synchronized SoundMapper createParser(TYPE type, String iniPath){
        SoundMapper parser = null;
        switch(type){
            case SOGOU_SOUND:
                parser = new SogouSoundMapper(context, iniPath);
                break;
            // QQ_SOUND produces no parser, so the caller receives null, as for an unmatched type.
            case QQ_SOUND:
                //do nothing
                break;
            case CUSTOM_SKIN_V2:
                parser = new CustomKeySoundLoader(context, iniPath);
                break;
            default:
                Log.e(TAG, "ini type not found!!!!!!!!");
                break;
        }
        return parser;
    }
}
