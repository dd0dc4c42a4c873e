package iaik.server.modules.xml;

import iaik.ixsil.init.IXSILInit;

import org.apache.xerces.xni.XNIException;
import org.apache.xerces.xni.parser.XMLErrorHandler;
import org.apache.xerces.xni.parser.XMLParseException;

/**
 * XNI error handler. A problem the configuration wants reported is rethrown and aborts the parse.
 * Any other problem is ignored and parsing goes on.
 */
class MOADOMUtilsXMLErrorHandler implements XMLErrorHandler {
  
  /** Constant for reporting warning errors. */
  protected final static int WARNING_ = 1;
  
  /** Constant for reporting simple errors. */
  protected final static int ERROR_ = 2;
  
  /** Constant for reporting fatal errors. */
  protected final static int FATAL_ = 3;

  public void warning(String domain, String key, XMLParseException exception)
      throws XNIException {
    

    // check if this error should be reported or not
    boolean reportError = report("DOMUtils.ErrorHandler.reportWarnings",
        exception, WARNING_);
    if(reportError) {
      throw exception;
    }
  }

  public void error(String domain, String key, XMLParseException exception)
      throws XNIException {
      
    // check if this error should be reported or not
    boolean reportError = report("DOMUtils.ErrorHandler.reportErrors",
        exception, ERROR_);
    if (reportError) {
      throw exception;
    }
  }

  public void fatalError(String domain, String key, XMLParseException exception)
      throws XNIException {
      
    // check if this error should be reported or not
    boolean reportError = report("DOMUtils.ErrorHandler.reportFatalErrors",
        exception, FATAL_);
    if(reportError) {
      throw exception;
    }
    
  }
  
  /** 
   * Checks if a given exception and level is to be reported or not. This
   * depends on the <code>reportProperty</code> given. 
   * 
   * @param reportProperty String denoting the property for controlling
   *   reporting.
   * @param exception the exception for which this method checks if it should
   *   be reported or not.
   * @param severity the level of severity for the exception, can be the
   *   protected constants of this class, e.g. WARNING_, ERROR_ or FATAL_, or
   *   any other additional severity level.
   * 
   * @return <code>true</code> if the given error should be reported through
   *   an exception.
   */
  protected boolean report(String reportProperty, XMLParseException exception,
      int severity) {
      
    // get the reportProperty
    String reportStr = null;
    // Overwritten on every path below.
    boolean reportConfigurationFound = true;
    try {
      // The setting must be exactly "true" or "false", case-sensitive. A missing value, any other
      // text or an exception falls back to the default.
      reportStr = IXSILInit.getInitProperty(reportProperty);
      // this has to be either "true" or "false"
      reportConfigurationFound = 
        "true".equals(reportStr) || "false".equals(reportStr);
    } catch (Exception e) {
      // nothing to do here, report the configuration as not found in this case
      reportConfigurationFound = false;
    }
    
    // if the configuration IS found then return the according value
    if(reportConfigurationFound) {
      // The debug print happens whether or not the problem is reported.
      if(IXSILInit.getPrintDebugLog()) {
        printException(exception, severity);
      }
      // A configured "false" suppresses even fatal errors.
      return "true".equals(reportStr);
    } else {    
      // IF NOT found, only report fatal errors
      if(IXSILInit.getPrintDebugLog()) {
        printException(exception, severity);
      }
      // The default reports only fatal errors.
      return (severity == FATAL_);
    }
  }

  /**
   * Prints out a given exception.
   * 
   * @param exception the exception to print out.
   * @param severity the level of severity. See <code>report</code> 
   *   function for details.
   */
  protected void printException(XMLParseException exception, int severity) {
    // An unknown severity prints no prefix. Output starts e.g. "Warning processing XML data:".
    switch(severity) {
      case WARNING_:
        IXSILInit.getDebugLogPrintStream().print("Warning");
        break;
      case ERROR_:
        IXSILInit.getDebugLogPrintStream().print("Error");
        break;
      case FATAL_:
        IXSILInit.getDebugLogPrintStream().print("Fatal Error");
        break;
    }
    IXSILInit.getDebugLogPrintStream().println(
      " processing XML data:");
    // May be null, e.g. for the re-parsed signature element; it then prints as "null".
    String systemId = exception.getExpandedSystemId();
    IXSILInit.getDebugLogPrintStream().println(
      "  System ID: " + systemId);
    IXSILInit.getDebugLogPrintStream().println(
      "  Line no: " + exception.getLineNumber());
    IXSILInit.getDebugLogPrintStream().println(
      "  Column no: " + exception.getColumnNumber());
    IXSILInit.getDebugLogPrintStream().println(
      "  Message: " + exception.getMessage());
    IXSILInit.getDebugLogPrintStream().flush();
  }

}
