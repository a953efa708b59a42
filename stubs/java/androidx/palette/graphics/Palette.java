/*
 * Stand-in for androidx.palette.graphics.Palette (androidx.palette, an AAR that no reachable
 * registry serves). Counts the bitmap's colours (sampled, in 5-bit-per-channel buckets) and, for
 * each asked-for profile (vibrant, light vibrant, muted), picks the bucket that best joins the
 * profile's saturation and lightness with a large share of the pixels.
 */
package androidx.palette.graphics;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;

import java.util.HashMap;
import java.util.Map;

public final class Palette {
    public interface PaletteAsyncListener {
        void onGenerated(Palette palette);
    }

    // target lightness, its bounds, target saturation, its bounds
    private static final float[] VIBRANT = {0.5f, 0.3f, 0.7f, 1f, 0.35f, 1f};
    private static final float[] LIGHT_VIBRANT = {0.74f, 0.55f, 1f, 1f, 0.35f, 1f};
    private static final float[] MUTED = {0.5f, 0.3f, 0.7f, 0.3f, 0f, 0.4f};

    private final Map<Integer, Integer> mPopulations;
    private final int mMaxPopulation;

    Palette(Map<Integer, Integer> populations) {
        mPopulations = populations;
        int max = 0;
        for (int population : populations.values()) {
            max = Math.max(max, population);
        }
        mMaxPopulation = max;
    }

    public static Palette generate(Bitmap bitmap) {
        return new Builder(bitmap).generate();
    }

    private int find(float[] target, int defaultColor) {
        int best = defaultColor;
        float bestScore = -1f;
        float[] hsl = new float[3];
        for (Map.Entry<Integer, Integer> entry : mPopulations.entrySet()) {
            int rgb = entry.getKey();
            toHsl(rgb, hsl);
            float l = hsl[2], s = hsl[1];
            if (l < target[1] || l > target[2] || s < target[4] || s > target[5]) {
                continue;
            }
            float score = (1f - Math.abs(s - target[3])) * 0.24f + (1f - Math.abs(l - target[0])) * 0.52f
                    + (entry.getValue() / (float) mMaxPopulation) * 0.24f;
            if (score > bestScore) {
                bestScore = score;
                best = rgb;
            }
        }
        return best;
    }

    private static void toHsl(int rgb, float[] out) {
        float r = Color.red(rgb) / 255f, g = Color.green(rgb) / 255f, b = Color.blue(rgb) / 255f;
        float max = Math.max(r, Math.max(g, b)), min = Math.min(r, Math.min(g, b));
        float l = (max + min) / 2f;
        float delta = max - min;
        float s = delta == 0f ? 0f : delta / (1f - Math.abs(2f * l - 1f));
        out[0] = 0f;
        out[1] = Math.min(1f, s);
        out[2] = l;
    }

    public int getVibrantColor(int defaultColor) {
        return find(VIBRANT, defaultColor);
    }

    public int getLightVibrantColor(int defaultColor) {
        return find(LIGHT_VIBRANT, defaultColor);
    }

    public int getMutedColor(int defaultColor) {
        return find(MUTED, defaultColor);
    }

    public static final class Builder {
        private final Bitmap mBitmap;

        public Builder(Bitmap bitmap) {
            mBitmap = bitmap;
        }

        public Palette generate() {
            Map<Integer, Integer> populations = new HashMap<>();
            int width = mBitmap.getWidth(), height = mBitmap.getHeight();
            int step = Math.max(1, (int) Math.sqrt((double) width * height / 12544));
            for (int y = 0; y < height; y += step) {
                for (int x = 0; x < width; x += step) {
                    int pixel = mBitmap.getPixel(x, y);
                    if (Color.alpha(pixel) < 128) {
                        continue;
                    }
                    int bucket = Color.rgb(Color.red(pixel) & 0xf8, Color.green(pixel) & 0xf8, Color.blue(pixel) & 0xf8);
                    Integer count = populations.get(bucket);
                    populations.put(bucket, count == null ? 1 : count + 1);
                }
            }
            return new Palette(populations);
        }

        public AsyncTask<Bitmap, Void, Palette> generate(final PaletteAsyncListener listener) {
            return new AsyncTask<Bitmap, Void, Palette>() {
                @Override
                protected Palette doInBackground(Bitmap... params) {
                    return generate();
                }

                @Override
                protected void onPostExecute(Palette palette) {
                    listener.onGenerated(palette);
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mBitmap);
        }
    }
}
