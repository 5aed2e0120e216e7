/*
 * Declares a public class that has no fields or methods.
 */
package com.pelsatec.smarthome.util;

public class Constants {
}
