/*
 * Scales an image file so its longer side becomes exactly size pixels, keeping the aspect ratio,
 * and writes it as PNG to dest. It returns dest, or null when the source cannot be decoded or the
 * write fails.
 */
package net.calretor.framework.util;

import java.io.FileOutputStream;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 画像を操作するユーティリティ
 */
public class ImageUtil {

	/**
	 * 画像を縦横比を保ったまま size ピクセルに収まるよう拡大縮小し、PNG で保存する
	 * @param context コンテキスト
	 * @param src 元画像のパス
	 * @param dest 保存先のパス
	 * @param size 最大の幅、高さ
	 * @return 保存先のパス（元画像を読めない場合は null）
	 */
	public static String getScaleImagePath(Context context, String src, String dest, int size) {
		Bitmap bitmap = BitmapFactory.decodeFile(src);
		if (bitmap == null) {
			return null;
		}
		// Smaller images are enlarged too. For example, a 400x200 image with size 120 gives scale
		// 0.3 and a 120x60 result; Math.max(1, ...) stops a very thin side from rounding to 0.
		float scale = (float) size / Math.max(bitmap.getWidth(), bitmap.getHeight());
		int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
		int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
		try (FileOutputStream os = new FileOutputStream(dest)) {
			scaled.compress(Bitmap.CompressFormat.PNG, 100, os);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return dest;
	}
}
