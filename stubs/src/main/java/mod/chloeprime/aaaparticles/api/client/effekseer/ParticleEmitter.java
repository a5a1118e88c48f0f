/* Stand-in for AAA Particles' ParticleEmitter: a playing effek instance (type only here). */
package mod.chloeprime.aaaparticles.api.client.effekseer;

public class ParticleEmitter {
}
