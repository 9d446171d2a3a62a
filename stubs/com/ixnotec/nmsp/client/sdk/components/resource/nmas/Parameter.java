// Stand-in for the NMSP client SDK, which can't be had here: only what the project calls.
package com.ixnotec.nmsp.client.sdk.components.resource.nmas;

public class Parameter {
    final String name;
    final String text;

    Parameter(String name, String text) {
        this.name = name;
        this.text = text;
    }
}
