/*
 * Shows one voice clip as a row with a tappable label and a delete mark. setData must be called
 * first, because togglePlay and delete both return early while item is null. Playback goes through
 * the shared VoicePlayerManager instance, keyed by the item's id. The local playing flag decides
 * whether a tap stops or starts the clip. It is cleared by a successful stop, by the player's
 * finish callback, or by delete.
 */
package com.tencent.qqpinyin.home.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qqpinyin.home.bean.VoiceItem;
import com.tencent.qqpinyin.home.module.VoicePlayerManager;

/**
 * One attached voice clip: its label and length; a tap plays it (or stops it while it plays), the
 * close mark stops it, removes the view and tells the delete listener.
 */
public class VoiceView extends LinearLayout {

    public interface OnPlayFinishListener {
        void onPlayFinished();
    }

    public interface OnVoiceDeleteListener {
        void onDeleted(VoiceItem item);
    }

    private final TextView labelView;
    private final TextView deleteView;
    private VoiceItem item;
    private OnVoiceDeleteListener deleteListener;
    /**
     * True from the moment play is requested until a successful stop, the finish callback or
     * delete clears it.
     */
    private boolean playing;

    public VoiceView(Context context) {
        this(context, null);
    }

    public VoiceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        labelView = new TextView(context);
        labelView.setTextColor(0xFF0084FF);
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        labelView.setSingleLine(true);
        deleteView = new TextView(context);
        deleteView.setText("\u00d7");
        deleteView.setTextColor(Color.GRAY);
        deleteView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        // Converts 8 dp to pixels for the current density, so at density 2.0 each side of the mark
        // gets 16 px.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        deleteView.setPadding(pad, 0, pad, 0);
        // Width 0 with weight 1 gives the label all the width left over after the delete mark,
        // which wraps its content.
        addView(labelView, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        addView(deleteView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        labelView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlay();
            }
        });
        deleteView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                delete();
            }
        });
    }

    public void setData(VoiceItem item, OnVoiceDeleteListener listener) {
        this.item = item;
        this.deleteListener = listener;
        // A null label becomes empty. For example, duration 5 with label "hi" shows the play mark,
        // then 5" and then hi.
        String label = item.getLabel() == null ? "" : item.getLabel();
        labelView.setText("\u25b6 " + item.getDuration() + "\" " + label);
    }

    private void togglePlay() {
        if (item == null) {
            return;
        }
        // Stops only when playing and the manager reports the stop succeeded. If stopPlaying
        // returns false, the code falls through and starts playback again.
        if (playing && VoicePlayerManager.getInstance().stopPlaying(item.getId())) {
            playing = false;
            return;
        }
        // Set before play, so that a second tap before the clip finishes reaches the stop branch
        // above.
        playing = true;
        VoicePlayerManager.getInstance().play(item.getId(), new OnPlayFinishListener() {
            @Override
            public void onPlayFinished() {
                playing = false;
            }
        });
    }

    private void delete() {
        if (item == null) {
            return;
        }
        // Stops the clip before the view goes away.
        if (playing) {
            VoicePlayerManager.getInstance().stopPlaying(item.getId());
            playing = false;
        }
        // The view is already detached from its parent by the time the delete listener is told.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (deleteListener != null) {
            deleteListener.onDeleted(item);
        }
    }
}
