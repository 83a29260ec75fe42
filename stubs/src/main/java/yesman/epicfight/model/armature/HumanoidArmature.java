// Stand-in for yesman.epicfight.model.armature.HumanoidArmature: the biped skeleton with its tool joints.
package yesman.epicfight.model.armature;

import yesman.epicfight.api.model.Armature;

public class HumanoidArmature extends Armature {
    public final Joint rootJoint = joint("Root");
    public final Joint head = joint("Head");
    public final Joint toolR = joint("Tool_R");
    public final Joint toolL = joint("Tool_L");

    public HumanoidArmature(String name) {
        super(name);
    }
}
