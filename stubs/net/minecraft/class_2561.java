// Stand-in of the host: Minecraft's Text, a literal string. No renderer, so a colour is not kept.
package net.minecraft;

public class class_2561 {
    private final String text;

    private class_2561(String text) {
        this.text = text;
    }

    public static class_2561 method_43470(String text) {
        return new class_2561(text);
    }

    public String getString() { return text; }

    public class_2561 method_27692(class_124 formatting) { return this; }
}
