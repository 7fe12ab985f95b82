// Stand-in of the host: Minecraft's AlwaysSelectedEntryListWidget. It lays its entries out in rows
// of the item height from its top, renders the rows that fit (no scrolling), and passes a click on
// a row to that entry.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_4280<E extends class_4280.class_4281<E>> extends class_339 {
    protected final class_310 field_22740;
    protected final int field_62109;
    private final List<E> entries = new ArrayList<>();
    private E selected;

    public class_4280(class_310 client, int width, int height, int y, int itemHeight) {
        super(0, y, width, height, class_2561.method_43470(""));
        this.field_22740 = client;
        this.field_62109 = itemHeight;
    }

    protected void method_25339() {
        entries.clear();
        selected = null;
    }

    protected int method_25321(E entry) {
        entries.add(entry);
        return entries.size() - 1;
    }

    public E method_25334() { return selected; }

    public void method_25313(E entry) { selected = entry; }

    public int method_25322() { return 220; }

    protected int method_65507() { return method_55442() - 6; }

    public int method_55442() { return method_46426() + field_22758; }

    public class_364 method_25399() { return method_25336(); }

    /** The selected entry has the focus. */
    public E method_25336() { return selected; }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        for (int i = 0; i < entries.size() && (i + 1) * field_62109 <= field_22759; i++) {
            E entry = entries.get(i);
            // Rows start at the widget's top here, whereas Minecraft adds a 4-pixel top margin and
            // subtracts the scroll amount.
            entry.y = method_46427() + i * field_62109;
            entry.method_25343(context, mouseX, mouseY, entry == entryAt(mouseX, mouseY), delta);
        }
    }

    /**
     * A click here does not select or focus the entry, whereas Minecraft's list focuses, and so
     * selects, an entry that takes the click.
     */
    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        E entry = entryAt(click.x(), click.y());
        return entry != null && entry.method_25402(click, doubled);
    }

    private E entryAt(double mouseX, double mouseY) {
        int row = (int) Math.floor((mouseY - method_46427()) / field_62109);
        return isMouseOver(mouseX, mouseY) && row < entries.size() ? entries.get(row) : null;
    }

    public abstract static class class_4281<E extends class_4281<E>> implements class_364 {
        int y;

        public int method_46427() { return y; }

        public abstract void method_25343(class_332 context, int mouseX, int mouseY, boolean hovered, float deltaTicks);

        public abstract class_2561 method_37006();
    }
}
