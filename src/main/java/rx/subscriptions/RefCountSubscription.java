/*
 * Shares one wrapped subscription among many inner subscriptions and unsubscribes it only after
 * the outer subscription is unsubscribed and every inner one has been released. The flag and the
 * live-inner count sit together in one immutable SubscriptionState held by an AtomicReference.
 * Each change builds a new state and installs it with a compareAndSet retry loop, so the flag and
 * the count always change together. Each InnerSubscription has its own 0/1 flag, so it decrements
 * the parent's count at most once.
 */
package rx.subscriptions;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import rx.Subscription;

public final class RefCountSubscription implements Subscription {
    /**
     * Starting state: not unsubscribed, zero inner subscriptions. A single instance can be shared
     * because the state is immutable.
     */
    static final SubscriptionState EMPTY = new SubscriptionState(false, 0);
    private final Subscription subscription;
    /**
     * compareAndSet on this reference compares by identity. That is why every change creates a new
     * SubscriptionState instead of mutating the current one.
     */
    final AtomicReference<SubscriptionState> state = new AtomicReference<>(EMPTY);

    public RefCountSubscription(Subscription subscription) {
        if (subscription == null) {
            throw new IllegalArgumentException("s");
        } else {
            this.subscription = subscription;
        }
    }

    // The wrapped subscription is released only once this one is unsubscribed and no inner subscriptions remain.
    private void unsubscribeIfDone(SubscriptionState oldSubscription) {
        if (oldSubscription.unsubscribed && oldSubscription.count == 0) {
            this.subscription.unsubscribe();
        }
    }

    /**
     * Once the outer subscription is unsubscribed, this hands back Subscriptions.empty() and takes
     * no count. Otherwise it raises the count, e.g. from (false, 2) to (false, 3), and returns an
     * inner subscription bound to this parent.
     */
    public Subscription createInnerSubscription() {
        AtomicReference<SubscriptionState> localState = this.state;

        while(true) {
            SubscriptionState oldSubscription = localState.get();
            if (oldSubscription.unsubscribed) {
                return Subscriptions.empty();
            }

            SubscriptionState newSubscription = oldSubscription.increment();
            // A failed compareAndSet means another thread changed the state meanwhile, so the loop
            // reads it again and retries.
            if (localState.compareAndSet(oldSubscription, newSubscription)) {
                return new InnerSubscription(this);
            }
        }
    }

    /**
     * Called by an inner subscription the first time it is unsubscribed. For example, (true, 1)
     * becomes (true, 0), which releases the wrapped subscription. The check uses the state this
     * thread installed.
     */
    void release() {
        AtomicReference<SubscriptionState> localState = this.state;

        SubscriptionState newSubscription;
        SubscriptionState oldSubscription;
        do {
            oldSubscription = localState.get();
            newSubscription = oldSubscription.decrement();
        } while(!localState.compareAndSet(oldSubscription, newSubscription));

        this.unsubscribeIfDone(newSubscription);
    }

    @Override
    public boolean isUnsubscribed() {
        // Reports only the outer flag; inner subscriptions may still be live while this returns
        // true.
        return this.state.get().unsubscribed;
    }

    @Override
    public void unsubscribe() {
        // The early return makes repeated calls do nothing. (false, 2) becomes (true, 2) and keeps
        // the wrapped subscription until both inners release. (false, 0) becomes (true, 0) and
        // releases it at once.
        AtomicReference<SubscriptionState> localState = this.state;

        SubscriptionState newSubscription;
        SubscriptionState oldSubscription;
        do {
            oldSubscription = localState.get();
            if (oldSubscription.unsubscribed) {
                return;
            }

            newSubscription = oldSubscription.markUnsubscribed();
        } while(!localState.compareAndSet(oldSubscription, newSubscription));

        this.unsubscribeIfDone(newSubscription);
    }

    static final class SubscriptionState {
        final boolean unsubscribed;
        final int count;

        SubscriptionState(boolean u, int c) {
            this.unsubscribed = u;
            this.count = c;
        }

        SubscriptionState increment() {
            return new SubscriptionState(this.unsubscribed, this.count + 1);
        }

        SubscriptionState decrement() {
            return new SubscriptionState(this.unsubscribed, this.count - 1);
        }

        SubscriptionState markUnsubscribed() {
            return new SubscriptionState(true, this.count);
        }
    }

    /**
     * The inherited integer is 0 while active and 1 once unsubscribed.
     */
    static final class InnerSubscription extends AtomicInteger implements Subscription {
        private static final long serialVersionUID = 7005765588239987643L;
        final RefCountSubscription parent;

        public InnerSubscription(RefCountSubscription parent) {
            this.parent = parent;
        }

        @Override
        public boolean isUnsubscribed() {
            return this.get() != 0;
        }

        @Override
        public void unsubscribe() {
            // Only the call that moves 0 to 1 releases the parent, so extra unsubscribe calls
            // never decrement the count again.
            if (this.compareAndSet(0, 1)) {
                this.parent.release();
            }

        }
    }
}
