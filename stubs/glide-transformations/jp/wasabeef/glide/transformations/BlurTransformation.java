// Stand-in for the glide-transformations library (not served): only the members this app calls; a plain box blur.
package jp.wasabeef.glide.transformations;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

/** Scales the image down by {@code sampling}, then blurs it with three box-blur passes of {@code radius}. */
public class BlurTransformation implements Transformation<Bitmap> {

    private static final int PASSES = 3;

    private final BitmapPool pool;
    private final int radius;
    private final int sampling;

    public BlurTransformation(Context context, int radius, int sampling) {
        this.pool = Glide.get(context).getBitmapPool();
        this.radius = radius;
        this.sampling = sampling;
    }

    @Override
    public Resource<Bitmap> transform(Resource<Bitmap> resource, int outWidth, int outHeight) {
        Bitmap source = resource.get();
        int step = Math.max(1, sampling);
        int width = Math.max(1, source.getWidth() / step);
        int height = Math.max(1, source.getHeight() / step);

        Bitmap scaled = Bitmap.createScaledBitmap(source, width, height, true);
        int[] pixels = new int[width * height];
        scaled.getPixels(pixels, 0, width, 0, 0, width, height);
        if (scaled != source) {
            scaled.recycle();
        }

        int r = Math.max(0, radius);
        if (r > 0) {
            int[] temp = new int[pixels.length];
            // Three box-blur passes approximate a Gaussian blur; glide-transformations instead
            // blurs with RenderScript where it can, or else its own stack blur, so the pixels
            // differ from the library's.
            for (int pass = 0; pass < PASSES; pass++) {
                for (int y = 0; y < height; y++) {
                    blurLine(pixels, temp, y * width, 1, width, r);
                }
                for (int x = 0; x < width; x++) {
                    blurLine(temp, pixels, x, width, height, r);
                }
            }
        }

        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return BitmapResource.obtain(result, pool);
    }

    @Override
    public String getId() {
        return "BlurTransformation(radius=" + radius + ", sampling=" + sampling + ")";
    }

    /**
     * Averages each pixel of one row or column with its {@code r} neighbours on
     * each side (edges repeat the end pixel), reading src and writing dst.
     */
    private static void blurLine(int[] src, int[] dst, int start, int stride, int count, int r) {
        int window = 2 * r + 1;
        int a = 0;
        int red = 0;
        int green = 0;
        int blue = 0;
        for (int i = -r; i <= r; i++) {
            int p = src[start + clamp(i, count) * stride];
            a += p >>> 24;
            red += (p >> 16) & 0xff;
            green += (p >> 8) & 0xff;
            blue += p & 0xff;
        }
        for (int i = 0; i < count; i++) {
            dst[start + i * stride] = ((a / window) << 24) | ((red / window) << 16)
                    | ((green / window) << 8) | (blue / window);
            int out = src[start + clamp(i - r, count) * stride];
            int in = src[start + clamp(i + r + 1, count) * stride];
            a += (in >>> 24) - (out >>> 24);
            red += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
            green += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
            blue += (in & 0xff) - (out & 0xff);
        }
    }

    private static int clamp(int index, int count) {
        return index < 0 ? 0 : (index >= count ? count - 1 : index);
    }
}
