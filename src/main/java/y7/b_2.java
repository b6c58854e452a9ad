package y7;

import cz.msebera.android.httpclient.conn.ConnectionPoolTimeoutException;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

public interface b_2 extends w7.a_2 {
    /**
     * Waits at most timeout in unit, and fails on pool timeout, interruption or execution error.
     */
    n7.h_2 get(long timeout, TimeUnit unit) throws ConnectionPoolTimeoutException, InterruptedException, ExecutionException;
}
