// Stand-in for the logging facade util.log.Logger (no public artifact): hands messages to Timber.
package util.log;

import timber.log.Timber;

public class Logger {
    public static void log(String message) {
        Timber.d(message);
    }
}
