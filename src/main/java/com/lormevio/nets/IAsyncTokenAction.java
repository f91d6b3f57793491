/*
 * Contract for actions that build, track and cancel an AsyncToken; doAction may throw
 * AsyncTokenActionCancelException, and cancel takes a notify flag.
 */
package com.lormevio.nets;

/**
 * 可取消的阻塞式加载：doAction 在工作线程上等待 token 的结果
 */
public interface IAsyncTokenAction<T> {

    void clearAsyncToken();

    AsyncToken<T> contructAsyncToken();

    boolean getTokenIsCanceled();

    AsyncToken<T> getCurrentAsyncToken();

    void cancel(boolean isNotify);

    T doAction(AsyncToken<T> token, boolean isAsync) throws AsyncTokenActionCancelException;
}
