package y7;

import n7.q_2;

/**
 * Implementations derive a long value from a response and its context.
 */
public interface a_2 {
    long a(q_2 response, R7.d_2 context);
}
