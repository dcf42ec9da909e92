// Stand-in for the logging facade logging.log.Logger (no public artifact): hands errors to Timber.
package logging.log;

import timber.log.Timber;

public class Logger {
    public static void error(Throwable throwable, String message) {
        Timber.e(throwable, message);
    }
}
