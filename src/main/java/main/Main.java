/*
 * Opens a calendar page relative to a local base URL, then waits for each element to be visible
 * before clicking or typing into it.
 */
package main;

import be.valrovan.test.SeleniumHTMLUnit;

public class Main {

  public static void main(String[] args) throws Exception {
    SeleniumHTMLUnit sele = new SeleniumHTMLUnit();
    sele.setBaseUrl("http://localhost:9090");
    sele.open("/calendar/");
    sele.waitForVisible("app_6");
    sele.click("app_6");
    sele.waitForVisible("event");
    sele.type("event", "Work On Homework");
  }
}
