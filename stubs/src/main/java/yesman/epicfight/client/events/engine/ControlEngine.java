/* Stand-in for Epic Fight's ControlEngine: the client's key handling; the mod only passes it along. */
package yesman.epicfight.client.events.engine;

public class ControlEngine {
}
