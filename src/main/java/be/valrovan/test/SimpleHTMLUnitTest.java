/*
 * Logs into a web application with a headless HtmlUnit browser, opens a project page, logs out,
 * and checks the page title after each step. Element paths are written in an upper-case form and
 * go through normalizeTestGenXpath before fill or click use them. fill only changes input values,
 * while click returns a new page, so the test reassigns page after each click and later lookups
 * search that page.
 */
package be.valrovan.test;

import com.gargoylesoftware.htmlunit.WebClient;
import com.gargoylesoftware.htmlunit.html.HtmlAnchor;
import com.gargoylesoftware.htmlunit.html.HtmlElement;
import com.gargoylesoftware.htmlunit.html.HtmlInput;
import com.gargoylesoftware.htmlunit.html.HtmlPage;
import com.gargoylesoftware.htmlunit.html.HtmlSubmitInput;

import java.net.URL;
import java.util.List;

import junit.framework.TestCase;

@SuppressWarnings({"JUnitTestCaseWithNoTests", "JUnitTestCaseInProductSource"})
public class SimpleHTMLUnitTest extends TestCase {

  public static void testFlexoServerLogin() throws Exception {
    try (WebClient webClient = new WebClient()) {
      // Script errors on the loaded pages are ignored instead of failing the run.
      webClient.getOptions().setThrowExceptionOnScriptError(false);
      webClient.getOptions().setRedirectEnabled(true);
      URL url = new URL("http://server.example/App/WebObjects/Server.woa/wa/DirectAction/default");
      HtmlPage page = webClient.getPage(url);
      assertEquals("CLIENTApplication (Flexo Server Application 0.0.6)", page.getTitleText());

      fill(page, normalizeTestGenXpath(
              "*/FORM[@NAME=\"loginForm\"]/*/INPUT[@TYPE=\"text\" and @NAME=\"login\"]"), "testuser");
      fill(page, normalizeTestGenXpath(
              "*/FORM[@NAME=\"loginForm\"]/*/INPUT[@TYPE=\"password\" and @NAME=\"password\"]"), "PASSWORD_PLACEHOLDER");
      page = click(page, normalizeTestGenXpath(
              "*/TABLE[1]/TBODY[1]/TR[2]/TD[1]/TABLE[1]/TBODY[1]/TR[1]/TD[1]/*/TABLE[1]/TBODY[1]/TR[8]/TD[2]/*/A[@CDATA=\"Login\"]"));

      assertEquals("Welcome (Flexo Server Application 0.0.6)", page.getTitleText());
      page = click(page, normalizeTestGenXpath(
              "*/TABLE[1]/TBODY[1]/TR[3]/TD[1]/TABLE[1]/TBODY[1]/TR[1]/TD[1]/TABLE[1]/TBODY[1]/TR[1]/TD[1]/*/A[@CDATA=\"Select Project\"]"));

      assertEquals("ChooseProject (Flexo Server Application 0.0.6)", page.getTitleText());
      page = click(page, normalizeTestGenXpath(
              "*/A[@CDATA=\"Logout\"]"));

      assertEquals("CLIENTApplication (Flexo Server Application 0.0.6)", page.getTitleText());
    }
  }

  // Uses the first element the xpath matches and picks the action by tag name. An anchor is
  // clicked directly, an input must be a submit input for the cast to succeed, and any other tag
  // is rejected. The returned page is the one the click produced.
  public static HtmlPage click(HtmlPage page, String xpath) throws Exception {
        System.out.println("    Executing: click");
        HtmlElement elem = page.getFirstByXPath(xpath);
        System.out.println("Elem " + elem);
        if (elem.getNodeName().equalsIgnoreCase("a")) {
            return ((HtmlAnchor) elem).click();
        } else if (elem.getNodeName().equalsIgnoreCase("input")) {
            return ((HtmlSubmitInput) elem).click();
        } else {
          throw new IllegalArgumentException("Unsupported element to click: " + elem);
        }
    }

    // Sets the value attribute on every input the xpath matches and prints each value before and
    // after the change. When nothing matches, the page is left unchanged.
    public static void fill(HtmlPage page, String xpath, String value) throws Exception {
        List<HtmlInput> results = page.getByXPath(xpath);
        for (HtmlInput elem : results) {
        System.out.println("Element " + elem.getNodeName() + " = " + elem.getValueAttribute());
        elem.setValueAttribute(value);
        System.out.println("Element " + elem.getNodeName() + " set to " + elem.getValueAttribute());
        }
    }

  // Rewrites a recorded xpath: tag and attribute names in lower case, @CDATA becomes string()
  public static String normalizeTestGenXpath(String xPath) {
    xPath = xPath.replace('\u00a0', ' ');
    String[] split = xPath.split("/");
    final StringBuffer sb = new StringBuffer();
    int bracketIndex = 0;
    for (int i = 0; i < split.length; i++) {
      final String part = split[i];
      sb.append("/");
      if ((bracketIndex = part.indexOf("[")) >= 0) {
        sb.append(part.substring(0, bracketIndex).toLowerCase()).append("[");
      }
      String subPart = part.substring(bracketIndex + 1);
      int atIndex = 0;
      while ((atIndex = subPart.indexOf("@")) >= 0) {
        // The text from the current position up to = is lower-cased as a whole, so a joining " and
        // " stays intact. An @CDATA name is replaced by string(), which compares the element's
        // text.
        String attr = subPart.substring(0, subPart.indexOf("="));
        if (!attr.toLowerCase().endsWith("@cdata")) {
          attr = attr.toLowerCase();
        } else {
          attr = attr.substring(0, attr.length() - "@cdata".length()).toLowerCase() + "string()";
        }
        sb.append(attr);
        // The value is copied from = through its closing quote, and the rest of the predicate is
        // scanned for the next attribute.
        atIndex = subPart.indexOf("\"");
        atIndex = subPart.indexOf("\"", atIndex + 1);
        sb.append(subPart.substring(subPart.indexOf("="), atIndex + 1));
        subPart = subPart.substring(atIndex + 1);
      }
      if (bracketIndex >= 0) {
        // Closes the predicate. For a positional step like TABLE[1], no attribute is found, so 1]
        // is copied as is.
        sb.append(subPart.substring(0, subPart.indexOf("]") + 1));
      }
    }
    String s = sb.toString();
    System.out.println("oldXpath  " + xPath + "\nnewXpath  " + s);
    return s;
  }
}
