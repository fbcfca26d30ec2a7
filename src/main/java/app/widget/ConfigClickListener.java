package app.widget;

import android.view.View;

import com.calrevan.reminder_native.TodoWidgetConfiguration;

public final class ConfigClickListener implements View.OnClickListener {
    // Selects which button of the configuration screen this listener serves.
    public final int kind;
    public final TodoWidgetConfiguration configuration;

    public ConfigClickListener(TodoWidgetConfiguration todoWidgetConfiguration, int kind) {
        this.kind = kind;
        this.configuration = todoWidgetConfiguration;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int kind = this.kind;
        TodoWidgetConfiguration todoWidgetConfiguration = this.configuration;
        switch (kind) {
            case 0:
                // The scope is read at click time, so a scope changed after the listener was built
                // is the one used.
                todoWidgetConfiguration.startActivity(WidgetHelper.buildTodoIntent(WidgetHelper.renderer, todoWidgetConfiguration, todoWidgetConfiguration.scope, null, 12));
                return;
            default:
                int value = TodoWidgetConfiguration.defaultResult;
                todoWidgetConfiguration.finish();
                return;
        }
    }
}
