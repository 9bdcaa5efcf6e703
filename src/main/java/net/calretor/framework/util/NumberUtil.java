package net.calretor.framework.util;

import java.math.BigDecimal;

/**
 * 数値型クラスを操作するユーティリティ
 *
 */
public class NumberUtil {
    //unit definition
    private static String[] units = {"B", "K", "M", "G", " T"};

	/**
	 * 　ＭＢへ変換
	 * @param byteValue バイト数
	 * @return　ＭＢ
	 */
	public static double ConvertToMegaByte(long byteValue){
		// Bytes→MByte
		BigDecimal result;
		// 1,572,864 bytes gives 1.5.
		result = new BigDecimal(byteValue / 1024.0 / 1024).setScale(3, BigDecimal.ROUND_CEILING);
		return result.doubleValue();
	}

    /**
    * convert a byte size to a size string with a unit
    * @param size :byte size
    * @return String
    */
    public static String convertToFileSize(long size){
		int unit_count = 0;
		long sub = 0;
		int i = 0;
		// Strictly greater than 1024, so 1024 gives "1024.0B". For 1536: sub 512, size 1, unit K,
		// which gives "1.5K".
		while(size > 1024){
			sub = size % 1024;
			size = size / 1024;
			unit_count++;
			i++;
		}
		//tenths of the unit from the remainder
		String subc = String.valueOf(sub * 10 / 1024);
		if(subc.length() > 1){
			subc = subc.substring(0, 1);
		}
		int convertedSize = Math.round(size * 100) / 100;
		return Integer.toString(convertedSize) + "." + subc + units[unit_count];
	}
}
