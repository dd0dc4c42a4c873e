package iaik.server.modules.keys;

import iaik.logging.TransactionId;

/**
 * This class represents a factory for
 * <A HREF="iaik.server.modules.keys.CompositeKeyModule.html"><CODE>CompositeKeyModule</CODE></A>s.
 *
 */
public class CompositeKeyModuleFactory extends KeyModuleFactory
{
  /**
   * This is a prototype instance used to clone instances of
   * <A HREF="iaik.server.modules.keys.KeyModule.html"><CODE>KeyModule</CODE></A>s for this
   * <A HREF="iaik.server.modules.keys.CompositeKeyModule.html"><CODE>CompositeKeyModule</CODE></A>.
   */
  protected volatile KeyModule prototypeInstance_;
  
  /**
   * The constructor creates a new CompositeKeyModuleFactory instance configured with the given
   * <CODE>configuration</CODE>.
   * 
   * @param    moduleConfiguration the configuration to be used.
   */
  public CompositeKeyModuleFactory(CompositeKeyModuleConfiguration moduleConfiguration)
  {
    super(moduleConfiguration);
  }
  
  /**
   * Returns a <CODE>KeyModule</CODE> that supports the given <CODE>transactionId</CODE>.
   * <BR/><BR/>
   * The returned <CODE>KeyModule</CODE> is a <CODE>CompositeKeyModule</CODE> that is configured
   * as specified during creation of this factory.
   *
   * @param    transactionId the <CODE>TransactionId</CODE> to be supported by the returned <CODE>KeyModule</CODE>.
   * 
   * @return the <CODE>KeyModule</CODE> supporting <CODE>transactionId</CODE>.
   */
  public KeyModule getKeyModule(TransactionId transactionId)
  {
	  // The prototype is built once per configuration and cloned on each call, so child modules
	  // are set up only once. The inner check keeps two threads from both building it.
	  KeyModule prototype = prototypeInstance_;
	  if(prototype == null)
		{
      synchronized(this)
  		{
  		  prototype = prototypeInstance_;
  		  if(prototype == null)
  		  {
    		  // It is built without a transaction ID, and each clone receives the caller's ID
    		  // below. A null moduleConfiguration_ makes the composite fall back to its default
    		  // configuration.
    		  prototype = new CompositeKeyModule(log_, null, (CompositeKeyModuleConfiguration) moduleConfiguration_);
    		  prototypeInstance_ = prototype;
  		  }
  		}
		}
		
		KeyModule keyModule = (KeyModule) prototype.clone();
		// The clone passes the ID on to its own cloned children, leaving the prototype untouched.
		keyModule.setTransactionId(transactionId);
		return keyModule;
  }
  
  /**
   * Sets the given <CODE>moduleConfiguration</CODE>.
   * <BR/><BR/>
   * The configuration of this <A HREF="iaik.server.modules.keys.CompositeKeyModuleFactory.html"><CODE>CompositeKeyModuleFactory</CODE></A> is
   * set to <CODE>moduleConfiguration</CODE> and the prototype instance is discarded, so that
   * <A HREF="iaik.server.modules.keys.KeyModule.html"><CODE>KeyModule</CODE></A>s
   * returned afterwards are set up with the new configuration.
   *
   * @param    moduleConfiguration the new configuration.
   * 
   * @exception IllegalArgumentException if the <CODE>moduleConfiguration</CODE> is neither <CODE>null</CODE> nor an instance of
   * <A HREF="iaik.server.modules.keys.CompositeKeyModuleConfiguration.html"><CODE>CompositeKeyModuleConfiguration</CODE></A>.
   */
  protected synchronized void setConfiguration(KeyModuleConfiguration moduleConfiguration)
  {
    if((moduleConfiguration != null) && !(moduleConfiguration instanceof CompositeKeyModuleConfiguration))
    {
      throw new IllegalArgumentException("The \"moduleConfiguration\" must be null of of type iaik.server.modules.keys.CompositeKeyModuleConfiguration.");
    }
    this.moduleConfiguration_ = moduleConfiguration;
		// Dropping the prototype makes the next getKeyModule build a fresh one from the new
		// configuration. Modules already handed out keep the old configuration.
		this.prototypeInstance_ = null;
  }
}
