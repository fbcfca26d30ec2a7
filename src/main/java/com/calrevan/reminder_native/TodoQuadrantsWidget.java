package com.calrevan.reminder_native;

import app.widget.TodoWidgetProvider;

public final class TodoQuadrantsWidget extends TodoWidgetProvider {
    public TodoQuadrantsWidget() {
        super(true);
    }
}
