package com.telrifen.compat.parcool;

import com.alrex.parcool.config.ParCoolConfig;
import com.telrifen.config.PoiseConfig;

import net.neoforged.fml.ModList;

import org.apache.logging.log4j.LogManager;

/**
 * Presence checks run once and are cached in static Booleans; null means not yet checked.
 */
public final class ParCoolCompat {

    public static final String PARCOOL_ID = "parcool";

    /** Epic Fight Paraglider Compat mod id. */
    public static final String EPGPC_ID = "epicfightparaglidercompat";

    private static Boolean parcoolPresent;
    private static Boolean epgpcPresent;
    private static Boolean legacyApi;
    private static Boolean modernApi;

    /**
     * True when ParCool is present and ships the legacy stamina-handler SPI.
     */
    public static boolean legacyApiPresent() {
        if (legacyApi == null) {
            legacyApi = isPresent()
                    && probe("com.alrex.parcool.common.stamina.IParCoolStaminaHandler");
        }
        return legacyApi;
    }

    /**
     * True when both the modern provider SPI and its matching network packet are
     * present.
     */
    public static boolean modernApiPresent() {
        if (modernApi == null) {
            modernApi = isPresent()
                    && probe("com.alrex.parcool.api.stamina.IStaminaProvider")
                    && probe("com.alrex.parcool.extern.epicfight.EpicFightStaminaConsumePacket");
        }
        return modernApi;
    }

    private static boolean probe(String name) {
        try {
            // Loads without initializing, so probing runs none of the class's static code.
            Class.forName(name, false, ParCoolCompat.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException | LinkageError ignored) {
            return false;
        }
    }

    /** Runtime fallback when a changed ParCool API slips past name probing. */
    public static void disableModern(LinkageError error) {
        // Sticky for the session: the cached false stops modernApiPresent() from probing again.
        modernApi = false;
        LogManager.getLogger("epicfight_poise")
                .warn("ParCool stamina API changed; using ParCool's provider", error);
    }

    private ParCoolCompat() {}

    /** ParCool is installed. */
    public static boolean isPresent() {
        if (parcoolPresent == null) {
            // If ModList is not yet available, false is cached and ParCool counts as absent from
            // then on.
            parcoolPresent = ModList.get() != null && ModList.get().isLoaded(PARCOOL_ID);
        }
        return parcoolPresent;
    }

    /** The Epic Fight Paraglider Compat variant of ParCool is installed. */
    public static boolean epgpcInstalled() {
        if (epgpcPresent == null) {
            epgpcPresent =
                    ModList.get() != null && ModList.get().isLoaded(EPGPC_ID);
        }
        return epgpcPresent;
    }

    /**
     * Master switch: ParCool present and the user has not opted out.
     */
    public static boolean configEnabled() {
        // The opt-out config defaults to enabled.
        return isPresent() && PoiseConfig.getOr(PoiseConfig.PARCOOL_EF_STAMINA, true);
    }

    /**
     * True when ParCool is present but its client config does not select the
     * paraglider stamina model, so EPGPC does not redirect stamina.
     */
    public static boolean epgpcRedirectDormant() {
        // Without ParCool this reports not dormant; callers pair it with epgpcInstalled().
        if (!isPresent()) return false;
        return !paragliderStaminaSelected();
    }

    static boolean paragliderStaminaSelected() {
        try {
            Object type = ParCoolConfig.Client.getInstance().StaminaType.get();
            // Any value whose text is PARAGLIDER in any letter case counts; null counts as not
            // selected.
            return type != null && "PARAGLIDER".equalsIgnoreCase(String.valueOf(type));
        } catch (Throwable t) {
            return true;  // unreadable config: assume paraglider stamina
        }
    }
}
