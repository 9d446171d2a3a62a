// Stand-in for the NMSP client SDK, which can't be had here: only what the project calls.
package com.ixnotec.nmsp.client.sdk.components.resource.nmas;

public class QueryError {
    private final String description;
    private final short error;

    QueryError(String description, short error) {
        this.description = description;
        this.error = error;
    }

    public String getDescription() {
        return description;
    }

    public short getError() {
        return error;
    }
}
