/*
 * Tests BotYamlConfiguration against real files in a temporary folder, with a mocked Loader or
 * Core supplying the folder. The checks cover which fields are written, how the file name is
 * derived, the preSave and postLoad hooks, key formatting and comment lines. They also cover how
 * loaded values are converted or left alone.
 */
package de.talviria.configlib;

import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.Mockito.*;

import de.talviria.configlib.annotation.Comment;
import de.talviria.configlib.annotation.Format;
import de.talviria.configlib.format.FieldNameFormatter;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;

import me.fullpage.bot.api.Core;
import me.fullpage.bot.api.Loader;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BotYamlConfigurationTest {

    static class Settings extends BotYamlConfiguration {
        /**
         * Static and transient fields are both rejected by the default filter, so neither shared
         * nor cache appears in the file.
         */
        static String shared = "not saved";
        transient String cache = "not saved";
        @Comment({"The bot's prefix", "for text commands"})
        String prefix = "!";
        int maxWarnings = 3;
        long channelId = 5L;
        double ratio = 0.5;
        TimeUnit unit = TimeUnit.SECONDS;
        List<String> words = List.of("a", "b");
        /**
         * Left null to show that null values are still written, as nickname: null.
         */
        String nickname;
        /**
         * Transient so that the hook counters are not saved with the data.
         */
        transient int preSaves, postLoads;

        Settings(Loader loader, String name) {
            super(loader, name);
        }

        @Override
        protected void preSave() {
            preSaves++;
        }

        @Override
        protected void postLoad() {
            postLoads++;
        }
    }

    public static class UpperCase implements FieldNameFormatter {
        @Override
        public String fromFieldName(String fieldName) {
            return fieldName.toUpperCase();
        }
    }

    @Format(formatterClass = UpperCase.class)
    static class Formatted extends BotYamlConfiguration {
        String token = "abc";

        Formatted(Loader loader) {
            super(loader, "formatted");
        }
    }

    /**
     * The configuration file is created in the folder that getDataFolder returns.
     */
    private static Loader loaderWithDataFolder(Path folder) {
        Loader loader = mock(Loader.class);
        when(loader.getDataFolder()).thenReturn(folder.toFile());
        return loader;
    }

    @Test
    void savesFieldsToTheFileAndLoadsEditedValuesBack(@TempDir Path dir) throws Exception {
        // The name my-config.json is saved as my_config.yml: the extension is replaced and the
        // dash becomes an underscore.
        Settings settings = new Settings(loaderWithDataFolder(dir), "my-config.json");
        settings.save();
        Path file = dir.resolve("my_config.yml");
        String saved = Files.readString(file);
        assertTrue(saved.contains("prefix: '!'"), saved);
        assertTrue(saved.contains("nickname: null"), saved);
        assertEquals(1, settings.preSaves);

        // Editing the text and reloading shows that a quoted string and an enum name are read back
        // into their fields, while the untouched list keeps its value.
        Files.writeString(file, saved.replace("prefix: '!'", "prefix: '?'").replace("unit: SECONDS", "unit: MINUTES"));
        settings.load();
        assertEquals("?", settings.prefix);
        assertEquals(TimeUnit.MINUTES, settings.unit);
        assertEquals(List.of("a", "b"), settings.words);
        assertEquals(1, settings.postLoads);

        // A file that was never saved makes load throw ConfigurationStoreException, and postLoad
        // does not run.
        Settings missing = new Settings(loaderWithDataFolder(dir), "absent");
        assertThrows(ConfigurationStoreException.class, missing::load);
        assertEquals(0, missing.postLoads);
    }

    @Test
    void fileNameFormatterAndFilterRules(@TempDir Path dir) throws Exception {
        Core core = mock(Core.class);
        // With a Core as loader, the file goes into its container folder, and the space in the
        // name becomes an underscore.
        when(core.getContainerFolder()).thenReturn(dir.resolve("container").toFile());
        new Settings(core, "Bot Settings.yml").save();
        assertTrue(Files.exists(dir.resolve("container").resolve("Bot_Settings.yml")));

        new Formatted(loaderWithDataFolder(dir)).save();
        // The UpperCase formatter class named by Format upper-cases the key, so token is written
        // as TOKEN.
        assertEquals("TOKEN: abc", Files.readString(dir.resolve("formatted.yml")).trim());

        Settings settings = new Settings(loaderWithDataFolder(dir), "rules");
        settings.save();
        String saved = Files.readString(dir.resolve("rules.yml"));
        assertFalse(saved.contains("shared"), saved);
        assertFalse(saved.contains("cache"), saved);
        assertFalse(saved.contains("preSaves"), saved);
        // The comment lines come first, one # line each, directly above the key they belong to.
        assertTrue(saved.startsWith("# The bot's prefix\n# for text commands\nprefix: "), saved);

        // Plain numbers in the file must be converted to the field types: 7 to an int, 9 to a long
        // and 2 to 2.0.
        Files.writeString(dir.resolve("rules.yml"), "maxWarnings: 7\nchannelId: 9\nratio: 2\n");
        settings.prefix = "kept";
        settings.load();
        assertEquals(7, settings.maxWarnings);
        assertEquals(9L, settings.channelId);
        assertEquals(2.0, settings.ratio);
        // The file has no prefix key, so the value set in memory survives the load.
        assertEquals("kept", settings.prefix);
    }
}
