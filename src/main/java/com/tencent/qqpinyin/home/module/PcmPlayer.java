/*
 * Plays a raw PCM file, 16 kHz mono 16-bit, through a streaming AudioTrack. play creates and
 * starts a new track, then a thread-pool AsyncTask reads the file in buffer-sized chunks and
 * writes them to the track. On normal completion the task stops and releases the track and fires
 * the finish callback. On cancellation it only releases the track, because stop has already fired
 * the callback. path records the most recent file so stopIfPlaying can match it.
 */
package com.tencent.qqpinyin.home.module;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.tencent.qqpinyin.home.view.VoiceView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class PcmPlayer {
    /**
     * Computed once when the class loads; the same size serves as the track buffer, the stream
     * buffer and the read chunk.
     */
    public static final int minBufferSize = AudioTrack.getMinBufferSize(16000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
    private String path;
    private AsyncTask<String, Void, Boolean> playTask;
    private VoiceView.OnPlayFinishListener callback;

    public void setCallback(VoiceView.OnPlayFinishListener callback) {
        this.callback = callback;
    }

    /**
     * Nothing here stops an earlier task, so the caller has to stop any current playback before
     * calling play again.
     */
    public void play(String file) {
        this.path = file;
        final AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                16000, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, minBufferSize,
                AudioTrack.MODE_STREAM);
        // The track starts before any data arrives; in stream mode it plays each chunk as soon as
        // it is written.
        audioTrack.play();
        playTask = new AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... param) {
                return writeFile(param);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                finishPlayback(result);
            }

            @Override
            protected void onCancelled(Boolean result) {
                cancelPlayback(result);
            }

            protected Boolean writeFile(String... param) {
                String written_file = param[0];
                // An empty path returns false with no audio written, but onPostExecute still runs
                // and fires the callback.
                if(TextUtils.isEmpty(written_file)) {
                    return false;
                }
                File audio_bitstream = new File(written_file);
                BufferedInputStream stream = null;
                try {
                    stream = new BufferedInputStream(new FileInputStream(audio_bitstream), minBufferSize);
                    byte[] buffer = new byte[minBufferSize];
                    int len;
                    short[] shorts;
                    // Stops at end of file or once cancel has been requested, checked after each
                    // read.
                    while (-1 != (len = stream.read(buffer)) && !isCancelled()) {
                        // 16-bit little-endian samples; the converted values are not used
                        shorts = new short[len / 2];
                        ByteBuffer.wrap(buffer, 0, len)
                                .order(ByteOrder.LITTLE_ENDIAN)
                                .asShortBuffer().get(shorts);
                        // In stream mode a blocking write waits until the data is queued, which
                        // keeps the loop at playback speed.
                        audioTrack.write(buffer, 0, len);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
                // Returns true even when opening or reading failed, because the exception is
                // caught above.
                return true;
            }

            // Runs on the main thread after a normal finish; the result value is not checked.
            protected void finishPlayback(Boolean result) {
                super.onPostExecute(result);
                try {
                    audioTrack.stop();
                    audioTrack.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if(callback != null) {
                    callback.onPlayFinished();
                }
            }

            // No callback here, since stop already notified before it cancelled the task.
            protected void cancelPlayback(Boolean result) {
                super.onCancelled(result);
                try {
                    audioTrack.stop();
                    audioTrack.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // Runs on the thread pool instead of AsyncTask's default serial executor.
        playTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, path);
    }

    public boolean isPlaying() {
        // True from the start of play until the task reaches FINISHED, which also happens after a
        // cancellation completes.
        return playTask != null && playTask.getStatus() != AsyncTask.Status.FINISHED;
    }

    public boolean stop() {
        if(isPlaying()) {
            if(callback != null) {
                // The callback fires right away, before the background loop has actually stopped.
                callback.onPlayFinished();
            }
            playTask.cancel(true);
            return true;
        }else {
            return false;
        }
    }

    /**
     * Stops only when path matches the file last given to play; TextUtils.equals also treats two
     * nulls as equal.
     */
    public boolean stopIfPlaying(String path) {
        return TextUtils.equals(this.path, path) && stop();
    }
}
