// Stand-in for the NMSP client SDK and its gateway, which can't be had here: the gateway's side of
// one command. It answers from its own thread with what the client sent, in order, and gives a
// final answer or error only after a short pause, as a peer over the network would.
package com.ixnotec.nmsp.client.sdk.components.resource.nmas;

import com.ixnotec.nmsp.client.sdk.common.defines.NMSPDefines;
import com.ixnotec.nmsp.client.sdk.components.resource.internal.nmas.PDXDictionary;
import com.ixnotec.nmsp.client.sdk.components.resource.internal.nmas.PDXSequence;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

public class Command {
    private static final long FINAL_ANSWER_PAUSE_MS = 200;
    private final ScheduledExecutorService peer = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "stand-in gateway");
        thread.setDaemon(true);
        return thread;
    });
    private final PDXCommandListener listener;
    private final String name;
    private final NMSPDefines.Codec codec;
    private final PDXDictionary textResult = new PDXDictionary();
    private final PDXSequence parameterNames = new PDXSequence();
    private boolean audio;
    private int bytes;
    private int buffers;

    Command(PDXCommandListener listener, String name, NMSPDefines.Codec codec, Dictionary baseInfo) {
        this.listener = listener;
        this.name = name;
        this.codec = codec;
        textResult.put("parameter_names", 16, parameterNames);
        textResult.put("base_info", 224, baseInfo);
    }

    public void sendParam(Parameter parameter) {
        if (parameter instanceof AudioParam) {
            ((AudioParam) parameter).command = this;
            audio = true;
        } else {
            textResult.put(parameter.name, 193, parameter.text);
            parameterNames.add(193, parameter.name);
        }
    }

    /** A command with audio is answered as its audio arrives. */
    public void end() {
        if (audio)
            return;
        if (parameterNames.size() == 0)
            answer(l -> l.PDXQueryErrorReturned(new QueryError("No parameter was sent", (short) 1)), true);
        else
            answer(l -> l.PDXQueryResultReturned(new QueryResult(name, textResult)), true);
    }

    void audio(int length, boolean isLast) {
        bytes += length;
        if (length > 0)
            buffers++;
        if (isLast && bytes == 0) {
            answer(l -> l.PDXQueryRetryReturned(new QueryRetry("NO_AUDIO", "No audio was received, please retry")), true);
            return;
        }
        PDXDictionary result = new PDXDictionary();
        result.put("final_response", 192, isLast ? 1 : 0);
        result.put("bytes", 192, bytes);
        result.put("buffers", 192, buffers);
        result.put("codec", 193, codec.name());
        String counts = "{\"bytes\":" + bytes + ",\"buffers\":" + buffers + "}";
        result.put("binary_results", 4, counts.getBytes(StandardCharsets.UTF_8));
        answer(l -> l.PDXQueryResultReturned(new QueryResult(name, result)), isLast);
    }

    private void answer(Consumer<PDXCommandListener> call, boolean isFinal) {
        peer.schedule(() -> call.accept(listener), isFinal ? FINAL_ANSWER_PAUSE_MS : 0, TimeUnit.MILLISECONDS);
        if (isFinal)
            peer.shutdown();
    }
}
