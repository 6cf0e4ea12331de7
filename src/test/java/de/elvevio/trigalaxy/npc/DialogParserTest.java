/*
 * Feeds small scripts to DialogParser through a StringReader and checks the DialogStructure it
 * returns. Scripts are split into DATA, REPLY, ANSWERS and TRIGGERS sections, and lines are
 * pipe-separated. The assertions cover section switching, field stripping, dropped lines, fallback
 * numbers for unparsable fields, and which answer lists end a dialog. Each test builds its own
 * parser through parse, so no state is shared between tests.
 */
package de.elvevio.trigalaxy.npc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.elvevio.trigalaxy.npc.model.DialogStructure;

import java.io.StringReader;
import java.util.Arrays;

import org.junit.Test;

public class DialogParserTest {

	private static DialogStructure parse(String script) throws Exception {
		return new DialogParser().parseDialogFromReader(new StringReader(script));
	}

	/** Keywords switch sections (any case, padded); blank lines keep the section; a repeated section adds to it. */
	@Test
	public void sectionsBlankLinesAndRepeats() throws Exception {
		// The padded lowercase " data " line still opens the DATA section. The second DATA block
		// adds id 3, and its line for id 2 replaces "bye" with "bye2".
		DialogStructure ds = parse("1|before|the first keyword\n"
				+ " data \n1|greet|Hello\n\n2|bye|Bye\n"
				+ "REPLY\nSTART|welcome|Hi $s;ITM:SCOTCH\n\n"
				+ "Answers\nSTART|1,2\n"
				+ "DATA\n3|later|More\n2|bye2|Replaced\n");
		assertEquals(3, ds.getDataMap().size());
		assertEquals("greet", ds.getDataMap().get(1).getKey());
		assertEquals("Hello", ds.getDataMap().get(1).getDefaultText());
		assertEquals("bye2", ds.getDataMap().get(2).getKey());
		assertEquals("later", ds.getDataMap().get(3).getKey());
		assertEquals(Arrays.asList("1", "2"), ds.getAnswerMap().get("START"));
		assertEquals("welcome", ds.getReplyMap().get("START").getKey());
		assertEquals("Hi $s;ITM:SCOTCH", ds.getReplyMap().get("START").getObj());
		// The script has no TRIGGERS section, and the trigger map is then null rather than empty.
		assertNull(ds.getTriggerMap());
	}

	/** Fields are stripped; lines with the wrong field count are dropped; bad ids become -1, a bad reference 0. */
	@Test
	public void fieldsOfLines() throws Exception {
		DialogStructure ds = parse("DATA\n 4 | ask | Text; with ; |\nx|odd|One\n5|a|b|c\n6||empty\n"
				+ "REPLY\nR1| say |plain\nR2|only two\n"
				+ "ANSWERS\nR1|7, 8,,9\nR2|a|b\n"
				+ "TRIGGERS\n4| questoffer_start | 12 \n5|end_quest|abc\n6|CAST_NPC\n");
		assertEquals("ask", ds.getDataMap().get(4).getKey());
		assertEquals("Text; with ;", ds.getDataMap().get(4).getDefaultText());
		assertNull(ds.getDataMap().get(4).getObj());
		assertEquals("odd", ds.getDataMap().get(-1).getKey());
		// Only ids 4 and -1 survive: "5|a|b|c" has four fields and "6||empty" has an empty key.
		assertEquals(2, ds.getDataMap().size());
		assertEquals("say", ds.getReplyMap().get("R1").getKey());
		assertNull(ds.getReplyMap().get("R1").getObj());
		assertFalse(ds.getReplyMap().containsKey("R2"));
		// Splitting "7, 8,,9" drops the empty entry, but the space before 8 is kept.
		assertEquals(Arrays.asList("7", " 8", "9"), ds.getAnswerMap().get("R1"));
		assertFalse(ds.getAnswerMap().containsKey("R2"));
		assertEquals("questoffer_start", ds.getTriggerMap().get("4").getKey());
		assertEquals(12, ds.getTriggerMap().get("4").getReferenceId());
		assertEquals(0, ds.getTriggerMap().get("5").getReferenceId());
		// "6|CAST_NPC" has only two fields, so it is dropped, leaving the triggers 4 and 5.
		assertEquals(2, ds.getTriggerMap().size());
	}

	/** Only an answer list starting with exactly END ends the dialog. */
	@Test
	public void endAnswers() throws Exception {
		// Case matters and only the first entry counts: "12|END,4" ends the dialog, while "3|end"
		// and "2|3,END" do not.
		DialogStructure ds = parse("ANSWERS\n1|END\n2|3,END\n3|end\n12|END,4\n");
		assertTrue(ds.triggersEndOfDialog(1));
		assertTrue(ds.triggersEndOfDialog(12));
		assertFalse(ds.triggersEndOfDialog(2));
		assertFalse(ds.triggersEndOfDialog(3));
		assertFalse(ds.triggersEndOfDialog(4));
		// Without an ANSWERS section, the check returns false instead of failing.
		assertFalse(parse("DATA\n1|a|b\n").triggersEndOfDialog(1));
	}
}
