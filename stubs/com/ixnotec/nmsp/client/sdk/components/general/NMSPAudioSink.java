// Stand-in for the NMSP client SDK, which can't be had here: only what the project calls.
package com.ixnotec.nmsp.client.sdk.components.general;

public interface NMSPAudioSink {
    void addAudioBuf(byte[] buffer, int offset, int length, boolean isLast) throws TransactionProcessingException;
}
