package com.pelsatec.smarthome.sqlite;

/**
 * Holds only the empty SceneList type; this class reads and writes nothing.
 */
public class SceneListInfo {
	public static class SceneList {
	}
}
