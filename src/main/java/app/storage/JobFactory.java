/*
 * Builds a Job from five providers. On each get() the first four providers are read and their
 * values cast to the constructor's types, while the fifth provider is passed on as is, so Job
 * receives the provider itself rather than a value. newInstance casts its third and fourth
 * arguments to DiskCache and Task and throws ClassCastException if they hold other types.
 */
package app.storage;

import w2.b_2;

public final class JobFactory implements b_2 {
    private final a6.a_2 firstProvider;
    private final a6.a_2 secondProvider;
    private final a6.a_2 thirdProvider;
    private final a6.a_2 fourthProvider;
    private final a6.a_2 fifthProvider;

    public JobFactory(a6.a_2 firstProvider, a6.a_2 secondProvider, a6.a_2 thirdProvider, a6.a_2 fourthProvider, a6.a_2 fifthProvider) {
        this.firstProvider = firstProvider;
        this.secondProvider = secondProvider;
        this.thirdProvider = thirdProvider;
        this.fourthProvider = fourthProvider;
        this.fifthProvider = fifthProvider;
    }

    public static JobFactory create(a6.a_2 firstProvider, a6.a_2 secondProvider, a6.a_2 thirdProvider, a6.a_2 fourthProvider, a6.a_2 fifthProvider) {
        return new JobFactory(firstProvider, secondProvider, thirdProvider, fourthProvider, fifthProvider);
    }

    public static Job newInstance(e3.a_2 first, e3.a_2 second, Object diskCache, Object task, a6.a_2 fifthProvider) {
        return new Job(first, second, (DiskCache) diskCache, (Task) task, fifthProvider);
    }

    @Override
    public Job get() {
        return newInstance(
            (e3.a_2) this.firstProvider.get(),
            (e3.a_2) this.secondProvider.get(),
            this.thirdProvider.get(),
            this.fourthProvider.get(),
            this.fifthProvider
        );
    }
}
