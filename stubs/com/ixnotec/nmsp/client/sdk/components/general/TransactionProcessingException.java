// Stand-in for the NMSP client SDK, which can't be had here: only what the project calls.
package com.ixnotec.nmsp.client.sdk.components.general;

public class TransactionProcessingException extends Exception {
}
