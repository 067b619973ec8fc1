package unnamed;

/**
 * Created once at boot by MIDletTemplate. The jump's physics live in GameState, so this helper
 * holds nothing yet.
 */
public final class PhysicsHelper {

    public PhysicsHelper() {
    }
}
