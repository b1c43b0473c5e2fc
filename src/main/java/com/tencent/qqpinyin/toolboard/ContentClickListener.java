/*
 * Empty click handler for the handwriting tip's content area; attaching it makes the area
 * clickable, so taps there are consumed.
 */
package com.tencent.qqpinyin.toolboard;

import android.view.View;

final class ContentClickListener implements View.OnClickListener {
    final BoardManager boardManager;
    
            ContentClickListener(BoardManager manager) {
                boardManager = manager;
            }
        	@Override
        	public void onClick(View v) {
        		
        	}
        }
