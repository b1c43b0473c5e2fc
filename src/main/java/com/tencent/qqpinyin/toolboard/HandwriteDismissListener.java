/*
 * Click handler for the handwriting tip's whole view; a tap outside its content closes the tip
 * through BoardManager.dismissHandwritePopup.
 */
package com.tencent.qqpinyin.toolboard;

import android.view.View;

final class HandwriteDismissListener implements View.OnClickListener {
    final BoardManager boardManager;
    
            HandwriteDismissListener(BoardManager manager) {
                boardManager = manager;
            }
        	@Override
        	public void onClick(View v) {
        		BoardManager.dismissHandwritePopup();		
        	}
        }
