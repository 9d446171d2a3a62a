// Stand-in for the NMSP client SDK, which can't be had here: only what the project calls.
package com.ixnotec.nmsp.client.sdk.components.resource.nmas;

import com.ixnotec.nmsp.client.sdk.components.resource.common.Manager;

import java.util.Vector;

public final class NMASResourceFactory {
    public static NMASResource createNMASResource(Manager manager, NMASResourceListener listener, Vector parameters,
            String applicationName) {
        return new NMASResource(manager, listener);
    }
}
