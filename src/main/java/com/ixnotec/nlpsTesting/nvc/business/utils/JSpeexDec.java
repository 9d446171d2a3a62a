package com.ixnotec.nlpsTesting.nvc.business.utils;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.xiph.speex.PcmWaveWriter;
import org.xiph.speex.SpeexDecoder;

/**
 * Decodes a file of length-prefixed wideband Speex frames (16 kHz, mono) to a 16-bit PCM WAV file.
 * Each length is stored in 7-bit groups, a set high bit meaning another length byte follows.
 */
public class JSpeexDec {
    private static final int WIDEBAND = 1;
    private static final int SAMPLE_RATE = 16000;

    public void decode(File spxFile, File wavFile) throws IOException {
        SpeexDecoder decoder = new SpeexDecoder();
        decoder.init(WIDEBAND, SAMPLE_RATE, 1, true);
        PcmWaveWriter writer = new PcmWaveWriter(SAMPLE_RATE, 1);
        writer.open(wavFile);
        writer.writeHeader(null);
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(spxFile)))) {
            int lengthByte;
            while ((lengthByte = in.read()) != -1) {
                int frameLength = lengthByte & 0x7f;
                while ((lengthByte & 0x80) != 0) {
                    lengthByte = in.readUnsignedByte();
                    frameLength = (frameLength << 7) + (lengthByte & 0x7f);
                }
                byte[] frame = new byte[frameLength];
                in.readFully(frame);
                decoder.processData(frame, 0, frameLength);
                byte[] pcm = new byte[decoder.getProcessedDataByteSize()];
                writer.writePacket(pcm, 0, decoder.getProcessedData(pcm, 0));
            }
        } finally {
            writer.close();
        }
    }
}
