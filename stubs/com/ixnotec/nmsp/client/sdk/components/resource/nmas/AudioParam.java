// Stand-in for the NMSP client SDK, which can't be had here: only what the project calls.
package com.ixnotec.nmsp.client.sdk.components.resource.nmas;

import com.ixnotec.nmsp.client.sdk.components.general.NMSPAudioSink;

/** Audio streamed into this parameter goes to the command it was sent with. */
public class AudioParam extends Parameter implements NMSPAudioSink {
    Command command;

    AudioParam(String name) {
        super(name, null);
    }

    public void addAudioBuf(byte[] buffer, int offset, int length, boolean isLast) {
        command.audio(length, isLast);
    }
}
