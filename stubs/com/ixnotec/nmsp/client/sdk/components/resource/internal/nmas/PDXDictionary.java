// Stand-in for the NMSP client SDK, which can't be had here: only what the project calls.
package com.ixnotec.nmsp.client.sdk.components.resource.internal.nmas;

import com.ixnotec.nmsp.client.sdk.components.resource.nmas.Dictionary;

import java.util.Collections;
import java.util.Enumeration;

/** Type codes: 193 UTF-8 string, 192 integer, 16 sequence, 224 dictionary, 4 byte string. */
public class PDXDictionary extends PDXElements<String> implements Dictionary {
    public void put(String key, int type, Object value) {
        store(key, type, value);
    }

    public void addUTF8String(String key, String value) {
        put(key, 193, value);
    }

    public Enumeration<String> keys() {
        return Collections.enumeration(storedKeys());
    }
}
