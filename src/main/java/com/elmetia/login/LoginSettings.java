/*
 * A plain holder read by the login pages; by default the page type is 0 and the title shows.
 */
package com.elmetia.login;

/**
 * How the login pages show: their page type (1 restyles them, see LoginManager.applyStyle) and
 * whether the login page hides its title.
 */
public class LoginSettings {
    public int pageType;
    public boolean hideTitle;
}
