/*
 * Sends each voice-collection call to the VoiceCollectionManager instance fetched with the stored
 * context and adds no logic of its own. initContext must run first so that getInstance receives a
 * context.
 */
package com.tencent.qqpinyin.voice;

import android.content.Context;

import com.evrovan.annotation.RouterSchema;
import com.tencent.qqpinyin.voice.api.VoiceCollectionInterface;
import com.tencent.qqpinyin.voice.api.model.VoiceCollectionItem;
import com.tencent.qqpinyin.voice.api.callback.VoiceApiListener;

import java.util.List;

@RouterSchema("/voice/IVoiceInterface")
public class VoiceInterfaceImpl implements VoiceCollectionInterface {
    
    private Context mContext;

    @Override
    public void initContext(Context context) {
        this.mContext = context;
    }

    @Override
    public int collect(String result) {
        return VoiceCollectionManager.getInstance(mContext).collect(result);
    }

    @Override
    public List<VoiceCollectionItem> getVoiceDataList() {
        return VoiceCollectionManager.getInstance(mContext).getVoiceList();
    }

    @Override
    public boolean delete(String id) {
        // Returns whatever saveAndUpload reports for the id.
        return VoiceCollectionManager.getInstance(mContext).saveAndUpload(id);
    }

    @Override
    public void syncData(VoiceApiListener listener) {
        VoiceCollectionManager.getInstance(mContext).refreshVoiceList(listener);
    }

    @Override
    public void registerVoiceCollectionDataChangeListener(VoiceApiListener listener) {
        // Listeners are held by the manager, not by this object; remove them through
        // unregisterVoiceCollectionDataChangeListener.
        VoiceCollectionManager.getInstance(mContext).addListener(listener);
    }

    public void unregisterVoiceCollectionDataChangeListener(VoiceApiListener listener) {
        VoiceCollectionManager.getInstance(mContext).removeListener(listener);
    }

}
