/*
 * An abstract shape with a circle form and an axis-aligned rectangle form. Each form holds fixed
 * coordinates and draws them onto the canvas it is given, using the caller's paint. The paint
 * decides the visual effect; the shape supplies only the geometry.
 */
package de.meldalio.entertaintv.smartphone.components.tutorial;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * The highlighted area of a tutorial page, in overlay coordinates; drawIntersect paints it with
 * the given paint, which cuts it out of the dimmed layer.
 */
public abstract class TutorialShape {

    /**
     * Coordinates must be in the same system as the canvas passed in.
     */
    public abstract void drawIntersect(Canvas canvas, Paint paint);

    public static class Circle extends TutorialShape {
        private final float centerX;
        private final float centerY;
        private final float radius;

        public Circle(float centerX, float centerY, float radius) {
            this.centerX = centerX;
            this.centerY = centerY;
            this.radius = radius;
        }

        @Override
        public void drawIntersect(Canvas canvas, Paint paint) {
            // Draws a filled or stroked circle, depending on the paint's style, around the stored
            // centre.
            canvas.drawCircle(centerX, centerY, radius, paint);
        }
    }

    public static class Rectangle extends TutorialShape {
        private final float left;
        private final float top;
        private final float right;
        private final float bottom;

        public Rectangle(float left, float top, float right, float bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }

        @Override
        public void drawIntersect(Canvas canvas, Paint paint) {
            // The four edges go to the canvas unchanged.
            canvas.drawRect(left, top, right, bottom, paint);
        }
    }
}
