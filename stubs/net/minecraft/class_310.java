// Stand-in of the host: Minecraft's MinecraftClient, the one client of the process, with no window.
package net.minecraft;

public class class_310 {
    private static final class_310 INSTANCE = new class_310();
    public final class_327 field_1772 = new class_327();
    /** The open screen, or null. */
    public class_437 field_1755;

    public static class_310 method_1551() { return INSTANCE; }

    /** Opens the screen at a GUI size of 427 x 240; null closes the open one. */
    public void method_1507(class_437 screen) {
        field_1755 = screen;
        if (screen != null) screen.init(this, 427, 240);
    }

    /** The client shares the host's thread, so the task runs at once. */
    public void execute(Runnable task) {
        task.run();
    }
}
