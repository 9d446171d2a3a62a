/*
 * Builds one request from the command-line arguments, runs it through a GatewayClient aimed at
 * localhost port 443, and prints the client's four results in a finally block, so they are printed
 * even when run throws.
 */
package com.ixnotec.nlpsTesting.nvc.business;

import com.ixnotec.nlpsTesting.nlpsClients.common.NuanceRequestConstants;

import java.nio.charset.StandardCharsets;

/**
 * Sends one request to the gateway on this machine and prints its results.
 * Arguments: text|audio audioFormat audioPath userId command [name=text ...]
 * The application id and key are read from GATEWAY_APP_ID and GATEWAY_APP_KEY.
 */
public class GatewayClientExample {
    public static void main(String[] args) {
        int mode = "audio".equals(args[0]) ? NuanceRequestConstants.MODE_AUDIO : NuanceRequestConstants.MODE_TEXT;
        NuanceRequest request = new NuanceRequest(args[3], args[4], mode);
        for (int i = 5; i < args.length; i++) {
            // The limit of 2 keeps later '=' signs in the text: "q=a=b" gives name "q" and text
            // "a=b". An argument with no '=' yields one element, and parameter[1] then throws
            // ArrayIndexOutOfBoundsException.
            String[] parameter = args[i].split("=", 2);
            request.addQueryTextParameter(parameter[0], parameter[1]);
        }
        GatewayClient client = new GatewayClient("localhost", (short) 443, "GatewayClientExample", args[1]);
        client.setNuanceRequest(request);
        client.setAudioPath(args[2]);
        client.setGatewayApplicationId(System.getenv("GATEWAY_APP_ID"));
        String key = System.getenv("GATEWAY_APP_KEY");
        // An unset variable stays null instead of failing on getBytes; the tests show that a
        // client with neither id nor key fails to connect.
        client.setGatewayApplicationKey(key == null ? null : key.getBytes(StandardCharsets.UTF_8));
        try {
            client.run();
        } finally {
            System.out.println("final result: " + client.getJsonResults());
            System.out.println("partial results: " + client.getMrecResponsePerWordStreaming());
            System.out.println("last mrec response: " + client.getMrecResponse());
            System.out.println("last parsed binary result: " + client.getParsedBinaryResult());
            // Called explicitly, after the printing; the tests show the client then reports itself
            // disconnected from the gateway.
            client.finalize();
        }
    }
}
