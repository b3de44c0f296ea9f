/*
 * Implements the Selenium command set in-process on an HtmlUnit WebClient, with every command
 * working in the window or frame held in `window`. start builds the client and installs handlers
 * that push alert, confirm and prompt messages onto queues and set a flag when a page's content
 * changes. Each action first goes through act, which fails on an unread dialog, waits the set
 * speed and clears the load flag. It then resolves its locator with find and fires events built
 * from the held modifier keys. Waits poll a condition through waitFor until it holds or the
 * timeout runs out. The constructor runs start, and calling it again discards the old client with
 * its windows, cookies and dialog queues.
 */
package be.valrovan.test;

import com.gargoylesoftware.htmlunit.util.Cookie;
import com.gargoylesoftware.htmlunit.util.UrlUtils;
import com.gargoylesoftware.htmlunit.CookieManager;
import com.gargoylesoftware.htmlunit.TopLevelWindow;
import com.gargoylesoftware.htmlunit.WebClient;
import com.gargoylesoftware.htmlunit.WebConsole;
import com.gargoylesoftware.htmlunit.WebRequest;
import com.gargoylesoftware.htmlunit.WebWindow;
import com.gargoylesoftware.htmlunit.WebWindowAdapter;
import com.gargoylesoftware.htmlunit.WebWindowEvent;
import com.gargoylesoftware.htmlunit.html.BaseFrameElement;
import com.gargoylesoftware.htmlunit.html.DisabledElement;
import com.gargoylesoftware.htmlunit.html.DomComment;
import com.gargoylesoftware.htmlunit.html.DomElement;
import com.gargoylesoftware.htmlunit.html.DomNode;
import com.gargoylesoftware.htmlunit.html.DomText;
import com.gargoylesoftware.htmlunit.html.HtmlCheckBoxInput;
import com.gargoylesoftware.htmlunit.html.HtmlElement;
import com.gargoylesoftware.htmlunit.html.HtmlForm;
import com.gargoylesoftware.htmlunit.html.HtmlInput;
import com.gargoylesoftware.htmlunit.html.HtmlOption;
import com.gargoylesoftware.htmlunit.html.HtmlPage;
import com.gargoylesoftware.htmlunit.html.HtmlRadioButtonInput;
import com.gargoylesoftware.htmlunit.html.HtmlSelect;
import com.gargoylesoftware.htmlunit.html.HtmlTable;
import com.gargoylesoftware.htmlunit.html.HtmlTableCell;
import com.gargoylesoftware.htmlunit.html.SubmittableElement;
import com.gargoylesoftware.htmlunit.html.impl.SelectableTextInput;
import com.gargoylesoftware.htmlunit.javascript.HtmlUnitScriptable;
import com.gargoylesoftware.htmlunit.javascript.JavaScriptEngine;
import com.gargoylesoftware.htmlunit.javascript.host.Window;
import com.gargoylesoftware.htmlunit.javascript.host.WindowProxy;
import com.gargoylesoftware.htmlunit.javascript.host.event.Event;
import com.gargoylesoftware.htmlunit.javascript.host.event.KeyboardEvent;
import com.gargoylesoftware.htmlunit.javascript.host.event.MouseEvent;
import com.gargoylesoftware.htmlunit.javascript.host.html.HTMLDocument;
import com.gargoylesoftware.htmlunit.javascript.host.html.HTMLElement;
import com.thoughtworks.selenium.Selenium;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.BooleanSupplier;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;
import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;

import net.sourceforge.htmlunit.corejs.javascript.Context;
import net.sourceforge.htmlunit.corejs.javascript.ContextAction;
import net.sourceforge.htmlunit.corejs.javascript.NativeObject;

// Runs the Selenium commands on an HtmlUnit browser, in the window or frame selected last.
public class SeleniumHTMLUnit implements Selenium {

  /**
   * Element locators take a prefix naming the strategy; DOTALL lets a dom= script span lines. A
   * string that does not match is used whole as an identifier.
   */
  private static final Pattern LOCATOR =
      Pattern.compile("(id|name|identifier|xpath|link|css|dom)=(.*)", Pattern.DOTALL);
  /**
   * Option locators for selects; with no prefix the whole string is a label pattern.
   */
  private static final Pattern OPTION = Pattern.compile("(label|value|id|index)=(.*)", Pattern.DOTALL);
  // One character, \N or char=\N (a character code), char=C, keycode=N or two or more digits.
  private static final Pattern KEY =
      Pattern.compile("(?:char=)?(?:\\\\(\\d+)|(.))|keycode=(\\d+)|(\\d{2,})", Pattern.DOTALL);
  /**
   * Ordered from least to most severe, so a level's index can be compared with logLevel.
   */
  private static final List<String> LOG_LEVELS = List.of("trace", "debug", "info", "warn", "error");

  /**
   * Alert, confirmation and prompt messages wait here in the order raised, until getAlert,
   * getConfirmation or getPrompt takes them off the front.
   */
  private final Queue<String> alerts = new ConcurrentLinkedQueue<>();
  private final Queue<String> confirmations = new ConcurrentLinkedQueue<>();
  private final Queue<String> prompts = new ConcurrentLinkedQueue<>();
  /**
   * Holds for one confirmation only, because the confirm handler clears it after answering.
   */
  private boolean cancelNextConfirmation;
  /**
   * Likewise holds for one prompt; the prompt handler returns it and then clears it to null.
   */
  private String nextPromptAnswer;
  /**
   * Set by the window listener on any content change and cleared by act. waitForPageToLoad polls
   * it, so volatile makes the listener's write visible to the polling loop.
   */
  private volatile boolean pageLoaded;
  private WebClient client;
  /**
   * The window or frame every command works in; selectWindow, selectFrame, open and close change
   * it.
   */
  private WebWindow window;
  /**
   * Null means URLs given to open and openWindow must be absolute.
   */
  private String baseUrl;
  /**
   * In milliseconds; the default for every wait and HtmlUnit's connection timeout.
   */
  private long timeout = 30000;
  /**
   * Milliseconds act sleeps before each action.
   */
  private long speed;
  /**
   * Pixels moved per mousemove during a drag; 0 moves in a single step.
   */
  private int mouseSpeed;
  /**
   * An index into LOG_LEVELS; console messages below it are dropped. The default "info" is index
   * 2.
   */
  private int logLevel = LOG_LEVELS.indexOf("info");
  /**
   * Modifier keys held by the xxxKeyDown commands; every mouse and key event built here carries
   * them.
   */
  private boolean shift;
  private boolean control;
  private boolean alt;
  private boolean meta;

  /**
   * Field initialisers run before this body, so start sees the 30000 ms default timeout.
   */
  public SeleniumHTMLUnit() {
    start();
  }

  /**
   * Closing the old client first discards its windows and cookies, and clearing the queues drops
   * dialogs left from before, so a restart begins from an empty browser.
   */
  @Override
  public void start() {
    if (client != null) {
      client.close();
    }
    alerts.clear();
    confirmations.clear();
    prompts.clear();
    client = new WebClient();
    // Script errors on the page are left to the page instead of failing the command that set them
    // off.
    client.getOptions().setThrowExceptionOnScriptError(false);
    client.getOptions().setRedirectEnabled(true);
    // The cast to int is what HtmlUnit's option takes.
    client.getOptions().setTimeout((int) timeout);
    client.setAlertHandler((page, message) -> alerts.add(message));
    // A confirmation is answered OK unless chooseCancelOnNextConfirmation was called; the flag is
    // reset on each answer, so one cancel covers one dialog.
    client.setConfirmHandler((page, message) -> {
      confirmations.add(message);
      boolean ok = !cancelNextConfirmation;
      cancelNextConfirmation = false;
      return ok;
    });
    // The queued answer is handed to one prompt only; later prompts get null until
    // answerOnNextPrompt is called again.
    client.setPromptHandler((page, message, defaultValue) -> {
      prompts.add(message);
      String answer = nextPromptAnswer;
      nextPromptAnswer = null;
      return answer;
    });
    // Fires for any window, frame or popup, so a load anywhere satisfies waitForPageToLoad.
    client.addWebWindowListener(new WebWindowAdapter() {
      @Override
      public void webWindowContentChanged(WebWindowEvent event) {
        pageLoaded = true;
      }
    });
    // The page's console: isXxxEnabled() answers for the level set, xxx(message) prints.
    client.getWebConsole().setLogger((WebConsole.Logger) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class<?>[] {WebConsole.Logger.class}, (proxy, method, args) -> {
          // Maps a method name to its level, for example isWarnEnabled or warn both give "warn"; a
          // name outside LOG_LEVELS gives index -1 and is never shown.
          String level = method.getName().replaceAll("^is|Enabled$", "").toLowerCase();
          boolean shown = LOG_LEVELS.indexOf(level) >= logLevel;
          // No arguments means a query method such as isDebugEnabled, which gets a Boolean back;
          // the logging methods take the message and return nothing.
          if (args == null) {
            return shown;
          }
          if (shown) {
            System.out.println(level + ": " + args[0]);
          }
          return null;
        }));
    // A new client opens with one window, and commands start working in it.
    window = client.getCurrentWindow();
  }

  @Override
  public void stop() {
    client.close();
  }

  public void setBaseUrl(String baseUrl) {
    this.baseUrl = baseUrl;
  }

  public void waitForVisible(String locator) {
    waitFor(null, locator + " to be visible", () -> find(locator).isDisplayed());
  }

  // ---- locators, patterns and arguments

  private HtmlPage page() {
    // Commands that need a page assume the selected window holds an HTML page; any other page type
    // fails this cast.
    return (HtmlPage) window.getEnclosedPage();
  }

  private HtmlElement find(String locator) {
    return find(page(), locator);
  }

  /**
   * Looks up in the given page rather than the selected one, so frame() can resolve a frame
   * element's locator in the window it starts from.
   */
  private HtmlElement find(HtmlPage page, String locator) {
    Matcher m = LOCATOR.matcher(locator);
    boolean prefixed = m.matches();
    // A locator starting with // is XPath even with no prefix; an unprefixed one is tried as an id
    // and then as a name.
    String kind = locator.startsWith("//") ? "xpath" : prefixed ? m.group(1) : "identifier";
    String value = prefixed ? m.group(2) : locator;
    Object found = switch (kind) {
      case "id" -> page.getElementById(value);
      case "name" -> first(page.getElementsByName(value));
      case "xpath" -> page.getFirstByXPath(value);
      case "link" -> first(page.getAnchors().stream().filter(a -> match(value, a.asNormalizedText(), false)).toList());
      case "css" -> page.querySelector(value);
      // The script's result is turned back into a DOM node; anything that is not a scriptable host
      // object gives null and so the not-found error below.
      case "dom" -> node(script(page, value));
      default -> {
        DomElement byId = page.getElementById(value);
        yield byId != null ? byId : first(page.getElementsByName(value));
      }
    };
    // Every strategy reports "missing" as null here, so all of them fail the same way, and
    // isElementPresent and waitFor read that as "not there".
    if (found == null) {
      throw new IllegalArgumentException("Element " + locator + " not found");
    }
    // The found node must be an element; an XPath selecting text or an attribute fails this cast.
    return (HtmlElement) found;
  }

  private static <T> T first(List<T> list) {
    return list.isEmpty() ? null : list.get(0);
  }

  /**
   * Unwraps a script host object, such as a value returned by a dom= script, to its DOM node.
   */
  private static DomNode node(Object scriptObject) {
    return scriptObject instanceof HtmlUnitScriptable s ? s.getDomNodeOrDie() : null;
  }

  // Text patterns: glob: (the default), regexp: or exact:; anywhere finds them inside the text.
  private static boolean match(String pattern, String text, boolean anywhere) {
    // A regexp: pattern is searched for anywhere in the text even when a whole match is asked for,
    // and it is compiled without DOTALL.
    if (pattern.startsWith("regexp:")) {
      return Pattern.compile(pattern.substring(7)).matcher(text).find();
    }
    // exact: quotes the rest so no character is special; anything else is a glob, with an optional
    // glob: prefix stripped.
    String regex = pattern.startsWith("exact:")
        ? Pattern.quote(pattern.substring(6)) : glob(pattern.replaceFirst("^glob:", ""));
    Matcher m = Pattern.compile(regex, Pattern.DOTALL).matcher(text);
    // Example: glob Hello* becomes Hello.*; against "Say Hello there" find() succeeds while
    // matches() fails, because the text does not start with Hello.
    return anywhere ? m.find() : m.matches();
  }

  // '*' is any run, [...] a character class, '\' escapes the next character.
  private static String glob(String glob) {
    StringBuilder regex = new StringBuilder();
    for (int i = 0; i < glob.length(); i++) {
      char c = glob.charAt(i);
      // The next ']' at or after this position tells whether a '[' opens a class; a '[' with no
      // later ']' falls through and is escaped as a literal.
      int end = glob.indexOf(']', i);
      if (c == '*') {
        regex.append(".*");
      } else if (c == '[' && end > i) {
        // The class is copied into the regex unchanged, brackets included, so [a-c] keeps its
        // regex meaning.
        regex.append(glob, i, end + 1);
        i = end;
      } else {
        // A trailing backslash with nothing after it is kept as a literal backslash.
        if (c == '\\' && i + 1 < glob.length()) {
          c = glob.charAt(++i);
        }
        // Each character that is not a letter or digit is escaped. For example, a*.txt becomes
        // a.*\.txt, and ? matches only a question mark.
        regex.append(Character.isLetterOrDigit(c) ? "" : "\\").append(c);
      }
    }
    return regex.toString();
  }

  private static int[] xy(String coordinates) {
    // The -1 limit keeps trailing empty parts, so "5," splits in two and then fails in parseInt;
    // "5" and "1,2,3" fail the count check.
    String[] parts = coordinates.split(",", -1);
    if (parts.length != 2) {
      throw new IllegalArgumentException("Coordinates are not x,y: " + coordinates);
    }
    return new int[] {Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim())};
  }

  // A timeout in ms, or as timeout=5000, 120s or 1m; empty means the one set by setTimeout.
  private long millis(String value) {
    // Null or blank falls back to the current default, which lets setTimeout("") keep the timeout
    // as it is.
    if (value == null || value.isBlank()) {
      return timeout;
    }
    String v = value.trim().replaceFirst("^timeout=", "");
    // A trailing m means minutes and a trailing s seconds. For example, 120s gives 120 × 1000 =
    // 120000, 1m gives 60000 and timeout=5000 gives 5000.
    long unit = v.endsWith("m") ? 60000 : v.endsWith("s") ? 1000 : 1;
    return Long.parseLong(unit == 1 ? v : v.substring(0, v.length() - 1)) * unit;
  }

  private URL resolve(String url) {
    // With a base URL, a relative path is resolved against it by java.net.URL's rules, and an
    // absolute URL replaces it.
    return io(() -> baseUrl == null ? new URL(url) : new URL(new URL(baseUrl), url));
  }

  private interface IO<T> {
    T run() throws IOException;
  }

  /**
   * Lets lambdas call HtmlUnit methods that throw IOException, rethrowing it unchecked.
   */
  private static <T> T io(IO<T> action) {
    try {
      return action.run();
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  private static void sleep(long millis) {
    try {
      Thread.sleep(millis);
    } catch (InterruptedException e) {
      // Restores the interrupt flag before failing, so callers further up can still see that the
      // thread was interrupted.
      Thread.currentThread().interrupt();
      throw new IllegalStateException(e);
    }
  }

  // A condition that throws, such as the lookup of an element not there yet, does not hold.
  private void waitFor(String timeout, String what, BooleanSupplier condition) {
    // The deadline is fixed once, at the start, so slow condition checks count against the
    // timeout.
    long end = System.currentTimeMillis() + millis(timeout);
    // The condition is tested before the first sleep, so one that already holds returns at once,
    // even with a zero timeout.
    while (!holds(condition)) {
      if (System.currentTimeMillis() > end) {
        throw new IllegalStateException("Timed out waiting for " + what);
      }
      // Polls every 50 ms; the overshoot past the deadline is at most one sleep plus one check.
      sleep(50);
    }
  }

  /**
   * Treats any runtime exception from the condition as false, so a missing element or a failed
   * cast just means "not yet".
   */
  private static boolean holds(BooleanSupplier condition) {
    try {
      return condition.getAsBoolean();
    } catch (RuntimeException e) {
      return false;
    }
  }

  // Every action starts here: a dialog left unread fails it, and the speed set paces the actions.
  private HtmlElement act(String locator) {
    // An unread alert is reported before any confirmation; prompts are not checked here.
    String unread = alerts.isEmpty() ? confirmations.peek() : alerts.peek();
    if (unread != null) {
      throw new IllegalStateException("Unread alert or confirmation: " + unread);
    }
    sleep(speed);
    // Cleared before the action so a later waitForPageToLoad waits for a load this action causes,
    // not one from before it.
    pageLoaded = false;
    // A null locator is used by window-level actions that need the checks and pacing but no
    // element.
    return locator == null ? null : find(locator);
  }

  private static Object script(HtmlPage page, String script) {
    // Runs the script in the page and returns the raw script value, which may be a host object, a
    // string or undefined.
    return page.executeJavaScript(script).getJavaScriptResult();
  }

  private <T> T js(ContextAction<T> action) {
    // Runs the action inside a script Context from HtmlUnit's own factory, which Rhino conversions
    // such as Context.toString and toBoolean need.
    return ((JavaScriptEngine) client.getJavaScriptEngine()).getContextFactory().call(action);
  }

  private String text(Object value) {
    // Converts a script value with the language's own rules, for example a number 3 to "3" and
    // undefined to "undefined".
    return js(cx -> Context.toString(value));
  }

  private static HTMLElement host(HtmlElement element) {
    // The element's script-side object, which offers offset geometry and style.
    return element.getScriptableObject();
  }

  // ---- mouse and keys

  // A mouse event with the modifier keys held, carrying x,y as clientX/clientY.
  private MouseEvent mouse(HtmlElement element, String type, int[] at) {
    // The constructor sets shift, control and alt but not meta; the init object passed next sets
    // all four plus the coordinates.
    MouseEvent event = new MouseEvent(element, type, shift, control, alt, MouseEvent.BUTTON_LEFT);
    // A key code of -1 leaves keyCode and charCode off the init object.
    event.jsConstructor(type, init(at[0], at[1], -1));
    return event;
  }

  /**
   * Builds the init dictionary a script-side event constructor takes; screenX/screenY are set
   * equal to clientX/clientY.
   */
  private NativeObject init(int x, int y, int keyCode) {
    NativeObject init = new NativeObject();
    Object[] pairs = {"bubbles", true, "cancelable", true, "shiftKey", shift, "ctrlKey", control, "altKey", alt,
        "metaKey", meta, "clientX", x, "clientY", y, "screenX", x, "screenY", y};
    for (int i = 0; i < pairs.length; i += 2) {
      init.put((String) pairs[i], init, pairs[i + 1]);
    }
    // Only key events pass a code of 0 or more; charCode is then 0 because the value given is a
    // key code rather than a character.
    if (keyCode >= 0) {
      init.put("keyCode", init, keyCode);
      init.put("charCode", init, 0);
    }
    return init;
  }

  private void mouseAt(String locator, String type, String coordinates) {
    // Coordinates are parsed before act, so bad coordinates fail before the pause and the element
    // lookup.
    int[] at = xy(coordinates);
    HtmlElement element = act(locator);
    element.fireEvent(mouse(element, type, at));
  }

  private void click(String locator, String coordinates, boolean twice) {
    int[] at = xy(coordinates);
    HtmlElement element = act(locator);
    // Runs the full sequence once, or twice for a double click, then adds the dblclick event.
    for (int i = twice ? 2 : 1; i > 0; i--) {
      element.fireEvent(mouse(element, "mousedown", at));
      // Focus moves between mousedown and mouseup.
      element.focus();
      element.fireEvent(mouse(element, "mouseup", at));
      // HtmlUnit's click runs the element's default action, such as following a link or toggling a
      // checkbox, and can throw IOException when that loads a page.
      io(() -> element.click(mouse(element, "click", at), shift, control, alt, false));
    }
    if (twice) {
      element.fireEvent(mouse(element, "dblclick", at));
    }
  }

  // Moves every mouseSpeed pixels (in one move when it is 0), then releases over target.
  private void drag(HtmlElement element, int[] by, HtmlElement target) {
    // The press starts at 0,0 and each move's coordinates are offsets from there.
    element.fireEvent(mouse(element, "mousedown", new int[2]));
    int distance = Math.max(Math.abs(by[0]), Math.abs(by[1]));
    // Rounds up so no step is longer than mouseSpeed: 25 pixels at a speed of 10 gives (25 + 9) /
    // 10 = 3 steps.
    int steps = mouseSpeed == 0 ? 1 : Math.max(1, (distance + mouseSpeed - 1) / mouseSpeed);
    for (int i = 1; i <= steps; i++) {
      // The last step lands exactly on the full distance, even when it is not a multiple of the
      // speed.
      int moved = i == steps ? distance : i * mouseSpeed;
      // Spreads each step over both axes in proportion. With by = 30,10 and a speed of 10 the
      // moves are 10,3, then 20,6, then 30,10. The max(…, 1) keeps a zero move from dividing by
      // zero.
      int[] at = {by[0] * moved / Math.max(distance, 1), by[1] * moved / Math.max(distance, 1)};
      element.fireEvent(mouse(element, "mousemove", at));
    }
    // On a different target the release is at that element's own 0,0; on the dragged element
    // itself it is at the end offset.
    target.fireEvent(mouse(target, "mouseup", target == element ? by : new int[2]));
  }

  // The sequence's character, or its key code for keycode=N and two or more digits.
  private static char keyOf(Matcher sequence) {
    // Group 1 is a \N character code, group 3 a keycode=N value and group 4 a bare run of two or
    // more digits; when none is set, group 2 holds the literal character.
    String code = sequence.group(1) != null ? sequence.group(1) : sequence.group(3) != null
        ? sequence.group(3) : sequence.group(4);
    // Example: "\13" and "keycode=13" both give char 13, "65" gives 'A' as a code, and "a" gives
    // 'a'.
    return code == null ? sequence.group(2).charAt(0) : (char) Integer.parseInt(code);
  }

  private static boolean isKeyCode(Matcher sequence) {
    // A \N code counts as a character, so it is typed into a field; keycode=N and bare digits do
    // not type anything.
    return sequence.group(3) != null || sequence.group(4) != null;
  }

  private static Matcher keySequence(String keySequence) {
    // The whole string has to match, so a sequence with more than one character such as "ab" is
    // rejected.
    Matcher m = KEY.matcher(keySequence);
    if (!m.matches()) {
      throw new IllegalArgumentException("Bad key sequence: " + keySequence);
    }
    return m;
  }

  // Fires a key event with the modifier keys held; false when a handler cancels it.
  private boolean key(HtmlElement element, String type, Matcher sequence) {
    char c = keyOf(sequence);
    KeyboardEvent event = new KeyboardEvent(element, type, c, shift, control, alt);
    // For key codes the init object carries keyCode; for characters it carries none, and the
    // character comes from the constructor.
    event.jsConstructor(type, init(0, 0, isKeyCode(sequence) ? c : -1));
    // A handler that calls preventDefault aborts the event, which press uses to skip the later
    // steps.
    return !event.isAborted(element.fireEvent(event));
  }

  // keydown, keypress, the character typed into a text field, keyup.
  private void press(HtmlElement element, String keySequence) {
    Matcher sequence = keySequence(keySequence);
    // The character is typed only when neither keydown nor keypress was cancelled, the sequence is
    // a character, and the element is a text field; keyup fires in every case.
    if (key(element, "keydown", sequence) && key(element, "keypress", sequence) && !isKeyCode(sequence)
        && element instanceof SelectableTextInput field) {
      String text = field.getText();
      int start = field.getSelectionStart();
      // The character replaces the current selection. For example, "abc" with 1..2 selected and
      // key x gives "axc".
      field.setText(text.substring(0, start) + keyOf(sequence) + text.substring(field.getSelectionEnd()));
      // Collapses the selection to a caret just after the inserted character, here at 2, so the
      // next key lands after it.
      field.setSelectionStart(start + 1);
      field.setSelectionEnd(start + 1);
      element.fireEvent("input");
    }
    key(element, "keyup", sequence);
  }

  @Override
  public void click(String locator) {
    // Plain clicks are placed at the element's 0,0.
    click(locator, "0,0", false);
  }

  @Override
  public void doubleClick(String locator) {
    click(locator, "0,0", true);
  }

  @Override
  public void clickAt(String locator, String coordString) {
    click(locator, coordString, false);
  }

  @Override
  public void doubleClickAt(String locator, String coordString) {
    click(locator, coordString, true);
  }

  @Override
  public void fireEvent(String locator, String eventName) {
    HtmlElement element = act(locator);
    // Mouse events get the modifiers and 0,0 coordinates; any other name is fired as a plain
    // event.
    if (MouseEvent.isMouseEvent(eventName)) {
      element.fireEvent(mouse(element, eventName, new int[2]));
    } else {
      element.fireEvent(eventName);
    }
  }

  @Override
  public void keyPress(String locator, String keySequence) {
    press(act(locator), keySequence);
  }

  @Override
  public void shiftKeyDown() {
    shift = true;
  }

  @Override
  public void shiftKeyUp() {
    shift = false;
  }

  @Override
  public void metaKeyDown() {
    meta = true;
  }

  @Override
  public void metaKeyUp() {
    meta = false;
  }

  @Override
  public void altKeyDown() {
    alt = true;
  }

  @Override
  public void altKeyUp() {
    alt = false;
  }

  @Override
  public void controlKeyDown() {
    control = true;
  }

  @Override
  public void controlKeyUp() {
    control = false;
  }

  @Override
  public void keyDown(String locator, String keySequence) {
    key(act(locator), "keydown", keySequence(keySequence));
  }

  @Override
  public void keyUp(String locator, String keySequence) {
    key(act(locator), "keyup", keySequence(keySequence));
  }

  @Override
  public void mouseOver(String locator) {
    mouseAt(locator, "mouseover", "0,0");
  }

  @Override
  public void mouseOut(String locator) {
    mouseAt(locator, "mouseout", "0,0");
  }

  @Override
  public void mouseDown(String locator) {
    mouseAt(locator, "mousedown", "0,0");
  }

  @Override
  public void mouseDownAt(String locator, String coordString) {
    mouseAt(locator, "mousedown", coordString);
  }

  @Override
  public void mouseUp(String locator) {
    mouseAt(locator, "mouseup", "0,0");
  }

  @Override
  public void mouseUpAt(String locator, String coordString) {
    mouseAt(locator, "mouseup", coordString);
  }

  @Override
  public void mouseMove(String locator) {
    mouseAt(locator, "mousemove", "0,0");
  }

  @Override
  public void mouseMoveAt(String locator, String coordString) {
    mouseAt(locator, "mousemove", coordString);
  }

  @Override
  public void type(String locator, String value) {
    HtmlElement element = act(locator);
    // Text fields take the value as text; any other element must be an input, whose value
    // attribute is set, or the cast fails.
    if (element instanceof SelectableTextInput field) {
      field.setText(value);
    } else {
      ((HtmlInput) element).setValueAttribute(value);
    }
    // Only change is fired, with no key or input events; typeKeys fires those.
    element.fireEvent(Event.TYPE_CHANGE);
  }

  // Types at the end of the field, key by key.
  @Override
  public void typeKeys(String locator, String value) {
    HtmlElement element = act(locator);
    if (element instanceof SelectableTextInput field) {
      // Moves the selection start to the end of the text, so press inserts the keys after the
      // existing text.
      field.setSelectionStart(field.getText().length());
    }
    for (char c : value.toCharArray()) {
      press(element, String.valueOf(c));
    }
  }

  @Override
  public void setSpeed(String milliseconds) {
    // Applies from the next action, because act reads speed each time.
    speed = Long.parseLong(milliseconds.trim());
  }

  @Override
  public Number getSpeed() {
    return speed;
  }

  @Override
  public void dragdrop(String locator, String movementsString) {
    // The same as dragAndDrop.
    dragAndDrop(locator, movementsString);
  }

  @Override
  public void setMouseSpeed(String pixels) {
    mouseSpeed = Integer.parseInt(pixels.trim());
  }

  @Override
  public Number getMouseSpeed() {
    return mouseSpeed;
  }

  @Override
  public void dragAndDrop(String locator, String movementsString) {
    // The movement is a relative x,y offset such as "+30,-10", which parseInt accepts with its
    // sign.
    int[] by = xy(movementsString);
    HtmlElement element = act(locator);
    drag(element, by, element);
  }

  @Override
  public void dragAndDropToObject(String locatorOfObjectToBeDragged, String locatorOfDragDestinationObject) {
    HtmlElement element = act(locatorOfObjectToBeDragged);
    // Plain find because act has already paused once for this action.
    HtmlElement target = find(locatorOfDragDestinationObject);
    // The drag distance is the difference between the two elements' offsetLeft/offsetTop values.
    drag(element, new int[] {host(target).getOffsetLeft() - host(element).getOffsetLeft(),
        host(target).getOffsetTop() - host(element).getOffsetTop()}, target);
  }

  // ---- form fields and selects

  @Override
  public void check(String locator) {
    ((HtmlInput) act(locator)).setChecked(true);
  }

  @Override
  public void uncheck(String locator) {
    ((HtmlInput) act(locator)).setChecked(false);
  }

  /**
   * The element must be an input, or the cast fails.
   */
  @Override
  public boolean isChecked(String locator) {
    return ((HtmlInput) find(locator)).isChecked();
  }

  @Override
  public String getValue(String locator) {
    HtmlElement element = find(locator);
    // Checkboxes and radio buttons report their state as on or off rather than their value
    // attribute.
    if (element instanceof HtmlCheckBoxInput || element instanceof HtmlRadioButtonInput) {
      return ((HtmlInput) element).isChecked() ? "on" : "off";
    }
    // Text fields give their current text, other elements their value attribute, and both are
    // trimmed.
    return (element instanceof SelectableTextInput field ? field.getText() : element.getAttribute("value")).trim();
  }

  @Override
  public boolean isEditable(String locator) {
    HtmlElement element = find(locator);
    // Only form fields have an editable state; anything else is an error rather than false.
    if (!(element instanceof SubmittableElement)) {
      throw new IllegalArgumentException(locator + " is not an input field");
    }
    // Editable means neither disabled nor carrying a readonly attribute, whatever that attribute's
    // value.
    return !((DisabledElement) element).isDisabled() && !element.hasAttribute("readonly");
  }

  // The form's submit handlers run first and may cancel it.
  @Override
  public void submit(String formLocator) {
    // The locator must name a form element or the cast fails.
    HtmlForm form = (HtmlForm) act(formLocator);
    Event event = new Event(form, Event.TYPE_SUBMIT);
    if (!event.isAborted(form.fireEvent(event))) {
      // Submits with no submit button; the loads the submission downloaded are then put into their
      // windows before the command returns.
      form.submit(null);
      io(() -> {
        client.loadDownloadedResponses();
        return null;
      });
    }
  }

  @Override
  public void setCursorPosition(String locator, String position) {
    SelectableTextInput field = (SelectableTextInput) act(locator);
    // Setting start and end to the same position collapses the selection to a caret.
    int at = Integer.parseInt(position.trim());
    field.setSelectionStart(at);
    field.setSelectionEnd(at);
  }

  @Override
  public Number getCursorPosition(String locator) {
    return ((SelectableTextInput) find(locator)).getSelectionStart();
  }

  /**
   * Returns the first option in document order that matches.
   */
  private HtmlOption option(HtmlSelect select, String optionLocator) {
    Matcher m = OPTION.matcher(optionLocator);
    boolean prefixed = m.matches();
    // With no prefix the locator is a label pattern, so "Red" and "label=Red" are the same.
    String kind = prefixed ? m.group(1) : "label";
    String value = prefixed ? m.group(2) : optionLocator;
    List<HtmlOption> options = select.getOptions();
    for (int i = 0; i < options.size(); i++) {
      HtmlOption option = options.get(i);
      if (switch (kind) {
        case "value" -> match(value, option.getValueAttribute(), false);
        case "id" -> value.equals(option.getId());
        // index= counts from 0 in option order, so index=2 is the third option.
        case "index" -> i == Integer.parseInt(value);
        default -> match(value, option.getText(), false);
      }) {
        return option;
      }
    }
    // Reached when no option matches, including an index past the end.
    throw new IllegalArgumentException("Option " + optionLocator + " not found");
  }

  @Override
  public void select(String selectLocator, String optionLocator) {
    HtmlSelect select = (HtmlSelect) act(selectLocator);
    HtmlOption option = option(select, optionLocator);
    // On a multiple select every other option is deselected first, so the chosen one is the only
    // selection left.
    if (select.isMultipleSelectEnabled()) {
      for (HtmlOption other : select.getSelectedOptions()) {
        if (other != option) {
          other.setSelected(false);
        }
      }
    }
    option.setSelected(true);
  }

  @Override
  public void addSelection(String locator, String optionLocator) {
    HtmlSelect select = (HtmlSelect) act(locator);
    option(select, optionLocator).setSelected(true);
  }

  @Override
  public void removeSelection(String locator, String optionLocator) {
    HtmlSelect select = (HtmlSelect) act(locator);
    option(select, optionLocator).setSelected(false);
  }

  @Override
  public void removeAllSelections(String locator) {
    for (HtmlOption option : ((HtmlSelect) act(locator)).getSelectedOptions()) {
      option.setSelected(false);
    }
  }

  /**
   * Selected options in option order, each mapped to the part asked for.
   */
  private String[] selected(String locator, Function<HtmlOption, String> part) {
    return ((HtmlSelect) find(locator)).getSelectedOptions().stream().map(part).toArray(String[]::new);
  }

  /**
   * Singular getters return the first selected option and fail when none is selected.
   */
  private static String only(String[] selected) {
    if (selected.length == 0) {
      throw new IllegalStateException("No option selected");
    }
    return selected[0];
  }

  @Override
  public String[] getSelectedLabels(String selectLocator) {
    return selected(selectLocator, HtmlOption::getText);
  }

  @Override
  public String getSelectedLabel(String locator) {
    return only(getSelectedLabels(locator));
  }

  @Override
  public String[] getSelectedValues(String locator) {
    return selected(locator, HtmlOption::getValueAttribute);
  }

  @Override
  public String getSelectedValue(String locator) {
    return only(getSelectedValues(locator));
  }

  @Override
  public String[] getSelectedIndexes(String locator) {
    // Each index is the option's 0-based position among all options of its select.
    return selected(locator, o -> String.valueOf(o.getEnclosingSelect().getOptions().indexOf(o)));
  }

  @Override
  public String getSelectedIndex(String locator) {
    return only(getSelectedIndexes(locator));
  }

  @Override
  public String[] getSelectedIds(String locator) {
    return selected(locator, HtmlOption::getId);
  }

  @Override
  public String getSelectedId(String locator) {
    return only(getSelectedIds(locator));
  }

  @Override
  public boolean isSomethingSelected(String locator) {
    return !((HtmlSelect) find(locator)).getSelectedOptions().isEmpty();
  }

  @Override
  public String[] getSelectOptions(String selectLocator) {
    return ((HtmlSelect) find(selectLocator)).getOptions().stream().map(HtmlOption::getText).toArray(String[]::new);
  }

  // ---- windows, frames, history and waits

  @Override
  public void open(String url) {
    // Page-level actions still go through act for the dialog check and pacing.
    act(null);
    // Opening while a frame is selected loads into its top window and leaves that window selected.
    window = window.getTopWindow();
    io(() -> client.getPage(window, new WebRequest(resolve(url))));
  }

  @Override
  public void openWindow(String url, String windowID) {
    act(null);
    // An empty URL opens a blank window; the selected window becomes its opener.
    client.openWindow(url.isBlank() ? UrlUtils.URL_ABOUT_BLANK : resolve(url), windowID, window);
  }

  private static String title(WebWindow window) {
    // Windows holding something other than an HTML page have no title and give "".
    return window.getEnclosedPage() instanceof HtmlPage page ? page.getTitleText() : "";
  }

  // Window locators: null or empty (the main window), title=, name=, var=; with no prefix title, then name.
  private WebWindow window(WebWindow from, String locator) {
    // Window locators match top-level windows only, not frames.
    List<TopLevelWindow> windows = client.getTopLevelWindows();
    // The literal string "null" also means the main window, the first top-level window.
    if (locator == null || locator.isEmpty() || locator.equals("null")) {
      return windows.get(0);
    }
    // var= evaluates the expression in the starting window's page and takes the script window
    // object it returns.
    if (locator.startsWith("var=")) {
      return webWindow(script((HtmlPage) from.getEnclosedPage(), locator.substring(4)));
    }
    // After the prefix is stripped, title candidates are matched as patterns, so regexp: and
    // exact: still work on them.
    String value = locator.replaceFirst("^(title|name)=", "");
    for (WebWindow w : windows) {
      // Titles are tried before names: an unprefixed locator finds the first window whose title
      // matches, and only then one whose name is equal to it.
      if (!locator.startsWith("name=") && match(value, title(w), false)) {
        return w;
      }
    }
    // Names compare exactly, not as patterns.
    for (WebWindow w : windows) {
      if (!locator.startsWith("title=") && w.getName().equals(value)) {
        return w;
      }
    }
    throw new IllegalArgumentException("Window " + locator + " not found");
  }

  // Frame locators: relative=top, relative=parent, index=N, dom=..., or the frame element's locator.
  private WebWindow frame(WebWindow from, String locator) {
    // Frame locators are resolved relative to the given window; the top-level cases do not use
    // this page.
    HtmlPage page = (HtmlPage) from.getEnclosedPage();
    if (locator.equals("relative=top")) {
      return from.getTopWindow();
    }
    if (locator.equals("relative=parent")) {
      return from.getParentWindow();
    }
    // index= counts from 0 over the page's frames.
    if (locator.startsWith("index=")) {
      return page.getFrames().get(Integer.parseInt(locator.substring(6)));
    }
    // A frame element is found by the ordinary element locator in the starting window's page, then
    // taken as its script object.
    Object frame = locator.startsWith("dom=")
        ? script(page, locator.substring(4)) : find(page, locator).getScriptableObject();
    // A frame or iframe element gives its inner window; any other value must be a script window,
    // as from dom=window.frames[0].
    return node(frame) instanceof BaseFrameElement element ? element.getEnclosedWindow() : webWindow(frame);
  }

  private static WebWindow webWindow(Object scriptWindow) {
    // A WindowProxy is unwrapped first; any other value must be a Window, or the cast fails.
    return (scriptWindow instanceof WindowProxy proxy ? proxy.getDelegee() : (Window) scriptWindow).getWebWindow();
  }

  @Override
  public void selectWindow(String windowID) {
    window = window(window, windowID);
  }

  @Override
  public void selectFrame(String locator) {
    window = frame(window, locator);
  }

  @Override
  public boolean getWhetherThisFrameMatchFrameExpression(String currentFrameString, String target) {
    // Resolves the current frame from the top, then the target from that frame. For example,
    // current index=0 and target relative=parent give the top window, so this is true when the top
    // is selected.
    return frame(frame(window.getTopWindow(), currentFrameString), target) == window;
  }

  @Override
  public boolean getWhetherThisWindowMatchWindowExpression(String currentWindowString, String target) {
    // Compares with the selected window's top, so a frame selection matches its enclosing window.
    return window(window(window, currentWindowString), target) == window.getTopWindow();
  }

  @Override
  public void waitForPopUp(String windowID, String timeout) {
    // Failed lookups count as not yet, so this waits until a window with that locator exists and
    // holds a page.
    waitFor(timeout, "window " + windowID, () -> window(window, windowID).getEnclosedPage() != null);
  }

  @Override
  public void waitForPageToLoad(String timeout) {
    // Any content change since the last action counts, even one that finished before this call.
    waitFor(timeout, "a page to load", () -> pageLoaded);
    // Cleared so the next wait needs a new load.
    pageLoaded = false;
  }

  @Override
  public void waitForFrameToLoad(String frameAddress, String timeout) {
    // Waits until the frame's document reports readyState complete; while the frame is missing or
    // holds no HTML page the lookup or cast fails, which counts as not yet.
    waitFor(timeout, "frame " + frameAddress,
        () -> "complete".equals(((HtmlPage) frame(window, frameAddress).getEnclosedPage()).getReadyState()));
  }

  @Override
  public void goBack() {
    act(null);
    // Goes back in the selected window's history, which for a frame is that frame's own history.
    io(() -> window.getHistory().back());
  }

  @Override
  public void refresh() {
    act(null);
    io(() -> page().refresh());
  }

  @Override
  public void close() {
    // Closes the whole top-level window holding the selection, even when a frame is selected.
    act(null);
    ((TopLevelWindow) window.getTopWindow()).close();
    // The selection moves to whichever window the client now calls current.
    window = client.getCurrentWindow();
  }

  @Override
  public void windowFocus() {
    // Makes the selected top-level window the client's current one.
    client.setCurrentWindow(window.getTopWindow());
  }

  @Override
  public void windowMaximize() {
    WebWindow top = window.getTopWindow();
    // Sets the outer size to the screen's available size.
    top.setOuterWidth(top.getScreen().getAvailWidth());
    top.setOuterHeight(top.getScreen().getAvailHeight());
  }

  // A window's ID is its name, as openWindow gives it.
  @Override
  public String[] getAllWindowIds() {
    return getAllWindowNames();
  }

  @Override
  public String[] getAllWindowNames() {
    return client.getTopLevelWindows().stream().map(WebWindow::getName).toArray(String[]::new);
  }

  @Override
  public String[] getAllWindowTitles() {
    return client.getTopLevelWindows().stream().map(SeleniumHTMLUnit::title).toArray(String[]::new);
  }

  @Override
  public String[] getAttributeFromAllWindows(String attributeName) {
    // Reads window.<name> in each top-level window and converts it to a string. Each of them must
    // hold an HTML page.
    return client.getTopLevelWindows().stream()
        .map(w -> text(script((HtmlPage) w.getEnclosedPage(), "window." + attributeName))).toArray(String[]::new);
  }

  // ---- dialogs

  @Override
  public void chooseCancelOnNextConfirmation() {
    // The cancel applies to the next confirmation only.
    cancelNextConfirmation = true;
  }

  @Override
  public void chooseOkOnNextConfirmation() {
    cancelNextConfirmation = false;
  }

  @Override
  public void answerOnNextPrompt(String answer) {
    nextPromptAnswer = answer;
  }

  @Override
  public boolean isAlertPresent() {
    // Only looks; the alert stays queued until getAlert takes it.
    return !alerts.isEmpty();
  }

  @Override
  public boolean isPromptPresent() {
    return !prompts.isEmpty();
  }

  @Override
  public boolean isConfirmationPresent() {
    // This takes the oldest confirmation off the queue, so getConfirmation afterwards returns the
    // one after it.
    return confirmations.poll() != null;
  }

  /**
   * Takes the oldest message of that kind, or fails when none is queued.
   */
  private static String take(Queue<String> messages, String kind) {
    String message = messages.poll();
    if (message == null) {
      throw new IllegalStateException("There was no " + kind);
    }
    return message;
  }

  @Override
  public String getAlert() {
    return take(alerts, "alert");
  }

  @Override
  public String getConfirmation() {
    return take(confirmations, "confirmation");
  }

  @Override
  public String getPrompt() {
    return take(prompts, "prompt");
  }

  // ---- page queries and scripts

  @Override
  public String getLocation() {
    return page().getUrl().toString();
  }

  @Override
  public String getTitle() {
    return page().getTitleText();
  }

  @Override
  public String getBodyText() {
    // The body's visible text with whitespace normalized.
    return page().getBody().asNormalizedText();
  }

  @Override
  public String getText(String locator) {
    return find(locator).asNormalizedText();
  }

  @Override
  public void highlight(String locator) {
    // Sets an inline background-color style on the element.
    host(act(locator)).getStyle().setBackgroundColor("yellow");
  }

  @Override
  public String getEval(String expression) {
    // The result is converted with the script rules, so undefined gives "undefined".
    return text(script(page(), expression));
  }

  @Override
  public String getTable(String tableCellAddress) {
    // The greedy first group keeps dots in the table locator: css=table.grid.1.2 gives the locator
    // css=table.grid, row 1 and column 2.
    Matcher m = Pattern.compile("(.*)\\.(\\d+)\\.(\\d+)", Pattern.DOTALL).matcher(tableCellAddress);
    // Row and column are passed to HtmlUnit's getCellAt as they are; an address that does not
    // match, or a cell outside the table, gives null and the error below.
    HtmlTableCell cell = m.matches() ? ((HtmlTable) find(m.group(1)))
        .getCellAt(Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3))) : null;
    if (cell == null) {
      throw new IllegalArgumentException("No table cell " + tableCellAddress);
    }
    return cell.asNormalizedText();
  }

  @Override
  public String getAttribute(String attributeLocator) {
    // Splits at the last @ so XPath attribute tests stay in the locator: xpath=//a[@href]@class
    // gives //a[@href] and class. The locator must contain an @.
    int at = attributeLocator.lastIndexOf('@');
    HtmlElement element = find(attributeLocator.substring(0, at));
    String name = attributeLocator.substring(at + 1);
    // A missing attribute fails rather than returning an empty value.
    if (!element.hasAttribute(name)) {
      throw new IllegalArgumentException("No attribute " + attributeLocator);
    }
    return element.getAttribute(name);
  }

  @Override
  public boolean isTextPresent(String pattern) {
    // Patterns are searched for anywhere in the body text, not matched against all of it.
    return match(pattern, getBodyText(), true);
  }

  @Override
  public boolean isElementPresent(String locator) {
    // find throws when nothing is found, so false covers that case and any other runtime failure
    // of the lookup.
    return holds(() -> find(locator) != null);
  }

  @Override
  public boolean isVisible(String locator) throws Exception {
    return find(locator).isDisplayed();
  }

  private String[] ids(String xpath) {
    // Each matching element gives its id attribute.
    return page().<HtmlElement>getByXPath(xpath).stream().map(HtmlElement::getId).toArray(String[]::new);
  }

  @Override
  public String[] getAllButtons() {
    // Buttons are button elements plus inputs of type button, submit or reset.
    return ids("//button | //input[@type='button' or @type='submit' or @type='reset']");
  }

  @Override
  public String[] getAllLinks() {
    return ids("//a");
  }

  @Override
  public String[] getAllFields() {
    // Text fields only: inputs with no type or type text.
    return ids("//input[not(@type) or @type='text']");
  }

  @Override
  public String getHtmlSource() {
    // The inner HTML of the root element, so the html tag itself is left out.
    return getEval("document.documentElement.innerHTML");
  }

  // Comments and blank text are not counted.
  @Override
  public Number getElementIndex(String locator) {
    // Counts the preceding siblings; for example, li, whitespace, li, then the element gives 2.
    int index = 0;
    for (DomNode n = find(locator).getPreviousSibling(); n != null; n = n.getPreviousSibling()) {
      // Text that is not blank counts as a sibling.
      if (!(n instanceof DomComment || n instanceof DomText && n.getTextContent().isBlank())) {
        index++;
      }
    }
    return index;
  }

  @Override
  public boolean isOrdered(String locator1, String locator2) {
    HtmlElement first = find(locator1);
    // True only when the first element is an earlier sibling of the second; elements with
    // different parents give false.
    for (DomNode n = find(locator2).getPreviousSibling(); n != null; n = n.getPreviousSibling()) {
      if (n == first) {
        return true;
      }
    }
    return false;
  }

  @Override
  public Number getElementPositionLeft(String locator) {
    // The offsetLeft reported by the element's script object.
    return host(find(locator)).getOffsetLeft();
  }

  @Override
  public Number getElementPositionTop(String locator) {
    return host(find(locator)).getOffsetTop();
  }

  @Override
  public Number getElementWidth(String locator) {
    return host(find(locator)).getOffsetWidth();
  }

  @Override
  public Number getElementHeight(String locator) {
    return host(find(locator)).getOffsetHeight();
  }

  @Override
  public String getExpression(String expression) {
    // Wraps the expression in XPath string(), so count(//a) returns its count as text, such as
    // "3".
    return String.valueOf(page().getByXPath("string(" + expression + ")").get(0));
  }

  @Override
  public Number getXpathCount(String xpath) {
    return page().getByXPath(xpath).size();
  }

  @Override
  public void waitForCondition(String script, String timeout) throws Exception {
    // The script's result goes through script truthiness, so "", 0, null and undefined count as
    // false.
    waitFor(timeout, script, () -> js(cx -> Context.toBoolean(script(page(), script))));
  }

  @Override
  public void setTimeout(String timeout) {
    // Updates the wait default and HtmlUnit's connection timeout together; a blank value keeps
    // both as they are.
    this.timeout = millis(timeout);
    client.getOptions().setTimeout((int) this.timeout);
  }

  // ---- cookies and diagnostics

  private HTMLDocument document() {
    // The script-side document of the selected page, which reads and writes cookies as page
    // scripts do.
    return page().getScriptableObject();
  }

  @Override
  public String getCookie() {
    // The cookie string the page's scripts see, as from document.cookie.
    return document().getCookie();
  }

  // Options "path=/, max_age=60" become the cookie's attributes.
  @Override
  public void createCookie(String nameValuePair, String optionsString) {
    // Comma-separated options become "; "-separated attributes: a=1 with "path=/, max_age=60"
    // gives "a=1; path=/; max-age=60".
    String options = optionsString.isBlank() ? "" : "; " + optionsString.trim().replaceAll("\\s*,\\s*", "; ");
    document().setCookie(nameValuePair + options.replace("max_age", "max-age"));
  }

  // Deletes the cookie with the path and domain given; recurse=true takes it from any path and
  // from the domain's subdomains too.
  @Override
  public void deleteCookie(String name, String optionsString) {
    // Blank options give one empty key, which matches no option, so every option falls back to its
    // default.
    Map<String, String> options = new HashMap<>();
    for (String option : optionsString.split(",")) {
      String[] pair = option.trim().split("=", 2);
      options.put(pair[0], pair.length > 1 ? pair[1] : "");
    }
    // Only recurse=true turns it on; any other value leaves it off.
    boolean recurse = "true".equals(options.get("recurse"));
    // No path given matches any path.
    String path = options.get("path");
    // A leading dot is stripped here and from each cookie's domain, so .example and example
    // compare alike.
    String domain = options.getOrDefault("domain", "").replaceFirst("^\\.", "");
    CookieManager cookies = client.getCookieManager();
    // Only cookies the client would send to the current page's URL are considered.
    for (Cookie cookie : client.getCookies(page().getUrl())) {
      String cookieDomain = cookie.getDomain().replaceFirst("^\\.", "");
      // Without recurse, an empty domain matches any domain and a given one must be equal; with
      // recurse any cookie domain ending in it matches, and the path is ignored.
      if (cookie.getName().equals(name)
          && (recurse || path == null || path.equals(cookie.getPath()))
          && (recurse ? cookieDomain.endsWith(domain) : domain.isEmpty() || domain.equals(cookieDomain))) {
        cookies.removeCookie(cookie);
      }
    }
  }

  @Override
  public void setBrowserLogLevel(String LogLevel) {
    // Names must be lowercase. trace (index 0) and unknown names (index -1) are rejected.
    int level = LOG_LEVELS.indexOf(LogLevel);
    if (level < 1) {
      throw new IllegalArgumentException("Log level is not debug, info, warn or error: " + LogLevel);
    }
    logLevel = level;
  }

  @Override
  public void setContext(String context) {
    // Prints the text to standard output.
    System.out.println(context);
  }

  // HtmlUnit draws nothing, so the page is drawn by Swing's own HTML renderer, with no display. Swing
  // adds the page's form controls on its event thread, so the drawing is done there.
  @Override
  public void captureScreenshot(String fileName) {
    // Set before Swing is first used, so rendering needs no display.
    System.setProperty("java.awt.headless", "true");
    String html = getEval("document.documentElement.outerHTML");
    // An array holder lets the image drawn on Swing's event thread come back to this thread.
    BufferedImage[] image = new BufferedImage[1];
    try {
      SwingUtilities.invokeAndWait(() -> {
        JEditorPane pane = new JEditorPane("text/html", html);
        // Makes the pane displayable without putting it in a window, so layout and painting work.
        pane.addNotify();
        // A width equal to the browser window's inner width and a height of 1 let validate lay out
        // the text at that width.
        pane.setSize(window.getInnerWidth(), 1);
        pane.validate();
        // The second pass sizes the pane to the height the first layout needs at that width, so
        // the whole page is drawn.
        pane.setSize(window.getInnerWidth(), pane.getPreferredSize().height);
        pane.validate();
        image[0] = new BufferedImage(pane.getWidth(), pane.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image[0].createGraphics();
        // printAll draws the pane and its child components, such as form controls, into the image.
        pane.printAll(graphics);
        graphics.dispose();
      });
    } catch (InterruptedException | InvocationTargetException e) {
      // An exception thrown while drawing arrives wrapped in InvocationTargetException and is
      // passed on unchecked.
      throw new IllegalStateException(e);
    }
    // A relative file name is resolved against the working directory; the image is written as PNG.
    io(() -> ImageIO.write(image[0], "png", Paths.get(System.getProperty("user.dir")).resolve(fileName).toFile()));
  }
}
