/*
 * Declares a queue contract for module work: enqueue takes a ModuleAdapter with an IntRange, while
 * drain and clear act on queued work. QueueItem is a nested entry type.
 */
package app.core;

import androidx.annotation.NonNull;

import kotlin.ranges.IntRange;
import app.detail.modules.ModuleProvider;

import java.util.Objects;

import module.adapter.ModuleAdapter;

public interface TaskQueue
{
    void enqueue(@NonNull final ModuleAdapter key,
                 @NonNull final IntRange stateListener);

    void drain();

    public void clear();

    /**
     * Natural ordering uses only priority, smaller values first, while equals and hashCode use
     * only key. Two items for the same provider are therefore equal whatever their label or
     * priority.
     */
    static class QueueItem implements Comparable<QueueItem>
    {
        ModuleProvider key;

        String label;

        int priority;

        public QueueItem(ModuleProvider key, String label, int priority)
        {
            this.key = key;
            this.label = label;
            this.priority = priority;
        }

        @Override
        public int compareTo(QueueItem o)
        {
            return Integer.compare(priority, o.priority);
        }

        @Override
        public boolean equals(Object o)
        {
            if (this == o)
            {
                return true;
            }

            if (o == null || getClass() != o.getClass())
            {
                return false;
            }

            QueueItem queueItem = (QueueItem) o;

            return Objects.equals(key, queueItem.key);
        }

        @Override
        public int hashCode()
        {
            return Objects.hash(key);
        }
    }
}
