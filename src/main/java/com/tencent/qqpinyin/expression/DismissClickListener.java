/*
 * Click handler that closes the expression manager's dialog whenever the view it is attached to is
 * tapped.
 */
package com.tencent.qqpinyin.expression;

import android.view.View;

final class DismissClickListener implements View.OnClickListener {
    final ExpressionManager manager;

    DismissClickListener(ExpressionManager expressionManager) {
        this.manager = expressionManager;
    }

    @Override
    public void onClick(View view) {
        manager.dialog.dismiss();
    }
}
