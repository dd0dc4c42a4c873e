package iaik.server.modules;

import iaik.servertools.Constants;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * <p>Title: IAIKRuntimeExcpetion</p>
 * <p>Description: This class is a helper class for runtime exceptions
 * which allows to wrap another exception.
 * </p>
 *
 * Extended by the possibility to hold an unique identifier.
 *
 * Currently it does not allow to retrieve the stack trace of the wrapped
 * exception by a getWrappedExceptionsStackTrace() or so.
 */
public class IAIKRuntimeException extends RuntimeException
{

  /**
   * The string that acts as indicator in the exceptions stack trace that,
   * from here on, a wrapped exceptions stack trace follows.
   */
  public static final String WRAP_STRING =
    Constants.LINE_SEPARATOR + "---- Wrapping the following ----" +
    Constants.LINE_SEPARATOR;

  /**
   * An exception that was wrapped by this instance.
   */
  protected Throwable wrappedThrowable_ = null;

  /**
   * A unique identifier to identify the exceptions instance.
   */
  protected String id_;

  /**
   * The forbidden default constructor.
   */
  private IAIKRuntimeException()
  {
    // forbidden to be implemented here.
    // only use the other one.
  }

  /**
   * The constructor.
   * @param reason String A description why the exception was thrown.
   * @param wrapped Throwable The throwable that was cathed before the
   *   exception was thrown.
   * @param uniqueIdentifier An unique identifier for, at least this
   *   SI specific, instance, to be able to return to, later on. If null,
   *   no unique id is used; this param will then be ignored and reason will
   *   be used unchnaged.
   */
  public IAIKRuntimeException( final String reason,
                              Throwable wrapped,
                              String uniqueIdentifier)
  {
    // With a non-null id the message becomes "ID: <id> : <reason>"; with a null id it is the
    // reason as given.
    super(getMessage(reason, uniqueIdentifier));
    this.wrappedThrowable_ = wrapped;
    this.id_ = uniqueIdentifier;
  }

  /**
   * Id unique identifier is given, it is returned together with reason;
   * otherwise reason is returned without any changes.
   * @param reason String
   * @param id String
   * @return String An unique identifier, enhanced by reason
   */
  protected static String getMessage( final String reason, String id )
  {
    String result;
    if ( id != null )
    {
      // Uses the prefix from IAIKException, so both exception types format ids the same way.
      StringBuffer sb = new StringBuffer (IAIKException.ID);
      sb.append(id);
      sb.append( " : " );
      sb.append(reason);
      result = sb.toString();
    }
    else
    {
      result = reason;
    }
    return result;
  }

  /**
   * @see #printStackTrace(PrintStream)
   */
  public void printStackTrace ( )
  {
    // The cast picks the PrintStream overload, which then maps null to System.err.
    this.printStackTrace( ( PrintStream ) null );
  }

  /**
   * The wrapped exceptions stack trace is printed at the end of this
   * instances stacktrace.
   * @param ps PrintStream The stream the stack trace is to be written on;
   *   if null, System.err is used
   */
  public void printStackTrace ( PrintStream ps )
  {

    if ( ps == null)
    {
      ps = System.err;
    }

    // The writer is set to flush on each println, so output appears without an explicit flush.
    PrintWriter pw = new PrintWriter( ps, true );
    this.printStackTrace( pw );
  }

  /**
   * The wrapped exceptions stack trace is printed at the end of this
   * instances stacktrace.
   * @param pw PrinterWriter The writer the stack trace is to be written on
   */
  public void printStackTrace ( PrintWriter pw )
  {
    //cause only one to be present at a time.
    synchronized ( pw  )
    {
      super.printStackTrace ( pw );

      //now print the wrappedThrowable_.
      if ( this.wrappedThrowable_ != null )
      {
        // Uses the marker constant from IAIKException, not the equal one declared in this class.
        pw.println( IAIKException.WRAP_STRING );
        this.wrappedThrowable_.printStackTrace( pw );
      }
    }
  }

  /**
   * Returns the unique identifier that was given at construction.
   * @return String
   */
  public String getUniqueId()
  {
    return this.id_;
  }
}
