package edu.lormedex.sdb.util.CommandProcessor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.function.Predicate;

/**
 * Parses command lines and runs the actions defined for them. A line is a command name followed
 * by arguments, separated by white space. Each command has a parameter specification: one letter
 * a parameter, <code>s</code> String, <code>i</code> Integer, <code>f</code> Float; a letter
 * followed by <code>*</code> (only at the end) stands for zero or more parameters of that kind.
 */
public class CommandProcessor {
    private final Map<String, Command> commands = new HashMap<>();
    private BufferedReader reader = null;

    private static final class Command {
        final String spec;
        final Predicate<Vector<Object>> action;

        Command(String spec, Predicate<Vector<Object>> action) {
            this.spec = spec;
            this.action = action;
        }
    }

    /**
     * Defines a command.
     * @param name the command name
     * @param parmSpec the parameter specification
     * @param action run with the parsed arguments (without the command name)
     * @throws CommandDefException declared for callers that report a rejected definition; no
     *         check here throws it
     */
    public void defineCommand(String name, String parmSpec, Predicate<Vector<Object>> action)
            throws CommandDefException {
        commands.put(name, new Command(parmSpec, action));
    }

    /**
     * Parses one command line and runs its action.
     * @return the action's result; false for a blank line
     * @throws CommandException on an unknown name or arguments that do not match the specification
     */
    public boolean parseCommand(String command) throws CommandException, IOException {
        String line = command == null ? "" : command.trim();
        if (line.isEmpty())
            return false;
        String[] words = line.split("\\s+");
        Command cmd = commands.get(words[0]);
        if (cmd == null)
            throw new CommandException("Unknown command '" + words[0] + "'");

        String spec = cmd.spec;
        boolean repeat = spec.endsWith("*");
        int fixed = repeat ? spec.length() - 2 : spec.length();
        int given = words.length - 1;
        if (given < fixed)
            throw new CommandException(words[0] + ": too few arguments (" + given + " given, "
                    + (repeat ? "at least " : "") + fixed + " expected)");
        if (!repeat && given > fixed)
            throw new CommandException(words[0] + ": too many arguments (" + given + " given, "
                    + fixed + " expected)");

        Vector<Object> args = new Vector<>(given);
        for (int i = 0; i < given; i++) {
            char kind = spec.charAt(Math.min(i, fixed));
            args.add(convert(words[0], i + 1, kind, words[i + 1]));
        }
        return cmd.action.test(args);
    }

    private static Object convert(String cmd, int pos, char kind, String word)
            throws CommandException {
        try {
            switch (kind) {
                case 'i':
                    return Integer.valueOf(word);
                case 'f':
                    return Float.valueOf(word);
                default:
                    return word;
            }
        } catch (NumberFormatException e) {
            throw new CommandException(cmd + ": argument " + pos + " '" + word + "' is not "
                    + (kind == 'i' ? "an int" : "a float"));
        }
    }

    /** Sets the reader that {@link #nextCommand()} reads lines from. */
    public void newReader(Reader r) {
        reader = r instanceof BufferedReader ? (BufferedReader) r : new BufferedReader(r);
    }

    /**
     * Reads the next line of the reader and runs it; a rejected line is reported on System.err.
     * @return false at the end of input, true otherwise
     */
    public boolean nextCommand() throws IOException {
        String line = reader == null ? null : reader.readLine();
        if (line == null)
            return false;
        try {
            parseCommand(line);
        } catch (CommandException e) {
            System.err.println("Command error: " + e.getMessage());
        }
        return true;
    }
}
