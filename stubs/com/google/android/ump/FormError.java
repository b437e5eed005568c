package com.google.android.ump;

/** Stand-in for the consent-form service's error (Google UMP, not served); the stand-in never fails. */
public final class FormError {
}
