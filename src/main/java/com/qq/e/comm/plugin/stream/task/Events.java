/*
 * Event types for Dispatcher.post: Event is an empty base, and each subclass carries an int code
 * and a message, with CodeEvent's code readable only inside this package.
 */
package com.qq.e.comm.plugin.stream.task;

public class Events {

    public static class Event {
    }

    public static class StatusEvent extends Event {
        public final int code;
        public final String message;

        public StatusEvent(int code, String message) {
            this.code = code;
            this.message = message;
        }
    }

    public static class CodeEvent extends Event {
        final int code;
        public final String message;

        public CodeEvent(int code, String message) {
            this.code = code;
            this.message = message;
        }
    }
}
