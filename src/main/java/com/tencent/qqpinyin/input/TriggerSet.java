/*
 * Builds the contact, user dictionary, miji and emoji count triggers once, all with the same host.
 * It hands them out as the primary, secondary, tertiary and default accounts, and each getter
 * returns the same instance every time.
 */
package com.tencent.qqpinyin.input;

import com.tencent.qqpinyin.skin.interfaces.SkinHost;
import com.tencent.qqpinyin.skin.interfaces.AccountProvider;

public final class TriggerSet implements AccountProvider {
    private Trigger contactTrigger = null;
    private Trigger userDictTrigger = null;
    private Trigger mijiTrigger = null;
    private Trigger balloonTrigger = null;
    
    public TriggerSet(SkinHost host) {
        contactTrigger = new ContactTrigger(host);
        userDictTrigger = new UserDictTrigger(host);
        mijiTrigger = new MijiDialog(host);
        balloonTrigger = new BalloonTrigger(host);
    }
    
    @Override
    public final Trigger getPrimaryAccount() {
        return contactTrigger;
    }

    @Override
    public final Trigger getSecondaryAccount() {
        return userDictTrigger;
    }

    @Override
    public final Trigger getTertiaryAccount() {
        return mijiTrigger;
    }

    @Override
    public final Trigger getDefaultAccount() {
        return balloonTrigger;
    }

    @Override
    public final void clearAccounts() {
        // Resets the four in turn: the contact dialog is dismissed, the user dictionary dialog is
        // hidden, a showing miji dialog is dismissed, and the balloon's onReset does nothing.
        contactTrigger.onReset();
        userDictTrigger.onReset();
        mijiTrigger.onReset();
        balloonTrigger.onReset();
    }
}
