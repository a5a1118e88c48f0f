/* Stand-in for Epic Fight's Armature: a skeleton animations are made for. */
package yesman.epicfight.api.model;

public class Armature {
}
