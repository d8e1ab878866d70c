/*
 * Lists fourteen ISO 4217 currency codes as enum constants.
 */
package com.teltario.lib.cv.parse.model;

public enum Price {
    TWD, PLN, SGD, IDR, PHP, EUR, RON, HUF, RUB, MYR, CZK, VND, THB, HKD
}
