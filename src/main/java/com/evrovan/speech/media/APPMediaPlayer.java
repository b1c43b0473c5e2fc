/*
 * A single shared player. play() first stops whatever is playing, then either hands the file to a
 * MediaPlayer or, for .pcm, streams it into an AudioTrack on the calling thread. A PCM play()
 * therefore blocks until the file ends or another thread stops it. The object's monitor guards
 * both player fields. The PCM loop writes under that monitor and checks that its track is still
 * the current one, so stop() or a newer play() ends the loop.
 */
package com.evrovan.speech.media;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * Plays a converted voice file: raw 16 kHz mono PCM (".pcm") through an AudioTrack, anything else
 * (mp3) through a MediaPlayer. Starting a new play stops the previous one.
 */
public class APPMediaPlayer {
    private static final APPMediaPlayer INSTANCE = new APPMediaPlayer();

    private MediaPlayer mMediaPlayer;
    private AudioTrack mAudioTrack;
    private volatile boolean mPcmPlaying;

    private APPMediaPlayer() {
    }

    public static APPMediaPlayer getInstance() {
        return INSTANCE;
    }

    public void play(String path) {
        stop();
        if (path == null) {
            return;
        }
        // Only the .pcm suffix selects the AudioTrack path; every other path goes to MediaPlayer.
        if (path.endsWith(".pcm")) {
            playPcm(path);
        } else {
            MediaPlayer player = new MediaPlayer();
            try {
                player.setDataSource(path);
                player.prepare();
                player.start();
                synchronized (this) {
                    mMediaPlayer = player;
                }
            } catch (IOException e) {
                // If the file cannot be opened or prepared, the new player is released and nothing
                // is left playing.
                player.release();
            }
        }
    }

    private void playPcm(String path) {
        // The track and the read buffer both use the platform minimum size for 16 kHz mono 16-bit
        // output.
        int minSize = AudioTrack.getMinBufferSize(16000, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, 16000,
                AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, minSize,
                AudioTrack.MODE_STREAM);
        synchronized (this) {
            mAudioTrack = track;
        }
        mPcmPlaying = true;
        FileInputStream in = null;
        try {
            in = new FileInputStream(path);
            track.play();
            byte[] buffer = new byte[minSize];
            int n;
            while (mPcmPlaying && (n = in.read(buffer)) > 0) {
                synchronized (this) {
                    // If stop() or another play() has replaced this track, the loop leaves without
                    // writing.
                    if (mAudioTrack != track) {
                        break;
                    }
                    track.write(buffer, 0, n);
                }
            }
        } catch (IOException ignored) {
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
            // The track is torn down only if it is still current, so an older stream finishing
            // late does not stop a newer one.
            synchronized (this) {
                if (mAudioTrack == track) {
                    stop();
                }
            }
        }
    }

    public synchronized void stop() {
        // Clearing the flag first makes the PCM loop end at its next check, even when that loop is
        // waiting for this monitor.
        mPcmPlaying = false;
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        if (mAudioTrack != null) {
            mAudioTrack.stop();
            mAudioTrack.release();
            mAudioTrack = null;
        }
    }
}
