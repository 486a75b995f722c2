/*
 * Looks up IUserData by guild member, user or raw id, with each lookup declared non-null; it also
 * reports caching state and the data folder.
 */
package me.fullpage.bot.api.data;

import java.io.File;

import net.dv8tion.jda.api.entities.Member;
import net.dv8tion.jda.api.entities.User;

import org.jetbrains.annotations.NotNull;

public interface IUserManager {

    @NotNull
    IUserData getData(@NotNull Member member);

    @NotNull
    IUserData getData(@NotNull User user);

    @NotNull
    IUserData getData(long id);

    boolean isDataCached();

    File getUserDataFolder();
}
