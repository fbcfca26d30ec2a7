package app.auth;

import org.json.JSONObject;

import app.widget.ScheduleItem;

/**
 * Reads whether a schedule widget's config shows a source, under the source's ScheduleItem.SHOW_KEYS
 * entry. The system calendar is off unless chosen; the other sources are on, as on the config screen.
 */
final class SourceSettings {
    static boolean isEnabled(JSONObject config, String source) {
        String key = (String) ScheduleItem.SHOW_KEYS.get(ScheduleItem.SOURCES.indexOf(source));
        return config.optBoolean(key, !source.equals("system"));
    }
}
