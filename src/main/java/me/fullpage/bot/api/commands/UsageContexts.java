/*
 * Gives each usage context a display name built from its constant name.
 */
package me.fullpage.bot.api.commands;

public enum UsageContexts {

    SLASH_COMMAND,
    TEXT_COMMAND,
    USER_CONTEXT_COMMAND,
    ALL;

    /**
     * Upper-cases the first letter and each letter after an underscore or space, lower-cases the
     * rest and turns underscores into spaces. For example USER_CONTEXT_COMMAND becomes "User
     * Context Command" and ALL becomes "All".
     */
    public String asString() {
        char[] chars = this.name().toCharArray();
        boolean capitaliseNext = true;
        for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
            char aChar = chars[i];
            if (capitaliseNext) {
                chars[i] = Character.toUpperCase(aChar);
                capitaliseNext = false;
            } else if (aChar == ' ') {
                capitaliseNext = true;
            } else if (aChar == '_') {
                chars[i] = ' ';
                capitaliseNext = true;
            } else {
                chars[i] = Character.toLowerCase(aChar);
            }
        }
        return new String(chars);
    }

}
