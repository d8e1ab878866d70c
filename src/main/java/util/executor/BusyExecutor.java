/*
 * An Executor that can also report whether it is currently busy.
 */
package util.executor;

import java.util.concurrent.Executor;

public interface BusyExecutor extends Executor {
    boolean isBusy();
}
