/*
 * Value pair of an audio resource id and a label string resource id, as stored in
 * NotificationSounds.SOUNDS_BY_KEY; two Sounds are equal when both ids match, and the hash is 31
 * times the resource hash plus the label hash.
 */
package app.widget;

public final class Sound {
    public final int resource;
    public final int label;

    public Sound(int resourceId, int labelId) {
        this.resource = resourceId;
        this.label = labelId;
    }


    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            if (other instanceof Sound) {
                Sound that = (Sound) other;
                if (this.resource == that.resource) {
                    if (this.label == that.label) {
                        return true;
                    }
                }
            }

            return false;
        } else {
            return true;
        }
    }


    @Override
    public final int hashCode() {
        int result = Integer.hashCode(this.resource);
        return result * 31 + Integer.hashCode(this.label);
    }


    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder("Sound(resource=");
        builder.append(this.resource).append(", label=").append(this.label).append(')');
        return builder.toString();
    }
}
