/*
 * Two-input function that may throw; Task.zip hands one to ZippedTask.
 */
package com.qq.e.comm.plugin.stream.task;

public interface BiTaskFunction<T1, T2, R> {
    R apply(T1 t1, T2 t2) throws Exception;
}
