/*
 * Declares an empty ShortCutInfo with an empty nested ShortCut type.
 */
package com.pelsatec.smarthome.sqlite;

public class ShortCutInfo {

	public static class ShortCut {
	}
}
