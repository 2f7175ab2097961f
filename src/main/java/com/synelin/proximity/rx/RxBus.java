/*
 * Process-wide event bus over a single lazily created PublishSubject. publish pushes a message to
 * every consumer subscribed at that moment. subscribe registers a consumer under an owner key, and
 * each owner's subscriptions collect in one CompositeDisposable. unregister disposes all of an
 * owner's subscriptions at once and forgets the owner.
 */
package com.synelin.proximity.rx;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;

import java.util.HashMap;
import java.util.Map;

public class RxBus {

	private static PublishSubject<Object> sSubject;
	/**
	 * Maps each owner to its disposables. An entry exists from the owner's first subscribe until
	 * unregister removes it.
	 */
	private static Map<Object, CompositeDisposable> sSubscriptionsMap = new HashMap<>();

	private RxBus() {
	}

	private static PublishSubject<Object> getSubject() {
		if (sSubject == null) {
			sSubject = PublishSubject.create();
			sSubject.subscribeOn(AndroidSchedulers.mainThread());
		}
		return sSubject;
	}

	/** Retrieve Storage for subscriber. */
	private static CompositeDisposable getCompositeDisposable(Object object) {
		// The container is created on first use, so repeated subscribes by the same owner share
		// one container.
		CompositeDisposable subscription = sSubscriptionsMap.get(object);
		if (subscription == null) {
			subscription = new CompositeDisposable();
			sSubscriptionsMap.put(object, subscription);
		}
		return subscription;
	}

	/** Subscribe to the {@link #sSubject}. */
	public static void subscribe(Object subscriber, Consumer<Object> action) {
		Disposable subscription = getSubject().subscribe(action);
		getCompositeDisposable(subscriber).add(subscription);
	}

	/** Unregister the subscriber from this event channel. */
	public static void unregister(Object subscriber) {
		// The entry is removed before disposing, so a later subscribe by the same owner starts
		// with a fresh container.
		CompositeDisposable subscription = sSubscriptionsMap.remove(subscriber);
		if (subscription != null) {
			subscription.dispose();
		}
	}

	/** Publish an {@link Object} to the {@link #sSubject}. */
	public static void publish(Object message) {
		// A PublishSubject delivers only to observers subscribed when onNext runs, so a message
		// published with no subscribers reaches no one.
		getSubject().onNext(message);
	}

}
