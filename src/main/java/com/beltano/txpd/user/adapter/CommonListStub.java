/*
 * Empty package-private class with no fields or methods.
 */
package com.beltano.txpd.user.adapter;

class CommonListStub {}
