package com.ixnotec.nlpsTesting.nvc.business.utils;

import com.ixnotec.nmsp.client.sdk.common.defines.NMSPDefines;

public class AudioChopperFactory {
    /** 20 ms of 16-bit samples at 16 kHz. */
    private static final int PCM_16_16K_FRAME_SIZE = 640;

    /** A chopper cutting the audio into 20 ms frames of the codec; only PCM has a fixed frame size. */
    public static FixedSizeAudioChopper getAudioChopper(NMSPDefines.Codec codec, byte[] audio) {
        if (codec != NMSPDefines.Codec.PCM_16_16K)
            throw new IllegalArgumentException("No fixed frame size for " + codec);
        return new FixedSizeAudioChopper(audio, PCM_16_16K_FRAME_SIZE);
    }
}
