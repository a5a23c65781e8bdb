package edu.lormedex.sdb.util.CommandProcessor;

/**
 * A command definition that is rejected, with the command name and parameter specification.
 */
public class CommandDefException extends Exception {
    private final String command;
    private final String parmSpec;

    public CommandDefException(String msg, String command, String parmSpec) {
        super(msg);
        this.command = command;
        this.parmSpec = parmSpec;
    }

    /** The name of the rejected command. */
    public String command() {
        return command;
    }

    /** The parameter specification of the rejected command. */
    public String parmSpec() {
        return parmSpec;
    }
}
