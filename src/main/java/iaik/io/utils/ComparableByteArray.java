package iaik.io.utils;

import java.util.Arrays;

/**
 * Makes byte arrays usable as hash keys and sortable, by content.
 */
public class ComparableByteArray
    implements Comparable
{
/**
  * Tests if two byte array compare equal by comparing all their elements.
  * 
  * @param array1
  * @param array2
  * @return <code>true</code> if the arrays compare equal.
  */
public static boolean equals (byte[] array1, byte[] array2) {
  boolean equal = false;
  if (array1 == array2) {
    equal = true;
  } else if ((array1== null) || (array2 == null)) {
    equal = false;
  } else {
    equal = Arrays.equals (array1, array2);
  } // if
  return equal;
} // equals





/** The byte array this object is wrapping. */
protected byte[] array_;





public ComparableByteArray (byte[] array){
  if (array == null) {
    throw new NullPointerException
      ("Argument \"array\" must not be null.");
  }
  // The array is kept, not copied, so later writes to it change equals, hashCode and ordering.
  array_ = array;
}





public boolean equals (Object otherObject) {
  boolean equal = false;
  if (otherObject instanceof ComparableByteArray) {
    ComparableByteArray other = (ComparableByteArray)otherObject;
    equal = ((this == other) || Arrays.equals (array_, other.array_));
  } // if
  return equal;
} // equals





public byte[] getArray () {
  return array_; // Make sure not to change the returned array otherwise hashing will mess up.
} // getArray

 




public int hashCode () {
  int hash = 0;
  if (array_ != null) {
    // only the first 4 bytes contribute to the hash:
    for (int i=0; (i<4) && (i<array_.length); i++) {
      // Byte i lands at bit offset 8*i, e.g. {0x01, 0x02} hashes to 0x0201; arrays sharing their
      // first four bytes always collide.
      hash = hash ^ ((0x000000ff & ((int)array_[i])) << ((i%4) << 3));
    }
  } // if
  return hash;
}




public int compareTo (Object otherObject) {
  ComparableByteArray other = (ComparableByteArray)otherObject;
  int discriminant = 0;
  byte thisByte;
  byte otherByte;
  // Bytes compare as signed, so 0x80 (-128) sorts before 0x01; a shared prefix puts the shorter
  // array first.
  for (int i=0; (i<array_.length) && (i<other.array_.length); i++) {
    thisByte = array_[i];
    otherByte = other.array_[i];
    if (thisByte < otherByte) {
      discriminant = -1;
      break;
    } else if (thisByte > otherByte) {
      discriminant = 1;
      break;
    }
  } // for (all bytes)
  if (discriminant == 0) {
    if (array_.length < other.array_.length) {
      discriminant = -1;
    } else if (other.array_.length < array_.length) {
      discriminant = 1;
    }
  } // if (still equal after comparing all common bytes)
  return discriminant;
} // compareTo



} // class ComparableByteArray
