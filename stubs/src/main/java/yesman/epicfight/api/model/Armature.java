// Stand-in for yesman.epicfight.api.model.Armature: a named skeleton of joints.
package yesman.epicfight.api.model;

import java.util.LinkedHashMap;
import java.util.Map;

public class Armature {
    private final String name;
    private final Map<String, Joint> joints = new LinkedHashMap<>();

    public Armature(String name) {
        this.name = name;
    }

    protected Joint joint(String jointName) {
        return joints.computeIfAbsent(jointName, Joint::new);
    }

    public Joint searchJointByName(String jointName) {
        return joints.get(jointName);
    }

    @Override
    public String toString() {
        return name;
    }

    public record Joint(String name) {
    }
}
