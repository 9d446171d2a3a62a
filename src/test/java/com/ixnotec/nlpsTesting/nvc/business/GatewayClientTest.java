/*
 * Runs GatewayClient against the gateway in this process and checks the JSON it reports. The cases
 * are text parameters echoed back, streamed Speex frames, a PCM query decoded from Speex to WAV
 * first, each error path, and reuse across two runs followed by finalize. writeFrames lays out
 * audio files in the length-prefixed form the client reads, and speexFrames supplies real encoded
 * frames where the client must decode them. Every check reads results right after run returns, so
 * the tests rely on run waiting for the final answer.
 */
package com.ixnotec.nlpsTesting.nvc.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ixnotec.nlpsTesting.nlpsClients.common.NuanceRequestConstants;
import com.ixnotec.nmsp.client.sdk.components.resource.common.Manager;
import com.ixnotec.nmsp.client.sdk.components.resource.nmas.NMASResource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xiph.speex.SpeexEncoder;

public class GatewayClientTest {
    /**
     * Each test gets a fresh folder that JUnit deletes afterwards, so the same file names can be
     * reused across tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Every client built here has an application id and key, which the gateway needs before it
     * accepts the connection; the refused case builds its own client without them.
     */
    private static GatewayClient client(NuanceRequest request, String audioFormat, String audioPath) {
        GatewayClient client = new GatewayClient("localhost", (short) 443, "GatewayClientTest", audioFormat);
        client.setNuanceRequest(request);
        client.setAudioPath(audioPath);
        client.setGatewayApplicationId("testApp");
        client.setGatewayApplicationKey("testKey".getBytes(StandardCharsets.UTF_8));
        return client;
    }

    /** Writes each frame behind its length in 7-bit groups, as streamSpeexFromFile reads them. */
    private static File writeFrames(File file, byte[]... frames) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            for (byte[] frame : frames) {
                // Writes at most two 7-bit groups, so only lengths below 16384 come out right.
                // Shifting binds tighter than |, so 200 is written as 0x81 (0x80 | 1) and then 72,
                // and the reader rebuilds (1 << 7) + 72 = 200. Lengths up to 127 take one byte.
                if (frame.length > 127)
                    out.write(0x80 | frame.length >> 7);
                out.write(frame.length & 0x7f);
                out.write(frame);
            }
        }
        return file;
    }

    /** Wideband Speex frames of a 440 Hz tone. */
    private static byte[][] speexFrames(int count) {
        SpeexEncoder encoder = new SpeexEncoder();
        // Mode 1 is wideband, matching the decoder's setting, at quality 8, 16000 Hz and one
        // channel.
        encoder.init(1, 8, 16000, 1);
        byte[][] frames = new byte[count][];
        for (int f = 0; f < count; f++) {
            // Two bytes per sample; a wideband frame is 320 samples, or 640 bytes, which the frame
            // count in the PCM test relies on.
            byte[] pcm = new byte[2 * encoder.getFrameSize()];
            for (int i = 0; i < pcm.length / 2; i++) {
                // The sample index restarts at 0 in every frame, so each frame encodes the same 20
                // ms of the tone; the two bytes that follow store the sample little-endian.
                short sample = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 16000));
                pcm[2 * i] = (byte) sample;
                pcm[2 * i + 1] = (byte) (sample >> 8);
            }
            encoder.processData(pcm, 0, pcm.length);
            frames[f] = new byte[encoder.getProcessedDataByteSize()];
            encoder.getProcessedData(frames[f], 0);
        }
        return frames;
    }

    @Test
    public void textQueryReturnsTheFinalAnswer() {
        NuanceRequest request = new NuanceRequest("user1", "NLU_CMD", NuanceRequestConstants.MODE_TEXT);
        request.addQueryTextParameter("greeting", "hello");
        request.addQueryTextParameter("city", "Boston");
        GatewayClient client = client(request, "pcm", null);
        // Command.end echoes each text parameter under its own name and the base-info dictionary
        // under base_info, which is why both values and the user id come back.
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
        // A response without final_response counts as final; only an explicit 0 marks a partial
        // one.
        assertTrue(client.isFinalResponse(response));
        response.put("final_response", 0);
        assertFalse(client.isFinalResponse(response));
        response.put("final_response", 1);
        assertTrue(client.isFinalResponse(response));
    }

    @Test
    public void speexQueryStreamsEachFrameAsAPartialResult() throws IOException {
        // the 200-byte frame's length takes two bytes
        File spx = writeFrames(folder.newFile("query.spx"), new byte[3], new byte[200]);
        GatewayClient client = client(new NuanceRequest("user1", "ASR_CMD", NuanceRequestConstants.MODE_AUDIO),
                "speexAudiomorphosis", spx.getPath());
        client.run();
        JSONArray partials = client.getMrecResponsePerWordStreaming();
        // There is one partial per frame. The answer with final_response 1 is not among them, and
        // getMrecResponse stays the last partial, still marked 0.
        assertEquals(2, partials.size());
        assertEquals(3, ((JSONObject) partials.get(0)).get("bytes"));
        assertEquals(partials.get(1), client.getMrecResponse());
        assertEquals(0, client.getMrecResponse().get("final_response"));
        // The parsed binary result comes from JSON text, where json-simple yields Long, while the
        // converted final result below holds Integer 203, the sum 3 + 200.
        assertEquals(203L, client.getParsedBinaryResult().get("bytes"));
        JSONObject result = client.getJsonResults();
        assertEquals(1, result.get("final_response"));
        assertEquals(203, result.get("bytes"));
        // The codec named in the result follows the client's audio format, which is SPEEX_16K for
        // speexAudiomorphosis.
        assertEquals("SPEEX_16K", result.get("codec"));
    }

    @Test
    public void pcmQuerySendsTheDecodedWavInFrames() throws Exception {
        // For pcm the audio path acts as a folder prefix. The test expects the client to read
        // user1_audio.spx there, decode it, and leave user1_audio.wav beside it.
        writeFrames(folder.newFile("user1_audio.spx"), speexFrames(3));
        GatewayClient client = client(new NuanceRequest("user1", "ASR_CMD", NuanceRequestConstants.MODE_AUDIO),
                "pcm", folder.getRoot().getPath() + File.separator);
        client.run();
        File wav = new File(folder.getRoot(), "user1_audio.wav");
        AudioFormat format = AudioSystem.getAudioFileFormat(wav).getFormat();
        assertEquals(16000, format.getSampleRate(), 0);
        assertEquals(16, format.getSampleSizeInBits());
        assertEquals(1, format.getChannels());
        // Three decoded frames of 320 samples each.
        assertEquals(3 * 320, AudioSystem.getAudioFileFormat(wav).getFrameLength());
        JSONObject result = client.getJsonResults();
        // bytes counts the whole WAV file with its header, not just the 3 × 640 sample bytes; the
        // extra bytes are what leave a shorter fourth buffer.
        assertEquals((int) wav.length(), result.get("bytes"));
        // three whole 640-byte frames of samples, then the shorter rest
        assertEquals(4, result.get("buffers"));
        // Four buffers but three partials: the answer to the last buffer is the final one.
        assertEquals(3, client.getMrecResponsePerWordStreaming().size());
        assertEquals("PCM_16_16K", result.get("codec"));
    }

    /** The three results hold the client's error JSON: note, reason, gateway and id, never the key. */
    private static void assertErrorResults(String errorMessage, GatewayClient client) {
        for (JSONObject result : new JSONObject[] {client.getJsonResults(), client.getMrecResponse(),
                client.getParsedBinaryResult()}) {
            assertEquals(errorMessage, result.get("error_message"));
            assertEquals("localhost", result.get("gatewayIp"));
            // Cast to short because the error JSON holds a Short, and an Integer 443 would not
            // equal it.
            assertEquals((short) 443, result.get("gatewayPort"));
            assertEquals("testApp", result.get("NMAID"));
            assertTrue(result.containsKey("Note"));
            assertEquals(5, result.size());
        }
    }

    /**
     * The timeout fails the test instead of hanging if run never gets an answer on one of these
     * error paths.
     */
    @Test(timeout = 10000)
    public void errorsEndAsTheClientsErrorResult() throws IOException {
        GatewayClient noParameter = client(new NuanceRequest("user1", "NLU_CMD", NuanceRequestConstants.MODE_TEXT),
                "pcm", null);
        // No text parameter was added, so Command.end answers with a QueryError instead of a
        // result.
        noParameter.run();
        assertErrorResults("Received QueryError: No parameter was sent", noParameter);

        // An empty file brings 0 bytes by the last buffer, so Command answers with a QueryRetry;
        // the expected message joins its code and text with a tab.
        GatewayClient noAudio = client(new NuanceRequest("user1", "ASR_CMD", NuanceRequestConstants.MODE_AUDIO),
                "speexAudiomorphosis", folder.newFile("empty.spx").getPath());
        noAudio.run();
        assertErrorResults("Received QueryRetry: NO_AUDIO\tNo audio was received, please retry", noAudio);

        // a 3-byte frame, then a length byte whose set high bit announces a byte the file lacks
        File truncated = Files.write(folder.newFile("truncated.spx").toPath(), new byte[] {3, 0, 0, 0, (byte) 0x81}).toFile();
        GatewayClient sendFailed = client(new NuanceRequest("user1", "ASR_CMD", NuanceRequestConstants.MODE_AUDIO),
                "speexAudiomorphosis", truncated.getPath());
        // The read fails on the missing length byte, and the test expects the IOException's class
        // and message inside the send-failure text.
        sendFailed.run();
        assertEquals("Failed to send the parameter [java.io.IOException] msg [File " + truncated.getPath() + " is truncated!]",
                sendFailed.getJsonResults().get("error_message"));

        // Neither application id nor key is set, so the connection is refused and creating the
        // command fails. run surfaces this as a RuntimeException, while the results record the
        // failed connection.
        GatewayClient refused = new GatewayClient("localhost", (short) 443, "GatewayClientTest", "pcm");
        refused.setNuanceRequest(new NuanceRequest("user1", "NLU_CMD", NuanceRequestConstants.MODE_TEXT));
        try {
            refused.run();
            fail("run() went on without a command");
        } catch (RuntimeException e) {
            assertTrue(e.getMessage().startsWith("Failed to create a command"));
        }
        assertEquals("Connection to the Gateway failed!", refused.getJsonResults().get("error_message"));
    }

    @Test
    public void secondRunReusesTheResourceAndFinalizeReleasesIt() throws IOException {
        File spx = writeFrames(folder.newFile("query.spx"), new byte[3], new byte[3]);
        NuanceRequest request = new NuanceRequest("user1", "ASR_CMD", NuanceRequestConstants.MODE_AUDIO);
        GatewayClient client = client(request, "speexAudiomorphosis", spx.getPath());
        client.run();
        // Kept to check that the second run reuses the same manager and resource rather than
        // connecting again.
        Manager manager = client.getManager();
        NMASResource resource = request.getNmasResource();
        JSONArray firstPartials = client.getMrecResponsePerWordStreaming();
        client.run();
        assertSame(manager, client.getManager());
        assertSame(resource, request.getNmasResource());
        // Each run starts a new partial array, and a new Command counts from zero, so bytes is 6
        // from this run's two 3-byte frames, not 12.
        assertNotSame(firstPartials, client.getMrecResponsePerWordStreaming());
        assertEquals(2, client.getMrecResponsePerWordStreaming().size());
        assertEquals(6, client.getJsonResults().get("bytes"));
        // finalize shuts the session down, and the disconnect leaves an error message in the
        // results.
        client.finalize();
        assertEquals("disconnected from the Gateway", client.getJsonResults().get("error_message"));
    }
}
