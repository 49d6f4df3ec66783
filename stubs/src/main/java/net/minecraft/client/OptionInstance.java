// Stand-in for Minecraft's OptionInstance: one setting with its allowed values.
package net.minecraft.client;

import java.util.function.Predicate;

import standin.HostLog;

public final class OptionInstance<T> {
    private final String caption;
    private final T initialValue;
    private final Predicate<T> valid;
    private T value;

    public OptionInstance(String caption, T initialValue, Predicate<T> valid) {
        this.caption = caption;
        this.initialValue = initialValue;
        this.valid = valid;
        this.value = initialValue;
    }

    /** get. */
    public T m_231551_() {
        return value;
    }

    /** set: an illegal value is reported and the initial value is used instead, as the game does. */
    public void m_231514_(T newValue) {
        if (!valid.test(newValue)) {
            HostLog.line("options", "Illegal option value " + newValue + " for " + caption);
            newValue = initialValue;
        }
        value = newValue;
    }
}
