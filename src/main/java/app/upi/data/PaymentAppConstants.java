/*
 * Holds shared lookup data for payment apps: a list of known package names, a list of strings
 * treated as null markers, and a name-to-id map filled once by the static block.
 */
package app.upi.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class PaymentAppConstants {
  public static final List<String> knownPackages = new ArrayList<>(Arrays.asList(
    "com.google.android.apps.nbu.paisa.user",//google pay
    "net.one97.paytm",//paytm
    "com.phonepe.app", //phonepe
    "in.org.npci.upiapp", //BHIM
    "in.amazon.mShop.android.shopping") // amazon pay
  );

  public static final List nullValues = new ArrayList(Arrays.asList("null", "undefined"));
  public static HashMap<String,Integer> appIds = new HashMap<>();
  static {
    // Two names map to the same id 1, and every key is uppercase, so a lookup must use that case
    // to find an entry.
    appIds.put( "TEZ", 1);
    appIds.put( "GOOGLE PAY", 1);
    appIds.put( "BHIM", 2);
    appIds.put( "PHONEPE", 3);
    appIds.put( "PAYTM", 4);
    appIds.put( "WHATSAPP", 5);
  }

}
