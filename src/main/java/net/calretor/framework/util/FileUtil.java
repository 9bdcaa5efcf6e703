package net.calretor.framework.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.List;

public class FileUtil {

	/**
	 * ファイルまたはフォルダをコピーします。
	 *
	 * @param src コピー元
	 * @param dest コピー先
	 * @throws IOException
	 */
	public static void copyFile(File src, File dest) throws IOException {

		//ファイルかフォルダか判別
		if (src.isDirectory()) {
			//フォルダに応じた処理
			copyDirectory(src, dest);
		} else {
			//ファイルに応じた処理
			copyTransfer(src.getPath(), dest.getPath());
		}
	}



	/**
	 * transferToを使うパターン
	 *
	 * @param srcPath
	 * @param destPath
	 * @throws IOException
	 */
	public static void copyTransfer(String srcPath, String destPath) throws IOException {
		FileChannel srcChannel; //コピー元のファイルチャンネル
		FileChannel destChannel = null; //コピー先のファイルチャンネル

		//ファイル入出力
		srcChannel = new FileInputStream(srcPath).getChannel();

		//コピー処理
		try {
			destChannel = new FileOutputStream(destPath).getChannel();
			// The whole source is copied from offset 0, and destPath is created or truncated. The
			// open channels are closed even if opening destPath or the transfer throws.
			srcChannel.transferTo(0, srcChannel.size(), destChannel);
		} finally {
			//それぞれのチャンネルを閉じていきます。
			srcChannel.close();
			if (destChannel != null) {
				destChannel.close();
			}
		}

	}

	// 指定フォルダ下にある全ファイルを読み込み、指定フォルダにコピーする
	public static void copyDirectory(File src, File dest) throws IOException {
		// 処理ファイルがもし"ファイル"ならコピー
		if (src.isFile()) {
			FileUtil.copyFile(src, dest);
			return;
		}
		//DIRがない場合
		if (!dest.exists()) {
			// mkdir creates only the last level, so dest's parent must already exist.
			dest.mkdir();
		}
		//INPUTフォルダ以下の一覧を取得
		File[] files = src.listFiles();
		// 読めないフォルダや存在しないパスでは一覧がnullになる
		if (files == null) {
			throw new IOException(src.getPath());
		}
		for (File f : files) {
			String name = f.getName();
			//basenameが.でも..でもない場合（階層ファイルは対象としない、必要なときは追加する）
			if (!((name.equals(".")) || name.equals(".."))) {
				// とったファイル名とorgdirからファイルのフルパス(データ通して)を再利用できるように保持。
				File d2 = new File(dest.getPath() + "/" + f.getName());
				//	処理するファイルがフォルダか否かをみて、フォルダなら再帰呼び出し
				if (f.isDirectory()) {
					copyDirectory(f, d2);
				} else {
					// 処理するファイルがフォルダでなければコピー
					FileUtil.copyFile(f, d2);
				}
			}
		}

	}

	public static void delete(File f){
		// Children are removed first because File.delete removes only empty directories. Failed
		// deletions are ignored. A file or an unreadable directory lists null, so has no children.
		File[] files = f.listFiles();
		if(files != null){
			for(File ff:files){
				delete(ff);
			}
		}
		f.delete();
	}

	public static void delete(List<File> files){
		for(File path: files){
			delete(path);
		}

	}

	public static String convertUriToPath(Context context, Uri uri){
		ContentResolver contentResolver = context.getContentResolver();
		final String[] columns = {MediaStore.Images.Media.DATA };
		// Reads the MediaStore DATA column of the first row; no row gives null.
		Cursor cursor = contentResolver.query(uri, columns , null, null, null);
		String path = cursor.moveToFirst() ? cursor.getString(0) : null;
		cursor.close();
		return path;
	}

	public static void delete(String folder) {
		// Does nothing when StringUtil.isEmpty reports the name as empty.
		if(!StringUtil.isEmpty(folder)){
			File f = new File(folder);
			delete(f);
		}
	}
}
