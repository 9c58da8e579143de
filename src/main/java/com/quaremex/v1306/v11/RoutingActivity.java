/*
 * Declares an empty public class that has no members or behavior.
 */
package com.quaremex.v1306.v11;

public class RoutingActivity
{
}
