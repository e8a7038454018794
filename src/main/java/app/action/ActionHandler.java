package app.action;

import android.app.Activity;
import android.support.annotation.Nullable;

import cn.m4399.ea.spi.OnInitGlobalListener;

/**
 * One action that the game starts through GameSdk.
 */
public interface ActionHandler {
    void activate(Activity activity, @Nullable OnInitGlobalListener callback, @Nullable String... args);
}
