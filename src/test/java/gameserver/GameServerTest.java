package gameserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.elvevio.android.trigalaxy1.model.UserCharacter;
import de.elvevio.android.trigalaxy1.webservice.CsvDeserializer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** Over HTTP: registerUser gives a token, and csv user gives the new pilot's line as the app parses it. */
public class GameServerTest {

	static final String BASE = System.getProperty("trigalaxy.backend", "http://127.0.0.1:18457/trigalaxy-backend/");

	static String post(String controller, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(BASE + controller).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = c.getOutputStream();
		out.write(form.getBytes(StandardCharsets.UTF_8));
		out.close();
		assertEquals(200, c.getResponseCode());
		BufferedReader r = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8));
		String line = r.readLine();
		r.close();
		return line;
	}

	@Test
	public void registerThenUser() throws Exception {
		GameServer.ensureStarted(new URL(BASE).getPort());
		String name = "Test Pilot " + System.nanoTime() % 100000;
		String token = post("ucr.sc", "m=registerUser&name=" + URLEncoder.encode(name, "UTF-8")
				+ "&avatarType=celinea_f&gender=f&race=CELINEA&faction=CELINEA&device=test&lang=en&bonuscode=&live=1").replace("|", "");
		assertTrue(token, token.length() > 20);
		assertEquals("ERROR USERNAME_ALREADY_IN_USE", post("ucr.sc", "m=registerUser&name=" + URLEncoder.encode(name, "UTF-8")));

		String line = post("csv", "m=user&device=test&token=" + token);
		UserCharacter user = new UserCharacter(new CsvDeserializer('|').deserialize(line, new UserCharacter(null)));
		assertEquals(name, user.getName());
		assertEquals("celinea_f", user.get("avatar"));
		assertEquals("RUN-DOWN-BARGE", user.getShipType());
		assertEquals(1, user.getCurrentLevel());
		assertEquals(2500, user.getCash());
		assertEquals(1, user.getPosition().getStarSystemId());
		assertEquals(11, user.getPosition().getCelestialBodyId());
		assertEquals("0", user.get("rep1"));
	}
}
