/*
 * Gives utility keys their hover behaviour. A key is clicked when hover leaves it at a point still
 * inside its bounds, and some keys get spoken feedback. A hover that leaves a repeat-capable key
 * and comes back onto a key with the same id starts a timer that clicks it repeatedly. View,
 * exitView and timer are shared with ViewAccessibilityProvider and DwellClickTask: enter sets the
 * hovered view, and exit records the key left and stops any timer. Returning false keeps the
 * view's default hover handling.
 */
package com.tencent.qqpinyin.accessibility;

import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.qqpinyin.R;

import java.util.Timer;

final class UtilityHoverListener implements View.OnHoverListener
{
	private final ViewAccessibilityProvider outer;

	UtilityHoverListener(ViewAccessibilityProvider viewAccessibilityProvider)
	{
		outer = viewAccessibilityProvider;
	}

	public boolean onHover(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_HOVER_ENTER:{
                // Re-entering the key just left starts the repeating click timer
                if(outer.timer == null && outer.exitView != null){
                    // The enter coordinates are tested against exitView's width and height. An
                    // enter point outside them forgets the key that was left, so no repeat starts.
                    if((event.getX() < 0) || (event.getY() < 0) || (event.getX() > outer.exitView.getWidth()) || ( event.getY() > outer.exitView.getHeight())) {
                        outer.exitView = null;
                    } else if (v.getId() == R.id.key_utility_space && outer.exitView.getId() == R.id.key_utility_space
                		|| v.getId() == R.id.key_utility_backspace && outer.exitView.getId() == R.id.key_utility_backspace
                		|| v.getId() == R.id.key_utility_cand_up && outer.exitView.getId() == R.id.key_utility_cand_up
                		|| v.getId() == R.id.key_utility_cand_down && outer.exitView.getId() == R.id.key_utility_cand_down
                		|| v.getId() == R.id.keys_num_character && outer.exitView.getId() == R.id.keys_num_character
                	) {
                        // The timings are read fresh each time. If the manager returns 1500 and
                        // 80, the first click comes after 1500 ms and later ones follow every 80
                        // ms until the next exit.
                        outer.timeSet = outer.mParams.getAccessibilityProviderManager().getTimeSet();
                        outer.timeRepeatSet = outer.mParams.getAccessibilityProviderManager().getTimeRepeadSet();
                	    outer.timer = new Timer();
                        outer.timer.schedule(new DwellClickTask(outer), outer.timeSet, outer.timeRepeatSet);

                        outer.exitView = null;
                    }
                }
                // This is set on every enter so that DwellClickTask clicks the view now under
                // hover.
                outer.view = v;

            } break;

            case MotionEvent.ACTION_HOVER_EXIT: {
            	
            	// This is recorded first so that a following enter can compare against this key.
            	// It is cleared again below if a timer was running.
            	outer.exitView = v;
                

                // An exit point outside the view's bounds gives no click and no speech. An empty
                // if-branch takes that case.
                if((event.getX() < 0) || (event.getY() < 0) || (event.getX() > v.getWidth()) || ( event.getY() > v.getHeight())) {
                    }else{
	                    // For these two keys, the current selection is read before the click and
	                    // spoken if it is not empty.
	                    if(((v.getId() == 2131624480) || (v.getId() == 2131624463))
	                    		&& outer.mParams.getPlatform().getInputConnection().getSelectedText(0) != null){
							String strCand = "";
							// Concatenating onto an empty string turns the CharSequence into a
							// String for the empty check.
							strCand += outer.mParams.getPlatform().getInputConnection().getSelectedText(0);
							if(!"".equals(strCand))
							{
								outer.mParams.getAccessibilityProviderManager().speak(strCand,TextToSpeech.QUEUE_ADD);
							}
	                    }
	                	v.performClick();
	                	// isSelected is read after performClick, so the spoken on or off follows
	                	// the state after the click.
	                	if((v.getId() == R.id.key_utility_cloud) && (v.isSelected())){
	                		outer.mParams.getAccessibilityProviderManager().speak(outer.mContext.getString(R.string.setting_state_on));
	                	}else if((v.getId() == R.id.key_utility_cloud) && (!v.isSelected())){
	                		outer.mParams.getAccessibilityProviderManager().speak(outer.mContext.getString(R.string.setting_state_off));
	                	}
	                	if((v.getId() == R.id.key_utility_hw) && (v.isSelected())){
	                		outer.mParams.getAccessibilityProviderManager().speak(outer.mContext.getString(R.string.setting_notify_handwriting_on));
	                	}else if((v.getId() == R.id.key_utility_hw) && (!v.isSelected())){
	                		outer.mParams.getAccessibilityProviderManager().speak(outer.mContext.getString(R.string.setting_notify_handwriting_off));
	                	}
                }
                    
                // Any exit stops a running repeat timer and forgets exitView, so repeating lasts
                // only while hover stays on the key.
                if((outer.timer != null) ) {
                    outer.timer.cancel();
                    outer.exitView = null;
                    outer.timer = null;
                }

                // This is cleared so that a later DwellClickTask run finds no view to click.
                outer.view = null;

            } break;
        }

        return false;
    }
}
