// Stand-in for the Flutter embedding's BinaryMessenger: carries method calls by channel name
// instead of bytes. A call sent to a name that has a handler runs that handler at once (a failing
// handler answers with an error); a call to a name without one is kept in getSentMessages() --
// the calls sent toward Dart, where a test can read them.
package io.flutter.plugin.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    private final List<SentMessage> sent = new ArrayList<>();

    public static final class SentMessage {
        public final String channel;
        public final MethodCall call;

        SentMessage(String channel, MethodCall call) {
            this.channel = channel;
            this.call = call;
        }
    }

    public synchronized void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    public void send(String channel, MethodCall call, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler;
        synchronized (this) {
            handler = handlers.get(channel);
            if (handler == null) {
                sent.add(new SentMessage(channel, call));
                return;
            }
        }
        MethodChannel.Result reply = result != null ? result : new MethodChannel.Result() {
            @Override
            public void success(Object r) {
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
            }

            @Override
            public void notImplemented() {
            }
        };
        try {
            handler.onMethodCall(call, reply);
        } catch (RuntimeException e) {
            reply.error("error", e.getMessage(), null);
        }
    }

    public synchronized List<SentMessage> getSentMessages() {
        return new ArrayList<>(sent);
    }

    /** Drops every handler, as when the engine is destroyed. */
    public synchronized void detach() {
        handlers.clear();
    }
}
