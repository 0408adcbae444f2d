package atg.xml;

import atg.dtds.j2ee.J2EEEntityResolver;

import java.io.InputStream;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * An entity resolver that maps the additional DTDs supplied by ATG, those
 * under J2EEEntityResolver.ATG_DTD_PREFIX, to local copies held as resources
 * under /atg/dtds/.
 */

public class XMLFileEntityResolver
  implements EntityResolver {

  //-------------------------------------
  // constants
  //-------------------------------------

  /**
   * The resource path the local copies of the ATG DTDs are held under.
   */
  public static final String ATG_DTD_RESOURCE_PREFIX = "/atg/dtds/";

  //-------------------------------------
  // constructors
  //-------------------------------------

  /**
   * Creates a new XMLFileEntityResolver
   */
  public XMLFileEntityResolver() {
  }

  //-------------------------------------
  // methods
  //-------------------------------------

  /**
   * Resolves an ATG DTD's system identifier to its local resource.
   *
   * @return an InputSource on the local copy, or null if the system
   * identifier is not an ATG DTD or has no local copy
   */
  @Override
  public InputSource resolveEntity(String pPublicId, String pSystemId) {
    // A null system identifier, or one outside the ATG prefix, gives null, so SAX falls back to
    // opening the system identifier itself.
    if (pSystemId == null || !pSystemId.startsWith(J2EEEntityResolver.ATG_DTD_PREFIX))
      return null;

    // For example, the prefix followed by "j2ee/dynamoJ2EE_1_3.dtd" becomes
    // "/atg/dtds/j2ee/dynamoJ2EE_1_3.dtd".
    String strResource = ATG_DTD_RESOURCE_PREFIX +
      pSystemId.substring(J2EEEntityResolver.ATG_DTD_PREFIX.length());

    // The leading slash makes the lookup start at the classpath root, not at this class's package.
    InputStream istrm = getClass().getResourceAsStream(strResource);
    if (istrm == null)
      return null;
    return new InputSource(istrm);
  }
}
