/*
 * Declares a self-bounded builder type with a nested, parameterised variant.
 */
package app.builder;

public interface Builder extends SelfBounded<Builder> {

    public interface ParamBuilder<P> extends SelfBounded<ParamBuilder<P>> {
    }

}
