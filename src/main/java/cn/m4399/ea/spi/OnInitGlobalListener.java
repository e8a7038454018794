package cn.m4399.ea.spi;

/**
 * Implemented by the game: told the activation state and when init completes.
 */
public interface OnInitGlobalListener {
    void onActivationState(int state, String message);

    void onInitComplete();
}
