/* Stand-in for Effekseer's SWIG EffekseerManagerCore: the native manager handle (no native library here). */
package Effekseer.swig;

/**
 * Empty here; Effekseer's class wraps a native manager with methods.
 */
public class EffekseerManagerCore {
}
