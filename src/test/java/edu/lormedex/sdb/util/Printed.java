package edu.lormedex.sdb.util;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.stream.Collectors;

/** Runs a program's main in this JVM and keeps what it prints on System.out. */
public class Printed {
    /** A call of a main method. */
    public interface Main {
        void run() throws Exception;
    }

    /** The lines that main prints starting with one of the prefixes, joined by newlines. */
    public static String lines(Main main, String... prefixes) throws Exception {
        PrintStream stdout = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            main.run();
        } finally {
            System.setOut(stdout);
        }
        return out.toString().lines().filter(l -> Arrays.stream(prefixes).anyMatch(l::startsWith))
                  .collect(Collectors.joining("\n"));
    }
}
