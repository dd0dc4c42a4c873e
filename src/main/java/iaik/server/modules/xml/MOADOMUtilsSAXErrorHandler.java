package iaik.server.modules.xml;

import iaik.ixsil.init.IXSILInit;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Implements the default error handler for parsing errors.
 * If the IXSIL initialization parameter DOMUtils.ErrorHandler.reportErrors,
 * DOMUtils.ErrorHandler.reportWarnings or DOMUtils.ErrorHandler.reportFatalErrors
 * is defined to "true", the error, warning or fatal error is reported back to the
 * calling application. If the parameter is defined to "false", it
 * gets printed to the IXSIL debug log stream when the debug log is enabled, otherwise
 * it is ignored. When any of the parameters DOMUtils.ErrorHandler.reportErrors,
 * DOMUtils.ErrorHandler.reportWarnings or DOMUtils.ErrorHandler.reportFatalErrors is not found
 * in the system configuration, fatal parsing errors are reported back to the calling
 * application, while all parsing problems are printed to the IXSIL debug log stream when
 * the debug log is enabled.
 */
public class MOADOMUtilsSAXErrorHandler implements ErrorHandler {

	public MOADOMUtilsSAXErrorHandler() {
	}
	
	public void error(SAXParseException exception) throws SAXException {
		report("DOMUtils.ErrorHandler.reportErrors",exception);
	}

	public void fatalError(SAXParseException exception) throws SAXException {
		report("DOMUtils.ErrorHandler.reportFatalErrors",exception);
	}

	public void warning(SAXParseException exception) throws SAXException {
		report("DOMUtils.ErrorHandler.reportWarnings",exception);
	}
	
	/**
	 * Returning normally lets the parser go on, because continue-after-fatal-error is on. Throwing
	 * aborts the parse.
	 */
	protected void report(String reportProperty, SAXParseException exception) throws SAXException {
		// report back to the calling application or eat the exception
		String reportStr= null;
		boolean reportConfigurationFound = true;
		try {
			reportStr = IXSILInit.getInitProperty(reportProperty);
			// Only the exact strings "true" and "false" count as a configuration. Any other value,
			// a missing property or a failing lookup selects the fallback below.
			reportConfigurationFound = ("true".equals(reportStr)) ||
				("false".equals(reportStr));
		}
		catch( Exception e ) {
			reportConfigurationFound = false;
		}

		if( reportConfigurationFound ) {
			if (IXSILInit.getPrintDebugLog()) {
				printError(reportProperty, exception);
			}

			// With "false" the problem is at most logged and parsing goes on.
			if( "true".equals(reportStr) ) {
				throw exception;
			}
		}
		else {
			//report only fatal errors to the calling application
			if (IXSILInit.getPrintDebugLog()) {
				printError(reportProperty, exception);
			}
			
			// In the fallback, only fatal errors abort, while errors and warnings are at most
			// logged.
			if( "DOMUtils.ErrorHandler.reportFatalErrors".equals(reportProperty) ) {
				throw exception;
			}	
		}
	}
	
	
    protected void printError(String reportProperty, SAXParseException exception) {

    	// Any property other than the warning and error ones is labeled a fatal error.
    	if( "DOMUtils.ErrorHandler.reportWarnings".equals(reportProperty) ) {
    			IXSILInit.getDebugLogPrintStream().print("Warning");		
    	} else if( "DOMUtils.ErrorHandler.reportErrors".equals(reportProperty) ) {
    		IXSILInit.getDebugLogPrintStream().print("Error");
    	}
    	else {
    		IXSILInit.getDebugLogPrintStream().print("Fatal Error");
    	}

        IXSILInit.getDebugLogPrintStream().println(" processing XML data:");
        String systemId = exception.getSystemId();

        IXSILInit.getDebugLogPrintStream().println("  System ID: "+systemId);
        // The parser supplies line and column. Both are -1 when unknown.
        IXSILInit.getDebugLogPrintStream().println("  Line no: "+exception.getLineNumber());
        IXSILInit.getDebugLogPrintStream().println("  Column no: "+exception.getColumnNumber());
        IXSILInit.getDebugLogPrintStream().println("  Message: "+exception.getMessage());
        IXSILInit.getDebugLogPrintStream().flush();
        
    }	
}
