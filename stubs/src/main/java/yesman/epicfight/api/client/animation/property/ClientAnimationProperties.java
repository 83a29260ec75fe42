// Stand-in for yesman.epicfight.api.client.animation.property.ClientAnimationProperties: client-side clip settings.
package yesman.epicfight.api.client.animation.property;

import yesman.epicfight.api.animation.property.AnimationProperty;
import yesman.epicfight.api.client.animation.Layer;

public final class ClientAnimationProperties {
    public static final AnimationProperty<Layer.LayerType> LAYER_TYPE = new AnimationProperty<>("layer_type");
    public static final AnimationProperty<Layer.Priority> PRIORITY = new AnimationProperty<>("priority");

    private ClientAnimationProperties() {
    }
}
