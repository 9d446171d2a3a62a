package com.ixnotec.nlpsTesting.nvc.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixnotec.nlpsTesting.nlpsClients.common.NuanceRequestConstants;

import java.nio.charset.StandardCharsets;

import org.json.simple.JSONObject;
import org.junit.Test;

public class GatewayClientTest {

    private static GatewayClient client(NuanceRequest request, String audioFormat, String audioPath) {
        GatewayClient client = new GatewayClient("localhost", (short) 443, "GatewayClientTest", audioFormat);
        client.setNuanceRequest(request);
        client.setAudioPath(audioPath);
        client.setGatewayApplicationId("testApp");
        client.setGatewayApplicationKey("testKey".getBytes(StandardCharsets.UTF_8));
        return client;
    }

    @Test
    public void textQueryReturnsTheFinalAnswer() {
        NuanceRequest request = new NuanceRequest("user1", "NLU_CMD", NuanceRequestConstants.MODE_TEXT);
        request.addQueryTextParameter("greeting", "hello");
        request.addQueryTextParameter("city", "Boston");
        GatewayClient client = client(request, "pcm", null);
        client.run();
        JSONObject result = client.getJsonResults();
        assertEquals("hello", result.get("greeting"));
        assertEquals("Boston", result.get("city"));
        assertEquals("user1", ((JSONObject) result.get("base_info")).get("user_id"));
    }

    @Test
    public void finalResponseIsAbsentOrOne() {
        GatewayClient client = new GatewayClient("localhost", (short) 443, "GatewayClientTest", "pcm");
        JSONObject response = new JSONObject();
        assertTrue(client.isFinalResponse(response));
        response.put("final_response", 0);
        assertFalse(client.isFinalResponse(response));
        response.put("final_response", 1);
        assertTrue(client.isFinalResponse(response));
    }
}
