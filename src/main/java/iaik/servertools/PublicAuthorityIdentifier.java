package iaik.servertools;

import iaik.asn1.ASN;
import iaik.asn1.ASN1Object;
import iaik.asn1.ASN1String;
import iaik.asn1.BMPString;
import iaik.asn1.BOOLEAN;
import iaik.asn1.ObjectID;
import iaik.asn1.PrintableString;
import iaik.asn1.T61String;
import iaik.asn1.UNIString;
import iaik.asn1.UTF8String;
import iaik.x509.V3Extension;
import iaik.x509.X509ExtensionException;

/**
 * This class defines an extension to put in certificate for indicating that this certificate
 * is a Public Authority certificate i.e. that the subject can act as and is thus trusted as a
 * Public Authority.
 * <p>
 * True is indicated simply by the extension occurring. Alternatively the extension can be
 * used to store a unique identifier to identify this public authority.
 * </p>
 *
 */

public class PublicAuthorityIdentifier extends V3Extension {

    /**
     * The object id of this extension: 1.2.40.0.10.1.1.1
     */
    public static final ObjectID oid
    = new ObjectID("1.2.40.0.10.1.1.1", "PublicAuthorityIdentifier");
    
    /**
     * This string is the identifier for the public authority.
     * This is only valid if set.
     */
    protected ASN1String identifierString_ = null;
    
    /**
     * Without an identifier string this instance encodes as BOOLEAN TRUE.
     */
    public PublicAuthorityIdentifier() { }

    /**
     * This certificate extension is used to indicate that this certificate
     * is a certificate for a public authority and to provide its
     * unique identifier.
     * @param identifierString The identifier for this public authority.

     */
    public PublicAuthorityIdentifier(T61String identifierString) {
        this.identifierString_ = identifierString;
    }
    
    public PublicAuthorityIdentifier(PrintableString identifierString) {
        this.identifierString_ = identifierString;
    }
    
    public PublicAuthorityIdentifier(UNIString identifierString) {
        this.identifierString_ = identifierString;
    }
    
    public PublicAuthorityIdentifier(UTF8String identifierString) {
        this.identifierString_ = identifierString;
    }
    
    public PublicAuthorityIdentifier(BMPString identifierString) {
        this.identifierString_ = identifierString;
    }

    /**
     * Returns the object id of the PublicAuthorityIdentifier extension
     * i.e. 1.2.40.0.10.1.1.1
     * @return ObjectID
     */
    public ObjectID getObjectID() {
        return oid;
    }

    /** Initialize this object with the value in the ASN1Object structure.
     * @param object Object value for this extension, either a BOOLEAN that must be TRUE,
     * or a TeletexString, PrintableString, UniversalString, UTF8String or BMPString
     * holding the identifier of this public authority.
     */
    public void init(ASN1Object object) throws X509ExtensionException {
        // A null object throws NullPointerException here.
        if (object.isA(ASN.BOOLEAN)) {
            // the value is a boolean, which must be TRUE
            boolean indicator = ((Boolean)object.getValue()).booleanValue();
            // A BOOLEAN TRUE leaves identifierString_ as it was, so a previously set string
            // survives this init.
            if (!indicator) {
                throw new X509ExtensionException("Boolean value in PublicAuthorityIdentifier extension must be true but is false!");
            }
        } else if (object.isA(ASN.T61String) ||
                   object.isA(ASN.PrintableString) ||
                   object.isA(ASN.UNIString) ||
                   object.isA(ASN.UTF8String) ||
                   object.isA(ASN.BMPString)) {
            // the value is a string
            identifierString_ = (ASN1String) object;
        } else {
            throw new X509ExtensionException("Value in PublicAuthorityIdentifier extension must be of type BOOLEAN, TeletexString, PrintableString, UniversalString, UTF8String or BMPString!");
        }
    }

    /**
     * Ouputs the contents of this extension in ASN.1, i.e. either the
     * identifier string or BOOLEAN true if no identifier string is set.
     * @return ASN1
     */
    public ASN1Object toASN1Object() {
        // With no string set, the extension is encoded as BOOLEAN TRUE. That is the only boolean
        // value init accepts, so encoding and parsing round-trip.
        return (identifierString_ != null) ? identifierString_ : BOOLEAN.TRUE;
    }
    
    /**
     * The identifierstring for this public authority. Returns null if none is specified.
     * @return ASN1String or null
     */
    public ASN1String getIdentifierString() {
        return identifierString_;
    }
    
    /**
     * Sets the identifier string for this public authority.
     * @param string T61String
     */
    public void setIdentifierString(T61String string) {
        identifierString_ = string;
    }
    
    /**
     * Sets the identifier string for this public authority.
     * @param string PrintableString
     */
    public void setIdentifierString(PrintableString string) {
        identifierString_ = string;
    }

    /**
     * Sets the identifier string for this public authority.
     * @param string UniversalString
     */
    public void setIdentifierString(UNIString string) {
        identifierString_ = string;
    }

    /**
     * Sets the identifier string for this public authority.
     * @param string UTF8String
     */
    public void setIdentifierString(UTF8String string) {
        identifierString_ = string;
    }

    /**
     * Sets the identifier string for this public authority.
     * @param string BMPString
     */
    public void setIdentifierString(BMPString string) {
        identifierString_ = string;
    }

    /**
     * Clear the identifier string.
     */
    public void deleteIdentifierString() {
        identifierString_ = null;
    }

    /**
     * Hashcode is simply the hashcode of the id which is unique
     * @return The hash code
     */
    public int hashCode() {
        // Every instance returns the same hash, which stays consistent with equals because equal
        // objects always share it.
        return oid.hashCode();
    }

    /**
     * Equals depends on the identifier string. Two extensions are equal if both have no
     * identifier string or if both identifier strings are equal.
     * @param otherObject The other object to compare
     * @return true if equal
     */
    public boolean equals(Object otherObject) {
        boolean equal = false;
        if (this == otherObject) {
            equal = true;
        } else if (otherObject instanceof PublicAuthorityIdentifier) {
            PublicAuthorityIdentifier other = (PublicAuthorityIdentifier)otherObject;
            if (identifierString_ != null && other.identifierString_ != null) {
                equal = identifierString_.equals(other.identifierString_);
            } else {
                // Exactly one side holding a string makes the two objects unequal.
                equal = (identifierString_ == null) && (other.identifierString_ == null);
            }
        }
        return equal;
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer();
        if (identifierString_ != null) {
            buffer.append("code: ").append(identifierString_.toString());
        } else {
            buffer.append("isPublicAuthority: true");
        }
        return buffer.toString();
    }
    
}
