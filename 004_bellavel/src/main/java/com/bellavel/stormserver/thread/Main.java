/*
 * Prints the largest int value, 2147483647, and exits.
 */
package com.bellavel.stormserver.thread;

public class Main {


	public static void main(String[] args) {
		System.out.println(Integer.MAX_VALUE);
	}

}
