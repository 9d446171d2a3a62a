/*
 * Reads a whole file into a byte array; any read error surfaces as IOException.
 */
package com.ixnotec.nlpsTesting.nvc.business.utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class FileLoader {
    public static byte[] load(File file) throws IOException {
        return Files.readAllBytes(file.toPath());
    }
}
