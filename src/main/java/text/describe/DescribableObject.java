/*
 * Base class whose toString renders the object into a string through its own describeTo.
 */
package text.describe;

public abstract class DescribableObject<T> implements TypedDescribable<T> {

    @Override
    public String toString() {
        return StringDescriber.describeToString(this);
    }

}
