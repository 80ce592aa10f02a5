/*
 * Entry point with an empty body; running it does nothing and exits.
 */
package test;

public class PruebaFormulas {

	public static void main(String[] args) {
	}
	
}
