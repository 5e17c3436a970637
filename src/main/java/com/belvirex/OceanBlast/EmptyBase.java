/*
 * Declares an abstract class with no members or behaviour.
 */
package com.belvirex.OceanBlast;

public abstract class EmptyBase {
}
