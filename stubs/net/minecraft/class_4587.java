// Stands in for the game's MatrixStack, with only the members the mod and the stand-in renderers use.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

/** A stack of transforms: position matrix and normal matrix. */
public class class_4587 {
    private final Deque<class_4665> stack = new ArrayDeque<>();

    public class_4587() {
        stack.add(new class_4665(new Matrix4f(), new Matrix3f()));
    }

    /** push. */
    public void method_22903() {
        class_4665 top = stack.getLast();
        stack.addLast(new class_4665(new Matrix4f(top.positionMatrix), new Matrix3f(top.normalMatrix)));
    }

    /** pop. */
    public void method_22909() {
        if (stack.size() <= 1) {
            throw new IllegalStateException("Pose stack underflow");
        }
        stack.removeLast();
    }

    /** translate. */
    public void method_46416(float x, float y, float z) {
        stack.getLast().positionMatrix.translate(x, y, z);
    }

    /** translate. */
    public void method_22904(double x, double y, double z) {
        method_46416((float) x, (float) y, (float) z);
    }

    /** scale; the normal matrix keeps directions for uniform and mirrored scales. */
    public void method_22905(float x, float y, float z) {
        class_4665 top = stack.getLast();
        top.positionMatrix.scale(x, y, z);
        if (x == y && y == z) {
            if (x < 0) top.normalMatrix.scale(-1.0f);
            return;
        }
        float ix = 1.0f / x;
        float iy = 1.0f / y;
        float iz = 1.0f / z;
        float cbrt = (float) Math.cbrt(ix * iy * iz);
        top.normalMatrix.scale(cbrt * ix, cbrt * iy, cbrt * iz);
    }

    /** multiply by a rotation. */
    public void method_22907(Quaternionf rotation) {
        class_4665 top = stack.getLast();
        top.positionMatrix.rotate(rotation);
        top.normalMatrix.rotate(rotation);
    }

    /** peek. */
    public class_4665 method_23760() {
        return stack.getLast();
    }

    /** Entry: one level of the stack. */
    public static final class class_4665 {
        final Matrix4f positionMatrix;
        final Matrix3f normalMatrix;

        class_4665(Matrix4f positionMatrix, Matrix3f normalMatrix) {
            this.positionMatrix = positionMatrix;
            this.normalMatrix = normalMatrix;
        }

        /** getPositionMatrix. */
        public Matrix4f method_23761() {
            return positionMatrix;
        }

        /** getNormalMatrix. */
        public Matrix3f method_23762() {
            return normalMatrix;
        }
    }
}
