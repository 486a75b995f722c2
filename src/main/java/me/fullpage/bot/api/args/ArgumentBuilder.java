/*
 * Parses free text written as key:value into typed arguments for a fixed set of declared Args.
 * Keys are registered in lowercase. Parsing runs lazily on the first call to getProcessedArguments
 * and its result is cached, so getArgument and isMissingRequiredArguments both trigger it and
 * reuse it. A value runs from its key's colon up to the next word containing a colon, or to the
 * end of the input. The value is kept only when its adapter reports it compatible.
 */
package me.fullpage.bot.api.args;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.dv8tion.jda.api.JDA;
import net.dv8tion.jda.api.entities.Guild;

import org.jetbrains.annotations.NotNull;

public class ArgumentBuilder {

	@NotNull private final String input;
	@NotNull private final HashMap<String, Arg> args;
	private List<ProcessedArgument<?>> processedArguments;
	private Guild guild;
	private JDA jda;

	/**
	 * Temporarily replaces colons inside words whose prefix is not a declared key. Without it, the
	 * value pattern would take such a word as the start of another argument and cut the current
	 * value short. process() restores the colons in each extracted value.
	 */
	private static final String INVISIBLE_MARKER = "\ufffc";

	public ArgumentBuilder(@NotNull String input, Guild guild, JDA jda,
			@NotNull List<Arg> args) {
		this.input = input;
		this.guild = guild;
		this.jda = jda;
		
		this.args = new HashMap<>();
		for (Arg arg: args) {
			this.args.put(arg.getKey().toLowerCase(), arg);
		}
	}
	
	@NotNull
	public String getInput() {
		return input;
	}

	@NotNull
	public Collection<Arg> getArgs() {
		return args.values();
	}

    /**
     * Returns null when no processed argument carries this name.
     */
    public ProcessedArgument<?> getArgument(@NotNull String argument) {
        
        for (ProcessedArgument<?> arg: getProcessedArguments()) {
            // The stored name is the key as typed in the input, and the comparison is
            // case-sensitive. An argument entered as "count:" is therefore not found by
            // getArgument("Count").
            if (arg.getArgument().equals(argument)) {
                return arg;
            }
        }
        
        return null;
    }
	
	private Arg lookupArg(@NotNull String key) {
		return args.get(key.toLowerCase());
	}

	public List<ProcessedArgument<?>> getProcessedArguments() {
    	if (processedArguments == null) {
    		process();
    	}

		return processedArguments;
	}

	private void process() {
		String command = input;
		List<String> keys = new ArrayList<>();
		
		// Splits on single spaces only. A word counts as a key only if the text before its first
		// colon matches a declared key, ignoring case.
		for (String s: input.split(" ")) {
			if (s.contains(":")) {
				String keyName = s.substring(0, s.indexOf(":"));
				
				if (lookupArg(keyName) != null) {
					keys.add(keyName);
				} else {
					// Mask colons of unknown keys so they are not taken as argument separators
					command = command.replace(s, s.replace(":", INVISIBLE_MARKER));
				}
			}
		}
		
		processedArguments = new ArrayList<>();
		
		for (String key: keys) {
			// The lazy group stops at the first following word that ends in a colon, or at the end
			// of the text. For "msg:hi there user:5" and key msg the value is "hi there". The
			// leading greedy .* makes the last occurrence of "msg:" win.
			String pattern = ".*" + key + ":(.*?)(?:\\s*\\S+:.*|$)";
			Pattern valuePattern = Pattern.compile(pattern);
			Matcher matcher = valuePattern.matcher(command);
			
			if (matcher.find()) {
				String value = matcher.group(1);
				if (value.contains(INVISIBLE_MARKER)) {
					value = value.replace(INVISIBLE_MARKER, ":");
				}
				Arg argument = lookupArg(key);
				
				// An incompatible value is dropped without any message. A required argument whose
				// value fails conversion is therefore reported by isMissingRequiredArguments.
				if (argument != null && 
					argument.getAdapter().isCompatible(value, guild)) {
					processedArguments.add(new ProcessedArgument<>(key, argument.getAdapter().adapt(value, guild), jda, guild));
				}
			}
		}
		
	}
	
	public Optional<MissingRequiredArguments> isMissingRequiredArguments() {
		MissingRequiredArguments missingRequiredArguments = new MissingRequiredArguments();
		
		for (Arg arg: args.values()) {
			// Matches names ignoring case, unlike getArgument, so "COUNT:5" satisfies a required
			// "count".
			if (arg.isRequired() && getProcessedArguments().stream().noneMatch(processed -> processed.getArgument().equalsIgnoreCase(arg.getKey()))) {
				missingRequiredArguments.add(arg.getKey());
			}
		}
		
		// Returns empty when every required key was parsed. Otherwise the result lists the missing
		// keys as declared.
		return missingRequiredArguments.isMissing() ? Optional.of(missingRequiredArguments) : Optional.empty();
	}
	
	public static class MissingRequiredArguments {
		private final List<String> missing = new ArrayList<>();
		
		public void add(String arg) {
			this.missing.add(arg);
		}
		
		public boolean isMissing() {
			return !missing.isEmpty();
		}
		
		public List<String> getMissing() {
			return missing;
		}
	}
}
