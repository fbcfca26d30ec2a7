/*
 * Holds a single resource id in a static int array.
 */
package app.resources;

public abstract class ResourceIds {
    public static final int[] ids = {2130968909};
}
