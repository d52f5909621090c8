/*
 * Declares an empty package-private class with no members or behavior.
 */
package com.beltano.txpd.user.activity;

class EmptyPlaceholderA {
}
