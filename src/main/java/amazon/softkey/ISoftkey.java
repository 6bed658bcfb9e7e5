package amazon.softkey;

/**
 * Interface to enable pluggable softkeys
 *
 */
public interface ISoftkey {
    /**
     *
     * @return true if this softkey should be rendered, false otherwise
     */
    public boolean isEnabled();
}
