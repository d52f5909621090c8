/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.beltano.txpd.user.activity;

class AddMedicalRecordMarker {
  }
