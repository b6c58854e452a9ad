/*
 * Builds a ParallelFlowable that ParallelFromSource runs over a Source with a given parallelism
 * and prefetch. The two shorter overloads only fill in defaults and delegate to the three-argument
 * form, so all checking and construction happen in one place. On an 8-core device, from(source)
 * equals from(source, 8, k_2.bufferSize()).
 */
package app.parallel;

import io.reactivex.k_2;

import operators.ParallelFromSource;
import plugins.AssemblyHooks;
import streams.Source;
import validation.Checks;

public abstract class ParallelFlowable<T> {
    public static <T> ParallelFlowable<T> from(Source<? extends T> source) {
        return from(
                source,
                Runtime.getRuntime().availableProcessors(),
                k_2.bufferSize());
    }

    public static <T> ParallelFlowable<T> from(Source<? extends T> source, int parallelism) {
        return from(
                source,
                parallelism,
                k_2.bufferSize());
    }

    public static <T> ParallelFlowable<T> from(
            Source<? extends T> source, int parallelism, int prefetch) {

        // Arguments are checked before the operator is created, and callers receive whatever
        // AssemblyHooks.onAssembly returns for the new ParallelFromSource.
        Checks.requireNonNull(source, "source");
        Checks.verifyPositive(parallelism, "parallelism");
        Checks.verifyPositive(prefetch, "prefetch");

        return AssemblyHooks.onAssembly(new ParallelFromSource<>(source, parallelism, prefetch));
    }

}
