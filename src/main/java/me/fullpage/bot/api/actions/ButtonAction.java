/*
 * Pairs a button with the handler for its clicks, keyed by a random id that MessageAction compares
 * with the component id of each incoming click event.
 */
package me.fullpage.bot.api.actions;

import java.util.function.Consumer;

import me.fullpage.bot.api.utils.RandomString;

import net.dv8tion.jda.api.events.interaction.component.ButtonInteractionEvent;
import net.dv8tion.jda.api.interactions.components.buttons.Button;

public class ButtonAction {
    private final String id;
    private final Button button;
    private final Consumer<ButtonInteractionEvent> interaction;

    public ButtonAction(Button button, Consumer<ButtonInteractionEvent> interaction) {
        // The given button's own id is replaced by this random one, so click events report this id
        // instead of the caller's.
        this.id = RandomString.generate(10);
        this.button = button.withId(id);
        this.interaction = interaction;
    }

    public String getId() {
        return id;
    }

    public Button getButton() {
        return button;
    }

    public Consumer<ButtonInteractionEvent> getInteraction() {
        return interaction;
    }
}
