/*
 * Stand-in for the ATG Dynamo host's handler of "dynamosystemresource:" URLs,
 * which the host registers and which is not available outside it. A URL such as
 * dynamosystemresource:/atg/dtds/j2ee/web-app_2_3.dtd names the classpath
 * resource atg/dtds/j2ee/web-app_2_3.dtd.
 */
package atg.net;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.spi.URLStreamHandlerProvider;

/**
 * Provides the handler of the "dynamosystemresource" protocol.
 */
public class DynamoSystemResourceURLStreamHandlerProvider extends URLStreamHandlerProvider {

  /**
   * The protocol handled.
   */
  public static final String PROTOCOL = "dynamosystemresource";

  /**
   * Returns the handler for the "dynamosystemresource" protocol, null for any other.
   */
  @Override
  public URLStreamHandler createURLStreamHandler(String pProtocol) {
    if (!PROTOCOL.equals(pProtocol))
      return null;
    return new URLStreamHandler() {
      @Override
      protected URLConnection openConnection(URL pURL) throws IOException {
        String strResource = pURL.getPath().substring(1);
        URL urlResource =
          DynamoSystemResourceURLStreamHandlerProvider.class.getClassLoader().getResource(strResource);
        if (urlResource == null)
          throw new FileNotFoundException(pURL.toExternalForm());
        return urlResource.openConnection();
      }
    };
  }
}
