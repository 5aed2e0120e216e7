/*
 * Holds Instruct, a text wrapper whose toString returns the text itself, which may be null.
 */
package com.pelsatec.smarthome.sqlite;

public class InstructInfo {

	public static class Instruct
	{
		public String text;
		
		@Override
		public String toString() {
			return this.text;
		}
	}
	
}
