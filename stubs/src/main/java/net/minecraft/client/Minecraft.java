// Stand-in for net.minecraft.client.Minecraft: the client singleton with its level, player and particles.
package net.minecraft.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    /** Set by the host when the client joins its world; null before. */
    public ClientLevel level;
    public LocalPlayer player;
    public final ParticleEngine particleEngine = new ParticleEngine();

    public static Minecraft getInstance() {
        return INSTANCE;
    }
}
