// Stand-in for net.minecraft.nbt.NbtOps: CompoundTag as a data format (top-level values are maps).
package net.minecraft.nbt;

import com.mojang.serialization.DynamicOps;
import java.util.LinkedHashMap;
import java.util.Map;

public final class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    private NbtOps() {
    }

    @Override
    public Tag fromPlain(Object plain) {
        // Vanilla NbtOps builds tags of any kind, but this stub takes only maps and throws
        // otherwise.
        if (!(plain instanceof Map<?, ?> map)) throw new IllegalArgumentException("Not a map: " + plain);
        CompoundTag tag = new CompoundTag();
        map.forEach((k, v) -> tag.values.put((String) k,
                v instanceof Map<?, ?> ? fromPlain(v) : v instanceof Boolean b ? (Object) (byte) (b ? 1 : 0) : v));
        return tag;
    }

    @Override
    public Object toPlain(Tag value) {
        Map<String, Object> map = new LinkedHashMap<>();
        ((CompoundTag) value).values.forEach((k, v) -> map.put(k, v instanceof CompoundTag c ? toPlain(c) : v));
        return map;
    }
}
