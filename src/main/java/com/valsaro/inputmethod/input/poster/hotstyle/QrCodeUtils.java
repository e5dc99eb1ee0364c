/*
 * Renders text as QR code bitmaps with ZXing. createQrCode draws black modules on white.
 * createLogoQrCode colours the modules with a top-to-bottom gradient, then uses overlayLogo to put
 * a logo image in the centre at a fifth of the code's width. Both use UTF-8, error correction
 * level H and no margin, and both return null when ZXing throws a WriterException.
 */
package com.valsaro.inputmethod.input.poster.hotstyle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.valsaro.inputx.R;

import java.util.HashMap;
import java.util.Map;

public final class QrCodeUtils {

    /**
     * 创建二维码
     * @param size 生成的图片的长宽像素，由于二维码的特殊性，长宽相等
     */
    public static Bitmap createQrCode(String content, int size) {
        try {

            Map<EncodeHintType, Object> hashMap = new HashMap<>();
            hashMap.put(EncodeHintType.CHARACTER_SET, "utf-8");//内容编码
            hashMap.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);//容错级别，一共四级
            hashMap.put(EncodeHintType.MARGIN, 0);//设置二维码边的空度，非负数
            // Only WriterException is caught. Other exceptions, such as ZXing's
            // IllegalArgumentException for empty content or the one Bitmap.createBitmap throws for
            // a size of 0, reach the caller.
            BitMatrix bitMatrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hashMap);//画布的实际大小
            // Pixels are stored row by row at index y * size + x, one opaque ARGB int each. Set
            // modules are black and the rest white.
            int[] pixels = new int[size * size];//根据长宽大小设置像素
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    if (bitMatrix.get(x, y)) {//判断当前位置是否需要渲染
                        pixels[y * size + x] = 0xff000000;
                    } else {
                        pixels[y * size + x] = 0xffffffff;
                    }
                }
            }
            //根据配置的样式生成对应的图片
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, size, 0, 0, size, size);
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 创建带logo的渐变色二维码
     * @param content 二维码内容
     * @param size 生成图片的大小 单位px
     * @param bottomColor 渐变下层颜色
     * @param topColor 渐变上层颜色 取值参考：Color.RED
     * @return 带logo的渐变色二维码
     */
    public static Bitmap createLogoQrCode(Context act, String content, int size, int bottomColor, int topColor) {
        try {
            Map<EncodeHintType, Object> hints = new HashMap<>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");//内容编码
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);//容错级别，一共四级
            hints.put(EncodeHintType.MARGIN, 0);//设置二维码边的空度，非负数
            QRCodeWriter qrCodeWriter = new QRCodeWriter();
            BitMatrix result = qrCodeWriter.encode(content, BarcodeFormat.QR_CODE, size,
                    size, hints);
            int[] pixels = new int[size * size];

            // Only the RGB channels of the two colours are used, so gradient pixels are always
            // fully opaque.
            int colorRed = (topColor & 0x00FF0000) >> 16;
            int colorGreen = (topColor & 0x0000FF00) >> 8;
            int colorBlue = (topColor & 0x000000FF);

            int bgColorRed = (bottomColor & 0x00FF0000) >> 16;
            int bgColorGreen = (bottomColor & 0x0000FF00) >> 8;
            int bgColorBlue = (bottomColor & 0x000000FF);
            // Rows fall into bands of 10 pixels, and each band moves one step from topColor toward
            // bottomColor. Each channel difference is divided as an int before it is stored, so
            // every step is whole. Example: size 200 gives step 20, and red 255 at the top with 55
            // at the bottom gives stepRed 10, so rows 0-9 use 255 and rows 190-199 use 65. A size
            // below 10 makes step 0, and the division throws an uncaught ArithmeticException.
            int step = (int) (size / 10);
            float stepRed = (colorRed - bgColorRed) / step;
            float stepGreen = (colorGreen - bgColorGreen) / step;
            float stepBlue = (colorBlue - bgColorBlue) / step;

            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    int counter = (int) (y / 10);
                    int color = Color.argb(255, (int) (colorRed - stepRed * counter), (int) (colorGreen - stepGreen * counter),
                            (int) (colorBlue - stepBlue * counter));
                    // Only dark modules take the gradient colour; light modules stay white.
                    if (result.get(x, y)) {
                        pixels[y * size + x] = color;
                    } else {
                        pixels[y * size + x] = 0xffffffff;
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, size, 0, 0, size, size);
            // If the logo resource cannot be decoded, overlayLogo returns the gradient code
            // without a logo.
            Bitmap logoBitmap = BitmapFactory.decodeResource(act.getResources(), R.drawable.img_qr_logo);
            return overlayLogo(bitmap, logoBitmap);
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Draws mask centred over a new copy of bottom, scaled to a fifth of bottom's width with its
     * aspect ratio kept. A null or zero-size bottom gives null; a null or zero-size mask gives
     * bottom unchanged.
     */
    private static Bitmap overlayLogo(Bitmap bottom, Bitmap mask) {
        if (bottom == null) {
            return null;
        }
        if (mask == null) {
            return bottom;
        }
        int w = bottom.getWidth();
        int h = bottom.getHeight();
        int mw = mask.getWidth();
        int mh = mask.getHeight();
        if (w == 0 || h == 0) {
            return null;
        }
        if (mw == 0 || mh == 0) {
            return bottom;
        }
        // The mask is drawn centred in unscaled coordinates and then scaled about the centre, so
        // it stays centred. Example: w 500 and mw 200 give scale 0.5, and the mask spans 150 to
        // 350 before scaling and 200 to 300 after, which is 100 px or w / 5.
        float scale = 1.0f * w / 5 / mw;
        Bitmap newmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        try {
            Canvas canvas = new Canvas(newmap);
            canvas.drawBitmap(bottom, 0, 0, null);
            canvas.scale(scale, scale, w / 2, h / 2);
            canvas.drawBitmap(mask, (w - mw) / 2, (h - mh) / 2, null);
            canvas.save();
            canvas.restore();
        } catch (Exception e) {
            // A failed draw returns null rather than a partly drawn bitmap.
            newmap = null;
            e.getStackTrace();
        }
        return newmap;
    }


}
