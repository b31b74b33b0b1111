/*
 * A result class with no fields or methods.
 */
package com.torberia.library.a;

public class EmptyResult {
}
