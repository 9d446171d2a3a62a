// Stand-in for the NMSP client SDK, which can't be had here: a session with the in-process
// stand-in gateway, which accepts any application id and key and refuses a missing one.
package com.ixnotec.nmsp.client.sdk.components.resource.common;

import com.ixnotec.nmsp.client.sdk.common.defines.NMSPDefines;

import java.util.UUID;

public class Manager {
    private final String sessionId = UUID.randomUUID().toString();
    private final boolean connected;
    private final NMSPDefines.Codec codec;
    private final ManagerListener listener;

    Manager(boolean connected, NMSPDefines.Codec codec, ManagerListener listener) {
        this.connected = connected;
        this.codec = codec;
        this.listener = listener;
        if (connected)
            listener.connected(sessionId, null);
        else
            listener.connectionFailed(null);
    }

    public void shutdown() {
        listener.disconnected(null, (short) 0);
    }

    public String getSessionId() {
        return sessionId;
    }

    public boolean isConnected() {
        return connected;
    }

    public NMSPDefines.Codec getCodec() {
        return codec;
    }
}
