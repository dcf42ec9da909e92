// Stand-in for the logging facade logging.core.Logger (no public artifact): hands messages to Timber.
package logging.core;

import timber.log.Timber;

public class Logger {
    public static void d(String message) {
        Timber.d(message);
    }
}
