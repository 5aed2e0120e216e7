/*
 * Declares an empty RelationInfo with an empty nested Relation type.
 */
package com.pelsatec.smarthome.sqlite;

public class RelationInfo {

	public static class Relation {
	}
}
