package com.privenex.taflib.helpers;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RectShape;

public class GraphicsHelper {

    /**
     * Any other shape value gives a rectangle.
     */
    public static int SHAPE_OVAL = 1;

    /**
     * A shape filled with a radial gradient from its centre (position 0) to its edge (position 1);
     * the gradient follows the bounds the drawable gets.
     */
    public static Drawable createRGradient(int shape, final int[] colors, final float[] positions) {
        return createGradient(shape, new ShapeDrawable.ShaderFactory() {
            @Override
            public Shader resize(int width, int height) {
                return new RadialGradient(width / 2f, height / 2f, Math.max(1, Math.min(width, height) / 2f),
                        colors, positions, Shader.TileMode.CLAMP);
            }
        });
    }

    /**
     * A shape filled with a vertical linear gradient from its top (position 0) to its bottom
     * (position 1).
     */
    public static Drawable createLGradient(int shape, final int[] colors, final float[] positions) {
        return createGradient(shape, new ShapeDrawable.ShaderFactory() {
            @Override
            public Shader resize(int width, int height) {
                return new LinearGradient(0, 0, 0, height, colors, positions, Shader.TileMode.CLAMP);
            }
        });
    }

    private static Drawable createGradient(int shape, ShapeDrawable.ShaderFactory factory) {
        ShapeDrawable drawable = new ShapeDrawable(shape == SHAPE_OVAL ? new OvalShape() : new RectShape());
        drawable.setShaderFactory(factory);
        return drawable;
    }

    /**
     * Replaces the alpha of an ARGB color; alpha runs from 0 (transparent) to 1 (opaque).
     */
    public static int setColorAlpha(int color, float alpha) {
        return (Math.round(alpha * 255) << 24) | (color & 0x00FFFFFF);
    }

    /**
     * Tints a mutated copy, so other users of the same resource keep their look.
     */
    public static Drawable tintDrawable(Drawable drawable, int color) {
        Drawable tinted = drawable.mutate();
        tinted.setTint(color);
        return tinted;
    }

    /**
     * Renders the drawable at its intrinsic size with a glow of glowSize pixels around it.
     */
    public static Bitmap addGlow(Drawable drawable, int glowColor, int glowSize) {
        return addGlow(drawable, glowColor, glowSize,
                drawable.getIntrinsicWidth() + 2 * glowSize, drawable.getIntrinsicHeight() + 2 * glowSize);
    }

    /**
     * Renders the drawable into a width x height bitmap, inset by glowSize, over a blurred
     * silhouette of itself in glowColor.
     */
    public static Bitmap addGlow(Drawable drawable, int glowColor, int glowSize, int width, int height) {
        Bitmap src = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawable.setBounds(glowSize, glowSize, width - glowSize, height - glowSize);
        drawable.draw(new Canvas(src));
        if (glowSize <= 0)
            return src;

        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setColor(glowColor);
        paint.setMaskFilter(new BlurMaskFilter(glowSize, BlurMaskFilter.Blur.OUTER));
        canvas.drawBitmap(src.extractAlpha(), 0, 0, paint);
        canvas.drawBitmap(src, 0, 0, null);
        return result;
    }
}
