package iaik.server.modules.xml;

import java.util.List;

/**
 * The XAdES SignaturePolicyIdentifier qualifying property.
 */
public interface SignaturePolicyIdentifier extends Property {

	/**
	 * An explicit signature policy.
	 */
	public interface SignaturePolicyId {

		/**
		 * returns the identifier of the policy.
		 */
		public ObjectIdentifier getSigPolicyId();

		/**
		 * returns the transformations applied to the policy document, or <code>null</code>.
		 */
		public List getTransformations();

		/**
		 * returns the name of the hash algorithm of the policy hash.
		 */
		public String getSigPolicyHashAlgorithmName();

		/**
		 * returns the hash value of the policy document.
		 */
		public byte[] getSigPolicyHashValue();

		/**
		 * returns the policy qualifiers (SPURI strings), or <code>null</code>.
		 */
		public List getSigPolicyQualifiers();
	}

	/**
	 * returns whether the policy is implied by the signed data.
	 */
	public boolean isImplied();

	/**
	 * returns the explicit policy, or <code>null</code> if implied.
	 */
	public SignaturePolicyId getSignaturePolicyId();
}
