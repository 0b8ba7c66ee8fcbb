/*
 * Gathers small stateless Android helpers for the protocol screens. They cover sizing from display
 * metrics, rounded button backgrounds, rounded-corner bitmaps and a wrapper around one private
 * SharedPreferences file. Each preference call reopens that file by name.
 */
package com.quadavio.userprotocolplugin.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;

public class Util {


    /**
     * Scales the longer screen side, whatever the orientation. On a 1080x1920 display, a value of
     * 0.5 gives (int)(1920 * 0.5) = 960 pixels, and the cast truncates toward zero.
     */
    public static int getWidth(Context context, double value) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return (int) (Math.max(metrics.heightPixels, metrics.widthPixels) * value);
    }


    /**
     * 生成圆角矩形按钮背景
     *
     * @param r     圆角半径
     * @param color 颜色字符串
     * @return 按钮背景
     */
    public static GradientDrawable getButtonImg(int r, String color) {
        GradientDrawable bg = new GradientDrawable();
        bg.setShape(GradientDrawable.RECTANGLE);
        bg.setColor(Color.parseColor(color));
        bg.setCornerRadius(r);
        return bg;
    }


    public static float px2sp(Context context, float pxValue) {
        // scaledDensity includes the user's font scale, so 30 px at a scaledDensity of 3.0 gives
        // 10 sp.
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return pxValue / fontScale;
    }

    /**
     * Decodes the resource and redraws it through a rounded-rectangle path into a new ARGB_8888
     * bitmap of the same size. Pixels outside the path stay transparent, and each corner uses its
     * given radius for both x and y.
     */
    public static Bitmap getRoundedCornerBitmap(Context ctx, int resId, float topLeft, float topRight, float bottomRight, float bottomLeft) {
        Bitmap bitmap = BitmapFactory.decodeResource(ctx.getResources(), resId);
        //创建一个和原始图片一样大小位图
        Bitmap roundConcerImage = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        //创建帆布
        Canvas canvas = new Canvas(roundConcerImage);
        //创建画笔
        Paint paint = new Paint();
        //创建着色器
        BitmapShader bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setAntiAlias(true);
        // The shader paints the source pixels at their own positions, so filling the path copies
        // only the part inside the rounded corners.
        paint.setShader(bitmapShader);
        Path path = new Path();
        //参数    ：距离左边，距离顶部，距离右边，距离底部
        RectF rectF = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        //参数    :矩形圆滑位置信息，数组内顺序：左上、右上、右下、左下，每个角两个元素（x、y 半径）
        //float类型参数，分别为每个角的圆角半径,
        //direction，可选的值为Dir.CW和Dir.CCW，用来制定画出来的多边形是顺时针还是逆时针的。
        float array[] = {topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft};
        path.addRoundRect(rectF, array, Path.Direction.CW);
        canvas.drawPath(path, paint);
        return roundConcerImage;
    }


    public final static class PreferencesTools {

        /**
         * Every method below opens this same private file, so keys written by addString are the
         * ones that remove, clear and getString act on.
         */
        private final static String name = "QuadavioSdkPreferences";

        public static void clear(Context context) {
            SharedPreferences preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
            // apply updates memory at once and writes to disk in the background, so the call
            // reports no failure.
            preferences.edit().clear().apply();
        }

        public static void remove(Context context, String key) {
            SharedPreferences preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
            preferences.edit().remove(key).apply();
        }

        public static void addString(Context context, String key, String value) {
            SharedPreferences preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
            preferences.edit().putString(key, value).apply();
        }

        public static String getString(Context context, String key) {
            SharedPreferences preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
            // A missing key returns an empty string, so an absent key and a stored empty value
            // read the same.
            return preferences.getString(key, "");
        }


    }
}
