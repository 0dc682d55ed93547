package localserver;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Starts the loopback server, and so installs its trust, before Robolectric creates the
 * application: the app's start-up requests fix the trust they use when they first set up TLS
 * (Conscrypt keeps its default trust manager once made; RequestApi keeps the one it was built with).
 */
public class LocalServerPlugin implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        try {
            LocalServer.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
