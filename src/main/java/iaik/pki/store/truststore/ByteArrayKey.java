package iaik.pki.store.truststore;

import iaik.pki.PKIRuntimeException;

import java.util.Arrays;

/**
 * Wrapper for byte array to use in a hashtable. Implements equals and hashCode so
 * it behaves fine inside a Hashtable.
 */
public class ByteArrayKey implements Cloneable{

	/**
	 * The byte array.
	 */
	byte[] content_;
	
	/**
	 * Creates a ByteArrayKey wrapping the given byte[].
	 * @param content the byte[] to wrap.
	 */
	public ByteArrayKey(final byte[] content) {
		this.content_ = content;
	}

	/**
	 * the byte[] associated with this key.
	 * @return the byte[] associated with this key.
	 */
	public byte[] get () {
		return content_;
	}
	
	/**
	 * Sets the byte[] associated with this key.
	 * @param content the byte array.
	 */
	public void set(final byte[] content) {
		this.content_ = content;
	}
	
	/**
	 * {@inheritDoc}
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(final Object other) {
		if (other instanceof ByteArrayKey) {
			ByteArrayKey bak = (ByteArrayKey)other;
			return Arrays.equals(bak.get(), this.get());
		} else {
			return false;
		}
	}
	
	/**
	 * {@inheritDoc}
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		// Reads only bytes 0 to 2, so the content must have at least 3 bytes. Keys whose first
		// three bytes match share a hash code, and equals then compares the whole array. Bytes are
		// sign-extended, so a negative byte gives a negative hash. Example: {1,2,3} gives 8|8|6|1
		// = 15.
		return (this.content_)[0] << 3 | (this.content_)[1] << 2 | (this.content_)[2] << 1 | (this.content_)[0];
	}
	
	/**
	 * Clones this ByteArrayKey. The byte array is cloned too.
	 * @return A clone of this ByteArrayKey.
	 */
	public Object clone() {
		ByteArrayKey clone;
		try {
			clone = (ByteArrayKey)super.clone();
		} catch (CloneNotSupportedException cne) {
			throw new PKIRuntimeException("Cloning failed", cne, getClass().getName() + ":1");
		}
		// must copy the array too, Object.clone only makes a shallow copy
		byte[] cb = new byte[this.content_.length];
		System.arraycopy(this.content_, 0, cb, 0, this.content_.length);
		// assign the new content array
		clone.content_ = cb;
		return clone;
	}
	
}
