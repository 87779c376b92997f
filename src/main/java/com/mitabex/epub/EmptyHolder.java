/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.mitabex.epub;

class EmptyHolder {
}
