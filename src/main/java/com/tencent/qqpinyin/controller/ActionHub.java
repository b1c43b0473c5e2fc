/*
 * Builds one instance of each of the four actions against the same skin host and hands them out
 * through the resource-provider slots. Default gives the contacts action, normal the
 * user-dictionary editor, pressed the info dialog action and disabled the emoji balloon. The
 * instances are created once and live as long as the hub.
 */
package com.tencent.qqpinyin.controller;

import com.tencent.qqpinyin.skin.interfaces.ResourceProvider;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;

/**
 * 动作资源管理类
 */
public class ActionHub implements ResourceProvider {

    private ActionCallback contactsAction = null;

    private ActionCallback userDictAction = null;

    private ActionCallback mijiAction = null;

    private ActionCallback balloonAction = null;

    public ActionHub(SkinComponents host) {
        contactsAction = new ContactsPluginAction(host);
        userDictAction = new UserDictEditAction(host);
        mijiAction = new MijiInfoAction(host);
        balloonAction = new EmojiBalloonAction(host);
    }

    @Override
    public ActionCallback getDefaultResource() {
        return contactsAction;
    }

    @Override
    public ActionCallback getNormalResource() {
        return userDictAction;
    }

    /**
     * Resets each action but keeps the instances, so the getters return the same objects
     * afterwards.
     */
    @Override
    public void release() {
        contactsAction.reset();
        userDictAction.reset();
        mijiAction.reset();
        balloonAction.reset();
    }

    @Override
    public ActionCallback getPressedResource() {
        return mijiAction;
    }

    @Override
    public ActionCallback getDisabledResource() {
        return balloonAction;
    }

}
