// Stand-in of the host: Minecraft's Screen. The host hands it mouse clicks, typed characters and
// keys: a click goes to the visible child under the point, which takes the focus.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_437 implements class_364 {
    protected class_310 field_22787;
    protected class_327 field_22793;
    public int field_22789;
    public int field_22790;
    private final List<class_339> children = new ArrayList<>();
    private class_339 focused;

    /** No renderer draws the title, so it is not kept. */
    protected class_437(class_2561 title) {}

    /** Host part: called when the client opens the screen; builds its children anew. */
    public void init(class_310 client, int width, int height) {
        this.field_22787 = client;
        this.field_22793 = client.field_1772;
        this.field_22789 = width;
        this.field_22790 = height;
        children.clear();
        focused = null;
        method_25426();
    }

    protected void method_25426() {}

    protected <T extends class_339> T method_37063(T child) {
        children.add(child);
        return child;
    }

    protected void method_37066(class_339 child) {
        children.remove(child);
    }

    /** Draws the visible children in order. */
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        for (class_339 child : children) {
            if (child.field_22764) child.method_25394(context, mouseX, mouseY, delta);
        }
    }

    /** Esc (256) closes the screen; another key goes to the focused child. */
    public boolean method_25404(class_11908 keyInput) {
        if (keyInput.comp_4795() == 256) {
            method_25419();
            return true;
        }
        return focused != null && focused.keyPressed(keyInput.comp_4795());
    }

    public void method_25419() {
        field_22787.method_1507(null);
    }

    public boolean method_25421() {
        return true;
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        for (class_339 child : new ArrayList<>(children)) {
            if (child.field_22764 && child.isMouseOver(click.x(), click.y())) {
                focused = child;
                return child.method_25402(click, doubled);
            }
        }
        return false;
    }

    /** Host part: a typed character goes to the focused text field. */
    public void charTyped(char c) {
        if (focused instanceof class_342 field && field.field_22764) field.charTyped(c);
    }
}
