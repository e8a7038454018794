package cn.m4399.ea.spi;

/**
 * Implemented by the game: gets either an exception or the call's result.
 */
public interface OnInvokeListener<T> {
    void onExecuted(Exception e, T result);
}
