/*
 * Exercises SeleniumHTMLUnit through the Selenium interface against the test resources page.html,
 * frames.html and frame.html. Each test starts from a fresh instance whose base URL is the
 * classpath root, with page.html open, and tearDown stops it. Many tests read what the page's
 * script records through events(). Errors are checked by exception type: IllegalArgumentException
 * for bad locators or arguments, IllegalStateException for timeouts and for missing dialogs or
 * selections.
 */
package be.valrovan.test;

import com.thoughtworks.selenium.Selenium;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.util.Arrays;
import javax.imageio.ImageIO;

import junit.framework.TestCase;

public class SeleniumHTMLUnitTest extends TestCase {

  /**
   * The same object as selenium, kept under its own type for a call outside the Selenium
   * interface, waitForVisible.
   */
  private SeleniumHTMLUnit browser;
  private Selenium selenium;

  @Override
  protected void setUp() {
    browser = new SeleniumHTMLUnit();
    // The classpath root makes relative paths such as page.html resolve to the test resources.
    browser.setBaseUrl(getClass().getResource("/").toString());
    selenium = browser;
    selenium.open("page.html");
  }

  @Override
  protected void tearDown() {
    selenium.stop();
  }

  private String events() {
    // splice empties the array in place and returns what it removed, so each call reports only the
    // events since the previous call.
    return selenium.getEval("events.splice(0, events.length).join(' ')");
  }

  /**
   * fail throws AssertionFailedError, an Error and not a RuntimeException, so it passes through
   * the catch; a RuntimeException of another type fails the assertTrue with its toString as the
   * message.
   */
  private static void assertFails(Class<? extends RuntimeException> type, Runnable command) {
    try {
      command.run();
      fail("expected " + type.getSimpleName());
    } catch (RuntimeException e) {
      assertTrue(e.toString(), type.isInstance(e));
    }
  }

  public void testLocators() {
    // A bare locator matches by id or by name, as heading and fieldName show; identifier= does the
    // same explicitly.
    assertEquals("Hello World", selenium.getText("heading"));
    assertEquals("Hello World", selenium.getText("id=heading"));
    assertEquals("padded", selenium.getValue("fieldName"));
    assertEquals("padded", selenium.getValue("name=fieldName"));
    assertTrue(selenium.isElementPresent("identifier=onlyName"));
    assertEquals("Hello World", selenium.getText("xpath=//h1"));
    assertEquals("Hello World", selenium.getText("//h1[@id='heading']"));
    // link= takes a glob on the link text, and the part after @ names the attribute to read.
    assertEquals("next", selenium.getAttribute("link=Next*@id"));
    assertEquals("Hello World", selenium.getText("css=h1#heading"));
    assertEquals("Hello World", selenium.getText("dom=document.getElementsByTagName('h1')[0]"));
    // A locator that finds nothing gives false from isElementPresent but makes click throw, with
    // the locator in the message.
    assertFalse(selenium.isElementPresent("headin"));
    try {
      selenium.click("id=headin");
      fail();
    } catch (IllegalArgumentException e) {
      assertTrue(e.getMessage().contains("id=headin"));
    }
  }

  public void testOpenClickAndWaits() throws Exception {
    SeleniumHTMLUnit noBase = new SeleniumHTMLUnit();
    // Without setBaseUrl a relative path can't be resolved, and open fails with
    // UncheckedIOException.
    assertFails(UncheckedIOException.class, () -> noBase.open("page.html"));
    noBase.stop();
    assertFalse(selenium.isVisible("hidden"));
    // timeout=1s sets a one-second limit, so waitForVisible on the hidden element gives up well
    // within the five seconds checked below.
    selenium.setTimeout("timeout=1s");
    long start = System.currentTimeMillis();
    assertFails(IllegalStateException.class, () -> browser.waitForVisible("hidden"));
    assertTrue(System.currentTimeMillis() - start < 5000);
    // Speed is a delay in milliseconds per command, so the click below takes at least 200 ms.
    selenium.setSpeed("200");
    assertEquals(200, selenium.getSpeed().intValue());
    start = System.currentTimeMillis();
    selenium.click("next");
    assertTrue(System.currentTimeMillis() - start >= 200);
    assertEquals("Frames", selenium.getTitle());
    assertTrue(selenium.getLocation().endsWith("/frames.html"));
  }

  public void testKeysWithModifiers() {
    // Events read as type:keyCode/charCode followed by one letter per held modifier: S shift, M
    // meta, C control, A alt.
    selenium.shiftKeyDown();
    selenium.metaKeyDown();
    // keyPress sends keydown, keypress and keyup; a gives key code 65 and char code 97.
    selenium.keyPress("pad", "a");
    selenium.metaKeyUp();
    selenium.shiftKeyUp();
    selenium.controlKeyDown();
    selenium.altKeyDown();
    // keycode=46 and a bare 13 pass the numbers straight through as key codes.
    selenium.keyDown("pad", "keycode=46");
    selenium.keyUp("pad", "13");
    selenium.controlKeyUp();
    selenium.altKeyUp();
    // All modifiers are released by now, so this keyup carries no letters; \98 names char 98, b,
    // whose key code is 66.
    selenium.keyUp("pad", "\\98");
    assertEquals("keydown:65/0SM keypress:97/97SM keyup:65/0SM keydown:46/0CA keyup:13/0CA keyup:66/0", events());
    // Of the key commands above, only the keyPress of a left text in the field.
    assertEquals("a", selenium.getValue("pad"));
    selenium.typeKeys("pad", "bc");
    assertEquals("abc", selenium.getValue("pad"));
    // typeKeys appends bc and fires key events as well, six here for two characters.
    assertEquals(6, events().split(" ").length);
  }

  public void testKeySequenceForms() {
    // A single character, a backslash escape with its code, and the char= forms of both all name
    // x, reported with the upper-case key code 88.
    for (String sequence : new String[] {"x", "\\120", "char=\\120", "char=x"}) {
      selenium.keyDown("pad", sequence);
    }
    selenium.keyDown("pad", "keycode=7");
    selenium.keyDown("pad", "120");
    assertEquals("keydown:88/0 keydown:88/0 keydown:88/0 keydown:88/0 keydown:7/0 keydown:120/0", events());
    // A sequence must name exactly one character or one number: empty, two characters and
    // non-numeric codes are rejected.
    for (String bad : new String[] {"", "xy", "char=xy", "keycode=x", "\\x"}) {
      assertFails(IllegalArgumentException.class, () -> selenium.keyPress("pad", bad));
    }
  }

  public void testMouseEvents() {
    selenium.controlKeyDown();
    // clickAt fires mousedown, mouseup and click at the given x,y; the held control key adds C to
    // each.
    selenium.clickAt("pad", "3,4");
    // fireEvent sends just the named event, with coordinates 0,0.
    selenium.fireEvent("pad", "mousemove");
    selenium.controlKeyUp();
    assertEquals("mousedown:3,4C mouseup:3,4C click:3,4C mousemove:0,0C", events());
    selenium.doubleClick("pad");
    // The pattern drops mousedown, mouseup and click at 0,0 when a space follows, leaving only
    // dblclick, which must therefore come last.
    assertEquals("dblclick:0,0", events().replaceAll("(mouse(down|up)|click):0,0 ", ""));
    selenium.mouseOver("pad");
    selenium.mouseMoveAt("pad", "5,6");
    selenium.mouseDownAt("pad", "7,8");
    // Coordinates may be negative; a single number or a non-numeric part throws, as the last two
    // checks show.
    selenium.mouseUpAt("pad", "-1,2");
    selenium.mouseOut("pad");
    assertEquals("mouseover:0,0 mousemove:5,6 mousedown:7,8 mouseup:-1,2 mouseout:0,0", events());
    assertFails(IllegalArgumentException.class, () -> selenium.clickAt("pad", "3"));
    assertFails(IllegalArgumentException.class, () -> selenium.mouseDownAt("pad", "3,y"));
  }

  public void testDrag() {
    // With no mouse speed set the drag moves in one step; +25,-10 is an offset from where the
    // mousedown happens, at 0,0.
    selenium.dragAndDrop("pad", "+25,-10");
    assertEquals("mousedown:0,0 mousemove:25,-10 mouseup:25,-10", events());
    selenium.setMouseSpeed("10");
    assertEquals(10, selenium.getMouseSpeed().intValue());
    // At 10 pixels a step, the 25-pixel x distance takes steps to 10, 20 and 25, and y follows in
    // proportion: -10 times 10/25 is -4, then -8, then -10.
    selenium.dragdrop("pad", "+25,-10");
    assertEquals("mousedown:0,0 mousemove:10,-4 mousemove:20,-8 mousemove:25,-10 mouseup:25,-10", events());
    selenium.setMouseSpeed("0");
    selenium.dragAndDropToObject("pad", "target");
    assertTrue(events().endsWith(" mouseup:0,0"));
  }

  public void testFieldsAndSubmit() {
    selenium.type("pad", "typed");
    assertEquals("typed", selenium.getValue("pad"));
    // With the cursor at 2 the keyPress inserts X between ty and ped, and the cursor moves on to
    // 3.
    selenium.setCursorPosition("pad", "2");
    selenium.keyPress("pad", "X");
    assertEquals("tyXped", selenium.getValue("pad"));
    assertEquals(3, selenium.getCursorPosition("pad").intValue());
    assertTrue(selenium.isEditable("pad"));
    assertFalse(selenium.isEditable("locked"));
    // isEditable throws for an element that is not a field, such as the h1.
    assertFails(IllegalArgumentException.class, () -> selenium.isEditable("heading"));
    // Discards earlier events so the check below sees only the change from checking the box.
    events();
    assertEquals("off", selenium.getValue("box"));
    // While box reads off, submit stays on Test page; once it is checked, submit loads Frames with
    // the selected multi value v2 in the query.
    selenium.submit("form");
    assertEquals("Test page", selenium.getTitle());
    selenium.check("box");
    assertTrue(selenium.isChecked("box"));
    assertEquals("on", selenium.getValue("box"));
    assertEquals("change", events());
    selenium.submit("form");
    assertEquals("Frames", selenium.getTitle());
    assertTrue(selenium.getLocation().contains("multi=v2"));
  }

  public void testMultiSelect() {
    assertEquals("Two", selenium.getSelectedLabel("multi"));
    // Options are picked by value=, regexp:, index=, exact: or label=; addSelection and
    // removeSelection change one option and keep the rest.
    selenium.addSelection("multi", "value=v3");
    // regexp:^O matches One, so all three end up selected.
    selenium.addSelection("multi", "regexp:^O");
    assertEquals("[One, Two, Three]", Arrays.toString(selenium.getSelectedLabels("multi")));
    selenium.removeSelection("multi", "index=1");
    assertEquals("[v1, v3]", Arrays.toString(selenium.getSelectedValues("multi")));
    assertEquals("[0, 2]", Arrays.toString(selenium.getSelectedIndexes("multi")));
    // With One and Three selected the id is that of the first, One.
    assertEquals("o1", selenium.getSelectedId("multi"));
    // select replaces the whole selection, leaving only Three at index 2.
    selenium.select("multi", "exact:Three");
    assertEquals("2", selenium.getSelectedIndex("multi"));
    // One select event each for the two adds, the remove and the select.
    assertEquals("select select select select", events());
    selenium.removeAllSelections("multi");
    assertFalse(selenium.isSomethingSelected("multi"));
    // With nothing selected a single-value query throws, while getSelectOptions below still lists
    // every label.
    assertFails(IllegalStateException.class, () -> selenium.getSelectedValue("multi"));
    assertEquals("[One, Two, Three]", Arrays.toString(selenium.getSelectOptions("multi")));
    try {
      // An option that doesn't exist throws IllegalArgumentException naming the pattern.
      selenium.select("multi", "label=Four");
      fail();
    } catch (IllegalArgumentException e) {
      assertTrue(e.getMessage().contains("label=Four"));
    }
  }

  public void testWindows() {
    selenium.click("link=Pop up");
    selenium.waitForPopUp("popup", "");
    selenium.openWindow("", "blank");
    // The main window has the empty name, and the window opened with an empty URL has an empty
    // title.
    assertEquals("[, popup, blank]", Arrays.toString(selenium.getAllWindowNames()));
    assertEquals("[Test page, Frames, ]", Arrays.toString(selenium.getAllWindowTitles()));
    // Opening windows leaves the main one selected; selectWindow also takes a title glob and name=
    // and var= forms.
    assertEquals("Test page", selenium.getTitle());
    selenium.selectWindow("Fr*");
    assertEquals("Frames", selenium.getTitle());
    assertTrue(selenium.getWhetherThisWindowMatchWindowExpression("", "name=popup"));
    // getEval runs in the selected window, so only the popup gets mark.
    selenium.getEval("window.mark = 'popup'");
    assertEquals("[undefined, popup, undefined]", Arrays.toString(selenium.getAttributeFromAllWindows("mark")));
    // close shuts the selected popup, and a null window name returns to the main one.
    selenium.close();
    selenium.selectWindow(null);
    assertEquals("Test page", selenium.getTitle());
    selenium.getEval("window.other = window.open('frame.html')");
    // var= picks the window held in the named script variable.
    selenium.selectWindow("var=other");
    assertEquals("Framed", selenium.getTitle());
    assertFails(IllegalArgumentException.class, () -> selenium.selectWindow("name=missing"));
    // A bare number is a timeout in milliseconds; the missing popup then gives
    // IllegalStateException.
    selenium.setTimeout("300");
    assertFails(IllegalStateException.class, () -> selenium.waitForPopUp("missing", null));
  }

  public void testFrames() {
    selenium.open("frames.html");
    // Frames are chosen by name, relative=parent, relative=top, dom= expressions and index=;
    // getEval then runs inside the chosen frame, as depth shows.
    selenium.waitForFrameToLoad("inner", "1s");
    selenium.selectFrame("inner");
    assertEquals("In the frame", selenium.getText("text"));
    assertTrue(selenium.getWhetherThisFrameMatchFrameExpression("relative=top", "index=0"));
    selenium.selectFrame("relative=parent");
    assertEquals("Frames", selenium.getTitle());
    selenium.selectFrame("dom=frames['inner']");
    assertEquals("frame", selenium.getEval("depth"));
    selenium.selectFrame("relative=top");
    selenium.selectFrame("index=0");
    assertEquals("Framed", selenium.getTitle());
    assertFalse(selenium.getWhetherThisFrameMatchFrameExpression("relative=top", "relative=top"));
    // An unknown frame name throws IllegalArgumentException.
    assertFails(IllegalArgumentException.class, () -> selenium.selectFrame("missing"));
  }

  public void testHistoryAndPageLoads() {
    selenium.click("next");
    selenium.waitForPageToLoad("1000");
    selenium.goBack();
    assertEquals("Test page", selenium.getTitle());
    selenium.type("pad", "gone");
    selenium.refresh();
    selenium.waitForPageToLoad("300");
    // refresh reloads the page, so the typed value is lost.
    assertEquals("", selenium.getValue("pad"));
    // Each wait uses up one load: after the refresh one wait succeeds, and this one, with no new
    // load, times out.
    assertFails(IllegalStateException.class, () -> selenium.waitForPageToLoad("300"));
    // The timeout must be a number of milliseconds; soon fails to parse.
    assertFails(NumberFormatException.class, () -> selenium.waitForPageToLoad("soon"));
  }

  public void testDialogs() {
    // One click raises two alerts, read back in order; a third read finds none.
    selenium.click("alert");
    assertTrue(selenium.isAlertPresent());
    assertEquals("one", selenium.getAlert());
    assertEquals("two", selenium.getAlert());
    assertFails(IllegalStateException.class, selenium::getAlert);
    // The cancel choice holds for one confirmation only.
    selenium.chooseCancelOnNextConfirmation();
    selenium.click("confirm");
    assertEquals("Sure?", selenium.getConfirmation());
    selenium.click("confirm");
    // A true answer here takes the confirmation off, so the second check is false.
    assertTrue(selenium.isConfirmationPresent());
    assertFalse(selenium.isConfirmationPresent());
    selenium.answerOnNextPrompt("Ann");
    selenium.click("prompt");
    selenium.click("prompt");
    assertTrue(selenium.isPromptPresent());
    assertEquals("Name?", selenium.getPrompt());
    // The page records the confirm results false then true and the prompt results Ann then null,
    // so the prompt answer is also used once.
    assertEquals("false true Ann null", events());
  }

  public void testUnreadAlertFailsNextAction() {
    // An alert left unread makes the next command throw IllegalStateException quoting its text.
    selenium.click("alert");
    try {
      selenium.click("heading");
      fail();
    } catch (IllegalStateException e) {
      assertTrue(e.getMessage().contains("one"));
    }
  }

  public void testPageQueries() {
    // Patterns default to globs, where * and [GH] work; regexp: and exact: switch to a regular
    // expression or a literal string.
    assertTrue(selenium.isTextPresent("Hello W*d"));
    assertTrue(selenium.isTextPresent("regexp:H.llo"));
    assertFalse(selenium.isTextPresent("exact:Hello*"));
    assertTrue(selenium.isTextPresent("[GH]ello"));
    // Body text leaves out the hidden element's text.
    assertFalse(selenium.getBodyText().contains("Hidden"));
    assertTrue(selenium.getHtmlSource().contains("<h1 id=\"heading\">"));
    assertEquals("c", selenium.getTable("grid.1.0"));
    assertFails(IllegalArgumentException.class, () -> selenium.getTable("grid.2.0"));
    assertFails(IllegalArgumentException.class, () -> selenium.getAttribute("heading@title"));
    // Button, link and field lists give each element's id, with an empty string where it has none.
    assertEquals("[send, , alert, confirm, prompt]", Arrays.toString(selenium.getAllButtons()));
    assertEquals("[next, ]", Arrays.toString(selenium.getAllLinks()));
    assertEquals("[field, , pad, locked]", Arrays.toString(selenium.getAllFields()));
    assertEquals(2, selenium.getXpathCount("//a").intValue());
    assertEquals("2", selenium.getExpression("count(//a)"));
    assertEquals("Hello World", selenium.getExpression("string(//h1)"));
    assertEquals(1, selenium.getElementIndex("hidden").intValue());
    // isOrdered is true only when the first element comes before the second, and false for the
    // same element twice.
    assertTrue(selenium.isOrdered("heading", "hidden"));
    assertFalse(selenium.isOrdered("hidden", "heading"));
    assertFalse(selenium.isOrdered("heading", "heading"));
    assertEquals(110, selenium.getElementPositionLeft("target").intValue());
    assertEquals(220, selenium.getElementPositionTop("target").intValue());
    assertEquals(30, selenium.getElementWidth("target").intValue());
    assertEquals(40, selenium.getElementHeight("target").intValue());
    // highlight sets the element's background to yellow through its style.
    selenium.highlight("heading");
    assertEquals("yellow", selenium.getEval("document.getElementById('heading').style.backgroundColor"));
  }

  public void testScripts() throws Exception {
    assertEquals("3", selenium.getEval("1 + 2"));
    // The timer sets ready after 200 ms; waitForCondition polls the script, whose last statement
    // gives its value, until it is true or 2000 ms pass.
    selenium.getEval("setTimeout(function() { window.ready = true; }, 200)");
    selenium.waitForCondition("var x = 1;\nwindow.ready", "2000");
    // A condition that never holds times out with IllegalStateException; the catch rethrows it
    // unchanged for assertFails.
    assertFails(IllegalStateException.class, () -> {
      try {
        selenium.waitForCondition("false", "200");
      } catch (Exception e) {
        throw (RuntimeException) e;
      }
    });
  }

  public void testDiagnostics() throws Exception {
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    // Browser log output and setContext go to System.out, captured here and restored in finally so
    // later tests print normally.
    System.setOut(new PrintStream(printed, true));
    try {
      // At debug level both the info and debug messages of a page load are printed; at warn
      // neither is.
      selenium.setBrowserLogLevel("debug");
      selenium.refresh();
      selenium.setBrowserLogLevel("warn");
      selenium.refresh();
      selenium.setContext("context text");
    } finally {
      System.setOut(out);
    }
    assertEquals("info: loaded\ndebug: details\ncontext text\n", printed.toString());
    // Only known level names are accepted.
    assertFails(IllegalArgumentException.class, () -> selenium.setBrowserLogLevel("verbose"));
    File file = new File("target/screenshot.png");
    // The screenshot must be a readable image with a positive width.
    selenium.captureScreenshot(file.getPath());
    assertTrue(ImageIO.read(file).getWidth() > 0);
  }
}
