/*
 * Names the four target levels as strings and offers ALL for checking a getTargetLevel value.
 */
package iaik.server.modules;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public interface SignatureVerificationProfile {

  public static final String LEVEL_B = "B";
  public static final String LEVEL_T = "T";
  public static final String LEVEL_LT = "LT";
  public static final String LEVEL_LTA = "LTA";
  
  /**
   * Membership uses String.equals, so "LT" is a member while "lt" is not.
   */
  public static final Set ALL = new HashSet( Arrays.asList( 
      new String[] { LEVEL_B, LEVEL_T, LEVEL_LT, LEVEL_LTA } ) );
  
  public String getTargetLevel();
  
}
