package helpers;

import android.content.Context;
import android.net.Uri;

import com.calrevan.reminder_app.R;

import org.json.JSONObject;

/** The focus stats widget's durations, sizes and links into the app. */
public final class WidgetSupport {
    private WidgetSupport() {
    }

    /** Hours and minutes ("1 h 25 min", "25 min") in the context's language. */
    public static String formatDuration(Context context, long seconds) {
        long minutes = seconds / 60;
        return minutes >= 60
                ? context.getString(R.string.focus_duration_hours_minutes, minutes / 60, minutes % 60)
                : context.getString(R.string.focus_duration_minutes, minutes);
    }

    public static float dpToPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /** The focus page (section 1) or its statistics (section 7) of the widget's owner. */
    public static Uri launchIntent(int section, JSONObject state) {
        return new Uri.Builder().scheme("reminder").authority("focus-widget")
                .appendQueryParameter("scope", state.optString("owner"))
                .appendQueryParameter("action", section == 1 ? "open" : "stats")
                .build();
    }
}
