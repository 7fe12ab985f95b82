// Stand-in of the host: Minecraft's ClickableWidget, the base of the widgets: a box with a message.
package net.minecraft;

public abstract class class_339 implements class_364 {
    public boolean field_22764 = true;
    protected int field_22758;
    protected int field_22759;
    private int x;
    private int y;
    private class_2561 message;

    protected class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.field_22758 = width;
        this.field_22759 = height;
        this.message = message;
    }

    public int method_46426() { return x; }
    public void method_46421(int x) { this.x = x; }
    public int method_46427() { return y; }
    public void method_46419(int y) { this.y = y; }
    public void method_25355(class_2561 message) { this.message = message; }

    /** Draws the message centred on the widget. */
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_27534(class_310.method_1551().field_1772, message, x + field_22758 / 2, y + (field_22759 - 8) / 2, 0xFFFFFFFF);
    }

    /** Host part: whether the point is on this widget. */
    public boolean isMouseOver(double mouseX, double mouseY) {
        return mouseX >= x && mouseY >= y && mouseX < x + field_22758 && mouseY < y + field_22759;
    }

    /** Host part: a key pressed while this widget has the focus. */
    public boolean keyPressed(int keyCode) {
        return false;
    }
}
