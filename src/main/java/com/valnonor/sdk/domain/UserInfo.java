/*
 * The logged-in account's name, stored by LoginActivity after a successful login.
 */
package com.valnonor.sdk.domain;

public class UserInfo {
    public String username;
}
