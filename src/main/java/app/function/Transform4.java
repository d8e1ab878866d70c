package app.function;

import b6.c_2;

/**
 * Arguments and result are untyped Object, so callers cast them themselves.
 */
public interface Transform4 extends c_2 {
	Object invoke(Object param1, Object param2, Object param3, Object param4);
}
