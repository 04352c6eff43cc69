// Stand-in for Function of Tencent's GDT ad SDK stream plugin (not served): one step of a task, which
// may also be told of an error; by default it ignores it.
package com.qq.e.comm.plugin.stream.task;

public interface Function<P, R> {
    R apply(P param) throws Exception;

    default void onError(Exception e) {
    }
}
