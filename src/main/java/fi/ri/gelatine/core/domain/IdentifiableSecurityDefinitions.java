package fi.ri.gelatine.core.domain;

/**
 * Tells which identifiable classes have systematically restricted access.
 */
public interface IdentifiableSecurityDefinitions {

    /**
     * Checks if a identifiable is access restricted.
     * @param identifiableClass identifiable class to check
     * @return true if access is systematically restricted to this class and it's superclasses, false otherwise.
     */
    boolean isSecured(Class identifiableClass);
}
