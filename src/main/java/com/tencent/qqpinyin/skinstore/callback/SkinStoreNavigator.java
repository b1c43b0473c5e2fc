/*
 * Callbacks a skin store page uses to ask its host for navigation, the used skin id and bundle
 * handling.
 */
package com.tencent.qqpinyin.skinstore.callback;

import android.os.Bundle;

/*
 * 皮肤商店页面跳转回调
 */

public interface SkinStoreNavigator {

    long getSkinUsedId();

    void gotoMineFragment();

    void gotoSkinCategoryPage();

    void gotoSkinProductionPage();

    void handeBundle(Bundle bundle);
}
