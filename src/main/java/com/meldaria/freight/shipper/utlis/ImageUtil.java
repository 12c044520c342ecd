/*
 * Loads, shrinks and stores JPEG pictures under the app's external "image" files directory, naming
 * each file after a caller-given name plus ".jpg". A picked image arrives as a content Uri:
 * showImgAndgetpath resolves it through MediaStore to a file path, compressFile decodes it at a
 * sample size from calculateInSampleSize and writes a quality-95 copy, and the copy's path is
 * returned and optionally shown. The lookup helpers find a stored picture again by the same bare
 * name.
 */
package com.meldaria.freight.shipper.utlis;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {
	public static boolean isImageFile(Context context,String imageName){
		File file = new File(context.getExternalFilesDir("image"),imageName+".jpg");
		return file.exists()?true:false;
	}
	public static File getImageToPath(Context context,String tname){
		File file = new File(context.getExternalFilesDir("image"),tname+".jpg");
		return file;
	}
	public static Bitmap getImage(Context context,String tname){
		File file = new File(context.getExternalFilesDir("image"),tname+".jpg");
		Bitmap bitmap = BitMapManager.getBitmapOptimizeToFileName(file, 2);
		return bitmap;
	}
	/**
	 * Rewrites imageFile in place, scaled to 600 pixels wide at JPEG quality 100, when its decoded
	 * bitmap is wider than 600; narrower pictures are untouched. Returns null for a null file or
	 * failed decode, and imageFile even if the write throws.
	 */
	public static File zoomImageFile(File imageFile){
		if(imageFile == null) return null;
		Bitmap bitmap = BitMapManager.getBitmap(imageFile.getPath(),4);
		if(bitmap == null) return null;
		if (bitmap.getWidth()>600) {
			bitmap = zoomImage(bitmap);
			try {
				BufferedOutputStream bufferOutStream = new BufferedOutputStream(new FileOutputStream(imageFile));
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bufferOutStream);
				bufferOutStream.flush();
				bufferOutStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
			return imageFile;
	}
	 /**
	  * Picks the BitmapFactory sample divisor from bounds read with inJustDecodeBounds, judging
	  * only the longer side; for positive sides the result is that side over 600, rounded:
	  * 2400x1800 gives 4, 1000x700 gives 2, 800x500 gives 1, and 600 or less keeps 1.
	  */
	 public static int calculateInSampleSize(BitmapFactory.Options options) {
	        // Raw height and width of image
	        final int height = options.outHeight;
	        final int width = options.outWidth;
	        int inSampleSize = 1;
	        if(width >= height){
	        	if(width > 600){
	        		// 600/width is integer division, 0 for any width over 600, so newHeight is 0
	        		// and heightRatio rounds from infinity to Integer.MAX_VALUE, leaving
	        		// widthRatio as the smaller.
	        		int newHeight = (600/width)*height;
	        		// Calculate ratios of height and width to requested height and width
	        		final int heightRatio = Math.round((float) height / (float) newHeight);
	        		final int widthRatio = Math.round((float) width / (float) 600);
	        		// Choose the smallest ratio as inSampleSize value
	        		inSampleSize = heightRatio < widthRatio ? heightRatio: widthRatio;
	        	}
	        }
	        else if(height >= width){
	        	if(height > 600){
	        		int newWidth = (600/height)*width;
	        		
	        		// Calculate ratios of height and width to requested height and width
	        		final int heightRatio = Math.round((float) height / (float) 600);
	        		final int widthRatio = Math.round((float) width / (float) newWidth);
	        		// Choose the smallest ratio as inSampleSize value
	        		inSampleSize = heightRatio < widthRatio ? heightRatio: widthRatio;
	        	}
	        }
	        return inSampleSize;
	    }
	/**
	 * 压缩图片并保存到应用的图片目录
	 * @param context
	 * @param f
	 * @param tname
	 * @return
	 */
	public static   File compressFile(Context context,File f,String tname){
		File imageFile = null;
		if(f == null) return imageFile;
		 BitmapFactory.Options options = new BitmapFactory.Options();
		 // The first pass reads only the size, without pixels; the flag must be cleared before the
		 // second decode, or that decode returns no bitmap.
		 options.inJustDecodeBounds = true;
		 BitmapFactory.decodeFile(f.getPath(), options);
		 options.inSampleSize = calculateInSampleSize(options);
		  options.inJustDecodeBounds = false;
		  Bitmap bmp = BitmapFactory.decodeFile(f.getPath(), options);
		  if (bmp != null) {
					// Without a name the copy gets a random name from DataBufferUtils, so each
					// call makes a new file; with a name, an existing file of that name is
					// overwritten.
					if(tname == null){
					imageFile = new File(context.getExternalFilesDir("image"),DataBufferUtils.getRandomString()+".jpg");
					}else
						imageFile = new File(context.getExternalFilesDir("image"),tname+".jpg");
					
						try {
						BufferedOutputStream bufferOutStream = new BufferedOutputStream(new FileOutputStream(imageFile));
						bmp.compress(Bitmap.CompressFormat.JPEG, 95, bufferOutStream);
					
						bufferOutStream.flush();
						bufferOutStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
			}
				return imageFile;
		}

	/**
	 * Scales to 600 pixels wide keeping the aspect ratio, since scaleHeight works out equal to
	 * scaleWidth; for example 1200x900 becomes 600x450. A bitmap 600 wide or less is returned as
	 * the same instance.
	 */
	public static Bitmap zoomImage(Bitmap bigmage) {
		float width = bigmage.getWidth();
		float height = bigmage.getHeight();
//		设置最大像素600
		Bitmap bgimage = null;
		if (width>600) {
			Matrix matrix = new Matrix();
			float scaleWidth = ((float)600)/width;
			float scaleHeight = scaleWidth*height/height;
			matrix.postScale(scaleWidth, scaleHeight);
			bgimage = Bitmap.createBitmap(bigmage, 0, 0, (int) width,
			(int) height, matrix, true);
		}else {
			bgimage = bigmage;
		}
		return bgimage;
	}
	/**
	 * 
	 * @param bgimage
	 * @param newWidth
	 * @param newHeight
	 * @return Bitmap
	 * 图片缩放
	 */
	public static Bitmap zoomImage(Bitmap bgimage, double newWidth,
		 double newHeight) {
		// 获取这个图片的宽和高
		float width = bgimage.getWidth();
		float height = bgimage.getHeight();
		// 创建操作图片用的matrix对象
		Matrix matrix = new Matrix();
		// 计算宽高缩放率
		float scaleWidth = ((float)newWidth)/width;
		// Each axis is scaled separately, so the aspect ratio is kept only for proportional sizes;
		// 1200x900 to 600x600 shrinks width by 1/2 but height by 2/3.
		float scaleHeight = ((float)newHeight)/height;
		// 缩放图片动作
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap bitmap = Bitmap.createBitmap(bgimage, 0, 0, (int) width,
		(int) height, matrix, true);
		return bitmap;
	}
	/**
	 * Returns "" for a null Uri, null after a failure (with a toast), and otherwise the path of
	 * the compressed copy named tname, not the original; img may be null to skip the preview.
	 */
	public static String showImgAndgetpath(Context context,Uri uri,ImageView img,String tname){
		String imagePath = "";
		if (uri == null) return  imagePath;
		String[] projection = { MediaStore.Images.ImageColumns._ID,
//			图片在的SD卡中的目录
			 MediaStore.Images.ImageColumns.BUCKET_ID,
//			 图片id
			 MediaStore.Images.ImageColumns.PICASA_ID,
//			图片的完整路径
			 MediaStore.Images.ImageColumns.DATA,
//			图片的显示名
			 MediaStore.Images.ImageColumns.DISPLAY_NAME,
//			图片的题目
			 MediaStore.Images.ImageColumns.TITLE,
//			 图片大小
			 MediaStore.Images.ImageColumns.SIZE,
//			图片所在文件夹名字，一般拍摄的是Camera或100MEDIA
			 MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME };
		// Rows are sorted newest-modified first and only the first row's DATA column, the file
		// path, is read.
		Cursor cursor = context.getContentResolver().query(uri, projection, null, null, MediaStore.Images.Media.DATE_MODIFIED + " desc");
		if (cursor == null) {
			ToastManager.makeText(context, "对不起，图片无效", Toast.LENGTH_SHORT).show();
			imagePath = null;
		}else{
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			imagePath = cursor.getString(column_index);
			if (imagePath == null) {
				ToastManager.makeText(context, "对不起，图片读取失败", Toast.LENGTH_SHORT).show();	
				imagePath = null;
			}else {
				
				File f = compressFile(context,new File(imagePath),tname);
				if (f != null) {
					imagePath = f.getPath();
					if(img != null){
						Bitmap imageBitmap = BitMapManager.getBitmap(imagePath,2);
						img.setImageBitmap(imageBitmap);	
					}
				}else{
					ToastManager.makeText(context, "对不起，图片读取失败", Toast.LENGTH_SHORT).show();	
					imagePath = null;
				}
			}
			
		}
		return imagePath ;
	}
	/**
	 * Same MediaStore lookup but returns the original file path without copying or compressing; a
	 * null Uri gives "" and a null cursor gives null after a toast.
	 */
	public static String showOriginalImgAndgetpath(Context context,Uri uri,ImageView img){
		String imagePath = "";
		if (uri == null) return  imagePath;
		String[] projection = { MediaStore.Images.ImageColumns._ID,
//			图片在的SD卡中的目录
			 MediaStore.Images.ImageColumns.BUCKET_ID,
//			 图片id
			 MediaStore.Images.ImageColumns.PICASA_ID,
//			图片的完整路径
			 MediaStore.Images.ImageColumns.DATA,
//			图片的显示名
			 MediaStore.Images.ImageColumns.DISPLAY_NAME,
//			图片的题目
			 MediaStore.Images.ImageColumns.TITLE,
//			 图片大小
			 MediaStore.Images.ImageColumns.SIZE,
//			图片所在文件夹名字，一般拍摄的是Camera或100MEDIA
			 MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME };
		Cursor cursor = context.getContentResolver().query(uri, projection, null, null, MediaStore.Images.Media.DATE_MODIFIED + " desc");
		if (cursor == null) {
			Toast.makeText(context, "对不起，图片无效", Toast.LENGTH_SHORT).show();
			imagePath = null;
		}else{
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			imagePath = cursor.getString(column_index);
		}
		return imagePath ;
	}
	
}
