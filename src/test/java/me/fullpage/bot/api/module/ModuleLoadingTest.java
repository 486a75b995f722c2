/*
 * Checks that ModuleClassLoader loads a module from a jar, enables it against a mocked Core and
 * refuses jars that are not valid modules. setUp compiles the example sources into a temporary
 * classes folder and routes Core's logger into a list. jar packs those classes, with an optional
 * module.yml first, into a new jar for each test. The loader is expected to read name and main
 * from module.yml, create the main class, give it a data folder named after the module, register
 * its commands with Core and run onEnable.
 */
package me.fullpage.bot.api.module;

import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.Mockito.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.stream.Stream;

import javax.tools.ToolProvider;

import me.fullpage.bot.api.Core;
import me.fullpage.bot.api.actions.IEventWaiter;
import me.fullpage.bot.api.commands.ISlashCommand;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mockito.ArgumentCaptor;

class ModuleLoadingTest {

    @TempDir
    Path dir;
    private Path classes;
    private Core core;
    private final List<LogRecord> logged = new ArrayList<>();

    /** Compiles example/ apart from the test class path, as a module's own build would. */
    @BeforeEach
    void setUp() throws Exception {
        classes = dir.resolve("classes");
        // The test's own class path is passed to javac so the example compiles against the bot API
        // classes.
        List<String> args = new ArrayList<>(List.of("-d", classes.toString(), "-cp", System.getProperty("java.class.path")));
        // try-with-resources closes the stream from Files.walk, which holds open directory
        // handles.
        try (Stream<Path> sources = Files.walk(Path.of("example", "src"))) {
            sources.filter(path -> path.toString().endsWith(".java")).forEach(path -> args.add(path.toString()));
        }
        // javac returns 0 on success, so any compile error fails setup here.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(new String[0])));

        // An anonymous logger with parent handlers off sends records only into logged, so tests
        // can assert on the first message.
        Logger coreLogger = Logger.getAnonymousLogger();
        coreLogger.setUseParentHandlers(false);
        coreLogger.addHandler(new Handler() {
            @Override public void publish(LogRecord record) { logged.add(record); }
            @Override public void flush() {}
            @Override public void close() {}
        });
        // Core is mocked with a modules folder and a container folder in the temp dir, the
        // capturing logger and a mock waiter.
        core = mock(Core.class);
        when(core.getModuleFolder()).thenReturn(dir.resolve("modules").toFile());
        when(core.getContainerFolder()).thenReturn(dir.toFile());
        when(core.getLogger()).thenReturn(coreLogger);
        when(core.getWaiter()).thenReturn(mock(IEventWaiter.class));
    }

    private File jar(String name, String moduleYml) throws Exception {
        Path jar = dir.resolve(name);
        try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar)); Stream<Path> files = Files.walk(classes)) {
            // A null yml leaves module.yml out of the jar, for the refusal test.
            if (moduleYml != null) write(out, "module.yml", moduleYml.getBytes());
            for (Path file : files.filter(Files::isRegularFile).toList()) {
                // Jar entry names use forward slashes, so the platform separator is replaced in
                // the relative path.
                write(out, classes.relativize(file).toString().replace(File.separatorChar, '/'), Files.readAllBytes(file));
            }
        }
        return jar.toFile();
    }

    private static void write(JarOutputStream out, String name, byte[] bytes) throws Exception {
        out.putNextEntry(new JarEntry(name));
        out.write(bytes);
        out.closeEntry();
    }

    @Test
    void theExampleModuleIsLoadedAndEnabled() throws Exception {
        File jar = jar("example.jar", Files.readString(Path.of("example", "module.yml")));
        // Constructing the loader performs the whole load; the created instance is then read from
        // its module field.
        ModuleClassLoader loader = new ModuleClassLoader(core, getClass().getClassLoader(), jar);

        Module module = loader.module;
        assertEquals("me.fullpage.example.ExampleModule", module.getClass().getName());
        // Module.getModule is expected to find the loaded instance by its class.
        assertSame(module, Module.getModule(module.getClass()));
        assertEquals("Example", module.getDescription().getName());
        assertSame(core.getWaiter(), module.getWaiter());
        // The data folder is named after the module's name, inside the module folder.
        assertEquals(dir.resolve("modules").resolve("Example").toFile(), module.getDataFolder());
        // Loading is expected to write the example's config.yml into the data folder with a
        // "greeting: Hello" entry.
        assertTrue(Files.readString(dir.resolve("modules").resolve("Example").resolve("config.yml")).contains("greeting: Hello"));

        ArgumentCaptor<ISlashCommand> command = ArgumentCaptor.forClass(ISlashCommand.class);
        // verify with a captor checks that registerCommand was called exactly once and keeps the
        // command that was passed.
        verify(core).registerCommand(command.capture());
        assertEquals("hello", command.getValue().getLabel());

        assertEquals("[Example] Enabling, data folder Example", logged.get(0).getMessage());
    }

    @Test
    void onEnableRunsOnTheFinishedModule() throws Exception {
        // Expecting "hi true" shows onEnable runs on the fully built instance: if it ran during
        // the superclass constructor, greeting would still be null and the log would read "null".
        Path source = Files.writeString(dir.resolve("Greeter.java"), "public class Greeter extends me.fullpage.bot.api.module.Module {"
                + " private final StringBuilder greeting = new StringBuilder(\"hi\");"
                + " @Override public void onEnable() { getLogger().info(greeting + \" \" + (getModule(Greeter.class) == this)); } }");
        // Compiled into the same classes folder, so greeter.jar also carries the example classes;
        // only module.yml selects Greeter.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null,
                "-d", classes.toString(), "-cp", System.getProperty("java.class.path"), source.toString()));

        // main names a class in the default package.
        new ModuleClassLoader(core, getClass().getClassLoader(), jar("greeter.jar", "name: Greeter\nmain: Greeter\n"));
        assertEquals("[Greeter] hi true", logged.get(0).getMessage());
    }

    @Test
    void invalidModulesAreRefused() throws Exception {
        // A jar without module.yml, one whose module.yml has no main, and one whose main is not a
        // Module subclass each throw IllegalStateException, told apart by their messages.
        File withoutYml = jar("none.jar", null);
        Exception missing = assertThrows(IllegalStateException.class, () -> new ModuleClassLoader(core, getClass().getClassLoader(), withoutYml));
        assertTrue(missing.getMessage().startsWith("Invalid module"));

        File withoutMain = jar("nomain.jar", "name: Broken\n");
        Exception noMain = assertThrows(IllegalStateException.class, () -> new ModuleClassLoader(core, getClass().getClassLoader(), withoutMain));
        assertTrue(noMain.getMessage().startsWith("Invalid module"));

        File notAModule = jar("config.jar", "name: Config\nmain: me.fullpage.example.ExampleConfig\n");
        Exception wrongType = assertThrows(IllegalStateException.class, () -> new ModuleClassLoader(core, getClass().getClassLoader(), notAModule));
        assertTrue(wrongType.getMessage().endsWith("does not extend Module"));
    }
}
