/*
 * Holds five class_2960 identifiers. Each one is built by method_60655 from the "timed_command"
 * namespace and its own path.
 */
package me.SolraRen.timed_command;

import net.minecraft.class_2960;

public class NetworkingConstants {
    public static final class_2960 SCHEDULE_LIST_S2C = class_2960.method_60655("timed_command", "schedule_list");
    public static final class_2960 SCHEDULE_ADD_C2S = class_2960.method_60655("timed_command", "schedule_add");
    public static final class_2960 SCHEDULE_REMOVE_C2S = class_2960.method_60655("timed_command", "schedule_remove");
    public static final class_2960 SCHEDULE_EDIT_C2S = class_2960.method_60655("timed_command", "schedule_edit");
    public static final class_2960 OPEN_GUI_S2C = class_2960.method_60655("timed_command", "open_gui");
}
