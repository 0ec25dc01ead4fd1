package tv.vhx.util;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import tv.vhx.R;

/**
 * Loads remote images into views with Picasso. A null or empty url loads nothing: any request
 * still pending for the view is cancelled.
 */
public class ImageHelper {

    /**
     * Tag key under which a caller may store a View to show once the image has loaded (for example
     * a play icon drawn over the thumbnail).
     */
    public static final int SHOW_ON_LOAD_TAG = 2147483646;

    /**
     * Plain load. Without a url the view is cleared.
     */
    public static void load(ImageView imageView, String url) {
        if (isEmpty(url)) {
            clear(imageView);
            return;
        }
        Picasso.with(imageView.getContext()).load(url).into(imageView);
    }

    /**
     * Loads url and then shows the View stored on imageView under the tag key 2147483646, if any.
     * With placeholder true (list cells, which are recycled) the old picture is cleared at once
     * and the new one fades in; with false (headers) the current picture stays until the new one
     * replaces it.
     */
    public static void loadSync(ImageView imageView, String url, boolean placeholder) {
        if (isEmpty(url)) {
            clear(imageView);
            return;
        }
        final Object tagged = imageView.getTag(SHOW_ON_LOAD_TAG);
        RequestCreator request = Picasso.with(imageView.getContext()).load(url);
        if (!placeholder) {
            request.noPlaceholder().noFade();
        }
        request.into(imageView, new Callback() {
            @Override
            public void onSuccess() {
                if (tagged instanceof View) {
                    ((View) tagged).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError() {
            }
        });
    }

    /**
     * Loads a user picture. Without a url, or while loading and on failure, the default avatar
     * shows. No fade, since round image views can't draw Picasso's fading drawable.
     */
    public static void loadAvatar(ImageView imageView, String url) {
        if (isEmpty(url)) {
            Picasso.with(imageView.getContext()).cancelRequest(imageView);
            imageView.setImageResource(R.drawable.default_avatar_copy);
            return;
        }
        Picasso.with(imageView.getContext())
                .load(url)
                .noFade()
                .placeholder(R.drawable.default_avatar_copy)
                .error(R.drawable.default_avatar_copy)
                .into(imageView);
    }

    /**
     * Returns a blurred copy of bitmap (stack blur); the input is left untouched, as it may be a
     * bitmap held by Picasso's cache. A radius below 1 returns an unblurred copy.
     */
    public static Bitmap fastBlur(Bitmap bitmap, int radius) {
        Bitmap copy = bitmap.copy(bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888, true);
        if (radius < 1) {
            return copy;
        }

        int w = copy.getWidth();
        int h = copy.getHeight();
        int[] pix = new int[w * h];
        copy.getPixels(pix, 0, w, 0, 0, w, h);

        int wm = w - 1;
        int hm = h - 1;
        int wh = w * h;
        int div = radius + radius + 1;

        int[] r = new int[wh];
        int[] g = new int[wh];
        int[] b = new int[wh];
        int rsum, gsum, bsum, x, y, i, p, yp, yi, yw;
        int[] vmin = new int[Math.max(w, h)];

        int divsum = (div + 1) >> 1;
        divsum *= divsum;
        int[] dv = new int[256 * divsum];
        for (i = 0; i < 256 * divsum; i++) {
            dv[i] = i / divsum;
        }

        yw = yi = 0;

        int[][] stack = new int[div][3];
        int stackpointer;
        int stackstart;
        int[] sir;
        int rbs;
        int r1 = radius + 1;
        int routsum, goutsum, boutsum;
        int rinsum, ginsum, binsum;

        // Horizontal pass.
        for (y = 0; y < h; y++) {
            rinsum = ginsum = binsum = routsum = goutsum = boutsum = rsum = gsum = bsum = 0;
            for (i = -radius; i <= radius; i++) {
                p = pix[yi + Math.min(wm, Math.max(i, 0))];
                sir = stack[i + radius];
                sir[0] = (p & 0xff0000) >> 16;
                sir[1] = (p & 0x00ff00) >> 8;
                sir[2] = (p & 0x0000ff);
                rbs = r1 - Math.abs(i);
                rsum += sir[0] * rbs;
                gsum += sir[1] * rbs;
                bsum += sir[2] * rbs;
                if (i > 0) {
                    rinsum += sir[0];
                    ginsum += sir[1];
                    binsum += sir[2];
                } else {
                    routsum += sir[0];
                    goutsum += sir[1];
                    boutsum += sir[2];
                }
            }
            stackpointer = radius;

            for (x = 0; x < w; x++) {
                r[yi] = dv[rsum];
                g[yi] = dv[gsum];
                b[yi] = dv[bsum];

                rsum -= routsum;
                gsum -= goutsum;
                bsum -= boutsum;

                stackstart = stackpointer - radius + div;
                sir = stack[stackstart % div];

                routsum -= sir[0];
                goutsum -= sir[1];
                boutsum -= sir[2];

                if (y == 0) {
                    vmin[x] = Math.min(x + radius + 1, wm);
                }
                p = pix[yw + vmin[x]];

                sir[0] = (p & 0xff0000) >> 16;
                sir[1] = (p & 0x00ff00) >> 8;
                sir[2] = (p & 0x0000ff);

                rinsum += sir[0];
                ginsum += sir[1];
                binsum += sir[2];

                rsum += rinsum;
                gsum += ginsum;
                bsum += binsum;

                stackpointer = (stackpointer + 1) % div;
                sir = stack[stackpointer % div];

                routsum += sir[0];
                goutsum += sir[1];
                boutsum += sir[2];

                rinsum -= sir[0];
                ginsum -= sir[1];
                binsum -= sir[2];

                yi++;
            }
            yw += w;
        }

        // Vertical pass, writing the result back with the original alpha.
        for (x = 0; x < w; x++) {
            rinsum = ginsum = binsum = routsum = goutsum = boutsum = rsum = gsum = bsum = 0;
            yp = -radius * w;
            for (i = -radius; i <= radius; i++) {
                yi = Math.max(0, yp) + x;

                sir = stack[i + radius];

                sir[0] = r[yi];
                sir[1] = g[yi];
                sir[2] = b[yi];

                rbs = r1 - Math.abs(i);

                rsum += r[yi] * rbs;
                gsum += g[yi] * rbs;
                bsum += b[yi] * rbs;

                if (i > 0) {
                    rinsum += sir[0];
                    ginsum += sir[1];
                    binsum += sir[2];
                } else {
                    routsum += sir[0];
                    goutsum += sir[1];
                    boutsum += sir[2];
                }

                if (i < hm) {
                    yp += w;
                }
            }
            yi = x;
            stackpointer = radius;
            for (y = 0; y < h; y++) {
                pix[yi] = (pix[yi] & 0xff000000) | (dv[rsum] << 16) | (dv[gsum] << 8) | dv[bsum];

                rsum -= routsum;
                gsum -= goutsum;
                bsum -= boutsum;

                stackstart = stackpointer - radius + div;
                sir = stack[stackstart % div];

                routsum -= sir[0];
                goutsum -= sir[1];
                boutsum -= sir[2];

                if (x == 0) {
                    vmin[y] = Math.min(y + r1, hm) * w;
                }
                p = x + vmin[y];

                sir[0] = r[p];
                sir[1] = g[p];
                sir[2] = b[p];

                rinsum += sir[0];
                ginsum += sir[1];
                binsum += sir[2];

                rsum += rinsum;
                gsum += ginsum;
                bsum += binsum;

                stackpointer = (stackpointer + 1) % div;
                sir = stack[stackpointer];

                routsum += sir[0];
                goutsum += sir[1];
                boutsum += sir[2];

                rinsum -= sir[0];
                ginsum -= sir[1];
                binsum -= sir[2];

                yi += w;
            }
        }

        copy.setPixels(pix, 0, w, 0, 0, w, h);
        return copy;
    }

    private static boolean isEmpty(String url) {
        return url == null || url.trim().isEmpty();
    }

    private static void clear(ImageView imageView) {
        Picasso.with(imageView.getContext()).cancelRequest(imageView);
        imageView.setImageDrawable(null);
    }
}
