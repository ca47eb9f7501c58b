// Stands in for the game's ClickableWidget, with only the members the mod and the stand-in widgets use.
package net.minecraft;

/**
 * A rectangular widget with a message: it draws when visible, takes left clicks when active and
 * visible and the point is inside, and plays the button click when clicked.
 */
public abstract class class_339 implements class_4068, class_364, class_6379 {
    protected int field_22758;
    protected int field_22759;
    private int x;
    private int y;
    private class_2561 message;
    public boolean field_22763 = true;
    public boolean field_22764 = true;
    private boolean focused;

    public class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.field_22758 = width;
        this.field_22759 = height;
        this.message = message;
    }

    /** render: draws the widget when visible. */
    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // The game's widget also works out whether the mouse is over it before drawing; this stub
        // only checks visibility.
        if (!this.field_22764) {
            return;
        }
        this.method_48579(context, mouseX, mouseY, delta);
    }

    /** renderWidget. */
    protected abstract void method_48579(class_332 context, int mouseX, int mouseY, float delta);

    /** appendClickableNarrations. */
    protected abstract void method_47399(class_6382 builder);

    /** appendDefaultNarrations: the message as the title. */
    protected void method_37021(class_6382 builder) {
        builder.method_37034("title", this.message);
    }

    public int method_46426() {
        return x;
    }

    public int method_46427() {
        return y;
    }

    public int method_25368() {
        return field_22758;
    }

    public int method_25364() {
        return field_22759;
    }

    public void method_25355(class_2561 message) {
        this.message = message;
    }

    public class_2561 method_25369() {
        return message;
    }

    @Override
    public boolean method_25370() {
        return focused;
    }

    @Override
    public void method_25365(boolean focused) {
        this.focused = focused;
    }

    @Override
    public boolean method_25405(double mouseX, double mouseY) {
        return this.field_22763 && this.field_22764 && mouseX >= x && mouseY >= y && mouseX < x + field_22758 && mouseY < y + field_22759;
    }

    /** isValidClickButton: only the left button. */
    protected boolean method_25351(int button) {
        return button == 0;
    }

    /** clicked: active, visible and inside. */
    protected boolean method_25361(double mouseX, double mouseY) {
        return method_25405(mouseX, mouseY);
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (this.field_22763 && this.field_22764 && this.method_25351(button) && this.method_25361(mouseX, mouseY)) {
            this.method_25354(class_310.method_1551().method_1483());
            this.method_25348(mouseX, mouseY);
            return true;
        }
        return false;
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        if (this.method_25351(button)) {
            this.method_25357(mouseX, mouseY);
            return true;
        }
        return false;
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        if (this.method_25351(button)) {
            this.method_25349(mouseX, mouseY, deltaX, deltaY);
            return true;
        }
        return false;
    }

    /** onClick: what a click does; nothing by default. */
    public void method_25348(double mouseX, double mouseY) {
    }

    /** onRelease. */
    public void method_25357(double mouseX, double mouseY) {
    }

    /** onDrag. */
    protected void method_25349(double mouseX, double mouseY, double deltaX, double deltaY) {
    }

    /** playDownSound: the UI button click. */
    public void method_25354(class_1144 soundManager) {
        soundManager.method_4873(class_1109.method_4758(class_3417.field_15015, 1.0f));
    }
}
