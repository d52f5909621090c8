/*
 * Declares an empty package-private class with no fields or behaviour.
 */
package com.beltano.txpd.user.activity;

class ActivityPlaceholderTwo {
}
