package fi.ri.gelatine.core.dao;

/**
 * The argument is the DAO's persistent object class, not the DAO class.
 */
public interface IdentifiableDaoSecurityDefinitions {

    boolean isSecureDao(Class<?> identifiableType);
    
}
