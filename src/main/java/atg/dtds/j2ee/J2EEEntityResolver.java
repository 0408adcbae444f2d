package atg.dtds.j2ee;

import atg.xml.XMLFileEntityResolver;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * A simple entity resolver that can map http:// J2EE DTD references to local
 * copies on the file system.
 *
 */

public class J2EEEntityResolver
  implements EntityResolver {

  //-------------------------------------
  // constants
  //-------------------------------------

  /**
   * Version 2.2 apps use the java.sun.com/j2ee/dtds/ prefix.
   */
  public static final String SUN_J2EE_1_2_DTD_PREFIX = "http://java.sun.com/j2ee/dtds/";

  /**
   * Version 2.3 apps use the java.sun.com/dtd/ prefix.
   */
  public static final String SUN_J2EE_1_3_DTD_PREFIX = "http://java.sun.com/dtd/";

  /**
   * Custom DTDs by ATG use www.atg.com/j2ee/dtds/ prefix.
   */
  public static final String ATG_J2EE_DTD_PREFIX = "http://www.atg.com/j2ee/dtds/";

  /**
   * Prefix for additional DTDs supplied by ATG.
   */
  public static final String ATG_DTD_PREFIX = "http://www.atg.com/dtds/";

  /**
   * Web service DTDs by IBM
   */
  public static final String IBM_WEBSERVICE_DTD_PREFIX = "http://www.ibm.com/webservices/dtd/";

  /**
   * A set of possible DTD prefixes. System identifiers with these prefixes
   * will have the prefix replaced with the DTD_RESOURCE_PREFIX when looked up
   * as resources.
   */
  public static final String[] SOURCE_PREFIXES = {
      SUN_J2EE_1_3_DTD_PREFIX, ATG_J2EE_DTD_PREFIX, SUN_J2EE_1_2_DTD_PREFIX,
      IBM_WEBSERVICE_DTD_PREFIX
  };

  /**
   * The lengths of the source prefixes corresponding to the SOURCE_PREFIXES array.
   */
  public static final int[] SOURCE_PREFIX_LENGTHS = {
      SOURCE_PREFIXES[0].length(), SOURCE_PREFIXES[1].length(),
      SOURCE_PREFIXES[2].length(), SOURCE_PREFIXES[3].length(),
  };

  /**
   * The URL prefix of the local DTD resources in the system identifier map.
   */
  public static final String DEST_PREFIX = "dynamosystemresource:/";

  /**
   * Path of the bundled DTDs, written without a leading slash. It follows DEST_PREFIX in table
   * entries and is put in front of the remainder in the prefix rule.
   */
  public static final String DTD_RESOURCE_PREFIX = "atg/dtds/j2ee/";

  /**
   * Sun application_1_2.dtd public identifier
   */
  public static final String SUN_APPLICATION_1_2_PUBLIC_IDENTIFIER =
    "-//Sun Microsystems, Inc.//DTD J2EE Application 1.2//EN";

  /**
   * Sun application_1_2.dtd file name
   */
  public static final String SUN_APPLICATION_1_2_DTD = "application_1_2.dtd";

  /**
   * Sun application_1_2.dtd system identifier
   */
  public static final String SUN_APPLICATION_1_2_DTD_IDENTIFIER =
    SUN_J2EE_1_2_DTD_PREFIX + SUN_APPLICATION_1_2_DTD;

  /**
   * Sun application_1_3.dtd public identifier
   */
  public static final String SUN_APPLICATION_1_3_PUBLIC_IDENTIFIER =
    "-//Sun Microsystems, Inc.//DTD J2EE Application 1.3//EN";

  /**
   * Sun application_1_3.dtd file name
   */
  public static final String SUN_APPLICATION_1_3_DTD = "application_1_3.dtd";

  /**
   * Sun application_1_3.dtd system identifier
   */
  public static final String SUN_APPLICATION_1_3_DTD_IDENTIFIER =
    SUN_J2EE_1_3_DTD_PREFIX + SUN_APPLICATION_1_3_DTD;

  /**
   * Sun application-client_1_2.dtd public identifier
   */
  public static final String SUN_APP_CLIENT_1_2_PUBLIC_IDENTIFIER =
    "-//Sun Microsystems, Inc.//DTD J2EE Application Client 1.2//EN";

  /**
   * Sun application-client_1_2.dtd file name
   */
  public static final String SUN_APP_CLIENT_1_2_DTD = "application-client_1_2.dtd";

  /**
   * Sun application-client_1_2.dtd system identifier
   */
  public static final String SUN_APP_CLIENT_1_2_DTD_IDENTIFIER =
    SUN_J2EE_1_2_DTD_PREFIX + SUN_APP_CLIENT_1_2_DTD;

  /**
   * Sun application-client_1_3.dtd public identifier
   */
  public static final String SUN_APP_CLIENT_1_3_PUBLIC_IDENTIFIER =
    "-//Sun Microsystems, Inc.//DTD J2EE Application Client 1.3//EN";

  /**
   * Sun application-client_1_3.dtd file name
   */
  public static final String SUN_APP_CLIENT_1_3_DTD = "application-client_1_3.dtd";

  /**
   * Sun application-client_1_3.dtd system identifier
   */
  public static final String SUN_APP_CLIENT_1_3_DTD_IDENTIFIER =
    SUN_J2EE_1_3_DTD_PREFIX + SUN_APP_CLIENT_1_3_DTD;

  /**
   * Sun connector_1_0.dtd public identifier
   */
  public static final String SUN_CONNECTOR_1_0_PUBLIC_IDENTIFIER =
    "-//Sun Microsystems, Inc.//DTD Connector 1.0//EN";

  /**
   * Sun connector_1_0.dtd file name
   */
  public static final String SUN_CONNECTOR_1_0_DTD = "connector_1_0.dtd";

  /**
   * Sun connector_1_0.dtd system identifier
   */
  public static final String SUN_CONNECTOR_1_0_DTD_IDENTIFIER =
    SUN_J2EE_1_3_DTD_PREFIX + SUN_CONNECTOR_1_0_DTD;

  /**
   * ATG dynamoJ2EE_1_0.dtd public identifier
   */
  public static final String DYN_J2EE_1_0_PUBLIC_IDENTIFIER =
    "-//Art Technology Group, Inc.//DTD Dynamo J2EE Application 1.0//EN";

  /**
   * ATG dynamoJ2EE_1_0.dtd file name
   */
  public static final String DYN_J2EE_1_0_DTD = "dynamoJ2EE_1_0.dtd";

  /**
   * ATG dynamoJ2EE_1_0.dtd system identifier
   */
  public static final String DYN_J2EE_1_0_DTD_IDENTIFIER =
    ATG_J2EE_DTD_PREFIX + DYN_J2EE_1_0_DTD;

  /**
   * ATG dynamoJ2EE_1_1.dtd public identifier
   */
  public static final String DYN_J2EE_1_1_PUBLIC_IDENTIFIER =
    "-//Art Technology Group, Inc.//DTD Dynamo J2EE Application 1.1//EN";

  /**
   * ATG dynamoJ2EE_1_1.dtd file name
   */
  public static final String DYN_J2EE_1_1_DTD = "dynamoJ2EE_1_1.dtd";

  /**
   * ATG dynamoJ2EE_1_1.dtd system identifier
   */
  public static final String DYN_J2EE_1_1_DTD_IDENTIFIER =
    ATG_J2EE_DTD_PREFIX + DYN_J2EE_1_1_DTD;

  /**
   * ATG dynamoJ2EE_1_2.dtd public identifier
   */
  public static final String DYN_J2EE_1_2_PUBLIC_IDENTIFIER =
    "-//Art Technology Group, Inc.//DTD Dynamo J2EE Application 1.2//EN";

  /**
   * ATG dynamoJ2EE_1_2.dtd file name
   */
  public static final String DYN_J2EE_1_2_DTD = "dynamoJ2EE_1_2.dtd";

  /**
   * ATG dynamoJ2EE_1_2.dtd system identifier
   */
  public static final String DYN_J2EE_1_2_DTD_IDENTIFIER =
    ATG_J2EE_DTD_PREFIX + DYN_J2EE_1_2_DTD;

  /**
   * ATG dynamoJ2EE_1_3.dtd public identifier
   */
  public static final String DYN_J2EE_1_3_PUBLIC_IDENTIFIER =
    "-//Art Technology Group, Inc.//DTD Dynamo J2EE Application 1.3//EN";

  /**
   * ATG dynamoJ2EE_1_3.dtd file name
   */
  public static final String DYN_J2EE_1_3_DTD = "dynamoJ2EE_1_3.dtd";

  /**
   * ATG dynamoJ2EE_1_3.dtd system identifier
   */
  public static final String DYN_J2EE_1_3_DTD_IDENTIFIER =
    ATG_J2EE_DTD_PREFIX + DYN_J2EE_1_3_DTD;

  /**
   * ATG dynamoJ2EESpecifier_1_0.dtd public identifier
   */
  public static final String DYN_J2EE_SPECIFIER_1_0_PUBLIC_IDENTIFIER =
    "-//Art Technology Group, Inc.//DTD Dynamo J2EE Application Specifier 1.0//EN";

  /**
   * ATG dynamoJ2EESpecifier_1_0.dtd file name
   */
  public static final String DYN_J2EE_SPECIFIER_1_0_DTD = "dynamoJ2EESpecifier_1_0.dtd";

  /**
   * ATG dynamoJ2EESpecifier_1_0.dtd system identifier
   */
  public static final String DYN_J2EE_SPECIFIER_1_0_DTD_IDENTIFIER =
    ATG_J2EE_DTD_PREFIX + DYN_J2EE_SPECIFIER_1_0_DTD;

  /**
   * ATG dynamoJ2EESpecifier_1_1.dtd public identifier
   */
  public static final String DYN_J2EE_SPECIFIER_1_1_PUBLIC_IDENTIFIER =
    "-//Art Technology Group, Inc.//DTD Dynamo J2EE Application Specifier 1.1//EN";

  /**
   * ATG dynamoJ2EESpecifier_1_1.dtd file name
   */
  public static final String DYN_J2EE_SPECIFIER_1_1_DTD = "dynamoJ2EESpecifier_1_1.dtd";

  /**
   * ATG dynamoJ2EESpecifier_1_1.dtd system identifier
   */
  public static final String DYN_J2EE_SPECIFIER_1_1_DTD_IDENTIFIER =
    ATG_J2EE_DTD_PREFIX + DYN_J2EE_SPECIFIER_1_1_DTD;

  /**
   * ATG dynamoJ2EESpecifier_1_2.dtd public identifier
   */
  public static final String DYN_J2EE_SPECIFIER_1_2_PUBLIC_IDENTIFIER =
    "-//Art Technology Group, Inc.//DTD Dynamo J2EE Application Specifier 1.2//EN";

  /**
   * ATG dynamoJ2EESpecifier_1_2.dtd file name
   */
  public static final String DYN_J2EE_SPECIFIER_1_2_DTD = "dynamoJ2EESpecifier_1_2.dtd";

  /**
   * ATG dynamoJ2EESpecifier_1_2.dtd system identifier
   */
  public static final String DYN_J2EE_SPECIFIER_1_2_DTD_IDENTIFIER =
    ATG_J2EE_DTD_PREFIX + DYN_J2EE_SPECIFIER_1_2_DTD;

  /**
   * ATG dynamoJ2EESpecifier_1_3.dtd public identifier
   */
  public static final String DYN_J2EE_SPECIFIER_1_3_PUBLIC_IDENTIFIER =
    "-//Art Technology Group, Inc.//DTD Dynamo J2EE Application Specifier 1.3//EN";

  /**
   * ATG dynamoJ2EESpecifier_1_3.dtd file name
   */
  public static final String DYN_J2EE_SPECIFIER_1_3_DTD = "dynamoJ2EESpecifier_1_3.dtd";

  /**
   * ATG dynamoJ2EESpecifier_1_3.dtd system identifier
   */
  public static final String DYN_J2EE_SPECIFIER_1_3_DTD_IDENTIFIER =
    ATG_J2EE_DTD_PREFIX + DYN_J2EE_SPECIFIER_1_3_DTD;

  /**
   * Sun ejb-jar_1_1.dtd public identifier
   */
  public static final String SUN_EJB_JAR_1_1_PUBLIC_IDENTIFIER =
    "-//Sun Microsystems, Inc.//DTD Enterprise JavaBeans 1.1//EN";

  /**
   * Sun ejb-jar_1_1.dtd file name
   */
  public static final String SUN_EJB_JAR_1_1_DTD = "ejb-jar_1_1.dtd";

  /**
   * Sun ejb-jar_1_1.dtd system identifier
   */
  public static final String SUN_EJB_JAR_1_1_DTD_IDENTIFIER =
    SUN_J2EE_1_2_DTD_PREFIX + SUN_EJB_JAR_1_1_DTD;

  /**
   * Sun ejb-jar_2_0.dtd public identifier
   */
  public static final String SUN_EJB_JAR_2_0_PUBLIC_IDENTIFIER =
    "-//Sun Microsystems, Inc.//DTD Enterprise JavaBeans 2.0//EN";

  /**
   * Sun ejb-jar_2_0.dtd file name
   */
  public static final String SUN_EJB_JAR_2_0_DTD = "ejb-jar_2_0.dtd";

  /**
   * Sun ejb-jar_2_0.dtd system identifier
   */
  public static final String SUN_EJB_JAR_2_0_DTD_IDENTIFIER =
    SUN_J2EE_1_3_DTD_PREFIX + SUN_EJB_JAR_2_0_DTD;

  /**
   * IBM j2ee_jaxrpc_mapping_1_0.dtd public identifier
   */
  public static final String JAXRPC_MAPPING_1_0_PUBLIC_IDENTIFIER =
    "-//IBM Corporation, Inc.//DTD J2EE JAX-RPC mapping 1.0//EN";

  /**
   * IBM j2ee_jaxrpc_mapping_1_0.dtd file name
   */
  public static final String JAXRPC_MAPPING_1_0_DTD = "j2ee_jaxrpc_mapping_1_0.dtd";

  /**
   * IBM j2ee_jaxrpc_mapping_1_0.dtd system identifier
   */
  public static final String JAXRPC_MAPPING_1_0_DTD_IDENTIFIER =
    IBM_WEBSERVICE_DTD_PREFIX + JAXRPC_MAPPING_1_0_DTD;

  /**
   * IBM j2ee_web_services_1_0.dtd public identifier
   */
  public static final String WEB_SERVICES_1_0_PUBLIC_IDENTIFIER =
    "-//IBM Corporation, Inc.//DTD J2EE Web services 1.0//EN";

  /**
   * IBM j2ee_web_services_1_0.dtd file name
   */
  public static final String WEB_SERVICES_1_0_DTD = "j2ee_web_services_1_0.dtd";

  /**
   * IBM j2ee_web_services_1_0.dtd system identifier
   */
  public static final String WEB_SERVICES_1_0_DTD_IDENTIFIER =
    IBM_WEBSERVICE_DTD_PREFIX + WEB_SERVICES_1_0_DTD;

  /**
   * Sun web-app_2_2.dtd public identifier
   */
  public static final String SUN_WEB_APP_2_2_PUBLIC_IDENTIFIER =
    "-//Sun Microsystems, Inc.//DTD Web Application 2.2//EN";

  /**
   * Sun web-app_2_2.dtd file name
   */
  public static final String SUN_WEB_APP_2_2_DTD = "web-app_2_2.dtd";

  /**
   * Sun web-app_2_2.dtd system identifier
   */
  public static final String SUN_WEB_APP_2_2_DTD_IDENTIFIER =
    SUN_J2EE_1_2_DTD_PREFIX + SUN_WEB_APP_2_2_DTD;

  /**
   * Sun web-app_2_3.dtd public identifier
   */
  public static final String SUN_WEB_APP_2_3_PUBLIC_IDENTIFIER =
    "-//Sun Microsystems, Inc.//DTD Web Application 2.3//EN";

  /**
   * Sun web-app_2_3.dtd file name
   */
  public static final String SUN_WEB_APP_2_3_DTD = "web-app_2_3.dtd";

  /**
   * Sun web-app_2_3.dtd system identifier
   */
  public static final String SUN_WEB_APP_2_3_DTD_IDENTIFIER =
    SUN_J2EE_1_3_DTD_PREFIX + SUN_WEB_APP_2_3_DTD;

  /**
   * Sun web-jsptaglibrary_1_1.dtd public identifier
   */
  public static final String SUN_JSP_TAGLIB_1_1_PUBLIC_IDENTIFIER =
    "-//Sun Microsystems, Inc.//DTD JSP Tag Library 1.1//EN";

  /**
   * Sun web-jsptaglibrary_1_1.dtd file name
   */
  public static final String SUN_JSP_TAGLIB_1_1_DTD = "web-jsptaglibrary_1_1.dtd";

  /**
   * Sun web-jsptaglibrary_1_1.dtd system identifier
   */
  public static final String SUN_JSP_TAGLIB_1_1_DTD_IDENTIFIER =
    SUN_J2EE_1_2_DTD_PREFIX + SUN_JSP_TAGLIB_1_1_DTD;

  /**
   * Sun web-jsptaglibrary_1_2.dtd public identifier
   */
  public static final String SUN_JSP_TAGLIB_1_2_PUBLIC_IDENTIFIER =
    "-//Sun Microsystems, Inc.//DTD JSP Tag Library 1.2//EN";

  /**
   * Sun web-jsptaglibrary_1_2.dtd file name
   */
  public static final String SUN_JSP_TAGLIB_1_2_DTD = "web-jsptaglibrary_1_2.dtd";

  /**
   * Sun web-jsptaglibrary_1_2.dtd system identifier
   */
  public static final String SUN_JSP_TAGLIB_1_2_DTD_IDENTIFIER =
    SUN_J2EE_1_3_DTD_PREFIX + SUN_JSP_TAGLIB_1_2_DTD;

  /**
   * a map from systemIDs of j2ee dtds to j2ee version numberstrings.
   * the version String will be for example "1.3"
   */
  static Map<String, String> sJ2EESystemIDToVersionMap = null;

  /**
   * a map from system IDs of j2ee dtds to the J2EE 1.2 system IDs that
   * resolve to the same local URL
   */
  static Map<String, String> sJ2EEOldSystemIDToNewSystemID = null;



  /**
   * This array holds the J2EE DTD url -> local file mappings.
   */
  public static String[][] sSystemIdMap = {

    /* SUN_APPLICATION_1_2_DTD_IDENTIFIER */ { SUN_APPLICATION_1_2_DTD_IDENTIFIER,
      DEST_PREFIX + DTD_RESOURCE_PREFIX + SUN_APPLICATION_1_2_DTD },

    /* SUN_APPLICATION_1_3_DTD_IDENTIFIER */ { SUN_APPLICATION_1_3_DTD_IDENTIFIER,
      DEST_PREFIX + DTD_RESOURCE_PREFIX + SUN_APPLICATION_1_3_DTD },

    /* SUN_APP_CLIENT_1_2_DTD_IDENTIFIER */ { SUN_APP_CLIENT_1_2_DTD_IDENTIFIER,
      DEST_PREFIX + DTD_RESOURCE_PREFIX + SUN_APP_CLIENT_1_2_DTD },

    /* SUN_APP_CLIENT_1_3_DTD_IDENTIFIER */ { SUN_APP_CLIENT_1_3_DTD_IDENTIFIER,
      DEST_PREFIX + DTD_RESOURCE_PREFIX + SUN_APP_CLIENT_1_3_DTD },

    /* SUN_CONNECTOR_1_0_DTD_IDENTIFIER */ { SUN_CONNECTOR_1_0_DTD_IDENTIFIER,
      DEST_PREFIX + DTD_RESOURCE_PREFIX + SUN_CONNECTOR_1_0_DTD },

    /* DYN_J2EE_1_0_DTD_IDENTIFIER */ { DYN_J2EE_1_0_DTD_IDENTIFIER,
      DEST_PREFIX + DTD_RESOURCE_PREFIX + DYN_J2EE_1_0_DTD },

    /* DYN_J2EE_1_1_DTD_IDENTIFIER */ { DYN_J2EE_1_1_DTD_IDENTIFIER,
      DEST_PREFIX + DTD_RESOURCE_PREFIX + DYN_J2EE_1_1_DTD },

    /* DYN_J2EE_1_2_DTD_IDENTIFIER */ { DYN_J2EE_1_2_DTD_IDENTIFIER,
      DEST_PREFIX + DTD_RESOURCE_PREFIX + DYN_J2EE_1_2_DTD },

    /* DYN_J2EE_1_3_DTD_IDENTIFIER */ { DYN_J2EE_1_3_DTD_IDENTIFIER,
      DEST_PREFIX + DTD_RESOURCE_PREFIX + DYN_J2EE_1_3_DTD },

    /* DYN_J2EE_SPECIFIER_1_0_DTD_IDENTIFIER */ { DYN_J2EE_SPECIFIER_1_0_DTD_IDENTIFIER,
      DEST_PREFIX + DTD_RESOURCE_PREFIX + DYN_J2EE_SPECIFIER_1_0_DTD },

    /* DYN_J2EE_SPECIFIER_1_1_DTD_IDENTIFIER */ { DYN_J2EE_SPECIFIER_1_1_DTD_IDENTIFIER,
      DEST_PREFIX + DTD_RESOURCE_PREFIX + DYN_J2EE_SPECIFIER_1_1_DTD },

    /* DYN_J2EE_SPECIFIER_1_2_DTD_IDENTIFIER */ { DYN_J2EE_SPECIFIER_1_2_DTD_IDENTIFIER,
      DEST_PREFIX + DTD_RESOURCE_PREFIX + DYN_J2EE_SPECIFIER_1_2_DTD },

    /* DYN_J2EE_SPECIFIER_1_3_DTD_IDENTIFIER */ { DYN_J2EE_SPECIFIER_1_3_DTD_IDENTIFIER,
      DEST_PREFIX + DTD_RESOURCE_PREFIX + DYN_J2EE_SPECIFIER_1_3_DTD },

    /* SUN_EJB_JAR_1_1_DTD_IDENTIFIER */ { SUN_EJB_JAR_1_1_DTD_IDENTIFIER,
      DEST_PREFIX + DTD_RESOURCE_PREFIX + SUN_EJB_JAR_1_1_DTD },

    /* SUN_EJB_JAR_2_0_DTD_IDENTIFIER */ { SUN_EJB_JAR_2_0_DTD_IDENTIFIER,
      DEST_PREFIX + DTD_RESOURCE_PREFIX + SUN_EJB_JAR_2_0_DTD },

    /* JAXRPC_MAPPING_1_0_DTD_IDENTIFIER */ { JAXRPC_MAPPING_1_0_DTD_IDENTIFIER,
      DEST_PREFIX + DTD_RESOURCE_PREFIX + JAXRPC_MAPPING_1_0_DTD },

    /* WEB_SERVICES_1_0_DTD_IDENTIFIER */ { WEB_SERVICES_1_0_DTD_IDENTIFIER,
      DEST_PREFIX + DTD_RESOURCE_PREFIX + WEB_SERVICES_1_0_DTD },

    /* SUN_WEB_APP_2_2_DTD_IDENTIFIER */ { SUN_WEB_APP_2_2_DTD_IDENTIFIER,
      DEST_PREFIX + DTD_RESOURCE_PREFIX + SUN_WEB_APP_2_2_DTD },

    /* SUN_WEB_APP_2_3_DTD_IDENTIFIER */ { SUN_WEB_APP_2_3_DTD_IDENTIFIER,
      DEST_PREFIX + DTD_RESOURCE_PREFIX + SUN_WEB_APP_2_3_DTD },

    /* SUN_JSP_TAGLIB_1_1_DTD_IDENTIFIER */ { SUN_JSP_TAGLIB_1_1_DTD_IDENTIFIER,
      DEST_PREFIX + DTD_RESOURCE_PREFIX + SUN_JSP_TAGLIB_1_1_DTD },

    /* SUN_JSP_TAGLIB_1_2_DTD_IDENTIFIER */ { SUN_JSP_TAGLIB_1_2_DTD_IDENTIFIER,
      DEST_PREFIX + DTD_RESOURCE_PREFIX + SUN_JSP_TAGLIB_1_2_DTD }
  };

  /**
   * This array holds the local DTD's public identification -> system identifier
   * mappings.
   */
  public static String[][] sPublicIdToSystemIdMap = {

    /* Mappings from public identifier to system identifier. */

    /* SUN_APPLICATION_1_2_DTD_IDENTIFIER */ { SUN_APPLICATION_1_2_PUBLIC_IDENTIFIER,
      SUN_APPLICATION_1_2_DTD_IDENTIFIER },

    /* SUN_APPLICATION_1_3_DTD_IDENTIFIER */ { SUN_APPLICATION_1_3_PUBLIC_IDENTIFIER,
      SUN_APPLICATION_1_3_DTD_IDENTIFIER },

    /* SUN_APP_CLIENT_1_2_DTD_IDENTIFIER */ { SUN_APP_CLIENT_1_2_PUBLIC_IDENTIFIER,
      SUN_APP_CLIENT_1_2_DTD_IDENTIFIER },

    /* SUN_APP_CLIENT_1_3_DTD_IDENTIFIER */ { SUN_APP_CLIENT_1_3_PUBLIC_IDENTIFIER,
      SUN_APP_CLIENT_1_3_DTD_IDENTIFIER },

    /* SUN_CONNECTOR_1_0_DTD_IDENTIFIER */ { SUN_CONNECTOR_1_0_PUBLIC_IDENTIFIER,
      SUN_CONNECTOR_1_0_DTD_IDENTIFIER },

    /* DYN_J2EE_1_0_DTD_IDENTIFIER */ { DYN_J2EE_1_0_PUBLIC_IDENTIFIER,
      DYN_J2EE_1_0_DTD_IDENTIFIER },

    /* DYN_J2EE_1_1_DTD_IDENTIFIER */ { DYN_J2EE_1_1_PUBLIC_IDENTIFIER,
      DYN_J2EE_1_1_DTD_IDENTIFIER },

    /* DYN_J2EE_1_2_DTD_IDENTIFIER */ { DYN_J2EE_1_2_PUBLIC_IDENTIFIER,
      DYN_J2EE_1_2_DTD_IDENTIFIER },

    /* DYN_J2EE_1_3_DTD_IDENTIFIER */ { DYN_J2EE_1_3_PUBLIC_IDENTIFIER,
      DYN_J2EE_1_3_DTD_IDENTIFIER },

    /* DYN_J2EE_SPECIFIER_1_0_DTD_IDENTIFIER */ { DYN_J2EE_SPECIFIER_1_0_PUBLIC_IDENTIFIER,
      DYN_J2EE_SPECIFIER_1_0_DTD_IDENTIFIER },

    /* DYN_J2EE_SPECIFIER_1_1_DTD_IDENTIFIER */ { DYN_J2EE_SPECIFIER_1_1_PUBLIC_IDENTIFIER,
      DYN_J2EE_SPECIFIER_1_1_DTD_IDENTIFIER },

    /* DYN_J2EE_SPECIFIER_1_2_DTD_IDENTIFIER */ { DYN_J2EE_SPECIFIER_1_2_PUBLIC_IDENTIFIER,
      DYN_J2EE_SPECIFIER_1_2_DTD_IDENTIFIER },

    /* DYN_J2EE_SPECIFIER_1_3_DTD_IDENTIFIER */ { DYN_J2EE_SPECIFIER_1_3_PUBLIC_IDENTIFIER,
      DYN_J2EE_SPECIFIER_1_3_DTD_IDENTIFIER },

    /* SUN_EJB_JAR_1_1_DTD_IDENTIFIER */ { SUN_EJB_JAR_1_1_PUBLIC_IDENTIFIER,
      SUN_EJB_JAR_1_1_DTD_IDENTIFIER },

    /* SUN_EJB_JAR_2_0_DTD_IDENTIFIER */ { SUN_EJB_JAR_2_0_PUBLIC_IDENTIFIER,
      SUN_EJB_JAR_2_0_DTD_IDENTIFIER },

    /* JAXRPC_MAPPING_1_0_DTD_IDENTIFIER */ { JAXRPC_MAPPING_1_0_PUBLIC_IDENTIFIER,
      JAXRPC_MAPPING_1_0_DTD_IDENTIFIER },

    /* WEB_SERVICES_1_0_DTD_IDENTIFIER */ { WEB_SERVICES_1_0_PUBLIC_IDENTIFIER,
      WEB_SERVICES_1_0_DTD_IDENTIFIER },

    /* SUN_WEB_APP_2_2_DTD_IDENTIFIER */ { SUN_WEB_APP_2_2_PUBLIC_IDENTIFIER,
      SUN_WEB_APP_2_2_DTD_IDENTIFIER },

    /* SUN_WEB_APP_2_3_DTD_IDENTIFIER */ { SUN_WEB_APP_2_3_PUBLIC_IDENTIFIER,
      SUN_WEB_APP_2_3_DTD_IDENTIFIER },

    /* SUN_JSP_TAGLIB_1_1_DTD_IDENTIFIER */ { SUN_JSP_TAGLIB_1_1_PUBLIC_IDENTIFIER,
      SUN_JSP_TAGLIB_1_1_DTD_IDENTIFIER },

    /* SUN_JSP_TAGLIB_1_2_DTD_IDENTIFIER */ { SUN_JSP_TAGLIB_1_2_PUBLIC_IDENTIFIER,
      SUN_JSP_TAGLIB_1_2_DTD_IDENTIFIER }
  };

  // ---------------------------------------
  /**
   * This array holds system IDS that must be mapped to J2EE 1.2
   **/

  public static String[] J2EE_1_2_DTD_SYSTEM_IDS = {
    "http://www.atg.com/j2ee/dtds/dynamoJ2EE_1_0.dtd",
    "http://www.atg.com/j2ee/dtds/dynamoJ2EESpecifier_1_0.dtd",
    "http://java.sun.com/j2ee/dtds/application-client_1_2.dtd",
    "http://java.sun.com/j2ee/dtds/application_1_2.dtd",
    "http://java.sun.com/j2ee/dtds/ejb-jar_1_1.dtd",
    "http://java.sun.com/j2ee/dtds/web-app_2_2.dtd",
    "http://java.sun.com/j2ee/dtds/web-jsptaglibrary_1_1.dtd"
  };

  // ---------------------------------------
  /**
   * This array holds system IDS that must be mapped to J2EE 1.3
   **/

  static String[] J2EE_1_3_DTD_SYSTEM_IDS = {
    "http://www.atg.com/j2ee/dtds/dynamoJ2EE_1_3.dtd",
    "http://www.atg.com/j2ee/dtds/dynamoJ2EESpecifier_1_3.dtd",
    "http://java.sun.com/dtd/connector_1_0.dtd",
    "http://java.sun.com/dtd/web-jsptaglibrary_1_2.dtd",
    "http://java.sun.com/dtd/web-app_2_3.dtd",
    "http://java.sun.com/dtd/application-client_1_3.dtd",
    "http://java.sun.com/dtd/application_1_3.dtd",
    "http://java.sun.com/dtd/ejb-jar_2_0.dtd"
  };

  //-------------------------------------
  // members
  //-------------------------------------

  /**
   * A local file resolver for ATG DTD's.
   */
  XMLFileEntityResolver mATGEntityResolver;

  //-------------------------------------
  // constructors
  //-------------------------------------

  /**
   * Creates a new J2EE Application EntityResolver
   */
  public J2EEEntityResolver(boolean pResolveATGDTDs) {

    // Without the flag the ATG fallback at the end of resolveEntity is skipped.
    if (pResolveATGDTDs)
      mATGEntityResolver = new XMLFileEntityResolver();
  }

  /**
   * Creates a new Application EntityResolver
   */
  public J2EEEntityResolver() {
    // By default the ATG file resolver is not consulted.
    this(false);
  }

  //-------------------------------------
  // methods
  //-------------------------------------

  /**
   * Resolves the J2EE DTD's to local file references.
   */
  @Override
  public InputSource resolveEntity(String pPublicId, String pSystemId)
    throws SAXException, IOException {

    /* first try to resolve the pSystemId to a local address. */

    if (pSystemId != null) {
      // Blank or whitespace-only system IDs count as absent, so the public ID table gets a chance.
      pSystemId = pSystemId.trim();
      if (pSystemId.equals(""))
        pSystemId = null;
    }

    // Public IDs are consulted only when no usable system ID was given. Matching is exact and
    // case-sensitive after trimming.
    if (pSystemId == null && pPublicId != null) {
      /* the systemId was missing so we check for the publicId in the table. */
      pPublicId = pPublicId.trim();
      for (int i = 0; i < sPublicIdToSystemIdMap.length; i++) {
        if (sPublicIdToSystemIdMap[i][0].equals(pPublicId)) {
          pSystemId = sPublicIdToSystemIdMap[i][1];
          // Clearing the public ID marks it as used, so the public ID retry further down does not
          // repeat this lookup.
          pPublicId = null;
          break;
        }
      }
    }

    // A system ID that is neither found on the classpath nor a parseable absolute URL makes new
    // URL throw MalformedURLException. That exception is an IOException and leaves this method.
    if (pSystemId != null) {
      // see if the system ID maps to a local ATG DTD.
      String strUrlMapped = mapSystemIDToLocalURLString(pSystemId);

      // Entries of sSystemIdMap start with DEST_PREFIX and are read straight from the classpath
      // here. If that resource is missing, the code goes on to open the system ID itself as a URL.
      if ((strUrlMapped != null) &&
          strUrlMapped.startsWith(DEST_PREFIX)) {
        // DEST_PREFIX is 22 characters, so cutting at 21 keeps its trailing slash. For example,
        // "dynamosystemresource:/atg/dtds/j2ee/web-app_2_3.dtd" becomes
        // "/atg/dtds/j2ee/web-app_2_3.dtd". The leading slash makes the name absolute from the
        // classpath root rather than relative to this class's package.
        String strResource = strUrlMapped.substring(DEST_PREFIX.length() - 1);
        if (!strResource.startsWith("/"))
          strResource = "/" + strResource;

        InputStream istrm = getClass().getResourceAsStream(strResource);
        if (istrm != null)
          return new InputSource(istrm);
      }

      // see if the system ID maps to a valid URL

      URL urlMapped = new URL(pSystemId);
      if (urlMapped != null) {
        try {
          // Failures while opening the URL are printed and swallowed, so the public ID and ATG
          // fallbacks below still run.
          URLConnection connection = urlMapped.openConnection();

          connection.connect();
          return new InputSource(connection.getInputStream());
        } catch (IOException ioexc) {
          ioexc.printStackTrace();
        }

      }
    }

    /* Try to resolve as a public id */

    InputSource is = null;
    // Only reached with a system ID that neither mapped locally nor opened as a URL. Retrying with
    // a null system ID sends the public ID through the public ID table above. That inner call
    // enters with a null system ID and so cannot recurse again, which keeps the depth at one. When
    // the public ID already matched at the top it was set to null, and this step is skipped.
    if (pPublicId != null && pSystemId != null)
      is = resolveEntity(pPublicId, null);

    // The constructor sets this resolver only when given true. It receives the public ID as left
    // by the code above, which is null if that ID already matched the table.
    if (is == null && mATGEntityResolver != null) {
      try {
        is = mATGEntityResolver.resolveEntity(pPublicId, pSystemId);
      } catch (Exception e) {
        // Any failure of the ATG resolver is printed and treated as no match.
        e.printStackTrace();
      }
    }
    // Returning null tells the SAX parser to open the system ID by its own default means.
    return is;
  }

  /**
   * Maps a systemID (a J2EE related DTD ID) to a local or external URL to resolve to using
   * the mapping table held by this class.
   */
  public static URL mapSystemIDToLocalURL(String pSystemID)
    throws MalformedURLException {
    // Returns null when the ID is unknown. Table entries use the dynamosystemresource scheme, so
    // new URL throws MalformedURLException for them unless a stream handler for that protocol is
    // available.
    String strURL = mapSystemIDToLocalURLString(pSystemID);
    if (strURL == null)
      return null;
    return new URL(strURL);
  }

  /**
   * Maps a systemID (a J2EE related DTD ID) to a local or external URL to resolve to using
   * the mapping table held by this class.  For IDs not in the table the URL is looked up
   * as a resource under DTD_RESOURCE_PREFIX.
   */
  public static String mapSystemIDToLocalURLString(String pSystemID) {
    // pSystemID must not be null, because the prefix loop calls startsWith on it. The result is a
    // DEST_PREFIX string for table entries, an ordinary resource URL for the prefix rule, or null.
    String strResult = null;
    /* check the table first so the table can override the rules about using package names to
     * refer to resources held in ATG modules.
     */
    for (String[] mapping : sSystemIdMap) {
      // The table match ignores case and the first matching row wins, so a duplicate row further
      // down is never used.
      if (mapping[0].equalsIgnoreCase(pSystemID)) {
        strResult = mapping[1];
        return strResult;
      }
    }

    // Only these four prefixes are rewritten, and the prefix match is case-sensitive. The first
    // prefix whose remainder exists as a resource wins.
    for (int i = 0; i < SOURCE_PREFIXES.length; i++) {
      if (pSystemID.startsWith(SOURCE_PREFIXES[i])) {
        String dtdResourceName = DTD_RESOURCE_PREFIX + pSystemID.substring(SOURCE_PREFIX_LENGTHS[i]);

        // Class.getResource treats a name without a leading slash as relative to this class's
        // package. ClassLoader.getSystemResource treats it as relative to the classpath root. The
        // second lookup runs only when the first finds nothing.
        URL urlResult = J2EEEntityResolver.class.getResource(dtdResourceName);
        if (urlResult == null)
          urlResult = ClassLoader.getSystemResource(dtdResourceName);

        if (urlResult != null) {
          // Unlike table results, this is an external resource URL and does not start with
          // DEST_PREFIX.
          strResult = urlResult.toExternalForm();
          return strResult;
        }
      }
    }
    // Null when the ID is neither in the table nor found as a resource under any prefix.
    return strResult;
  }

  /**
   * @return the J2EE version (something like "1.2" or "1.3" if it is a
   * known J2EE dtd, otherwise, null
   */
  public static String getJ2EEVersionForSystemID(String pSystemID) {

    // Built on first use; the builder rechecks under the class lock, so the map is filled only
    // once. Lookups are exact and case-sensitive, unlike the table match, and unknown IDs give
    // null.
    if (sJ2EESystemIDToVersionMap == null) {
      buildJ2EESystemIDToVersionMap();
    }

    String strVersion = sJ2EESystemIDToVersionMap.get(pSystemID);

    return strVersion;
  }

  /**
   * Builds up a map of j2ee system IDs to their J2EE dtd version numbers.
   */
  synchronized public static Map<String, String> buildJ2EESystemIDToVersionMap() {
    if (sJ2EESystemIDToVersionMap == null) {
      Map<String, String> map = new HashMap<>();

      // Keyed by local URL so that other system IDs pointing at the same file can inherit the
      // version below.
      Map<String, String> mapLocalToVersion = new HashMap<>();

      // Every listed ID must map to a local URL, or the first call throws RuntimeException. All
      // current entries are found in sSystemIdMap, so none of them needs a resource lookup.
      for (String strSystemID : J2EE_1_2_DTD_SYSTEM_IDS) {
        map.put(strSystemID, "1.2");
        String strUrlFound = J2EEEntityResolver.mapSystemIDToLocalURLString(strSystemID);
        if (strUrlFound == null)
          throw new RuntimeException("No local URL found for " + strSystemID);

        mapLocalToVersion.put(strUrlFound, "1.2");
      }

      for (String strSystemID : J2EE_1_3_DTD_SYSTEM_IDS) {
        map.put(strSystemID, "1.3");
        String strUrlFound = J2EEEntityResolver.mapSystemIDToLocalURLString(strSystemID);
        if (strUrlFound == null)
          throw new RuntimeException("No local URL found for " + strSystemID);

        // If a local URL appears in both lists, this later put makes its version "1.3".
        mapLocalToVersion.put(strUrlFound, "1.3");
      }

      // Adds aliases: a table ID whose local URL equals that of a listed ID gets the listed ID's
      // version. In the current table every row has its own file name, so only the listed IDs
      // themselves match. Rows such as dynamoJ2EE_1_1 stay without a version.
      for (int i = 0; i < sSystemIdMap.length; i++) {
        String strUrlFound = J2EEEntityResolver.mapSystemIDToLocalURLString(sSystemIdMap[i][0]);
        if (strUrlFound == null)
          throw new RuntimeException("No local URL found for " + sSystemIdMap[i]);
        String strVersion = mapLocalToVersion.get(strUrlFound);
        if (null != strVersion) {
          // we found one that wasn't specifically defined for the J2EE dtd's above - add the system ID to the list.
          map.put(sSystemIdMap[i][0], strVersion);
        }
      }

      sJ2EESystemIDToVersionMap = map;

    }
    return sJ2EESystemIDToVersionMap;
  }

  /**
   * @return the updated J2EE System ID (i.e. for 1.2 version) if it is a
   * known J2EE dtd, otherwise, return the original system ID
   */
  public static String getUpdatedJ2EESystemID(String pSystemID) {

    // Unknown IDs come back unchanged.
    String strSystemIdToReturn = pSystemID;

    // Built on first use; the builder rechecks under the class lock, so the map is filled only
    // once.
    if (sJ2EEOldSystemIDToNewSystemID == null) {
      buildOldSystemIDToNewSystemIDMap();
    }

    String strFound = sJ2EEOldSystemIDToNewSystemID.get(strSystemIdToReturn);

    if (strFound != null)
      strSystemIdToReturn = strFound;

    return strSystemIdToReturn;
  }

  // ------------------------------------------
  /**
   * Builds up a map of j2ee system IDs to their updated system IDs.
   */
  synchronized public static Map<String, String> buildOldSystemIDToNewSystemIDMap() {
    if (sJ2EEOldSystemIDToNewSystemID == null) {
      Map<String, String> mapOldToNew = new HashMap<>();
      // Maps each local URL to its J2EE 1.2 system ID; if two listed IDs share a URL, the later
      // one in the list wins.
      Map<String, String> mapLocalToSystem = new HashMap<>();

      for (String strSystemID : J2EE_1_2_DTD_SYSTEM_IDS) {
        String strUrlFound = J2EEEntityResolver.mapSystemIDToLocalURLString(strSystemID);
        if (strUrlFound == null)
          throw new RuntimeException("No local URL found for " + strSystemID);

        mapLocalToSystem.put(strUrlFound, strSystemID);
      }

      // Every table row whose local URL matches a 1.2 ID maps to that ID, and the 1.2 IDs map to
      // themselves. No other row in the current table shares a file, so getUpdatedJ2EESystemID
      // returns its argument for every row.
      for (int i = 0; i < sSystemIdMap.length; i++) {
        String strUrlFound = J2EEEntityResolver.mapSystemIDToLocalURLString(sSystemIdMap[i][0]);
        if (strUrlFound == null)
          throw new RuntimeException("No local URL found for " + sSystemIdMap[i]);
        String strNew = mapLocalToSystem.get(strUrlFound);
        if (null != strNew) {
          // we found one for the new version - put it in the map of old system IDs to new system IDs.
          mapOldToNew.put(sSystemIdMap[i][0], strNew);
        }
      }
      sJ2EEOldSystemIDToNewSystemID = mapOldToNew;

    }
    return sJ2EEOldSystemIDToNewSystemID;
  }


  /**
   * Test the mapping functionality for known system IDs.
   */
  public static void main(String[] pArgs) {

    // Running this builds both lazy maps, so a listed ID without a local mapping shows up here as
    // a RuntimeException.
    for (String[] mapping : sSystemIdMap) {
      String strSystemID = mapping[0];
      System.out.println("Version for " + strSystemID + " = " +
        J2EEEntityResolver.getJ2EEVersionForSystemID(strSystemID));
      System.out.println("Local URL for " + strSystemID + " = " +
        J2EEEntityResolver.mapSystemIDToLocalURLString(strSystemID));
      System.out.println("Updated URL for " + strSystemID + " = " +
        J2EEEntityResolver.getUpdatedJ2EESystemID(strSystemID));
    }

    for (String strSystemID : J2EE_1_2_DTD_SYSTEM_IDS) {
      System.out.println("Version for " + strSystemID + " = " +
        J2EEEntityResolver.getJ2EEVersionForSystemID(strSystemID));

      System.out.println("Local URL for " + strSystemID + " = " +
        J2EEEntityResolver.mapSystemIDToLocalURLString(strSystemID));
    }

    for (String strSystemID : J2EE_1_3_DTD_SYSTEM_IDS) {
      System.out.println("Version for " + strSystemID + " = " +
        J2EEEntityResolver.getJ2EEVersionForSystemID(strSystemID));

      System.out.println("Local URL for " + strSystemID + " = " +
        J2EEEntityResolver.mapSystemIDToLocalURLString(strSystemID));
    }

  }
}
