/*
 * Holds only an empty nested permission class.
 */
package com.pelsatec.smarthome;

public final class Manifest {
    public static final class permission {
    }
}
