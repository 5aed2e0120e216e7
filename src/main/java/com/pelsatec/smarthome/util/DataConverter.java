/*
 * Converts between ints and hexadecimal text using Integer's radix-16 methods.
 */
package com.pelsatec.smarthome.util;

/**
 * 数据转换
 */
public class DataConverter {

	/**
	 * 将十六进制字符串转化为十进制数字，无法解析时返回0
	 *
	 * @return int 十进制数字
	 */
	public static int parseHex(String value) {
		try {
		    if(null!=value && !"".equals(value)){
	    		// "ff" gives 255, while "100000000" overflows int, throws, is caught and gives 0.
	    		return Integer.parseInt(value, 16);
	    	}
	    } catch (Exception e) {
	    }
	    return 0;
	}

	/**
	 * 将十进制数字转化成十六进制字符串
	 * @return 十六进制字符串
	 */
	public static String toHexString(int val) {
		return Integer.toHexString(val);
	}

}
