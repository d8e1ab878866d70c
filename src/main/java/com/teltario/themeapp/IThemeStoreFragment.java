/*
 * Empty interface; implementing classes gain no members from it.
 */
package com.teltario.themeapp;

public interface IThemeStoreFragment {
}
