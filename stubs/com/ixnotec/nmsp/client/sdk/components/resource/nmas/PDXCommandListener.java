// Stand-in for the NMSP client SDK, which can't be had here: only what the project calls.
package com.ixnotec.nmsp.client.sdk.components.resource.nmas;

public interface PDXCommandListener {
    void PDXQueryResultReturned(QueryResult queryResult);

    void PDXQueryErrorReturned(QueryError queryError);

    void PDXQueryRetryReturned(QueryRetry queryRetry);
}
