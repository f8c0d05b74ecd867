/*
 * Empty class with no fields or methods, passed to DataHolderCallback.
 */
package com.dalvolin.common.intf;

public class DataHolder {
}
