/*
 * Entry with a fixed key and a mutable expiry time and value.
 */
package app.model;

public final class Record {

    public final String key;
    public long expiresAt;
    public String value;

    public Record(String key) {
        this.key = key;
    }
}
