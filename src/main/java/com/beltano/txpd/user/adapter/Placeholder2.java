/*
 * An empty package-private class that declares no fields or methods.
 */
package com.beltano.txpd.user.adapter;

class Placeholder2 {

}
