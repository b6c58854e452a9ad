/*
 * Chainable sink for raw text, formatted values and self-describing objects.
 */
package text.describe;

public interface Describer {

    Describer write(String s);

    Describer writeValue(Object s);

    Describer writeDescribable(Describable o);

}
