/*
 * Starts the stub server as a separate JVM before each test and runs the project's web jobs
 * against it: the calendar program, the Flexo scenario and a cookie round trip.
 */
package be.valrovan.test;

import java.io.File;
import java.net.Socket;

import junit.framework.TestCase;
import junit.framework.TestResult;
import junit.framework.TestSuite;
import junit.textui.TestRunner;
import main.Main;

// The jobs that need the web applications, run against the stand-ins started as the README says.
public class WebAppsTest extends TestCase {

  private Process webApps;

  @Override
  protected void setUp() throws Exception {
    // Uses the java of the running JVM, which runs stubs/WebApps.java as a single-file source
    // program.
    String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
    webApps = new ProcessBuilder(java, "stubs/WebApps.java").start();
    // Each port is polled every 100 ms for up to 300 tries, about 30 seconds; the check fails at
    // once if the process has exited.
    for (int port : new int[] {9090, 80}) {
      for (int tries = 0; ; tries++) {
        try (Socket socket = new Socket("127.0.0.1", port)) {
          break;
        } catch (Exception notYet) {
          assertTrue("stand-in not up on port " + port, tries < 300 && webApps.isAlive());
          Thread.sleep(100);
        }
      }
    }
  }

  @Override
  protected void tearDown() throws Exception {
    // Waiting for exit frees ports 9090 and 80 before the next test's setUp starts a new server.
    webApps.destroy();
    webApps.waitFor();
  }

  public void testCalendarProgram() throws Exception {
    Main.main(new String[0]);
  }

  public void testFlexoScenario() {
    TestResult result = TestRunner.run(new TestSuite(SimpleHTMLUnitTest.class));
    // Exactly one test must have run, and it must have passed.
    assertEquals(1, result.runCount());
    assertTrue(result.wasSuccessful());
  }

  public void testCookieRoundTrip() {
    SeleniumHTMLUnit selenium = new SeleniumHTMLUnit();
    selenium.open("http://localhost:9090/calendar/");
    selenium.createCookie("flavour=mint", "path=/, max_age=60");
    selenium.getEval("document.cookie = 'size=big'");
    assertEquals("flavour=mint; size=big", selenium.getCookie());
    assertEquals("flavour=mint; size=big", selenium.getEval("document.cookie"));
    // A delete with path=/ leaves size in place; only path=/calendar removes it, and flavour goes
    // with domain=.localhost and recurse=true.
    selenium.deleteCookie("size", "path=/");
    assertEquals("flavour=mint; size=big", selenium.getCookie());
    selenium.deleteCookie("size", "path=/calendar");
    selenium.deleteCookie("flavour", "domain=.localhost, recurse=true");
    assertEquals("", selenium.getEval("document.cookie"));
    selenium.stop();
  }
}
