package com.sytetor.zenrador;

/**
 * The gender a user gives on the registration form.
 */
public enum UserGender {
    Male, Female
}
