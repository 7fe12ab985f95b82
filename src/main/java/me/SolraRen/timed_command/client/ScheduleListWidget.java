/*
 * Shows scheduled tasks as a scrolling list with one two-line row per task. setSchedules clears
 * and refills the entries, numbering them from 1 in list order. Each Entry draws a header holding
 * that number, the task id and a type tag, then a details line of commands and messages cut to the
 * row width. Clicking a row passes its entry to method_25313, and both getSelectedTask and the row
 * highlight read the current entry back from method_25334. getSelectedTask returns null when that
 * entry is null.
 */
package me.SolraRen.timed_command.client;

import java.util.List;

import me.SolraRen.timed_command.ScheduledTask;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11909;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_364;
import net.minecraft.class_4280;

import org.jspecify.annotations.Nullable;

@Environment(EnvType.CLIENT)
public class ScheduleListWidget extends class_4280<ScheduleListWidget.Entry> {

    public ScheduleListWidget(class_310 client, int width, int height, int y, int rowHeight) {
        super(client, width, height, y, rowHeight);
    }

    /**
     * Display numbers restart at 1 on each call, so they are positions in the given list and
     * differ from task ids. For example, tasks with ids 7 and 3 appear as "1. (#7)" and "2. (#3)".
     */
    public void setSchedules(List<ScheduledTask> schedules) {
        this.method_25339();
        int index = 1;
        for (ScheduledTask t : schedules) {
            this.method_25321(new Entry(index++, t));
        }
    }

    public ScheduledTask getSelectedTask() {
        Entry e = this.method_25334();
        return e != null ? e.task : null;
    }

    @Override
    public int method_25322() {
        // Row width is field_22758 minus 20, and render uses this same value as the highlight
        // width.
        return this.field_22758 - 20;
    }

    @Override
    protected int method_65507() {
        return this.method_55442() - 6;
    }

    @Override
    public @Nullable class_364 method_25399() {
        return super.method_25336();
    }

    @Environment(EnvType.CLIENT)
    public class Entry extends class_4280.class_4281<Entry> {
        final ScheduledTask task;
        final int displayIndex;

        public Entry(int displayIndex, ScheduledTask task) {
            this.displayIndex = displayIndex;
            this.task = task;
        }

        @Override
        public void method_25343(class_332 context, int mouseX, int mouseY, boolean hovered, float deltaTicks) {
            int x = ScheduleListWidget.this.method_46426() + 10;
            int y = this.method_46427();
            int w = ScheduleListWidget.this.method_25322();
            // The highlight is two pixels shorter than field_62109, which leaves a gap between
            // rows.
            int h = ScheduleListWidget.this.field_62109 - 2;

            // Selection is checked before hover, so a selected row under the mouse keeps its
            // selection color.
            if (ScheduleListWidget.this.method_25334() == this) {
                context.method_25294(x, y, x + w, y + h, 0x80339933);
            } else if (hovered) {
                context.method_25294(x, y, x + w, y + h, 0x40FFFFFF);
            }

            String typeText;
            class_124 typeColor;
            // Daily takes precedence over a repeat interval, and only tasks with neither show
            // their remaining time. That time is whole seconds from ticks divided by 20, so 250
            // remaining ticks show as "12s left".
            if (task.isDaily()) {
                typeText = "[Daily " + task.getDailyTime() + "]";
                typeColor = class_124.field_1075;
            } else if (task.getRepeatInterval() > 0) {
                typeText = "[Repeat " + ScheduledTask.formatSeconds(task.getRepeatInterval()) + "]";
                typeColor = class_124.field_1076;
            } else {
                typeText = "[Once, " + (task.getRemainingTicks() / 20L) + "s left]";
                typeColor = class_124.field_1060;
            }

            String prefix = displayIndex + ". (#" + task.getId() + ") ";
            class_2561 idText = class_2561.method_43470(prefix).method_27692(class_124.field_1065);
            context.method_27535(ScheduleListWidget.this.field_22740.field_1772, idText, x + 4, y + 3, -1);

            // The type tag starts right after the prefix, offset by the prefix's measured pixel
            // width.
            int idWidth = ScheduleListWidget.this.field_22740.field_1772.method_1727(prefix);
            class_2561 type = class_2561.method_43470(typeText).method_27692(typeColor);
            context.method_27535(ScheduleListWidget.this.field_22740.field_1772, type, x + 4 + idWidth, y + 3, -1);

            // Each command gets a leading slash and each message is quoted. The separator appears
            // only when both are present, and a task with neither draws an empty line.
            String info = "";
            if (!task.getCommands().isEmpty()) {
                info += "CMD: /" + String.join(", /", task.getCommands());
            }
            if (!task.getMessages().isEmpty()) {
                if (!info.isEmpty()) info += "  |  ";
                info += "MSG: \"" + String.join("\", \"", task.getMessages()) + "\"";
            }
            // Shorten the details line until it fits the row, ending it with "..."
            if (ScheduleListWidget.this.field_22740.field_1772.method_1727(info) > w - 10) {
                // The length check ends the loop at the empty string if even "..." alone is wider
                // than w - 10.
                while (ScheduleListWidget.this.field_22740.field_1772.method_1727(info + "...") > w - 10 && info.length() > 0) {
                    info = info.substring(0, info.length() - 1);
                }
                info += "...";
            }
            class_2561 body = class_2561.method_43470(info).method_27692(class_124.field_1080);
            context.method_27535(ScheduleListWidget.this.field_22740.field_1772, body, x + 4, y + 15, -1);
        }

        @Override
        public boolean method_25402(class_11909 click, boolean doubled) {
            // Any click on the row returns true, so the click counts as handled.
            ScheduleListWidget.this.method_25313(this);
            return true;
        }

        @Override
        public class_2561 method_37006() {
            return class_2561.method_43470("Schedule #" + task.getId());
        }
    }
}
