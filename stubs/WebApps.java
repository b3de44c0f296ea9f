// Stand-in for the two web applications that the project drives and that can't be had here:
// the calendar application at http://localhost:9090/calendar/ and the Flexo Server at
// http://server.example/App/WebObjects/Server.woa/wa/DirectAction/default, on 127.0.0.1 port 80
// (root is needed for that port; stubs/hosts maps server.example to it).
// Start it with: java stubs/WebApps.java
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class WebApps {

  static final String FLEXO = "/App/WebObjects/Server.woa/wa/DirectAction/";
  static final String VERSION = " (Flexo Server Application 0.0.6)";
  static final Set<String> sessions = ConcurrentHashMap.newKeySet();

  public static void main(String[] args) throws IOException {
    InetAddress loopback = InetAddress.getLoopbackAddress();
    HttpServer calendar = HttpServer.create(new InetSocketAddress(loopback, 9090), 0);
    calendar.createContext("/calendar/", exchange -> send(exchange, calendar()));
    calendar.start();
    HttpServer flexo = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
    flexo.createContext(FLEXO, WebApps::flexo);
    flexo.start();
    System.out.println("Calendar on http://localhost:9090/calendar/, Flexo Server on port 80");
  }

  // Slots app_0 to app_9 appear a moment after load; a click on one shows the event form.
  static String calendar() {
    StringBuilder slots = new StringBuilder();
    for (int i = 0; i < 10; i++) {
      slots.append("<div class='slot' id='app_" + i + "' onclick='pick(this)'>" + (8 + i) + ":00</div>");
    }
    return "<html><head><title>Calendar</title><style>.slot, #eventForm { display: none }</style><script>"
        + "setTimeout(function() { var slots = document.getElementsByClassName('slot');"
        + " for (var i = 0; i < slots.length; i++) slots[i].style.display = 'block'; }, 500);"
        + "function pick(slot) { document.getElementById('slot').value = slot.id;"
        + " document.getElementById('eventForm').style.display = 'block'; }"
        + "</script></head><body><h1>Calendar</h1>" + slots
        + "<form id='eventForm'><input type='hidden' id='slot' name='slot'>"
        + "<input type='text' id='event' name='event'></form></body></html>";
  }

  static void flexo(HttpExchange exchange) throws IOException {
    String action = exchange.getRequestURI().getPath().substring(FLEXO.length());
    String cookies = String.valueOf(exchange.getRequestHeaders().getFirst("Cookie"));
    String session = sessions.stream().filter(s -> cookies.contains("session=" + s)).findFirst().orElse(null);
    if (action.equals("login")) {
      Map<String, String> form = new HashMap<>();
      String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
      for (String pair : body.split("&")) {
        String[] nameValue = pair.split("=", 2);
        form.put(nameValue[0], nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
      }
      if (form.getOrDefault("login", "").isEmpty() || form.getOrDefault("password", "").isEmpty()) {
        send(exchange, login("Please enter your login and password."));
        return;
      }
      String id = UUID.randomUUID().toString();
      sessions.add(id);
      exchange.getResponseHeaders().add("Set-Cookie", "session=" + id + "; Path=/");
      exchange.getResponseHeaders().add("Location", "welcome");
      exchange.sendResponseHeaders(302, -1);
      exchange.close();
    } else if (action.equals("logout")) {
      sessions.remove(session);
      exchange.getResponseHeaders().add("Set-Cookie", "session=; Path=/; Max-Age=0");
      send(exchange, login("You are logged out."));
    } else if (session != null && action.equals("welcome")) {
      send(exchange, page("Welcome", "<tr><td>Welcome</td></tr><tr><td><table><tr><td><table><tr><td>"
          + "<a href='chooseProject'>Select Project</a> <a href='logout'>Logout</a>"
          + "</td></tr></table></td></tr></table></td></tr>"));
    } else if (session != null && action.equals("chooseProject")) {
      send(exchange, page("ChooseProject", "<tr><td><ul><li>Project A</li><li>Project B</li></ul>"
          + "<a href='welcome'>Back</a> <a href='logout'>Logout</a></td></tr>"));
    } else {
      send(exchange, login(action.equals("default") ? "" : "Please log in."));
    }
  }

  // The Login link is the second cell of the form table's eighth row.
  static String login(String message) {
    return page("CLIENTApplication", "<tr><td><table><tr><td><form name='loginForm' method='post' action='login'>"
        + "<table><tr><td colspan='2'>" + message + "</td></tr>"
        + "<tr><td>Login</td><td><input type='text' name='login'></td></tr>"
        + "<tr><td>Password</td><td><input type='password' name='password'></td></tr>"
        + "<tr><td></td><td></td></tr>".repeat(4)
        + "<tr><td></td><td><a href='#' onclick='document.loginForm.submit(); return false'>Login</a></td></tr>"
        + "</table></form></td></tr></table></td></tr>");
  }

  static String page(String title, String rows) {
    return "<html><head><title>" + title + VERSION + "</title></head><body><table><tr><td>Flexo Server</td></tr>"
        + rows + "</table></body></html>";
  }

  static void send(HttpExchange exchange, String html) throws IOException {
    byte[] bytes = html.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
    exchange.sendResponseHeaders(200, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }
}
