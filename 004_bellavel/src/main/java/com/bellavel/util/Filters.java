/*
 * Declares a public class with no members.
 */
package com.bellavel.util;

public class Filters {

}
