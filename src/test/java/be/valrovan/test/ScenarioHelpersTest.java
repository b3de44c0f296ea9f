/*
 * Checks the static helpers of SimpleHTMLUnitTest: how recorded xpaths are rewritten into standard
 * XPath, and how fill and click behave on the page.html test resource loaded through HtmlUnit.
 */
package be.valrovan.test;

import com.gargoylesoftware.htmlunit.WebClient;
import com.gargoylesoftware.htmlunit.html.HtmlPage;

import junit.framework.TestCase;

// The recorded scenario's helpers: the xpath rewrite, fill and click.
public class ScenarioHelpersTest extends TestCase {

  public void testNormalizeTestGenXpath() {
    assertEquals("//form[@name=\"F\"]//input[@type=\"text\" and @name=\"Login\"]",
        SimpleHTMLUnitTest.normalizeTestGenXpath("*/FORM[@NAME=\"F\"]/*/INPUT[@TYPE=\"text\" AND @NAME=\"Login\"]"));
    assertEquals("/table[1]/tbody[1]/tr[2]//a[string()=\"Log in\"]",
        SimpleHTMLUnitTest.normalizeTestGenXpath("TABLE[1]/TBODY[1]/TR[2]/*/A[@CDATA=\"Log\u00a0in\"]"));
    assertEquals("/a[@id=\"x\" and string()=\"Go\"]",
        SimpleHTMLUnitTest.normalizeTestGenXpath("A[@ID=\"x\" and @CDATA=\"Go\"]"));
  }

  public void testFillAndClick() throws Exception {
    WebClient client = new WebClient();
    HtmlPage page = client.getPage(getClass().getResource("/page.html"));
    // A locator that matches nothing gives no exception; the test only needs this call to return.
    SimpleHTMLUnitTest.fill(page, "//input[@name='absent']", "value");
    // The readonly input still takes the value, as the next assert reads it back from the element
    // with id locked.
    SimpleHTMLUnitTest.fill(page, "//input[@type='text' and @readonly]", "filled");
    assertEquals("filled", page.getElementById("locked").getAttribute("value"));
    // click returns the page it leads to, here the one titled Frames.
    assertEquals("Frames", SimpleHTMLUnitTest.click(page, "//a[@id='next']").getTitleText());
    try {
      SimpleHTMLUnitTest.click(page, "//h1");
      fail();
    } catch (IllegalArgumentException expected) {
    }
    client.close();
  }
}
