/*
 * Handles clicks for the habit-week widget configuration activity, and modifier picks the action:
 * 0 opens the habit picker, 1 finishes, and any other value saves. The picker and the save path
 * both re-read the stored payload and need it valid with a "snapshot" object; otherwise the
 * activity is refreshed. Text is resolved through a themed context whose locale is the widget's
 * language tag, not the activity's own configuration.
 */
package app.widget

import android.app.Activity
import android.app.AlertDialog
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.content.res.Configuration
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.Toast
import com.calrevan.reminder_native.HabitWeekWidgetConfiguration
import kotlin.jvm.internal.Ref
import java.util.Locale

class WidgetButtonListener(
    private val onClick: HabitWeekWidgetConfiguration,
    private val modifier: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        val activity = this.onClick
        when (modifier) {
            0 -> {
                // Shows the multi-choice dialog for picking the habits shown in the widget.
                val payload = HabitWidgetStore.INSTANCE.loadWidgetData(activity)
                if (activity.isOwnVisibleWidget(payload) && payload.optJSONObject("snapshot") != null) {
                    val localized = Configuration(activity.resources.configuration)
                    localized.setLocale(Locale.forLanguageTag(LocaleProvider.resolveAppLanguage(activity)))
                    val themed = ContextThemeWrapper(activity, activity.theme)
                    themed.applyOverrideConfiguration(localized)
                    val array = payload.getJSONObject("snapshot").optJSONArray("items")
                    // A missing "items" array gives an empty list. array!! runs only when the
                    // length is above zero.
                    val items = (0 until (array?.length() ?: 0)).map { array!!.getJSONObject(it) }
                    val titleCounts = items.groupingBy { it.getString("title") }.eachCount()
                    // Keys are the habit ids, the format of the activity's selectedIds.
                    val keys = items.map { it.getString("id") }
                    // Duplicate titles get their id appended so they can be told apart.
                    val titles = items.map {
                        val title = it.getString("title")
                        // For example, two items titled "Run" with IDs 3 and 7 show as "Run · 3"
                        // and "Run · 7".
                        if (titleCounts.getValue(title) > 1) "$title \u00b7 ${it.getString("id")}" else title
                    }
                    val allTitles = titles.toMutableList()
                    val allKeys = keys.toMutableList()
                    // Selected keys no longer in the snapshot stay as extra rows with a fixed
                    // placeholder title, so they can still be unchecked.
                    for (key in activity.selectedIds) {
                        if (!keys.contains(key)) {
                            allKeys.add(key)
                            allTitles.add(themed.getString(R.string.habit_config_removed))
                        }
                    }
                    // The dialog listener changes this same array, and OK selects allKeys by it.
                    val checked = BooleanArray(allKeys.size) { activity.selectedIds.contains(allKeys[it]) }
                    activity.dialog = AlertDialog.Builder(themed)
                        .setTitle(R.string.habit_config_dialog_title)
                        .setMultiChoiceItems(allTitles.toTypedArray(), checked, MultiChoiceListener(checked, 0))
                        .setNegativeButton(R.string.widget_config_cancel_button, null)
                        .setPositiveButton(android.R.string.ok, ItemSelectionClickListener(activity, allKeys, checked, 0))
                        .show()
                } else {
                    activity.buildContent()
                }
            }
            1 -> activity.finish()
            else -> {
                // Saves the selection and updates the widget, or reports the failure.
                val localized = Configuration(activity.resources.configuration)
                localized.setLocale(Locale.forLanguageTag(LocaleProvider.resolveAppLanguage(activity)))
                val themed = ContextThemeWrapper(activity, activity.theme)
                themed.applyOverrideConfiguration(localized)
                val payload = HabitWidgetStore.INSTANCE.loadWidgetData(activity)
                if (activity.isOwnVisibleWidget(payload) && payload.optJSONObject("snapshot") != null) {
                    val widgetId = activity.widgetId
                    val owner = activity.owner
                    val selected = activity.selectedIds.toList()
                    // saved records whether WidgetStateUpdater wrote the selection.
                    val saved = Ref.BooleanRef()
                    HabitWidgetStore.INSTANCE.saveWidgetData(activity, WidgetStateUpdater(activity, widgetId, owner, selected, saved))
                    // Only on success are the options saved, the widget redrawn and RESULT_OK
                    // returned with the widget ID. The return skips the failure toast.
                    if (saved.element) {
                        WidgetHelper.appearanceStore.saveWidgetAppearance(activity, activity.widgetId, activity.backgroundId)
                        HabitWeekWidgetUpdater.updateWidget(activity, activity.widgetId)
                        activity.setResult(
                            Activity.RESULT_OK,
                            Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, activity.widgetId)
                        )
                        activity.finish()
                        return
                    }
                }
                // This is reached when the payload is invalid or the write did not succeed.
                Toast.makeText(themed, themed.getString(R.string.habit_config_unavailable), Toast.LENGTH_SHORT).show()
                activity.buildContent()
            }
        }
    }
}
