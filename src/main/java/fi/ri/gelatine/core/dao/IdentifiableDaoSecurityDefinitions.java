package fi.ri.gelatine.core.dao;

/**
 * The argument is a DAO class, not an entity class.
 */
public interface IdentifiableDaoSecurityDefinitions {

    boolean isSecureDao(Class<?> identifiableDaoType);
    
}
