package me.fullpage.bot.api.events.impl;

import me.fullpage.bot.api.events.MemberEvent;

import net.dv8tion.jda.api.entities.Guild;
import net.dv8tion.jda.api.entities.Member;

public class MemberEventImpl implements MemberEvent {

    private final Member member;

    @Override
    public Guild getGuild() {
        // Derived from the member on each call; null when there is no member.
        return member == null ? null : member.getGuild();
    }

    @Override
    public Member getMember() {
        return member;
    }

    public MemberEventImpl(Member member) {
        this.member = member;
    }
}
