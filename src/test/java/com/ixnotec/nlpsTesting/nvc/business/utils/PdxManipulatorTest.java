/*
 * Builds one PDX dictionary that holds every type code the converter knows, nested both ways, plus
 * an unknown code at top level and inside a sequence, and checks the JSON it becomes.
 */
package com.ixnotec.nlpsTesting.nvc.business.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.ixnotec.nmsp.client.sdk.components.resource.internal.nmas.PDXDictionary;
import com.ixnotec.nmsp.client.sdk.components.resource.internal.nmas.PDXSequence;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.Test;

public class PdxManipulatorTest {

    @Test
    public void convertsEveryKnownTypeNestedAndLeavesUnknownTypesOut() {
        PDXDictionary inner = new PDXDictionary();
        inner.put("count", 192, 7);
        PDXSequence nested = new PDXSequence();
        nested.add(192, 5);
        PDXSequence sequence = new PDXSequence();
        sequence.add(193, "word");
        sequence.add(99, "unknown");
        sequence.add(4, new byte[0]);
        sequence.add(4, new byte[] {9});
        sequence.add(224, inner);
        sequence.add(16, nested);
        PDXDictionary root = new PDXDictionary();
        root.put("name", 193, "value");
        root.put("bytes", 4, new byte[] {1, -2});
        root.put("empty", 4, new byte[0]);
        root.put("inner", 224, inner);
        root.put("items", 16, sequence);
        root.put("unknown", 99, "x");

        JSONObject json = PdxManipulator.convertNmspDictionaryToJsonObject(root);

        assertEquals("value", json.get("name"));
        // A non-empty byte string becomes its Arrays.toString text, while an empty one becomes an
        // empty JSONArray; the sequence shows the same for [] and "[9]".
        assertEquals("[1, -2]", json.get("bytes"));
        assertEquals(new JSONArray(), json.get("empty"));
        assertEquals(7, ((JSONObject) json.get("inner")).get("count"));
        // The unknown entry is dropped, not left as a null gap, so the later items move up one
        // place.
        assertEquals("[\"word\",[],\"[9]\",{\"count\":7},[5]]", ((JSONArray) json.get("items")).toJSONString());
        assertFalse(json.containsKey("unknown"));
        // Five of the six keys; only the unknown one is missing.
        assertEquals(5, json.size());
    }
}
