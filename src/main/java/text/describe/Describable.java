/*
 * Contract for objects that render themselves by issuing writes to a Describer.
 */
package text.describe;

public interface Describable {

    void describeTo(Describer sb);

}
