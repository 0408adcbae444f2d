/*
 * Drives J2EEEntityResolver as a caller would, through SAX parsing, direct resolveEntity calls,
 * its static system-ID helpers and main, and checks each result against DTD files read straight
 * from the classpath under atg/dtds/j2ee/. The helpers read and localDTD turn both sides into
 * UTF-8 strings so they compare as text. Two tests change process-wide state, the HTTP proxy
 * properties and System.out, and put it back in finally blocks so later tests see the original
 * values.
 */
package atg.dtds.j2ee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Tests of J2EEEntityResolver, through the class as a caller uses it.
 */
public class J2EEEntityResolverTest {

  /**
   * Reads all of an InputSource's byte stream as a string.
   */
  static String read(InputSource pSource) throws Exception {
    // A null source, such as a null return from resolveEntity, throws NullPointerException here
    // and fails the calling test; try-with-resources closes the stream even when reading throws.
    try (InputStream istrm = pSource.getByteStream()) {
      return new String(istrm.readAllBytes(), StandardCharsets.UTF_8);
    }
  }

  /**
   * Reads a DTD file held under atg/dtds/j2ee/.
   */
  static String localDTD(String pFileName) throws Exception {
    // A missing resource gives a null stream, so readAllBytes in read throws rather than returning
    // an empty string.
    return read(new InputSource(J2EEEntityResolverTest.class.getResourceAsStream(
      "/atg/dtds/j2ee/" + pFileName)));
  }

  @Test
  public void parsesWebXmlWithLocalDTD() throws Exception {
    // The DOCTYPE carries both web-app 2.3 identifiers, so the parser asks the resolver set on it
    // for the external DTD before it reports any element.
    String strXml = "<?xml version=\"1.0\"?>\n<!DOCTYPE web-app PUBLIC \"" +
      J2EEEntityResolver.SUN_WEB_APP_2_3_PUBLIC_IDENTIFIER + "\" \"" +
      J2EEEntityResolver.SUN_WEB_APP_2_3_DTD_IDENTIFIER + "\">\n" +
      "<web-app><display-name>x</display-name></web-app>\n";
    XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
    reader.setEntityResolver(new J2EEEntityResolver());
    StringBuilder root = new StringBuilder();
    reader.setContentHandler(new DefaultHandler() {
      @Override
      public void startElement(String pUri, String pLocal, String pQName, Attributes pAttrs) {
        // Only the first element, the root, is recorded, so nested elements such as display-name
        // leave the buffer unchanged.
        if (root.length() == 0)
          root.append(pQName);
      }
    });
    reader.parse(new InputSource(new StringReader(strXml)));
    assertEquals("web-app", root.toString());

    // Resolving the system identifier alone must yield exactly the bytes of the local
    // web-app_2_3.dtd.
    InputSource source = new J2EEEntityResolver().resolveEntity(null,
      J2EEEntityResolver.SUN_WEB_APP_2_3_DTD_IDENTIFIER);
    assertEquals(localDTD("web-app_2_3.dtd"), read(source));
  }

  @Test
  public void resolvesByPublicIdWhenSystemIdMissing() throws Exception {
    J2EEEntityResolver resolver = new J2EEEntityResolver();
    String strEjb = localDTD("ejb-jar_2_0.dtd");
    // With the system identifier null, or only spaces on the next call, the public identifier
    // alone must select ejb-jar_2_0.dtd, while an unknown public identifier yields null.
    assertEquals(strEjb, read(resolver.resolveEntity(
      J2EEEntityResolver.SUN_EJB_JAR_2_0_PUBLIC_IDENTIFIER, null)));
    assertEquals(strEjb, read(resolver.resolveEntity(
      J2EEEntityResolver.SUN_EJB_JAR_2_0_PUBLIC_IDENTIFIER, "  ")));
    assertNull(resolver.resolveEntity("-//Nobody//DTD Unknown 1.0//EN", null));
  }

  @Test
  public void opensOtherSystemIdAsURL() throws Exception {
    // A system identifier outside the known set is expected to be opened as an ordinary URL; a
    // temporary file: URL exercises that without a network.
    File file = File.createTempFile("entity", ".dtd");
    file.deleteOnExit();
    Files.writeString(file.toPath(), "<!-- other -->");
    InputSource source = new J2EEEntityResolver().resolveEntity(null,
      file.toURI().toURL().toExternalForm());
    assertEquals("<!-- other -->", read(source));
  }

  @Test
  public void handsATGDTDsToTheATGResolver() throws Exception {
    String strHost = System.getProperty("http.proxyHost");
    String strPort = System.getProperty("http.proxyPort");
    int iClosedPort;
    // Binding port 0 takes a free port and closing it leaves a port with no listener, so with the
    // proxy pointed there any HTTP fetch fails and a non-null result must come from a local copy.
    try (ServerSocket socket = new ServerSocket(0)) {
      iClosedPort = socket.getLocalPort();
    }
    System.setProperty("http.proxyHost", "127.0.0.1");
    System.setProperty("http.proxyPort", String.valueOf(iClosedPort));
    try {
      // The path after ATG_DTD_PREFIX, j2ee/dynamoJ2EE_1_3.dtd, is the one XMLFileEntityResolver
      // appends to /atg/dtds/ to find its local copy.
      String strSystemId = J2EEEntityResolver.ATG_DTD_PREFIX + "j2ee/dynamoJ2EE_1_3.dtd";
      assertEquals(localDTD("dynamoJ2EE_1_3.dtd"),
        read(new J2EEEntityResolver(true).resolveEntity(null, strSystemId)));
      // Without the true flag the same ATG identifier is expected to give null, and with it a name
      // lacking a local copy still gives null.
      assertNull(new J2EEEntityResolver().resolveEntity(null, strSystemId));
      assertNull(new J2EEEntityResolver(true).resolveEntity(null,
        J2EEEntityResolver.ATG_DTD_PREFIX + "j2ee/none.dtd"));
    } finally {
      restore("http.proxyHost", strHost);
      restore("http.proxyPort", strPort);
    }
  }

  /**
   * Sets a system property back to its earlier value.
   */
  static void restore(String pName, String pValue) {
    // A null value means the property was unset before, and System.setProperty throws on a null
    // value, so it is cleared instead.
    if (pValue == null)
      System.clearProperty(pName);
    else
      System.setProperty(pName, pValue);
  }

  @Test
  public void answersJ2EEVersionBeforeAndAfterUpdatedIds() {
    String strOld = J2EEEntityResolver.SUN_WEB_APP_2_2_DTD_IDENTIFIER;
    String strNew = J2EEEntityResolver.SUN_WEB_APP_2_3_DTD_IDENTIFIER;
    String strUnknown = "http://example.com/unknown.dtd";
    // Running the lookups twice, with getUpdatedJ2EESystemID called in between, checks that
    // calling it leaves the version answers unchanged.
    for (int i = 0; i < 2; i++) {
      assertEquals("1.2", J2EEEntityResolver.getJ2EEVersionForSystemID(strOld));
      assertEquals("1.3", J2EEEntityResolver.getJ2EEVersionForSystemID(strNew));
      assertNull(J2EEEntityResolver.getJ2EEVersionForSystemID(strUnknown));
      J2EEEntityResolver.getUpdatedJ2EESystemID(strOld);
    }
  }

  @Test
  public void updatedSystemIdComesBackAsGiven() {
    String strOld = J2EEEntityResolver.SUN_APPLICATION_1_2_DTD_IDENTIFIER;
    assertEquals(strOld, J2EEEntityResolver.getUpdatedJ2EESystemID(strOld));
    assertEquals("http://example.com/unknown.dtd",
      J2EEEntityResolver.getUpdatedJ2EESystemID("http://example.com/unknown.dtd"));
  }

  @Test
  public void mapsSystemIdToLocalURL() throws Exception {
    // Upper-case input maps to the lower-case resource path, so the lookup ignores case.
    assertEquals("dynamosystemresource:/atg/dtds/j2ee/web-app_2_3.dtd",
      J2EEEntityResolver.mapSystemIDToLocalURLString("HTTP://JAVA.SUN.COM/DTD/WEB-APP_2_3.DTD"));
    String strHeld = J2EEEntityResolver.mapSystemIDToLocalURLString(
      "http://java.sun.com/j2ee/dtds/web-app_2_3.dtd");
    // The j2ee/dtds spelling is checked only by its suffix, so any prefix before
    // atg/dtds/j2ee/web-app_2_3.dtd passes.
    assertTrue(strHeld, strHeld.endsWith("atg/dtds/j2ee/web-app_2_3.dtd"));
    assertEquals("dynamosystemresource:/atg/dtds/j2ee/web-app_2_3.dtd",
      J2EEEntityResolver.mapSystemIDToLocalURL(
        J2EEEntityResolver.SUN_WEB_APP_2_3_DTD_IDENTIFIER).toExternalForm());
    String strUnknown = "http://java.sun.com/dtd/unknown.dtd";
    // An unknown DTD name under a known host yields null from both the string and the URL form.
    assertNull(J2EEEntityResolver.mapSystemIDToLocalURLString(strUnknown));
    assertNull(J2EEEntityResolver.mapSystemIDToLocalURL(strUnknown));
  }

  @Test
  public void mainPrintsTheMappingTable() {
    PrintStream out = System.out;
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    // Output of main is captured with autoflush on and System.out is restored in finally, so a
    // throwing main cannot leave later output redirected.
    System.setOut(new PrintStream(bytes, true));
    try {
      J2EEEntityResolver.main(new String[0]);
    } finally {
      System.setOut(out);
    }
    String strOut = bytes.toString();
    assertTrue(strOut.contains("Version for http://java.sun.com/dtd/web-app_2_3.dtd = 1.3"));
    assertTrue(strOut.contains("Version for http://java.sun.com/j2ee/dtds/web-app_2_2.dtd = 1.2"));
    assertTrue(strOut.contains("Local URL for http://java.sun.com/dtd/ejb-jar_2_0.dtd = " +
      "dynamosystemresource:/atg/dtds/j2ee/ejb-jar_2_0.dtd"));
  }
}
