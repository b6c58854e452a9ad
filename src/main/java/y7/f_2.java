package y7;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public interface f_2 {
    /**
     * The returned b_2 yields an n7.h_2 through a blocking get with a timeout.
     */
    b_2 b(z7.b_2 route, Object state);

    void c(n7.h_2 connection, z7.b_2 route, R7.d_2 context);

    void d(long time, TimeUnit unit);

    void f(n7.h_2 connection, Object state, long duration, TimeUnit unit);

    void g(n7.h_2 connection, z7.b_2 route, int timeout, R7.d_2 context);

    void h();

    void m(n7.h_2 connection, z7.b_2 route, R7.d_2 context) throws IOException;

    void shutdown();
}
