/*
 * Plain mutable record of name, value, key, label and a long timestamp.
 */
package app.session;

public final class SessionEntry {
   public String name;
   public String value;
   public String key;
   public String label;
   public long timestamp;
}
