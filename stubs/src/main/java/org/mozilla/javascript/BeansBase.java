/*
 * Stand-in for the marker interface org.mozilla.javascript.BeansBase of the patched Rhino the code
 * was written against, which 002 ContextoFormula implements. The public Rhino 1.7.15 lacks it. No
 * member of it is used: public Rhino wraps any Java object put in a scope, so an empty interface is
 * enough.
 */
package org.mozilla.javascript;

public interface BeansBase {
}
