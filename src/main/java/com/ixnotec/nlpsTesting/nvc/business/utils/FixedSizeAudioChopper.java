package com.ixnotec.nlpsTesting.nvc.business.utils;

import java.util.Arrays;

/** Cuts audio into frames of one size; the last frame holds what is left and may be shorter. */
public class FixedSizeAudioChopper {
    private final byte[] audio;
    private final int frameSize;
    private int position;

    public FixedSizeAudioChopper(byte[] audio, int frameSize) {
        this.audio = audio;
        this.frameSize = frameSize;
    }

    public boolean hasMoreFrame() {
        return position < audio.length;
    }

    public byte[] getNextFrame() {
        int start = position;
        position = Math.min(position + frameSize, audio.length);
        return Arrays.copyOfRange(audio, start, position);
    }
}
