/*
 * Loads one module jar in its own class loader: it reads module.yml from the jar into a
 * ModuleDescription, loads and initializes the declared main class, checks that it extends Module,
 * instantiates it and enables it. The public fields are set before instantiation because Module's
 * constructor reads core, file and description from this loader. Any failure after the description
 * is read closes the loader before the exception propagates.
 */
package me.fullpage.bot.api.module;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.jar.JarFile;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;

import me.fullpage.bot.api.Core;

public class ModuleClassLoader extends URLClassLoader {

    static {
        // Registers the class as parallel capable through reflection so loading locks per class
        // name rather than on the whole loader; on runtimes without the method this is skipped
        // silently.
        try {
            Method method = ClassLoader.class.getDeclaredMethod("registerAsParallelCapable");
            boolean oldAccessible = method.isAccessible();
            method.setAccessible(true);
            method.invoke(null);
            method.setAccessible(oldAccessible);
            Logger.getGlobal().log(Level.INFO, "Set ModuleClassLoader as parallel capable");
        } catch (NoSuchMethodException ignored) {
        } catch (Exception ex) {
            Logger.getGlobal().log(Level.WARNING, "Error setting ModuleClassLoader as parallel capable", ex);
        }
    }

    public final ClassLoader loader;
    public final Core core;
    public final ModuleDescription description;
    public final File file;
    public final Module module;

    public ModuleClassLoader(Core core, ClassLoader parent, File file) throws IOException, ClassNotFoundException {

        super(new URL[] { file.toURI().toURL() }, parent);
        this.core = core;
        this.loader = parent;
        JarFile jar = null;

        try {
            jar = new JarFile(file);
            ZipEntry entry = jar.getEntry("module.yml");
            // If the entry is absent, getEntry returns null and reading fails; that exception is
            // wrapped into the missing module.yml error, and the finally block closes the jar
            // either way.
            InputStream desc = jar.getInputStream(entry);
            BufferedReader reader = new BufferedReader(new InputStreamReader(desc));

            description = new ModuleDescription(reader);
            this.file = file;
        } catch (Exception exception) {
            throw new IllegalStateException("Invalid module, cannot find module.yml. (" + file.getName() + ")", exception);
        } finally {
            if (jar != null) {
                jar.close();
            }
        }

        try {

            Class<?> jarClass;
            try {
                jarClass = Class.forName(description.getMainClass(), true, this);
            } catch (ClassNotFoundException ex) {
                throw new IllegalStateException("Cannot find main class `" + description.getMainClass() + "'", ex);
            }

            Class<? extends Module> moduleClass;
            try {
                moduleClass = jarClass.asSubclass(Module.class);
            } catch (ClassCastException ex) {
                throw new IllegalStateException("main class `" + description.getMainClass() + "' does not extend Module", ex);
            }

            this.module = moduleClass.newInstance();
            module.setEnabled(true);

        } catch (IllegalAccessException ex) {
            close();
            throw new IllegalStateException("No public constructor", ex);
        } catch (InstantiationException ex) {
            close();
            throw new IllegalStateException("Abnormal module type", ex);
        } catch (RuntimeException ex) {
            close();
            throw ex;
        }
    }
}
