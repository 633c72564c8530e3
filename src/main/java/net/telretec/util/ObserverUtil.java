package net.telretec.util;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.Subject;

/**
 * Shares the home page colour with the views that follow it. A new subscriber gets the last colour
 * posted, then every later one.
 */
public class ObserverUtil {
    private static ObserverUtil ourInstance = new ObserverUtil();

    /**
     * toSerialized lets posts come from several threads safely; with no start value, a subscriber
     * before the first post receives nothing until one arrives.
     */
    private final Subject<Integer> homePagerBgColor = BehaviorSubject.<Integer>create().toSerialized();

    public static ObserverUtil getInstance() {
        return ourInstance;
    }

    private ObserverUtil() {
    }

    public Observable<Integer> getHomePagerBgColor() {
        return homePagerBgColor;
    }

    public void postHomePagerBgColor(int color) {
        homePagerBgColor.onNext(color);
    }
}
