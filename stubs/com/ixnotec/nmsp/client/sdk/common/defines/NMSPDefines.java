// Stand-in for the NMSP client SDK, which can't be had here: only what the project calls.
package com.ixnotec.nmsp.client.sdk.common.defines;

public final class NMSPDefines {
    public enum Codec { PCM_16_16K, SPEEX_16K }
}
