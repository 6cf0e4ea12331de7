/*
 * Checks that a dialog script keeps its data, reply, answer and trigger entries when it is parsed,
 * written back and parsed again.
 */
package gameserver;

import static org.junit.Assert.assertEquals;

import de.elvevio.trigalaxy.npc.DialogParser;
import de.elvevio.trigalaxy.npc.DialogSerializer;
import de.elvevio.trigalaxy.npc.model.DialogStructure;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The stand-in writes dialog scripts with DialogSerializer; DialogParser, as the app uses it, reads them back. */
public class DialogSerializerTest {

	@Test
	public void roundTrip() {
		// Texts hold ':' and ';', so the written lines must keep each field whole for the asserts
		// to pass.
		List<String> script = Arrays.asList("DATA", "1|trade|-", "2|goodbye|USEABLE:true;CREDITS:150", "REPLY", "START|welcome_dealer|-",
				"1|showgoods_reply|ITM:SCOTCH;x", "ANSWERS", "START|1,2", "2|END", "TRIGGERS", "1|LIST_SHOPITEMS|0", "2|end_quest|7001");
		DialogParser parser = new DialogParser();
		// The second parse reads only what the serializer wrote, so a field dropped on either side
		// fails an assertion below.
		List<String> written = new DialogSerializer().serialize(parser.parseDialog(script));
		DialogStructure ds = parser.parseDialog(written);
		assertEquals("goodbye", ds.getDataMap().get(2).getKey());
		assertEquals("USEABLE:true;CREDITS:150", ds.getDataMap().get(2).getDefaultText());
		assertEquals("ITM:SCOTCH;x", ds.getReplyMap().get("1").getObj());
		assertEquals("welcome_dealer", ds.getReplyMap().get("START").getKey());
		assertEquals(Arrays.asList("1", "2"), ds.getAnswerMap().get("START"));
		assertEquals(true, ds.triggersEndOfDialog(2));
		assertEquals("end_quest", ds.getTriggerMap().get("2").getKey());
		// The third field of a trigger line comes back as the integer reference id.
		assertEquals(7001, ds.getTriggerMap().get("2").getReferenceId());
	}
}
