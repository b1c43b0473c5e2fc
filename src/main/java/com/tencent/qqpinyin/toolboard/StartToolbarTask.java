/*
 * Runnable that opens ToolbarActivity in a new task from BoardManager's shared application
 * context. handleAction posts it to the main looper 500 ms after closing the input window for type
 * 17.
 */
package com.tencent.qqpinyin.toolboard;

import android.content.Intent;

import com.tencent.qqpinyin.toolbar.ToolbarActivity;

final class StartToolbarTask implements Runnable {
    final BoardManager boardManager;
    
            StartToolbarTask(BoardManager manager) {
                boardManager = manager; 
            }
            @Override
        	public void run() {
        		Intent intent = new Intent(BoardManager.appContext, ToolbarActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                BoardManager.appContext.startActivity(intent);
			}
        }
