/*
 * Declares an empty package-private class with no members.
 */
package com.beltano.txpd.user.activity;

class PlaceholderStub {
}
