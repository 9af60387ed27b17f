// Stands in for part of the virtual engine (com.elrozo.virtual, obfuscated z1.*; not rebuilt here):
// the host's component delegate, handed to the engine at start.
package z1;

public class x42 {
}
