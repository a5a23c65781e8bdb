package edu.lormedex.sdb.util.CommandProcessor;

/**
 * A command line that the {@link CommandProcessor} rejects: an unknown command name, or arguments
 * that do not match the command's parameter specification.
 */
public class CommandException extends Exception {
    public CommandException(String msg) {
        super(msg);
    }
}
