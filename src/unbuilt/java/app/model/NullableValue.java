/*
 * Pairs a label with a flag, where a null flag means no value.
 */
package app.model;

public final class NullableValue {

    public String label;
    public Boolean flag;

    public boolean hasValue() {
        return this.flag != null;
    }
}
