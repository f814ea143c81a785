/* Stand-in for RxLife's ObservableLife (not served): subscribes on the calling (main) thread and disposes
   the subscription when the LifecycleOwner reaches ON_DESTROY. */
package com.rxjava.rxlife;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.internal.functions.Functions;
import io.reactivex.rxjava3.internal.observers.LambdaObserver;

public final class ObservableLife<T> {
    private final Observable<T> upstream;
    private final LifecycleOwner owner;

    ObservableLife(Observable<T> upstream, LifecycleOwner owner) {
        this.upstream = upstream;
        this.owner = owner;
    }

    /**
     * Only this form and the Observer form exist here, and completion is ignored; RxLife also has
     * subscribe forms with no arguments, with one consumer, or with an onComplete action.
     */
    public Disposable subscribe(Consumer<? super T> onNext, Consumer<? super Throwable> onError) {
        LambdaObserver<T> observer = new LambdaObserver<>(onNext, onError, Functions.EMPTY_ACTION, Functions.emptyConsumer());
        subscribe(observer);
        return observer;
    }

    public void subscribe(Observer<? super T> observer) {
        Lifecycle lifecycle = owner.getLifecycle();
        LifecycleEventObserver[] watcher = new LifecycleEventObserver[1];
        upstream.doFinally(() -> lifecycle.removeObserver(watcher[0])).subscribe(new Observer<T>() {
            @Override
            public void onSubscribe(Disposable d) {
                watcher[0] = (source, event) -> {
                    if (event == Lifecycle.Event.ON_DESTROY) d.dispose();
                };
                observer.onSubscribe(d);
                if (lifecycle.getCurrentState() == Lifecycle.State.DESTROYED) d.dispose();
                else lifecycle.addObserver(watcher[0]);
            }

            @Override
            public void onNext(T t) {
                observer.onNext(t);
            }

            @Override
            public void onError(Throwable e) {
                observer.onError(e);
            }

            @Override
            public void onComplete() {
                observer.onComplete();
            }
        });
    }
}
