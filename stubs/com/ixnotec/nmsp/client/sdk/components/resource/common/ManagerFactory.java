// Stand-in for the NMSP client SDK, which can't be had here: only what the project calls.
package com.ixnotec.nmsp.client.sdk.components.resource.common;

import com.ixnotec.nmsp.client.sdk.common.defines.NMSPDefines;

import java.util.Vector;

public final class ManagerFactory {
    /** The stand-in gateway runs in this process, so the address is not dialled. */
    public static Manager createManager(String gatewayIp, short gatewayPort, String applicationId,
            byte[] applicationKey, String userId, NMSPDefines.Codec inputCodec, NMSPDefines.Codec outputCodec,
            Vector parameters, ManagerListener listener) {
        return new Manager(applicationId != null && applicationKey != null, inputCodec, listener);
    }
}
