/*
 * Keeps an XMPP session with a messaging server open over plain HTTP POSTs and uses it to send
 * recording-update and storage-query commands to set-top boxes. init loads the request templates
 * from raw resources and must run before startService. startService builds the HTTP client and
 * runs setupConnection, which creates the session, authenticates, restarts the connection manager
 * and binds a resource. Each network request goes through executeRequest, which fills in
 * placeholders, aborts any request still in flight, may retry, and reschedules a heartbeat on a
 * single shared background thread once setup has finished. Atomic flags track whether the service
 * is initialized, authenticated and running, and whether a heartbeat is in progress.
 */
package de.meldalio.entertaintv.services.implementation;

import cz.msebera.android.httpclient.entity.StringEntity;

import cz.msebera.android.httpclient.impl.client.HttpClientBuilder;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Xml;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.google.common.base.Charsets;

import de.meldalio.entertaintv.services.XmppStepIds;
import de.meldalio.entertaintv.services.definition.PvrService;
import de.meldalio.entertaintv.services.model.huawei.pvr.HuaweiSetTopBoxStorage;
import de.meldalio.entertaintv.services.util.StepLogger;

import app.core3.Callback;
import app.core3.IoUtils;

import logging.Logger;

import time.Clock;

import vson.JsonMapper;

import hu.sydator.commons.threading.CallbackTask;
import hu.sydator.commons.threading.Cancellable;
import hu.sydator.commons.threading.BackgroundTask;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.SocketException;
import java.net.URI;
import java.security.SecureRandom;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import cz.msebera.android.httpclient.HttpResponse;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import cz.msebera.android.httpclient.client.HttpClient;

import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.client.methods.HttpPost;

public class HuaweiSetTopBoxServiceImpl implements PvrService, PvrService.PvrServiceAsync {

    /**
     * {MSG_ID} gets the current time in seconds and {TIMESTAMP} the same time in milliseconds;
     * both are filled in by queryStorage.
     */
    private static final String BODY_QUERY_STORAGE = "<message type='chat' id='{MSG_ID}' from='{FROM}' to='{TO}' reqid='true' xmlns='jabber:client'><recvandread id='{TIMESTAMP}'/><subject/><body>{\"content\":{\"Command\":\"memoryquery\"}}</body></message>";
    /**
     * {DEVICE_ID} is not replaced in updateRecordings; prepareRequest fills it in after
     * getGeneralXml has wrapped the message.
     */
    private static final String BODY_UPDATE_STB = "<message id='{MSG_ID}' to='{TO}' from='{FROM}' type='chat' xmlns='jabber:client'><body>{\"content\":{\"Command\":\"102\",\"action\":\"UPD\",\"deviceId\":\"{DEVICE_ID}\"}}</body></message>";

    /**
     * Counts extra attempts after the first one, so a request is sent at most four times: with
     * retries 3, 2, 1 and 0.
     */
    private static final int MAX_RETRIES = 3;

    private static final String TAG = HuaweiSetTopBoxServiceImpl.class.getSimpleName();
    private static final String TAG_BODY = "body";

    /**
     * Minimum gap between two heartbeat requests, which is 30 000 ms.
     */
    private static final long HEARTBEAT_INTERVAL = TimeUnit.SECONDS.toMillis(30);

    /**
     * Static, so all instances share it; its single thread runs heartbeat tasks one after another.
     */
    private static final Executor HEARTBEAT_EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * The starting value is random and non-negative. prepareRequest increments it before every
     * send, so each attempt, retries included, carries a new rid.
     */
    private final AtomicLong requestId = new AtomicLong(generateRequestId());
    private final AtomicBoolean initialized = new AtomicBoolean();
    private final AtomicBoolean authenticated = new AtomicBoolean();
    private final AtomicBoolean running = new AtomicBoolean();
    private final AtomicBoolean sendHeartbeat = new AtomicBoolean();
    private final AtomicBoolean heartbeatOngoing = new AtomicBoolean();
    /**
     * Holds the elapsedRealtime value of the last heartbeat send. 0 means none has been sent yet,
     * so the first heartbeat waits the full interval.
     */
    private final AtomicLong lastHeartbeatRequest = new AtomicLong();

    private Cancellable heartbeatTask;
    private Thread heartbeatThread;
    /**
     * Volatile because createSession writes it and prepareRequest may read it on the heartbeat
     * thread.
     */
    private volatile String sessionId;
    /**
     * Holds the request in flight so that abortCurrentRequest, called from another task, can abort
     * it.
     */
    private HttpPost currentRequest;
    private HttpClient client;
    private URI serverUrl;
    private String username;
    private String deviceId;
    private String token;
    private String imDomain;
    private String xmlCreateSession;
    private String xmlAuthenticate;
    private String xmlRestartConnectionManager;
    private String xmlBindResource;
    private String xmlGeneral;
    private String xmlHeartbeat;

    // Math.abs(Integer.MIN_VALUE) stays negative, so that value is drawn again
    private static long generateRequestId() {
        int id = new SecureRandom().nextInt();
        if (id != Integer.MIN_VALUE) {
            // nextInt can return negatives, so the absolute value keeps the rid positive.
            return Math.abs(id);
        } else {
            return generateRequestId();
        }
    }

    /**
     * On a read error the failure is logged and an empty template is returned, so init still
     * completes.
     */
    private static String readStep(@NonNull Context context, @RawRes int step) {
        try {
            return IoUtils.readString(context.getResources().openRawResource(step));
        } catch (IOException e) {
            Logger.e(TAG, e);
            return "";
        }
    }

    /**
     * xmlGeneral is the outer envelope. The heartbeat is this envelope with an empty body, and
     * commands are nested inside it.
     */
    private String getGeneralXml(String xmlBody) {
        return xmlGeneral.replace("{XML_BODY}", xmlBody);
    }

    /**
     * Template text is filled in on every send, so a retry with the same template gets a new rid
     * and the current sid and token. The token is Base64 encoded and trimmed because
     * Base64.DEFAULT appends a line break.
     */
    private String prepareRequest(String step) {
        step = step.replace("{RID}", "" + requestId.incrementAndGet())
                .replace("{URL}", serverUrl.getHost())
                .replace("{USERNAME}", username + "@" + imDomain)
                .replace("{TOKEN}", Base64.encodeToString(token.getBytes(Charsets.UTF_8), Base64.DEFAULT).trim())
                .replace("{DEVICE_ID}", deviceId);

        // Before a session id exists, for example on the create-session step, the {SID}
        // placeholder is left as it is.
        if (!TextUtils.isEmpty(sessionId)) {
            step = step.replace("{SID}", sessionId);
        }

        return step;
    }

    private void executeRequest(String step, ContentHandler contentHandler) throws IOException, SAXException {
        executeRequest(step, contentHandler, MAX_RETRIES);
    }

    /**
     * retries counts down by one on each recursive attempt. The method throws once a failure
     * happens with no retries left or outside an authenticated, running session.
     */
    private void executeRequest(String step, ContentHandler contentHandler, int retries) throws IOException, SAXException {
        // Only one request is kept in flight. This call also cancels any scheduled heartbeat task,
        // and a new one is scheduled after a successful response.
        abortCurrentRequest();

        String requestBody = prepareRequest(step);

        currentRequest = new HttpPost(serverUrl);
        currentRequest.setEntity(new StringEntity(requestBody, ContentType.TEXT_XML));

        String responseStringContent = null;
        boolean requestError = false;
        boolean sessionError = false;

        // The encoded token is masked so that it does not end up in the log
        String encodedToken = Base64.encodeToString(token.getBytes(Charsets.UTF_8), Base64.DEFAULT).trim();
        // The check is needed because String.replace with an empty target would insert "***"
        // between every character of the body.
        String loggedRequestBody = encodedToken.isEmpty() ? requestBody : requestBody.replace(encodedToken, "***");

        Logger.d(TAG, "Sending request (rid=%d): %s", requestId.get(), loggedRequestBody);

        HttpResponse response = null;

        try {
            response = client.execute(currentRequest);
        } catch (Exception e) {
            requestError = true;

            Logger.w(e);

            // InterruptedIOException covers timeouts and aborted reads. After these errors, and
            // after socket errors, a new client replaces the old one for the next attempt.
            if (e instanceof SocketException || e instanceof InterruptedIOException) {
                client = HttpClientBuilder.create().build();
            }
        }

        // Cleared so that a later abortCurrentRequest does not try to abort a request that has
        // already finished.
        currentRequest = null;

        if (!requestError) {
            InputStream contentStream = response.getEntity().getContent();

            responseStringContent = IoUtils.readString(contentStream);

            Logger.d(TAG, "Response (rid=%d): %s", requestId.get(), responseStringContent);

            int statusCode = response.getStatusLine().getStatusCode();

            // The server can report an expired session in the response text even with a success
            // status, so this counts as a failure that needs a new session.
            sessionError = responseStringContent.contains("Invalid SID");

            // Any status outside 200..206 is a failure. For example, 204 passes and 302 or 500
            // fail.
            if (statusCode < 200 || statusCode > 206 || sessionError) {
                requestError = true;
            }
        }

        // While setupConnection runs, authenticated is false, so failed setup steps are not
        // retried and throw below. The same happens after stopService clears running.
        if (retries > 0 && requestError) {
            if (sessionError) {
                // setupConnection first clears authenticated and sets it again only if login
                // succeeds. The check below therefore retries only when the new session is usable.
                setupConnection();
            }

            if (authenticated.get() && running.get()) {
                Logger.d(TAG, "Retrying request (rid=%d)", requestId.get());

                // The raw template is passed on, so prepareRequest runs again with the next rid
                // and the new sid.
                executeRequest(step, contentHandler, retries - 1);

                return;
            }
        }

        if (requestError) {
            throw new IOException("Request (rid=" + requestId.get() + ") failed after 3 retries");
        }

        // The response is only parsed after a successful status, so handlers see responses from
        // successful requests only.
        if (contentHandler != null) {
            Xml.parse(responseStringContent, contentHandler);
        }

        // Replaces the heartbeat task cancelled at the start of this call. The delay is still
        // measured from the last heartbeat, not from this request.
        if (sendHeartbeat.get() && running.get()) {
            sendHeartbeatAsync();
        }
    }

    private void abortCurrentRequest() {
        if (currentRequest != null && !currentRequest.isAborted()) {
            Logger.d(TAG, "Aborting request " + requestId.get());

            currentRequest.abort();

            // Clears the flag so that a new heartbeat is not blocked by one whose request was cut
            // off.
            heartbeatOngoing.set(false);
        }

        if (heartbeatTask != null) {
            // Cancelling goes through the task's override, which interrupts the heartbeat thread
            // if it is still sleeping.
            heartbeatTask.cancel();
            heartbeatTask = null;
        }
    }

    private void setupConnection() {
        StepLogger stepLogger = StepLogger.createStarted(TAG, true).setPrefix("");

        // Both flags are cleared first, so setup steps neither retry nor schedule heartbeats while
        // the session is rebuilt.
        authenticated.set(false);
        sendHeartbeat.set(false);

        try {
            Logger.d(TAG, "Starting setup...");

            Logger.d(TAG, "Creating session...");

            createSession();

            stepLogger.step("Session created. Authenticating...");

            authenticate();

            // The remaining steps run only after the server answered with a success element,
            // because authenticate does not throw on a rejected login.
            if (authenticated.get()) {
                stepLogger.step("Authenticated. Restarting connection manager...");

                restartConnectionManager();

                stepLogger.step("Restarted connection manager. Binding resource...");

                bindResource();

                stepLogger.lastStep("Resource bound. Finished initialization.");

                // Heartbeats are enabled only after all four steps have succeeded.
                sendHeartbeat.set(true);

                sendHeartbeatAsync();
            } else {
                stepLogger.lastStep("Authentication failed");
            }
        } catch (SAXException | IOException e) {
            Logger.e(TAG, e);
        }
    }

    private void createSession() throws IOException, SAXException {
        executeRequest(xmlCreateSession, new DefaultHandler() {
            @Override
            public void startElement(String uri, String localName, String qName, Attributes attributes) {
                // The session id comes from the sid attribute of the response's body element.
                if (TAG_BODY.equalsIgnoreCase(localName)) {
                    sessionId = attributes.getValue("sid");
                }
            }
        });

        // Right after the session is created, an empty envelope is sent, which is the same request
        // as a heartbeat.
        executeRequest(xmlHeartbeat, null);
    }

    private void authenticate() throws IOException, SAXException {
        executeRequest(xmlAuthenticate, new DefaultHandler() {
            @Override
            public void startElement(String uri, String localName, String qName, Attributes attributes) {
                // authenticated is set only when a success element appears, so any other reply
                // leaves it false.
                if ("success".equalsIgnoreCase(localName)) {
                    authenticated.set(true);
                }
            }
        });
    }

    private void restartConnectionManager() throws IOException, SAXException {
        executeRequest(xmlRestartConnectionManager, null);
    }

    private void bindResource() throws IOException, SAXException {
        executeRequest(xmlBindResource, null);
    }

    private void sendHeartbeat() throws IOException, SAXException {
        // heartbeatOngoing keeps two heartbeats from overlapping when a scheduled one and an older
        // one meet.
        if (running.get() && !heartbeatOngoing.get()) {
            Logger.d(TAG, "Sending heartbeat...");

            heartbeatOngoing.set(true);
            // Recorded before sending, so the next delay is measured from the start of this
            // heartbeat.
            lastHeartbeatRequest.set(SystemClock.elapsedRealtime());
            // This task is the one running, so it is cleared first to keep executeRequest from
            // cancelling it.
            heartbeatTask = null;

            try {
                executeRequest(xmlHeartbeat, null);
            } finally {
                heartbeatOngoing.set(false);

                // executeRequest schedules a task itself only after a successful send. After a
                // failure this branch keeps the loop going while the service runs.
                if (running.get() && heartbeatTask == null) {
                    // Schedules the next heartbeat unless executeRequest already did, forming a
                    // loop that runs until running is cleared or the task is cancelled.
                    sendHeartbeatAsync();
                }
            }
        }
    }

    private void sendHeartbeatAsync() {
        // Each call replaces the stored task reference, so only the newest task can be cancelled
        // through heartbeatTask.
        heartbeatTask = new BackgroundTask<Void, Void, Void>() {
            @Override
            public void cancel() {
                super.cancel();

                // Interrupting the thread ends the Thread.sleep below with an
                // InterruptedException, so no heartbeat is sent.
                if (heartbeatThread != null && !heartbeatThread.isInterrupted()) {
                    heartbeatThread.interrupt();
                    heartbeatThread = null;
                }

                heartbeatTask = null;
            }

            @Override
            public Void call(Void... voids) throws IOException, InterruptedException, SAXException {
                // Recorded so that cancel can interrupt this thread while it sleeps.
                heartbeatThread = Thread.currentThread();

                long delay = 0;
                long timeSinceLastRequest = 0;

                if (lastHeartbeatRequest.get() > 0) {
                    timeSinceLastRequest = SystemClock.elapsedRealtime() - lastHeartbeatRequest.get();
                }

                // Example: if the last heartbeat was 12 000 ms ago, the delay is 18 000 ms; if it
                // was 40 000 ms ago, the delay stays 0.
                if (timeSinceLastRequest < HEARTBEAT_INTERVAL) {
                    delay = HEARTBEAT_INTERVAL - timeSinceLastRequest;
                    Logger.d(TAG, "Delaying heartbeat by " + delay + "ms");
                }

                Thread.sleep(delay);

                sendHeartbeat();

                return null;
            }
        }.executeAndReturn(HEARTBEAT_EXECUTOR);
    }

    @Override
    public PvrServiceAsync async() {
        return this;
    }

    @Override
    public Cancellable abortRequest(final long requestId, Callback<Void> completedCallback, Callback<Exception> errorCallback) {
        // Runs the blocking abortRequest as a task that reports through the given callbacks.
        return new CallbackTask<Void, Exception>(completedCallback, errorCallback) {
            @Override
            public Void call(Void... voids) {
                abortRequest(requestId);
                return null;
            }
        }.executeAndReturn();
    }

    public void abortRequest(long requestId) {
        // Aborts only if the id still matches the latest rid, so an id taken before a later send
        // has no effect.
        if (this.running.get() && this.requestId.get() == requestId) {
            abortCurrentRequest();
        }
    }

    @Override
    public long getCurrentRequestId() {
        return requestId.get();
    }

    @Override
    public Cancellable stopService(Callback<Void> completedCallback, Callback<Exception> errorCallback) {
        return new CallbackTask<Void, Exception>(completedCallback, errorCallback) {
            @Override
            public Void call(Void... voids) {
                stopService();
                return null;
            }
        }.executeAndReturn();
    }

    public void stopService() {
        // Before authentication, nothing is stopped and running keeps its value.
        if (!authenticated.get()) {
            return;
        }

        Logger.d(TAG, "Stopping service");

        // running is cleared before the abort, so the aborted request is not retried and no new
        // heartbeat is scheduled.
        this.running.set(false);

        abortCurrentRequest();
    }

    @Override
    public Cancellable startService(Callback<Void> completedCallback, Callback<Exception> errorCallback) {
        return new CallbackTask<Void, Exception>(completedCallback, errorCallback) {
            @Override
            public Void call(Void... voids) {
                startService();
                return null;
            }
        }.executeAndReturn();
    }

    public void startService() {
        // Calls before init are ignored, because the templates and credentials are not yet set.
        if (!initialized.get()) {
            return;
        }

        Logger.d(TAG, "Starting service");

        running.set(true);

        // An existing authenticated session is reused and only the heartbeat is restarted.
        // Otherwise a fresh client and a full setup are needed.
        if (client != null && authenticated.get()) {
            sendHeartbeatAsync();
        } else {
            client = HttpClientBuilder.create().build();

            setupConnection();
        }
    }

    @Override
    public void init(Context context, String serverUrl, String username, String password, String imDomain, String deviceId) {
        this.serverUrl = URI.create(serverUrl);
        this.username = username;
        this.token = password;
        this.imDomain = imDomain;
        this.deviceId = deviceId;

        this.xmlCreateSession = readStep(context, XmppStepIds.xmpp_step_create_session);
        this.xmlAuthenticate = readStep(context, XmppStepIds.xmpp_step_authenticate);
        this.xmlRestartConnectionManager = readStep(context, XmppStepIds.xmpp_step_restart);
        this.xmlBindResource = readStep(context, XmppStepIds.xmpp_step_bind_resource);
        this.xmlGeneral = readStep(context, XmppStepIds.xmpp_step_general);
        // The heartbeat is the general envelope with an empty body.
        this.xmlHeartbeat = getGeneralXml("");

        initialized.set(true);

        Logger.d(TAG, "Service initialized");
    }

    @Override
    public void updateToken (String token) {
        // The new token takes effect with the next prepareRequest call. The session that is
        // already set up is not renewed.
        if (!Objects.equals(token, this.token)) {
            this.token = token;
        }
    }

    @Override
    public Cancellable updateRecordings(Callback<Void> completedCallback, Callback<Exception> errorCallback) {
        return new CallbackTask<Void, Exception>(completedCallback, errorCallback) {
            @Override
            public Void call(Void... voids) throws IOException, SAXException {
                updateRecordings();
                return null;
            }
        }.executeAndReturn();
    }

    public void updateRecordings() throws IOException, SAXException {
        // Without a session the call does nothing and does not throw, so the callbacks report
        // completion.
        if (!authenticated.get()) {
            Logger.d(TAG, "Updating recordings - not authenticated!!!");
            return;
        }

        Logger.d(TAG, "Updating recordings");

        // The sender is the full address with the device as resource, and the recipient is the
        // same account without a resource.
        String from = username + "@" + imDomain + "/" + deviceId;
        String to = username + "@" + imDomain;

        String requestBody = BODY_UPDATE_STB
                .replace("{MSG_ID}", "" + TimeUnit.MILLISECONDS.toSeconds(Clock.getInstance().currentTimeMillis()))
                .replace("{TO}", to)
                .replace("{FROM}", from);

        executeRequest(getGeneralXml(requestBody), null);
    }

    @Override
    public Cancellable queryStorage(String masterSetTopBoxToken, Callback<HuaweiSetTopBoxStorage> completedCallback, Callback<Exception> errorCallback) {
        return new CallbackTask<HuaweiSetTopBoxStorage, Exception>(completedCallback, errorCallback) {
            @Override
            public HuaweiSetTopBoxStorage call(Void... voids) throws IOException, SAXException {
                return queryStorage(masterSetTopBoxToken);
            }
        }.executeAndReturn();
    }

    @Nullable
    public HuaweiSetTopBoxStorage queryStorage(String masterSetTopBoxToken) throws IOException, SAXException {
        if (authenticated.get() && !TextUtils.isEmpty(masterSetTopBoxToken)) {
            Logger.d(TAG, "Querying storage");

            String from = username + "@" + imDomain + "/" + deviceId;
            // The storage query goes to the given token as recipient instead of the account's own
            // address.
            String to = masterSetTopBoxToken;
            long time = Clock.getInstance().currentTimeMillis();

            String requestBody = BODY_QUERY_STORAGE
                    .replace("{MSG_ID}", "" + TimeUnit.MILLISECONDS.toSeconds(time))
                    .replace("{TIMESTAMP}", "" + time)
                    .replace("{TO}", to)
                    .replace("{FROM}", from);


            StorageResponseHandler handler = new StorageResponseHandler();

            executeRequest(getGeneralXml(requestBody), handler);

            // Empty when the response has no second body element, which makes this method return
            // null.
            String json = handler.getJson();

            if (!TextUtils.isEmpty(json)) {
                JsonMapper mapper = new JsonMapper();

                // Parses the collected text into the storage model.
                return mapper.getMapper().fromJson(json, HuaweiSetTopBoxStorage.class);
            }
        } else {
            Logger.d(TAG, "Querying storage - not authenticated!!! OR null masterSetTopBoxToken (" + masterSetTopBoxToken + "): ");
        }

        return null;
    }

    // Collects the text of the second <body> element, which holds the JSON payload
    private static class StorageResponseHandler extends DefaultHandler {

        boolean firstBodyRead;
        boolean inSecondBody;
        /**
         * Grows as character chunks from the second body arrive.
         */
        String json = "";

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) {
            // This check runs before firstBodyRead is set, so the first body element itself never
            // counts as the second.
            if (firstBodyRead && TAG_BODY.equalsIgnoreCase(localName)) {
                inSecondBody = true;
            }

            if (TAG_BODY.equalsIgnoreCase(localName)) {
                firstBodyRead = true;
            }
        }

        @Override
        public void characters(char[] ch, int start, int length) {
            if (inSecondBody) {
                // A parser may split one text node over several characters calls, so the chunks
                // are appended.
                json += new String(ch, start, length);
            }
        }

        @Override
        public void endElement(String uri, String localName, String qName) {
            // Stops collecting when the second body closes, so text that follows it is not
            // appended.
            if (inSecondBody && TAG_BODY.equalsIgnoreCase(localName)) {
                inSecondBody = false;
            }
        }

        public String getJson() {
            return json;
        }
    }
}
