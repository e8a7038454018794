/*
 * Builds intents for the game-center app: each action name gets the package's ".action." prefix,
 * and setPackage limits delivery to that package.
 */
package app.launch.config;

import app.device.SystemUtils;

import android.content.Intent;

/**
 * Intents addressed to the game-center app, each carrying the values it is given.
 */
public class IntentFactory {
    /**
     * For example, create("HTML") gives the action GAME_CENTER_PACKAGE followed by ".action.HTML".
     */
    public static final String ACTION_PREFIX = SystemUtils.GAME_CENTER_PACKAGE + ".action.";

    public static Intent create(String action) {
        return new Intent(ACTION_PREFIX + action).setPackage(SystemUtils.GAME_CENTER_PACKAGE);
    }

    public static Intent createHtmlIntent(String url) {
        return create("HTML").putExtra("url", url);
    }

    public static Intent createActivityIntent(String id, String value) {
        return create("ACTIVITY").putExtra("id", id).putExtra("value", value);
    }

    public static Intent createUrlIntent(String url) {
        return create("URL").putExtra("url", url);
    }

    public static Intent createHubIntent() {
        return create("HUB");
    }

    /**
     * The numeric id is sent as a string, the same extra type that createActivityIntent puts under
     * "id".
     */
    public static Intent createActivityIntentById(int id, String title) {
        return create("ACTIVITY").putExtra("id", String.valueOf(id)).putExtra("value", title);
    }

    public static Intent createGiftIntentById(int id) {
        return create("GIFT").putExtra("id", String.valueOf(id));
    }
}
