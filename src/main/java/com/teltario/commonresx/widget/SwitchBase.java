/*
 * Abstract base type that declares no members or behavior.
 */
package com.teltario.commonresx.widget;

public abstract class SwitchBase {
}
