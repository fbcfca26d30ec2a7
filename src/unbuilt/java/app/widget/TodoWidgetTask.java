package app.widget;

import java.time.LocalDate;

import app.hash.StringFormat;
import app.text.StringUtils;

public final class TodoWidgetTask {

    public final long id;

    public final String title;

    public final int quadrant;

    public final Long tagId;

    public final LocalDate date;

    public final long version;

    public TodoWidgetTask(long id, String title, int quadrant, Long tagId, LocalDate date, long version) {
        this.id = id;
        this.title = title;
        this.quadrant = quadrant;
        this.tagId = tagId;
        this.date = date;
        this.version = version;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TodoWidgetTask)) {
            return false;
        }
        TodoWidgetTask todoWidgetTask = (TodoWidgetTask) obj;
        if (this.id != todoWidgetTask.id || !Y5.i_2.a(this.title, todoWidgetTask.title) || this.quadrant != todoWidgetTask.quadrant || !Y5.i_2.a(this.tagId, todoWidgetTask.tagId) || !Y5.i_2.a(this.date, todoWidgetTask.date) || this.version != todoWidgetTask.version) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        int base = StringFormat.mixHash(Long.hashCode(this.id) * 31, this.title, 31);
        int quadrantHash = (Integer.hashCode(this.quadrant) + base) * 31;
        Long l = this.tagId;
        int tagHash = (quadrantHash + (l == null ? 0 : l.hashCode())) * 31;
        LocalDate localDate = this.date;
        int dateHash = (tagHash + (localDate != null ? localDate.hashCode() : 0)) * 31;
        return Long.hashCode(this.version) + dateHash;
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("TodoWidgetTask(id=");
        sb.append(this.id);
        sb.append(", title=");
        sb.append(this.title);
        sb.append(", quadrant=");
        sb.append(this.quadrant);
        sb.append(", tagId=");
        sb.append(this.tagId);
        sb.append("");
        sb.append(this.date);
        sb.append(", version=");
        return StringUtils.appendWithSuffix(sb, this.version, "");
    }
}
