package com.obriro.database.execution2.util;

import com.obriro.database.execution2.DatabaseSession;
import com.obriro.database.execution2.DatabaseSessionListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The listener proxies the sessions and result panels are joined with.
 */
class ListenerAdaptersTest {

    private static DatabaseSessionListener recorder(List<String> log, String name) {
        return new DatabaseSessionListener() {
            @Override
            public void onSessionConnected(DatabaseSession session) {
                log.add(name);
            }
        };
    }

    @Test
    void multicastReachesEveryDelegateInOrderEvenIfOneFails() {
        List<String> log = new ArrayList<>();
        var multicast = new MulticastListenerAdapter<>(DatabaseSessionListener.class);
        DatabaseSessionListener second = recorder(log, "second");
        multicast.addDelegateListener(recorder(log, "first"));
        multicast.addDelegateListener(new DatabaseSessionListener() {
            @Override
            public void onSessionConnected(DatabaseSession session) {
                throw new IllegalStateException("broken listener");
            }
        });
        multicast.addDelegateListener(second);

        multicast.getProxyListener().onSessionConnected(null);
        multicast.getProxyListener().onSessionDisconnected(null);  // a default method: nothing happens
        assertEquals(List.of("first", "second"), log);

        multicast.removeDelegateListener(second);
        multicast.getProxyListener().onSessionConnected(null);
        assertEquals(List.of("first", "second", "first"), log);
        assertEquals(multicast.getProxyListener(), multicast.getProxyListener());
    }

    @Test
    void conditionalPassesCallsOnlyWhileTheConditionHolds() {
        List<String> log = new ArrayList<>();
        AtomicBoolean enabled = new AtomicBoolean(true);
        DatabaseSessionListener listener = WrapperListenerAdapter.conditional(DatabaseSessionListener.class,
                recorder(log, "call"), l -> enabled.get());
        listener.onSessionConnected(null);
        enabled.set(false);
        listener.onSessionConnected(null);
        assertEquals(List.of("call"), log);
    }
}
