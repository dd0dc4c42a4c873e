/*
 * CMS signed attribute holding a mime type as an ASN.1 UTF8String under its own object identifier.
 * The static block registers the class with Attribute under that identifier. Values are set from a
 * String or decoded from an ASN1Object, and toASN1Object returns the stored string as is.
 */
package iaik.server.modules.cmssign;

import iaik.asn1.ASN;
import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.ObjectID;
import iaik.asn1.UTF8String;
import iaik.asn1.structures.Attribute;
import iaik.smime.ess.ESSAttributeValue;

public class MimeType extends ESSAttributeValue
{

  public final static ObjectID oid = new ObjectID("0.4.0.1733.2.1", "mime-type");

  static
  {
    Attribute.register(oid, MimeType.class);
  }
  
  private UTF8String mimeType_;
  
  public MimeType()
  {
    
  }
  
  /**
   * 
   * @param mimeType the mime type, must not be null
   */
  public MimeType(String mimeType)
  {
    this();
    
    // Rejecting null means instances built from a String always have a value to encode.
    if (mimeType == null)
    {
      throw new IllegalArgumentException("mimeType must not be null!");
    }
    
    mimeType_ = new UTF8String(mimeType);
  }
  
  /**
   * 
   * @param obj the ASN.1 UTF8String to decode
   * @throws CodingException if obj is not a UTF8String
   */
  public MimeType(ASN1Object obj) throws CodingException
  {
    this();
    decode(obj);
  }
  
  /**
   * 
   * @return the mime type, or null if not set
   */
  public String getMimeType()
  {
    // Null only for instances from the no-argument constructor that were never decoded.
    return mimeType_ == null ? null : (String)mimeType_.getValue();
  }

  public void decode(ASN1Object obj) throws CodingException
  {
    if (!(obj.isA(ASN.UTF8String)))
    {
      throw new CodingException("Invalid ASN.1 type (" + obj.getAsnType() + "). Must be UTF8String!");
    }
    // The decoded object is kept by reference, not copied.
    mimeType_ = (UTF8String)obj;
  }
    
  public ASN1Object toASN1Object()
  {
    // Null if no value was set or decoded.
    return mimeType_;
  }

  public ObjectID getAttributeType() 
  {
    return oid;
  }
  
  public boolean equals(Object obj)
  {
    boolean equal = true;
    
    if (this != obj)
    {
      equal = false;
      if (obj instanceof MimeType)
      {
        MimeType other = (MimeType)obj;
        // Two instances without a value are equal; one with and one without are not.
        if (mimeType_ != null && other.mimeType_ != null)
        {
          equal = mimeType_.equals(other.mimeType_);
        }
        else
        {
          equal = (mimeType_ == null && other.mimeType_ == null);
        }
      }
    }
    return equal;
  }
  
  public int hashCode()
  {
    // Matches equals: instances without a value all hash to 0.
    return mimeType_ == null ? 0 : mimeType_.hashCode();
  }
  
  public String toString()
  {
    return "mimeType: " + (mimeType_ == null ? "" : mimeType_.getValue()) + "\n";
  }
}
