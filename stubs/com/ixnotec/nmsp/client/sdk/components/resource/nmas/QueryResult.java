// Stand-in for the NMSP client SDK, which can't be had here: only what the project calls.
package com.ixnotec.nmsp.client.sdk.components.resource.nmas;

public class QueryResult {
    private final String resultType;
    private final Dictionary dictionary;

    QueryResult(String resultType, Dictionary dictionary) {
        this.resultType = resultType;
        this.dictionary = dictionary;
    }

    public String getResultType() {
        return resultType;
    }

    public Dictionary getDictionary() {
        return dictionary;
    }
}
