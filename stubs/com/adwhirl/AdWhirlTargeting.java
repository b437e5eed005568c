package com.adwhirl;

import java.util.GregorianCalendar;

/** Stand-in for AdWhirl's ad targeting (retired ads SDK, not served): it serves no ads, so targeting goes nowhere. */
public final class AdWhirlTargeting {
    public enum Gender { MALE, FEMALE }

    public static void setGender(Gender gender) {
    }

    public static void setBirthDate(GregorianCalendar birthDate) {
    }
}
