// Stand-in of the host: Minecraft's TextFieldWidget; a click focuses it and typed characters go
// into it, up to its maximum length. Backspace (259) deletes the last one.
package net.minecraft;

public class class_342 extends class_339 {
    private String text = "";
    private int maxLength = 32;
    private class_2561 placeholder = class_2561.method_43470("");

    public class_342(class_327 textRenderer, int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
    }

    public void method_1880(int maxLength) { this.maxLength = maxLength; }

    public void method_47404(class_2561 placeholder) { this.placeholder = placeholder; }

    public void method_1852(String text) {
        this.text = text.length() > maxLength ? text.substring(0, maxLength) : text;
    }

    public String method_1882() { return text; }

    /** Draws the text, or the placeholder in grey while the text is empty. */
    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        boolean empty = text.isEmpty();
        context.method_27535(class_310.method_1551().field_1772, empty ? placeholder : class_2561.method_43470(text),
                method_46426() + 4, method_46427() + (field_22759 - 8) / 2, empty ? 0xFF707070 : 0xFFE0E0E0);
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        return true;
    }

    /** Host part: a typed character. */
    public void charTyped(char c) {
        if (text.length() < maxLength) text += c;
    }

    @Override
    public boolean keyPressed(int keyCode) {
        if (keyCode != 259 || text.isEmpty()) return false;
        text = text.substring(0, text.length() - 1);
        return true;
    }
}
