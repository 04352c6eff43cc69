/*
 * Task that, when executed, posts its wrapped task to the dispatcher's main-thread handler and
 * returns null.
 */
package com.qq.e.comm.plugin.stream.task;

/**
 * dispatcher桥接使用
 */
class DispatcherTask extends Task {
    Task task;
    Dispatcher dispatcher;

    @Override
    public Object execute(Object t) throws Exception {
        return postTask((Void) t);
    }

    public Void postTask(Void param) {
        dispatcher.handler.post(dispatcher.wrapRunnable(task));
        return null;
    }
}
