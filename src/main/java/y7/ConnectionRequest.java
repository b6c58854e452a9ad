/*
 * Pending request for a client connection. get blocks for up to the timeout and can fail with a
 * pool timeout, an interruption or an execution error. The request can be cancelled through
 * Cancellable.
 */
package y7;

import cz.msebera.android.httpclient.conn.ConnectionPoolTimeoutException;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

public interface ConnectionRequest extends cz.msebera.android.httpclient.concurrent.Cancellable {
    cz.msebera.android.httpclient.HttpClientConnection get(long timeout, TimeUnit unit) throws ConnectionPoolTimeoutException, InterruptedException, ExecutionException;
}
