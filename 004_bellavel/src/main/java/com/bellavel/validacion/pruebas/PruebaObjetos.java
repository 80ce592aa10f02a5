/*
 * Declares an empty public class with no fields or methods.
 */
package com.bellavel.validacion.pruebas;

public class PruebaObjetos
{
}
