/*
 * Creates a filter tag option that starts selected when its value equals the current value;
 * Objects.equals lets either value be null.
 */
package parentalcontrol;

import de.meldalio.entertaintv.smartphone.utils.LocalizedText;

import java.util.Objects;

import app.modules.FilterTagModule;

public class ValueSetting<T> extends FilterTagModule<T> {

    public ValueSetting(String label, T value, T currentValue, SelectionListener<T> listener) {
        super(label, value, Objects.equals(value, currentValue), 0, listener);
    }

    public ValueSetting(int textResId, T value, T currentValue, SelectionListener<T> listener) {
        // Resolves the label from a string resource and otherwise behaves like the label
        // constructor.
        this(LocalizedText.getResourceText(textResId), value, currentValue, listener);
    }

}
