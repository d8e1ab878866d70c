package support.throwable;

import app.arrays.h_2;
import o6.l_2;

import java.lang.reflect.Method;

/**
 * Adds one throwable to another as suppressed by calling Throwable.addSuppressed through
 * reflection. The Method objects are looked up once, when the nested holder class is first used.
 */
public class ReflectiveSuppressor {

    public void suppress(Throwable cause, Throwable exception) {
        try {
            l_2.e(cause, "cause");
            l_2.e(exception, "exception");
            Method addSuppressed = SuppressedMethods.addSuppressedMethod;
            // If no matching addSuppressed method was found, nothing happens and the second
            // throwable is dropped.
            if (addSuppressed != null) {
                addSuppressed.invoke(cause, exception);
            }
        } catch (Throwable thrown) {
            // Any failure, including a checked reflection exception, is rethrown unchanged without
            // being declared.
            throw rethrow(thrown);
        }
    }

    public r6.c_2 createStrategy() {
        return new r6.b_2();
    }

    // Rethrows the throwable as it is, also when it is a checked exception.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static final class SuppressedMethods {

        public static final ReflectiveSuppressor.SuppressedMethods INSTANCE;
        public static final Method addSuppressedMethod;
        public static final Method getSuppressedMethod;

        static {
            INSTANCE = new ReflectiveSuppressor.SuppressedMethods();

            Method[] throwableMethods = Throwable.class.getMethods();
            l_2.d(throwableMethods, "throwableMethods");
            Method candidate = null;
            for (Method method : throwableMethods) {
                if (l_2.a(method.getName(), "addSuppressed")) {
                    Class[] parameterTypes = method.getParameterTypes();
                    l_2.d(parameterTypes,
                            "it.parameterTypes");
                    if (l_2.a(h_2.F(parameterTypes),
                            Throwable.class)) {
                        candidate = method;
                        // The first method that passes the parameter check wins.
                        break;
                    }

                }
            }
            addSuppressedMethod = candidate;
            Method suppressed = null;
            // getSuppressed is matched by name alone, and the first hit is kept.
            for (Method element : throwableMethods) {
                if (l_2.a(element.getName(), "getSuppressed")) {
                    suppressed = element;
                    break;
                }

            }
            getSuppressedMethod = suppressed;
        }
    }
}
