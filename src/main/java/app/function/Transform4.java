/*
 * Kotlin function type mapping four Object arguments to one Object result.
 */
package app.function;

import kotlin.Function;

public interface Transform4 extends Function {
	Object invoke(Object param1, Object param2, Object param3, Object param4);
}
