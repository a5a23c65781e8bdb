/*
 * Tests that CommandProcessor splits command lines into typed arguments and checks them against
 * each command's signature. It also tests that the handler's boolean becomes the parse result, and
 * that commands read from a Reader are taken one per call.
 */
package edu.lormedex.sdb.util.CommandProcessor;

import static org.junit.Assert.*;

import java.io.StringReader;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

public class CommandProcessorTest {
    private final CommandProcessor cp = new CommandProcessor();
    /**
     * Holds the arguments from the most recent handler call.
     */
    private Vector<Object> got;

    @Before
    public void setUp() throws Exception {
        // Going by the cases below, "*" lets the last type repeat zero or more times.
        cp.defineCommand("cmd", "sif*", a -> { got = a; return true; });
        cp.defineCommand("none", "", a -> { got = a; return false; });
    }

    @Test
    public void buildsTypedArguments() throws Exception {
        // Leading, trailing, repeated and tab whitespace all separate words. Ints come back as
        // Integer and floats as Float, with -1e2 becoming -100f.
        assertTrue(cp.parseCommand("  cmd  name\t7 3 2.5 -1e2 "));
        assertEquals(Arrays.asList("name", 7, 3f, 2.5f, -100f), got);
        assertTrue(cp.parseCommand("cmd name 7"));
        assertEquals(Arrays.asList("name", 7), got);
        assertFalse(cp.parseCommand("none"));
        assertTrue(got.isEmpty());
        // A blank line reaches no handler and returns false.
        assertFalse(cp.parseCommand("   "));
    }

    @Test
    public void rejectsBadCommands() throws Exception {
        // Too few arguments and too many arguments both raise CommandException.
        for (String line : new String[] {"cmd name", "none 1"}) {
            try {
                cp.parseCommand(line);
                fail("accepted " + line);
            } catch (CommandException e) {
                assertNotNull(e.getMessage());
            }
        }
    }

    @Test
    public void readsCommandsFromAReader() throws Exception {
        cp.newReader(new StringReader("cmd a 1\nbad line\ncmd b 2 4\n"));
        assertTrue(cp.nextCommand());
        // The bad line takes a call of its own, returns true and leaves got holding "a".
        assertTrue(cp.nextCommand());
        assertEquals("a", got.get(0));
        assertTrue(cp.nextCommand());
        assertEquals(Arrays.asList("b", 2, 4f), got);
        // False marks the end of the reader.
        assertFalse(cp.nextCommand());
    }
}
