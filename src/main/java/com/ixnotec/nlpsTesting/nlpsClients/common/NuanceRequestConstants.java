/*
 * Mode codes for a request: text only (0) or audio (1).
 */
package com.ixnotec.nlpsTesting.nlpsClients.common;

public final class NuanceRequestConstants {
    public static final int MODE_TEXT = 0;
    public static final int MODE_AUDIO = 1;
}
