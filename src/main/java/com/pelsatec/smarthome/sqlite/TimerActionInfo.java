/*
 * Declares an empty TimerActionInfo with an empty nested TimerAction type.
 */
package com.pelsatec.smarthome.sqlite;

public class TimerActionInfo {

	public static class TimerAction {
	}
}
