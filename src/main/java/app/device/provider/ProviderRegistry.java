package app.device.provider;

import android.content.Context;

/**
 * Holds the application context that SdkContext.init registers for the SDK's providers.
 */
public class ProviderRegistry {
    public static Context context;

    public static void register(Context context) {
        ProviderRegistry.context = context;
    }
}
