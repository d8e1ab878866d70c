/*
 * Attaches a suppressed exception to another throwable by calling Throwable.addSuppressed through
 * reflection. The nested holder looks up that method once, when the holder class is first used. If
 * no matching method exists, suppress does nothing. Any throwable raised during the call is
 * rethrown unchanged, including checked ones, through the generic rethrow helper.
 */
package support.throwable;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.random.FallbackThreadLocalRandom;
import kotlin.random.Random;

import java.lang.reflect.Method;

public class ReflectiveSuppressor {

    /**
     * A null argument fails the Intrinsics check, and the catch rethrows that throwable as it is.
     * Errors from invoke stay wrapped in InvocationTargetException.
     */
    public void suppress(Throwable cause, Throwable exception) {
        try {
            Intrinsics.checkNotNullParameter(cause, "cause");
            Intrinsics.checkNotNullParameter(exception, "exception");
            // The first access loads SuppressedMethods and runs its lookup once. The result is
            // null when no matching method was found, and then nothing is added.
            Method addSuppressed = SuppressedMethods.addSuppressedMethod;
            if (addSuppressed != null) {
                addSuppressed.invoke(cause, exception);
            }
        } catch (Throwable thrown) {
            // rethrow always throws; the throw keyword only tells the compiler that this path
            // ends.
            throw rethrow(thrown);
        }
    }

    /**
     * Returns a new instance on every call.
     */
    public Random createStrategy() {
        return new FallbackThreadLocalRandom();
    }

    // Rethrows the throwable as it is, also when it is a checked exception.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is erased at runtime and T is inferred as RuntimeException at the call site, so
        // a checked exception passes without being declared.
        throw (T) thrown;
    }

    private static final class SuppressedMethods {

        public static final ReflectiveSuppressor.SuppressedMethods INSTANCE;
        public static final Method addSuppressedMethod;
        public static final Method getSuppressedMethod;

        static {
            INSTANCE = new ReflectiveSuppressor.SuppressedMethods();

            // getMethods returns public methods, inherited ones included.
            Method[] throwableMethods = Throwable.class.getMethods();
            Intrinsics.checkNotNullExpressionValue(throwableMethods, "throwableMethods");
            Method candidate = null;
            for (Method method : throwableMethods) {
                if (Intrinsics.areEqual(method.getName(), "addSuppressed")) {
                    Class[] parameterTypes = method.getParameterTypes();
                    Intrinsics.checkNotNullExpressionValue(parameterTypes,
                            "it.parameterTypes");
                    // singleOrNull yields the type only when there is exactly one parameter, so
                    // only an addSuppressed(Throwable) overload matches.
                    if (Intrinsics.areEqual(ArraysKt.singleOrNull(parameterTypes),
                            Throwable.class)) {
                        candidate = method;
                        break;
                    }

                }
            }
            addSuppressedMethod = candidate;
            Method suppressed = null;
            for (Method element : throwableMethods) {
                // Matched by name only; the first method found is kept.
                if (Intrinsics.areEqual(element.getName(), "getSuppressed")) {
                    suppressed = element;
                    break;
                }

            }
            getSuppressedMethod = suppressed;
        }
    }
}
