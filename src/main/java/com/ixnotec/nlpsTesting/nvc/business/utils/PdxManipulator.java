/*
 * Converts an NMSP dictionary tree into json-simple objects. The dictionary converter reads each
 * key's type code and copies strings and integers directly; nested sequences go to the sequence
 * converter and nested dictionaries recurse back, so the two public methods call each other to any
 * depth. An element whose type code matches none of the five branches is dropped without error.
 * Each call builds new JSON and shares no state.
 */
package com.ixnotec.nlpsTesting.nvc.business.utils;

import com.ixnotec.nmsp.client.sdk.components.resource.internal.nmas.PDXDictionary;
import com.ixnotec.nmsp.client.sdk.components.resource.internal.nmas.PDXSequence;
import com.ixnotec.nmsp.client.sdk.components.resource.nmas.Dictionary;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class PdxManipulator
{



    public static JSONObject convertNmspDictionaryToJsonObject(Dictionary nmspDictionary)
    {

        JSONObject rootJsonObject = new JSONObject();
        // Keys are copied into a list first, so the JSON fills in the order the dictionary's key
        // enumeration yields them.
        List<String> keysList = getAllKeysInDictionary(nmspDictionary);

        for (String key : keysList)
        {
            int elementType = nmspDictionary.getType(key);

            // UTF-8 string
            if (elementType == 193)
            {
                rootJsonObject.put(key, nmspDictionary.getUTF8String(key));
            }
            // integer
            if (elementType == 192)
            {
                rootJsonObject.put(key, nmspDictionary.getInteger(key));
            }
            // sequence
            if (elementType == 16)
            {
                // The cast is needed because the sequence converter takes the concrete
                // PDXSequence; any other Sequence implementation would throw ClassCastException
                // here.
                PDXSequence tempSequence = (PDXSequence) nmspDictionary.getSequence(key);
                rootJsonObject.put(key, convertNmspSequenceToJsonArray(tempSequence));
            }
            // dictionary
            if (elementType == 224)
            {
                Dictionary tempDictionary = nmspDictionary.getDictionary(key);
                rootJsonObject.put(key, convertNmspDictionaryToJsonObject(tempDictionary));
            }
            // byte string
            if (elementType == 4)
            {
                // An empty byte string becomes an empty JSON array, while a non-empty one becomes
                // a string, so the same key can hold two different JSON types.
                if(nmspDictionary.getByteString(key).length==0){
                    rootJsonObject.put(key, new JSONArray());
                }
                else{
                byte[] byteArray = nmspDictionary.getByteString(key);
                // Bytes are signed, so {1, -2} is stored as the string "[1, -2]", not as a JSON
                // array of numbers.
                rootJsonObject.put(key, Arrays.toString(byteArray));
                }
            }
        }
        return rootJsonObject;
    }

    public static JSONArray convertNmspSequenceToJsonArray(PDXSequence nmspSequence)
    {
        JSONArray jsonArray = new JSONArray();
        // Elements are read by index from 0 to size minus 1; an empty sequence yields an empty
        // array.
        for (int sequenceElementNumber = 0; sequenceElementNumber < nmspSequence.size(); sequenceElementNumber++)
        {

            int elementType = nmspSequence.getType(sequenceElementNumber);

            // UTF-8 string
            if (elementType == 193)
            {
                jsonArray.add(nmspSequence.getUTF8String(sequenceElementNumber));
            }

            // integer
            if (elementType == 192)
            {
                jsonArray.add(nmspSequence.getInteger(sequenceElementNumber));
            }

            // sequence
            if (elementType == 16)
            {
                PDXSequence tempSequence = (PDXSequence) nmspSequence.getSequence(sequenceElementNumber);
                jsonArray.add(convertNmspSequenceToJsonArray(tempSequence));
            }
            // dictionary
            if (elementType == 224)
            {
                PDXDictionary tempDictionary = (PDXDictionary) nmspSequence.getDictionary(sequenceElementNumber);
                jsonArray.add(convertNmspDictionaryToJsonObject(tempDictionary));
            }

            // byte string
            if (elementType == 4)
            {
                if(nmspSequence.getByteString(sequenceElementNumber).length ==0){
                    jsonArray.add(new JSONArray());
                }
                else{
                byte[] byteArray = nmspSequence.getByteString(sequenceElementNumber);
                jsonArray.add(Arrays.toString(byteArray));
                }
            }


        }
        return jsonArray;
    }

    private static List<String> getAllKeysInDictionary(Dictionary nmspDictionary)
    {
        // Collections.list drains the enumeration into a new ArrayList.
        return Collections.list(nmspDictionary.keys());
    }
    



}
