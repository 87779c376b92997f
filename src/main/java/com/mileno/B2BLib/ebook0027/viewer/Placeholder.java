/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.mileno.B2BLib.ebook0027.viewer;

class Placeholder {
}
