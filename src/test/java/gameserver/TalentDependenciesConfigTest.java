package gameserver;

import static org.junit.Assert.assertEquals;

import de.elvevio.trigalaxy.rpg.TalentDependenciesConfig;

import java.io.FileInputStream;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

/**
 * The talent dependencies the stand-in checks in buyTalent, read from the app's own file.
 */
public class TalentDependenciesConfigTest {

	@Test
	public void dependencies() throws Exception {
		TalentDependenciesConfig config = new TalentDependenciesConfig();
		config.initFromStream(new FileInputStream("assets/talent-dependencies-config.xml"));
		assertEquals(Arrays.asList("BIOTECH", "MECHANICS"), config.findDependencyList("BIOTRONICS"));
		assertEquals(Collections.emptyList(), config.findDependencyList("BEHAVIOUR"));
	}
}
