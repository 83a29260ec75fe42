// Stand-in for yesman.epicfight.gameasset.Armatures: the stock armatures.
package yesman.epicfight.gameasset;

import net.minecraft.resources.ResourceLocation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.api.model.Armature;
import yesman.epicfight.model.armature.HumanoidArmature;

public final class Armatures {
    /**
     * The biped armature is built in code here, whereas Epic Fight loads it from its model asset.
     */
    public static final AssetAccessor<HumanoidArmature> BIPED = new ArmatureAccessor<>(
            ResourceLocation.fromNamespaceAndPath("epicfight", "entity/biped"), new HumanoidArmature("biped"));

    private Armatures() {
    }

    public record ArmatureAccessor<A extends Armature>(ResourceLocation registryName, A get) implements AssetAccessor<A> {
    }
}
