/*
 * Holds one int resource id as a compile-time constant.
 */
package app.startup;

public abstract class StartupIds {
   public static final int androidx_startup = 2131820573;
}
