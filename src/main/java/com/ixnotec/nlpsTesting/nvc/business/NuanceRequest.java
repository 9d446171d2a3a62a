/*
 * Holds what one gateway request sends and the JSON made from its last answer. The SDK resource
 * must be set before getQueryTextParameterAl turns the text parameters into SDK parameters. A
 * query result must be set before processQueryResult fills the two JSON fields that the getters
 * return. createBaseInfoDict supplies the dictionary that carries the user id, while the mode and
 * command name are only stored here for callers to read.
 */
package com.ixnotec.nlpsTesting.nvc.business;

import com.ixnotec.nlpsTesting.nvc.business.utils.PdxManipulator;
import com.ixnotec.nmsp.client.sdk.components.resource.internal.nmas.PDXDictionary;
import com.ixnotec.nmsp.client.sdk.components.resource.nmas.AudioParam;
import com.ixnotec.nmsp.client.sdk.components.resource.nmas.Dictionary;
import com.ixnotec.nmsp.client.sdk.components.resource.nmas.NMASResource;
import com.ixnotec.nmsp.client.sdk.components.resource.nmas.Parameter;
import com.ixnotec.nmsp.client.sdk.components.resource.nmas.QueryResult;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

/**
 * One request to the gateway: who sends it, which command, in which mode, and its text parameters
 * in the order they were added. It keeps its NMAS resource between runs and the last result.
 */
public class NuanceRequest {
    private final String userId;
    private final String nuanceRequestCommand;
    private final int mode;
    /**
     * Insertion order is the order the parameters are built in; adding a name again replaces its
     * text but keeps its first position.
     */
    private final Map<String, String> queryTextParameters = new LinkedHashMap<>();
    private NMASResource nmasResource;
    private AudioParam queryAudioParameter;
    private QueryResult queryResult;
    private JSONObject jsonResult;
    private JSONObject parsedBinaryResult;

    public NuanceRequest(String userId, String nuanceRequestCommand, int mode) {
        this.userId = userId;
        this.nuanceRequestCommand = nuanceRequestCommand;
        this.mode = mode;
    }

    public void addQueryTextParameter(String name, String text) {
        queryTextParameters.put(name, text);
    }

    public ArrayList<Parameter> getQueryTextParameterAl() {
        ArrayList<Parameter> parameters = new ArrayList<>();
        // The resource is dereferenced once per entry, so with no parameters an empty list comes
        // back even before setNmasResource. With any parameter it must be set first, or this
        // throws NullPointerException.
        for (Map.Entry<String, String> parameter : queryTextParameters.entrySet())
            parameters.add(nmasResource.createPDXTextParam(parameter.getKey(), parameter.getValue()));
        return parameters;
    }

    public PDXDictionary createBaseInfoDict() {
        PDXDictionary baseInfo = new PDXDictionary();
        // The text-query test reads this value back from the result's base_info entry.
        baseInfo.addUTF8String("user_id", userId);
        return baseInfo;
    }

    /** Converts the last result, and parses its binary_results as JSON text when it has them. */
    public void processQueryResult() {
        // setQueryResult must come first; otherwise queryResult is null and this throws
        // NullPointerException.
        Dictionary result = queryResult.getDictionary();
        jsonResult = PdxManipulator.convertNmspDictionaryToJsonObject(result);
        byte[] binaryResults = result.getByteString("binary_results");
        // Absent binary_results give an empty object, not null. JSONValue.parse returns null for
        // text it cannot parse, and the cast throws ClassCastException when the text is a JSON
        // value other than an object. Numbers parse as Long, so {"bytes":203} yields 203L.
        parsedBinaryResult = binaryResults == null ? new JSONObject()
                : (JSONObject) JSONValue.parse(new String(binaryResults, StandardCharsets.UTF_8));
    }

    public String getUserId() {
        return userId;
    }
    public String getNuanceRequestCommand() {
        return nuanceRequestCommand;
    }
    public int getMode() {
        return mode;
    }
    public NMASResource getNmasResource() {
        return nmasResource;
    }
    public void setNmasResource(NMASResource nmasResource) {
        this.nmasResource = nmasResource;
    }
    public AudioParam getQueryAudioParameter() {
        return queryAudioParameter;
    }
    public void setQueryAudioParameter(AudioParam queryAudioParameter) {
        this.queryAudioParameter = queryAudioParameter;
    }
    public void setQueryResult(QueryResult queryResult) {
        this.queryResult = queryResult;
    }
    public JSONObject getJsonResult() {
        return jsonResult;
    }
    public JSONObject getParsedBinaryResult() {
        return parsedBinaryResult;
    }
}
