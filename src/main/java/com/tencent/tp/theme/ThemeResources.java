/*
 * Supplies fixed theme colours as packed ARGB ints from packColor, icon drawables made by passing
 * a Context and each holder class's data field to DrawableHolderA.load, and a helper that
 * underlines a TextView.
 */
package com.tencent.tp.theme;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

public class ThemeResources {

    public static int getSlateColor() { 
        return packColor(67, 73, 98, 255); 
    }
    public static int getBlueColor() { 
        return packColor(8, 112, 235, 255); 
    }
    public static int getCyanColor() {
        return packColor(20, 146, 223, 255); 
    }
    public static int getDarkGrayColor() { 
        return packColor(38, 38, 38, 255); 
    }
    public static int getLinkColor() { 
        // Uses the same channels as getBlueColor, so both return the same int.
        return packColor(8, 112, 235, 255); 
    }
    
    public static Drawable getIconDrawableA(Context context) { 
        return DrawableHolderA.load(context, DrawableHolderB.data);
    }
    public static Drawable getIconDrawableB(Context context) { 
        return DrawableHolderA.load(context, DrawableHolderC.data);
    }
    public static Drawable getIconDrawableC(Context context) { 
        return DrawableHolderA.load(context, DrawableHolderD.data); 
    }
    public static Drawable getIconDrawableD(Context context) { 
        return DrawableHolderA.load(context, DrawableHolderE.data); 
    }
    public static Drawable getIconDrawableE(Context context) { 
        return DrawableHolderA.load(context, DrawableHolderF.data); 
    }
    public static Drawable getIconDrawableF(Context context) { 
        return DrawableHolderA.load(context, DrawableHolderG.data); 
    }
 
    public static void applyUnderline(TextView textView) {
        // setFlags replaces the paint's whole flag set, so underline becomes the only flag on it.
        textView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    }
    
    // Packs the channels into an ARGB color int
    public static int packColor(int r, int g, int b, int a) {
        // Each channel is masked to its low 8 bits before shifting, so 256 packs as 0; for example
        // (8, 112, 235, 255) gives 0xFF0870EB, which is negative as an int.
        return 0x00000000 | ((r & 0xFF) << 16) | ((g & 0xFF) << 8) | ((b & 0xFF) << 0) | ((a & 0xFF) << 24);
    }
}
