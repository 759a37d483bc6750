/*
 * Empty public class with no fields or methods.
 */
package com.android.rpa;

public class Header{
}
