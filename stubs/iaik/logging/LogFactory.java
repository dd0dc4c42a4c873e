// Stand-in for the maker's logging library (outside code): hands each log on to a
// java.util.logging.Logger of the same name.
package iaik.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LogFactory {

  public static Log getLog(String name) {
    final Logger logger = Logger.getLogger(name);
    return new Log() {
      public boolean isDebugEnabled() { return logger.isLoggable(Level.FINE); }
      public void debug(TransactionId tid, Object m, Throwable t) { log(Level.FINE, tid, m, t); }
      public void info(TransactionId tid, Object m, Throwable t) { log(Level.INFO, tid, m, t); }
      public void warn(TransactionId tid, Object m, Throwable t) { log(Level.WARNING, tid, m, t); }
      public void error(TransactionId tid, Object m, Throwable t) { log(Level.SEVERE, tid, m, t); }
      public void fatal(TransactionId tid, Object m, Throwable t) { log(Level.SEVERE, tid, m, t); }
      private void log(Level level, TransactionId tid, Object m, Throwable t) {
        if (logger.isLoggable(level)) {
          logger.log(level, (tid == null ? "" : "[" + tid + "] ") + m, t);
        }
      }
    };
  }
}
