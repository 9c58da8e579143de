/*
 * An empty public class named Results, with no fields or methods.
 */
package com.quaremex.v1306.utilities;

public class Results {
}
