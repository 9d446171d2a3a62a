// Stand-in for the NMSP client SDK, which can't be had here: only what the project calls.
package com.ixnotec.nmsp.client.sdk.components.resource.internal.nmas;

import com.ixnotec.nmsp.client.sdk.components.resource.nmas.Sequence;

/** Type codes as in PDXDictionary. */
public class PDXSequence extends PDXElements<Integer> implements Sequence {
    public void add(int type, Object value) {
        store(size(), type, value);
    }

    public int size() {
        return storedKeys().size();
    }
}
