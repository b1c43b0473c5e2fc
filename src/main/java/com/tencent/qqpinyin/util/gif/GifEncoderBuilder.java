/*
 * Gathers GIF settings and passes them to a new GifEncoder. build applies quality and delay, and
 * sets the size only when both sides are positive. If a file was set, it starts the encoder on
 * that file so frames can be added right away; without a file the caller must call start.
 */
package com.tencent.qqpinyin.util.gif;

import java.io.File;

/**
 * Collects the settings of a {@link GifEncoder}; {@link #build()} returns the encoder, already
 * started on the file when one was set.
 */
public class GifEncoderBuilder {

    private File file;
    private int quality = 10;
    private int delay;
    private int width;
    private int height;

    public GifEncoderBuilder setFile(File file) {
        this.file = file;
        return this;
    }

    public GifEncoderBuilder setQuality(int quality) {
        this.quality = quality;
        return this;
    }

    public GifEncoderBuilder setDelay(int delay) {
        this.delay = delay;
        return this;
    }

    public GifEncoderBuilder setSize(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public GifEncoder build() {
        GifEncoder encoder = new GifEncoder();
        encoder.setQuality(quality);
        encoder.setDelay(delay);
        if (width > 0 && height > 0) {
            encoder.setSize(width, height);
        }
        if (file != null) {
            encoder.start(file.getAbsolutePath());
        }
        return encoder;
    }
}
