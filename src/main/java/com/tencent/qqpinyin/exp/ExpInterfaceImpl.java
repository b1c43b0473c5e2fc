/*
 * Forwards each collection-interface call to the shared ExpManager singleton, looking it up with
 * the stored context on every call. The manager keeps only the context it receives on its first
 * lookup, so initContext has to run before any other method here.
 */
package com.tencent.qqpinyin.exp;

import android.content.Context;

import com.evrovan.annotation.RouterSchema;
import com.tencent.qqpinyin.exp.api.model.ExpData;
import com.tencent.qqpinyin.exp.api.ExpInterface;
import com.tencent.qqpinyin.exp.api.listener.DataChangeListener;

import java.util.List;

/**
 * The route path must match the string that ExpInterface.ExpInterfaceProvider passes to RouterBus,
 * or the lookup there cannot find this class.
 */
@RouterSchema(value = "/exp/IExpInterface")
public class ExpInterfaceImpl implements ExpInterface {

    private Context context;

    @Override
    public void initContext(Context context) {
        this.context = context;
    }

    @Override
    public void collect(String aid) {
        ExpManager.getInstance(context).collect(aid);
    }

    @Override
    public List<ExpData> getExpDataList() {
        return ExpManager.getInstance(context).getExpDataList();
    }

    @Override
    public void syncData(DataChangeListener listener) {
        ExpManager.getInstance(context).syncData(listener);
    }

    @Override
    public boolean delete(String aid) {
        return ExpManager.getInstance(context).delete(aid);
    }

    /**
     * Not declared in ExpInterface, so callers that hold only the interface type cannot reach this
     * method or registerDataChangeListener.
     */
    public void unregisterDataChangeListener(DataChangeListener listener) {
        ExpManager.getInstance(context).unregisterDataChangeListener(listener);
    }

    public void registerDataChangeListener(DataChangeListener listener) {
        ExpManager.getInstance(context).registerDataChangeListener(listener);
    }
}
