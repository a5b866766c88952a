/*
 * Acts as an in-process event bus for Message2 values, keyed by the int from getWhat. Every post
 * goes to one PublishSubject, and each subscription filters that stream on a scheduler for the
 * keys it wants. postSticky also stores the message per key, so later subscribers get the last
 * stored message for each of their keys before any live events. Optional logging wraps delivery,
 * and an optional check rejects unsorted interest arrays.
 */
package com.valvirex.rxbus;

import android.log.L;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RxBus {

    /**
     * Only the scheduler can be set here, so logging and checkOrder stay false in every bus this
     * builder makes.
     */
    public static class Builder {
        private Scheduler scheduler;
        private boolean logging;
        private boolean checkOrder;

        public Builder() {
        }

        public Builder withScheduler(Scheduler scheduler) {
            this.scheduler = scheduler;
            return this;
        }

        /**
         * A null scheduler falls back to the io scheduler.
         */
        public RxBus build() {
            Scheduler busScheduler;
            if (scheduler == null) {
                busScheduler = io.reactivex.schedulers.Schedulers.io();
            } else {
                busScheduler = scheduler;
            }
            return new RxBus(busScheduler, logging, checkOrder);
        }

    }

    /**
     * A PublishSubject passes each event only to observers that are subscribed at that moment and
     * keeps nothing, so any replay has to come from stickyEvents.
     */
    private final Subject<Message2> subject;
    /**
     * Holds the latest sticky message for each getWhat value; a new postSticky with the same key
     * replaces the old one.
     */
    private final Map<Integer, Message2> stickyEvents;
    private final Scheduler scheduler;
    private final boolean logging;
    private final boolean checkOrder;

    private RxBus(Scheduler scheduler, boolean logging, boolean checkOrder) {
        this.scheduler = scheduler;
        this.logging = logging;
        this.checkOrder = checkOrder;
        this.subject = PublishSubject.create();
        this.stickyEvents = new ConcurrentHashMap<>();
    }

    /**
     * Linear search that returns the first match's position or -1. It does not depend on the order
     * of the array.
     */
    private int indexOf(Integer[] haystack, int needle) {
        int i = 0;
        while (i < haystack.length) {
            if (haystack[i] != needle) {
                i++;
            } else {
                return i;
            }
        }
        return -1;
    }

    /**
     * The returned consumer only logs; onNext is captured so the log line can name the target.
     */
    private Consumer<Message2> createDispatcher(final Consumer<Message2> onNext) {
        return new Consumer() {
            @Override
            public void accept(Object event) throws Exception {
                RxBus.logDispatch(onNext, (Message2) event);
            }

        };
    }

    /**
     * With logging on, each event is logged through doOnNext before onNext gets it.
     */
    private Disposable subscribeWithLog(Consumer<Message2> onNext, Observable<Message2> o) {
        if (logging) {
            return o.doOnNext(createDispatcher(onNext)).subscribe(onNext);
        } else {
            return o.subscribe(onNext);
        }

    }

    /**
     * observeOn comes before filter, so the predicate runs on the given scheduler's thread as
     * well.
     */
    private Observable<Message2> filterOn(Predicate<Message2> filter, Scheduler scheduler) {
        return subject.observeOn(scheduler).filter(filter);
    }

    private static void logDispatch(final Consumer onNext, Message2 event) throws Exception {
        L.d("Rxbus", String.format("dispatch event %s to %s", event, onNext));
    }

    /**
     * Compares the array with a sorted copy, so {3,1} throws while {1,1,2} passes.
     */
    private void assertSorted(Integer[] interests) {
        Integer[] sorted = Arrays.copyOf(interests, interests.length);
        Arrays.sort(sorted);

        if (!Arrays.equals(sorted, interests)) {
            throw new IllegalArgumentException("interests should be ordered");
        }
    }

    public Disposable subscribe3(final Integer[] interests,
            final Consumer<Message2> onNext) {
        return subscribe2(interests, onNext, scheduler);
    }

    /**
     * A null scheduler means the bus's own scheduler. Stored sticky messages are replayed first,
     * then live events are delivered.
     */
    public Disposable subscribe2(final Integer[] interests,
            final Consumer<Message2> onNext, Scheduler scheduler) {
        if (checkOrder) {
            assertSorted(interests);
        }

        if (scheduler == null) {
            scheduler = this.scheduler;
        }

        // deliver already posted sticky events for the interests first
        Observable<Message2> install = Observable.fromArray(interests)
                .observeOn(scheduler)
                .filter(new Predicate() {
                    @Override
                    public boolean test(Object integer) throws Exception {
                        // Interests with nothing stored are dropped here, before the lookup in
                        // map.
                        return stickyEvents.containsKey(integer);
                    }
                })
                .map(new Function() {
                    @Override
                    public Message2 apply(Object integer) throws Exception {
                        return stickyEvents.get(integer);
                    }

                })
                .filter(new Predicate() {
                    @Override
                    public boolean test(final Object event) throws Exception {
                        // Guards against an entry being removed between the containsKey check and
                        // the get.
                        return event != null;
                    }

                });
        // The Disposable from this replay subscription is not kept; the one returned covers only
        // the live stream.
        subscribeWithLog(onNext, install);
        Predicate<Message2> filter = new Predicate() {
            @Override
            public boolean test(final Object event) throws Exception {
                return matchesAny(interests, (Message2) event);
            }

        };
        // With interests {1,3} and a sticky stored under 3, onNext first gets that stored message,
        // then every posted message whose getWhat is 1 or 3.
        return subscribeWithLog(onNext, filterOn(filter, scheduler));
    }

    private static boolean matchesId(Integer interest, Message2 event) throws Exception {
        return interest.intValue() == (event.getWhat());
    }

    private boolean matchesAny(Integer[] interests, Message2 event) throws Exception {
        return indexOf(interests, event.getWhat()) >= 0;
    }

    private static void logEvent(final Message2 event) throws Exception {
        L.d("Rxbus", String.format("dispatch event %s", event));
    }

    /**
     * Emits the stored sticky for interest, if there is one, and then live events with the same
     * key. concatWith subscribes to the live stream only after the one-item source completes. The
     * sticky item is emitted on the subscribing thread, while live items arrive on the bus
     * scheduler.
     */
    public Observable<Message2> observeSticky(final Integer interest) {
        Observable<Message2> sticky = Observable.just(interest)
                .filter(new Predicate() {
                    @Override
                    public boolean test(Object integer) throws Exception {
                        return stickyEvents.containsKey(integer);
                    }

                })
                .map(new Function() {
                    @Override
                    public Message2 apply(Object integer) throws Exception {
                        return stickyEvents.get(integer);
                    }

                })
                .filter(new Predicate() {
                    @Override
                    public boolean test(final Object event) throws Exception {
                        return event != null;
                    }

                })
                .concatWith(filterOn(new Predicate() {
                    @Override
                    public boolean test(final Object event) throws Exception {
                        return matchesId(interest, (Message2) event);
                    }

                }, scheduler));
        // When logging is on, each item is logged before it goes downstream.
        if (logging) {
            return sticky.doOnNext(new Consumer() {
                @Override
                public void accept(Object event) throws Exception {
                    RxBus.logEvent((Message2) event);
                }

            });
        } else {
            return sticky;
        }
    }

    /**
     * Nothing is stored, so subscribers that join later never see this message.
     */
    public void post(Message2 message) {
        L.i("Rxbus", "post: " + message);
        subject.onNext(message);
    }

    /**
     * The message is stored before it is emitted, so current subscribers get it live and later
     * ones get it as a replay.
     */
    public void postSticky(Message2 message) {
        L.i("Rxbus", "postSticky: " + message);
        stickyEvents.put(message.getWhat(), message);
        subject.onNext(message);
    }

}
