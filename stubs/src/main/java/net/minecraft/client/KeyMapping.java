// Stand-in for net.minecraft.client.KeyMapping: a bound key with its held state and queued clicks.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

public class KeyMapping {
    private final String name;
    private final String category;
    private InputConstants.Key key;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.category = category;
        this.key = type.getOrCreate(keyCode);
    }

    public String getName() { return name; }

    public String getCategory() { return category; }

    public InputConstants.Key getKey() { return key; }

    public void setKey(InputConstants.Key key) { this.key = key; }

    public boolean isDown() { return isDown; }

    public void setDown(boolean down) { this.isDown = down; }

    /** A press: held, plus one queued click. */
    public void click() {
        // Also sets held, unlike Minecraft's static click(key), which only queues a click on the
        // bound mapping.
        isDown = true;
        clickCount++;
    }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }
}
