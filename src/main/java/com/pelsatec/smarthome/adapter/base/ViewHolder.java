/*
 * Empty class with no fields or methods.
 */
package com.pelsatec.smarthome.adapter.base;

public class ViewHolder {
}
