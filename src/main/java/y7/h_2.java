package y7;

public interface h_2<T, C extends n7.i_2> {
    /**
     * Builds a connection of type C for the given route and config.
     */
    C a(T route, x7.a_2 config);
}
