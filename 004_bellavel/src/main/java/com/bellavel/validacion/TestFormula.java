/*
 * Declares an empty public class that has no fields, methods or behaviour.
 */
package com.bellavel.validacion;

public class TestFormula {

}
