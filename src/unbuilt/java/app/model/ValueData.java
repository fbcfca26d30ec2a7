/*
 * Holds a value, code and expiry time, tagged with a kind fixed at construction.
 */
package app.model;

public final class ValueData {

    public final int kind;
    public String value;
    public int code;
    public long expired;

    public ValueData(int kind) {
        this.kind = kind;
    }

    @Override
    public final String toString() {
        // Every kind gives the same layout, for example ValueData{value='a', code=2, expired=10},
        // and a null value prints as null.
        switch (kind) {
            case 0:
                return "ValueData{" +
                    "value='" + value + '\'' +
                    ", code=" + code +
                    ", expired=" + expired +
                    "}";
            default:
                return "ValueData{" +
                    "value='" + value + '\'' +
                    ", code=" + code +
                    ", expired=" + expired +
                    "}";
        }
    }
}
