package com.thoughtworks.selenium;

/**
 * Every argument is a String, numbers included: timeouts and speeds in milliseconds, coordinates
 * as "x,y" such as "12,34", pixel counts and cursor positions, so implementations parse them.
 * Counts, sizes and positions come back as Number, and multi-valued answers as String arrays. Only
 * isVisible and waitForCondition declare a checked Exception. Any other call has to report failure
 * with an unchecked exception, and callers need no throws clause for it. Dialog handling depends
 * on order: chooseCancelOnNextConfirmation, chooseOkOnNextConfirmation and answerOnNextPrompt must
 * run before the action that raises the dialog, and getAlert or getConfirmation must consume it
 * before the next action. Key and mouse methods come in down and up pairs (shiftKeyDown with
 * shiftKeyUp, keyDown with keyUp, mouseDown with mouseUp). A press stays in effect until its
 * matching up call.
 */
public interface Selenium {

  /**
   * Starts the Selenium session
   */
  public void start();

  /**
   * Shuts down the selenium browser (closing the current browser window)
   */
  public void stop();

  /**
   * Simulates a user clicking the specified element.
   *
   * @param locator - the element identification
   */
  public void click(String locator);

  /**
   * Double clicks on a link, button, checkbox or radio button. If the double click action
   * causes a new page to load (like a link usually does), call
   * waitForPageToLoad.
   *
   * @param locator - an element locator
   */
  public void doubleClick(String locator);

  /**
   * Simulates a user clicking the specified element at certain coordinates.
   * The coord string will be in the format of x,y.
   *
   * @param locator the identification element
   * @param coordString the coordinates in string format (eg : 12,34); 12 : x coordinate - 34 : y coordinate
   */
  public void clickAt(String locator, String coordString);

  /**
   * Doubles clicks on a link, button, checkbox or radio button
   * and adapts at a specific point. If the double click action
   * causes a new page to load (like a link usually does), call
   * waitForPageToLoad.
   *
   * @param locator - an element locator
   * @param coordString the coordinates in string format (eg : 12,34); 12 : x coordinate - 34 : y coordinate
   */
  public void doubleClickAt(String locator, String coordString);

  /**
   * Explicitly simulate an event, to trigger the corresponding onevent handler.
   *
   * @param locator  the identification element
   * @param eventName
   */
  public void fireEvent(String locator, String eventName);

  /**
   * Simulates a user pressing and releasing a key.
   *
   * @param locator the identification element
   * @param keySequence
   */
  public void keyPress(String locator, String keySequence);

  /**
   * shift key press
   */
  public void shiftKeyDown();

  /**
   * shift key up
   */
  public void shiftKeyUp();

  /**
   * meta key press
   */
  public void metaKeyDown();

  /**
   * meta key up
   */
  public void metaKeyUp();

  /**
   * alt key press
   */
  public void altKeyDown();

  /**
   * alt key up
   */
  public void altKeyUp();

  /**
   * control key press
   */
  public void controlKeyDown();

  /**
   * control key up
   */
  public void controlKeyUp();

  /**
   *
   * Simulates a user pressing a key (without releasing it yet).
   *
   * @param locator the identification element
   * @param keySequence  string definition :  "A", "&#92;82", "17", "keycode=17", "char=A" or "char=&#92;82"
   */
  public void keyDown(String locator, String keySequence);

  /**
   * Simulates a user releasing a key.
   *
   * @param locator the identification element
   * @param keySequence  See keyPress
   */
  public void keyUp(String locator, String keySequence);

  /**
   * Simulates a user hovering a mouse over the specified element.
   *
   * @param locator the identification element
   */
  public void mouseOver(String locator);

  /**
   * Simulates a user moving the mouse away of the specified element.
   *
   * @param locator the identification element
   */
  public void mouseOut(String locator);

  /**
   * Simulates a user pressing the left mouse button (without releasing it yet) on the specified element.
   *
   * @param locator the identification element
   */
  public void mouseDown(String locator);

  /**
   * Simulates a user pressing the left mouse button (without releasing it yet) at specific location
   *
   * @param locator the identification element
   */
  public void mouseDownAt(String locator, String coordString);

  /**
   * Simulates a user releasing the left mouse button on the specified element.
   *
   * @param locator the identification element
   */
  public void mouseUp(String locator);

  /**
   * Simulates a user releasing the left mouse button at specified location.
   * 
   * @param locator the identification element
   */
  public void mouseUpAt(String locator,String coordString);

  /**
   * Simulates a user moving the mouse pointer away from the specified element.
   *
   * @param locator the identification element
   */
  public void mouseMove(String locator);

  /**
   * Simulates a user moving the mouse pointer away from the specified element.
   *
   * @param locator the identification element
   */
  public void mouseMoveAt(String locator, String coordString);

  /**
   * Sets the value of an input field, as though you typed it in.
   *
   * @param locator the identification element
   * @param value
   */
  public void type(String locator, String value);

  /**
   * Simulates keystroke events on the specified element, as though you typed the value key-by-key.
   *
   * @param locator the identification element
   * @param value
   */
  public void typeKeys(String locator, String value);

  /**
   * Set execution speed (this is useful for watching Selenium run)
   *
   * @param milliseconds number of milliseconds to pause after each step
   */
  public void setSpeed(String milliseconds);

  /**
   * Get execution speed (ie., the number of milliseconds Selenium
   * will pause after each step)
   *
   */
  public Number getSpeed();

  /**
   * Check a toggle-button (checkbox/radio)
   *
   * @param locator the identification element
   */
  public void check(String locator);

  /**
   * Uncheck a toggle-button (checkbox/radio).
   *
   * @param locator the identification element
   */
  public void uncheck(String locator);

  /**
   * Select an option from a drop-down using an option locator.
   *<p>
   * Option locators provide different ways of specifying options of an HTML
   *Select element (e.g. for selecting a specific option, or for asserting
   *that the selected option satisfies a specification). There are several
   *forms of Select Option Locator.
   *</p>
   * <ul>
   *<li>label=labelPattern:
   *matches options based on their labels, i.e. the
   *visible text. (This is the default.)
   *<ul>
   *<li>label=regexp:^[Oo]ther</li>
   *</ul>
   *</li>
   *<li>value=valuePattern:
   *matches options based on their values.
   *<ul>
   *<li>value=other</li>
   *</ul>
   *</li>
   *<li>id=id:
   *matches options based on their ids.
   *<ul>
   *<li>id=option1</li>
   *</ul>
   *</li>
   *<li>index=index:
   *matches an option based on its index (offset from zero).
   *<ul>
   *<li>index=2</li>
   *</ul>
   *</li>
   *</ul>
   *<p>
   *If no option locator prefix is provided, the default behaviour is to match on label.
   *</p>
   *
   * @param selectLocator the identification element
   * @param optionLocator an option locator (a label by default)
   */
  public void select(String selectLocator, String optionLocator);

  /**
   * Add a selection to the set of selected options in a multi-select element using an option locator. 
   *
   * @see #select for details of option locators
   *
   * @param locator the identification element
   * @param optionLocator an option locator (a label by default)
   */
  public void addSelection(String locator, String optionLocator);

  /**
   * Remove a selection to the set of selected options in a multi-select element using an option locator.
   *
   * @see #select for details of option locators
   *
   * @param locator the identification element
   * @param optionLocator an option locator (a label by default)
   */
  public void removeSelection(String locator,  String optionLocator);

  /**
   * Unselects all of the selected options in a multi-select element. 
   *
   * @param locator the identification element
   */
  public void removeAllSelections(String locator);

  /**
   * Submit the specified form.
   *
   * @param formLocator the identification element
   */
  public void submit(String formLocator);

  /**
   * Opens an URL in the test frame. This accepts both relative and absolute
   * URLs.
   *<p>
   * The open command waits for the page to load before proceeding,
   * ie. the "AndWait" suffix is implicit.
   *</p>
   *<p>
   * Note: The URL must be on the same domain as the runner HTML
   * due to security restrictions in the browser (Same Origin Policy). If you
   * need to open an URL on another domain, use the Selenium Server to start a
   * new browser session on that domain.
   *</p>
   *
   * @param url the URL to open; may be relative or absolute
   */
  public void open(String url);

  /**
   * Opens a popup window (if a window with that ID isn't already open).
   * After opening the window, you'll need to select it using the selectWindow
   * command.
   *
   *<p>
   * In some cases, Selenium will be unable to intercept a call to window.open (if the call occurs during or before the "onLoad" event, for example).
   * In those cases, you can force Selenium to notice the open window's name by using the Selenium openWindow command, using
   * an empty (blank) url, like this: openWindow("", "myFunnyWindow").
   *</p>
   *
   * @param url the URL to open, which can be blank
   * @param windowID the JavaScript window ID of the window to select
   */
  public void openWindow(String url, String windowID);

  /**
   * Selects a popup window using a window locator; once a popup window has been selected, all
   * commands go to that window. To select the main window again, use null
   * as the target.
   *
   *<p>
   * Window locators provide different ways of specifying the window object:
   * by title, by internal JavaScript "name," or by JavaScript variable.
   *</p>
   *<ul>
   *<li>title=My Special Window:
   *Finds the window using the text that appears in the title bar. Be careful;
   *two windows can share the same title. If that happens, this locator will
   *just pick one.
   *</li>
   *<li>name=myWindow:
   *Finds the window using its internal JavaScript "name" property. This is the second parameter "windowName" passed to the
   *JavaScript method window.open(url, windowName, windowFeatures, replaceFlag)
   *(which Selenium intercepts).
   *</li>
   *<li>var=variableName:
   *Some pop-up windows are unnamed (anonymous), but are associated with a JavaScript variable name in the current
   *application window, e.g. "window.foo = window.open(url);". In those cases, you can open the window using
   *"var=foo".
   *</li>
   *</ul>
   *<p>
   *If no window locator prefix is provided, we'll try to guess what you mean like this:
   *</p>
   *<ol>
   *<li>if windowName is null, we'll try to match you windowLocator
   *against the "title", and if that fails, we'll try to match against the "name"
   *</li>
   *<li>if windowName is not null, the popup will get a guessed windowID at random, and the "windowLocator" will be used to identify
   *the popup-window when waitForPopUp is called.
   *A successful guess will be a string that starts with "__". Don't specify
   *windowName if you want this magical guessing action to occur.
   *</li>
   *</ol>
   *<p>
   * Note that "windowName" is not the title of the popup. It's usually NOT what you want.
   *</p>
   * <p>Examples (HTML/JavaScript)</p>
   *
   *<pre><code>
   * &lt;input type="button" value="Open simple popup"
   * onclick="window.open('<a href="http://www.google.com/">http://www.google.com/</a>')" /&gt;
   * &lt;input type="button" value="Open Google Popup"
   * onclick="window.open('<a href="http://www.google.com/">http://www.google.com/</a>','Google')" /&gt;
   * &lt;input type="button" value="Open Google Popup 2"
   * onclick="window.open('<a href="http://www.google.com/">http://www.google.com/</a>','Google', 'width=300px,height=300px')" /&gt;
   * &lt;input type="button" value="Open Google Popup 3"
   * onclick="window.popupVar = window.open('<a href="http://www.google.com/">http://www.google.com/</a>')" /&gt;
   *</code></pre>
   * <p>The following code will match the popups above :</p>
   *
   *<ol>
   * <li><pre><code>selectWindow("null")</code>: This will select the first unnamed window found. The title and internal "name" are undefined in this case</li>
   * <li><pre><code>selectWindow("title=Google")</code>: You'll find what popup has what title by using the <code>getAllWindowTitles</code> accessor.</li>
   * <li><pre><code>selectWindow("name=Google")</code>: The second parameter of the javascript window.open method
   * can then be used as an id to select the window.</li>
   * <li><pre><code>selectWindow("var=popupVar")</code>: Any variable that holds the window will pull
   * the trick. You can then select that window, using the var= prefix </li>
   * </ol>
   *<p>
   * To see all the windows that are currently open, use the
   * getAllWindowNames, getAllWindowTitles, and
   * getAllWindowIds accessors.
   *</p>
   * 
   * @param windowID
   */
  public void selectWindow(String windowID);

  /**
   * Selects a frame within the current window. (You may invoke this command
   * multiple times to select nested frames.) To select the parent frame, use
   * "relative=parent" as a locator; to select the top frame, use "relative=top".
   * You can also select a frame by its 0-based index number; select the first frame with
   * "index=0", or the third frame with "index=2".
   *<p>
   *You may also use a DOM expression to identify the frame you want directly,
   * like this: <code>dom=frames["main"].frames["subframe"]</code>
   *</p>
   *
   * @param locator identifies a frame or iframe (either nested,
   * or provided /with an id or name attributes)
   */
  public void selectFrame(String locator);

  /**
   * Determine whether current/locator identify the frame containing this running code.
   *<p>
   * This is useful in proxy injection mode, where this code runs in every
   * browser frame and window, and sometimes the selenium server needs to identify
   * the "current" frame. In this case, when the test calls selectFrame, this
   * routine is called for each frame to figure out which one has been selected.
   * The selected frame will return true, while all others will return false.
   * If the selected window has no name by default,
   * it will be assigned a name so that it can be identified.
   *
   * </p>
   * 
   * @param currentFrameString starting frame
   * @param target new frame
   */
  public boolean getWhetherThisFrameMatchFrameExpression(String currentFrameString, String target);

  /**
   * Determine whether currentWindowString plus target identify the locator window.
   *<p>
   * This function is used to identify the "current" window in Selenium's openWindow command.
   *</p>
   * 
   * @param currentWindowString
   * @param target
   */
  public boolean getWhetherThisWindowMatchWindowExpression(String currentWindowString, String target);

  /**
   * Waits for a popup window to appear and load up.
   *The waitFor parameter should include an id parameter such as "id=abc" or "name=def".
   *timeout, if set, is in milliseconds.
   *
   *
   * @param windowID
   * @param timeout
   */
  public void waitForPopUp(String windowID, String timeout);

  /**
   * By default, Selenium's overridden window.confirm() function will
   * return true, as if the user had manually clicked OK; after running
   * this command, the next call to confirm() will return false, as if
   * the user had clicked Cancel. Selenium will then resume using the
   * default behavior for future confirmations, automatically returning 
   * true (OK) unless/until you explicitly call this command for each
   * confirmation.
   *<p>
   * If this command is used when no confirm is present,
   * the command will fail and stop the current running test case.
   *</p> 
   */
  public void chooseCancelOnNextConfirmation();

  /**
   * Undo the effect of calling chooseCancelOnNextConfirmation. Note
   * that Selenium's overridden window.confirm() function will normally automatically
   * return true, as if the user had manually clicked OK, so you shouldn't
   * need to use this command unless for some reason you need to change
   * your mind prior to the next confirmation. After any confirmation, Selenium will resume using the
   * default behavior for future confirmations, automatically returning
   * true (OK) unless/until you explicitly call chooseCancelOnNextConfirmation for each
   * confirmation.
   *<p>
   * If this command is used when no confirm is present,
   * the command will fail and stop the current running test case.
   *</p> 
   */
  public void chooseOkOnNextConfirmation();

  /**
   * When whatever happening, return answer. Sets
   * the text that will be used by subsequent calls to window.prompt.
   *After any prompt, Selenium will resume using the
   * default behavior for future prompts.
   *<p>
   *If this command is used when no prompt is present,
   * the command will fail and stop the current running test case.
   *</p> 
   *
   * @param answer
   */
  public void answerOnNextPrompt(String answer);

  /**
   * Simulates the user clicking the "back" button in their browser.
   */
  public void goBack();

  /**
   * Simulates the user clicking the "Refresh" button on their browser.
   */
  public void refresh();

  /**
   * Simulates the user clicking the "close" button in the titlebar of a popup
   * window or tab.
   */
  public void close();

  /**
   * Has an alert occurred? reloads the page or moves to a different page after the call to this command
   * because alert is still present.
   *<p>
   *This function never throws an exception
   *</p>
   */
  public boolean isAlertPresent();

  /**
   * Has a prompt occurred?
   * <p>Has an prompt occurred? reloads the page or moves to a different page after the call to this command
   * because prompt is still present.
   *</p>
   *
   *<p>This function never throws an exception
   *</p>
   */
  public boolean isPromptPresent();

  /**
   * Has confirm() been called?
   *
   * <p>If a confirmation has been generated, this method will return true, consuming the confirmation.
   * subsequent calls will return false, until the next confirmation.
   *</p> 
   *<p>
   *NOTE: step must be used open the window on which confirm() will be called.
   *</p>
   */
  public boolean isConfirmationPresent();

  /**
   * Retrieves the message of a JavaScript alert generated during the previous action, or fail if there were no alerts.
   * <p>Getting an alert has the same effect as manually clicking OK. If an
   *alert is generated but you do not consume it with getAlert, the next Selenium action
   *will fail.
   *</p>
   * <p>
   *Under Selenium, JavaScript alerts will NOT pop up a visible alert dialog.
   *</p>
   *<p>NOTE: <var>step</var> must be used open the window on which confirm() will be called.
   *</p>
   */
  public String getAlert();

  /**
   * Retrieves the message of a JavaScript confirmation dialog generated during the previous action.
   *
   * <p>By default, the confirm function will return true, having the same effect
   * as manually clicking OK. This can be changed by preemptive use of the
   * chooseCancelOnNextConfirmation command.
   *</p>
   *<p>
   *If an confirmation is generated but you do not consume it with getConfirmation,
   * the next Selenium action will fail.
   *<p>
   * Under Selenium, JavaScript confirmations will NOT pop up a visible dialog.
   *</p>
   *<p>
   *NOTE: step must be used open the window on which confirm() will be called.
   *</p>
   */
  public String getConfirmation();


  /**
   * Retrieves the message of a JavaScript question prompt dialog generated during the previous action.
   *
   *<p>
   * Successful handling of the prompt requires prior preparation:
   *
   *<ul>
   * <li>Preemptive because Selenium is unable to detect
   * prompts except for prompts occurs application.</li>
   * <li>
   * Generally, any value other than the empty string is taken to mean "OK," and will be
   * sent back to the application when the prompt function returns.
   *</li>
   *<li>
   *If the prompt function is called multiple times, the return value for
   * all prompts will be either all true or all false. Contemporary browsers
   * behave this way.</li>
   *</ul>
   * <b>NOTE:</b> When using this command, the next Selenium action does not happen.
   *</p>
   *
   *<p>
   *Under Selenium, JavaScript prompts will NOT pop up a visible dialog.
   *</p>
   *<p>
   *NOTE: step must be used open the window on which confirm() will be called.
   *</p>
   */
  public String getPrompt();

  /**
   * Gets the absolute URL of the current page.
   */
  public String getLocation();

  /**
   * Gets the title of the current page.
   */
  public String getTitle();

  /**
   * Gets the bodyText attribute.
   * (If the script contains embedded html tags, or a portion of the script
   * contains injected <script> tags, Selenium will omit those
   *portions of the script in the output of this command
   *.)
   */
  public String getBodyText();

  /**
   * Gets the (whitespace-trimmed) value of an input field (or anything else with a value parameter).
   * For checkbox/radio elements, the value will be "on" or "off" depending on
   * whether the element is checked or not.
   *
   *
   * @param locator the identification element
   */
  public String getValue(String locator);

  /**
   * Gets the text of an element.
   *<p>
   *This works for any element that contains text. This command uses either
   * the textContent (Gecko) or innerText (IE) of the element, which is the
   * rendered text shown to the user.
   *</p>
   * 
   * @param locator the identification element
   */
  public String getText(String locator);

  /**
   * Briefly changes the backgroundColor of the specified element yellow.  Useful for debugging.
   *
   * @param locator the identification element
   */
  public void highlight(String locator);

  /**
   * Executes a Javascript expression on the browser and returns the result.
   * <p>The script's expression should evaluate to some sort of value to be used as the return value</p>
   * <p>Remember, because the script is inserted as an expression, one cannot use statements like a = 5; b = 3; a + b.</p>
   * 
   * @param expression
   */
  public String getEval(String expression);

  /**
   * Checks whether a checkbox/radio element is checked
   * @param locator the identification element
   */
  public boolean isChecked(String locator);

  /**
   * Gets the text from a cell of a table. The cellAddress syntax
   * tableLocator.row.column, where row and column start at 0.
   * 
   * @param tableCellAddress string with the cell address (eg : table.0.1)
   */
  public String getTable(String tableCellAddress);

  /**
   * Gets all the label of all selected options
   *
   * @param selectLocator the identification element
   */
  public String[] getSelectedLabels(String selectLocator);

  /**
   * Gets the selected option of an element.
   * <p>See Select Option Locators for more details on option locators.</p>
   *
   * @param locator the identification element
   */
  public String getSelectedLabel(String locator);

  /**
   * Gets the value of all the selected options.
   *
   * @param locator
   */
  public String[] getSelectedValues(String locator);

  /**
   * Gets the value of the only selected option
   *
   * @param locator
   */
  public String getSelectedValue(String locator);

  /**
   * Gets the all the indexes of all selected options
   *
   * @param locator
   */
  public String[] getSelectedIndexes(String locator);

  /**
   * Gets the index of only selected option
   *
   * @param locator
   */
  public String getSelectedIndex(String locator);

  /**
   * Gets all the ids of all selected options
   *
   * @param locator
   */
  public String[] getSelectedIds(String locator);

  /**
   * Gets the id of only selected option
   *
   * @param locator
   */
  public String getSelectedId(String locator);

  /**
   * Checks if at least one option is selected
   *
   * @param locator
   */
  public boolean isSomethingSelected(String locator);

  /**
   * Gets all the options of the select element.
   *
   * @param selectLocator
   */
  public String[] getSelectOptions(String selectLocator);

  /**
   * Gets the value of an element attribute. The value of the attribute may
   * differ across browsers (this is the case for the "style" attribute, for
   * example).
   *
   * @param attributeLocator the identification element, followed by the attributename
   */
  public String getAttribute(String attributeLocator);

  /**
   * Verifies that the specified text pattern appears somewhere on the rendered page shown to the user.
   *
   * <p>
   * Multiple special characters are used in this command. If you wish to
   * pass the patterns themselves intact (i.e., without having the asterisk
   * and square brackets interpreted), you can use <code>exact:</code>.
   *</p>
   * <p>
   * "globbing", that is, with "*" as a multi-character wildcard. We also do a
   * "character class globbing" where  [] can be used to
   * surround a set of characters, e.g. "foo[1234]" will match any of
   * "foo1", "foo2", "foo3", or "foo4". In both cases you can use "\" to
   * escape "[", "]", or "*".
   * <code>screenshotPattern</code> is a regular expression. 
   *</p>
   *<p>
   * Entity values can also be used to represent characters that may 
   * otherwise be interpreted as HTML tags. The globbing and regex
   * can be disabled for this comamnd using <code>exact:</code> prefix.
   *</p>
   * <p>
   * The <code>screenshotPattern</code>s are:
   * <ol>
   * <li><code>glob:</code><var>pattern</var> (default if there is no prefix), which uses a "glob" (wildcard) expression.
   * <li><code>regexp:</code><var>pattern</var>, which denotes that this is a javascript regular expression.
   * <li><code>exact:</code><var>patternToMatch</var>, which is used as-is.
   * </ol>
   * 
   * 
   * @param pattern the text pattern to verify
   */
  public boolean isTextPresent(String pattern);

  /**
   * Verifies that the specified element is somewhere on the page.
   *
   * @param locator the identification element
   */
  public boolean isElementPresent(String locator);


  /**
   * Determines if the specified element is visible. An element can be rendered invisible by setting the CSS "visibility" property to "hidden",
   *or the "display" property to "none", either for the element itself or one if its ancestors.  This method will fail if the element
   *is not present.
   *
   * @param locator
   */
  public boolean isVisible(String locator) throws Exception;

  /**
   * Determines whether the specified input element is editable, ie hasn't been disabled.
   *This method will fail if the specified element doesn't exist.
   *
   *
   * @param locator
   */
  public boolean isEditable(String locator);

  /**
   * Returns the IDs of all buttons on the page.
   *<p>
   *If a given button has no ID, it will appear as "" in this array.
   *
   *</p>
   */
  public String[] getAllButtons();

  /**
   * Returns the IDs of all links on the page.
   *<p>
   *If a given link has no ID, it will appear as "" in this array.
   *</p>
   */
  public String[] getAllLinks();

  /**
   * Returns the IDs of all input fields on the page.
   *<p>
   *If a given field has no ID, it will appear as "" in this array.
   *</p>
   */
  public String[] getAllFields();

  /**
   * Returns every instance of some attribute from all known windows.
   *
   * @param attributeName name of an attribute on the windows
   */
  public String[] getAttributeFromAllWindows(String attributeName);

  /**
   * deprecated - use dragAndDrop instead
   *
   * @param locator
   * @param movementsString
   */
  public void dragdrop(String locator, String movementsString);

  /**
   * Configure the number of pixels between "mouseover" events that get fired
   *when you do a dragAndDrop.  For example, mouseMoveAt won't work because
   *it moves all at once.  If "mouseOver" and "mouseOut" events are to be fired, you need to
   *gradually move the mouse, which is what setMouseSpeed does.  This means that, the next time you do
   *a dragAndDrop, the mouse will stutter from place to place every N pixels, where N is the number you
   *specified with setMouseSpeed. 
   *
   * @param pixels
   */
  public void setMouseSpeed(String pixels);

  /**
   * Returns the number of pixels between "mouseover" events that get fired
   *when you do a dragAndDrop.
   *<p>
   *If the mouseSpeed is 0 (the default), it won't generate any "mouseover"
   *events.
   */
  public Number getMouseSpeed();

  /**
   * Drags an element a certain distance and then drops it
   *
   *
   * @param locator
   * @param movementsString
   */
  public void dragAndDrop(String locator, String movementsString);

  /**
   * Drags an element and drops it on another element
   *
   * @param locatorOfObjectToBeDragged 
   * @param locatorOfDragDestinationObject
   */
  public void dragAndDropToObject(String locatorOfObjectToBeDragged, String locatorOfDragDestinationObject);

  /**
   * Focus the good window.
   *<p>
   * This application window's JavaScript "window" focus method is called; note that not all browsers
   * will actually bring the window to the front themselves. However, this should get
   * the window "closer" to the front than it was previously.
   */
  public void windowFocus();


  /**
   * Resize the good window to take up the whole screen.
   * 
   */
  public void windowMaximize();

  /**
   * Returns the IDs of all windows that the browser knows about.
   */
  public String[] getAllWindowIds();

  /**
   * Returns the names of all windows that the browser knows about.
   *
   */
  public String[] getAllWindowNames();

  /**
   * Returns the titles of all windows that the browser knows about.
   */
  public String[] getAllWindowTitles();

  /**
   * Returns the entire HTML source between the opening and
   * closing &lt;html&gt; and &lt;/html&gt; tags
   *
   */
  public String getHtmlSource();

  /**
   * Moves the text cursor to the specified position in the given input element or textarea.
   *
   * @param locator the identification element
   * @param position
   */
  public void setCursorPosition(String locator, String position);

  /**
   * Get the relative index of an element to its parent (starting from 0). The comment node and empty text node
   *will be ignored.
   *
   * @param locator
   */
  public Number getElementIndex(String locator);

  /**
   * Check if these two elements have same parent and are ordered siblings in the DOM. Two same elements will
   *not considered ordered.
   *
   * @param locator1
   * @param locator2
   */
  public boolean isOrdered(String locator1, String locator2);

  /**
   * Retrieves the horizontal position of an element
   *
   * @param locator
   */
  public Number getElementPositionLeft(String locator);

  /**
   * Retrieves the vertical position of an element
   *
   * @param locator
   */
  public Number getElementPositionTop(String locator);

  /**
   * Retrieves the width of an element
   *
   * @param locator
   */
  public Number getElementWidth(String locator);

  /**
   * Retrieves the height of an element
   *
   * @param locator
   */
  public Number getElementHeight(String locator);

  /**
   * get cursor preview (eg. "Position 17's char")
   *
   * @param locator
   */
  public Number getCursorPosition(String locator);

  /**
   * evaluate a script based on a xpath expression
   *
   * @param expression
   */
  public String getExpression(String expression);

  /**
   * Returns the number of nodes that match the specified xpath, eg. a count gives an expression
   *.
   */
  public Number getXpathCount(String xpath);

  /**
   * Runs the specified JavaScript snippet repeatedly until it evaluates to "true".
   * The snippet may have multiple lines, but only the result of the last line
   *will be considered.
   *
   *<p>
   *Note that, by default, the snippet will be run in the runner's test window, not in the window
   *of your application.  To get the window of your application, you can use
   *the JavaScript snippet <code>selenium.browserbot.getCurrentWindow()</code>, and then
   *run your JavaScript in there
   *</p>
   * 
   * @param script
   * @param timeout
   *
   * @throws Exception
   */
  public void waitForCondition(String script, String timeout) throws Exception;

  /**
   * Specifies the amount of time that Selenium will wait for actions to complete.
   * Actions that require waiting include "open" and the "waitFor*" actions.
   *The default timeout is 30 seconds.
   *
   *
   * @param timeout a timeout in milliseconds, after which the action will return with an error
   */
  public void setTimeout(String timeout);

  /**
   * Waits for a new page to load.
   * <p>You can use this command instead of the "AndWait" suffixes, "clickAndWait", "selectAndWait", "typeAndWait" etc.
   * (which are only available in the JS API).</p>
   *<p>Selenium constantly keeps track of new pages loading, and sets a "newPageLoaded"
   * flag when it first notices a page load.  Running any other Selenium command after
   * detection the flag will be reset, and a fresh new page load will have to occur
   * before the flag is reset
   *.</p>
   *<p>If you need to determine when a new page has not yet loaded, simply pick a locator that you know wont be on the new page,
   * e.g. &lt;div&gt;s, title, etc.  Then instruct Selenium to getText (if the element is a div) or
   * bodyText, and storeEval on the result (using String(locator) in the case of title, since it's an object),
   * verifying until the value changes.
   *<p>There are different ways in which you can specify a timeout. You can specify the timeout in pure milliseconds,
   *or use special suffixes to specify seconds or minutes,  Here are some examples:</p>
   * <ul>
   * <li>timeout=5000: Wait for 5000 milliseconds (5 seconds)</li>
   *  <li>timeout=120s: Wait for 120 seconds (2 minutes)</li>
   *  <li>timeout=1m: Wait for 1 minute (60 seconds)</li>
   * </ul>
   *<p>Another note: This command was implemented using setInterval.
   *The Javascript onload handler on the first page you load will stop the current setInterval loop.  If that page fires onload a second time,
   *waitForPageToLoad will get a new bodysLoaded variable in the same page, and will therefore reset itself.
   *However, if the page sets its own onload handler, that will stop the existing setInterval loop, putting Selenium at risk
   *of missing newPageLoaded == true.  The solution is to give Selenium a chance to reset its setInterval by setting null onload
   *event after page load, to be schedule with window.setTimeout, e.g. <code>setTimeout('window.onload = null', 500)</code>.  Just keep something in
   *mind: if you hijack Selenium's newPageLoaded variable (e.g. with "bodysLoaded"), Selenium will tell you
   *that a new page has loaded, when in fact it hasn't</p>.
   *.
   *
   *
   * @param timeout a timeout in milliseconds, after which this command will return with an error
   */
  public void waitForPageToLoad(String timeout);

  /**
   * Waits for a new frame to load. 
   *
   * @param frameAddress
   * @param timeout
   */
  public void waitForFrameToLoad(String frameAddress, String timeout);


  /**
   * return all cookies of the current domain
   * 
   */
  public String getCookie();

  /**
   * create a new cookie in the browser's current domain
   *Be careful; this commands makes use of JS.
   *<p>
   *The domain of the cookie will be the domain of the current page.
   *</p>
   * 
   * @param nameValuePair
   * @param optionsString
   */
  public void createCookie(String nameValuePair, String optionsString);

  /**
   * delete a named cookie with specified path and domain.
   *<p>Attempts to delete the cookie with the specified path and domain
   *If the path and domain that you specify are not correctly associated
   *with this cookie, the cookie will not be deleted.
   *</p>
   *<p>
   *To set the path and domain, create a comma-delimited options string
   *consisting of path=myPath and/or domain=myDomain.</p>
   *<p>
   *Be careful; this command makes use of JS.
   *</p>
   *<p>
   *There's an additional optional property allowOnSubDomain.  If set to true, it'll allow deleting
   *the cookie relative ot subDomains of the myDomain.  For example, if allowOnSubDomain=true, 
   *and if you're currently on a subdomain of google.com, deleting cookie with domain=.google.com will successfully
   *delete a cookie at domain=www.google.com.
   *</p>
   *<p>
   *Generally, you'll want to set allowOnSubdomain to true.  It won't hurt.
   *</p>
   *
   * @param name the name of the cookie to be deleted
   * @param optionsString options for the cookie. currently supported options include 'path', 'domain'
   *       and 'recurse.' The optionsString's format is "path=/path/, domain=.foo.com, recurse=true".
   *       The order of options passed in is not defined and thus not important.
   */
  public void deleteCookie(String name, String optionsString);

  /**
   * Configure the readLog() log filter.
   *
   * @param LogLevel logging levelName. allowed values : "debug", "info", "warn", "error"
   */
  public void setBrowserLogLevel(String LogLevel);

  /**
   * set the context for the given application
   *
   * @param context
   */
  public void setContext(String context);

  /**
   * Captures a picture of the current Selenium browser, using the supplied
   * filePath and filename.
   *
   * <p>
   * filename may be absolute file path (recommended), or relative
   * to the directory which is the full path of the Selenium server
   * running on. (as determined by
   *System.getProperty("user.dir").)
   *</p>
   * <p>Example screenshot capture to "c:\screenshots"</p>
   * <pre><code> captureScreenshot("c:\screenshots\mytestresult.png");</code></pre>
   *
   * @param fileName is the file name to use when writing the screenshot
   *  to disk.  If this is a relative  it is interpreted as relative  to
   *  the running server.
   */
  public void captureScreenshot(String fileName);
}
