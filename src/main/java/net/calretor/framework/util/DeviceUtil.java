/*
 * Device helpers built around a Context: a random UUID kept in a private app file serves as a
 * persistent device ID, the active network is checked for connectivity, and the first non-loopback
 * IP address is looked up. getDeviceID chooses between createDeviceID and loadDeviceID by asking
 * containsDeviceID whether the named file exists and has content. So the first call writes a new
 * UUID, and later calls read it back. importDeviceID replaces the file's content with a given ID.
 * File errors are logged, and the ID comes back empty instead of an exception being thrown.
 */
package net.calretor.framework.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.UUID;

import net.calretor.framework.io.LogWriter;

/**
 * デバイスを操作するユーティリティ
 *
 */
public class DeviceUtil {

	Context _context = null;

	public DeviceUtil(Context context){
		_context = context;
	}

	/**
	 * デバイスＩＤを取得する
	 * @return デバイスＩＤ（生成されたＧＵＩＤ）
	 */
	public String getDeviceID(String fileName){
		String deviceID;
		if(!containsDeviceID(fileName)){
			deviceID = createDeviceID(fileName);
		}else{
			deviceID = loadDeviceID(fileName);
		}
		return deviceID;
	}

	/**
	 * デバイスの電波状態をチェック
	 * @return 電波あり：true　なし：false
	 */
	public boolean isConnect() {
		boolean isResult = false;
		ConnectivityManager cm =
			(ConnectivityManager)_context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the info is null, which is reported as not connected.
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info != null){
			isResult = cm.getActiveNetworkInfo().isConnected();
		}
		return isResult;
	}

	/**
	 * デバイスＩＤを生成する
	 * @return デバイスＩＤ（生成されたＧＵＩＤ）
	 */
	private String createDeviceID(String fileName){
		String deviceID = "";
		try{
			// If opening or writing the file fails, the generated ID is still returned but not
			// stored, so the next call makes a different one.
			deviceID = UUID.randomUUID().toString();
			// Only this app can read the file, and a write replaces what was there.
			FileOutputStream fos = _context.openFileOutput(fileName, Context.MODE_PRIVATE);
			try {
				fos.write(deviceID.getBytes());
			} finally {
				fos.close();
			}
		}catch(Exception e) {
			LogWriter.error(e);
		}
		return deviceID;
	}

	/**
	 * デバイスＩＤ保存ファイルより読み込む
	 * @return デバイスＩＤ（生成されたＧＵＩＤ）
	 */
	private String loadDeviceID(String fileName){
		String deviceID = "";
		try {
			FileInputStream fis = _context.openFileInput(fileName);
			BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
			// Only the first line is read; the UUID was written with no line break, so that line
			// is the whole ID.
			deviceID = new String(reader.readLine());
			reader.close();
			fis.close();
		} catch (FileNotFoundException e1) {
			LogWriter.error(e1);
		} catch (IOException e1) {
			LogWriter.error(e1);
		}
		return deviceID;
	}

	/**
	 * デバイスＩＤ保存ファイルは存在チェック
	 * @return true or false
	 */
	private boolean containsDeviceID(String fileName) {
		File file = _context.getFileStreamPath(fileName);
		// An empty file, left by a write that failed, holds no ID.
		return file.exists() && file.length() > 0;
	}

	/**
	 * デバイスＩＤファイルの入れ替え（上書き）
	 * deviceId:デバイスＩＤ
	 * path:ファイルディレクトリ
	 * importFileName:インポートファイル名
	 */
	public void importDeviceID(String deviceId, String path, String importFileName){
		try{
			//削除
			_context.deleteFile(importFileName);
			//取り込み
			FileOutputStream fos = _context.openFileOutput(importFileName, Context.MODE_PRIVATE);
			try {
				fos.write(deviceId.getBytes());
			} finally {
				fos.close();
			}
		}catch(Exception e) {
			LogWriter.error(e);
		}
	}

	/**
	 * IPアドレスを取得する
	 * @return ipAddress
	 */
	public static String getIpAddress(){
		try {
			for(Enumeration<NetworkInterface> netIFs =
					NetworkInterface.getNetworkInterfaces();
			netIFs.hasMoreElements();){
				NetworkInterface netIF = netIFs.nextElement();
				for(Enumeration<InetAddress> ipAddrs = netIF.getInetAddresses();
				ipAddrs.hasMoreElements();){
					InetAddress ip = ipAddrs.nextElement();
					// The first non-loopback address in interface enumeration order is returned,
					// whether IPv4 or IPv6; if there is none, the result is null.
					if(!ip.isLoopbackAddress()){
						return ip.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return null;
	}

}
