// Stand-in of the host: Minecraft's DrawContext with no renderer. It records each text drawn with
// its position and colour, so that the host can print what a screen shows.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_332 {
    /** Host part: the texts drawn, in order. */
    public final List<String> texts = new ArrayList<>();

    /** A fill leaves nothing to read without a renderer. */
    public void method_25294(int x1, int y1, int x2, int y2, int color) {}

    public void method_27534(class_327 textRenderer, class_2561 text, int centerX, int y, int color) {
        method_27535(textRenderer, text, centerX - textRenderer.method_1727(text.getString()) / 2, y, color);
    }

    public void method_27535(class_327 textRenderer, class_2561 text, int x, int y, int color) {
        texts.add(String.format("(%d, %d) %s  [#%06x]", x, y, text.getString(), color & 0xFFFFFF));
    }
}
