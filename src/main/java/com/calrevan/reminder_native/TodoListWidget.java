package com.calrevan.reminder_native;

import app.widget.TodoWidgetProvider;

public final class TodoListWidget extends TodoWidgetProvider {
    public TodoListWidget() {
        super(false);
    }
}
