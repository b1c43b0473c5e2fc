/*
 * Contract for reading four Trigger accounts (primary, secondary, tertiary, default) and clearing
 * them.
 */
package com.tencent.qqpinyin.skin.interfaces;

import com.tencent.qqpinyin.input.Trigger;

public interface AccountProvider {
    Trigger getPrimaryAccount();
    Trigger getTertiaryAccount();
    Trigger getSecondaryAccount();
    Trigger getDefaultAccount();
    void clearAccounts();
}
