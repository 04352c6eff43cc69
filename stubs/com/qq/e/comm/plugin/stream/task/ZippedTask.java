// Stand-in for ZippedTask of Tencent's GDT ad SDK stream plugin (not served): runs two tasks on the
// same input and combines their results.
package com.qq.e.comm.plugin.stream.task;

public class ZippedTask<P, T1, T2, R> extends Task<P, R> {
    private final Task<P, T1> first;
    private final Task<P, T2> second;
    private final BiTaskFunction<T1, T2, R> combiner;

    public ZippedTask(Task<P, T1> first, Task<P, T2> second, BiTaskFunction<T1, T2, R> combiner) {
        this.first = first;
        this.second = second;
        this.combiner = combiner;
    }

    @Override
    public R execute(P param) throws Exception {
        return combiner.apply(first.execute(param), second.execute(param));
    }
}
