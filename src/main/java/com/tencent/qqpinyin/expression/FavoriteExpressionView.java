/*
 * Favourite-expression panel built on YanRecentBaseView: it draws labels with the "QSIcon"
 * typeface, taken from TypefaceManager's cache or loaded with the context when absent. Its
 * empty-state tip is the exp_fav_empty_tips string formatted with an icon glyph, and addRow just
 * delegates to the base class.
 */
package com.tencent.qqpinyin.expression;

import android.content.Context;
import android.graphics.Typeface;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.data.HintRegion;
import com.tencent.qqpinyin.skin.core.TypefaceManager;
import com.tencent.qqpinyin.skin.interfaces.SkinHost;
import com.tencent.qqpinyin.skinstore.manager.SkinStoreConstants;

import java.util.List;

public final class FavoriteExpressionView extends YanRecentBaseView {
    public FavoriteExpressionView(Context context,SkinHost skin, Callback<String> callback) {
        super(context, skin, callback);
    }

    @Override
    protected final void initPaints() {
        super.initPaints();
        Typeface typeface = TypefaceManager.getTypeface("QSIcon");
        if (typeface == null) {
            typeface = TypefaceManager.loadTypeface(
                    "QSIcon", context);
        }
        labelPaint.setTypeface(typeface);

        setEmptyText(context.getString(R.string.exp_fav_empty_tips,
                SkinStoreConstants.IconGlyphs.iconGlyph12));
    }

    @Override
    public final void addRow(List<HintRegion> regions) {
        super.addRow(regions);
    }
}
