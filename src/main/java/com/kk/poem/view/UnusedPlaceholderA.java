/*
 * Declares an empty package-private class with only the implicit default constructor.
 */
package com.kk.poem.view;

class UnusedPlaceholderA {
}
