/*
 * Bitmap helpers for loading from assets or files, scaling, cropping, capturing views, wrapping in
 * drawables, and saving as PNG. The scale and crop methods pass ownership: on success they recycle
 * their input, and on OutOfMemoryError or another exception they return the input, so callers
 * should keep only the returned bitmap. scaleWithInsets chains computeScale, scaleBitmapMatrix and
 * cropBitmapAt so that a bitmap fits a target size, with padding steering where the crop starts.
 */
package com.valsaro.common.util.config;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.text.TextUtils;
import android.view.View;

import com.valsaro.common.util.log.DebugLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {
	private static final String TAG = "a";

	/**
	 * Takes the larger ratio so that the scaled image covers both target sides. For 200x120 into
	 * 100x100, max(0.5, 0.833) gives 0.833, which yields about 167x100. The float targets force
	 * float division.
	 */
	public static float computeScale(int srcWidth, int srcHeight,
			float targetWidth, float targetHeight) {
		return Math.max(targetWidth / srcWidth, targetHeight / srcHeight);
	}

	private static Bitmap cropBitmapAt(int offsetLeft, int offsetTop,
			Bitmap bitmap, int width, int height, boolean isRecycle) 
	{
		// Only reorders the arguments for cropBitmap.
		return cropBitmap(bitmap, offsetLeft, offsetTop, width, height, isRecycle);
	}

	public static Bitmap loadBitmap(Context mContext, String filePath, boolean isLocal)
	{
			// When isLocal is true the path is an asset path, otherwise a filesystem path. An
			// empty path, a missing context for assets, or any open or decode exception returns
			// null.
			if(TextUtils.isEmpty(filePath) || (isLocal && mContext ==null)) return null;

			Bitmap bitmap;
			InputStream inputStream = null;
			try
			{
				if(isLocal)
					inputStream = mContext.getAssets().open(filePath);
				else
					inputStream = new FileInputStream(filePath);
				bitmap = BitmapFactory.decodeStream(inputStream);
			}
			catch (Exception e) {return null;}
			finally
			{
				if(inputStream !=null)
				{
					try {
						inputStream.close();
					} catch (IOException e) {}
				}				
			}
			
			return bitmap;
	}
	
	public static Bitmap scale(Bitmap bitmap, float ratio) {
		return scaleByRatio(bitmap, ratio);
	}

	public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) 
	{
		Bitmap scaledBitmap = null;
		// A non-positive width or height skips scaling, and the input is returned unchanged.
		if (width > 0 && height > 0) 
		{
			try 
			{
				scaledBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
			} 
			catch (OutOfMemoryError e) 
			{
				if (DebugLog.isEnabled()) {
					DebugLog.debug(TAG, "scaleBitmap OutOfMemoryError", e);
				}
			} 
			catch (Exception e) 
			{
				if (DebugLog.isEnabled()) {
					DebugLog.debug(TAG, "scaleBitmap Exception", e);
				}
			}
		}
		
		// After a successful scale the input is recycled, so callers must stop using the bitmap
		// they passed in.
		if ((scaledBitmap != null) && (scaledBitmap != bitmap)) {
			recycleBitmap(bitmap);
			bitmap = null;
		}
		
		if (scaledBitmap != null) {
			bitmap = scaledBitmap;
		}
		
		return bitmap;
	}

	private static Bitmap cropBitmap(Bitmap bitmap, int offsetLeft, int offsetTop, int width,
			int height, boolean isRecycle) {
		Bitmap bmp = null;
		if (bitmap==null) 
		{
			return null;
		}
		try 
		{
			// The output is RGB_565 and has no alpha channel.
			bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(bmp);
			Paint paint = new Paint();
			Rect dest = new Rect(0, 0, width + 0, height + 0);
			// src is the width x height window starting at the offsets, and dest covers the whole
			// output, so pixels are copied 1:1 without scaling.
			Rect src = new Rect(offsetLeft, offsetTop, width + offsetLeft,
					height + offsetTop);
			RectF rectF = new RectF(dest);
			paint.setAntiAlias(true);
			canvas.drawARGB(0, 0, 0, 0);
			paint.setColor(0xFF424242);
			canvas.drawRoundRect(rectF, 0, 0, paint);
			// SRC_IN draws the source only where the rectangle was painted. With corner radius 0,
			// that is the full output.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(bitmap, src, dest, paint);
			// The source is recycled only after drawing succeeds. On an error it is returned
			// un-recycled in place of the crop.
			if (isRecycle) {
				recycleBitmap(bitmap);
			}
		} catch (OutOfMemoryError e) {
			if (DebugLog.isEnabled()) {
				DebugLog.debug(TAG, "corpBitmap OutOfMemoryError", e);
			}
			return bitmap;
		} catch (Exception e) {
			if (DebugLog.isEnabled()) {
				DebugLog.debug(TAG, "corpBitmap Exception", e);
			}
			return bitmap;
		}
		return bmp;
	}

	public static Bitmap scaleWithInsets(Bitmap bitmap, int width, int height, Rect padding)
	{
		int oldWidth = bitmap.getWidth();//原来图片的宽度
		int oldHeight = bitmap.getHeight();//原来图片的高度
		boolean shouldRecycle = false;
		
		// Uses the covering ratio, so one scaled side equals the target and the other is at least
		// as long.
		float xRatio = computeScale(oldWidth, oldHeight, width, height);
		
		Bitmap scaledBitmap = scaleBitmapMatrix(bitmap, xRatio);
		
		// If matrix scaling failed or gave back the same instance, the original is kept and not
		// recycled by the crop. Otherwise the scaled copy belongs to this method and is recycled
		// after cropping.
		if (scaledBitmap == null || bitmap == scaledBitmap) {
			scaledBitmap = bitmap;
		} else {
			shouldRecycle = true;
		}
		Bitmap result = scaledBitmap;
		float xMinusRatio = xRatio;
		
		// The padding is scaled by the same ratio so that it matches the scaled bitmap.
		Rect originLoadedPadding = new Rect((int)(padding.left*xMinusRatio), (int)(padding.top*xMinusRatio),
				(int)(padding.right*xMinusRatio),(int)(padding.bottom*xMinusRatio));
		
		int newRealWidth = originLoadedPadding.right - originLoadedPadding.left;
		int newRealHeight = originLoadedPadding.bottom - originLoadedPadding.top;
		// widthSame means the scaled width already matches the target. The excess then lies along
		// the height and the offsets go to the top, otherwise along the width and to the left.
		boolean widthSame = width == result.getWidth();

		// p1 is the leading padding plus one, and p2 is the original size minus the trailing
		// padding plus one, both in unscaled pixels.
		int p1 = widthSame?padding.top+1:padding.left+1;
		int p2 = widthSame?oldHeight -padding.bottom+1:oldWidth-padding.right+1;    		
		// When the padded width is smaller than the target, the crop starts at the origin if p1 is
		// 0, at excess if p2 is 0, and otherwise splits the excess by p1/(p1+p2). When it is
		// larger, the proportional case first skips p1. Example: excess 40, p1 10, p2 10 gives 10
		// + (40-10-10)*10/20 = 20.
		int excess = widthSame? result.getHeight() -height:result.getWidth() - width;
		
		// excess is the extra length along that axis. Example: 100x100 covering 100x60 gives excess =
		// 40. With p1 = 10 and p2 = 30, the proportional branch offsets by 40*10/40 = 10.
		if(excess==0) return result;
		
		//裁剪
		if (newRealWidth < width) //最终实际使用的九图比指定的要小，则补齐两边
		{
			//左右两边填充，中间不变
			if(p1 ==0) return cropBitmapAt(0,0, result, width, height, shouldRecycle);
			//上下两边填充，中间不变
			else if (p2 ==0) return cropBitmapAt(widthSame?0:excess,widthSame?excess:0, result, width, height, shouldRecycle);
			//中间填充
			else return cropBitmapAt(widthSame?0:excess*p1/(p1+p2),widthSame?excess*p1/(p1+p2):0, result, width, height, shouldRecycle);
		}
		else if (newRealWidth > width)//最终实际使用的九图比指定的要大，则裁剪两边，
		{
			//左右两边裁剪，中间不变
			if(p1==0) return cropBitmapAt(0,0,result, width, height, shouldRecycle);
			//上下两边裁剪，中间不变
			else if (p2==0) return cropBitmapAt(widthSame?0:excess,widthSame?excess:0, result, width, height, shouldRecycle);
			//中间裁剪
			else return cropBitmapAt(widthSame?0:p1+(excess-p1-p2)*p1/(p2+p1),widthSame?p1+(excess-p1-p2)*p1/(p2+p1):0, result, width, height, shouldRecycle);
		}
		
		// Reached when the padded width equals the target. The crop starts at the scaled padding's
		// left, and at its top only when widthSame.
		return cropBitmapAt(originLoadedPadding.left, widthSame?originLoadedPadding.top:0, result, width, height, shouldRecycle);
	}
	/** 
	 * 将Drawable里面的bitmap获取出来 
	 */  
	public static Bitmap getBitmapFromDrawable(Drawable drawable) {  
	    // Only a BitmapDrawable yields a bitmap. Any other drawable returns null rather than being
	    // rendered.
	    if (drawable == null) {  
	        return null;  
	    }  
	      
	    if (drawable instanceof BitmapDrawable) {  
	        return ((BitmapDrawable) drawable).getBitmap();  
	    }  
	      
	    return null;  
	}

	public static Bitmap captureView(View view) {
		Bitmap bitmap = null;
		try {
			// Uses the view's current size. A zero width or height makes createBitmap throw, which
			// is caught, and null is returned.
			bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			view.draw(canvas);
		} catch (Exception e) {
		}
		return bitmap;
	}

	public static Bitmap captureViewScaled(View view, int width, int height) {
		if (view == null) {
			return null;
		}
		// Measuring with EXACTLY and laying out at the origin gives even a view that has not been
		// laid out a size before it is drawn.
		view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		// Normalises the output width to 1080 px. A view measured at 540x960 gives scale 2 and a
		// 1080x1920 bitmap, and the canvas scale makes the view draw at that resolution.
		float scale = 1080f / view.getMeasuredWidth();
		Bitmap bmp = Bitmap.createBitmap(
				(int) (scale * view.getMeasuredWidth()),
				(int) (scale * view.getMeasuredHeight()),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		canvas.scale(scale, scale);
		view.draw(canvas);
		return bmp;
	}
	
	public static Bitmap decodeFile(String bitmapFile) {
		if (TextUtils.isEmpty(bitmapFile)) {
			return null;
		}
		// BitmapFactory returns null if the file cannot be decoded.
		return BitmapFactory.decodeFile(bitmapFile);
	}
	
	public static Bitmap decodeFileWithOptions(String bitmapFile, BitmapFactory.Options options) {
		if (TextUtils.isEmpty(bitmapFile)) {
			return null;
		}
		// The options let callers set fields such as inSampleSize or inJustDecodeBounds. With
		// inJustDecodeBounds set, the result is null and only the options are filled in.
		return BitmapFactory.decodeFile(bitmapFile, options);
	}
	
	public static BitmapDrawable toBitmapDrawable(Context context, Bitmap bitmap)
	{
		if (bitmap==null||context ==null) return null;
		
		return new BitmapDrawable(context.getResources(), bitmap);
	}
	
	/**
	 * The chunk and padding are passed through to NinePatchDrawable as given.
	 */
	public static NinePatchDrawable toNinePatchDrawable(Context context, Bitmap bitmap, byte[] chunk, Rect padding, String srcName)
	{
		if (bitmap==null) return null;
		
		return new NinePatchDrawable(context.getResources(), bitmap, chunk, padding, srcName);
	}
	
	private static void recycleBitmap(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}
	public static void saveBitmap(Bitmap mBitmap, String path, String fileName) 
	{
		// Null bitmaps and empty paths or names are ignored without any error.
		if(mBitmap ==null || TextUtils.isEmpty(path) || TextUtils.isEmpty(fileName)) return;		
		
		File f = new File(path);
		if(!f.exists()) f.mkdirs();
		
		f = new File(f, fileName);
		// An existing file is left untouched, so a second save under the same name writes nothing.
		if(!f.exists())
		{
			FileOutputStream fOut = null;
			try {
				f.createNewFile();
				fOut = new FileOutputStream(f);				
				// PNG is lossless, so the quality value 100 has no effect on the output.
				mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
				fOut.flush();			
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally
			{
				if(fOut!=null)
				{
					try {
						fOut.close();
					} catch (IOException e) {}
				}
				
			}
		}
	}
	
	public static Bitmap scaleByRatio(Bitmap bitmap, float ratio) {
		// A negative ratio returns the input unchanged.
		if (bitmap == null||ratio<0) return bitmap;
		// Adding 0.5 rounds to the nearest pixel: 101 * 0.5 = 50.5 gives 51. A ratio that rounds a
		// side to 0 makes createScaledBitmap throw, which is caught, and the input is returned.
		int width = (int) (bitmap.getWidth() * ratio + 0.5);
		int height = (int) (bitmap.getHeight() * ratio + 0.5);
		Bitmap scaledBitmap = null;
		try {
			scaledBitmap = Bitmap
					.createScaledBitmap(bitmap, width, height, true);
		} catch (OutOfMemoryError e) {
			if (DebugLog.isEnabled()) {
				DebugLog.debug(TAG, "scaleBitmap OutOfMemoryError", e);
			}
		} catch (Exception e) {
			if (DebugLog.isEnabled()) {
				DebugLog.debug(TAG, "scaleBitmap Exception", e);
			}
		}

		if (scaledBitmap != null && scaledBitmap != bitmap) {
			recycleBitmap(bitmap);
			bitmap = null;
		}

		if (scaledBitmap != null) {
			bitmap = scaledBitmap;
		}

		return bitmap;
	}
	public static Bitmap decodeFileArgb4444(String path) {
		if (TextUtils.isEmpty(path)) {
			return null;
		}

		BitmapFactory.Options options = new BitmapFactory.Options();
		// ARGB_4444 stores 2 bytes per pixel instead of ARGB_8888's 4.
		options.inPreferredConfig = Bitmap.Config.ARGB_4444;

		return BitmapFactory.decodeFile(path, options);
	}
	/**
	 * Unlike decodeFile, an OutOfMemoryError is caught here and null is returned.
	 */
	public static Bitmap decodeFileSafe(String path, BitmapFactory.Options decodeOptions) {
		Bitmap bitmap = null;

		BitmapFactory.Options options = decodeOptions;
		String currentPaht = path;
		try {
			bitmap = BitmapFactory.decodeFile(currentPaht, options);
		} catch (OutOfMemoryError e) {
			if (DebugLog.isEnabled()) {
				DebugLog.debug(TAG, "createBitmapFromFile OutOfMemoryError", e);
			}
		} catch (Exception e) {
			if (DebugLog.isEnabled()) {
				DebugLog.debug(TAG, "createBitmapFromFile Exception", e);
			}
		}

		return bitmap;
	}
	
	private static Bitmap scaleBitmapMatrix(Bitmap bitmap, float ratio) {
		if (bitmap == null) {
			return null;
		}
		try {
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			// 计算缩放比例
			float scaleWidth = ratio * 1f;
			float scaleHeight = ratio * 1f;
			// 取得想要缩放的matrix参数
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);
			// 得到新的图片
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix,
					true);
		} catch (OutOfMemoryError e) {
		} catch (Exception e) {
		}
		return bitmap;
	}
}
