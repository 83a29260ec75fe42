// Stand-in for net.minecraft.nbt.Tag: a stored data value.
package net.minecraft.nbt;

public interface Tag {
    Tag copy();
}
