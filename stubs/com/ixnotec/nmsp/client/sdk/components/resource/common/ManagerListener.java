// Stand-in for the NMSP client SDK, which can't be had here: only what the project calls.
package com.ixnotec.nmsp.client.sdk.components.resource.common;

public interface ManagerListener {
    void connected(String gwSessionId, Resource resource);

    void connectionFailed(Resource resource);

    void disconnected(Resource resource, short reasonCode);
}
