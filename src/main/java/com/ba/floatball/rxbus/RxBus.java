package com.ba.floatball.rxbus;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * Process-wide event bus: what is posted reaches every live subscriber of its type.
 */
public class RxBus {
	private static final RxBus DEFAULT = new RxBus();
	private final Subject<Object> mBus = PublishSubject.create().toSerialized();

	public static RxBus getDefault() {
		return DEFAULT;
	}

	public void post(Object event) {
		mBus.onNext(event);
	}

	public <T> Observable<T> toObservable(Class<T> eventType) {
		return mBus.ofType(eventType);
	}
}
