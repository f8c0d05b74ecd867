package engine;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the game engine, the host that calls the SDK entry points (not rebuilt). Under Robolectric
 * (Android's host here) it reads one command a line from the file given, calls the entry point that the engine
 * calls, and prints what comes back and which screen shows. Each part adds its commands in a class
 * engine.&lt;Part&gt;Commands (see PARTS). Lines starting with # are skipped.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineHost {

    /** One engine call: takes the rest of the line, answers what to print. */
    public interface Command {
        String run(String args) throws Exception;
    }

    /** A part's commands. */
    public interface Commands {
        void register(Map<String, Command> commands);
    }

    static final String[] PARTS = {"CoralCommands", "GameMasterCommands", "SlugCommands", "GRobotCommands",
            "ShareCommands", "FragmentCommands"};

    public static void main(String[] args) {
        if (args.length > 0) {
            System.setProperty("engine.input", args[0]);
        }
        Result result = new JUnitCore().run(Request.method(EngineHost.class, "run"));
        for (Failure failure : result.getFailures()) {
            System.out.println("engine: failed: " + failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    static Map<String, Command> commands() throws Exception {
        Map<String, Command> commands = new TreeMap<>();
        for (String part : PARTS) {
            Class<?> c;
            try {
                c = Class.forName("engine." + part);
            } catch (ClassNotFoundException e) {
                continue;
            }
            ((Commands) c.getDeclaredConstructor().newInstance()).register(commands);
        }
        return commands;
    }

    @Test
    public void run() throws Exception {
        Map<String, Command> commands = commands();
        String input = System.getProperty("engine.input");
        if (input == null) {
            System.out.println("engine: usage: EngineHost <file>; commands: " + commands.keySet());
            return;
        }
        List<String> lines = Files.readAllLines(Paths.get(input), StandardCharsets.UTF_8);
        for (String line : lines) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            int space = line.indexOf(' ');
            String name = space < 0 ? line : line.substring(0, space);
            String args = space < 0 ? "" : line.substring(space + 1).trim();
            Command command = commands.get(name);
            System.out.println("> " + line);
            if (command == null) {
                System.out.println("engine: no such command; commands: " + commands.keySet());
                continue;
            }
            String answer;
            try {
                answer = command.run(args);
            } catch (Exception e) {
                answer = "threw " + e;
            }
            System.out.println("< " + answer);
            for (String shown : AndroidHost.pump()) {
                System.out.println("  " + shown);
            }
        }
        LoopbackServer.stopAll();
    }
}
