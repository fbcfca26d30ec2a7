package app.widget;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.ContextThemeWrapper;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;

import org.json.JSONObject;

public final class CompactInfoMapper implements Function1 {
    public final ContextThemeWrapper context;
    public final JSONObject taskJson;
    public final TodoWidgetConfig config;
    public final LinkedHashMap soundMap;
    public final LocalDate today;

    public CompactInfoMapper(ContextThemeWrapper context, JSONObject taskJson, TodoWidgetConfig config, LinkedHashMap soundMap, LocalDate today) {
        this.context = context;
        this.taskJson = taskJson;
        this.config = config;
        this.soundMap = soundMap;
        this.today = today;
    }

    @Override
    public final Object invoke(Object value) {
        TodoWidgetTask task = (TodoWidgetTask)value;
        Intrinsics.checkNotNullParameter(task, "task");
        // Non-null only when WidgetHelper finds a notice for this task in taskJson; it is then
        // used as a string resource id.
        Number soundKey = WidgetHelper.getNoticeStringId(this.taskJson, task);
        TodoWidgetFilter filter = config.filter;
        int count;
        if (filter.categoryIds.isEmpty()) {
            count = 0;
        } else {
            // Counts the filter's category ids that soundMap has an entry for; ids without an
            // entry add nothing.
            Iterator iterator = filter.categoryIds.iterator();
            count = 0;
            while(iterator.hasNext()) {
                Number categoryId = (Number)iterator.next();
                if (soundMap.containsKey(categoryId.longValue())) {
                    ++count;
                    if (count < 0) {
                        throw new ArithmeticException("Count overflow has happened.");
                    }
                }
            }
        }
        // The uncategorized option counts as one more selected category, so selecting only it
        // gives 1.
        int categoryCount = count + (filter.uncategorized ? 1 : 0);
        String categoryName = null;
        Number noteText;
        // The name is dropped when exactly one category is selected without allCategories, when
        // the task has no tagId, or when the map has no name or only a blank one for that id.
        if (!filter.allCategories && categoryCount == 1 || (noteText = task.tagId) == null || (categoryName = (String)soundMap.get(noteText.longValue())) == null || StringsKt.isBlank(categoryName)) {
            categoryName = null;
        }

        ContextThemeWrapper context = this.context;
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        LocalDate dueDate = task.dueDate;

        String info = null;
        if (dueDate != null) {
            LocalDate today = this.today;
            // Past dates read as overdue, today and tomorrow get their own labels, and later dates
            // are formatted with a pattern picked for the first configured locale.
            if (dueDate.compareTo(today) < 0) {
                info = context.getString(R.string.todo_overdue);
            } else if (dueDate.equals(today)) {
                info = context.getString(R.string.todo_today);
            } else if (dueDate.equals(today.plusDays(1L))) {
                info = context.getString(R.string.todo_tomorrow);
            } else {
                info = dueDate.format(DateTimeFormatter.ofPattern(DateFormat.getBestDateTimePattern(locale, ""), locale));
            }
        }

        String text;
        // A notice string replaces the date and category label entirely; otherwise the non-null
        // parts are joined, giving an empty string when the task has neither.
        if (soundKey != null && (text = context.getString(soundKey.intValue())) != null) {
            info = text;
        } else {
            info = CollectionsKt.joinToString(CollectionsKt.listOfNotNull(new String[]{info, categoryName}), "", "", "", -1, "...", null);
        }

        boolean hasNotice = soundKey != null;
        int height = WidgetHelper.measureTextHeight(context, task.title, 13.0F);
        // Without secondary text the row is 4dp plus the title height, but at least 24dp; with
        // text it is title plus text height at 9.5, but at least 30dp. For example, if 30dp
        // converts to 60px and the heights are 26 and 20, the row is 60px.
        height = info.length() == 0 ? Math.max(WidgetHelper.dpToPx(context, 24), WidgetHelper.dpToPx(context, 4) + height) : Math.max(WidgetHelper.dpToPx(context, 30), WidgetHelper.measureTextHeight((Context)context, info, 9.5F) + height);
        CompactInformation compactInformation = new CompactInformation(height, info, hasNotice);
        return new Pair(task, compactInformation);
    }
}
