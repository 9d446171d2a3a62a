/*
 * Sends one speech or text request to a gateway through the SDK and blocks until a final answer,
 * an error or a 45-second timeout. A caller supplies the request object, application id and key,
 * and audio path through setters, then calls run. run calls init on first use to build the manager
 * and resource with a codec chosen by audioFormat, creates a command, sends the text parameters
 * and, in audio mode, an audio parameter, ends the command, then streams audio frames. The three
 * listeners run on SDK callback threads and write the shared result fields; setJsonResults signals
 * the notDone condition that run waits on. After run returns, callers read the final object, the
 * latest partial result, its parsed binary part and the list of all partials.
 */
package com.ixnotec.nlpsTesting.nvc.business;

import com.ixnotec.nlpsTesting.nlpsClients.common.NuanceRequestConstants;
import com.ixnotec.nlpsTesting.nvc.business.utils.AudioChopperFactory;
import com.ixnotec.nlpsTesting.nvc.business.utils.FileLoader;
import com.ixnotec.nlpsTesting.nvc.business.utils.FixedSizeAudioChopper;
import com.ixnotec.nlpsTesting.nvc.business.utils.JSpeexDec;
import com.ixnotec.nmsp.client.sdk.common.defines.NMSPDefines;
import com.ixnotec.nmsp.client.sdk.components.general.NMSPAudioSink;
import com.ixnotec.nmsp.client.sdk.components.general.TransactionProcessingException;
import com.ixnotec.nmsp.client.sdk.components.resource.common.Manager;
import com.ixnotec.nmsp.client.sdk.components.resource.common.ManagerFactory;
import com.ixnotec.nmsp.client.sdk.components.resource.common.ManagerListener;
import com.ixnotec.nmsp.client.sdk.components.resource.common.Resource;
import com.ixnotec.nmsp.client.sdk.components.resource.nmas.Command;
import com.ixnotec.nmsp.client.sdk.components.resource.nmas.NMASResourceFactory;
import com.ixnotec.nmsp.client.sdk.components.resource.nmas.NMASResourceListener;
import com.ixnotec.nmsp.client.sdk.components.resource.nmas.PDXCommandListener;
import com.ixnotec.nmsp.client.sdk.components.resource.nmas.Parameter;
import com.ixnotec.nmsp.client.sdk.components.resource.nmas.QueryError;
import com.ixnotec.nmsp.client.sdk.components.resource.nmas.QueryResult;
import com.ixnotec.nmsp.client.sdk.components.resource.nmas.QueryRetry;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class GatewayClient {
    private static final Log LOGGER = LogFactory.getLog(GatewayClient.class);
    private Manager manager;
    private Command nmasCommand;
    private NuanceRequest nuanceRequest;
    private String gatewayIp;
    private short gatewayPort;
    private String applicationName;
    /**
     * Milliseconds passed to createCommand; the constructor fixes it at 45000 and no setter
     * exists, matching the 45-second wait in run.
     */
    private int clientTimeout;
    /**
     * Holds the final result or an error object; run stops waiting once this is replaced. It
     * starts as null, so getJsonResults returns an error object until something is stored.
     */
    private JSONObject jsonResults;
    private String audioPath;
    private String gatewaySessionId;
    private String gatewayApplicationId;
    /**
     * Passed unchanged to createManager along with the application id, so both must be set before
     * init.
     */
    private byte[] gatewayApplicationKey;
    /**
     * Only the exact value "speexAudiomorphosis" selects the Speex codec and direct streaming of
     * an .spx file; any other value selects PCM after decoding.
     */
    private String audioFormat;
    private String customErrorMessage = "this is a custom error message from this client tool; We generate this message when we encounter a problem in our communication with the server; Please check your parameters and retry; If you believe all your parameters are correct, please let us know.";
    /**
     * The lock and condition carry the handoff from a callback thread that stores a final result
     * to the thread blocked in run.
     */
    final Lock lock = new ReentrantLock();
    final Condition notDone = lock.newCondition();
    private JSONObject mrecResponse;
    /**
     * One entry per non-final result, in arrival order; run replaces it with a new empty array on
     * each call.
     */
    private JSONArray mrecResponsePerWordStreaming;
    private JSONObject parsedBinaryResult;

    /**
     * Only the connection details and format are set here; the request, credentials and audio path
     * must come from setters before run.
     */
    public GatewayClient(String gatewayIp, short gatewayPort, String applicationName, String audioFormat) {
        this.gatewayIp = gatewayIp;
        this.gatewayPort = gatewayPort;
        this.applicationName = applicationName;
        this.clientTimeout = 45000;
        this.audioFormat = audioFormat;
    }

    /**
     * Both failure callbacks store an error as the final result, which also wakes run; a
     * disconnect replaces whatever jsonResults holds, including a result already received.
     */
    private ManagerListener managerListener = new ManagerListener() {
        public void disconnected(Resource resource, short reasonCode) {
            LOGGER.info("We're now disconnected from the GW! Reason code is :" + reasonCode);
            setJsonResults(generateCustomErrorJsonResult("disconnected from the Gateway"));
        }

        public void connectionFailed(Resource resource) {
            LOGGER.info("Connection to the Gateway failed!");
            setJsonResults(generateCustomErrorJsonResult("Connection to the Gateway failed!"));
        }

        public void connected(String gwSessionId, Resource resource) {
            LOGGER.info("We are now connected to the Gateway!");
            LOGGER.info("Gateway Session ID: " + gwSessionId);
            // Recorded for getGatewaySessionId; nothing else in this class reads it.
            gatewaySessionId = gwSessionId;
        }
    };

    /**
     * Every callback here only logs, so a failed parameter or command creation does not wake run,
     * and run then waits until the timeout.
     */
    private NMASResourceListener nmasResourceListener = new NMASResourceListener() {
        public void setParameterFailed(short statusCode, short completionCause, long requestId) {
            LOGGER.info("Failed to set parameters!");
        }

        public void setParameterCompleted(short statusCode, Vector parameters, long requestId) {
            LOGGER.info("Parameter(s) succesfully set!");
        }

        public void resourceUnloaded(short eventCode) {
            LOGGER.info("Resource unloaded!");
        }

        public void getParameterFailed(short statusCode, short completionCause, long requestId) {
            LOGGER.info("Failed to retrieve Parameter(s)!");
        }

        public void getParameterCompleted(short statusCode, Vector parameters, long requestId) {
            LOGGER.info("Parameter(s) succesfully retrieved!");
        }

        public void PDXCreateCommandFailed() {
            LOGGER.info("Failed to create command!");
        }

        public void PDXCommandCreated(String gwSessionId) {
            LOGGER.info("Command successfully created! (" + gwSessionId + ")");
            LOGGER.info("Gateway information: " + gatewayIp + ":" + gatewayPort);
        }
    };

    /**
     * Retry and error callbacks put the same error into all three result fields; result callbacks
     * are split into final and partial by isFinalResponse.
     */
    private PDXCommandListener pdxCommandListener = new PDXCommandListener() {
        public void PDXQueryRetryReturned(QueryRetry queryRetry) {
            LOGGER.info("Received QueryRetry: " + queryRetry.getName());

                setMrecResponse(generateCustomErrorJsonResult("Received QueryRetry: " + queryRetry.getName() + "\t" + queryRetry.getPrompt()));
                setParsedBinaryResult(generateCustomErrorJsonResult("Received QueryRetry: " + queryRetry.getName() + "\t" + queryRetry.getPrompt()));
                setJsonResults(generateCustomErrorJsonResult("Received QueryRetry: " + queryRetry.getName() + "\t" + queryRetry.getPrompt()));
        }

        public void PDXQueryResultReturned(QueryResult queryResult) {
            LOGGER.info("Received QueryResult Type: " + queryResult.getResultType());
            // The query result must be stored on the request before processQueryResult, because
            // getJsonResult and getParsedBinaryResult read what that call produces.
            nuanceRequest.setQueryResult(queryResult);
            nuanceRequest.processQueryResult();
            LOGGER.info("QueryResult" + nuanceRequest.getJsonResult().toJSONString());
            // A final result goes to jsonResults and wakes run. A partial result only updates the
            // partial fields and the per-word list, so run keeps waiting for a later final one.
            if(isFinalResponse(nuanceRequest.getJsonResult()))
                setJsonResults(nuanceRequest.getJsonResult());
            else
            {   // It would be non-final result and possesses mrec, parsed_binary_result, and nlu result
                setMrecResponse(nuanceRequest.getJsonResult());
                setParsedBinaryResult(nuanceRequest.getParsedBinaryResult());
                mrecResponsePerWordStreaming.add(nuanceRequest.getJsonResult());
            }
        }

        public void PDXQueryErrorReturned(QueryError queryError) {
            LOGGER.info("Received QueryError: " + queryError.getDescription() + " " + "Error code: " + queryError.getError());
            setMrecResponse(generateCustomErrorJsonResult("Received QueryError: " + queryError.getDescription()));
            setParsedBinaryResult(generateCustomErrorJsonResult("Received QueryError: " + queryError.getDescription()));
            setJsonResults(generateCustomErrorJsonResult("Received QueryError: " + queryError.getDescription()));
        }

        public void PDXCommandEvent(short eventCode) {
            LOGGER.info("Received command event: " + eventCode);
        }
    };

    /**
     * The two branches differ only in the codec passed for both directions. The request must
     * already be set, because its user id goes to the manager and it receives the created
     * resource.
     */
    public void init() {
        if (audioFormat.compareTo("speexAudiomorphosis") == 0) {
            // Create and Connect a Manager for a session
            manager = ManagerFactory.createManager(gatewayIp, gatewayPort,
                    gatewayApplicationId, gatewayApplicationKey, nuanceRequest.getUserId(),
                    NMSPDefines.Codec.SPEEX_16K, NMSPDefines.Codec.SPEEX_16K,
                    null, managerListener);
            nuanceRequest.setNmasResource(NMASResourceFactory.createNMASResource(manager, nmasResourceListener, null, applicationName));

        } else {
            // Create and Connect a Manager for a session
            manager = ManagerFactory.createManager(gatewayIp, gatewayPort,
                    gatewayApplicationId, gatewayApplicationKey, nuanceRequest.getUserId(),
                    NMSPDefines.Codec.PCM_16_16K, NMSPDefines.Codec.PCM_16_16K,
                    null, managerListener);

            nuanceRequest.setNmasResource(NMASResourceFactory.createNMASResource(manager, nmasResourceListener, null, applicationName));
        }
    }

    /**
     * Requires setNuanceRequest beforehand and blocks the calling thread. It throws
     * RuntimeException if the command cannot be created; any send or stream failure, timeout or
     * interrupt is instead stored in jsonResults as an error object.
     */
    public void run() {

        // init runs only when the request has no resource yet, so a later run on the same request
        // reuses the existing manager and resource.
        if(nuanceRequest.getNmasResource() == null)
            init();

        try {
            nmasCommand = nuanceRequest.getNmasResource().createCommand(pdxCommandListener, nuanceRequest.getNuanceRequestCommand(), "1", "enus", "CarrierName", "PhoneModel", nuanceRequest.createBaseInfoDict(), clientTimeout);
        } catch (Exception e) {
            LOGGER.error("Failed to create a command [" + e.getClass().getName() + "] msg [" + e.getMessage() + "]", e);
            throw new RuntimeException("Failed to create a command [" +e.getClass().getName() + "] msg [" + e.getMessage() + "]");
        }

        // send the request parameters
        JSONObject pendingResults = new JSONObject();
        try {
            // The partial fields are reset before anything is sent, so values from an earlier run
            // cannot be mistaken for this one. Storing pendingResults also signals, but no thread
            // is waiting yet.
            mrecResponsePerWordStreaming = new JSONArray();
            setMrecResponse( new JSONObject());
            setParsedBinaryResult(new JSONObject());
            setJsonResults(pendingResults);
            ArrayList<Parameter> queryTextParameters = nuanceRequest.getQueryTextParameterAl();
            int numOfParameters = queryTextParameters.size();
            // Text parameters are sent in list order, all before the audio parameter.
            for(int i=0; i<numOfParameters; i++)
            {
                Parameter queryRequestParam = queryTextParameters.get(i);
                nmasCommand.sendParam(queryRequestParam);
            }
            if(nuanceRequest.getMode() == NuanceRequestConstants.MODE_AUDIO)
            {
                // The audio parameter is kept on the request because frames are added to it after
                // end is called.
                nuanceRequest.setQueryAudioParameter(nuanceRequest.getNmasResource().createPDXAudioParam("AUDIO_INFO"));
                nmasCommand.sendParam(nuanceRequest.getQueryAudioParameter());
            }
            // send end
            nmasCommand.end();
            // now start streaming the audio
            // the PDX callbacks will receive the query response information

            if (nuanceRequest.getMode() == NuanceRequestConstants.MODE_AUDIO) {
                if (audioFormat.compareTo("speexAudiomorphosis") == 0) {

                    // In Speex mode audioPath itself is the file name, while the PCM branch treats
                    // it as a prefix. For example, audioPath "/tmp/" and user id "u1" decode
                    // /tmp/u1_audio.spx into /tmp/u1_audio.wav.
                    streamSpeexFromFile(nuanceRequest.getQueryAudioParameter(), audioPath);

                } else {
                    JSpeexDec decoder = new JSpeexDec();
                    decoder.decode(new File(audioPath + nuanceRequest.getUserId() + "_audio.spx"), new File(audioPath + nuanceRequest.getUserId() + "_audio.wav"));

                    byte [] buffer = new byte[1024];
                    byte[] audio = FileLoader.load(new File(audioPath + nuanceRequest.getUserId() + "_audio.wav"));
                    // chop up the audio
                    FixedSizeAudioChopper chopper = AudioChopperFactory.getAudioChopper(NMSPDefines.Codec.PCM_16_16K, audio);
                    while (chopper.hasMoreFrame()) {
                        buffer = chopper.getNextFrame();
                        // hasMoreFrame is checked after getNextFrame has taken the frame, so the
                        // last-frame flag is true only on the final frame.
                        nuanceRequest.getQueryAudioParameter().addAudioBuf(buffer, 0, buffer.length, !chopper.hasMoreFrame());
                    }
                }
            }
        }
        catch(Exception e)
        {
            // This catch covers every send, the decode and the streaming. It stores the error as
            // the final result and returns before the wait.
            LOGGER.error("Failed to send the parameter [" + e.getClass().getName() + "] msg [" + e.getMessage() + "]");
            System.err.println("Failed to send the parameter [" + e.getClass().getName() + "] msg [" + e.getMessage() + "]");
            // On a send failure no wait happens, and callers see the failure as the final result.
            setJsonResults(generateCustomErrorJsonResult("Failed to send the parameter [" + e.getClass().getName() + "] msg [" + e.getMessage() + "]"));
            return;
        }

        // WAIT FOR A CALLBACK
        lock.lock();
        try {
            // 45 seconds matches the 45000 ms clientTimeout passed to createCommand. A result that
            // came before this point has already replaced pendingResults, and no wait is needed.
            boolean isDone = jsonResults != pendingResults || notDone.await(45, TimeUnit.SECONDS);
            // await returns false only when the 45 seconds passed without a signal.
            if(!isDone)
            {
                JSONObject jsonResponse = generateCustomErrorJsonResult("No response after 45 seconds of waiting");
                setJsonResults(jsonResponse);
            }
        } catch (InterruptedException e) {
            // An interrupted wait is reported as an error result and ends run.
            System.out.println("Got Exp while waiting for notDone condition exp [" + e.getClass().getName() + "] msg [" + e.getMessage() + "]");
            LOGGER.info("Got Exp while waiting for notDone condition exp [" + e.getClass().getName() + "] msg [" + e.getMessage() + "]");
            JSONObject jsonResponse = generateCustomErrorJsonResult( "Got Exp while waiting for notDone condition exp [" + e.getClass().getName() + "] msg [" + e.getMessage() + "]" );
            setJsonResults(jsonResponse);
            return;
        }
        finally
        {
            lock.unlock();
        }
    }


    /**
     * Runs only if the garbage collector finalizes this object. The resource is freed before the
     * manager shuts down, and a failure while freeing is logged so shutdown still happens.
     */
    @Override
    public void finalize() {
        if (nuanceRequest.getNmasResource() != null) {
            try {
                nuanceRequest.getNmasResource().freeResource(0);
            } catch (Exception e) {
                LOGGER.info(e.getMessage());
            }
       }
        if (manager != null) {
            manager.shutdown();
        }
    }

    /**
     * Never returns null: before any result is stored, a fresh error object is returned.
     */
    public JSONObject getJsonResults()
    {
        if(jsonResults != null)
                return jsonResults;
        else
                return generateCustomErrorJsonResult( "No results available" );
    }

    /**
     * The field is written first and the signal is sent under the lock. If no thread is waiting
     * the signal is lost, which is why run checks the reference before it waits.
     */
    public void setJsonResults(JSONObject jsonResults)
    {
        this.jsonResults = jsonResults;
        lock.lock();
        try {
            notDone.signal();
        }
        finally
        {
            lock.unlock();
        }

    }

    public JSONObject getMrecResponse() {
        return mrecResponse;
    }

    public void setMrecResponse(JSONObject mrecResponse) {
        this.mrecResponse = mrecResponse;
    }

    public JSONObject getParsedBinaryResult() {
        return parsedBinaryResult;
    }

    public void setParsedBinaryResult(JSONObject parsedBinaryResult) {
        this.parsedBinaryResult = parsedBinaryResult;
    }


    /**
     * Builds an error result carrying the given reason and the gateway details.
     */
    private JSONObject generateCustomErrorJsonResult(String errorReason)
    {
        // Every error object has the same five keys; NMAID is null if no application id was set,
        // and the port is stored as a Short.
        JSONObject customErrorJsonResult = new JSONObject();
        customErrorJsonResult.put("Note", customErrorMessage);
        customErrorJsonResult.put("error_message", errorReason);
        customErrorJsonResult.put("gatewayIp", gatewayIp);
        customErrorJsonResult.put("gatewayPort", gatewayPort);
        customErrorJsonResult.put("NMAID", gatewayApplicationId);

        return customErrorJsonResult;
    }

    /**
     * The final_response value must be an Integer, or the cast throws ClassCastException. For
     * example, {"final_response":0} gives false, {"final_response":1} gives true, and an object
     * without the key gives true.
     */
    public boolean isFinalResponse(JSONObject jsonResults)
    {
        boolean isFinalResponse = false;
        int finalResponse = 0;
        // mrec may have final_response with 0 or 1 and other results from other systems should have final_response set to 1
        if(jsonResults.containsKey("final_response")) {
            finalResponse = (Integer) jsonResults.get("final_response");
            if(finalResponse ==1)
                isFinalResponse = true;
        }
        else
            // if the final_response is not included it is for other systems and should be assumed as the final result
            isFinalResponse = true;

        return isFinalResponse;
    }

    /**
     * This method will read the speex file specified and feed it in frames to
     * the specified audio sink
     *
     * @param audioSink NMSPAudioSink instance to feed audio frames to
     * @param fileName String name of the .spx file to get audio from
     */
    public void streamSpeexFromFile(NMSPAudioSink audioSink, String fileName) throws IOException {
        long totalNumOfReadBytes;

        // attempt to open the file
        File file = new File(fileName);
        FileInputStream is = new FileInputStream(file);

        // get the length of the datafile
        long file_length = file.length();
        // The check keeps file_length within int range for the per-frame buffer lengths compared
        // against it.
        if (file_length > Integer.MAX_VALUE) { // files longer than Integer.MAX_VALUE bytes are not supported
            is.close();
            throw new IOException("File " + fileName + " is too large!");
        }
        // Seeding with the high bit set makes the inner loop read at least one length byte for
        // each frame.
        int nextByte = 128; // 1-0-0-0-0-0-0-0
        totalNumOfReadBytes = 0;
        int nextFrameLength = 0;

        // we will read the bytes as long as we don't reach end of file
        while (totalNumOfReadBytes < file_length) {
            // each frame is preceded by its length, stored in 7-bit groups;
            // a set high bit (1xxx xxxx) means another length byte follows
            while ((nextByte & 0x80) > 0) {
                nextByte = is.read();
                if (nextByte == -1) { // the file ends inside a frame length
                    is.close();
                    throw new IOException("File " + fileName + " is truncated!");
                }
                totalNumOfReadBytes++;
                // Each length byte adds seven bits, most significant group first. For bytes 0x81
                // then 0x10, the length goes 0 to 1, then (1 << 7) + 16 = 144, and the loop stops
                // because 0x10 has no high bit.
                nextFrameLength = (nextFrameLength << 7) + (nextByte & 0x7f);
            }
            // we know the size of the actual frame; read it into a buffer
            byte[] bytes = new byte[nextFrameLength]; // length is read length
            // The running total grows by the count that read actually returned, which is what ends
            // the outer loop at the file length.
            totalNumOfReadBytes = totalNumOfReadBytes + is.read(bytes, 0, nextFrameLength);

            // add the buffer to audio sink
            try {
                audioSink.addAudioBuf(bytes, 0, nextFrameLength, false);
                // reset all variables
                nextFrameLength = 0;
                // nextByte is reset to 128 so the next frame starts by reading a fresh length.
                nextByte = 128;
            } catch (Exception e) {
                is.close();
                throw new IOException(e.getMessage());
            }
        }
        // when done reading signal end of audio
        try {
            // A null buffer with zero length and last set to true marks the end of audio for the
            // sink.
            audioSink.addAudioBuf(null, 0, 0, true);
        } catch (TransactionProcessingException e) {
            is.close();
            throw new IOException(e.getMessage());
        }
        is.close();
    }

    public Manager getManager() {
        return manager;
    }
    public Command getNmasCommand() {
        return nmasCommand;
    }
    public void setManager(Manager manager) {
        this.manager = manager;
    }
    /**
     * run overwrites this with the command it creates, so a value set here lasts only until the
     * next run.
     */
    public void setCommand(Command nmasCommand) {
        this.nmasCommand = nmasCommand;
    }
    public String getGatewayIp() {
        return gatewayIp;
    }
    public short getGatewayPort() {
        return gatewayPort;
    }
    public void setGatewayIp(String gatewayIp) {
        this.gatewayIp = gatewayIp;
    }
    public void setGatewayPort(short gatewayPort) {
        this.gatewayPort = gatewayPort;
    }
    public NuanceRequest getNuanceRequest() {
        return nuanceRequest;
    }
    /**
     * Must be called before init or run; both read the user id, mode, parameters and resource from
     * this object.
     */
    public void setNuanceRequest(NuanceRequest nuanceRequest) {
        this.nuanceRequest = nuanceRequest;
    }
    public String getAudioPath() {
        return audioPath;
    }
    /**
     * Read as a full .spx file path in Speex mode, and as a prefix placed before the user id in
     * PCM mode.
     */
    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }
    public String getGatewaySessionId() {
        return gatewaySessionId;
    }
    public String getGatewayApplicationId() {
        return gatewayApplicationId;
    }
    public byte[] getGatewayApplicationKey() {
        return gatewayApplicationKey;
    }
    public void setGatewaySessionId(String gatewaySessionId) {
        this.gatewaySessionId = gatewaySessionId;
    }
    public void setGatewayApplicationId(String gatewayApplicationId) {
        this.gatewayApplicationId = gatewayApplicationId;
    }
    public void setGatewayApplicationKey(byte[] gatewayApplicationKey) {
        this.gatewayApplicationKey = gatewayApplicationKey;
    }
    public String getAudioFormat() {
        return audioFormat;
    }
    public void setAudioFormat(String audioFormat) {
        this.audioFormat = audioFormat;
    }
    public JSONArray getMrecResponsePerWordStreaming() {
        return mrecResponsePerWordStreaming;
    }
    /**
     * run replaces this array with a new one at its start, so an array set here is kept only until
     * the next run.
     */
    public void setMrecResponsePerWordStreaming(JSONArray mrecResponsePerWordStreaming) {
        this.mrecResponsePerWordStreaming = mrecResponsePerWordStreaming;
    }

}
