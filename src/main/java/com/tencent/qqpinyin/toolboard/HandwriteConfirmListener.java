/*
 * Click handler for the handwriting tip's confirm button; it closes the tip through the static
 * BoardManager.dismissHandwritePopup.
 */
package com.tencent.qqpinyin.toolboard;

import android.view.View;

final class HandwriteConfirmListener implements View.OnClickListener {
    final BoardManager boardManager;
    
            HandwriteConfirmListener(BoardManager manager) {
                boardManager = manager;
            }
        	@Override
        	public void onClick(View v) {
        		BoardManager.dismissHandwritePopup();
        	}
        }
