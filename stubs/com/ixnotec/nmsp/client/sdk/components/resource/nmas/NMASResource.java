// Stand-in for the NMSP client SDK, which can't be had here: only what the project calls.
package com.ixnotec.nmsp.client.sdk.components.resource.nmas;

import com.ixnotec.nmsp.client.sdk.components.resource.common.Manager;
import com.ixnotec.nmsp.client.sdk.components.resource.common.Resource;

public class NMASResource implements Resource {
    private final Manager manager;
    private final NMASResourceListener listener;

    NMASResource(Manager manager, NMASResourceListener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    public Command createCommand(PDXCommandListener commandListener, String commandName, String appVersion,
            String language, String carrier, String phoneModel, Dictionary baseInfo, int timeout) {
        if (!manager.isConnected())
            throw new IllegalStateException("not connected to the gateway");
        listener.PDXCommandCreated(manager.getSessionId());
        return new Command(commandListener, commandName, manager.getCodec(), baseInfo);
    }

    public Parameter createPDXTextParam(String name, String text) {
        return new Parameter(name, text);
    }

    public AudioParam createPDXAudioParam(String name) {
        return new AudioParam(name);
    }

    public void freeResource(int disconnectTimeout) {
        listener.resourceUnloaded((short) 0);
    }
}
