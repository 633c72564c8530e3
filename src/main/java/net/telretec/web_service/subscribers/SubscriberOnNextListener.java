/*
 * Generic one-method callback that receives each value of type T through onNext.
 */
package net.telretec.web_service.subscribers;

public interface SubscriberOnNextListener<T> {
    void onNext(T t);
}
