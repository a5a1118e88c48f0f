/* Stand-in for Epic Fight's Layer: one animation layer of a client animator (named by the client mixins). */
package yesman.epicfight.api.client.animation;

public class Layer {
}
