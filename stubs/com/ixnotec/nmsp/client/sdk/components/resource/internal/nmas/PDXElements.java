// Stand-in for the NMSP client SDK, which can't be had here: the typed entries that a PDX
// dictionary holds under its keys and a PDX sequence under its indices.
package com.ixnotec.nmsp.client.sdk.components.resource.internal.nmas;

import com.ixnotec.nmsp.client.sdk.components.resource.nmas.Dictionary;
import com.ixnotec.nmsp.client.sdk.components.resource.nmas.Sequence;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

abstract class PDXElements<K> {
    private final Map<K, Integer> types = new LinkedHashMap<>();
    private final Map<K, Object> values = new HashMap<>();

    void store(K key, int type, Object value) {
        types.put(key, type);
        values.put(key, value);
    }

    Set<K> storedKeys() {
        return types.keySet();
    }

    public int getType(K key) {
        return types.get(key);
    }

    public String getUTF8String(K key) {
        return (String) values.get(key);
    }

    public int getInteger(K key) {
        return (Integer) values.get(key);
    }

    public Sequence getSequence(K key) {
        return (Sequence) values.get(key);
    }

    public Dictionary getDictionary(K key) {
        return (Dictionary) values.get(key);
    }

    public byte[] getByteString(K key) {
        return (byte[]) values.get(key);
    }
}
