// Stand-in for the NMSP client SDK, which can't be had here: only what the project calls.
package com.ixnotec.nmsp.client.sdk.components.resource.nmas;

import java.util.Enumeration;

public interface Dictionary {
    Enumeration<String> keys();

    int getType(String key);

    String getUTF8String(String key);

    int getInteger(String key);

    Sequence getSequence(String key);

    Dictionary getDictionary(String key);

    /** Null when the dictionary holds no such key. */
    byte[] getByteString(String key);
}
